/*
 * Lets the user set a curtain to open at a chosen percentage or to close, then turns that choice
 * into command bytes. The open flag and the percentage live in two fields, and every change calls
 * initView, which redraws the switch, the percentage label and the extra options from them. Saving
 * asks for a command name, and only after that are the bytes built and the next screen started.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.data.SmartLightConstant;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

/**
 * Builds a curtain command and a command name, then hands both to the A1 or S1 rule screen.
 */
public class SelectDooYaActivity extends TitleActivity{

	private Button mSwitchButton;
	private TextView mDeviceNameView;
	private Button mSelectButton;
	private LinearLayout mMoreLayout;

	private ManageDevice mDevice;
	/**
	 * Read from INTENT_SENSOR and defaulting to 10004; it decides both whether Save does anything
	 * and which rule screen receives the command.
	 */
	private int mDeviceType;


	private boolean mOpen = true;
	/**
	 * Starts at 50 and is only ever replaced by a value from SmartLightConstant.BRIGHTS.
	 */
	private int mOpenProgress = 50;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dooya_layout);
		setBackVisible();
		// INTENT_DEVICE is required, because initView reads its name right away.
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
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
	
	private void initView() {
		mDeviceNameView.setText(mDevice.getDeviceName());
		// The percentage options show only while the curtain is set to open, since a close command
		// carries no percentage.
		if (mOpen) {
			mSwitchButton.setBackgroundResource(R.drawable.switch_on);
			mMoreLayout.setVisibility(View.VISIBLE);
		}else {
			mSwitchButton.setBackgroundResource(R.drawable.switch_off);
			mMoreLayout.setVisibility(View.GONE);
		}
		mSelectButton.setText(getString(R.string.format_tem_percent, mOpenProgress));
	}
	
	private void setListener() {
		
		mSwitchButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mOpen = !mOpen;
				initView();
			}
		});
		
		mSelectButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Labels are built from BRIGHTS in the same order, so the picked index maps back
				// to the matching value: index i sets BRIGHTS[i].
				String[] brights = new String[SmartLightConstant.BRIGHTS.length];
				for (int i = 0; i < SmartLightConstant.BRIGHTS.length; i++) {
					brights[i] = getString(R.string.format_tem_percent, SmartLightConstant.BRIGHTS[i]);
				}
				BLListAlert.showAlert(SelectDooYaActivity.this, 
						getString(R.string.select_open_percent),
						brights,
						new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								mOpenProgress = SmartLightConstant.BRIGHTS[whichButton];
								initView();
							}
					}
				);
			}
		});
		
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				controlDevice();
			}
		});

	}

	private void controlDevice() {
		String name;
		if (mOpen) {
			name = getString(R.string.format_device_open, mDevice.getDeviceName());
		}else {
			name = getString(R.string.format_device_close, mDevice.getDeviceName());
		}
		// Only types 10004, 10017 and 10018 go on; for any other type Save does nothing.
		if (mDeviceType == 10004 || mDeviceType == 10017 || mDeviceType == 10018) {
			BLAlert.showEditAlert(SelectDooYaActivity.this, R.string.input_order_name_hint, name, new BLAlert.OnAlertClick() {
				@Override
				public void onClick(String value) {
					byte[] sendData;
					if (mOpen) {
						// Open sends a progress command for the chosen percentage; closed ignores
						// the percentage and sends the fixed CONTROL_DOWN bytes.
						sendData = DooyaCurtainContants.setDooyaProgress(mOpenProgress);
					}else {
						sendData = CommonUnit.parseStringToByte(DooyaCurtainContants.CONTROL_DOWN);
					}
					Intent intent = new Intent();
					intent.putExtra("INTENT_CODE_DATA", sendData);
					intent.putExtra("INTENT_DEVICE", mDevice);
					intent.putExtra("INTENT_NAME", value);
					// Type 10004 goes to A1AddIFTTTActivity and 10017 or 10018 goes to
					// S1AddIFTTTActivity; the name typed in the dialog replaces the suggested one.
					intent.setClass(SelectDooYaActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll, R.anim.roll_down);
					finish();
				}
			});
		}
	}

}
