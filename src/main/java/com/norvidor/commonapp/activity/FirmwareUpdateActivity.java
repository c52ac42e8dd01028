/*
 * Shows a device's firmware versions, lets the user switch automatic updating and forces an update
 * from an optional URL. onCreate runs a version query through NewModuleNetUnit, and each reply
 * goes through initView, which stores the parsed info in mV2VersionInfo and redraws the labels and
 * switch image. setAutoUpdate sends the opposite of the stored flag. Only after the device accepts
 * it does the stored flag flip. ForceUpdateTask sends the force command on a background thread,
 * then polls the version until the local version catches up with the remote one. Every reply
 * either refreshes the view or shows an error toast.
 */
package com.norvidor.commonapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;

public class FirmwareUpdateActivity extends TitleActivity {

	/**
	 * Builds every request payload and parses version replies, both on the UI thread and inside
	 * ForceUpdateTask's background loop.
	 */
	private BLNetworkDataParse mBlNetworkDataParse;

	private TextView mLcalVersion;

	private TextView mRemoteVesion;

	private EditText mUrlEditText;

	private ImageView mAutoUpdate;

	private Button mForceUpdateButton;

	private ManageDevice mControlDevice;

	/**
	 * Holds the last version info shown and starts as a fresh instance until a query succeeds;
	 * setAutoUpdate both reads and flips its autoUpdate flag.
	 */
	private V2VersionInfo mV2VersionInfo = new V2VersionInfo();

	private NewModuleNetUnit mNewModuleNetUnit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update_layout);
		setBackVisible();
		// Comes from the application-wide field, so it must be set before this screen opens;
		// getDeviceName below is called on it without a null check.
		mControlDevice = RmtApplaction.mControlDevice;
		mBlNetworkDataParse = new BLNetworkDataParse();
		mNewModuleNetUnit = new NewModuleNetUnit();
		// Views are bound before the listeners and the version query because both of their
		// callbacks write to these views.
		findView();
		setListener();
		getDeviceVersion();
		setTitle(mControlDevice.getDeviceName());
	}
	private void findView() {
		mLcalVersion = (TextView) findViewById(R.id.firmware_version);
		mRemoteVesion = (TextView) findViewById(R.id.remote_version);	
		mUrlEditText = (EditText) findViewById(R.id.force_update_url);
		mAutoUpdate = (ImageView) findViewById(R.id.btn_auto_update);
		mForceUpdateButton = (Button) findViewById(R.id.btn_force_update);
	}
	private void setListener() {
		mAutoUpdate.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				setAutoUpdate();
			}
		});
		mForceUpdateButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				forceUpdate() ;
			}
		});
	}
	/**
	 * Sends when the field is empty or passes CommonUnit.isUrl, encoding the text as UTF-8 for
	 * v2SetForceUpdate; any other text shows only an error toast and sends nothing.
	 */
	private void forceUpdate() {
		String url = mUrlEditText.getText().toString();
		if(TextUtils.isEmpty(url) || CommonUnit.isUrl(url)) {
			byte[] urlbyte = null;
			try {
				urlbyte = url.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] forceUpdateBytes = mBlNetworkDataParse.v2SetForceUpdate(urlbyte);
			// Runs as an AsyncTask because a successful send is followed by many seconds of
			// polling.
			new ForceUpdateTask().execute(forceUpdateBytes);
		}else {
			CommonUnit.toastShow(this, R.string.err_url);
		}
		
	}
	private void setAutoUpdate() {
		byte[] autoUpdateBytes;
		// Requests the opposite of the stored flag: a stored 0 sends 1, and any other value sends
		// 0.
		if(mV2VersionInfo.autoUpdate == 0) {
			autoUpdateBytes = mBlNetworkDataParse.v2SetAutoUpdate(1);
		}else {
			autoUpdateBytes = mBlNetworkDataParse.v2SetAutoUpdate(0);
		}
		mNewModuleNetUnit.sendData(mControlDevice, autoUpdateBytes, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog ;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if(resultData!=null) {
					if(resultData.resultCode==0) {
						// The stored flag flips only after a zero result code, so a failed or lost
						// request leaves both the stored info and the switch image unchanged.
						if(mV2VersionInfo.autoUpdate==0) {
							mV2VersionInfo.autoUpdate =1;
						}else {
							mV2VersionInfo.autoUpdate=0;
						}
						
						initView(mV2VersionInfo);
						
				        CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.set_success);
					}else {
				        CommonUnit.toastShow(FirmwareUpdateActivity.this,
                            ErrCodeParseUnit.parser(FirmwareUpdateActivity.this, resultData.getResultCode()));
			        }
		        }else {
		            // A null result is reported as a network failure rather than as a device error
		            // code.
		            CommonUnit.toastShow(FirmwareUpdateActivity.this,R.string.err_network);
		        }
			}			
		});
	}
	/**
	 * 获取版本信息
	 */
	private void getDeviceVersion() {
		mNewModuleNetUnit.sendData(mControlDevice,mBlNetworkDataParse.v2GetDeviceVersionInfo(),new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog ;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
				myProgressDialog.setMessage(R.string.query_state);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if(resultData !=null) {
					if(resultData.resultCode== 0) {
						// The parsed info may be null; initView then keeps the earlier info and
						// text in place.
						initView(mBlNetworkDataParse.v2DeviceVersionParse(resultData.data));
					}else {
						CommonUnit.toastShow(FirmwareUpdateActivity.this,
								ErrCodeParseUnit.parser(FirmwareUpdateActivity.this,resultData.getResultCode()));
					}
				}else {
					CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
				}
			}
		});
	}
	/** A null info is skipped; any other becomes the shown info. */
	private void initView(V2VersionInfo v2VersionInfo) {
		if(v2VersionInfo !=null) {
			mV2VersionInfo = v2VersionInfo;
			// Both versions go through the same format string, R.string.format_version.
			mLcalVersion.setText(getString(R.string.format_version,v2VersionInfo.localVersion));
			mRemoteVesion.setText(getString(R.string.format_version,v2VersionInfo.remoteVersion));
			if(v2VersionInfo.autoUpdate == 0) {
				mAutoUpdate.setImageResource(R.drawable.switch_on);
			}else {
				mAutoUpdate.setImageResource(R.drawable.switch_off);
			}
		}
	}
	
	/**
	 * Sends the force command and waits for the device to finish, with one progress dialog
	 * covering the send and every poll.
	 */
	class ForceUpdateTask extends AsyncTask<byte[], Void, SendDataResultInfo> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(FirmwareUpdateActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(byte[]... params) {
			// The three trailing numeric arguments go to the network unit as they stand, and each
			// poll below reuses the same values.
			SendDataResultInfo forceUpdateReslut = RmtApplaction.mBlNetworkUnit.sendData(
					mControlDevice.getDeviceMac(), params[0], 1, 3, 3);
			// Polling starts only on a zero result code; a null or failed send is returned
			// directly and reported in onPostExecute.
			if(forceUpdateReslut != null && forceUpdateReslut.getResultCode() == 0) {
				byte[] queryVersion = mBlNetworkDataParse.v2GetDeviceVersionInfo();
				// i runs from 0 to 10 inclusive, giving at most 11 polls, each after a 3000 ms
				// sleep, or about 33 seconds of waiting before giving up.
				for(int i=0;i<=10;i++) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
				    }
					SendDataResultInfo queResultInfo = RmtApplaction.mBlNetworkUnit.sendData(
							mControlDevice.getDeviceMac(),queryVersion, 1, 3, 3);
					if(queResultInfo !=null && queResultInfo.resultCode == 0) {
						V2VersionInfo v2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(queResultInfo.data);
					    // Stops once the local version has reached or passed the remote one, for
					    // example local 25 and remote 25, and returns that query reply so its data
					    // carries the new versions.
					    if(v2VersionInfo !=null && v2VersionInfo.localVersion >= v2VersionInfo.remoteVersion) {
						   return queResultInfo;
					   }
				    }
				}
			    // A timeout returns null, which onPostExecute reports as a network error even
			    // though the force command itself succeeded.
			    return null;
			}
			return forceUpdateReslut;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			myProgressDialog.dismiss();
			if (result != null) {
				if (result.resultCode == 0) {
					CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.update_success);
					// A zero-code result here is always a version-query reply, because a
					// successful force send is only ever returned as a matching poll, so its data
					// parses as version info.
					initView(mBlNetworkDataParse.v2DeviceVersionParse(result.data));
				} else {
					CommonUnit
					.toastShow(FirmwareUpdateActivity.this,ErrCodeParseUnit.parser(FirmwareUpdateActivity.this, result.getResultCode()));
				}
			} else {
				CommonUnit.toastShow(FirmwareUpdateActivity.this, R.string.err_network);
			}
		}
	}
	
}
