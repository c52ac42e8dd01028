/*
 * Runs the home screen. It hosts a home fragment inside a sliding menu, wires the title-bar and
 * add-panel buttons to other screens, and opens Wi-Fi configuration when an intent asks for it. On
 * resume with an empty shared device list, it restarts the network unit and loads every stored
 * device into both the list and that unit. Adding a remote branches on how many devices queryRm
 * returns, logging in directly when there is exactly one. A background task may fetch update info
 * and show an alert whose answer is kept in settings.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.data.UpdateInfo;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.fragment.HomeFragment;
import com.norvidor.commonapp.net.JSONAccessor;
import com.norvidor.commonapp.udp.LoginUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends HomePageBaseActivity {

    /**
     * True only during the second after a first back press; onBackPressed sets it and a timer
     * thread clears it.
     */
    private boolean mCanExit;
    private Timer mExitTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu().setTouchModeAbove(0);
        setContentView(R.layout.home_base_page_layout);
        // Each onCreate, including recreation after a configuration change, puts a fresh
        // HomeFragment into content_frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
        setListener();
        // A missing INTENT_UPDATE extra reads as false, so a plain launch skips the update check.
        if (getIntent().getBooleanExtra("INTENT_UPDATE", false)) {
            new CheckUpdateTask().execute();
        }
        toIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an existing instance first closes the menu so the home content
        // shows before any config screen opens.
        getSlidingMenu().showContent();
        toIntent(intent);
    }

    private void toIntent(Intent intent) {
        // Only the value 2 opens configuration; a missing INTENT_CONFIG extra reads as 0 and does
        // nothing.
        if (intent.getIntExtra("INTENT_CONFIG", 0) == 2) {
            toConfigActivity();
        }
    }

    private void toConfigActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WifiConfigActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    private void setListener() {
        mSildeLeftMenuButton.setVisibility(View.VISIBLE);
        mSildeDeviceButton.setVisibility(View.VISIBLE);
        mSildeLeftMenuButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                getSlidingMenu().showMenu();
            }
        });

        mSildeDeviceButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A tap only shows the add panel and a second tap leaves it visible; toActivity is
                // what hides it again.
                if (mAddLayout.getVisibility() == View.GONE) {
                    mAddLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mAddRemoteButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                addRemoteTemp();
            }
        });

        mAddSceneButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(AddSceneActivity.class);
            }
        });

        mAddDeviceButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(WifiConfigActivity.class);
            }
        });

        mDeviceListButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(DeviceListActivity.class);
            }
        });
    }

    /**
     * Hides the add panel after starting the screen, so the panel is closed when the user comes
     * back.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
        mAddLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // a second back press within one second exits the app
        if (mCanExit) {
            finish();
            // Closes this screen, then asks the application object to finish as well.
            mApplaction.finish();
        } else {
            mCanExit = true;
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
            // Example: a press at 0 ms sets the flag and the timer clears it at 1000 ms. A second
            // press at 600 ms exits, while one at 1200 ms shows the toast again and schedules a
            // new timer.
            mExitTimer = new Timer();
            mExitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mCanExit = false;
                }
            }, 1000);
        }
    }

    private void addRemoteTemp() {
        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            // Empty, single and multiple results each take their own path. A SQLException is only
            // printed, so the tap then does nothing.
            List<ManageDevice> rmList = manageDeviceDao.queryRm();
            if (rmList.isEmpty()) {
                CommonUnit.toastShow(this, R.string.no_rm);
            } else if (rmList.size() == 1) {
                loginRm(rmList.get(0));
            } else {
                toActivity(RmListActivity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loginRm(final ManageDevice manageDevice) {
        LoginUnit loginUnit = new LoginUnit(this, getHelper());
        // Device type 10000 logs in through rm1Login, and every other type uses rm2LoginMoth. Both
        // callbacks store the logged-in device in RmtApplaction.mControlDevice before opening
        // AddRMTempActivity.
        if (manageDevice.getDeviceType() == 10000) {
            loginUnit.rm1Login(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    RmtApplaction.mControlDevice = manageDevice;
                    toActivity(AddRMTempActivity.class);
                }
            });
        } else {
            loginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {

                @Override
                public void success(ManageDevice manageDevice) {
                    RmtApplaction.mControlDevice = manageDevice;
                    toActivity(AddRMTempActivity.class);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload runs only while the shared list is empty, so later resumes reuse the devices
        // already loaded.
        if (RmtApplaction.allDeviceList.isEmpty()) {
            // With no network unit yet, the application creates one; otherwise the existing unit's
            // network is restarted.
            if (RmtApplaction.mBlNetworkUnit == null) {
                mApplaction.initBLNetWork();
            } else {
                RmtApplaction.mBlNetworkUnit.networkRestart();
            }
            RmtApplaction.mBlNetworkUnit.probeRestart();
            try {
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                // Clearing before addAll leaves the list holding exactly the database rows, with
                // no duplicates from an earlier load.
                RmtApplaction.allDeviceList.clear();
                RmtApplaction.allDeviceList.addAll(manageDeviceDao.queryForAll());
                // Each stored device is copied field by field into a ScanDevice and registered
                // with the network unit; the subDevice value is cast to short.
                for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
                    ScanDevice scanDevice = new ScanDevice();
                    scanDevice.deviceName = manageDevice.getDeviceName();
                    scanDevice.deviceType = manageDevice.getDeviceType();
                    scanDevice.id = manageDevice.getTerminalId();
                    scanDevice.lock = manageDevice.getDeviceLock();
                    scanDevice.mac = manageDevice.getDeviceMac();
                    scanDevice.password = manageDevice.getDevicePassword();
                    scanDevice.publicKey = manageDevice.getPublicKey();
                    scanDevice.subDevice = (short) manageDevice.getSubDevice();
                    RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {

        @Override
        protected UpdateInfo doInBackground(Void... params) {
            JSONAccessor jsonAccessor = new JSONAccessor(HomePageActivity.this, 2);
            jsonAccessor.enableJsonLog(true);
            // The fetch runs on a background thread and its response is parsed into UpdateInfo. A
            // null result shows no alert.
            return jsonAccessor
                    .execute("https://update.example/soft/common/versionV2.html", null,
                            UpdateInfo.class);
        }

        @Override
        protected void onPostExecute(final UpdateInfo result) {
            // 6 is the version of this build
            if (result != null
                    && 6 != result.getVersion()
                    && (mApplaction.mSettingUnit.getAppVersionHint() || (result.getVersion() - 6) > mApplaction.mSettingUnit
                            .getAppVersionDiff())) {
                BLAlert.showAlert(HomePageActivity.this, result.getUpdates(), new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // Button 0 clears the hint, resets the stored difference to 0 and starts
                        // the download from the result's URL. Any other button stores the current
                        // difference. Example: dismissing version 9 stores 3, so version 9 later
                        // fails 3 > 3, but version 10 passes 4 > 3.
                        switch (whichButton) {
                            case 0:
                                mApplaction.mSettingUnit.setAppVersionHint(false, 0);
                                mApplaction.updateApk(result.getUrl());
                                break;
                            default:
                                mApplaction.mSettingUnit.setAppVersionHint(false, (result.getVersion() - 6));
                                break;
                        }
                    }
                }).setCancelable(false);
            }
        }
    }

}
