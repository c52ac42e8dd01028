/*
 * Settings screen for the device held in RmtApplaction.mControlDevice. It shows switches for a
 * local show-state preference, the device lock and a home shortcut, along with the device name and
 * icon, and it opens several sub-screens. onCreate captures the device, builds helpers and wires
 * views and listeners. onResume then calls initView, which redraws everything from the device
 * object, SettingUnit and the shortcut table. The lock switch sends a device-info packet with the
 * flipped lock flag over NewModuleNetUnit, and it changes and stores the local flag only after the
 * device answers with result code 0.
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
import com.norvidor.commonapp.common.SettingUnit;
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
 * Expects RmtApplaction.mControlDevice to be set before this screen starts, because every refresh
 * and network call reads from that object.
 */
public class Sp2SettingActivity extends TitleActivity {
    /**
     * Comes from BitMapHelpUnit and is used by initView to load the device icon from a file named
     * after the device MAC.
     */
    private BitmapUtils          mBitmapUtils;

    private RelativeLayout       mDeviceInfoLayout;
    private RelativeLayout       mSetAutoSaveLayout;
    private RelativeLayout       mSetElectricityLayout;
    private RelativeLayout       mFirmwareUpdateLayout;

    /**
     * Mirrors the sp2ShowState preference in SettingUnit, which is a local setting that this
     * screen never sends to the device.
     */
    private ImageView            mShowStateEnable;

    private ImageView            mDeviceLockEnable;
    private ImageView            mCreateShortCutView;
    private ImageView            mDeviceIconView;
    private TextView             mDeviceNameText;

    private SettingUnit          mSettingUnit;
    /**
     * The same object as RmtApplaction.mControlDevice, not a copy, so setDeviceLock in deviceLock
     * changes the shared instance that other screens read.
     */
    private ManageDevice         mControlDevice;
    private boolean              mPush   = true;
    private final static int     UN_PUSH = 0;
    private final static int     PUSH    = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_setting_layout);
        setTitle(R.string.more_set);
        setBackVisible();
        // Must run before findView and setListener, since the listeners and the initView call in
        // onResume read this field.
        mControlDevice = RmtApplaction.mControlDevice;
        mSettingUnit = new SettingUnit(this);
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
        mShowStateEnable = (ImageView) findViewById(R.id.btn_show_state);

        mCreateShortCutView = (ImageView) findViewById(R.id.create_shortcut);

        mDeviceIconView = (ImageView) findViewById(R.id.device_icon);
        mDeviceNameText = (TextView) findViewById(R.id.device_name);
    }

    private void setListener() {
        mShowStateEnable.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Flips the stored preference and swaps the icon at once, without waiting for the
                // next initView.
                if (mSettingUnit.sp2ShowState()) {
                    mSettingUnit.putSp2ShowState(false);
                    mShowStateEnable.setImageResource(R.drawable.switch_off);
                } else {
                    mSettingUnit.putSp2ShowState(true);
                    mShowStateEnable.setImageResource(R.drawable.switch_on);
                }

            }
        });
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

        mSetAutoSaveLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(Sp2SetAutoSaveActivity.class);

            }
        });
        mSetElectricityLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(Sp2SetPowerInfoActivity.class);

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
     * Opens the given screen with the roll_up/roll transition; when the user comes back, onResume
     * reruns initView so the toggles and name are re-read.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(Sp2SettingActivity.this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Toggles the lock on the device itself: a current lock of 1 sends 0, and any other value
     * sends 1. The local flag is left unchanged until the reply confirms the change.
     */
    private void deviceLock() {
        BLNetworkDataParse blNetworkDataParse = new BLNetworkDataParse();
        NewModuleNetUnit netUnit = new NewModuleNetUnit();
        final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
        if (mControlDevice.getDeviceLock() == 1) {
            blDeviceInfo.deviceLock = 0;
        } else {
            blDeviceInfo.deviceLock = 1;
        }
        try {
            // The name is encoded as UTF-8 and sent in the same packet, so the device keeps its
            // current name while the lock value changes.
            blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Builds the raw bytes for the device-info update from the lock flag and name set above;
        // NewModuleNetUnit sends them to mControlDevice.
        byte[] sendData = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
        netUnit.sendData(mControlDevice, sendData, new AsyncTaskCallBack() {
            // Created in onPreExecute and dismissed in onPostExecute, so it relies on the callback
            // calling them in that order.
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2SettingActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // Three outcomes: code 0 is success; any other code is turned into a message by
                // ErrCodeParseUnit; a null result is shown as a network error.
                if (resultData != null && resultData.resultCode == 0) {
                    // The flag that was sent is copied to the shared device and saved through
                    // ManageDeviceDao, so the switch only reflects a lock state the device
                    // accepted.
                    mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
                    try {
                        ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                        dao.createOrUpdate(mControlDevice);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Redraws the lock switch from the updated flag; the other fields are re-read
                    // as well.
                    initView();
                } else if (resultData != null) {
                    CommonUnit.toastShow(Sp2SettingActivity.this,
                            ErrCodeParseUnit.parser(Sp2SettingActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(Sp2SettingActivity.this, R.string.err_network);
                }
            }

        });

    }

    /**
     * Toggles the home shortcut for this device, using 0L as the second key here and in initView.
     * A false result from createShortcut is treated as meaning the shortcut already exists, so it
     * is deleted instead. The icon is then set from a fresh shortcutExist query, so it shows what
     * the table actually holds.
     */
    private void createShort() {

        try {
            ShortcutDataDao shortcutDataDao;
            shortcutDataDao = new ShortcutDataDao(getHelper());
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
        initView();
    }

    private void initView() {
        // Reads the lock flag from the shared device object, which deviceLock updates after a
        // successful send.
        if (mControlDevice.getDeviceLock() == 1) {
            mDeviceLockEnable.setImageResource(R.drawable.switch_on);
        } else {
            mDeviceLockEnable.setImageResource(R.drawable.switch_off);
        }
        if (mSettingUnit.sp2ShowState()) {
            mShowStateEnable.setImageResource(R.drawable.switch_on);
        } else {
            mShowStateEnable.setImageResource(R.drawable.switch_off);
        }

        try {
            // Each refresh queries the table again, so a shortcut added or removed elsewhere is
            // picked up when this screen resumes.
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
        // The icon path is DEVICE_ICON_PATH, then the separator, then the device MAC with .png
        // appended; a device whose MAC string is AA loads AA.png from that folder.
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
        // For this device type the auto-save and electricity rows are hidden. Nothing here makes
        // them visible again, so they stay hidden for the life of the activity.
        if (mControlDevice.getDeviceType() == 10016) {
            mSetAutoSaveLayout.setVisibility(View.GONE);
            mSetElectricityLayout.setVisibility(View.GONE);
        }
    }
}
