/*
 * onCreate reads the device type (10004 when the extra is absent) and the device, then init parses
 * three JSON files with Gson, passes the position and real-data descriptions to the shared
 * BLSuperAppParse instance, reads the control-code map and builds the mode and wind labels.
 * mSuperAirInfo describes what the device supports and stays fixed. mSuperAirCurrentInfo holds the
 * user's choice and is the only state the click handlers change, and each change is followed by
 * refreshView to redraw. initView runs once to hide rows the device lacks. On save, getKey turns
 * the current choice into a string key, and controlDevice asks for a command name before launching
 * the next screen.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.blsuperappparse.BLSuperAppParse;
import com.norvidor.blsuperappparse.data.SuperAirCurrentInfo;
import com.norvidor.blsuperappparse.data.SuperAirInfo;
import com.norvidor.blsuperappparse.data.SuperAirOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAirRealData;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

/**
 * Builds an on/off, mode, wind and feature-toggle state from the device's files under
 * Settings.DNA_PATA/<deviceType>/. On save it looks up the matching control code and hands its
 * bytes to the A1 or S1 rule screen.
 */
public class SelectSupAirActivity extends TitleActivity {

    private ManageDevice mDevice;

    private Button mAcSwitchButton;

    private Button mModeButton;

    private Button mWindButton;

    private Button mPanButton;

    private Button mAnionButton;

    private Button mHumButton;

    private Button mUvButton;

    private Button mChidLockButton;

    private Button mSleepButton;

    private LinearLayout mModeLayout;

    private LinearLayout mMoreLayout;

    private RelativeLayout mPanLayout;

    private RelativeLayout mAnionLayout;

    private RelativeLayout mHumLayout;

    private RelativeLayout mUvLayout;

    private RelativeLayout mChidLockLayout;

    private RelativeLayout mSleepLayout;

    private TextView mDeviceNameView;

    /**
     * Capabilities read from dnaInfo: getMode() lists mode codes or is null when the device has no
     * modes, getWind() lists wind codes, and getMore() is read at indexes 0 to 5 as 0/1 flags for
     * pan, anion, humidity, UV, child lock and sleep.
     */
    private SuperAirInfo mSuperAirInfo;

    private BLSuperAppParse mBlSuperAppParse;

    /**
     * Labels for the mode dialog, parallel to mSuperAirInfo.getMode(); this stays null when the
     * device lists no modes.
     */
    private String[] mModes;

    /**
     * Labels for the wind dialog, one per entry of mSuperAirInfo.getWind(), so a position picked
     * in the dialog is also an index into that array.
     */
    private String[] mWindSpeeds;

    private int mDeviceType;

    /**
     * Maps a key built by getKey to a control-code string, which CommonUnit.parseStringToByte
     * turns into bytes.
     */
    private HashMap<String, String> mControlMap;

    /**
     * The selection being edited: mode and wind hold positions in the capability arrays rather
     * than device codes, and the remaining fields are read as 0/1 switches.
     */
    private SuperAirCurrentInfo mSuperAirCurrentInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_super_air_layout);
        setBackVisible();

        // 10004 is used when the extra is missing, and that value later selects the A1 target
        // screen.
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        mDevice = (ManageDevice)getIntent().getSerializableExtra("INTENT_DEVICE");
        mBlSuperAppParse = BLSuperAppParse.getInstance();

        findView();
        setListener();

        // When the data is incomplete, the user can only dismiss the alert, which closes the
        // screen; mSuperAirCurrentInfo is left unset in that case.
        if (!init()) {
            BLAlert.showAlert(this, R.string.err_super_app_data_miss, new BLAlert.OnAlertSelectId() {
                @Override
                public void onClick(int whichButton) {
                    SelectSupAirActivity.this.finish();
                }
            });
        }
        // Runs whether or not init succeeded, so the device extra must be present.
        mDeviceNameView.setText(mDevice.getDeviceName() + getString(R.string.on_or_off));
    }

    private void findView() {
        mDeviceNameView = (TextView)findViewById(R.id.device_name);
        mAcSwitchButton = (Button)findViewById(R.id.btn_ac_switch);
        mModeButton = (Button)findViewById(R.id.btn_select_mode);
        mWindButton = (Button)findViewById(R.id.btn_select_wind);
        mPanButton = (Button)findViewById(R.id.btn_pan);
        mAnionButton = (Button)findViewById(R.id.btn_anoin);
        mHumButton = (Button)findViewById(R.id.btn_add_humidity);
        mUvButton = (Button)findViewById(R.id.btn_uv);
        mChidLockButton = (Button)findViewById(R.id.btn_chid_lock);
        mSleepButton = (Button)findViewById(R.id.btn_mode_sleep);

        mModeLayout = (LinearLayout)findViewById(R.id.mode_layout);
        mMoreLayout = (LinearLayout)findViewById(R.id.value_layout);
        mPanLayout = (RelativeLayout)findViewById(R.id.pan_layout);
        mAnionLayout = (RelativeLayout)findViewById(R.id.anoin_layout);
        mHumLayout = (RelativeLayout)findViewById(R.id.humidity_layout);
        mUvLayout = (RelativeLayout)findViewById(R.id.uv_layout);
        mChidLockLayout = (RelativeLayout)findViewById(R.id.chid_lock_layout);
        mSleepLayout = (RelativeLayout)findViewById(R.id.sleep_layout);
    }

    private void setListener() {
        mAcSwitchButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(android.view.View v) {
                // Any value other than 1 becomes 1. Switching off hides the feature rows in
                // refreshView but keeps their values, and getKey still includes them.
                if (mSuperAirCurrentInfo.getAirSwitch() == 1) {
                    mSuperAirCurrentInfo.setAirSwitch(0);
                } else {
                    mSuperAirCurrentInfo.setAirSwitch(1);
                }
                refreshView();
            }
        });

        mModeButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(android.view.View v) {
                BLListAlert.showAlert(SelectSupAirActivity.this, getString(R.string.select_mode), mModes,
                        new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // whichButton is a position in mModes, which matches the same
                                // position in mSuperAirInfo.getMode(), so getKey can map it back
                                // to the device's mode code.
                                mSuperAirCurrentInfo.setMode(whichButton);
                                refreshView();
                            }
                        });
            }
        });

        mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                BLListAlert.showAlert(SelectSupAirActivity.this, getString(R.string.select_wind), mWindSpeeds,
                        new BLListAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int whichButton) {
                                mSuperAirCurrentInfo.setWind(whichButton);
                                refreshView();
                            }
                        });
            }
        });

        mPanButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                // Each feature toggle from here on flips between 1 and 0 the same way as the power
                // switch and then redraws.
                mSuperAirCurrentInfo.setPan(mSuperAirCurrentInfo.getPan() == 1 ? 0 : 1);
                refreshView();
            }
        });

        mAnionButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                mSuperAirCurrentInfo.setAnoion(mSuperAirCurrentInfo.getAnoion() == 1 ? 0 : 1);
                refreshView();
            }
        });

        mHumButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                mSuperAirCurrentInfo.setHumodify(mSuperAirCurrentInfo.getHumodify() == 1 ? 0 : 1);
                refreshView();
            }
        });

        mChidLockButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                mSuperAirCurrentInfo.setChidLock(mSuperAirCurrentInfo.getChidLock() == 1 ? 0 : 1);
                refreshView();
            }
        });

        mUvButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                mSuperAirCurrentInfo.setUv(mSuperAirCurrentInfo.getUv() == 1 ? 0 : 1);
                refreshView();
            }
        });

        mSleepButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(android.view.View v) {
                mSuperAirCurrentInfo.setSleep(mSuperAirCurrentInfo.getSleep() == 1 ? 0 : 1);
                refreshView();
            }
        });

        // The save button is the only path to controlDevice.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                controlDevice();
            }
        });
    }

    private void controlDevice() {
        // A null code means the map has no entry for this combination, and the save press then
        // does nothing.
        final String code = mControlMap.get(getKey());
        String name = null;
        if (code != null) {
            // The suggested command name depends only on the power state, using an open or close
            // text built from the device name.
            if (mSuperAirCurrentInfo.getAirSwitch() == 1) {
                name = getString(R.string.format_device_open, mDevice.getDeviceName());
            } else {
                name = getString(R.string.format_device_close, mDevice.getDeviceName());
            }
            // Only these three device types lead anywhere; for any other type, save does nothing.
            if (mDeviceType == 10004 || mDeviceType == 10017
                    || mDeviceType == 10018) {
                BLAlert.showEditAlert(this, R.string.input_order_name_hint, name, new BLAlert.OnAlertClick() {
                    @Override
                    public void onClick(String value) {
                        // The code is converted only after the user confirms a name, and the typed
                        // name, not the suggestion, is the one passed on.
                        byte[] sendData = CommonUnit.parseStringToByte(code);
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_CODE_DATA", sendData);
                        intent.putExtra("INTENT_DEVICE", mDevice);
                        intent.putExtra("INTENT_NAME", value);
                        // 10004 goes to A1AddIFTTTActivity, while 10017 and 10018 go to
                        // S1AddIFTTTActivity.
                        intent.setClass(SelectSupAirActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.roll, R.anim.roll_down);
                        // Finishing here removes this screen, so going back from the rule screen
                        // does not return to it.
                        finish();
                    }
                });
            }
        }
    }

    // Builds the lookup key of the control-code map from the current state, one digit per field
    private String getKey() {
        // Digits come in this order: power, mode code, wind code, then pan, anion, humidity, UV,
        // child lock, sleep. Example: power 1; mode position 1 in codes {0,1,2}; wind position 2
        // in codes {0,1,2,3}; getMore() {1,0,1,0,0,0}; pan 1 and humidity 0. These give 1, 1, 2,
        // 1, 0, 0, 0, 0, 0, so the key is "112100000".
        StringBuffer controlCodeKey = new StringBuffer();
        controlCodeKey.append(mSuperAirCurrentInfo.getAirSwitch());
        if (mSuperAirInfo.getMode() != null) {
            // The stored position is translated back into the device's mode code, so the key
            // carries codes rather than list positions.
            controlCodeKey.append(mSuperAirInfo.getMode()[mSuperAirCurrentInfo.getMode()]);
        } else {
            controlCodeKey.append(0);
        }
        controlCodeKey.append(mSuperAirInfo.getWind()[mSuperAirCurrentInfo.getWind()]);
        // A feature the device lacks always writes 0, whatever the current field holds, so the key
        // for such a device never depends on that field.
        if (mSuperAirInfo.getMore()[0] == 1) {
            controlCodeKey.append(mSuperAirCurrentInfo.getPan());
        } else {
            controlCodeKey.append(0);
        }

        if (mSuperAirInfo.getMore()[1] == 1) {
            controlCodeKey.append(mSuperAirCurrentInfo.getAnoion());
        } else {
            controlCodeKey.append(0);
        }

        if (mSuperAirInfo.getMore()[2] == 1) {
            controlCodeKey.append(mSuperAirCurrentInfo.getHumodify());
        } else {
            controlCodeKey.append(0);
        }

        if (mSuperAirInfo.getMore()[3] == 1) {
            controlCodeKey.append(mSuperAirCurrentInfo.getUv());
        } else {
            controlCodeKey.append(0);
        }

        if (mSuperAirInfo.getMore()[4] == 1) {
            controlCodeKey.append(mSuperAirCurrentInfo.getChidLock());
        } else {
            controlCodeKey.append(0);
        }

        if (mSuperAirInfo.getMore()[5] == 1) {
            controlCodeKey.append(mSuperAirCurrentInfo.getSleep());
        } else {
            controlCodeKey.append(0);
        }

        return controlCodeKey.toString();
    }

    private boolean init() {
        Gson gson = new Gson();
        SuperAirOffsetInfo superAirOffsetInfo = null;
        SuperAirRealData mSuperAirRealData = null;

        // All four data files sit in one folder named after the device type.
        String acInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType()
                + File.separator + "dnaInfo");
        String realInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType()
                + File.separator + "dnaRealInfo");
        String postionInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType()
                + File.separator + "dnaPositionInfo");

        // If any of the three JSON files is missing, init fails at once, before anything is
        // parsed.
        if (acInfoString == null || realInfoString == null || postionInfoString == null) {
            return false;
        }

        superAirOffsetInfo = gson.fromJson(postionInfoString, SuperAirOffsetInfo.class);
        mSuperAirRealData = gson.fromJson(realInfoString, SuperAirRealData.class);
        // The shared parser receives the position and real-data descriptions; nothing else on this
        // screen reads them.
        mBlSuperAppParse.initAicInfo(superAirOffsetInfo, mSuperAirRealData);
        mSuperAirInfo = gson.fromJson(acInfoString, SuperAirInfo.class);

        mControlMap = FileUtils.readControlCodeFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType()
                + File.separator + "dnaControlInfo");
        mWindSpeeds = new String[mSuperAirInfo.getWind().length];

        for (int i = 0; i < mSuperAirInfo.getWind().length; i++) {
            // A code outside 0 to 4 leaves that label null.
            switch (mSuperAirInfo.getWind()[i]) {
                case 0:
                    mWindSpeeds[i] = getString(R.string.auto);
                    break;
                case 1:
                    mWindSpeeds[i] = getString(R.string.wind_1);
                    break;
                case 2:
                    mWindSpeeds[i] = getString(R.string.wind_2);
                    break;
                case 3:
                    mWindSpeeds[i] = getString(R.string.wind_3);
                    break;
                case 4:
                    mWindSpeeds[i] = getString(R.string.wind_4);
                    break;
            }
        }

        // Mode labels are built only when the device lists modes; otherwise mModes stays null, and
        // refreshView and getKey skip it through the same getMode() null test.
        if (mSuperAirInfo.getMode() != null) {
            mModes = new String[mSuperAirInfo.getMode().length];
            mModes = new String[mSuperAirInfo.getMode().length];
            for (int i = 0; i < mSuperAirInfo.getMode().length; i++) {
                switch (mSuperAirInfo.getMode()[i]) {
                    case 0:
                        mModes[i] = getString(R.string.auto);
                        break;
                    case 1:
                        mModes[i] = getString(R.string.mode_dust);
                        break;
                    case 2:
                        mModes[i] = getString(R.string.mode_remove_sapor);
                        break;
                    case 3:
                        mModes[i] = getString(R.string.mode_sleep);
                        break;
                    case 4:
                        mModes[i] = getString(R.string.mode_silence);
                        break;
                }
            }
        }

        // The control map is checked only after the labels are built, but a missing map still
        // fails init and triggers the alert.
        if (mControlMap == null) {
            return false;
        }

        // A fresh state starts with power on. The other fields keep the new object's initial
        // values, which must be valid indexes into the wind and mode arrays for refreshView to
        // succeed.
        mSuperAirCurrentInfo = new SuperAirCurrentInfo();
        mSuperAirCurrentInfo.setAirSwitch(1);
        // initView sets row visibility once from the capabilities; refreshView then draws the
        // current values and runs again after every change.
        initView();
        refreshView();
        return true;
    }

    private void initView() {
        // Visibility follows the capabilities only and never changes afterwards; getMore() is read
        // at indexes 0 to 5 in the same order getKey uses.
        if (mSuperAirInfo.getMode() != null) {
            mModeLayout.setVisibility(View.VISIBLE);
        } else {
            mModeLayout.setVisibility(View.GONE);
        }
        if (mSuperAirInfo.getMore()[0] == 1) {
            mPanLayout.setVisibility(View.VISIBLE);
        } else {
            mPanLayout.setVisibility(View.GONE);
        }
        if (mSuperAirInfo.getMore()[1] == 1) {
            mAnionLayout.setVisibility(View.VISIBLE);
        } else {
            mAnionLayout.setVisibility(View.GONE);
        }
        if (mSuperAirInfo.getMore()[2] == 1) {
            mHumLayout.setVisibility(View.VISIBLE);
        } else {
            mHumLayout.setVisibility(View.GONE);
        }

        if (mSuperAirInfo.getMore()[3] == 1) {
            mUvLayout.setVisibility(View.VISIBLE);
        } else {
            mUvLayout.setVisibility(View.GONE);
        }
        if (mSuperAirInfo.getMore()[4] == 1) {
            mChidLockLayout.setVisibility(View.VISIBLE);
        } else {
            mChidLockLayout.setVisibility(View.GONE);
        }
        if (mSuperAirInfo.getMore()[5] == 1) {
            mSleepLayout.setVisibility(View.VISIBLE);
        } else {
            mSleepLayout.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
        // Switching off hides the whole value block but leaves the selections untouched, so
        // switching back on restores them.
        if (mSuperAirCurrentInfo.getAirSwitch() == 1) {
            mMoreLayout.setVisibility(View.VISIBLE);
            mAcSwitchButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mMoreLayout.setVisibility(View.GONE);
            mAcSwitchButton.setBackgroundResource(R.drawable.switch_off);
        }
        // The wind and mode positions index the label arrays, so they must stay within the lengths
        // of the capability arrays.
        mWindButton.setText(mWindSpeeds[mSuperAirCurrentInfo.getWind()]);
        if (mSuperAirInfo.getMode() != null) {
            mModeButton.setText(mModes[mSuperAirCurrentInfo.getMode()]);
        }
        // Each feature button shows on only for the value 1; any other value is drawn as off.
        if (mSuperAirCurrentInfo.getPan() == 1) {
            mPanButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mPanButton.setBackgroundResource(R.drawable.switch_off);
        }
        if (mSuperAirCurrentInfo.getAnoion() == 1) {
            mAnionButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mAnionButton.setBackgroundResource(R.drawable.switch_off);
        }
        if (mSuperAirCurrentInfo.getHumodify() == 1) {
            mHumButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mHumButton.setBackgroundResource(R.drawable.switch_off);
        }
        if (mSuperAirCurrentInfo.getUv() == 1) {
            mUvButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mUvButton.setBackgroundResource(R.drawable.switch_off);
        }
        if (mSuperAirCurrentInfo.getChidLock() == 1) {
            mChidLockButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mChidLockButton.setBackgroundResource(R.drawable.switch_off);
        }
        if (mSuperAirCurrentInfo.getSleep() == 1) {
            mSleepButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mSleepButton.setBackgroundResource(R.drawable.switch_off);
        }
    }
}
