/*
 * Lets the user choose an air conditioner state and turns that choice into a stored control code
 * for a rule screen. init reads three JSON files and a control code table from a folder named
 * after the device type, and gives the offset and real data to the BLSuperAppParse singleton. The
 * user's choice lives in one SuperAcCurrentInfo as indexes into the SuperAcInfo arrays. Each
 * button handler changes one field and calls refreshView. On save, getKey turns those indexes into
 * raw values to look up a code, which goes as bytes to the A1 or S1 screen. init must succeed
 * before refreshView or any handler runs, because they read fields that init fills.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.blsuperappparse.BLSuperAppParse;
import com.norvidor.blsuperappparse.data.SuperAcCurrentInfo;
import com.norvidor.blsuperappparse.data.SuperAcInfo;
import com.norvidor.blsuperappparse.data.SuperAcOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAcRealData;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.BLWheelAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

/**
 * Lets the user pick switch, mode, wind, wind direction and temperature for an air conditioner. It
 * looks up the stored control code for that combination and hands it to the A1 or S1 rule screen.
 */
public class SelectSuperAcActivity extends TitleActivity {

    /**
     * Comes from the "INTENT_DEVICE" extra. Its device type names the data folder, and its name
     * labels the screen and the default rule name.
     */
    private ManageDevice    mDevice;
    private TextView        mDeviceNameView;
    /**
     * Read from "INTENT_SENSOR" with 10004 as the default. saveDevice sends 10004 to the A1 screen
     * and 10017 or 10018 to the S1 screen. Any other value makes saving do nothing.
     */
    private int             mDeviceType;
    private Button          mAcSwitchButton;
    private Button          mTemButton;
    private Button          mModeButton;
    private Button          mWindDirectionButton;
    private Button          mWindButton;
    private LinearLayout    mValueLayout;

    private BLSuperAppParse mBlSuperAppParse;
    /**
     * Parsed from dnaInfo. Its mode, wind, wind direction and tem arrays hold raw values, and the
     * current selection indexes into them.
     */
    private SuperAcInfo     mSuperAcInfo;
    /**
     * The current selection. The switch is 1 for on and anything else for off. Mode, wind, wind
     * direction and tem are array indexes, not raw values.
     */
    private SuperAcCurrentInfo  mSuperAcCurrentInfo;
    /**
     * The three label arrays run parallel to the SuperAcInfo arrays: label i names the raw value
     * at index i. A raw value with no matching case leaves its label null.
     */
    private String[]        mWindDirections;
    private String[]        mWindSpeeds;
    private String[]        mModes;

    /**
     * Control codes read from dnaControlInfo, looked up by the string that getKey builds.
     */
    private HashMap<String, String> mControlCodeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_super_ac_layout);

        setBackVisible();
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mBlSuperAppParse = BLSuperAppParse.getInstance();
        findView();
        setListener();

        // The intent must carry "INTENT_DEVICE": its name is read here before anything else checks
        // it.
        mDeviceNameView.setText(mDevice.getDeviceName() + getString(R.string.on_or_off));

        // When init fails, the method returns before refreshView, which would otherwise read null
        // fields. The screen closes once the alert is answered.
        if (!init()) {
            BLAlert.showAlert(SelectSuperAcActivity.this, R.string.err_super_app_data_miss, new BLAlert.OnAlertSelectId() {

                @Override
                public void onClick(int whichButton) {
                    SelectSuperAcActivity.this.finish();
                }
            });
            return;
        }

        refreshView();
    }

    private void findView() {
        mDeviceNameView = (TextView) findViewById(R.id.device_name);
        mAcSwitchButton = (Button) findViewById(R.id.btn_ac_switch);
        mTemButton = (Button) findViewById(R.id.btn_select_tem);
        mModeButton = (Button) findViewById(R.id.btn_select_mode);
        mWindButton = (Button) findViewById(R.id.btn_select_wind);
        mWindDirectionButton = (Button) findViewById(R.id.btn_select_winddirection);
        mValueLayout = (LinearLayout) findViewById(R.id.value_layout);
    }

    private void setListener() {

        mAcSwitchButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Toggles between 1 and 0, and any other value becomes 1. Switching off only hides
                // the value layout. The other selections are kept and still go into the key on
                // save.
                if (mSuperAcCurrentInfo.getAcSwitch() == 1) {
                    mSuperAcCurrentInfo.setAcSwitch(0);
                } else {
                    mSuperAcCurrentInfo.setAcSwitch(1);
                }

                refreshView();
            }
        });

        mModeButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                BLListAlert.showAlert(SelectSuperAcActivity.this, getString(R.string.select_mode), mModes, new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // The list position is stored as an index. It maps both to the label in
                        // mModes and to the raw value in the SuperAcInfo mode array.
                        mSuperAcCurrentInfo.setMode(whichButton);

                        refreshView();
                    }
                });

            }
        });

        mWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                BLListAlert.showAlert(SelectSuperAcActivity.this, getString(R.string.select_wind), mWindSpeeds, new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        mSuperAcCurrentInfo.setWind(whichButton);

                        refreshView();
                    }
                });

            }
        });

        mWindDirectionButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                BLListAlert.showAlert(SelectSuperAcActivity.this, getString(R.string.select_winddirection), mWindDirections,
                        new BLListAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                mSuperAcCurrentInfo.setWindDirection(whichButton);

                                refreshView();
                            }
                        });

            }
        });

        mTemButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The wheel gets the current index and the raw temperature array. The value it
                // returns is stored and later used as an index into that array.
                BLWheelAlert.showTextAlert(SelectSuperAcActivity.this, R.string.select_tem,
                        mSuperAcCurrentInfo.getTem(), mSuperAcInfo.getTem(), new BLWheelAlert.OnAlertClick() {

                            @Override
                            public void onClick(int value) {
                                mSuperAcCurrentInfo.setTem(value);
                                
                                refreshView();
                            }
                        });

            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveDevice();
            }
        });

    }
    
    private void saveDevice() {
        // If the current combination has no stored code, saving does nothing and shows no message.
        final String code = mControlCodeMap.get(getKey());
        String name = null;
        
        if (code != null) {
            // The default rule name depends on the switch state. The user can edit it in the
            // dialog that follows.
            if (mSuperAcCurrentInfo.getAcSwitch() == 1) {
                name = getString(R.string.format_device_open, mDevice.getDeviceName());
            } else {
                name = getString(R.string.format_device_close, mDevice.getDeviceName());
            }
            
            if (mDeviceType == 10004 ||
                mDeviceType == 10017 ||
                mDeviceType == 10018) {
                BLAlert.showEditAlert(SelectSuperAcActivity.this, R.string.input_order_name_hint, name, new BLAlert.OnAlertClick() {
                    
                    @Override
                    public void onClick(String value) {
                        // The stored code string is turned into the byte payload that the rule
                        // screen receives.
                        byte[] sendData = CommonUnit.parseStringToByte(code);
                        
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_CODE_DATA", sendData);
                        intent.putExtra("INTENT_DEVICE", mDevice);
                        intent.putExtra("INTENT_NAME", value);
                        // 10004 opens the A1 rule screen, while 10017 and 10018 open the S1
                        // screen.
                        intent.setClass(SelectSuperAcActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                        SelectSuperAcActivity.this.startActivity(intent);
                        SelectSuperAcActivity.this.overridePendingTransition(R.anim.roll, R.anim.roll_down);
                        // Finishing here stops Back from returning to this picker after the rule
                        // screen opens.
                        SelectSuperAcActivity.this.finish();
                    }
                });
            }
        }
    }

    // Key into the control code map: switch, mode, wind, wind direction and temperature values
    private String getKey() {
        // The key joins the raw values with no separators. For example, switch 1, mode index 1 in
        // modes [0,1,2], wind index 0 in [0,1,2], direction index 0 in [0,1] and tem index 3 in
        // [16,17,18,19] give "1"+"1"+"0"+"0"+"19" = "110019". A lookup only finds codes stored
        // under exactly this string.
        StringBuffer controlCodeKey = new StringBuffer();
        controlCodeKey.append(mSuperAcCurrentInfo.getAcSwitch());
        controlCodeKey.append(mSuperAcInfo.getMode()[mSuperAcCurrentInfo.getMode()]);
        controlCodeKey.append(mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()]);
        controlCodeKey.append(mSuperAcInfo.getWindDirection()[mSuperAcCurrentInfo.getWindDirection()]);
        controlCodeKey.append(mSuperAcInfo.getTem()[mSuperAcCurrentInfo.getTem()]);
        
        return controlCodeKey.toString();
    }

    private boolean init() {
        Gson gson = new Gson();
        // All three files sit under Settings.DNA_PATA/<device type>/. If any read returns null,
        // init returns false and nothing is parsed.
        String acInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaInfo");
        String realInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaRealInfo");
        String postionInfoString = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaPositionInfo");
        
        if (acInfoString != null && realInfoString != null && postionInfoString != null) {
            SuperAcOffsetInfo superAcOffsetInfo = gson.fromJson(postionInfoString, SuperAcOffsetInfo.class);
            SuperAcRealData mSuperAcRealData = gson.fromJson(realInfoString, SuperAcRealData.class);
            // The offset and real data go to the parser singleton. Nothing else in this file reads
            // the parser.
            mBlSuperAppParse.initParseAcInfo(superAcOffsetInfo, mSuperAcRealData);
            
            mSuperAcInfo = gson.fromJson(acInfoString, SuperAcInfo.class);
            // Each label is chosen from the raw mode value, not from its position, so the array
            // order from dnaInfo is kept.
            mModes = new String[mSuperAcInfo.getMode().length];
            for (int i = 0; i < mSuperAcInfo.getMode().length; i++) {
                switch (mSuperAcInfo.getMode()[i]) {
                    case 0:
                        mModes[i] = getString(R.string.ac_mode_auto);
                        break;
                    case 1:
                        mModes[i] = getString(R.string.ac_mode_cool);
                        break;
                    case 2:
                        mModes[i] = getString(R.string.ac_mode_hot);
                        break;
                    case 3:
                        mModes[i] = getString(R.string.ac_mode_arefaction);
                        break;
                    case 4:
                        mModes[i] = getString(R.string.ac_mode_ventilate);
                        break;
                    case 5:
                        mModes[i] = getString(R.string.ac_mode_inductor);
                        break;
                    case 6:
                        mModes[i] = getString(R.string.close);
                        break;
                    default:
                        break;
                }
            }
            
            mWindSpeeds = new String[mSuperAcInfo.getWind().length];
            for (int i = 0; i < mSuperAcInfo.getWind().length; i++) {
                switch (mSuperAcInfo.getWind()[i]) {
                    case 0:
                        mWindSpeeds[i] = getString(R.string.wind_low);
                        break;
                    case 1:
                        mWindSpeeds[i] = getString(R.string.wind_mid);
                        break;
                    case 2:
                        mWindSpeeds[i] = getString(R.string.wind_high);
                        break;
                    case 3:
                        mWindSpeeds[i] = getString(R.string.wind_super_hight);
                        break;
                    case 4:
                        mWindSpeeds[i] = getString(R.string.wind_sleep);
                        break;
                    case 5:
                        mWindSpeeds[i] = getString(R.string.wind_fast_sleep);
                        break;
                    case 6:
                        mWindSpeeds[i] = getString(R.string.wind_fast_asleep);
                        break;
                    case 7:
                        // Raw wind value 7 reuses the auto mode label.
                        mWindSpeeds[i] = getString(R.string.ac_mode_auto);
                        break;
                    default:
                        break;
                }
            }
            
            mWindDirections = new String[mSuperAcInfo.getWindDirection().length];
            for (int i = 0; i < mSuperAcInfo.getWindDirection().length; i++) {
                switch (mSuperAcInfo.getWindDirection()[i]) {
                    case 0:
                        mWindDirections[i] = getString(R.string.auto);
                        break;
                    case 1:
                        mWindDirections[i] = getString(R.string.swing);
                        break;
                    default:
                        break;
                }
            }
            
            // The control code table is read last. If it is null, init fails even though the
            // labels are already built.
            mControlCodeMap = FileUtils.readControlCodeFile(Settings.DNA_PATA + File.separator + mDevice.getDeviceType() + File.separator + "dnaControlInfo");
            if (mControlCodeMap == null) {
                return false;
            }
            
            // The switch starts on and every index starts at 0, the first entry of each array.
            // refreshView reads index 0 straight away, so every SuperAcInfo array must be
            // non-empty.
            mSuperAcCurrentInfo = new SuperAcCurrentInfo();
            mSuperAcCurrentInfo.setAcSwitch(1);
            mSuperAcCurrentInfo.setMode(0);
            mSuperAcCurrentInfo.setTem(0);
            mSuperAcCurrentInfo.setWind(0);
            mSuperAcCurrentInfo.setWindDirection(0);
            
            return true;
        } else {
            return false;
        }
    }

    private void refreshView() {
        // The switch only controls the background and whether the value layout is visible. All
        // four labels below are updated either way.
        if (mSuperAcCurrentInfo.getAcSwitch() == 1) {
            mAcSwitchButton.setBackgroundResource(R.drawable.switch_on);
            mValueLayout.setVisibility(View.VISIBLE);
        } else {
            mAcSwitchButton.setBackgroundResource(R.drawable.switch_off);
            mValueLayout.setVisibility(View.GONE);
        }

        // The temperature label formats the raw value at the current index, while the other
        // buttons show the prebuilt labels.
        mTemButton.setText(getString(R.string.format_tem_unit, mSuperAcInfo.getTem()[mSuperAcCurrentInfo.getTem()]));
        mModeButton.setText(mModes[mSuperAcCurrentInfo.getMode()]);
        mWindDirectionButton.setText(mWindDirections[mSuperAcCurrentInfo.getWindDirection()]);
        mWindButton.setText(mWindSpeeds[mSuperAcCurrentInfo.getWind()]);
    }
}
