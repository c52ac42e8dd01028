/*
 * Keeps the button's steps in memory in mCodeList, which CodeAdapter shows. queryCodes fills the
 * list from the database in onCreate and in onNewIntent; learned and picked codes are appended
 * through addStep; a tap edits a step's delay and a long press removes the step. Nothing reaches
 * the database until saveCodes, which deletes the button's rows and writes new ones numbered by
 * list position. Because onNewIntent reuses the screen, mSubIRTableData, mIndex and mRmUnit can
 * change while it lives, and unsaved steps of the previous button are dropped. mCodeAdapter is
 * non-null only when onCreate completed its setup.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.ButtonDataDao;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.RmUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLTimerAlert;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the ordered codes of a "scene" button: the button "INTENT_INDEX" of the sub remote
 * "INTENT_SUB_RM". A step is learned here, or picked from another remote through
 * SelectSubRmListActivity, whose Select panel starts this (singleTask) screen again with the
 * chosen CodeData under "INTENT_CODE_DATA" (see onNewIntent). Each step has a delay sent before
 * it. Save replaces the button's codes.
 */
public class RmGroupButtonStudyActivity extends TitleActivity {

    private ListView            mCodeListView;
    private Button              mStudyButton;
    private Button              mSelectButton;

    private ManageDevice        mControlDevice;
    private SubIRTableData      mSubIRTableData;
    /**
     * Button index within the sub remote; 0 when the intent carries none.
     */
    private int                 mIndex;
    private RmUnit              mRmUnit;
    /**
     * Both DAOs are made again in each queryCodes and reused by saveCodes.
     */
    private ButtonDataDao       mButtonDataDao;
    private CodeDataDao         mCodeDataDao;
    private CodeAdapter         mCodeAdapter;
    /** The steps in send order; saved only on Save. */
    private ArrayList<CodeData> mCodeList = new ArrayList<CodeData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_group_button_study_layout);
        setBackVisible();
        setTitle(R.string.study_scence_button);
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mIndex = getIntent().getIntExtra("INTENT_INDEX", 0);
        if (mSubIRTableData == null) {
            // Reached from a Select panel with no button being edited.
            finish();
            return;
        }
        mRmUnit = new RmUnit(mControlDevice, this);
        findView();
        setListener();
        // The adapter wraps mCodeList itself, so list changes show after notifyDataSetChanged.
        mCodeAdapter = new CodeAdapter(this, mCodeList);
        mCodeListView.setAdapter(mCodeAdapter);
        // Runs after the adapter is set, since queryCodes notifies it.
        queryCodes();
    }

    /**
     * A Select panel hands back the picked code of another remote. A panel opening this screen
     * for another button (singleTask reuses it) starts that button afresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null adapter means onCreate finished early without setting up, so nothing below can
        // run.
        if (mCodeAdapter == null) {
            return;
        }
        SubIRTableData subIRTableData = (SubIRTableData) intent.getSerializableExtra("INTENT_SUB_RM");
        // Only a new sub remote reloads; an intent that carries just a picked code keeps the
        // current button and steps.
        if (subIRTableData != null) {
            mSubIRTableData = subIRTableData;
            mIndex = intent.getIntExtra("INTENT_INDEX", 0);
            mControlDevice = RmtApplaction.mControlDevice;
            // Rebuilt with the control device read again, so study and sends go to the current
            // device.
            mRmUnit = new RmUnit(mControlDevice, this);
            queryCodes();
        }
        // Handled after any reload, so a pick that comes with a new button is added after that
        // button's loaded steps.
        CodeData pickCode = (CodeData) intent.getSerializableExtra("INTENT_CODE_DATA");
        if (pickCode != null) {
            addStep(pickCode.getIrCode(), pickCode.getName());
        }
    }

    private void findView() {
        mCodeListView = (ListView) findViewById(R.id.code_list);
        mStudyButton = (Button) findViewById(R.id.btn_study_code);
        mSelectButton = (Button) findViewById(R.id.btn_select_code);
    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mCodeList.isEmpty()) {
                    CommonUnit.toastShow(RmGroupButtonStudyActivity.this, R.string.hint_select_order);
                } else {
                    saveCodes();
                }
            }
        });

        mStudyButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The learned code is added with no name, so its row shows only its number.
                mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        // addStep ignores a null code, so a study that returns no data adds no
                        // step.
                        addStep(resultData.data, null);
                    }
                });
            }
        });

        mSelectButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                intent.putExtra("INTENT_EDIT_BUTTON", true);
                intent.setClass(RmGroupButtonStudyActivity.this, SelectSubRmListActivity.class);
                // Uses startActivity, so the pick comes back through onNewIntent, not
                // onActivityResult.
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        // A tap sets the delay before the step.
        mCodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CodeData codeData = mCodeList.get(position);
                // Delay stored in milliseconds, shown in seconds: 1500 opens at 1.5. The picker
                // ranges from 0 to 60.5 seconds in steps of 0.5.
                BLTimerAlert.showAlert(RmGroupButtonStudyActivity.this, R.drawable.dialog_timer_icon, codeData.getDelay() / 1000F,
                        0F, 60.5F, 0.5F, R.string.select_scene_space_time, R.string.format_second, new BLTimerAlert.OnAlertClick() {

                            @Override
                            public void onClick(String value) {
                                // Seconds back to milliseconds: "2.5" gives 2500; the int cast
                                // drops any fraction of a millisecond.
                                codeData.setDelay((int) (Float.parseFloat(value) * 1000));
                                mCodeAdapter.notifyDataSetChanged();
                            }
                        });
            }
        });

        // A long press removes the step.
        mCodeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                BLAlert.showAlert(RmGroupButtonStudyActivity.this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // Button 0 confirms; any other choice keeps the step.
                        if (whichButton == 0) {
                            mCodeList.remove(position);
                            mCodeAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /** The button's stored codes, when it already exists. */
    private void queryCodes() {
        try {
            mButtonDataDao = new ButtonDataDao(getHelper());
            mCodeDataDao = new CodeDataDao(getHelper());
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), mIndex);
            // Cleared even when the button has no row, so a new button starts with no steps.
            mCodeList.clear();
            if (buttonData != null) {
                // Steps keep the order queryCodeByButtonId returns, and that order is shown and
                // saved again.
                mCodeList.addAll(mCodeDataDao.queryCodeByButtonId(buttonData.getId()));
            }
            mCodeAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void addStep(byte[] irCode, String name) {
        if (irCode == null) {
            return;
        }
        CodeData codeData = new CodeData();
        codeData.setIrCode(irCode);
        codeData.setName(name);
        mCodeList.add(codeData);
        mCodeAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the button row when missing, as RmTvActivity does for a learned key, then replaces
     * its codes with fresh rows in list order. Picked steps are copies, so the other remote keeps
     * its own code rows.
     */
    private void saveCodes() {
        try {
            // Looked up again at save time rather than kept from the load.
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), mIndex);
            if (buttonData == null) {
                buttonData = new ButtonData();
                List<ButtonData> list = mButtonDataDao.queryForAll();
                if (list == null || list.isEmpty()) {
                    buttonData.setId(1L);
                } else {
                    // Next id: the last row's id plus one, so 9 gives 10; an empty table starts at
                    // 1.
                    buttonData.setId(list.get(list.size() - 1).getId() + 1L);
                }
                // Index 2 and indexes from 200 up get the default custom name; other new rows have
                // no name.
                if (mIndex == 2 || mIndex >= 200) {
                    buttonData.setName(getString(R.string.custom));
                }
                buttonData.setIndex(mIndex);
                buttonData.setSubIRId(mSubIRTableData.getId());
                // Same icon_<id>.png form that the button editor gives a new row.
                buttonData.setBackground("icon_" + buttonData.getId() + ".png");
                mButtonDataDao.createOrUpdate(buttonData);
            }
            // All old rows are deleted before the new ones are written, so steps removed from the
            // list also leave storage.
            mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
            for (int i = 0; i < mCodeList.size(); i++) {
                CodeData step = mCodeList.get(i);
                CodeData codeData = new CodeData();
                codeData.setButtonId(buttonData.getId());
                codeData.setIrCode(step.getIrCode());
                codeData.setName(step.getName());
                codeData.setDelay(step.getDelay());
                // Order is the list position, 0 for the first step, which fixes the send sequence.
                codeData.setOrder(i);
                mCodeDataDao.createOrUpdate(codeData);
            }
            CommonUnit.toastShow(this, R.string.save_success);
            // The screen is left only after every step is written; on SQLException it stays open
            // with the list intact.
            back();
        } catch (SQLException e) {
            e.printStackTrace();
            CommonUnit.toastShow(this, R.string.save_fail);
        }
    }

    /** One row a step: its number and name, and the delay before it. */
    class CodeAdapter extends ArrayAdapter<CodeData> {

        private LayoutInflater mInflater;

        public CodeAdapter(Context context, List<CodeData> objects) {
            // Resource 0 because getView inflates its own layout and never uses a default one.
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the list does not supply layout params for the
                // row's root.
                convertView = mInflater.inflate(R.layout.rm_group_code_item_layout, null);
                holder.name = (TextView) convertView.findViewById(R.id.code_name);
                holder.delay = (TextView) convertView.findViewById(R.id.code_delay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CodeData codeData = getItem(position);
            // Rows are numbered from 1: position 0 shows "1", or "1  name" when the step has a
            // name.
            String name = String.valueOf(position + 1);
            if (!TextUtils.isEmpty(codeData.getName())) {
                name = name + "  " + codeData.getName();
            }
            holder.name.setText(name);
            // Delay shown in seconds: 2500 ms shows 2.5.
            holder.delay.setText(getString(R.string.format_step_delay, String.valueOf(codeData.getDelay() / 1000F)));
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView delay;
        }
    }
}
