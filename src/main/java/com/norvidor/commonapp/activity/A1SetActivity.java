/*
 * Settings screen for the A1 held in RmtApplaction.mControlDevice. onCreate loads the shared
 * settings layout, hides the rows that do not apply and wires the listeners. onResume, through
 * initView, draws the lock and shortcut switches, the name and the icon from the device record.
 * The lock switch sends a V2 device-info packet through NewModuleNetUnit; when the device accepts
 * it, the new lock state is saved to the database and the screen is redrawn. The shortcut switch
 * toggles a shortcut row in the database.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Settings of the A1 in RmtApplaction.mControlDevice, on the SP2 settings layout: the device lock
 * (V2 device info), the device info (EditDeviceActivity), the home-screen shortcut and the
 * firmware update. The plug-only rows (countdown, auto save, electricity) are hidden.
 */
public class A1SetActivity extends TitleActivity {
    /**
     * Loads the device icon file in initView.
     */
    private BitmapUtils          mBitmapUtils;

    private RelativeLayout       mDeviceInfoLayout;
    private RelativeLayout       mSetAutoSaveLayout;
    private RelativeLayout       mSetElectricityLayout;
    private RelativeLayout       mFirmwareUpdateLayout;

    private ImageView            mDeviceLockEnable;
    private ImageView            mCreateShortCutView;
    private ImageView            mDeviceIconView;
    private TextView             mDeviceNameText;

    /**
     * The same object as RmtApplaction.mControlDevice, so changes stored on it are seen by the
     * other screens that read the static field.
     */
    private ManageDevice         mControlDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_setting_layout);
        setTitle(R.string.more_set);
        setBackVisible();
        mControlDevice = RmtApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        findView();
        setListener();
    }

    private void findView() {
        mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
        mSetAutoSaveLayout = (RelativeLayout) findViewById(R.id.set_auto_save_layout);
        mSetElectricityLayout = (RelativeLayout) findViewById(R.id.set_electricity_layout);
        mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);

        mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);

        mCreateShortCutView = (ImageView) findViewById(R.id.create_shortcut);

        mDeviceIconView = (ImageView) findViewById(R.id.device_icon);
        mDeviceNameText = (TextView) findViewById(R.id.device_name);

        findViewById(R.id.btn_show_state).setVisibility(View.GONE);
        mSetAutoSaveLayout.setVisibility(View.GONE);
        mSetElectricityLayout.setVisibility(View.GONE);
    }

    private void setListener() {
        mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                deviceLock();
            }
        });

        mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(EditDeviceActivity.class);
            }
        });

        mCreateShortCutView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                createShort();
            }
        });

        mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(FirmwareUpdateActivity.class);
            }
        });
    }

    /**
     * Opens clazz with the roll-up animation; overridePendingTransition has to follow
     * startActivity to apply to that start.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(A1SetActivity.this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Toggles the lock on the device itself. The local record changes only after the device
     * confirms with result code 0.
     */
    private void deviceLock() {
        BLNetworkDataParse blNetworkDataParse = new BLNetworkDataParse();
        final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
        // The new state is the opposite of the stored one: a stored 1 sends 0, and any other
        // value, including 0, sends 1.
        if (mControlDevice.getDeviceLock() == 1) {
            blDeviceInfo.deviceLock = 0;
        } else {
            blDeviceInfo.deviceLock = 1;
        }
        try {
            // The packet also carries the stored name, encoded as UTF-8.
            blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // BLSetV2DeviceInfoBytes builds the device-info write from the lock and name set above.
        byte[] sendData = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
        new NewModuleNetUnit().sendData(mControlDevice, sendData, new AsyncTaskCallBack() {
            // Shown in onPreExecute and dismissed first in onPostExecute, so every outcome closes
            // it.
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(A1SetActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if (resultData != null && resultData.resultCode == 0) {
                    // The lock value is read back from blDeviceInfo, which is why that variable is
                    // final, so the record holds exactly what the device accepted.
                    mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
                    try {
                        ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                        // createOrUpdate writes the whole record, keyed by its id.
                        dao.createOrUpdate(mControlDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Redraws both switches, the name and the icon from the updated record.
                    initView();
                } else if (resultData != null) {
                    CommonUnit.toastShow(A1SetActivity.this,
                            ErrCodeParseUnit.parser(A1SetActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(A1SetActivity.this, R.string.err_network);
                }
            }
        });
    }

    /** Toggles the device's home-screen shortcut. */
    private void createShort() {
        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            // A false result from createShortcut is taken to mean the shortcut already exists, so
            // it is deleted. The switch is then drawn from what the database now holds, not from
            // either call's result.
            if (!shortcutDataDao.createShortcut(mControlDevice.getId(), 0L)) {
                shortcutDataDao.deleteShortcut(mControlDevice.getId(), 0L);
            }
            if (shortcutDataDao.shortcutExist(mControlDevice.getId(), 0L)) {
                mCreateShortCutView.setImageResource(R.drawable.switch_on);
            } else {
                mCreateShortCutView.setImageResource(R.drawable.switch_off);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device editor may have renamed the device.
        initView();
    }

    private void initView() {
        if (mControlDevice.getDeviceLock() == 1) {
            mDeviceLockEnable.setImageResource(R.drawable.switch_on);
        } else {
            mDeviceLockEnable.setImageResource(R.drawable.switch_off);
        }

        try {
            ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
            if (shortcutDataDao.shortcutExist(mControlDevice.getId(), 0L)) {
                mCreateShortCutView.setImageResource(R.drawable.switch_on);
            } else {
                mCreateShortCutView.setImageResource(R.drawable.switch_off);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mDeviceNameText.setText(mControlDevice.getDeviceName());
        // The icon file is named after the device MAC and sits under DEVICE_ICON_PATH.
        mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator
                + mControlDevice.getDeviceMac() + ".png", new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                    BitmapLoadFrom from) {
                ((ImageView) view).setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(View view, String uri, Drawable drawable) {

            }

        });
    }
}
