/*
 * Shows a remote-control panel for a sound device and turns its buttons into infrared sends or
 * learning flows. Each button's tag is parsed as an integer index. That index, together with the
 * id of the sub-remote passed in the intent, looks up a stored ButtonData row and its CodeData
 * rows, which RmUnit then sends. A button with no stored code starts learning instead. Long
 * presses open a grid menu whose items depend on whether the device type is 10000, and learned
 * codes are written back through the two DAOs. Both DAOs are created lazily by whichever method
 * needs them first, and mInSendCode blocks taps while a send is running.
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
import android.widget.ProgressBar;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.BLGrildAlert.BLGrildItem;
import com.norvidor.commonapp.view.BLGrildAlert.OnAlertSelectId;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 音响遥控面板显示界面
 */
public class RmSoundActivity extends BaseActivity {
	
	private Button mCloseButton, mUpButton, mDownButton,mStopButton, mOkButton,mCustom2Button ;
    private Button mMoreButton,mCenterUpButton, mCenterRightButton,mCenterLeftButton, mCenterDownButton;
    private Button mSoundmeteButton, mSoundPauseButton, mCustonCloseButton; 
    /**
     * The twelve grid buttons hold indices 200 to 211; initView maps them back to these fields in
     * that order.
     */
    private Button mCustomG1Button, mCustomG2Button, mCustomG3Button,mCustomG4Button, mCustomG5Button, 
		mCustomG6Button, mCustomG7Button, mCustomG8Button, mCustomG9Button, mCustomG10Button,
		mCustomG11Button, mCustomG12Button;

	/**
	 * Panel holding the extra custom buttons; the more button makes it visible and the custom
	 * close button hides it again.
	 */
	private LinearLayout mCustomLayout;
	private ManageDevice mDevice;

	private RmUnit mRmUnit;

	private BitmapUtils mBitmapUtils;

	/**
	 * The sub-remote received as INTENT_SUB_RM; its id scopes every button lookup, so buttons with
	 * the same index on different sub-remotes stay separate.
	 */
	private SubIRTableData mSubIRTableData;

	/**
	 * 延时任务及学习dialog
	 */
	private List<BLGrildItem> mRM1DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
	/**
	 * Each menu list's item order must match the switch cases in the handler that shows it,
	 * because the handlers act on the position of the chosen item.
	 */
	private List<BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
	private List<BLGrildItem> mRM2CommonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
	private List<BLGrildItem> mCustomButtonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

	private ProgressBar mProgressBar;

	/**
	 * Created on first use rather than in onCreate, so every method that touches it checks for
	 * null first.
	 */
	private ButtonDataDao mButtonDataDao;

	private CodeDataDao mCodeDataDao;

	/**
	 * 是否正在发送红外
	 */
	private boolean mInSendCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_sound_layout);
		// The device comes from a static application field, so it must be set before this activity
		// starts.
		mDevice = RmtApplaction.mControlDevice;
		mSubIRTableData = (SubIRTableData) getIntent()
				.getSerializableExtra("INTENT_SUB_RM");

		// Requires the INTENT_SUB_RM extra; without it mSubIRTableData is null and this call
		// throws.
		setTitle(mSubIRTableData.getName());

		mRmUnit = new RmUnit(mDevice, this);

		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

		// findView has to run before setLitener, because the listeners are attached to the views
		// it looks up.
		findView();
		setLitener();
		initDialogArray();
	}
	
	private void findView() {
		mCloseButton = (Button) findViewById(R.id.btn_close);
		mUpButton = (Button) findViewById(R.id.btn_up);
		mDownButton = (Button) findViewById(R.id.btn_down);
		mStopButton = (Button) findViewById(R.id.btn_roundmid);
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mCustom2Button = (Button) findViewById(R.id.btn_custom2);
		mMoreButton = (Button) findViewById(R.id.btn_more);

		mSoundPauseButton = (Button) findViewById(R.id.btn_sound_pause);
		mCenterUpButton = (Button) findViewById(R.id.btn_sound_up);
		mCenterRightButton = (Button) findViewById(R.id.btn_sound_right);
		mCenterLeftButton = (Button) findViewById(R.id.btn_sound_left);
		mCenterDownButton = (Button) findViewById(R.id.btn_sound_down);
		mSoundmeteButton = (Button) findViewById(R.id.btn_sound_mute);
		mCustonCloseButton = (Button) findViewById(R.id.btn_custom_close);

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

		mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);

		mCustomLayout = (LinearLayout) findViewById(R.id.custom_more_layout);
	}

	/**
     * 初始化弹出的dialog显示的数据
     */
	private void initDialogArray() {
		// The same item objects are shared by several lists, so changing one item changes every
		// menu that contains it.
		BLGrildItem editItem = new BLGrildItem();
		editItem.setIconResId(R.drawable.btn_edit_selector);
		editItem.setNameResId(R.string.edit);

		BLGrildItem timerItem = new BLGrildItem();
		timerItem.setIconResId(R.drawable.btn_timer_selector);
		timerItem.setNameResId(R.string.timer_start);

		BLGrildItem studySingItem = new BLGrildItem();
		studySingItem.setIconResId(R.drawable.btn_study_selector);
		studySingItem.setNameResId(R.string.study_sing_button);

		BLGrildItem studySceneItem = new BLGrildItem();
		studySceneItem.setIconResId(R.drawable.btn_study_selector);
		studySceneItem.setNameResId(R.string.study_scence_button);

		/**
		 * RM1
		 */
		mRM1DialogItemList.add(editItem);
		mRM1DialogItemList.add(studySingItem);
		mRM1DialogItemList.add(studySceneItem);

		/**
		 * RM2专有按键
		 */
		mRM2DialogItemList.add(editItem);
		mRM2DialogItemList.add(timerItem);
		mRM2DialogItemList.add(studySingItem);
		mRM2DialogItemList.add(studySceneItem);

		/**
		 * RM2 其他按钮
		 */
		mRM2CommonDialogItemList.add(timerItem);
		mRM2CommonDialogItemList.add(studySingItem);

		/**
		 * RM 自定义键
		 */
		mCustomButtonDialogItemList.add(studySingItem);
		mCustomButtonDialogItemList.add(studySceneItem);
	}

	/**
	 * 设置点击监听
	 */
	private void setLitener() {
		// These two listeners only toggle the custom panel; they send nothing and have no tag
		// index to parse.
		mMoreButton.setOnClickListener(new OnSingleClickListener() {						
			@Override
			public void doOnClick(View v) {
				mCustomLayout.setVisibility(View.VISIBLE);
			}
		});
		mCustonCloseButton.setOnClickListener(new OnSingleClickListener() {			
			@Override
			public void doOnClick(View v) {
				mCustomLayout.setVisibility(View.GONE);
			}
		});
		// A tap on any of these buttons reaches sendRmCode through the button's tag, which this
		// listener casts to String, so each tag must be a numeric string set in the layout.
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
		mSoundPauseButton.setOnClickListener(onSingleClickListener);
		mSoundmeteButton.setOnClickListener(onSingleClickListener);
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

		// The fixed buttons get the short study menu; the custom2 button and the twelve grid
		// buttons below get the longer menu that includes editing.
		mCloseButton.setOnLongClickListener(mButtOnLongClickListener);
		mUpButton.setOnLongClickListener(mButtOnLongClickListener);
		mDownButton.setOnLongClickListener(mButtOnLongClickListener);
		mStopButton.setOnLongClickListener(mButtOnLongClickListener);
		mCenterUpButton.setOnLongClickListener(mButtOnLongClickListener);
		mCenterRightButton.setOnLongClickListener(mButtOnLongClickListener);
		mCenterLeftButton.setOnLongClickListener(mButtOnLongClickListener);
		mCenterDownButton.setOnLongClickListener(mButtOnLongClickListener);
		mSoundmeteButton.setOnLongClickListener(mButtOnLongClickListener);
		mSoundPauseButton.setOnLongClickListener(mButtOnLongClickListener);
		mOkButton.setOnLongClickListener(mButtOnLongClickListener);
		mCustom2Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG1Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG2Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG3Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG4Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG5Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG6Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG7Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG8Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG9Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG10Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG11Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
		mCustomG12Button.setOnLongClickListener(mCoustomButtOnLongClickListener);
	}

	View.OnClickListener onSingleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tag that is not numeric makes parseInt throw NumberFormatException inside the
			// click handler.
			sendRmCode(Integer.parseInt((String) v.getTag()));
		}
	};

	private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// String.valueOf accepts a tag of any type, but the text still has to be a valid
			// integer.
			final int index = Integer.parseInt(String.valueOf(v.getTag()));
			commonButtonLongClick(index);
			// Returning true consumes the long press, so releasing the finger does not also
			// deliver the click.
			return true;
		}
	};

	/**
	 * Opens an edit or study menu for a custom button. The menu list is chosen by device type, and
	 * each list has its own position-to-action switch. For example, position 1 means single-button
	 * learning in the RM1 list but the timer in the RM2 list.
	 */
	private View.OnLongClickListener mCoustomButtOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final int index = Integer.parseInt(String.valueOf(v.getTag()));
			if (mDevice.getDeviceType() == 10000) {
				BLGrildAlert.showAlert(RmSoundActivity.this, null,
						mRM1DialogItemList, new OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									toEditCoustomButtonActivity(index);
									break;
								case 1:
									intoStudyCode(index);
									break;
								case 2:
									toGroupButtonStudyActivty(index);
									break;
								default:
									break;
								}
							}
						}).show();
			} else {
				BLGrildAlert.showAlert(RmSoundActivity.this, null,
						mRM2DialogItemList, new OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									toEditCoustomButtonActivity(index);
									break;
								case 1:
									toAddTimerActivity(index);
									break;
								case 2:
									intoStudyCode(index);
									break;
								case 3:
									toGroupButtonStudyActivty(index);
									break;
								default:
									break;
								}
							}
						}).show();
			}
			// Consuming the long press keeps the click listener from also sending a code.
			return true;
		}
	};

	/**
	 * For device type 10000 a long press on a fixed button starts learning directly; other device
	 * types get a menu with timer and learning options.
	 */
	private void commonButtonLongClick(final int index) {
		if (mDevice.getDeviceType() == 10000) {
			intoStudyCode(index);
		} else {
			showStudy(index);
		}
	}

	private void showStudy(final int index) {
		BLGrildAlert.showAlert(this, null, mRM2CommonDialogItemList,
				new OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							toAddTimerActivity(index);
							break;
						case 1:
							intoStudyCode(index);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * Opens the timer screen only for a button that already has at least one stored code. A
	 * missing ButtonData row and a row with no codes both give the same "unstudied" toast.
	 */
	private void toAddTimerActivity(int index) {
		try {
			if (mCodeDataDao == null) {
				mCodeDataDao = new CodeDataDao(getHelper());
			}

			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}

			ButtonData buttonData = mButtonDataDao.checkButtonExist(
					mSubIRTableData.getId(), index);
			if (buttonData == null) {
				CommonUnit.toastShow(this, R.string.button_unstudy);
			} else {
				List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
				if (codeList == null || codeList.isEmpty()) {
					CommonUnit.toastShow(this, R.string.button_unstudy);
				} else {
					// 进入延时界面
					Intent intent = new Intent(this,
							RmAddTimerTaskActivity.class);
					intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
					intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
					startActivity(intent);
					// getParent() is null unless this activity is embedded in a parent activity,
					// so this transition call depends on being hosted that way.
					getParent().overridePendingTransition(R.anim.roll_up,
							R.anim.roll);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Editing needs no stored row; the editing screen receives only the index and the sub-remote,
	 * and onResume redraws the button when the user comes back.
	 */
	private void toEditCoustomButtonActivity(int index) {
		Intent intent = new Intent(this, RmEditCoustomButtonActivity.class);
		intent.putExtra("INTENT_INDEX", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * The group learning screen receives the same index and sub-remote extras as the editing
	 * screen.
	 */
	private void toGroupButtonStudyActivty(int index) {
		// 组合键学习界面
		Intent intent = new Intent(this, RmGroupButtonStudyActivity.class);
		intent.putExtra("INTENT_INDEX", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * Tap path: always shows the progress bar while the code is being sent.
	 */
	private void sendRmCode(int index) {
		sendRmCode(index, true);
	}
	
	private void sendRmCode(final int index, final boolean showProgress) {
		// Taps arriving while mInSendCode is true are dropped silently. The flag is raised in
		// onPreExecute and cleared in onPostExecute.
		if (!mInSendCode) {
			try {
				if (mButtonDataDao == null) {
					mButtonDataDao = new ButtonDataDao(getHelper());
				}
				
				// Checking the ButtonData row and then its codes separately means a row left
				// behind without codes is handled the same way as a button that was never learned.
				ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
				
				if (buttonData == null) {
					// 按键未学习
					studyButton(index);
				} else {
					// 按键已学习查询码库
					if (mCodeDataDao == null) {
						mCodeDataDao = new CodeDataDao(getHelper());
					}
					List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
					if (codeList == null || codeList.isEmpty()) {
						// 按键未学习
						studyButton(index);
					} else {
						// Sends the whole code list for the button, so a button learned through
						// group learning can carry several codes.
						mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {
							
							@Override
							public void onPreExecute() {
								mInSendCode = true;
								if (showProgress) {
									mProgressBar.setVisibility(View.VISIBLE);
								}
							}
							
							@Override
							public void onPostExecute(SendDataResultInfo resultData) {
								mInSendCode = false;
								// Hidden on completion even when showProgress was false, which
								// does nothing if the bar was never shown.
								mProgressBar.setVisibility(View.GONE);
							}
						});
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Indices 1, 2, 4 and everything from 200 upward are treated as custom buttons. For example,
	 * index 203 opens the custom menu with group learning, while index 3 goes straight to single
	 * learning.
	 */
	private void studyButton(final int index) {
		if (index == 1 || index == 2 || index == 4 || index >= 200) {
			showCoustonButtonStudy(index);
		} else {
			intoStudyCode(index);
		}
	}
	
	/**
	 * Position 0 of mCustomButtonDialogItemList is single learning and position 1 is group
	 * learning, matching the switch below.
	 */
	private void showCoustonButtonStudy(final int index) {
		BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList,
				new OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							intoStudyCode(index);
							break;
						case 1:
							toGroupButtonStudyActivty(index);
						default:
							break;
						}
					}
				}).show();
	}
	
	/**
	 * Puts the device into learning mode through RmUnit. The learned code arrives in
	 * resultData.data and is stored when onPostExecute runs, so nothing is saved until the device
	 * reports back.
	 */
	private void intoStudyCode(final int index) {
		mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				try {
					if (mButtonDataDao == null) {
						mButtonDataDao = new ButtonDataDao(getHelper());
					}
					
					// 存入按钮配置
					ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
					if (buttonData == null) {
						buttonData = new ButtonData();
						List<ButtonData> list = mButtonDataDao.queryForAll();
						if (list == null || list.isEmpty()) {
							buttonData.setId(1);
						} else {
							// The new id is one more than the id of the last row returned. For
							// example, if the last row has id 7, the new button gets id 8 and the
							// background name icon_8.png.
							buttonData.setId(list.get(list.size() -1).getId() + 1);
						}
						
						// Same custom-index rule as studyButton; fixed buttons are saved with no
						// name.
						if (index == 1 || index == 2 || index ==4 || index >= 200) {
							buttonData.setName(getString(R.string.custom));
						}
						
						buttonData.setIndex(index);
						buttonData.setSubIRId(mSubIRTableData.getId());
						buttonData.setBackground("icon_" + buttonData.getId() + ".png");
						mButtonDataDao.createOrUpdate(buttonData);
					}
					
					if (mCodeDataDao == null) {
						mCodeDataDao = new CodeDataDao(getHelper());
					}
					// 存入按钮数据
					mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
					CodeData codeData = new CodeData();
					codeData.setButtonId(buttonData.getId());
					codeData.setIrCode(resultData.data);
					mCodeDataDao.createOrUpdate(codeData);
					CommonUnit.toastShow(RmSoundActivity.this, R.string.save_success);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUnit.toastShow(RmSoundActivity.this, R.string.save_fail);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so names and images changed in the editing screens show up when
		// the user returns.
		initView();
	}

	private void initView() {
		try {
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			
			// Index 1 is drawn on mCustom2Button; the fixed buttons keep their layout backgrounds.
			ButtonData custom2ButtonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), 1);
			if (custom2ButtonData != null) {
				initCustomButtonBg(mCustom2Button, custom2ButtonData);
			}
			
			List<ButtonData> list = new ArrayList<ButtonData>();
			// Rows are added to a new list so a null-free list is iterated; each row is placed by
			// its stored index.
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
				// Rows with indices outside 200 to 211 have no button on this panel and are
				// skipped.
				default:
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the background image from IR_DATA_PATH, then the device MAC, then the stored file
	 * name. For example, a row with background icon_8.png loads that file from the folder for this
	 * device's MAC.
	 */
	private void initCustomButtonBg(final Button button, ButtonData data) {
		mBitmapUtils.display(button, Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac() + File.separator + data.getBackground(), new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadCompleted(View view, String arg1, Bitmap bitmap, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				// The loaded bitmap replaces the button's background rather than being set as an
				// image, so the button keeps its text.
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			
			@Override
			public void onLoadFailed(View view, String arg1, Drawable arg2) {
				// If the image cannot be loaded, the button falls back to the standard button
				// selector.
				view.setBackgroundResource(R.drawable.btn_rm_selector);
			}
		});
		// The name is set right away, before the asynchronous image load finishes; a fixed-index
		// row saved with no name sets null text.
		button.setText(data.getName());
	}
}
