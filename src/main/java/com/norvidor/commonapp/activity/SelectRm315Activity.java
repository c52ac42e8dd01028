/*
 * Shows six switch keys of a learned 315 remote. On a tap it looks up the stored code for that key
 * and forwards it to another screen. Each button's view tag holds its key index; mButtonSingClick
 * parses it and passes it to sendRmCode. sendRmCode loads the ButtonData for this sub-remote and
 * index, then its CodeData rows. It builds one Intent that either starts at once (group edit,
 * timer) or waits for a name from BLAlert (linkage rule or scene). The DAOs are created on first
 * use and reused after that.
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

import java.sql.SQLException;
import java.util.List;

/**
 * Selection screen for a two-channel 315 remote (the keys of Rm315SwitchActivity): first on/off
 * 0/1, second on/off 2/3, all on/off 4/5. What a tap does depends on the intent flags read in
 * onCreate.
 */
public class SelectRm315Activity extends BaseActivity {

    /**
     * The sub-remote whose learned buttons are looked up. It must arrive under INTENT_SUB_RM,
     * since every tap reads its id.
     */
    private SubIRTableData   mSubIRTableData;

    private Button           mFirstOnButton;
    private Button           mFirstOffButton;

    private Button           mSecondOnButton;
    private Button           mSecondOffButton;

    private Button           mAllOnButton;
    private Button           mAllOffButton;

    /**
     * Passed on to the rule screen. The scene branch calls getId on it, so it must be present
     * whenever that branch is reached.
     */
    private ManageDevice     mControlDevice;

    /**
     * sendRmCode tests mEditGroupButton and mFromEair before mAddRmTimer, so if both are set, the
     * edit or linkage path wins over the timer.
     */
    private boolean          mEditGroupButton;
    private boolean          mFromEair;
    private boolean          mAddRmTimer;

    /**
     * Defaults to 10004. Types 10017 and 10018 force the single-code branch, and 10004 selects
     * A1AddIFTTTActivity as the rule screen.
     */
    private int              mDeviceType;

    private ButtonDataDao    mButtonDataDao;

    private CodeDataDao      mCodeDataDao;

    private View.OnClickListener mButtonSingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // String.valueOf accepts either a String or an Integer tag. A missing tag becomes the
            // text "null", and parseInt then throws.
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            sendRmCode(index);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_315_switch_layout);
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
        findView();
        setListener();
    }

    private void findView() {
        mFirstOnButton = (Button) findViewById(R.id.first_on);
        mFirstOffButton = (Button) findViewById(R.id.first_off);
        mSecondOnButton = (Button) findViewById(R.id.second_on);
        mSecondOffButton = (Button) findViewById(R.id.second_off);
        mAllOnButton = (Button) findViewById(R.id.all_on);
        mAllOffButton = (Button) findViewById(R.id.all_off);
    }

    private void setListener() {
        mFirstOnButton.setOnClickListener(mButtonSingClick);
        mFirstOffButton.setOnClickListener(mButtonSingClick);
        mSecondOnButton.setOnClickListener(mButtonSingClick);
        mSecondOffButton.setOnClickListener(mButtonSingClick);
        mAllOnButton.setOnClickListener(mButtonSingClick);
        mAllOffButton.setOnClickListener(mButtonSingClick);
    }

    /**
     * Routes the learned key at index: group edit, linkage or types 10017/10018 first (one code
     * only), then the timer, and scene naming as the fallback.
     */
    private void sendRmCode(int index) {
        try {
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            // Null means no button row exists for this sub-remote and index, so the key was never
            // learned.
            final ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            if (buttonData == null) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            // A button row that holds no codes is treated as unlearned too.
            if (codeList == null || codeList.isEmpty()) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            final Intent intent = new Intent();
            // These targets take a single CodeData, so a button storing several codes is refused
            // with a toast.
            if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                if (codeList.size() > 1) {
                    CommonUnit.toastShow(this, R.string.not_select_group_button);
                    return;
                }
                intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                if (mEditGroupButton) {
                    intent.setClass(this, RmGroupButtonStudyActivity.class);
                } else {
                    // The intent is completed inside the callback, after a name is entered. The
                    // return below keeps the shared startActivity from firing on an intent with no
                    // class.
                    BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                        @Override
                        public void onClick(String value) {
                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                            intent.putExtra("INTENT_NAME", value);
                            intent.setClass(SelectRm315Activity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                            startActivity(intent);
                            getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                            finish();
                        }
                    });
                    return;
                }
            } else if (mAddRmTimer) {
                // The timer screen receives the whole ButtonData under INTENT_EDIT_BUTTON, not a
                // CodeData.
                intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                intent.setClass(this, RmAddTimerTaskActivity.class);
            } else {
                // Scene naming is the fallback when no flag is set. It passes only the button id
                // and the device id.
                BLAlert.showEditAlert(this, R.string.input_order_name_hint, "", new BLAlert.OnAlertClick() {
                    @Override
                    public void onClick(String value) {
                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                        intent.putExtra("INTENT_NAME", value);
                        intent.setClass(SelectRm315Activity.this, AddSceneActivity.class);
                        startActivity(intent);
                        getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
                        finish();
                    }
                });
                return;
            }
            // Reached only by the group-edit and timer branches, whose intents already have a
            // class set.
            startActivity(intent);
            // The animation is applied through getParent(), so this screen runs embedded in a
            // parent activity. It is not finished here, unlike in the naming callbacks.
            getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
