/*
 * Lets the user pick one action for a two-way switch and turns it into command bytes with
 * BLHoneyWellDataParse. The left and right buttons open an on/off list, while the all-on and
 * all-off buttons act at once. All four lead to controlDevice with a line number and a state.
 * controlDevice asks for a name and then starts the rule screen with the bytes, the device and
 * that name.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.example.bljnitest.BLHoneyWellDataParse;

/**
 * Builds a left, right or all-switch command and hands it to the A1 or S1 rule screen.
 */
public class SelectHonyarSwitchTwoActivity extends TitleActivity{

	private Button mAllOnButton;
	private Button mRightSwitchButton;
	private Button mLeftSwitchButton;
	private Button mAllOffButton;

	private ManageDevice mDevice;
	private int mDeviceType;

	/**
	 * Created in onCreate before any listener can fire, and reused for every command.
	 */
	private BLHoneyWellDataParse mHoneyWellDataParse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honyar_switch_two_layout);
		setBackVisible();
		mHoneyWellDataParse = new BLHoneyWellDataParse();
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		// Defaults to 10004 when INTENT_SENSOR is absent.
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
		findView();
		setListener();
		// The title comes from the passed device, so the INTENT_DEVICE extra must be present.
		setTitle(mDevice.getDeviceName());
	}
	
	private void findView() {
		mLeftSwitchButton = (Button) findViewById(R.id.btn_left);
		mRightSwitchButton = (Button) findViewById(R.id.btn_right);
		mAllOnButton = (Button) findViewById(R.id.btn_allon);
		mAllOffButton = (Button) findViewById(R.id.btn_alloff);
	}
	
	private void setListener() {
		mLeftSwitchButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
				BLListAlert.showAlert(SelectHonyarSwitchTwoActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// List index 0 maps to state 0 and index 1 to state 1; any other index
						// sends nothing.
						switch (whichButton) {
						case 0:
							controlDevice(0, 0);
							break;
						case 1:
							controlDevice(0, 1);
							break;
						default:
							break;
						}
					}
				}, null).show();
			}
		});
		mRightSwitchButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
				BLListAlert.showAlert(SelectHonyarSwitchTwoActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							controlDevice(1, 0);
							break;
						case 1:
							controlDevice(1, 1);
							break;
						default:
							break;
						}
					}
				}, null).show();
			}
		});
		mAllOnButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				controlDevice(2, 1);
			}
		});
		mAllOffButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				controlDevice(2, 0);
			}
		});
	}

	/**
	 * switchLine is 0 for left, 1 for right and 2 for both, as the listeners pass it, and
	 * switchState is 0 or 1; for example, All on calls it with (2, 1).
	 */
	private void controlDevice(final int switchLine, final int switchState) {
		// Other device types get no dialog, so the press has no effect.
		if (mDeviceType == 10004 || mDeviceType == 10017 || mDeviceType == 10018) {
			// The name field is prefilled with the device name alone, whatever line and state were
			// chosen.
			BLAlert.showEditAlert(SelectHonyarSwitchTwoActivity.this, R.string.input_order_name_hint, mDevice.getDeviceName(), new BLAlert.OnAlertClick() {
				@Override
				public void onClick(String value) {
					byte[] sendData = mHoneyWellDataParse.honyWellSwitchControl(switchLine, switchState);
					Intent intent = new Intent();
					intent.putExtra("INTENT_CODE_DATA", sendData);
					intent.putExtra("INTENT_DEVICE", mDevice);
					intent.putExtra("INTENT_NAME", value);
					// Type 10004 leads to A1AddIFTTTActivity and 10017 or 10018 to
					// S1AddIFTTTActivity; this screen finishes after starting it.
					intent.setClass(SelectHonyarSwitchTwoActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll, R.anim.roll_down);
					finish();
				}
			});
		}
	}

}
