/*
 * Shows an eleven-key TV-style remote for one stored sub-remote and turns a key tap into a
 * hand-off to another screen, not into a sent code. onCreate reads the controlling device, the
 * sub-remote, the mode flags and a device type from the intent, then finds the keys and wires all
 * of them to one listener. A tap parses the key's tag as a button index, and sendCode looks up the
 * learned button and its codes. From the flags it then picks the group-study, IFTTT, timer or
 * scene screen. Key icons are never updated here, and taps on unlearned keys are dropped without a
 * message.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

public class SelectRmMiAcvivity extends BaseActivity {

    /**
     * Each key's tag has to be a String holding a button index, since the listener casts it before
     * parsing.
     */
    private Button                mHomeButton;
    private Button                mOptionButton;
    private Button                mRoundButton;
    private Button                mBackButton;
    private Button                mCloseButton;
    private Button                mVoiceAddButton;
    private Button                mVoiceReduceButton;
    private Button                mLeftButton;
    private Button                mRightButton;
    private Button                mTopButton;
    private Button                mDownButton;

    /**
     * Controlling device: its id is read for scene actions, and the whole object goes to the IFTTT
     * screens.
     */
    private ManageDevice          mControlDevice;
    /**
     * Sub-remote whose id scopes every button lookup; its id is read directly, so the extra has to
     * be present.
     */
    private SubIRTableData        mIrDevice;

    /**
     * Mode flags that, together with mDeviceType, choose the target screen in sendCode.
     */
    private boolean               mEditGroupButton;
    private boolean               mAddRmTimer;
    private boolean               mFromEair;
    private int                   mDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_layout);

        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mIrDevice = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        // Defaults to 10004 when absent, and 10004 later selects A1AddIFTTTActivity.
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        // Listeners are attached only after findView has assigned every key.
        findView();
        setLitener();
    }

    private void findView() {
        mHomeButton = (Button) findViewById(R.id.btn_home);
        mOptionButton = (Button) findViewById(R.id.btn_option);
        mRoundButton = (Button) findViewById(R.id.btn_roundmid);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mCloseButton = (Button) findViewById(R.id.btn_close);
        mVoiceAddButton = (Button) findViewById(R.id.btn_voice_add);
        mVoiceReduceButton = (Button) findViewById(R.id.btn_voice_reduce);
        mLeftButton = (Button) findViewById(R.id.btn_tv_left);
        mRightButton = (Button) findViewById(R.id.btn_tv_right);
        mTopButton = (Button) findViewById(R.id.btn_tv_up);
        mDownButton = (Button) findViewById(R.id.btn_tv_down);
    }

    private void setLitener() {
        mHomeButton.setOnClickListener(onSingleClickListener);
        mOptionButton.setOnClickListener(onSingleClickListener);
        mRoundButton.setOnClickListener(onSingleClickListener);
        mBackButton.setOnClickListener(onSingleClickListener);
        mCloseButton.setOnClickListener(onSingleClickListener);
        mVoiceAddButton.setOnClickListener(onSingleClickListener);
        mVoiceReduceButton.setOnClickListener(onSingleClickListener);
        mLeftButton.setOnClickListener(onSingleClickListener);
        mRightButton.setOnClickListener(onSingleClickListener);
        mTopButton.setOnClickListener(onSingleClickListener);
        mDownButton.setOnClickListener(onSingleClickListener);

    }

    OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
                                                    public void doOnClick(View v) {
                                                        // A non-String tag throws ClassCastException, and a
                                                        // non-numeric one throws NumberFormatException.
                                                        sendCode(Integer.parseInt((String) v.getTag()));
                                                    }
                                                };

    /**
     * @Title: sendCode
     * @Description: //发送控制码
     * @param index
     * @return void
     * @throws
     */
    private void sendCode(int index) {
        try {
            // The DAOs are built on each tap from the activity's helper, not kept in fields.
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            // No stored button at this index means the key was never learned, and the tap is
            // dropped silently.
            final ButtonData buttonData = buttonDataDao.checkButtonExist(mIrDevice.getId(), index);
            // 按钮尚未学习
            if (buttonData == null) {
                return;
            }
            List<CodeData> codeList = codeDataDao.queryCodeByButtonId(buttonData.getId());
            // A missing or empty code list is ignored in the same way.
            if (codeList == null || codeList.isEmpty()) {
            } else {
                // Final so that the name-dialog callbacks can fill and start it later.
                final Intent intent = new Intent();
                // Group-edit, eair and device types 10017 and 10018 need a single code. Example:
                // one code goes on as INTENT_CODE_DATA, while three codes show
                // not_select_group_button and stop.
                if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                    if (codeList.size() > 1) {
                        CommonUnit.toastShow(SelectRmMiAcvivity.this, R.string.not_select_group_button);
                        return;
                    }
                    intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                    // Group editing reaches RmGroupButtonStudyActivity through the shared
                    // startActivity at the end.
                    if (mEditGroupButton) {
                        intent.setClass(SelectRmMiAcvivity.this, RmGroupButtonStudyActivity.class);
                    } else {
                        BLAlert.showEditAlert(SelectRmMiAcvivity.this,
                            R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                                public void onClick(String value) {
                                    intent.putExtra("INTENT_DEVICE", mControlDevice);
                                    intent.putExtra("INTENT_NAME", value);
                                    // Type 10004 opens A1AddIFTTTActivity; any other type here,
                                    // such as 10017, opens S1AddIFTTTActivity.
                                    intent.setClass(SelectRmMiAcvivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                    startActivity(intent);
                                    // The parent runs the transition because this screen is
                                    // embedded by a host activity through the
                                    // LocalActivityManager.
                                    getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                                    finish();
                                }
                            });
                        // Returning keeps the shared startActivity below from firing; the dialog
                        // callback starts the screen once a name is typed.
                        return;
                    }
                } else {
                    // Timer mode hands the whole button and the sub-remote to
                    // RmAddTimerTaskActivity; otherwise the button id becomes a scene action named
                    // by the user.
                    if (mAddRmTimer) {
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mIrDevice);
                        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                        intent.setClass(SelectRmMiAcvivity.this, RmAddTimerTaskActivity.class);
                    }else{
                        BLAlert.showEditAlert(SelectRmMiAcvivity.this,
                            R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                                public void onClick(String value) {
                                    intent.putExtra("INTENT_ACTION", buttonData.getId());
                                    // The device id is read directly, so INTENT_DEVICE has to be
                                    // present for this path.
                                    intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                                    intent.putExtra("INTENT_NAME", value);
                                    intent.setClass(SelectRmMiAcvivity.this, AddSceneActivity.class);
                                    startActivity(intent);
                                    getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                                    finish();
                                }
                            });
                        // Same early return: the scene screen starts only from the dialog.
                        return;
                        
                    }
                }
                // Reached only in the group-edit and timer paths, and this screen stays open
                // afterwards.
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
            }

        } catch (SQLException e) {
            // Database errors are only logged, and the tap has no visible effect.
            e.printStackTrace();
        }
    }
}
