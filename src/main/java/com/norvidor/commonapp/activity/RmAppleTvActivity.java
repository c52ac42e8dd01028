/*
 * Drives a fixed seven-key remote stored as ordinary button and code rows. onCreate takes the
 * device from RmtApplaction and the sub remote from the intent, wires the keys and then calls
 * creatCodeToDB, which writes the rows once per sub remote. A tap parses the key's view tag into a
 * panel index, looks up the button by sub remote and index and hands its codes to RmUnit. On an
 * RM2 a long press opens RmAddTimerTaskActivity for the same button. The two DAOs are created on
 * first use by whichever method needs them and are shared afterwards.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.AppleTvUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.List;

/**
 * Apple TV panel with seven keys. On first open its button and code rows are seeded from
 * AppleTvUnit (0 OK, 1 menu, 2 return, 3 up, 4 down, 5 left, 6 right), and each click sends the
 * stored code for the button's tag index.
 */
public class RmAppleTvActivity extends BaseActivity {

    private Button mRoundButton;
    private Button mMenuButton;
    private Button mBackButton;
    private Button mUpButton;
    private Button mDownButton;
    private Button mLeftButton;
    private Button mRightButton;
    private SubIRTableData mIrDevice;
    private ButtonDataDao mButtonDataDao;
    private CodeDataDao mCodeDataDao;

    private ManageDevice mDevice;

    private RmUnit mRmUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_apple_tv_layout);
        mDevice = RmtApplaction.mControlDevice;
        mIrDevice = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");

        // RmUnit is bound to the device taken above and sends every code of this panel.
        mRmUnit = new RmUnit(mDevice, this);
        findView();
        setLitener();
        creatCodeToDB();
    }

    private void findView() {
        mRoundButton = (Button) findViewById(R.id.btn_roundmid);
        mMenuButton = (Button) findViewById(R.id.btn_menu);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mUpButton = (Button) findViewById(R.id.btn_itv_up);
        mDownButton = (Button) findViewById(R.id.btn_itv_down);
        mLeftButton = (Button) findViewById(R.id.btn_itv_left);
        mRightButton = (Button) findViewById(R.id.btn_itv_right);
    }

    private void setLitener() {
        // The array order only attaches listeners; which code a key sends comes from the tag it
        // carries in the layout, not from this order.
        Button[] buttons = { mRoundButton, mMenuButton, mBackButton, mUpButton, mDownButton, mLeftButton, mRightButton };
        for (Button button : buttons) {
            button.setOnClickListener(onSingleClickListener);
            // Timer tasks exist only on the RM2.
            if (mDevice.getDeviceType() == 10002) {
                button.setOnLongClickListener(mButtOnLongClickListener);
            }
        }
    }

    /**
     * Looks up the button by sub remote id and index; a missing button or an empty code list sends
     * nothing. The empty callbacks mean a send shows no progress or result on screen.
     */
    private void sendCode(int index) {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mIrDevice.getId(), index);
            if (buttonData == null) {
                return;
            }
            List<CodeData> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            if (codeList != null && !codeList.isEmpty()) {
                mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {

                    }
                });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {

        @Override
        public void doOnClick(View v) {
            // The tag is cast to String, so each key must carry a numeric string tag, such as "3"
            // for up.
            sendCode(Integer.parseInt((String) v.getTag()));
        }
    };

    /**
     * Seeds the seven keys only when this sub-device has no buttons yet; SelectRmAppTvActivity
     * relies on these rows.
     */
    private void creatCodeToDB() {
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            if (mButtonDataDao.queryButtonBySubId(mIrDevice.getId()).isEmpty()) {
                // Each pass re-reads all buttons so the row just created is counted: if the last
                // row returned has id 20, the keys get ids 21 to 27 with indexes 0 to 6.
                for (int i = 0; i < 7; i++) {
                    List<ButtonData> list = mButtonDataDao.queryForAll();
                    ButtonData button = new ButtonData();
                    if ((list != null) && !list.isEmpty()) {
                        button.setId(list.get(list.size() - 1).getId() + 1L);
                    } else {
                        button.setId(1L);
                    }
                    button.setSubIRId(mIrDevice.getId());
                    button.setIndex(i);
                    mButtonDataDao.createOrUpdate(button);

                    CodeData codeData = new CodeData();
                    codeData.setButtonId(button.getId());
                    // Each key's code comes from AppleTvUnit by the same index and is stored under
                    // the new button id, which lets sendCode find it through checkButtonExist with
                    // the sub remote id and index.
                    codeData.setIrCode(CommonUnit.parseStringToByte(AppleTvUnit.getSendCond(i)));
                    mCodeDataDao.createOrUpdate(codeData);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Long press adds a timer task for the key, up to 15 tasks per device. */
    private View.OnLongClickListener mButtOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // String.valueOf accepts any tag object, whereas the tap handler casts the tag to
            // String.
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            try {
                if (mButtonDataDao == null) {
                    mButtonDataDao = new ButtonDataDao(getHelper());
                }
                if (mCodeDataDao == null) {
                    mCodeDataDao = new CodeDataDao(getHelper());
                }
                ButtonData buttonData = mButtonDataDao.checkButtonExist(mIrDevice.getId(), index);
                List<CodeData> codeList = null;
                if (buttonData != null) {
                    codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
                }
                if (codeList != null && !codeList.isEmpty()) {
                    // Checked here against the device's current list only; RmAddTimerTaskActivity
                    // checks again, counting the codes the button holds.
                    if (mDevice.getRm2TimerTaskInfoList().size() < 15) {
                        Intent intent = new Intent(RmAppleTvActivity.this, RmAddTimerTaskActivity.class);
                        intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
                        intent.putExtra("INTENT_SUB_RM", mIrDevice);
                        startActivity(intent);
                        // The transition is set on the parent activity that hosts this panel.
                        RmAppleTvActivity.this.getParent().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    } else {
                        CommonUnit.toastShow(RmAppleTvActivity.this, R.string.err_timer_max_size);
                    }
                } else {
                    CommonUnit.toastShow(RmAppleTvActivity.this, R.string.button_unstudy);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press in every branch, so the key's tap does not
            // also send the code.
            return true;
        }
    };
}
