/*
 * Drives a one-channel remote switch with an on button and an off button, whose tags parse to
 * indexes 0 and 1. A tap looks up the sub-remote's learned codes for that index and sends them
 * through RmUnit. The send callback toggles a busy flag and the progress bar, then stores the
 * index as the last key and redraws the highlight. A long press on a learned button opens the
 * timer-task editor if the device holds fewer than 15 tasks.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.LastKeyDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.LastKey;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;

import java.sql.SQLException;
import java.util.List;

/**
 * 1路遥控开关
 */
public class Rm315SwitchOneActivity extends BaseActivity {

	private Button mFirstOnButton;
	private Button mFirstOffButton;

	private ProgressBar mProgressBar;

	private RmUnit mRmUnit;

	/**
	 * Taken from the shared application field; used for RmUnit and for the timer-task count.
	 */
	private ManageDevice mControlDevice;

	/**
	 * From the INTENT_SUB_RM extra; its id keys both button lookups and the LastKey row.
	 */
	private SubIRTableData mSubIRTableData;

	private CodeDataDao mCodeDataDao;

	private ButtonDataDao mButtonDataDao;

	/**
	 * True between onPreExecute and onPostExecute, so taps during a send are ignored.
	 */
	private boolean mInSendCode = false;

	private LastKeyDao mLastKeyDao;

	/**
	 * Loaded once from the database or created on the first save, then reused for every update.
	 */
	private LastKey mLastKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_315_switch_one_layout);
		// The device must be set before RmUnit is built, and the views must be found before
		// listeners and backgrounds are applied.
		mControlDevice = RmtApplaction.mControlDevice;
		mRmUnit = new RmUnit(mControlDevice, this);
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra(
				"INTENT_SUB_RM");
		findView();
		setListener();
		initButtonView();
	}

	private void findView() {
		mFirstOnButton = (Button) findViewById(R.id.first_on);
		mFirstOffButton = (Button) findViewById(R.id.first_off);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_dialg);
	}

	private void setListener() {
		mFirstOnButton.setOnClickListener(mButtonSingClick);
		mFirstOffButton.setOnClickListener(mButtonSingClick);
		// 添加控制命令到定时任务
		mFirstOnButton.setOnLongClickListener(mButtOnLongClickListener);
		mFirstOffButton.setOnLongClickListener(mButtOnLongClickListener);
	}

	private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// A tag that is not an integer string makes parseInt throw NumberFormatException.
			final int btnIndex = Integer.parseInt(String.valueOf(v.getTag()));
			try {
				if (mButtonDataDao == null) {
					mButtonDataDao = new ButtonDataDao(getHelper());
				}
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				ButtonData buttonData = mButtonDataDao.checkButtonExist(
						mSubIRTableData.getId(), btnIndex);
				List<CodeData> codeDatas = mCodeDataDao
						.queryCodeByButtonId(buttonData.getId());
				if (codeDatas == null || codeDatas.isEmpty()) {
					// 该按钮未学习
					CommonUnit.toastShow(Rm315SwitchOneActivity.this,
							R.string.button_unstudy);
				} else {
					// The timer editor opens only while the device holds fewer than 15 tasks; at
					// 15 a toast is shown.
					if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
						Intent intent = new Intent(Rm315SwitchOneActivity.this,
								RmAddTimerTaskActivity.class);
						intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
						intent.putExtra("INTENT_SUB_RM",
								mSubIRTableData);
						startActivity(intent);
						getParent().overridePendingTransition(R.anim.roll_up,
								R.anim.roll);
					} else {
						CommonUnit.toastShow(Rm315SwitchOneActivity.this,
								R.string.err_timer_max_size);
					}

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Returning true consumes the long press, so lifting the finger does not run the
			// click listener.
			return true;
		}
	};

	private View.OnClickListener mButtonSingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = Integer.parseInt(String.valueOf(v.getTag()));
			sendRmCode(index);
		}
	};

	/**
	 * Nothing is sent while a previous send is running or when the button has no learned codes.
	 */
	private void sendRmCode(final int index) {
		try {
			if (!mInSendCode) {
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				if (mButtonDataDao == null) {
					mButtonDataDao = new ButtonDataDao(getHelper());
				}
				ButtonData buttonData = mButtonDataDao.checkButtonExist(
						mSubIRTableData.getId(), index);
				List<CodeData> codeDatas = mCodeDataDao
						.queryCodeByButtonId(buttonData.getId());
				// 未学习的按钮不发送
				if (codeDatas != null && !codeDatas.isEmpty()) {
					mRmUnit.sendRmCode(codeDatas, new AsyncTaskCallBack() {

						@Override
						public void onPreExecute() {
							mInSendCode = true;
							mProgressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onPostExecute(SendDataResultInfo resultData) {
							mInSendCode = false;
							mProgressBar.setVisibility(View.GONE);
							// Saved after the send completes, whatever the result, so the
							// highlight follows the last button actually sent.
							saveLastKey(index);
						}
					});
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index 0 shows the on button as pressed and index 1 the off button; any other stored index
	 * leaves both on their selectors. Without a row, the layout's backgrounds stay.
	 */
	private void initButtonView() {
		try {
			if (mLastKeyDao == null) {
				mLastKeyDao = new LastKeyDao(getHelper());
			}
			if (mLastKey == null) {
				mLastKey = mLastKeyDao.queryForId(mSubIRTableData.getId());
			}

			if (mLastKey != null) {
				if (mLastKey.getButtonIndex() == 0) {
					mFirstOnButton.setBackgroundResource(R.drawable.bl_315_on2);
				} else {
					mFirstOnButton
							.setBackgroundResource(R.drawable.bl_315_on_selector);
				}

				if (mLastKey.getButtonIndex() == 1) {
					mFirstOffButton
							.setBackgroundResource(R.drawable.bl_315_off2);
				} else {
					mFirstOffButton
							.setBackgroundResource(R.drawable.bl_315_off_selector);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On first use, creates a row keyed by the sub-remote id, then createOrUpdate inserts or
	 * updates it; the redraw reuses the cached object without querying.
	 */
	private void saveLastKey(int index) {
		try {
			if (mLastKeyDao == null) {
				mLastKeyDao = new LastKeyDao(getHelper());
			}
			if (mLastKey == null) {
				mLastKey = new LastKey();
				mLastKey.setSubIrId(mSubIRTableData.getId());
			}
			mLastKey.setButtonIndex(index);
			mLastKeyDao.createOrUpdate(mLastKey);
			initButtonView();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
