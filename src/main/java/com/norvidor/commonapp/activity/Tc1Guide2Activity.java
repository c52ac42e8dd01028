/*
 * Guides the user through adding a TC1 switch set to the currently controlled device. A guide
 * image alternates while the screen is visible, and tapping submit asks which of three switch
 * layouts to add. The chosen layout's code set comes from BLRFSwitch; its learning frame is sent
 * once through the controlled device, and a non-null reply leads to a confirmation alert.
 * Confirming runs one of three AsyncTasks that write a sub-device row, one button and code row per
 * switch action, and an icon file in a directory named by the device MAC. When a task finishes it
 * adds a shortcut, opens RmMenuActivity with the new sub-device and finishes this screen.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.broadlinkrfswitch.BLRFSwitch;
import cn.com.broadlink.broadlinkrfswitch.BLRFTC1Switch1Code;
import cn.com.broadlink.broadlinkrfswitch.BLRFTC1Switch3Code;
import cn.com.broadlink.broadlinkrfswitch.BLRFTC1SwitchLearningCode;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.CircleProgress;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Tc1Guide2Activity extends TitleActivity {

	/**
	 * Passed as the repeat count both when the library builds the learning code set and when it
	 * builds each stored control code, so every frame made here uses the same value of 10.
	 */
	private final int               REPEAT_COUNT        = 10;
	private CircleProgress           mSendButton;
	private ImageView               mGuidanceView;
	/**
	 * Selects which of the two guide images the timer shows next; it is only read and flipped
	 * inside the runOnUiThread block, so the timer thread never touches it.
	 */
	private boolean                 mSwitch;
	/**
	 * Copied from the application-wide device in onCreate; the save tasks and createShort read it
	 * for the MAC, the device id and the shortcut owner.
	 */
	private ManageDevice            mControlDevice;
	/**
	 * Non-null only between onResume and onPause; the null check in onResume keeps a second timer
	 * from starting.
	 */
	private Timer                   mSwitchImageTimer;
	private View                    mConfingAnimView;
	private Animation               mScanAnim;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc1_guide_2_layout);
		setBodyBackGround(R.drawable.wifi_config_bg);
		setBackVisible();
		mControlDevice = RmtApplaction.mControlDevice;
		// Views must be looked up before setListener and loadAnim run, because both attach to
		// them.
		findView();
		setListener();
		loadAnim();
	}
	
	private void findView() {
		mGuidanceView = (ImageView) findViewById(R.id.config_guide_view);
		mSendButton = (CircleProgress) findViewById(R.id.submit);
		mConfingAnimView = findViewById(R.id.confing_anim_view);
	}
	
	/**
	 * The listener ties the overlay's visibility to the animation: it is shown when the animation
	 * starts or repeats and hidden when it ends.
	 */
	private void loadAnim() {		
		mScanAnim = AnimationUtils.loadAnimation(this,R.anim.confing_anim);
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mConfingAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mConfingAnimView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mConfingAnimView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void setListener(){
		mSendButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The submit button's click is the only way into the add flow.
				saveTcAlert();
			}
		});
	}
	
	private void saveTcAlert(){
		// Offers the tc1_array entries: index 0 leads to the one-switch code set, 1 to the
		// learning code set and 2 to the three-switch set. Each choice first starts the overlay
		// animation and disables the submit button, which the network callback re-enables.
		BLListAlert.showAlert(this, getString(R.string.select_tc1_type),
				getResources().getStringArray(R.array.tc1_array), null,
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							mConfingAnimView.startAnimation(mScanAnim);
							mSendButton.setEnabled(false);
							saveTc1OneSwtichTemp();							
							break;
						case 1:
							mConfingAnimView.startAnimation(mScanAnim);
							mSendButton.setEnabled(false);
							saveTc1Temp();
							
							break;
						case 2:
							mConfingAnimView.startAnimation(mScanAnim);
							mSendButton.setEnabled(false);
							saveTc1ThreeSwitchTemp();
						default:
							break;
						}
					}

					
				}, null);
	}
	
	
	
	/**
	 * Builds the six-action learning code set, wraps its RFFrame as a BLRM2Irda payload and sends
	 * the bytes to the controlled device. The same code object is later handed to SaveTc1Task, so
	 * the stored codes come from the set whose frame was just sent.
	 */
	private void saveTc1Temp(){

		final BLRFTC1SwitchLearningCode blrf315SwitchLearningCode = (new BLRFSwitch()).getBLRFTC1SwtichLearningCode(REPEAT_COUNT);
	
		// When the library returns null, nothing is sent and no callback runs.
		if(blrf315SwitchLearningCode != null){
			final NewModuleNetUnit netUnit = new NewModuleNetUnit();		
			BLNetworkDataParse parse = new BLNetworkDataParse();
			BLRM2Irda blrm2 = new BLRM2Irda();	
			blrm2.irda = blrf315SwitchLearningCode.RFFrame;
			// Only the RFFrame goes out here; the per-action codes inside the same object are used
			// later, when the save task writes the rows.
			byte[] cmd = parse.BLRM2IrdaSendBytes(blrm2);
			// sendData reads the application-wide device directly, while the save tasks use the
			// field copied in onCreate.
			netUnit.sendData(RmtApplaction.mControlDevice, cmd, new AsyncTaskCallBack() {			

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					// Runs once the send completes, whatever the result, so the button and overlay
					// are restored before any alert appears.
					mSendButton.setEnabled(true);
					// The overlay is hidden directly after clearing the animation rather than
					// relying on the animation listener.
					mConfingAnimView.clearAnimation();
					mConfingAnimView.setVisibility(View.INVISIBLE);
					
					// A null result counts as a failed send and only shows the network error
					// toast; a non-null one asks the user to confirm before anything is written.
					if (resultData != null) {
						BLAlert.showAlert(Tc1Guide2Activity.this, R.string.message_add_tc1, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								// Button 0 of the alert confirms; any other choice leaves the
								// database untouched.
								case 0:
									new SaveTc1Task().execute(blrf315SwitchLearningCode);
									break;

								default:
									break;
								}
							}
						}).show();
					} else {
						CommonUnit.toastShow(Tc1Guide2Activity.this, R.string.err_network);
	
					}
				}
	
			});			
		}
	}
	
	/**
	 * Same flow as saveTc1Temp, but with the three-switch code set, whose eight actions
	 * SaveTc13Task saves.
	 */
	private void saveTc1ThreeSwitchTemp(){

		final BLRFTC1Switch3Code blrf315SwitchLearningCode = (new BLRFSwitch()).getBlrftc1Switch3Code(REPEAT_COUNT);
	
		if(blrf315SwitchLearningCode != null){
			final NewModuleNetUnit netUnit = new NewModuleNetUnit();		
			BLNetworkDataParse parse = new BLNetworkDataParse();
			BLRM2Irda blrm2 = new BLRM2Irda();	
			blrm2.irda = blrf315SwitchLearningCode.RFFrame;
			byte[] cmd = parse.BLRM2IrdaSendBytes(blrm2);
			netUnit.sendData(RmtApplaction.mControlDevice, cmd, new AsyncTaskCallBack() {			

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					mSendButton.setEnabled(true);
					mConfingAnimView.clearAnimation();
					mConfingAnimView.setVisibility(View.INVISIBLE);
					
					if (resultData != null) {
						BLAlert.showAlert(Tc1Guide2Activity.this, R.string.message_add_tc1, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									new SaveTc13Task().execute(blrf315SwitchLearningCode);
									break;

								default:
									break;
								}
							}
						}).show();
					} else {
						CommonUnit.toastShow(Tc1Guide2Activity.this, R.string.err_network);
	
					}
				}
	
			});			
		}
	}
	
	/**
	 * Same flow with the one-switch code set, whose two actions SaveTc1OneSwitchTask saves.
	 */
	private void saveTc1OneSwtichTemp(){

		final BLRFTC1Switch1Code blrf315SwitchLearningCode = (new BLRFSwitch()).getBlrftc1Switch1Code(REPEAT_COUNT);
	
		if(blrf315SwitchLearningCode != null){
			final NewModuleNetUnit netUnit = new NewModuleNetUnit();		
			BLNetworkDataParse parse = new BLNetworkDataParse();
			BLRM2Irda blrm2 = new BLRM2Irda();	
			blrm2.irda = blrf315SwitchLearningCode.RFFrame;
			byte[] cmd = parse.BLRM2IrdaSendBytes(blrm2);
			netUnit.sendData(RmtApplaction.mControlDevice, cmd, new AsyncTaskCallBack() {			

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(SendDataResultInfo resultData) {
					mSendButton.setEnabled(true);
					mConfingAnimView.clearAnimation();
					mConfingAnimView.setVisibility(View.INVISIBLE);
					
					if (resultData != null) {
						BLAlert.showAlert(Tc1Guide2Activity.this, R.string.message_add_tc1, new BLAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									new SaveTc1OneSwitchTask().execute(blrf315SwitchLearningCode);
									break;

								default:
									break;
								}
							}
						}).show();
					} else {
						CommonUnit.toastShow(Tc1Guide2Activity.this, R.string.err_network);
	
					}
				}
	
			});			
		}
	}
	
	/**
	 * Persists the six-action code set. onPreExecute shows a progress dialog, doInBackground
	 * writes the rows and the icon, and onPostExecute adds a shortcut and moves to RmMenuActivity.
	 * mIrDevice carries the new sub-device from the background step to the UI step.
	 */
	class SaveTc1Task extends AsyncTask<BLRFTC1SwitchLearningCode, Void, Void>{
		MyProgressDialog progressDialog;
		SubIRTableData mIrDevice;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MyProgressDialog.createDialog(Tc1Guide2Activity.this);
			// Touching outside can't dismiss the dialog, so it stays up until onPostExecute
			// dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(BLRFTC1SwitchLearningCode... params) {
			
			// Files for a controlled device live in a directory named by its MAC under
			// IR_DATA_PATH; the icon saved at the end goes here.
			String dataPath = Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac();
			final File file = new File(dataPath);
			if (!file.exists()) {
				file.mkdirs();
				// 新建 .nomedia，用于设置系统媒体库不要扫描
				File nomedia = new File(dataPath, ".nomedia");
				// Because mkdirs is used, .nomedia is made as a directory, and only when the data
				// directory itself is newly created.
				nomedia.mkdirs();
			}
			
			try {
				SubIRTableDataDao subIrDao = new SubIRTableDataDao(getHelper());
				List<SubIRTableData> subIRDatas = new ArrayList<SubIRTableData>();
				// The existing sub-devices are read first so that the new id can follow the last
				// one returned.
				subIRDatas.addAll(subIrDao.queryAllorderById());
				mIrDevice = new SubIRTableData();
				mIrDevice.setDeviceId(mControlDevice.getId());
				mIrDevice.setName(getIntent().getStringExtra("INTENT_NAME"));
				// Type code 2 separates this record from the records with codes 12 and 13 written
				// by the other two tasks.
				mIrDevice.setType(2);
				
				// The new id is the last returned row's id plus one, or 1 for an empty table. For
				// example, if the last row has id 7, the new sub-device gets id 8 and the icon
				// name device_8.png.
				if(subIRDatas.isEmpty()){
					mIrDevice.setId(1);
				}else{
					SubIRTableData lastData = subIRDatas.get(subIRDatas.size() - 1);
					mIrDevice.setId(lastData.getId() + 1);
				}
				mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png"); // 图片名称为 设备ID类型+.png

				// Stored before the buttons, because each button's subIRId refers to this id.
				subIrDao.createOrUpdate(mIrDevice);
				
				ButtonDataDao buttonDao = new ButtonDataDao(getHelper());
				CodeDataDao codeDao = new CodeDataDao(getHelper());
				
				// Writes one button and one code per action, six in all. Each button is stored
				// before the next pass queries the table again, so the next pass sees it when it
				// picks the last row; if that row has id 40, the new button gets 41.
				for(int i = 0; i < 6; i++){
					ButtonData buttonData = new ButtonData();
					List<ButtonData> mInfoDevices = buttonDao.queryForAll();
					if (mInfoDevices != null && !mInfoDevices.isEmpty()) {
						buttonData.setId(mInfoDevices.get(mInfoDevices.size() - 1).getId() + 1);
					} else {
						buttonData.setId(1);
					}
					// The index fixes each action's slot: 0 and 1 are second on and off, 2 and 3
					// are first on and off, and 4 and 5 are all on and off.
					buttonData.setIndex(i);
					buttonData.setSubIRId(mIrDevice.getId());
					buttonDao.createOrUpdate(buttonData);
					
					BLRFSwitch rf = new BLRFSwitch();
					CodeData code = new CodeData();
					// The code row points at the button just stored, which links the action's
					// bytes to its slot.
					code.setButtonId(buttonData.getId());
					switch (i) {
					case 0:
						// Each stored code is the library's control bytes for one action of the
						// learned set, built with the same repeat count as the learning frame.
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].secondON, REPEAT_COUNT));						
						break;
					case 1:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].secondOFF, REPEAT_COUNT));		
						break;
					case 2:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].firstON, REPEAT_COUNT));		
						break;
					case 3:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].firstOFF, REPEAT_COUNT));		
						break;
					case 4:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].allON, REPEAT_COUNT));		
						break;
					case 5:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].allOFF, REPEAT_COUNT));		
						break;
					}	
					codeDao.createOrUpdate(code);
					
				}
				
			} catch (SQLException e) {
				// A database error is only printed; the icon step below still runs.
				e.printStackTrace();
			}
			
			// The file name comes from mIrDevice, so the bitmap is written as device_<id>.png in
			// the device's data directory, next to the record that names it.
			Bitmap saveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tc1);
			FileUtils.saveBitmapToFile(saveBitmap, dataPath + File.separator + mIrDevice.getIcon());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, which allows createShort to show its toast here.
			createShort(mIrDevice);
			
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(Tc1Guide2Activity.this, RmMenuActivity.class);
			// The new record travels as INTENT_SUB_RM, so the menu opens on this sub-device.
			intent.putExtra("INTENT_SUB_RM", mIrDevice);
			// CLEAR_TOP together with finish keeps this guide screen off the back stack once the
			// set is saved.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
	}
	
	/**
	 * Same steps as SaveTc1Task, with type code 13 and eight actions.
	 */
	class SaveTc13Task extends AsyncTask<BLRFTC1Switch3Code, Void, Void>{
		MyProgressDialog progressDialog;
		SubIRTableData mIrDevice;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MyProgressDialog.createDialog(Tc1Guide2Activity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(BLRFTC1Switch3Code... params) {
			
			String dataPath = Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac();
			final File file = new File(dataPath);
			if (!file.exists()) {
				file.mkdirs();
				// 新建 .nomedia，用于设置系统媒体库不要扫描
				File nomedia = new File(dataPath, ".nomedia");
				nomedia.mkdirs();
			}
			
			try {
				SubIRTableDataDao subIrDao = new SubIRTableDataDao(getHelper());
				List<SubIRTableData> subIRDatas = new ArrayList<SubIRTableData>();
				subIRDatas.addAll(subIrDao.queryAllorderById());
				mIrDevice = new SubIRTableData();
				mIrDevice.setDeviceId(mControlDevice.getId());
				mIrDevice.setName(getIntent().getStringExtra("INTENT_NAME"));
				mIrDevice.setType(13);
				
				if(subIRDatas.isEmpty()){
					mIrDevice.setId(1);
				}else{
					SubIRTableData lastData = subIRDatas.get(subIRDatas.size() - 1);
					mIrDevice.setId(lastData.getId() + 1);
				}
				mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png"); // 图片名称为 设备ID类型+.png

				subIrDao.createOrUpdate(mIrDevice);
				
				ButtonDataDao buttonDao = new ButtonDataDao(getHelper());
				CodeDataDao codeDao = new CodeDataDao(getHelper());
				
				// Slots here run first on and off, second on and off, three on and off, then all
				// on and off at indices 6 and 7.
				for(int i = 0; i < 8; i++){
					ButtonData buttonData = new ButtonData();
					List<ButtonData> mInfoDevices = buttonDao.queryForAll();
					if (mInfoDevices != null && !mInfoDevices.isEmpty()) {
						buttonData.setId(mInfoDevices.get(mInfoDevices.size() - 1).getId() + 1);
					} else {
						buttonData.setId(1);
					}
					buttonData.setIndex(i);
					buttonData.setSubIRId(mIrDevice.getId());
					buttonDao.createOrUpdate(buttonData);
					
					BLRFSwitch rf = new BLRFSwitch();
					CodeData code = new CodeData();
					code.setButtonId(buttonData.getId());
					switch (i) {
					case 0:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].firstON, REPEAT_COUNT));						
						break;
					case 1:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].firstOFF, REPEAT_COUNT));		
						break;
					case 2:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].secondON, REPEAT_COUNT));		
						break;
					case 3:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].secondOFF, REPEAT_COUNT));		
						break;
					case 4:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].threeON, REPEAT_COUNT));		
						break;
					case 5:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].threeOFF, REPEAT_COUNT));		
						break;
					case 6:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].allON, REPEAT_COUNT));		
						break;
					case 7:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].allOFF, REPEAT_COUNT));		
						break;
					}	
					codeDao.createOrUpdate(code);
					
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			Bitmap saveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tc1);
			FileUtils.saveBitmapToFile(saveBitmap, dataPath + File.separator + mIrDevice.getIcon());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			createShort(mIrDevice);
			
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(Tc1Guide2Activity.this, RmMenuActivity.class);
			intent.putExtra("INTENT_SUB_RM", mIrDevice);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
	}
	
	/**
	 * Same steps as SaveTc1Task, with type code 12 and two actions.
	 */
	class SaveTc1OneSwitchTask extends AsyncTask<BLRFTC1Switch1Code, Void, Void>{
		MyProgressDialog progressDialog;
		SubIRTableData mIrDevice;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = MyProgressDialog.createDialog(Tc1Guide2Activity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(BLRFTC1Switch1Code... params) {
			
			String dataPath = Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac();
			final File file = new File(dataPath);
			if (!file.exists()) {
				file.mkdirs();
				// 新建 .nomedia，用于设置系统媒体库不要扫描
				File nomedia = new File(dataPath, ".nomedia");
				nomedia.mkdirs();
			}
			
			try {
				SubIRTableDataDao subIrDao = new SubIRTableDataDao(getHelper());
				List<SubIRTableData> subIRDatas = new ArrayList<SubIRTableData>();
				subIRDatas.addAll(subIrDao.queryAllorderById());
				mIrDevice = new SubIRTableData();
				mIrDevice.setDeviceId(mControlDevice.getId());
				mIrDevice.setName(getIntent().getStringExtra("INTENT_NAME"));
				mIrDevice.setType(12);
				
				if(subIRDatas.isEmpty()){
					mIrDevice.setId(1);
				}else{
					SubIRTableData lastData = subIRDatas.get(subIRDatas.size() - 1);
					mIrDevice.setId(lastData.getId() + 1);
				}
				mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png"); // 图片名称为 设备ID类型+.png

				subIrDao.createOrUpdate(mIrDevice);
				
				ButtonDataDao buttonDao = new ButtonDataDao(getHelper());
				CodeDataDao codeDao = new CodeDataDao(getHelper());
				
				// Only two slots: index 0 holds first on and index 1 holds first off.
				for(int i = 0; i < 2; i++){
					ButtonData buttonData = new ButtonData();
					List<ButtonData> mInfoDevices = buttonDao.queryForAll();
					if (mInfoDevices != null && !mInfoDevices.isEmpty()) {
						buttonData.setId(mInfoDevices.get(mInfoDevices.size() - 1).getId() + 1);
					} else {
						buttonData.setId(1);
					}
					buttonData.setIndex(i);
					buttonData.setSubIRId(mIrDevice.getId());
					buttonDao.createOrUpdate(buttonData);
					
					BLRFSwitch rf = new BLRFSwitch();
					CodeData code = new CodeData();
					code.setButtonId(buttonData.getId());
					switch (i) {
					case 0:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].firstON, REPEAT_COUNT));						
						break;
					case 1:
						code.setIrCode(rf.getBLRFTC1SwtichControlBytes(params[0].firstOFF, REPEAT_COUNT));		
						break;					
					}	
					codeDao.createOrUpdate(code);
					
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			Bitmap saveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tc1);
			FileUtils.saveBitmapToFile(saveBitmap, dataPath + File.separator + mIrDevice.getIcon());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			createShort(mIrDevice);
			
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(Tc1Guide2Activity.this, RmMenuActivity.class);
			intent.putExtra("INTENT_SUB_RM", mIrDevice);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
	}
	
	/**
	 * 生成快捷方式
	 * 
	 * @param irDevice
	 */
	private void createShort(SubIRTableData irDevice) {
		// Adds a shortcut for the controlled device and this sub-device. The success toast appears
		// only when createShortcut returns true, and a database error is printed and otherwise
		// ignored.
		try {
			ShortcutDataDao sDao = new ShortcutDataDao(getHelper());
			if (sDao.createShortcut(mControlDevice.getId(), irDevice.getId())) {
				Toast.makeText(this, R.string.create_success, Toast.LENGTH_SHORT).show();
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			// Starts the image toggle when the screen becomes visible. The first run is immediate
			// and the period is 155 ms, so the guide image alternates about six times a second.
			if (mSwitchImageTimer == null) {
				mSwitchImageTimer = new Timer();
				mSwitchImageTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// The timer fires on its own thread, so the ImageView change is posted to
						// the UI thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Each tick shows view1 when mSwitch is true and view2 otherwise,
								// then flips the flag.
								if (mSwitch) {
									mGuidanceView.setImageResource(R.drawable.tc_guide2_view1);
									mSwitch = false;
								} else {
									mGuidanceView.setImageResource(R.drawable.tc_guide2_view2);
									mSwitch = true;
								}
							}
						});
					}
				}, 0, 155);
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling the timer and clearing the field stops the toggling while the screen is
		// hidden and lets onResume create a fresh timer, because a cancelled Timer can't be
		// scheduled again.
		if (mSwitchImageTimer != null) {
			mSwitchImageTimer.cancel();
			mSwitchImageTimer = null;
		}
	}
}
