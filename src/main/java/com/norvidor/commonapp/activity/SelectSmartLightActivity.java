/*
 * Builds a target light state for a smart light (power on or off plus one brightness from a preset
 * list) and turns it into an IFTTT action. All state lives in a local LightInfo; the switch and
 * brightness controls change it and call initView to redraw. On save, controlDevice asks for an
 * action name, encodes the state to bytes through BLLightParse and opens the matching IFTTT add
 * screen. For device types other than 10004, 10017 and 10018, save does nothing.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.bllightparse.BLLightParse;
import com.norvidor.bllightparse.data.LightInfo;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.data.SmartLightConstant;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

public class SelectSmartLightActivity extends TitleActivity {

    private ManageDevice mDevice;
    /**
     * Shared parser instance, used here only to encode mLightInfo into bytes.
     */
    private BLLightParse mBlLightParse;

    private Button       mSwitchButton, mSelectButton;

    private TextView     mDeviceNameView;

    private int          mDeviceType;

    /**
     * Edited locally and never read from the device; it starts powered off at the third preset
     * brightness.
     */
    private LightInfo    mLightInfo;

    private LinearLayout mMoreLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_smart_light_layout);
        setBackVisible();
        mBlLightParse = BLLightParse.getInstance();
        mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        mLightInfo = new LightInfo();
        mLightInfo.setPower1(0);
        mLightInfo.setLuminance1(SmartLightConstant.BRIGHTS[2]);
        // Eight entries with only the first set to 1.
        mLightInfo.setLights(new int[] { 1, 0, 0, 0, 0, 0, 0, 0 });
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mDeviceNameView = (TextView) findViewById(R.id.device_name);
        mSwitchButton = (Button) findViewById(R.id.btn_switch);
        mSelectButton = (Button) findViewById(R.id.btn_select_light_bright);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
    }

    /**
     * Redraws from mLightInfo: the more layout is shown only while power1 is nonzero, and the
     * brightness label uses the percent format.
     */
    private void initView() {
        mDeviceNameView.setText(mDevice.getDeviceName());
        if (mLightInfo.getPower1() == 0) {
            mSwitchButton.setBackgroundResource(R.drawable.switch_off);
            mMoreLayout.setVisibility(View.GONE);
        } else {
            mSwitchButton.setBackgroundResource(R.drawable.switch_on);
            mMoreLayout.setVisibility(View.VISIBLE);
        }
        mSelectButton.setText(getString(R.string.format_tem_percent, mLightInfo.getLuminance1()));
    }

    private void setListener() {
        mSwitchButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // power1 alternates between 0 and 1; any other value would be read as on and reset
                // to 0.
                if (mLightInfo.getPower1() == 0) {
                    mLightInfo.setPower1(1);
                } else {
                    mLightInfo.setPower1(0);
                }
                initView();
            }
        });
        mSelectButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Labels are built in BRIGHTS order, so the chosen list position indexes BRIGHTS
                // directly.
                String[] items = new String[SmartLightConstant.BRIGHTS.length];
                for (int i = 0; i < SmartLightConstant.BRIGHTS.length; i++) {
                    items[i] = getString(R.string.format_tem_percent, SmartLightConstant.BRIGHTS[i]);
                }
                BLListAlert.showAlert(SelectSmartLightActivity.this, getString(R.string.select_light_bright), items, new BLListAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        mLightInfo.setLuminance1(SmartLightConstant.BRIGHTS[whichButton]);
                        initView();
                    }
                });
            }
        });
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                controlDevice();
            }
        });

    }

    /**
     * The suggested name follows power1: value 1 gives the open format, anything else the close
     * format.
     */
    private void controlDevice() {
        String name;
        if (mLightInfo.getPower1() == 1) {
            name = getString(R.string.format_device_open, mDevice.getDeviceName());
        } else {
            name = getString(R.string.format_device_close, mDevice.getDeviceName());
        }
        // Other device types fall through with no dialog, so save has no effect for them.
        if (mDeviceType == 10004 || mDeviceType == 10017 || mDeviceType == 10018) {
            BLAlert.showEditAlert(this, R.string.input_order_name_hint, name, new BLAlert.OnAlertClick() {
                @Override
                public void onClick(String value) {
                    // The state is encoded only after a name is confirmed, so edits made while the
                    // dialog is open are included.
                    byte[] sendData = mBlLightParse.setLightInfo(mLightInfo);
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_CODE_DATA", sendData);
                    intent.putExtra("INTENT_DEVICE", mDevice);
                    intent.putExtra("INTENT_NAME", value);
                    // Type 10004 opens A1AddIFTTTActivity; 10017 and 10018 open
                    // S1AddIFTTTActivity.
                    intent.setClass(SelectSmartLightActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                    SelectSmartLightActivity.this.startActivity(intent);
                    SelectSmartLightActivity.this.overridePendingTransition(R.anim.roll, R.anim.roll_down);
                    SelectSmartLightActivity.this.finish();
                }
            });
        }
    }
}
