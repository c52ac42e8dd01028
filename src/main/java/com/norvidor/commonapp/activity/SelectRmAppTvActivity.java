/*
 * Shows a fixed remote layout of seven buttons and turns a tap into the payload for the next
 * screen. onCreate reads the device, sub remote, mode flags and device type from the launching
 * intent. findView then binds the buttons and setListener attaches one shared click handler to
 * them, so findView must run first. Each click passes the button's tag to sendCode, which loads
 * the matching button record and its codes from the database. Depending on the flags, sendCode
 * forwards them to a group-study, rule, timer or scene screen.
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

public class SelectRmAppTvActivity extends BaseActivity {

    private ManageDevice    mControlDevice;
    /**
     * Its id scopes the button lookup on every click, so the INTENT_SUB_RM extra must be present.
     */
    private SubIRTableData  mSubIRTableData;

    /**
     * Mode flags from intent extras, each false when its extra is absent; with mDeviceType they
     * pick the branch in sendCode.
     */
    private boolean         mEditGroupButton;
    private boolean         mAddRmTimer;
    private boolean         mFromEair;
    /**
     * Defaults to 10004 without INTENT_SENSOR; 10017 and 10018 force the single-code branch, and
     * 10004 selects A1AddIFTTTActivity over S1AddIFTTTActivity.
     */
    private int             mDeviceType;
    private Button          mRoundButton;
    private Button          mBackButton;
    private Button          mMenuButton;
    private Button          mLeftButton;
    private Button          mRightButton;
    private Button          mUpButton;
    private Button          mDownButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_apple_tv_layout);
        mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
        mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
        mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
        mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);

        // setListener calls setOnClickListener on the fields findView fills, so this order is
        // required.
        findView();
        setListener();
    }

    /**
     * Each of these layout buttons must carry a string tag holding its button index.
     */
    private void findView() {
        mRoundButton = (Button) findViewById(R.id.btn_roundmid);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mMenuButton = (Button) findViewById(R.id.btn_menu);
        mLeftButton = (Button) findViewById(R.id.btn_itv_left);
        mRightButton = (Button) findViewById(R.id.btn_itv_right);
        mUpButton = (Button) findViewById(R.id.btn_itv_up);
        mDownButton = (Button) findViewById(R.id.btn_itv_down);

    }

    private void setListener() {
        mMenuButton.setOnClickListener(onSingleClickListener);
        mBackButton.setOnClickListener(onSingleClickListener);
        mRoundButton.setOnClickListener(onSingleClickListener);
        mLeftButton.setOnClickListener(onSingleClickListener);
        mRightButton.setOnClickListener(onSingleClickListener);
        mUpButton.setOnClickListener(onSingleClickListener);
        mDownButton.setOnClickListener(onSingleClickListener);
    }

    /**
     * One handler serves all seven buttons; doOnClick receives the tapped view.
     */
    OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {

        @Override
        public void doOnClick(View v) {
            // The tag is parsed as a decimal string, so a tag of "3" sends index 3.
            sendCode(Integer.parseInt((String) v.getTag()));
        }
    };

    /**
     * Finds the button record for this sub remote and index, then the codes stored under it; a
     * null or empty code list does nothing. One Intent is filled on every path and started once a
     * target class is set.
     */
    private void sendCode(int index) {
        try {
            CodeDataDao codeDataDao = new CodeDataDao(getHelper());
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            final ButtonData buttonData = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            final List<CodeData> codeList = codeDataDao.queryCodeByButtonId(buttonData.getId());
            if (codeList != null && !codeList.isEmpty()) {
                final Intent intent = new Intent();
                // Group-button editing, the Eair flow and device types 10017 or 10018 accept only
                // a one-code button. Example: INTENT_SENSOR 10017 with both flags false still
                // lands here, and a two-code button stops at the toast.
                if (mEditGroupButton || mFromEair || mDeviceType == 10017 || mDeviceType == 10018) {
                    if (codeList.size() > 1) {
                        CommonUnit.toastShow(this, R.string.not_select_group_button);
                        return;
                    } else {
                        intent.putExtra("INTENT_CODE_DATA", codeList.get(0));
                        if (mEditGroupButton) {
                            intent.setClass(SelectRmAppTvActivity.this, RmGroupButtonStudyActivity.class);
                        } else {
                            // The intent is final so this callback can complete it after a name is
                            // entered. The return below keeps the shared startActivity from
                            // running with no class set.
                            BLAlert.showEditAlert(SelectRmAppTvActivity.this, R.string.input_order_name_hint, "",
                                    new BLAlert.OnAlertClick() {

                                        @Override
                                        public void onClick(String value) {
                                            intent.putExtra("INTENT_DEVICE", mControlDevice);
                                            intent.putExtra("INTENT_NAME", value);
                                            intent.setClass(SelectRmAppTvActivity.this, mDeviceType == 10004 ? A1AddIFTTTActivity.class : S1AddIFTTTActivity.class);
                                            startActivity(intent);
                                            // The animation goes through the parent activity, and
                                            // finish removes this picker once the next screen
                                            // starts.
                                            SelectRmAppTvActivity.this.getParent().overridePendingTransition(R.anim.roll,
                                                    R.anim.roll_down);
                                            SelectRmAppTvActivity.this.finish();
                                        }
                                    });
                            return;
                        }
                    }
                } else {
                    // The timer flow takes the whole button record, so buttons with several codes
                    // are allowed here.
                    if (mAddRmTimer) {
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
                        intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
                        intent.setClass(SelectRmAppTvActivity.this, RmAddTimerTaskActivity.class);
                    } else {
                        BLAlert.showEditAlert(SelectRmAppTvActivity.this, R.string.input_order_name_hint, "",
                                new BLAlert.OnAlertClick() {

                                    @Override
                                    public void onClick(String value) {
                                        // Scene creation receives only ids, the button's and the
                                        // device's, plus the entered name.
                                        intent.putExtra("INTENT_ACTION", buttonData.getId());
                                        intent.putExtra("INTENT_DEVICE_ID", mControlDevice.getId());
                                        intent.putExtra("INTENT_NAME", value);
                                        intent.setClass(SelectRmAppTvActivity.this, AddSceneActivity.class);
                                        startActivity(intent);
                                        SelectRmAppTvActivity.this.getParent().overridePendingTransition(R.anim.roll,
                                                R.anim.roll_down);
                                        SelectRmAppTvActivity.this.finish();
                                    }
                                });
                        return;
                    }
                }
                // Reached only by the group-study and timer paths; unlike the dialog paths, this
                // screen stays open.
                startActivity(intent);
                SelectRmAppTvActivity.this.getParent().overridePendingTransition(R.anim.roll, R.anim.roll_down);
            }
        } catch (SQLException e) {
            // Database errors are only logged, with no message to the user.
            e.printStackTrace();
        }
    }
}
