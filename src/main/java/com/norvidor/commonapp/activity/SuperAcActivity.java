/*
 * Remote-control screen for the air conditioner held in RmtApplaction.mControlDevice. On creation,
 * init reads JSON descriptions and a control-code map from per-device-type files under
 * Settings.DNA_PATA and builds display labels for modes, wind speeds and wind directions. If any
 * of these files is missing, an alert closes the screen. Each user action edits
 * mSuperAcCurrentInfo, whose fields are indexes into mSuperAcInfo's arrays. controlDevice then
 * turns the current values into a key, looks up the matching code, and sends it as command 101. A
 * successful reply is parsed back into the current state and refreshView redraws the screen.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blsuperappparse.BLSuperAppParse;
import com.norvidor.blsuperappparse.data.SuperAcCurrentInfo;
import com.norvidor.blsuperappparse.data.SuperAcInfo;
import com.norvidor.blsuperappparse.data.SuperAcOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAcRealData;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.OldModuleNetUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLWheelAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

public class SuperAcActivity extends TitleActivity {
	private Button mPowerButton;// power button
	private TextView mCloseView;// "Close"
	private TextView mTemTextView;// tem text
	private TextView mWindTextView;// wind text
	private TextView mModeTextView;// mode text
	private SeekBar mTemSeekBar;// tem seek bar
	private LinearLayout mWindSpeedButton;// speed button
	private LinearLayout mWindDirectionButton;// wind direction button
	private LinearLayout mModeButton;// mode button
	private LinearLayout mOpenView;// open view

	private Vibrator mVibrator;
	private SettingUnit mSettingUnit;
	
	/**
	 * Set in the send callback's onPreExecute and cleared in onPostExecute. While it is set,
	 * controlDevice sends nothing, so taps during a pending send change only local state.
	 */
	private boolean mInSendData = false;
	
	private String[] mModes;
	private String[] mWindSpeeds;
	private String[] mWindDirections;

	/**
	 * Holds the lists of device values for each option. mSuperAcCurrentInfo stores positions in
	 * these lists, for example getMode()[currentInfo.getMode()].
	 */
	private SuperAcInfo mSuperAcInfo;
	/**
	 * Starts as the device's stored state and is replaced by the parsed reply after each
	 * successful send. The listeners read this field at every call, so they always edit the latest
	 * object.
	 */
	private SuperAcCurrentInfo mSuperAcCurrentInfo;
	private SuperAcRealData mSuperAcRealData;

	private BLSuperAppParse mBlSuperAppParse;

	/**
	 * Maps strings built by getKey to code strings; it is loaded from the dnaControlInfo file.
	 */
	private HashMap<String, String> mControlCodeMap;
	private ManageDevice mDevice;
	private OldModuleNetUnit mOldModuleNetUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.super_ac_layout);
		setBackVisible();

		mBlSuperAppParse = BLSuperAppParse.getInstance();

		mDevice = RmtApplaction.mControlDevice;
		mSuperAcCurrentInfo = mDevice.getSuperAcCurrentInfo();
		mSettingUnit = new SettingUnit(this);
		
		mOldModuleNetUnit = new OldModuleNetUnit();

		findView();
		// A failed init shows an alert that cannot be cancelled and whose button finishes the
		// screen. Listener setup still runs afterwards.
		if (!init()) {
			BLAlert.showAlert(this, R.string.err_super_app_data_miss,
					new BLAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							finish();
						}
					}).setCancelable(false);
		}

		setListener();

		initVibrator();
	}

	/**
	 * find view
	 */
	private void findView() {
		mPowerButton = (Button) findViewById(R.id.btn_close);
		mCloseView = (TextView) findViewById(R.id.close_view);

		mTemTextView = (TextView) findViewById(R.id.tem_view);
		mModeTextView = (TextView) findViewById(R.id.mode_view);
		mWindTextView = (TextView) findViewById(R.id.wind_view);
		mTemSeekBar = (SeekBar) findViewById(R.id.temp_bar);
		mWindSpeedButton = (LinearLayout) findViewById(R.id.btn_speed);
		mWindDirectionButton = (LinearLayout) findViewById(R.id.btn_wind_direction);
		mModeButton = (LinearLayout) findViewById(R.id.btn_mode);

		mOpenView = (LinearLayout) findViewById(R.id.open_view);
	}

	/**
	 * set listener
	 */
	private void setListener() {
		mPowerButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Toggles the switch. When turning on while the selected mode value is 6 (labelled
				// "close" in init), it moves to the first index whose value is 3. For example,
				// with modes [0,1,6,3] and current index 2, turning on selects index 3. If no 3
				// exists, the mode stays as it was.
				if (mSuperAcCurrentInfo.getAcSwitch() == 1) {
					mSuperAcCurrentInfo.setAcSwitch(0);
				} else {
					mSuperAcCurrentInfo.setAcSwitch(1);
					if (mSuperAcInfo.getMode()[mSuperAcCurrentInfo.getMode()] == 6) {
						for (int i = 0; i < mSuperAcInfo.getMode().length; i++) {
							if (mSuperAcInfo.getMode()[i] == 3) {
								mSuperAcCurrentInfo.setMode(i);
								break;
							}
						}
					}
				}
				controlDevice();
			}
		});

		// Progress is an index into the temperature arrays; init sets the maximum to
		// mSuperAcRealData.getTem().length - 1.
		mTemSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A command goes out only when the finger lifts. Dragging, and the setProgress
				// call in refreshView, only update the label through onProgressChanged.
				mSuperAcCurrentInfo.setTem(seekBar.getProgress());
				controlDevice();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mSuperAcCurrentInfo.setTem(progress);
				mTemTextView.setText(String.valueOf(mSuperAcInfo.getTem()[mSuperAcCurrentInfo
						.getTem()]));
			}

		});

		mWindSpeedButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The speed, direction and mode pickers open only while the switch is not off.
				// Each opens at the current index and stores the chosen index before sending.
				if (mSuperAcCurrentInfo.getAcSwitch() != 0) {
					BLWheelAlert.showTextAlert(SuperAcActivity.this,
							R.string.super_ac_speed,
							mSuperAcCurrentInfo.getWind(), mWindSpeeds,
							new BLWheelAlert.OnAlertClick() {

								@Override
								public void onClick(int value) {
									mSuperAcCurrentInfo.setWind(value);
									controlDevice();
								}
							});
				}
			}
		});

		mWindDirectionButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSuperAcCurrentInfo.getAcSwitch() != 0) {
					BLWheelAlert.showTextAlert(SuperAcActivity.this,
							R.string.super_winddirection,
							mSuperAcCurrentInfo.getWindDirection(),
							mWindDirections, new BLWheelAlert.OnAlertClick() {

								@Override
								public void onClick(int value) {
									mSuperAcCurrentInfo.setWindDirection(value);
									controlDevice();
								}
							});
				}
			}
		});

		mModeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSuperAcCurrentInfo.getAcSwitch() != 0) {
					BLWheelAlert.showTextAlert(SuperAcActivity.this,
							R.string.mode,
							mSuperAcCurrentInfo.getMode(), mModes,
							new BLWheelAlert.OnAlertClick() {

								@Override
								public void onClick(int mode) {
									mSuperAcCurrentInfo.setMode(mode);
									controlDevice();
								}
							});
				}
			}
		});
	}

	/**
	 * initialized vibrator
	 */
	private void initVibrator() {
		// The vibrator is fetched only when vibration is enabled in settings; otherwise mVibrator
		// stays null and every use checks for that.
		if (mSettingUnit.sendCodeVibrate()) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
	}

	@Override
	protected void onDestroy() {
		super
				.onDestroy();
		if (mVibrator != null) {
			mVibrator.cancel();
		}
	}

	/**
	 * control device
	 */
	private void controlDevice() {
		if (mVibrator != null) {
			// Vibrates for 50 ms on every action, even when the send is skipped or no code
			// matches.
			mVibrator.vibrate(50);
		}
		
		if (!mInSendData){
			// If no code exists for the current combination of values, nothing is sent and the
			// user gets no message.
			String code = mControlCodeMap.get(getKey());
			if (code != null) {
				byte[] sendData = CommonUnit.parseStringToByte(code);
				sendData(sendData);
			}
		}
	}

	private void sendData(byte[] data) {
		// 101 is passed as a short command value along with the device and the converted bytes.
		mOldModuleNetUnit.sendData(mDevice, (short) 101, data, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
				mInSendData = true;
			}

			@Override
			public void onPostExecute(SendDataResultInfo sendDataResultInfo) {
				mInSendData = false;
				
				// A result code of 0 means success and the reply data becomes the new state. Any
				// other code is turned into a message by ErrCodeParseUnit, and a null result shows
				// a network error.
				if (sendDataResultInfo != null) {
						if ( sendDataResultInfo.resultCode == 0) {
							mSuperAcCurrentInfo = mBlSuperAppParse.parseSuperAcInfo(sendDataResultInfo.data);
							refreshView();
						} else {
							CommonUnit.toastShow(SuperAcActivity.this,
									ErrCodeParseUnit.parser(SuperAcActivity.this, sendDataResultInfo.resultCode));
						}
				} else {
					CommonUnit.toastShow(SuperAcActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * get key
	 */
	private String getKey() {
		// Joins the switch value with the device values (not indexes) for mode, wind, direction
		// and temperature, with no separators. For example, switch 1, mode 1, wind 2, direction 0
		// and temperature 26 give "112026", which must match a key in mControlCodeMap.
		StringBuffer controlCodeKey = new StringBuffer();
		controlCodeKey.append(mSuperAcCurrentInfo.getAcSwitch());
		controlCodeKey.append(mSuperAcInfo.getMode()[mSuperAcCurrentInfo.getMode()]);
		controlCodeKey.append(mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()]);
		controlCodeKey.append(mSuperAcInfo.getWindDirection()[mSuperAcCurrentInfo.getWindDirection()]);
		controlCodeKey.append(mSuperAcInfo.getTem()[mSuperAcCurrentInfo.getTem()]);
		return controlCodeKey.toString();
	}

	/**
	 * init
	 */
	private boolean init() {
		Gson gson = new Gson();

		// All three files are read from DNA_PATA/<device type>/, under the names dnaInfo,
		// dnaRealInfo and dnaPositionInfo.
		String acInfoString = FileUtils.getStringByFile(Settings.DNA_PATA
				+ File.separator + mDevice.getDeviceType() + File.separator
				+ "dnaInfo");
		String realInfoString = FileUtils.getStringByFile(Settings.DNA_PATA
				+ File.separator + mDevice.getDeviceType() + File.separator
				+ "dnaRealInfo");
		String postionInfoString = FileUtils.getStringByFile(Settings.DNA_PATA
				+ File.separator + mDevice.getDeviceType() + File.separator
				+ "dnaPositionInfo");
		// If any of the three files could not be read, init returns false before parsing, which
		// leaves mSuperAcInfo null.
		if (acInfoString == null || realInfoString == null
				|| postionInfoString == null) {
			return false;
		}

		SuperAcOffsetInfo superAcOffsetInfo = gson.fromJson(postionInfoString,
				SuperAcOffsetInfo.class);
		mSuperAcRealData = gson.fromJson(realInfoString,
				SuperAcRealData.class);

		// The parser must be set up with the offset and real data here, because sendData's
		// callback uses it to decode replies.
		mBlSuperAppParse.initParseAcInfo(superAcOffsetInfo, mSuperAcRealData);

		mSuperAcInfo = gson.fromJson(acInfoString, SuperAcInfo.class);
		// There is one label per list position. A value not covered by the switch leaves that
		// position null.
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
				mWindSpeeds[i] = getString(R.string.ac_mode_auto);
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
			}
		}

		mControlCodeMap = FileUtils.readControlCodeFile(Settings.DNA_PATA
				+ File.separator + mDevice.getDeviceType() + File.separator
				+ "dnaControlInfo");
		if (mControlCodeMap == null) {
			return false;
		}

		// The seek bar's range comes from mSuperAcRealData, while the labels it shows come from
		// mSuperAcInfo's temperature array.
		mTemSeekBar.setMax(mSuperAcRealData.getTem().length-1);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is read from the device on every resume, and the view is redrawn from the
		// current state.
		setTitle(mDevice.getDeviceName());
		refreshView();
	}

	/**
	 * refresh view
	 */
	private void refreshView() {
		// Nothing is drawn until both objects exist, so a failed init leaves the layout untouched.
		if (mSuperAcCurrentInfo != null && mSuperAcInfo != null) {
			if (mSuperAcCurrentInfo.getAcSwitch() == 1) {
				mOpenView.setVisibility(View.VISIBLE);
				mCloseView.setVisibility(View.GONE);

				mTemSeekBar.setProgress(mSuperAcCurrentInfo.getTem());
				mTemTextView.setText(String.valueOf(mSuperAcInfo.getTem()[mSuperAcCurrentInfo.getTem()]));

				mModeTextView.setText(getString(R.string.fomat_mode, mModes[mSuperAcCurrentInfo.getMode()]));

				// Wind values 0 to 3 are drawn with the wind_list drawable at a level equal to the
				// value. Any other value clears the background and shows the text label instead.
				if (mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()] == 0
						|| mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()] == 1
						|| mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()] == 2
						|| mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()] == 3) {
					mWindTextView.setBackgroundResource(R.drawable.wind_list);
					mWindTextView.setText(null);

					mWindTextView.getBackground().setLevel(mSuperAcInfo.getWind()[mSuperAcCurrentInfo.getWind()]);
				} else {
					mWindTextView.setBackgroundDrawable(null);
					mWindTextView.setText(mWindSpeeds[mSuperAcCurrentInfo.getWind()]);
				}
			} else if (mSuperAcCurrentInfo.getAcSwitch() == 0) {
				mOpenView.setVisibility(View.GONE);
				mCloseView.setVisibility(View.VISIBLE);
			}
		}
	}
}
