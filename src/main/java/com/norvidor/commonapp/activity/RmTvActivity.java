/*
 * Drives a TV-style infrared remote screen in which each key's tag is read as a button index. A
 * tap looks up the learned codes for that index under the current sub-remote in the database and
 * sends them through RmUnit; if there are none, it starts learning. Long presses open grid menus
 * whose choices depend on the device type and lead to editing, timers, single-key learning or
 * group learning in other activities. Learning saves the captured code for the button, creating
 * its ButtonData row first if needed. The DAOs are created lazily and shared by every path, and
 * onResume reloads the custom key labels and images.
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
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on RmtApplaction.mControlDevice and the INTENT_SUB_RM extra being present, because the
 * listeners, the database paths and initView all dereference them without null checks.
 */
public class RmTvActivity extends BaseActivity {

    /**
     * Fixed remote keys. Each is bound in findView, and its tag, parsed as an integer, is the
     * button index used for every database lookup and send.
     */
    private Button mTvCloseButton;

    private Button mCustomMoreButton;

    private Button mOkButton;

    private Button mMuteButton;

    private Button mTvButton;

    private Button mReturnButton;

    private Button mLeftButton;

    private Button mRightButton;

    private Button mUpButton;

    private Button mDownButton;

    /**
     * These two buttons only show and hide the numeric keypad panel; they have no long-press
     * handler.
     */
    private Button mNumKeyboardOpenButton;

    private Button mNumKeyboardCloseButton;

    /**
     * The number keys use the same tap and long-press handlers as the fixed keys, so they are
     * learned and sent the same way, keyed only by their tag index.
     */
    private Button mNum0Button;

    private Button mNum1Button;

    private Button mNum2Button;

    private Button mNum3Button;

    private Button mNum4Button;

    private Button mNum5Button;

    private Button mNum6Button;

    private Button mNum7Button;

    private Button mNum8Button;

    private Button mNum9Button;

    private Button mNumStarButton;

    private Button mNumPoundButton;

    /**
     * Twelve user-defined keys. initView styles them from stored rows with indexes 200 to 211 in
     * order, and their long press opens a fuller menu than the fixed keys get.
     */
    private Button mCustomG1Button;

    private Button mCustomG2Button;

    private Button mCustomG3Button;

    private Button mCustomG4Button;

    private Button mCustomG5Button;

    private Button mCustomG6Button;

    private Button mCustomG7Button;

    private Button mCustomG8Button;

    private Button mCustomG9Button;

    private Button mCustomG10Button;

    private Button mCustomG11Button;

    private Button mCustomG12Button;

    private Button mVoiseAddButton;

    private Button mVoiseReduceButton;

    /**
     * Hides the custom key panel opened by mCustomMoreButton.
     */
    private Button mCustonCloseButton;

    /**
     * Panels switched between VISIBLE and GONE by their open and close buttons. The keys inside
     * keep their listeners either way.
     */
    private LinearLayout mCustomLayout;

    private LinearLayout mNumbLayout;

    /**
     * Loads custom key images from files. It is built by BitMapHelpUnit in onCreate and used by
     * initCustomButtonBg.
     */
    private BitmapUtils mBitmapUtils;

    /**
     * Sends stored codes and enters learning mode on mControlDevice. Both results come back
     * through AsyncTaskCallBack.
     */
    private RmUnit mRmUnit;

    private ManageDevice mControlDevice;

    /**
     * Created on first use by whichever path needs them and then reused. Every database path
     * checks for null before using them, so onCreate does not build them.
     */
    private CodeDataDao mCodeDataDao;

    private ButtonDataDao mButtonDataDao;

    /**
     * Sub-remote whose buttons this screen controls. Its id scopes every ButtonData lookup, and it
     * is forwarded to each activity this screen starts.
     */
    private SubIRTableData mSubIRTableData;

    /**
     * Menu lists for BLGrildAlert. The position of each item is the whichButton value the switch
     * statements act on, so reordering the add calls in initDialogArray changes which action a
     * choice runs.
     */
    private List<BLGrildAlert.BLGrildItem> mRM1DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    private List<BLGrildAlert.BLGrildItem> mRM2CommonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    private List<BLGrildAlert.BLGrildItem> mCustomButtonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();

    /**
     * Shown while a send runs if the caller asked for progress, and hidden when the send
     * completes.
     */
    private ProgressBar mProgressBar;

    /**
     * True from the send task's onPreExecute until its onPostExecute. While it is set, sendRmCode
     * drops new presses rather than queueing them.
     */
    private boolean mInSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_tv_layout);
        // The device comes from a static field on the application object, which must be set before
        // this screen opens.
        mControlDevice = RmtApplaction.mControlDevice;
        mRmUnit = new RmUnit(mControlDevice, this);
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        // The sub-remote arrives as a serialized extra under the key INTENT_SUB_RM, the same key
        // this screen uses when it starts other activities.
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        // Views must be bound before setListener attaches handlers to them. The menu lists are
        // only read on a long press, so building them last is enough.
        findView();
        setListener();
        initDialogArray();
    }

    private void findView() {
        mTvCloseButton = (Button) findViewById(R.id.btn_tv_close);
        mCustomMoreButton = (Button) findViewById(R.id.btn_custom_more);
        mOkButton = (Button) findViewById(R.id.btn_tv_ok);
        mMuteButton = (Button) findViewById(R.id.btn_mute);
        mTvButton = (Button) findViewById(R.id.btn_tv);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mLeftButton = (Button) findViewById(R.id.btn_tv_left);
        mRightButton = (Button) findViewById(R.id.btn_tv_right);
        mUpButton = (Button) findViewById(R.id.btn_tv_up);
        mDownButton = (Button) findViewById(R.id.btn_tv_down);
        mVoiseAddButton = (Button) findViewById(R.id.btn_voice_add);
        mVoiseReduceButton = (Button) findViewById(R.id.btn_voice_reduce);
        mNumbLayout = (LinearLayout) findViewById(R.id.num_layout);
        mCustomLayout = (LinearLayout) findViewById(R.id.custom_more_layout);
        mNumKeyboardOpenButton = (Button) findViewById(R.id.btn_num_open);
        mNumKeyboardCloseButton = (Button) findViewById(R.id.btn_cancel);
        mNum0Button = (Button) findViewById(R.id.btn_num_0);
        mNum1Button = (Button) findViewById(R.id.btn_num_1);
        mNum2Button = (Button) findViewById(R.id.btn_num_2);
        mNum3Button = (Button) findViewById(R.id.btn_num_3);
        mNum4Button = (Button) findViewById(R.id.btn_num_4);
        mNum5Button = (Button) findViewById(R.id.btn_num_5);
        mNum6Button = (Button) findViewById(R.id.btn_num_6);
        mNum7Button = (Button) findViewById(R.id.btn_num_7);
        mNum8Button = (Button) findViewById(R.id.btn_num_8);
        mNum9Button = (Button) findViewById(R.id.btn_num_9);
        mNumStarButton = (Button) findViewById(R.id.btn_num_asterisk);
        mNumPoundButton = (Button) findViewById(R.id.btn_num_pound);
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
    }

    /**
     * Builds four items and shares the same objects across the lists. RM1 custom keys get edit,
     * single learn and scene learn. Custom keys on other devices add timer at position 1. Fixed
     * keys on other devices get timer and single learn. Unlearned keys routed through studyButton
     * get single and scene learn.
     */
    private void initDialogArray() {
        BLGrildAlert.BLGrildItem editItem = new BLGrildAlert.BLGrildItem();
        editItem.setIconResId(R.drawable.btn_edit_selector);
        editItem.setNameResId(R.string.edit);
        BLGrildAlert.BLGrildItem timerItem = new BLGrildAlert.BLGrildItem();
        timerItem.setIconResId(R.drawable.btn_timer_selector);
        timerItem.setNameResId(R.string.timer_start);
        BLGrildAlert.BLGrildItem studySingItem = new BLGrildAlert.BLGrildItem();
        studySingItem.setIconResId(R.drawable.btn_study_selector);
        studySingItem.setNameResId(R.string.study_sing_button);
        BLGrildAlert.BLGrildItem studySceneItem = new BLGrildAlert.BLGrildItem();
        studySceneItem.setIconResId(R.drawable.btn_study_selector);
        studySceneItem.setNameResId(R.string.study_scence_button);

        mRM1DialogItemList.add(editItem);
        mRM1DialogItemList.add(studySingItem);
        mRM1DialogItemList.add(studySceneItem);

        mRM2DialogItemList.add(editItem);
        mRM2DialogItemList.add(timerItem);
        mRM2DialogItemList.add(studySingItem);
        mRM2DialogItemList.add(studySceneItem);

        mRM2CommonDialogItemList.add(timerItem);
        mRM2CommonDialogItemList.add(studySingItem);

        mCustomButtonDialogItemList.add(studySingItem);
        mCustomButtonDialogItemList.add(studySceneItem);
    }

    /**
     * Taps on every key go to mButtonSingClick. Long presses go to mButtOnLongClickListener for
     * the fixed and number keys, and to mCoustomButtOnLongClickListener for G1 to G12. The four
     * panel buttons use OnSingleClickListener and only change visibility.
     */
    private void setListener() {
        mNumKeyboardOpenButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mNumbLayout.setVisibility(View.VISIBLE);
            }
        });

        mNumKeyboardCloseButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mNumbLayout.setVisibility(View.GONE);
            }
        });

        mCustomMoreButton.setOnClickListener(new OnSingleClickListener() {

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

        mVoiseAddButton.setOnClickListener(mButtonSingClick);
        mVoiseReduceButton.setOnClickListener(mButtonSingClick);
        mTvCloseButton.setOnClickListener(mButtonSingClick);
        mOkButton.setOnClickListener(mButtonSingClick);
        mMuteButton.setOnClickListener(mButtonSingClick);
        mTvButton.setOnClickListener(mButtonSingClick);
        mReturnButton.setOnClickListener(mButtonSingClick);
        mLeftButton.setOnClickListener(mButtonSingClick);
        mRightButton.setOnClickListener(mButtonSingClick);
        mUpButton.setOnClickListener(mButtonSingClick);
        mDownButton.setOnClickListener(mButtonSingClick);

        mNum0Button.setOnClickListener(mButtonSingClick);
        mNum1Button.setOnClickListener(mButtonSingClick);
        mNum2Button.setOnClickListener(mButtonSingClick);
        mNum3Button.setOnClickListener(mButtonSingClick);
        mNum4Button.setOnClickListener(mButtonSingClick);
        mNum5Button.setOnClickListener(mButtonSingClick);
        mNum6Button.setOnClickListener(mButtonSingClick);
        mNum7Button.setOnClickListener(mButtonSingClick);
        mNum8Button.setOnClickListener(mButtonSingClick);
        mNum9Button.setOnClickListener(mButtonSingClick);
        mNumStarButton.setOnClickListener(mButtonSingClick);
        mNumPoundButton.setOnClickListener(mButtonSingClick);

        mCustomG1Button.setOnClickListener(mButtonSingClick);
        mCustomG2Button.setOnClickListener(mButtonSingClick);
        mCustomG3Button.setOnClickListener(mButtonSingClick);
        mCustomG4Button.setOnClickListener(mButtonSingClick);
        mCustomG5Button.setOnClickListener(mButtonSingClick);
        mCustomG6Button.setOnClickListener(mButtonSingClick);
        mCustomG7Button.setOnClickListener(mButtonSingClick);
        mCustomG8Button.setOnClickListener(mButtonSingClick);
        mCustomG9Button.setOnClickListener(mButtonSingClick);
        mCustomG10Button.setOnClickListener(mButtonSingClick);
        mCustomG11Button.setOnClickListener(mButtonSingClick);
        mCustomG12Button.setOnClickListener(mButtonSingClick);

        mOkButton.setOnLongClickListener(mButtOnLongClickListener);
        mVoiseAddButton.setOnLongClickListener(mButtOnLongClickListener);
        mVoiseReduceButton.setOnLongClickListener(mButtOnLongClickListener);
        mTvCloseButton.setOnLongClickListener(mButtOnLongClickListener);
        mMuteButton.setOnLongClickListener(mButtOnLongClickListener);
        mTvButton.setOnLongClickListener(mButtOnLongClickListener);
        mReturnButton.setOnLongClickListener(mButtOnLongClickListener);
        mLeftButton.setOnLongClickListener(mButtOnLongClickListener);
        mRightButton.setOnLongClickListener(mButtOnLongClickListener);
        mUpButton.setOnLongClickListener(mButtOnLongClickListener);
        mDownButton.setOnLongClickListener(mButtOnLongClickListener);

        mNum0Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum1Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum2Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum3Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum4Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum5Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum6Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum7Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum8Button.setOnLongClickListener(mButtOnLongClickListener);
        mNum9Button.setOnLongClickListener(mButtOnLongClickListener);
        mNumStarButton.setOnLongClickListener(mButtOnLongClickListener);
        mNumPoundButton.setOnLongClickListener(mButtOnLongClickListener);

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

    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag must be a decimal integer string, because Integer.parseInt throws on
            // anything else. A tap always shows progress, through the one-argument sendRmCode.
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(index);
        }
    };

    /**
     * Returns true so the long press is consumed and the tap handler does not also send a code.
     */
    private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Fixed keys have no edit entry. An RM1 device learns at once with no menu, while
            // other devices get the timer-and-learn menu from showStudy.
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            // 10000 is the RM1 device type
            if (mControlDevice.getDeviceType() == 10000) {
                intoStudyCode(index);
            } else {
                showStudy(index);
            }
            return true;
        }
    };

    private View.OnLongClickListener mCoustomButtOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The index is final so the dialog callback can still read it after this handler has
            // returned.
            final int index = Integer.parseInt(String.valueOf(v.getTag()));
            if (mControlDevice.getDeviceType() == 10000) {
                BLGrildAlert.showAlert(RmTvActivity.this, null, mRM1DialogItemList,
                        new BLGrildAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // Positions follow mRM1DialogItemList: 0 is edit, 1 is single
                                // learn, 2 is scene learn. Any other value does nothing.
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
                BLGrildAlert.showAlert(RmTvActivity.this, null, mRM2DialogItemList,
                        new BLGrildAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // Positions follow mRM2DialogItemList, where timer sits at 1 and
                                // pushes the two learn choices to 2 and 3.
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
            return true;
        }
    };

    /**
     * Menu for fixed keys on devices other than RM1. Position 0 opens the timer editor and 1
     * starts learning, matching mRM2CommonDialogItemList.
     */
    private void showStudy(final int index) {
        BLGrildAlert.showAlert(this, null, mRM2CommonDialogItemList,
                new BLGrildAlert.OnAlertSelectId() {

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
     * Opens the timer editor only for a key with at least one learned code, and only while the
     * device holds fewer than 15 timer tasks. With 14 tasks it opens; with 15 it shows
     * err_timer_max_size. A key with no ButtonData row or no codes shows button_unstudy instead.
     */
    private void toAddTimerActivity(int index) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // 获取按键
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
            } else {
                List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                if (codeList == null || codeList.isEmpty()) {
                    CommonUnit.toastShow(this, R.string.button_unstudy);
                } else {
                    if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
                        Intent intent = new Intent(this, RmAddTimerTaskActivity.class);
                        // The button row and the sub-remote travel as serialized extras, so the
                        // timer screen gets the key without querying by index again.
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        startActivity(intent);
                        // The transition is applied through getParent(), so this screen has to run
                        // inside a parent activity. Each launch here uses the same roll
                        // animations.
                        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    } else {
                        CommonUnit.toastShow(this, R.string.err_timer_max_size);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike toAddTimerActivity, it makes no database check first and passes the index rather than
     * a ButtonData row.
     */
    private void toEditCoustomButtonActivity(int index) {
        Intent intent = new Intent(this, RmEditCoustomButtonActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Opened from the scene learn choice in every menu that offers it. Like the edit screen, it
     * receives only the index and the sub-remote.
     */
    private void toGroupButtonStudyActivty(int index) {
        Intent intent = new Intent(this, RmGroupButtonStudyActivity.class);
        intent.putExtra("INTENT_INDEX", index);
        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /**
     * Taps always show the progress bar; the two-argument form lets a caller send without it.
     */
    private void sendRmCode(int index) {
        sendRmCode(index, true);
    }

    /**
     * Does nothing while a previous send is still running. Otherwise it loads the ButtonData row
     * for this sub-remote and index, then its codes. With a row and at least one code it hands the
     * whole list to RmUnit. With no row or an empty list it calls studyButton, so the first tap on
     * an unlearned key starts learning.
     */
    private void sendRmCode(final int index, final boolean showProgress) {
        if (!mInSend) {
            try {
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                // 获取按键
                ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
                if (buttonData == null) {
                    studyButton(index);
                } else {
                    List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                    if (codeList == null || codeList.isEmpty()) {
                        studyButton(index);
                    } else {
                        mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {

                            @Override
                            public void onPreExecute() {
                                // Setting the flag here means taps made while the task runs are
                                // ignored until onPostExecute clears it.
                                mInSend = true;
                                if (showProgress) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onPostExecute(SendDataResultInfo resultData) {
                                // Cleared whatever the outcome. The send result itself is not
                                // examined, so a failed send gives no message.
                                mInSend = false;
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
     * Indexes 2, 3 and 4, and any index of 200 or more, get a choice between single and scene
     * learning. For example, index 205 opens the menu, while index 7 starts single learning at
     * once.
     */
    private void studyButton(int index) {
        if (index == 2 || index == 3 || index == 4 || index >= 200) {
            showCoustonButtonStudy(index);
        } else {
            intoStudyCode(index);
        }
    }

    private void showCoustonButtonStudy(final int index) {
        // Positions follow mCustomButtonDialogItemList: 0 is single learn and 1 is scene learn.
        BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList,
                new BLGrildAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                intoStudyCode(index);
                                break;
                            case 1:
                                toGroupButtonStudyActivty(index);
                                break;
                            default:
                                break;
                        }
                    }

                }).show();
    }

    /**
     * Puts the device into learning mode through RmUnit and saves the captured code when the task
     * finishes. The code in resultData.data replaces any codes the button had, so learning a key
     * again overwrites it.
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
                    ButtonData buttonData = mButtonDataDao.checkButtonExist(
                            mSubIRTableData.getId(), index);
                    // A key learned for the first time gets a new row. Its id is the id of the
                    // last row queryForAll returns plus one: with rows returned as 3 then 7 the
                    // new id is 8, and an empty table gives 1.
                    if (buttonData == null) {
                        buttonData = new ButtonData();
                        List<ButtonData> list = mButtonDataDao.queryForAll();
                        if (list == null || list.isEmpty()) {
                            buttonData.setId(1L);
                        } else {
                            buttonData.setId(list.get(list.size() - 1).getId() + 1L);
                        }
                        // Index 2 and the custom indexes get the generic custom name. Every other
                        // index leaves the name unset here.
                        if (index == 2 || index >= 200) {
                            buttonData.setName(getString(R.string.custom));
                        }
                        buttonData.setIndex(index);
                        buttonData.setSubIRId(mSubIRTableData.getId());
                        // The image file name follows the id, so id 8 gives icon_8.png.
                        // initCustomButtonBg looks for that file under the device's folder.
                        buttonData.setBackground("icon_" + buttonData.getId()
                                + ".png");
                        mButtonDataDao.createOrUpdate(buttonData);
                    }
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    // Existing codes for the button are deleted before the new one is written, so
                    // learning replaces the old codes rather than adding to them.
                    mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
                    CodeData codeData = new CodeData();
                    codeData.setButtonId(buttonData.getId());
                    codeData.setIrCode(resultData.data);
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(RmTvActivity.this, R.string.save_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmTvActivity.this, R.string.save_fail);
                }
            }
        });
    }

    /**
     * Reloads the custom keys on every resume, so names and images changed in the editor screens
     * appear when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    /**
     * Asks the DAO for this sub-remote's custom buttons, passing 199, and styles G1 to G12 from
     * rows with indexes 200 to 211 in order. Rows with other indexes are skipped, and keys with no
     * row keep their current look.
     */
    private void initView() {
        try {
            if (mButtonDataDao == null){
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            List<ButtonData> list = new ArrayList<ButtonData>();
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
            // Errors are only logged, and the custom keys stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * Builds the image path from IR_DATA_PATH, the device MAC and the stored background name,
     * joined by File.separator, for example IR_DATA_PATH/mac/icon_8.png. It then loads the image
     * asynchronously with BitmapUtils.
     */
    private void initCustomButtonBg(Button button, ButtonData custom2) {
        CharSequence path = new StringBuilder(String.valueOf(Settings.IR_DATA_PATH)).append(File.separator)
                .append(mControlDevice.getDeviceMac())
                .append(File.separator).append(custom2.getBackground())
                .toString();
        mBitmapUtils.display(button, path.toString(), new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadCompleted(View view, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                // The loaded bitmap replaces the whole background drawable of the button.
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

            @Override
            public void onLoadFailed(View view, String uri, Drawable drawable) {
                // If the file is missing or cannot be decoded, the standard remote button selector
                // is used instead.
                view.setBackgroundResource(R.drawable.btn_rm_selector);
            }
        });
        // The label is set straight away, before the image finishes loading, and comes from the
        // stored name, which learning sets only for index 2 and custom keys.
        button.setText(custom2.getName());
    }

}
