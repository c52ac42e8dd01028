/*
 * Builds one IFTTT rule for the controlled device from three parts: an environmental trigger, an
 * optional time window, and a command for a target device. The rule object mIfttt is handed to
 * each setting screen through the "INTENT_ACTION" extra. The time screen returns it through
 * onActivityResult, while onNewIntent accepts a returned rule and a chosen device. After either
 * path, initView redraws the summary rows. saveIfttt checks that a sensor, a target MAC and
 * command bytes are present and stamps today's date, then EditIftttTask serializes the rule, sends
 * it to the controlled device, stores the returned rule list and goes back to A1Activity.
 */
package com.norvidor.commonapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.eair.BLEairDataParse;
import com.norvidor.eair.IFTTT;
import com.norvidor.eair.IFTTTResult;
import com.example.bljnitest.BLHoneyWellDataParse;

import java.io.UnsupportedEncodingException;

public class A1AddIFTTTActivity extends TitleActivity {
	private BLNetworkDataParse mBlNetworkDataParse;
	private BLEairDataParse mBlEairDataParse;
	private String[] mWeeksDay;// 周日期

	private LinearLayout mSetEnviromentLayout;
	private LinearLayout mSetTimerLayout;
	private LinearLayout mSetOrderLayout;

	private TextView mEnviromentText;
	private TextView mExectueTimeText;
	private TextView mExectueWeekText;
	private TextView mOrderText;

	private TextView mArrowEnviromentText;
	private TextView mArrowTimeText;
	private TextView mArrowOrderText;
	/**
	 * Sensor display names, indexed by mIfttt.eairSensorType.
	 */
	private String[] mEairSensorNamList;
	/**
	 * The rule being edited. It is replaced wholesale whenever a child screen hands a rule back.
	 */
	private IFTTT mIfttt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_add_ifttt_layout);
		setBackVisible();
		setTitle(R.string.ifttt);
		mIfttt = new IFTTT();
		mEairSensorNamList = getResources().getStringArray(
				R.array.eair_sensor_array);
		mWeeksDay = getResources().getStringArray(R.array.week_array);
		mBlNetworkDataParse = new BLNetworkDataParse();
		mBlEairDataParse = new BLEairDataParse();
		findView();
		setListener();
	}

	private void findView() {
		mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
		mSetTimerLayout = (LinearLayout) findViewById(R.id.set_time_layout);
		mSetOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);
		mEnviromentText = (TextView) findViewById(R.id.environment_value);
		mExectueTimeText = (TextView) findViewById(R.id.exectue_time);
		mExectueWeekText = (TextView) findViewById(R.id.exectue_week);
		mOrderText = (TextView) findViewById(R.id.command);

		mArrowEnviromentText = (TextView) findViewById(R.id.arrow_environment);
		mArrowTimeText = (TextView) findViewById(R.id.arrow_time);
		mArrowOrderText = (TextView) findViewById(R.id.arrow_order);

	}

	private void setListener() {
		mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The child screen works on the rule it receives here, and its changes reach this
				// screen only when it sends a rule back.
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1AddIFTTTActivity.this,
						A1SetEnvironmentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		mSetTimerLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1AddIFTTTActivity.this,
						A1SetTimeActivity.class);
				// Only this screen is started for a result. onActivityResult does not check the
				// request code, so any RESULT_OK result replaces the rule.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		mSetOrderLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1AddIFTTTActivity.this,
						A1SelectDeviceAvtivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				saveIfttt();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A cancelled time screen leaves the previous rule and display untouched.
			mIfttt = (IFTTT) data.getSerializableExtra("INTENT_ACTION");
			initView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	private void getIntentData(Intent intent) {
		// Present only when the command screen has picked a target device. An intent that carries
		// only a rule skips this block.
		ManageDevice mSelectDevice = (ManageDevice) intent
				.getSerializableExtra("INTENT_DEVICE");
		if (mSelectDevice != null) {
			mArrowOrderText.setText(mSelectDevice.getDeviceName());
			mIfttt.id = (mSelectDevice.getTerminalId());
			mIfttt.mac = (mSelectDevice.getDeviceMac());
			mIfttt.publicKey = mSelectDevice.getPublicKey();
			// The device type decides how the command bytes are built. Type 10002 wraps the chosen
			// IR code through BLRM2Irda. The switch types encode the stored switch state. 10015
			// and 10012 take ready-made bytes from the extra. 10011 uses the HoneyWell encoder.
			// Every branch except the last sets deviceVersion to 0.
			if (mSelectDevice.getDeviceType() == 10002) {
				mIfttt.deviceVersion = 0;
				CodeData selectCode = (CodeData) intent
						.getSerializableExtra("INTENT_CODE_DATA");
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = (selectCode.getIrCode());
				mIfttt.data = (mBlNetworkDataParse.BLRM2IrdaSendBytes(blrm2Irda));
				mOrderText.setText(intent
						.getStringExtra("INTENT_NAME"));
			} else if (mSelectDevice.getDeviceType() == 10001
					|| mSelectDevice.getDeviceType() == 10016
					|| mSelectDevice.getDeviceType() == 10009
					|| mSelectDevice.getDeviceType() == 10010) {

				mIfttt.deviceVersion = 0;
				mIfttt.data = mBlNetworkDataParse
						.BLSP2SwitchControlBytes(mSelectDevice.getSwitchState());
				// State 0 gives the "close" label and 1 the "open" label. Any other state builds
				// the data but keeps the previous label.
				switch (mSelectDevice.getSwitchState()) {
				case 0:
					mOrderText
							.setText(getString(R.string.format_device_close,
									mSelectDevice.getDeviceName()));
					break;
				case 1:
					mOrderText
							.setText(getString(R.string.format_device_open,
									mSelectDevice.getDeviceName()));
					break;
				}
			}
			else if(mSelectDevice.getDeviceType() == 10015 || mSelectDevice.getDeviceType() == 10012) {
				mIfttt.deviceVersion = 0;
				mIfttt.data = intent.getByteArrayExtra("INTENT_CODE_DATA");
				mOrderText.setText(intent.getStringExtra("INTENT_NAME"));
			}
			else if(mSelectDevice.getDeviceType() == 10011)
			{
				BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
				mIfttt.deviceVersion = 0;
				mIfttt.data = blHoneyWellDataParse.honyWellSwitchControl(0, mSelectDevice.getSwitchState());
				switch (mSelectDevice.getSwitchState()) {
				case 0:
					mOrderText
							.setText(getString(R.string.format_device_close,
									mSelectDevice.getDeviceName()));
					break;
				case 1:
					mOrderText
							.setText(getString(R.string.format_device_open,
									mSelectDevice.getDeviceName()));
					break;
				}
			}
			else if (mSelectDevice.getDeviceType() < 10000) {
				mIfttt.deviceVersion = (1);
				byte[] controlDate = intent.getByteArrayExtra("INTENT_CODE_DATA");
				mOrderText.setText(intent
						.getStringExtra("INTENT_NAME"));
				BLEairDataParse blEairDataParse = new BLEairDataParse();
				mIfttt.data = blEairDataParse.sendV1Device(mSelectDevice.getDevicePassword(), 101,
						mSelectDevice.getDeviceType(), mSelectDevice.getDeviceMac(), controlDate);
			}
		}
		// Order matters here. If both extras arrive, this rule replaces the object the device
		// branch just filled in.
		IFTTT ifttt = (IFTTT) intent.getSerializableExtra("INTENT_ACTION");
		if (ifttt != null) {
			mIfttt = ifttt;
		}
		// initView redraws only the trigger and time rows. The command labels are set above.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onActivityResult and onNewIntent, so the button colour reflects whatever a
		// returning screen changed.
		initSaveButton();
	}

	private void initSaveButton() {
		// The button looks active once a sensor and a target MAC are set. Missing command bytes
		// are caught only when saving.
		if (mIfttt.eairSensorType != -1
				&& !TextUtils.isEmpty(mIfttt.mac)) {
			setRightButtonTextColor(getResources().getColor(
					R.color.title_btn_text_selector));
		} else {
			setRightButtonTextColor(getResources().getColor(
					R.color.eair_text_gray));
		}
	}

	private void initView() {
		// A sensor type of -1 is treated as "no trigger chosen", and the environment row is then
		// left as it is.
		if (mIfttt.eairSensorType != -1) {
			mArrowEnviromentText
					.setText(mEairSensorNamList[mIfttt.eairSensorType]);

			StringBuffer triggerValue = new StringBuffer();
			triggerValue.append(mEairSensorNamList[mIfttt.eairSensorType]);

			// eairTrigger picks the direction word, with the wording reversed for sensor type 3.
			// For example, sensor 0 with trigger 0 gives name + "up", while sensor 3 with trigger
			// 0 gives name + "down". Any other trigger value adds no word.
			switch (mIfttt.eairTrigger) {
			case 0:
				if (mIfttt.eairSensorType == 3) {
					triggerValue.append(getString(R.string.down));
				} else {
					triggerValue.append(getString(R.string.up));
				}
				break;
			case 1:
				if (mIfttt.eairSensorType == 3) {
					triggerValue.append(getString(R.string.up));
				} else {
					triggerValue.append(getString(R.string.down));
				}
				break;
			}
			// Types 0 and 1 append the value through a format string. Types 2 to 4 use the value
			// as an index into a string array, so it must be within that array's length. Any other
			// type gets no icon and no value.
			switch (mIfttt.eairSensorType) {
			case 0:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.temperature_2, 0, 0, 0);
				triggerValue.append(getResources().getString(
						R.string.format_tem_unit,
						mIfttt.eairSensorValueInteger));
				break;
			case 1:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.water_2, 0, 0, 0);
				triggerValue.append(getResources()
						.getString(R.string.format_tem_percent,
								mIfttt.eairSensorValueInteger));
				break;
			case 2:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sun2, 0, 0, 0);
				String[] ligts = getResources()
						.getStringArray(R.array.light_array);
				triggerValue.append(ligts[mIfttt.eairSensorValueInteger]);
				break;
			case 3:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.air_2, 0, 0, 0);
				String[] airs = getResources()
						.getStringArray(R.array.air_array);
				triggerValue.append(airs[mIfttt.eairSensorValueInteger]);
				break;
			case 4:
				mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.sound_2, 0, 0, 0);
				String[] voices = getResources().getStringArray(
						R.array.voice_array);
				triggerValue.append(voices[mIfttt.eairSensorValueInteger]);
				break;
			}

			mEnviromentText.setText(triggerValue);
		}
		// Only the value 1 shows the window and weekdays. Any other value hides them and marks the
		// time row closed.
		if (mIfttt.timeEnable == 1) {
			mExectueTimeText.setVisibility(View.VISIBLE);
			mExectueWeekText.setVisibility(View.VISIBLE);
			mExectueTimeText.setText(formatTime(
					mIfttt.mStartEairTimeInfo.hour,
					mIfttt.mStartEairTimeInfo.minute,
					mIfttt.mEndEairTimeInfo.hour,
					mIfttt.mEndEairTimeInfo.minute));
			mExectueWeekText.setText(getweeks(mIfttt.mStartEairTimeInfo.weeks));
			mArrowTimeText.setText(R.string.open);
		} else {
			mExectueTimeText.setVisibility(View.GONE);
			mExectueWeekText.setVisibility(View.GONE);
			mArrowTimeText.setText(R.string.close);
		}

	}

	/**
	 * Flags are matched to mWeeksDay by index, and 1 means selected. No selection, including an
	 * empty array, gives "run once", and all seven selected gives "every day". Otherwise the
	 * result is a comma list with a trailing comma: {0,1,0,0,0,0,1} gives mWeeksDay[1] + "," +
	 * mWeeksDay[6] + ",".
	 */
	private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			} else {
				all = false;
			}
		}
		return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time)
				: all ? getString(R.string.every_day) : weekDay.toString();
	}


	private String formatTime(int startHour, int startMin, int endHour,
			int endMin) {
		// Zero-padded, so 8, 5, 18, 30 becomes "08:05 - 18:30".
		return String.format("%02d:%02d - %02d:%02d", startHour, startMin,
				endHour, endMin);
	}

	private void saveIfttt() {
		// The checks run in this order: sensor, target MAC, command bytes. The first one that
		// fails shows its toast and stops the save.
		if (mIfttt.eairSensorType == -1) {
			CommonUnit.toastShow(this, R.string.err_select_enviromental_param);
			return;
		}
		if (TextUtils.isEmpty(mIfttt.mac)) {
			CommonUnit.toastShow(this, R.string.please_contorl_device);
			return;
		}
		if (mIfttt.data == null || mIfttt.data.length == 0) {
			CommonUnit.toastShow(this, R.string.hint_select_order);
			return;
		}
		// If the encoding fails, itemName keeps whatever value it held before.
		try {
			mIfttt.itemName = (mOrderText.getText().toString()
					.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The date is stamped from the current time on every save, while hour, minute and weekdays
		// come from the time screen.
		mIfttt.mStartEairTimeInfo.year = CommonUnit.getYearByMill(System
				.currentTimeMillis());
		mIfttt.mStartEairTimeInfo.month = CommonUnit.getMonthByMill(System
				.currentTimeMillis());
		mIfttt.mStartEairTimeInfo.day = CommonUnit.getDayByMill(System
				.currentTimeMillis());
		new EditIftttTask().execute();
	}

	class EditIftttTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		MyProgressDialog myProgressDialog;

		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog
					.createDialog(A1AddIFTTTActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// Runs off the UI thread. The rule goes to the controlled device's MAC, not to the
			// target device chosen for the command.
			byte[] addIftttData = mBlEairDataParse.setIFTTT(mIfttt);
			return RmtApplaction.mBlNetworkUnit.sendData(
					RmtApplaction.mControlDevice.getDeviceMac(), addIftttData,
					1, 3, 3);
		}

		@Override
		public void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			// A null result is shown as a network error. A nonzero code is turned into a message
			// by ErrCodeParseUnit.
			if (resultData != null) {
				if (resultData.resultCode == 0) {
					// The reply is parsed as the device's full rule list, which replaces the
					// cached list on the control device.
					IFTTTResult iftttResult = mBlEairDataParse
							.parseIFTTTList(resultData.data);
					RmtApplaction.mControlDevice.setIftttList(iftttResult.iftttList);
					Intent intent = new Intent();
					intent.setClass(A1AddIFTTTActivity.this,A1Activity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
					back();
				} else {
					CommonUnit.toastShow(A1AddIFTTTActivity.this,
							ErrCodeParseUnit.parser(A1AddIFTTTActivity.this,
									resultData.resultCode));
				}
			} else {
				CommonUnit.toastShow(A1AddIFTTTActivity.this,
						R.string.err_network);
			}
		}
	}

}
