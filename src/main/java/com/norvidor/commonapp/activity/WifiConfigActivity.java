/*
 * Sends the name and password of the phone's current Wi-Fi network to a device that is being set
 * up, through BroadLinkConfig. The two tabs choose the call: BroadLinkSmartconfigV2 for the
 * new-device tab and CC3000SmartConfig for the old-device tab. The submit button and the keyboard
 * Done action both toggle between two states. They either start a configuration and call
 * intoConfigMode, which locks the inputs, runs the animation and starts a one-second progress
 * timer, or they cancel it and call existConfigMode. When the library callback reports result 0,
 * scanNewDevice polls the shared device list on a worker thread and then opens a device-list
 * screen; result 1 shows a failure alert. The password is saved per SSID in shared preferences,
 * and checkWifi fills it back in on every resume. The flags mInConfig and mExistActivity are read
 * across the UI thread, the timer and the polling thread.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLAlert.OnAlertSelectId;
import com.norvidor.commonapp.view.CircleProgress;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备配置界面
 */
public class WifiConfigActivity extends TitleActivity {
	
	/**
	 * sharedPreferences
	 */
	private SharedPreferences mWifiSharedPreferences;
	
	/**
	 * config anim
	 */ 
	private View mStartConfingAnimView; 
	/**
	 * Loaded once in loadAnim; its listener shows the animation view while the animation runs and
	 * hides it when it ends.
	 */
	private Animation mScanAnim;
	/**
	 * config button
	 */
	private CircleProgress mSubmitButton;
	/**
	 * Non-null only while a configuration runs; startConfigProgress and stopConfigProgress create
	 * it and clear it.
	 */
	private Timer mProgressTimer;
	private EditText mSsidValue,mPassWord;
	/**
	 * config device btn
	 */
	private TextView mConfigNewDeviceText,mConfigOlderDeviceText;
	/**
	 * Its label switches between cancel and config, following mInConfig.
	 */
	private TextView mConfigHitView;
	private View mConfigNewDeviceArrow;
	private View mConfigOlderDeviceArrow;
	
	/**
	 * broadlink config
	 */
	private BroadLinkConfig mBroadLinkConfig;
	
	/**
	 * value
	 */
	private String mSSID;
	/**
	 * Decides whether the next submit or Done action starts a configuration or cancels it.
	 */
	private boolean mInConfig = false;
	/**
	 * True selects the V2 call and false the CC3000 call; the tabs set it, and it takes effect on
	 * the next submit.
	 */
	private boolean mConfigNewDevice = true;
	/**
	 * Set in onDestroy; the scan thread checks it so that it does not open another screen after
	 * this one is gone.
	 */
	private boolean mExistActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);
		setBodyBackGround(R.drawable.wifi_config_bg);
		setTitle(R.string.add_device);
		setBackVisible();
		
		mBroadLinkConfig = new BroadLinkConfig(this);
		// Keys are SSIDs and values are passwords; mode 0 is Context.MODE_PRIVATE.
		mWifiSharedPreferences = getSharedPreferences("shared_wifi", 0);
		// The listener reads mStartConfingAnimView only when the animation runs, so loading the
		// animation before findView works.
		loadAnim();
		findView();
		initView();
	}

	private void findView() {
		mStartConfingAnimView = findViewById(R.id.confing_anim_view);
		mSsidValue = (EditText) findViewById(R.id.ssid_value);
		mPassWord = (EditText) findViewById(R.id.pass);
		mSubmitButton = (CircleProgress) findViewById(R.id.submit);
		mConfigNewDeviceText = (TextView) findViewById(R.id.config_new_device);
		mConfigOlderDeviceText = (TextView) findViewById(R.id.config_old_device);
		mConfigHitView = (TextView) findViewById(R.id.config_view);
		mConfigNewDeviceArrow = findViewById(R.id.config_new_device_arrow);
		mConfigOlderDeviceArrow = findViewById(R.id.config_old_device_arrow);
	}
	
	private void loadAnim() {
		mScanAnim = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
		mScanAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mStartConfingAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mStartConfingAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mStartConfingAnimView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * 配置中
	 */
	private void intoConfigMode() {
		mInConfig = true;
		// The view is also made visible directly, without waiting for the onAnimationStart
		// callback.
		mStartConfingAnimView.startAnimation(mScanAnim);
		mStartConfingAnimView.setVisibility(View.VISIBLE);
		mSsidValue.setEnabled(false);
		mPassWord.setEnabled(false);
		mConfigNewDeviceText.setEnabled(false);
		mConfigOlderDeviceText.setEnabled(false);
		mConfigHitView.setText(R.string.cancel);
		startConfigProgress();
	}
	
	/**
	 * 退出配置状态
	 */
	private void existConfigMode() {
		mInConfig = false;
		// clearAnimation stops the scan effect, and the explicit INVISIBLE hides the view whether
		// or not onAnimationEnd fires.
		mStartConfingAnimView.clearAnimation();
		mStartConfingAnimView.setVisibility(View.INVISIBLE);
		mSsidValue.setEnabled(true);
		mPassWord.setEnabled(true);
		mConfigNewDeviceText.setEnabled(true);
		mConfigOlderDeviceText.setEnabled(true);
		mConfigHitView.setText(R.string.config);
		stopConfigProgress();
	}
	
	private void startConfigProgress() {
		// The null guard means repeated calls still leave a single timer running.
		if (mProgressTimer == null) {
			mProgressTimer = new Timer();
			// The first tick runs at once and then one runs every 1000 ms, so three seconds in the
			// progress has gone up four times. Views are touched only through runOnUiThread
			// because the timer runs on its own thread.
			mProgressTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mSubmitButton.setMainProgress(mSubmitButton.getMainProgress() + 1);
						}
					});
				}
			}, 0, 1000);
		}
	}
	
	private void stopConfigProgress() {
		if (mProgressTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start creates a new one.
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
		mSubmitButton.setMainProgress(0);
	}

	private void initView() {
		mSubmitButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (mInConfig) {
					mBroadLinkConfig.SmartConfigCancel();
					existConfigMode();
				} else {
					// A configuration starts only while Wi-Fi is connected; otherwise a toast is
					// shown and the state does not change.
					if (CommonUnit.isWifiConnect(WifiConfigActivity.this)) {
						// 隐藏软键盘
						closeInputMethod();
						// 获取SSID
						mSSID = mSsidValue.getText().toString();
						if (mConfigNewDevice) {
							newDeviceConfigWiFi();
						} else {
							oldDeviceConfig();
						}
						// The UI enters config mode only after the library call has been issued.
						intoConfigMode();
					} else {
						CommonUnit
								.toastShow(WifiConfigActivity.this, R.string.err_network_ont_wifi);
					}
				}
			}
		});
		
		mConfigNewDeviceText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mConfigNewDevice = true;
				mConfigNewDeviceArrow.setVisibility(View.VISIBLE);
				mConfigOlderDeviceArrow.setVisibility(View.INVISIBLE);
				mConfigNewDeviceText.setTextColor(Color.WHITE);
				mConfigOlderDeviceText.setTextColor(Color.LTGRAY);
			}
		});
		
		mConfigOlderDeviceText.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mConfigNewDevice = false;
				mConfigNewDeviceArrow.setVisibility(View.INVISIBLE);
				mConfigOlderDeviceArrow.setVisibility(View.VISIBLE);
				mConfigNewDeviceText.setTextColor(Color.LTGRAY);
				mConfigOlderDeviceText.setTextColor(Color.WHITE);
			}
		});
		
		// Mirrors the submit button's logic for the keyboard Done action. Returning true consumes
		// Done, and any other action returns false so it gets the default handling.
		mPassWord.setOnEditorActionListener(new OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				if(actionId==EditorInfo.IME_ACTION_DONE){
					// 隐藏软键盘
					closeInputMethod();
					if (mInConfig) {
						mBroadLinkConfig.SmartConfigCancel();
						existConfigMode();
					} else {
						if (CommonUnit.isWifiConnect(WifiConfigActivity.this)) {
							// 隐藏软键盘
							closeInputMethod();
							// 获取SSID
							mSSID = mSsidValue.getText().toString();
							if (mConfigNewDevice) {
								newDeviceConfigWiFi();
							} else {
								oldDeviceConfig();
							}
							intoConfigMode();
						} else {
							CommonUnit
									.toastShow(WifiConfigActivity.this, R.string.err_network_ont_wifi);
						}
					}
					return true;
				}
				return false;
			}
		});
	}


	
	/**
	 * 新设备配置
	 */
	private void newDeviceConfigWiFi() {
		
		Editor edit = mWifiSharedPreferences.edit();
		// The password is stored under the SSID before sending, which lets checkWifi refill it for
		// the same network later.
		edit.putString(mSSID, mPassWord.getText().toString());
		edit.commit();
		
		
		byte[] SSID = null;
		byte[] Password = null;
		try {
			// Both strings are encoded as GB2312 bytes; if that charset is unsupported, the arrays
			// stay null and are still passed on.
			SSID = mSSID.getBytes("gb2312");
			Password = mPassWord.getText().toString().getBytes("gb2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		mBroadLinkConfig.BroadLinkSmartconfigV2(SSID, Password, 60);
		mBroadLinkConfig
				.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {

					@Override
					public void configResultCallBack(int result) {
						// The callback can arrive off the UI thread. Result 0 starts the device
						// poll, result 1 moves to the UI thread to leave config mode and show the
						// failure alert, and any other value is ignored.
						switch (result) {
						case 0:
							scanNewDevice();
							break;
						case 1:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									existConfigMode();
									toHomePageActivity();
								}
							});
							break;
						}
					}
				});
	}
	
	/**
	 * 老设备配置
	 */
	private void oldDeviceConfig() {

		Editor edit = mWifiSharedPreferences.edit();
		edit.putString(mSSID, mPassWord.getText().toString());
		edit.commit();
		
		byte[] SSID = null;
		byte[] Password = null;

		try {
			SSID = mSSID.getBytes("gb2312");
			Password = mPassWord.getText().toString().getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Same flow as the new-device path but uses CC3000SmartConfig; on failure, the alert is
		// shown before config mode is left.
		mBroadLinkConfig.CC3000SmartConfig(SSID, Password, 60);
		mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {

					@Override
					public void configResultCallBack(int result) {
						switch (result) {
						case 0:
							scanNewDevice();
							break;
						case 1:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									toHomePageActivity();
									existConfigMode();
								}
							});
							break;
						}
					}
				});
	}

	/**
	 * 扫描是已存在的设备
	 */
	private void scanNewDevice() {
		// Polls on its own thread because each pass sleeps for three seconds.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int whileCount = 0;
				final List<ManageDevice> list = new ArrayList<ManageDevice>();
				// At most four passes (whileCount 0 to 3), each preceded by a three-second sleep,
				// so about 12 seconds at most. The loop stops early once any device qualifies.
				while (list.isEmpty() && whileCount <= 3) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					for (ManageDevice device : RmtApplaction.allDeviceList) {
						if (device.isNews()) {
							// A device counts only if it is marked new, its net state is not 3,
							// and its type is 0, 10000, 10001, 10002 or 10004 (the hex values in
							// decimal).
							if (RmtApplaction.mBlNetworkUnit.getDeviceNetState(device.getDeviceMac()) != 3 && (device.getDeviceType() == 0x0000 || device.getDeviceType() == 0x2711 || device.getDeviceType() == 0x2710|| device.getDeviceType() == 0x2714 || device.getDeviceType() == 0x2712)) {
								list.add(device);
							}
						}
					}
					Log.i(">>>>>>>>>>>>>>Scan Thread",""+whileCount);
					whileCount ++;
					// Checked after each pass, so a destroyed screen ends the thread without
					// opening anything.
					if (mExistActivity) {
						return;
					}
				}

				if (!mExistActivity) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							existConfigMode();
							Intent intent = new Intent();
							// An empty result opens DeviceListActivity; any match opens
							// ConfigNewDeviceListActivity.
							if (list.isEmpty()) {
								intent.setClass(WifiConfigActivity.this, DeviceListActivity.class);
							} else {
								intent.setClass(WifiConfigActivity.this, ConfigNewDeviceListActivity.class);
							}
							startActivity(intent);
							finish();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 跳转首页
	 */
	private void toHomePageActivity() {
		BLAlert.showAlert(WifiConfigActivity.this,
				R.string.configFal, new OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Only button 0 leaves for HomePageActivity, with INTENT_CONFIG set to 1;
						// any other button does nothing here.
						switch (whichButton) {
						case 0:
							Intent intent = new Intent();
							intent.setClass(WifiConfigActivity.this, HomePageActivity.class);
							intent.putExtra("INTENT_CONFIG", 1);
							startActivity(intent);
							finish();
							break;
						}
					}
				}).show();
	}
	
	public void checkWifi() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = null;  
        String CurInfoStr = "";  
        String CurSsidStr = "";  
        mSSID = "";   
        // Any exception, such as missing connection info, leaves mSSID empty, so the fields are
        // not filled.
        try{  
            info = wifi.getConnectionInfo();  
            CurInfoStr = info.toString();  
            CurSsidStr = info.getSSID().toString();  
            // The SSID is kept as is when the full info text contains it; otherwise every double
            // quote is removed, so "Home" in quotes becomes Home.
            if (CurInfoStr.contains(CurSsidStr)){  
                    mSSID = CurSsidStr;  
            }else{  
                mSSID = CurSsidStr.replaceAll("\"", "");  
            }  
        }  
        catch (Exception e){  
              
        }  
        if (CommonUnit.isWifiConnect(this) && !TextUtils.isEmpty(mSSID)) {
        	mSsidValue.setText(mSSID);
        	// An SSID that was never saved returns null, which leaves the password field empty.
        	mPassWord.setText(mWifiSharedPreferences.getString(mSSID, null));
        }
	}
	
	/**
	 * get wifi gataWay
	 */
	public String getGateWay(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo mDhcpInfo = wifiManager.getDhcpInfo();
		StringBuilder sb=new StringBuilder()  ;  
		// formatIpAddress turns the DHCP gateway integer into dotted IPv4 text.
		return sb.append(Formatter.formatIpAddress(mDhcpInfo.gateway)).toString();
	}
	
	// 收了起来输入法
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself hides the keyboard on ACTION_DOWN; the event
		// then goes on to the default handling.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			// 隐藏软键盘
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}
	
	private void closeInputMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when no view has focus or the focused view has no window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadLinkConfig != null) {
			// Cancels any running library configuration; existConfigMode then stops the timer, and
			// the flag tells the scan thread to stop.
			mBroadLinkConfig.SmartConfigCancel();
		}
		existConfigMode();
		mExistActivity = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the SSID and password fields follow whichever network the phone
		// is on now.
		checkWifi();
	}

}
