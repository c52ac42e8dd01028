/*
 * Lets the user pick one learned infrared button from a TV-style remote layout and passes it on to
 * the next setup screen. onCreate reads the device, the sub remote table, the mode flags and the
 * device type from the launching intent, then binds the views and listeners. A press resolves the
 * button's numeric tag to a stored ButtonData and its CodeData list through the DAOs. sendRmCode
 * then chooses the target: group-button study, an IFTTT add screen, a timer task or a scene,
 * prompting for a name where needed. Each onResume reloads the twelve custom buttons' labels and
 * background images from the database.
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
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectRmTvActivity extends BaseActivity {

    /**
     * Four of these buttons (the keypad and custom-panel open/close buttons) only toggle panels;
     * every other one is routed through mButtonSingClick.
     */
    private Button             mTvCloseButton, mCustomMoreButton, mCustonCloseButton, mNumKeyboardOpenButton, mNumKeyboardCloseButton, mNum0Button, mNum1Button,
                               mNum2Button, mNum3Button, mNum4Button, mNum5Button, mNum6Button, mNum7Button, mNum8Button, mNum9Button, mNumStarButton, mNumPoundButton,
                               mCustomG1Button, mCustomG2Button, mCustomG3Button, mCustomG4Button, mCustomG5Button, mCustomG6Button, mCustomG7Button, mCustomG8Button,
                               mCustomG9Button, mCustomG10Button, mCustomG11Button, mCustomG12Button;

    private Button             mOkButton, mMuteButton, mTvButton, mReturnButton, mLeftButton, mRightButton, mUpButton, mDownButton, mVoiseAddButton, mVoiseReduceButton;

    /**
     * The numeric keypad panel and the extra custom-button panel, shown and hidden by the toggle
     * buttons.
     */
    private LinearLayout       mNumbLayout, mCustomLayout;

    private ManageDevice       mControlDevice;

    /**
     * Both DAOs are built on first use from getHelper(), in sendRmCode or initView, whichever runs
     * first.
     */
    private CodeDataDao        mCodeDataDao;

    private ButtonDataDao      mButtonDataDao;

    /**
     * Its id scopes every button lookup, so the INTENT_SUB_RM extra must be present or getId()
     * throws NullPointerException.
     */
    private SubIRTableData     mSubIRTableData;

    private BitmapUtils        mBitmapUtils;

    /**
     * mAddRmTimer and mFromEair select targets in sendRmCode; see the branch order there.
     */
    private boolean            mEditGroupButton,        //是否只能组合选
                               mAddRmTimer, mFromEair;

    /**
     * Defaults to 10004 when the extra is absent; 10017 and 10018 force the single-code branch in
     * sendRmCode, and 10004 picks the A1 rather than the S1 IFTTT screen.
     */
    private int                mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_tv_layout);
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        // findView must run before setListener, which dereferences every button field findView
        // fills.
        findView();
        setListener();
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

    }

    private void setListener() {

        // The four panel toggles use OnSingleClickListener and only change visibility; they send
        // nothing.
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

        mTvCloseButton.setOnClickListener(mButtonSingClick);
        mOkButton.setOnClickListener(mButtonSingClick);
        mMuteButton.setOnClickListener(mButtonSingClick);
        mTvButton.setOnClickListener(mButtonSingClick);
        mReturnButton.setOnClickListener(mButtonSingClick);
        mLeftButton.setOnClickListener(mButtonSingClick);
        mRightButton.setOnClickListener(mButtonSingClick);
        mUpButton.setOnClickListener(mButtonSingClick);
        mDownButton.setOnClickListener(mButtonSingClick);
        mVoiseAddButton.setOnClickListener(mButtonSingClick);
        mVoiseReduceButton.setOnClickListener(mButtonSingClick);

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

    }

    /**
     * The view's tag is parsed as the button index, so every button wired to this listener needs a
     * numeric tag; a missing tag becomes "null" and parseInt throws NumberFormatException, which
     * is not caught.
     */
    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(index);
        }
    };

    /**
     * Delegates with isToast set to true.
     */
    private void sendRmCode(int index) {
        sendRmCode(index, true);
    }

    /**
     * Looks up the learned button for the current sub remote and index, loads its codes, then
     * picks a target screen from the mode flags; failures only show a toast or are logged.
     */
    private void sendRmCode(int index, boolean isToast) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // A null result means this index has not been learned for the current sub remote.
            final ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            // A null or empty code list is treated the same as an unlearned button.
            if (codeList != null && !codeList.isEmpty()) {
                final Intent intent = new Intent();
                // This branch is tested first, so mAddRmTimer is ignored whenever it holds; for
                // example, mAddRmTimer true with mDeviceType 10017 still lands here.
                if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                    // These targets take exactly one CodeData, so a combined button with two or
                    // more codes is refused.
                    if (codeList.size() > 1) {
                        CommonUnit.toastShow(this, R.string.not_select_group_button);
                        return;
                    }
                    intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                    if (mEditGroupButton) {
                        intent.setClass(this, RmGroupButtonStudyActivity.class);
                    } else {
                        // The intent is final so the dialog callback can fill it later; the return
                        // after the dialog keeps the shared startActivity below from firing before
                        // a name is entered.
                        BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                            @Override
                            public void onClick(String value) {
                                intent.putExtra("INTENT_DEVICE", mControlDevice);
                                intent.putExtra("INTENT_NAME", value);
                                // Type 10004 opens A1AddIFTTTActivity; any other type reaching
                                // here, such as 10017, 10018 or a from-eair call with another
                                // type, opens S1AddIFTTTActivity.
                                intent.setClass(SelectRmTvActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                startActivity(intent);
                                // The enter transition is applied through the parent activity that
                                // hosts this one.
                                getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                                finish();
                            }
                        });
                        return;
                    }
                } else if (mAddRmTimer) {
                    // The timer screen receives the whole ButtonData and sub remote rather than a
                    // single code, so multi-code buttons are accepted here.
                    intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                    intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                    intent.setClass(this, RmAddTimerTaskActivity.class);
                } else {
                    // Scene mode passes only the button id and device id, so, unlike the first
                    // branch, it does not limit the code count.
                    BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                        @Override
                        public void onClick(String value) {
                            intent.putExtra("INTENT_ACTION", buttonData.getId());
                            intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                            intent.putExtra("INTENT_NAME", value);
                            intent.setClass(SelectRmTvActivity.this, AddSceneActivity.class);
                            startActivity(intent);
                            getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                            finish();
                        }
                    });
                    return;
                }
                // Reached only from the group-study and timer branches; this activity is not
                // finished there, so the user comes back to it.
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
            } else {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // initView runs on every resume so the custom labels and images match the database
        // whenever the screen returns to the front.
        super.onResume();
        initView();
    }

    /**
     * Queries the custom buttons with the value 199 and maps stored indexes 200 to 211 onto G1 to
     * G12, so index 205 styles mCustomG6Button; any other index is skipped.
     */
    private void initView() {
        try {
            if (mButtonDataDao == null) {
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
            e.printStackTrace();
        }
    }

    /**
     * Builds the image path as IR_DATA_PATH/<device MAC>/<background file> and loads it
     * asynchronously; the label is set at once while the image arrives later.
     */
    private void initCustomButtonBg(Button button, ButtonData buttonData) {

        mBitmapUtils.display(button, Settings.IR_DATA_PATH + File.separator + mControlDevice.getDeviceMac() + File.separator + buttonData.getBackground(),
                new BitmapLoadCallBack<View>() {
                    // setBackgroundDrawable and the BitmapDrawable(Bitmap) constructor are both
                    // deprecated APIs, hence the suppression.
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        container.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {
                        // A missing or unreadable image falls back to the standard remote-button
                        // selector so the button stays visible.
                        container.setBackgroundResource(R.drawable.btn_rm_selector);
                    }
                });
        button.setText(buttonData.getName());
    }
}
