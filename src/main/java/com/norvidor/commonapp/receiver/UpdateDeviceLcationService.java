/*
 * Background service that fills in a location for devices in the application's shared device list
 * that have none. A worker thread checks each device's state through the shared network unit.
 * Where a device's latitude or longitude is zero, it copies in the application's current
 * coordinates and saves the device through the device DAO. The thread then stops the service. The
 * database helper is acquired in onCreate before the thread starts, and it is released in
 * onDestroy, which stopSelf leads to.
 */
package com.norvidor.commonapp.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public class UpdateDeviceLcationService extends Service {
    /**
     * Acquired in onCreate and released in onDestroy; the worker thread builds its DAO from it.
     */
    public DatabaseHelper mHelper;
    Thread updateDeviceThread = new Thread(new Runnable() {

        @Override
        public void run() {
            Log.i("com.norvidor.rmt.service", "UpdateDeviceLcationService");
            int i = 0;
            ManageDeviceDao manageDeviceDao;
            try {
                // A SQLException here or from createOrUpdate ends the whole loop, so the remaining
                // devices are skipped, but the service still stops below.
                manageDeviceDao = new ManageDeviceDao(mHelper);
                // Fill in the current location for online devices that have none yet
                for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
                    if (RmtApplaction.mBlNetworkUnit != null && RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == 1
                            && (manageDevice.getLatitude() == 0 || manageDevice.getLongitude() == 0)) {
                        manageDevice.setLatitude(RmtApplaction.mLatitude);
                        manageDevice.setLongitude(RmtApplaction.mLongitude);
                        manageDeviceDao.createOrUpdate(manageDevice);
                        // The counter only numbers the saved devices in the log.
                        Log.i("tag", i++ + "");
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Runs on both the normal and the SQLException path, so the service makes one pass and
            // stops, which then releases the helper in onDestroy.
            UpdateDeviceLcationService.this.stopSelf();

        }
    });

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        // Started only after mHelper is set, because the thread reads it at once.
        updateDeviceThread.start();
        Log.i("UpdateDeviceLcationService", "onCreate");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }

}
