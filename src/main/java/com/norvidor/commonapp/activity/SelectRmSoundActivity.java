/*
 * Shows a sound remote-control panel for one learned IR sub-remote and turns a tap on a code
 * button into the next step of a setup flow. onCreate reads the device, the sub-remote and mode
 * flags from the launching Intent. Every onResume repaints learned custom buttons with their
 * stored images and names. Each code button shares one listener that parses the view's tag as a
 * button index and hands it to sendRmCode. sendRmCode looks up the learned ButtonData and its
 * CodeData rows through lazily built DAOs, then uses the flags to open group-button study, an
 * IFTTT screen, a timer task or a scene screen.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmSoundActivity extends BaseActivity {

	/**
	 * More and custom-close only switch layouts; every other button sends the index stored in its
	 * tag, and G1 to G12 sit in the second layout.
	 */
	private Button					mCloseButton, mUpButton, mDownButton, mStopButton, mOkButton,
									mCustom2Button, mMoreButton, mCenterUpButton, mCenterRightButton,
									mCenterLeftButton, mCenterDownButton, mSoundmeteButton, mCustonCloseButton,
									mSoundPauseButton, mCustomG1Button, mCustomG2Button, mCustomG3Button,
									mCustomG4Button, mCustomG5Button, mCustomG6Button, mCustomG7Button,
									mCustomG8Button, mCustomG9Button, mCustomG10Button, mCustomG11Button,
									mCustomG12Button;
	/**
	 * Taken from INTENT_DEVICE; its MAC names the folder holding button images, and its id goes to
	 * the scene screen.
	 */
	private ManageDevice			mDevice;
	/**
	 * Its id keys every button lookup; sendRmCode and initView call getId without a null check, so
	 * the launching Intent must supply INTENT_SUB_RM.
	 */
	private SubIRTableData			mSubIRTableData;
	
	/**
	 * Both DAOs are built on first use over getHelper(), then reused for later taps and resumes.
	 */
	private CodeDataDao 			mCodeDataDao;
	private ButtonDataDao			mButtonDataDao;
	/**
	 * These three flags, all false by default, decide where sendRmCode sends the chosen button.
	 */
	private boolean 				mEditGroupButton;
	private boolean 				mAddRmTimer;
	private boolean					mFromEair;
	
	/**
	 * Read from INTENT_SENSOR with 10004 as default; 10017 and 10018 force the single-code path,
	 * and 10004 picks the A1 screen over the S1 one.
	 */
	private int 					mDeviceType;
	
	private BitmapUtils				mBitmapUtils;
	
	/**
	 * One of these two layouts is visible at a time; the More and custom-close buttons swap them.
	 */
	private LinearLayout 			mMianLayout, mCustomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read first, and findView must run before setLitener, which dereferences
		// the buttons it binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_sound_layout);
		
		mDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
		
		findView();
		setLitener();
		initDialogArray();
	}

	/**
	 * No lookup is null-checked, so the layout must contain every id here or setLitener fails with
	 * a NullPointerException.
	 */
	private void findView() {
		mCloseButton = (Button) findViewById(R.id.btn_close);
		mUpButton = (Button) findViewById(R.id.btn_up);
		mDownButton = (Button) findViewById(R.id.btn_down);
		mStopButton = (Button) findViewById(R.id.btn_roundmid);
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mCustom2Button = (Button) findViewById(R.id.btn_custom2);
		mMoreButton = (Button) findViewById(R.id.btn_more);
		
		mCenterUpButton = (Button) findViewById(R.id.btn_sound_up);
		mCenterRightButton = (Button) findViewById(R.id.btn_sound_right);
		mCenterLeftButton = (Button) findViewById(R.id.btn_sound_left);
		mCenterDownButton = (Button) findViewById(R.id.btn_sound_down);
		mSoundmeteButton = (Button) findViewById(R.id.btn_sound_mute);
		
		mCustonCloseButton = (Button) findViewById(R.id.btn_custom_close);
		mSoundPauseButton = (Button) findViewById(R.id.btn_sound_pause);
		//sound custom other code
		mCustomG1Button = (Button) findViewById(R.id.btn_custom_g1);
		mCustomG2Button = (Button) findViewById(R.id.btn_custom_g2);
		mCustomG3Button = (Button) findViewById(R.id.btn_custom_g3);
		mCustomG4Button = (Button) findViewById(R.id.btn_custom_g4);
		mCustomG5Button = (Button) findViewById(R.id.btn_custom_g5);
		mCustomG6Button = (Button) findViewById(R.id.btn_custom_g6);
		mCustomG7Button = (Button) findViewById(R.id.btn_custom_g7);
		mCustomG8Button = (Button) findViewById(R.id.btn_custom_g8);
		mCustomG9Button = (Button) findViewById(R.id.btn_custom_g9);
		mCustomG10Button = (Button) findViewById(R.id.btn_custom_g10);
		mCustomG11Button = (Button) findViewById(R.id.btn_custom_g11);
		mCustomG12Button = (Button) findViewById(R.id.btn_custom_g12);
		
		mMianLayout = (LinearLayout) findViewById(R.id.main_layout);
		mCustomLayout = (LinearLayout) findViewById(R.id.custom_more_layout);
		
	}
	
	/**
	 * Builds four grid items: edit, timer start, single-button study and scene-button study.
	 */
	private void initDialogArray() {
		BLGrildAlert.BLGrildItem studyItem = new BLGrildAlert.BLGrildItem();
		studyItem.setIconResId(R.drawable.btn_edit_selector);
		studyItem.setNameResId(R.string.edit);
		
		BLGrildAlert.BLGrildItem delItem = new BLGrildAlert.BLGrildItem();
		delItem.setIconResId(R.drawable.btn_timer_selector);
		delItem.setNameResId(R.string.timer_start);
		
		BLGrildAlert.BLGrildItem soundItem = new BLGrildAlert.BLGrildItem();
		soundItem.setIconResId(R.drawable.btn_study_selector);
		soundItem.setNameResId(R.string.study_sing_button);
		
		BLGrildAlert.BLGrildItem studyGroupItem = new BLGrildAlert.BLGrildItem();
		studyGroupItem.setIconResId(R.drawable.btn_study_selector);
		studyGroupItem.setNameResId(R.string.study_scence_button);
		   
	}
	
	/**
	 * All code buttons share one listener, so a button's behaviour comes only from its tag.
	 */
	private void setLitener() {
		mMoreButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mMianLayout.setVisibility(View.GONE);
				mCustomLayout.setVisibility(View.VISIBLE);
			}
		});
		
		mCustonCloseButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mMianLayout.setVisibility(View.VISIBLE);
				mCustomLayout.setVisibility(View.GONE);
			}
		});
		
		mCloseButton.setOnClickListener(onSingleClickListener);
		mUpButton.setOnClickListener(onSingleClickListener);
		mDownButton.setOnClickListener(onSingleClickListener);
		mOkButton.setOnClickListener(onSingleClickListener);
		mCustom2Button.setOnClickListener(onSingleClickListener);
		mStopButton.setOnClickListener(onSingleClickListener);
		
		mCenterUpButton.setOnClickListener(onSingleClickListener);
		mCenterRightButton.setOnClickListener(onSingleClickListener);
		mCenterLeftButton.setOnClickListener(onSingleClickListener);
		mCenterDownButton.setOnClickListener(onSingleClickListener);
		mSoundmeteButton.setOnClickListener(onSingleClickListener);
		mSoundPauseButton.setOnClickListener(onSingleClickListener);
		
		mCustomG1Button.setOnClickListener(onSingleClickListener);
		mCustomG2Button.setOnClickListener(onSingleClickListener);
		mCustomG3Button.setOnClickListener(onSingleClickListener);
		mCustomG4Button.setOnClickListener(onSingleClickListener);
		mCustomG5Button.setOnClickListener(onSingleClickListener);
		mCustomG6Button.setOnClickListener(onSingleClickListener);
		mCustomG7Button.setOnClickListener(onSingleClickListener);
		mCustomG8Button.setOnClickListener(onSingleClickListener);
		
		mCustomG9Button.setOnClickListener(onSingleClickListener);
		mCustomG10Button.setOnClickListener(onSingleClickListener);
		mCustomG11Button.setOnClickListener(onSingleClickListener);
		mCustomG12Button.setOnClickListener(onSingleClickListener);
	}
	
	View.OnClickListener onSingleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag must be a String holding an integer; a null or non-numeric tag makes
			// parseInt throw. For example, tag "200" sends index 200, which initView maps to the
			// first custom G button.
			sendRmCode(Integer.parseInt((String) v.getTag()));
		}
	};
	
	private void sendRmCode(int index) {
		// Delegates with the toast flag set to true.
		sendRmCode(index, true);
	}

	private void sendRmCode(int index, boolean toast) {
		try {
			if (mCodeDataDao == null) {
			    mCodeDataDao = new CodeDataDao(getHelper());
			}
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// Returns null when this index was never learned for the sub-remote; the user then
			// gets the button_unstudy toast and nothing opens.
			final ButtonData buttonData = mButtonDataDao.checkButtonExist(
			        mSubIRTableData.getId(), index);
			if (buttonData == null) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
				return;
			}
			if (mCodeDataDao == null) {
			    mCodeDataDao = new CodeDataDao(getHelper());
			}
			// A learned button with no stored codes is treated the same as an unlearned one.
			List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
			if (codeList == null || codeList.isEmpty()) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
				return;
			}
			
			final Intent intent = new Intent();
			
			// These modes need exactly one code. A button learned as a sequence of, say, two codes
			// is refused with not_select_group_button; otherwise its only CodeData is passed as
			// INTENT_CODE_DATA.
			if (mEditGroupButton || mFromEair || mDeviceType == 10017 
					|| mDeviceType == 10018) {
				if (codeList.size()>1) {
					CommonUnit.toastShow(this, R.string.not_select_group_button);
					return;
				}
				intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
				
				// Group editing opens the study screen at once and leaves this activity open
				// underneath.
				if (mEditGroupButton) {
					intent.setClass(this, RmGroupButtonStudyActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(R.anim.roll,R.anim.roll_down);
				}
				else {
					// The intent is built before the dialog and captured as final, so the callback
					// fills it in only when the user confirms a name. Type 10004 opens the A1
					// screen; any other type, including 10017 and 10018, opens the S1 screen, and
					// this activity then finishes.
					BLAlert.showEditAlert(this, R.string.input_order_name_hint,"", new BLAlert.OnAlertClick() {
						
						@Override
						public void onClick(String value) {
							intent.putExtra("INTENT_DEVICE", mDevice);
							intent.putExtra("INTENT_NAME", value);
							intent.setClass(SelectRmSoundActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(R.anim.roll,R.anim.roll_down);
							finish();
						}
					});
				}
			}else {
				// Timer mode skips the name prompt, passing the ButtonData, the sub-remote and the
				// flag, and keeps this activity open.
				if (mAddRmTimer) {
					intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
					intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
					intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
					intent.setClass(this, RmAddTimerTaskActivity.class);
					startActivity(intent);
					getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
					return;
				}
				
				// The default path creates a scene step: after a name is entered it sends the
				// button id as INTENT_ACTION together with the device id.
				BLAlert.showEditAlert(this, R.string.input_order_name_hint,"", new BLAlert.OnAlertClick() {
					
					@Override
					public void onClick(String value) {
						intent.putExtra("INTENT_ACTION", buttonData.getId());
						intent.putExtra("INTENT_DEVICE_ID", mDevice.getId());
						intent.putExtra("INTENT_NAME", value);
						intent.setClass(SelectRmSoundActivity.this, AddSceneActivity.class);
						startActivity(intent);
						getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
						finish();
					}
				});
				
			}
		} catch (SQLException e) {
			// A database failure is only logged; no toast appears and the user stays on this
			// screen.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repainting on every resume lets images and names saved in a child screen appear when the
		// user comes back.
		initView();
	}
	
	private void initView() {
		try {
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// Index 2 belongs to the single custom2 button on the main layout, so it is painted on
			// its own.
			ButtonData custom2Button = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), 2);
			if (custom2Button != null) {
				initCustomButtonBg(mCustom2Button, custom2Button);
			}
			
			List<ButtonData> list = new ArrayList<ButtonData>();
			// The returned rows are matched by index: 200 through 211 map in order to G1 through
			// G12, so index 205 paints G6, and any other index is ignored.
			list.addAll(mButtonDataDao.queryTvCustomButton(mSubIRTableData.getId(), 199));
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i).getIndex()) {
				case 200:
					initCustomButtonBg(mCustomG1Button, list.get(i));
					break;
				case 201:
					initCustomButtonBg(mCustomG2Button, list.get(i));
					break;
				case 202:
					initCustomButtonBg(mCustomG3Button, list.get(i));
					break;
				case 203:
					initCustomButtonBg(mCustomG4Button, list.get(i));
					break;
				case 204:
					initCustomButtonBg(mCustomG5Button, list.get(i));
					break;
				case 205:
					initCustomButtonBg(mCustomG6Button, list.get(i));
					break;
				case 206:
					initCustomButtonBg(mCustomG7Button, list.get(i));
					break;
				case 207:
					initCustomButtonBg(mCustomG8Button, list.get(i));
					break;
				case 208:
					initCustomButtonBg(mCustomG9Button, list.get(i));
					break;
				case 209:
					initCustomButtonBg(mCustomG10Button, list.get(i));
					break;
				case 210:
					initCustomButtonBg(mCustomG11Button, list.get(i));
					break;
				case 211:
					initCustomButtonBg(mCustomG12Button, list.get(i));
					break;

				default:
					break;
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads IR_DATA_PATH/<device MAC>/<background file> into the button's background; a failed
	 * load falls back to btn_rm_selector. The label is set right away, without waiting for either
	 * callback.
	 */
	private void initCustomButtonBg(Button button, ButtonData buttonData) {
		mBitmapUtils.display(
				button,
				Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator
						+ buttonData.getBackground(), new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// The bitmap becomes the button background, so the text set below stays
						// drawn on top of it.
						container.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}

					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						container.setBackgroundResource(R.drawable.btn_rm_selector);
					}
				});
		button.setText(buttonData.getName());
	}
}
