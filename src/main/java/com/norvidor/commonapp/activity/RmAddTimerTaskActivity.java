/*
 * Builds RM2 timer tasks and sends the full list in one request. onCreate reads the device, the
 * sub remote, the button and the code extras, fills the hour and minute wheels and calls initView
 * for the default time and name. The weeks row hands mWeeks to A1SelectWeeksActivity, and
 * onActivityResult copies the answer back. Save checks the name first. saveTimerTask then collects
 * the codes through getCodes, appends one task per code to a copy of the device's list and sends
 * it; only a successful result writes that list back to mControlDevice.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.data.ButtonData;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.NumericWheelAdapter;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.commonapp.view.WheelView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a timer task to the RM2 in RmtApplaction.mControlDevice: at the picked hour and minute, on
 * the picked weekdays (none = once), the RM2 sends the code. The code is the byte[] extra
 * "INTENT_CODE_DATA" (an AC code) when present, otherwise the codes of the button
 * "INTENT_EDIT_BUTTON", one task per code. The whole list goes to the device, in its clock
 * (+ mTimeDiff), and replaces the device's list on success.
 */
public class RmAddTimerTaskActivity extends TitleActivity {

    /** The RM2 keeps at most this many timer tasks. */
    private static final int MAX_TIMER_SIZE = 15;

    private WheelView      mHourProgress;
    private WheelView      mMinProgress;
    private TextView       mWeeksText;
    private EditText       mTimerNameText;
    private LinearLayout   mSetWeekLayout;

    private ManageDevice   mControlDevice;
    private SubIRTableData mSubIRTableData;
    private ButtonData     mButtonData;
    private byte[]         mCode;
    /**
     * Seven entries, one per weekday in the order of R.array.week_array; every new task gets its
     * own clone, so later edits here never reach tasks already built.
     */
    private int[]          mWeeks = new int[7];    // 周期，1为勾选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_add_timer_task_layout);
        setBackVisible();
        setTitle(R.string.time_task);
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mButtonData = (ButtonData) getIntent().getSerializableExtra("INTENT_EDIT_BUTTON");
        mCode = getIntent().getByteArrayExtra("INTENT_CODE_DATA");
        findView();
        setListener();
        // Both wheels start at 0, so the selected item index equals the hour or minute.
        mHourProgress.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinProgress.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourProgress.setCyclic(true);
        mMinProgress.setCyclic(true);
        mHourProgress.setVisibleItems(5);
        mMinProgress.setVisibleItems(5);
        initView();
    }

    private void findView() {
        mHourProgress = (WheelView) findViewById(R.id.wheel_hour);
        mMinProgress = (WheelView) findViewById(R.id.wheel_min);
        mWeeksText = (TextView) findViewById(R.id.time);
        mTimerNameText = (EditText) findViewById(R.id.timer_name);
        mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The name is required; an empty field shows err_null_name and nothing is sent.
                if (!TextUtils.isEmpty(mTimerNameText.getText().toString())) {
                    saveTimerTask();
                } else {
                    CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.err_null_name);
                }
            }
        });

        mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // The picker works on a copy; mWeeks changes only in onActivityResult, and request
                // code 2 ties that result back to this row.
                intent.putExtra("INTENT_ADD_TIMER", mWeeks.clone());
                intent.setClass(RmAddTimerTaskActivity.this, A1SelectWeeksActivity.class);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            int[] tmpWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
            // Copies at most seven values; a shorter result leaves the remaining days as they
            // were, so mWeeks always stays seven long.
            for (int i = 0; i < tmpWeeks.length && i < mWeeks.length; i++) {
                mWeeks[i] = tmpWeeks[i];
            }
            mWeeksText.setText(getweeks(mWeeks));
        }
    }

    /** A new task defaults to ten minutes from now, once, named after the remote and button. */
    private void initView() {
        int hour = CommonUnit.getPhoneHour();
        // Example: at 23:55 min becomes 65 and wraps to 5, hour becomes 24 and the next check
        // wraps it to 0, giving 00:05.
        int min = CommonUnit.getPhoneMin() + 10;
        if (min >= 60) {
            min = min - 60;
            hour++;
        }
        if (hour >= 24) {
            hour = hour - 24;
        }
        mHourProgress.setCurrentItem(hour);
        mMinProgress.setCurrentItem(min);

        // Without a sub remote the name starts empty; with a named button it is the sub remote
        // name, a space, then the button name.
        String name = mSubIRTableData != null ? mSubIRTableData.getName() : "";
        if (mButtonData != null && !TextUtils.isEmpty(mButtonData.getName())) {
            name = name + " " + mButtonData.getName();
        }
        mTimerNameText.setText(name);
        mWeeksText.setText(getweeks(mWeeks));
    }

    private String getweeks(int[] week) {
        String selectWeek = "";
        String[] weeks = getResources().getStringArray(R.array.week_array);
        // Example: week {1,0,1,0,0,0,0} gives two spaces and the first day name, then two spaces
        // and the third; all zeros give the run_one_time text.
        for (int i = 0; i < week.length; i++) {
            if (week[i] == 1) {
                selectWeek += "  " + weeks[i];
            }
        }
        if (selectWeek.equals("")) {
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }

    /** The codes the task sends: the AC code extra, or the stored codes of the button. */
    private List<byte[]> getCodes() {
        List<byte[]> codes = new ArrayList<byte[]>();
        // The code extra takes priority, and the button's stored codes are read only when it is
        // absent. A database error is printed and leaves the list empty, which saveTimerTask
        // refuses with button_unstudy.
        if (mCode != null) {
            codes.add(mCode);
        } else if (mButtonData != null) {
            try {
                CodeDataDao codeDataDao = new CodeDataDao(getHelper());
                for (CodeData codeData : codeDataDao.queryCodeByButtonId(mButtonData.getId())) {
                    codes.add(codeData.getIrCode());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return codes;
    }

    private void saveTimerTask() {
        List<byte[]> codes = getCodes();
        if (codes.isEmpty()) {
            CommonUnit.toastShow(this, R.string.button_unstudy);
            return;
        }
        // Only the list is copied; the device's list changes once the device has accepted.
        final ArrayList<BLRM2TimerTaskInfo> timerList = new ArrayList<BLRM2TimerTaskInfo>();
        timerList.addAll(mControlDevice.getRm2TimerTaskInfoList());
        // Each code needs its own task slot. With 14 tasks on the device and a button of 2 codes,
        // 16 > 15, so the save is refused before anything is sent.
        if (timerList.size() + codes.size() > MAX_TIMER_SIZE) {
            CommonUnit.toastShow(this, R.string.err_timer_max_size);
            return;
        }

        // Phone time to device time.
        long time = CommonUnit.changeDataToMill(mHourProgress.getCurrentItem(), mMinProgress.getCurrentItem())
                + RmtApplaction.mTimeDiff;
        // All tasks of one save share the hour, minute, weekdays and name computed once above;
        // they differ only in irda.
        for (byte[] code : codes) {
            BLRM2TimerTaskInfo timerTask = new BLRM2TimerTaskInfo();
            timerTask.enable = 1;
            timerTask.hour = CommonUnit.getHourByMill(time);
            timerTask.minute = CommonUnit.getMinByMill(time);
            timerTask.weeks = mWeeks.clone();
            timerTask.name = mTimerNameText.getText().toString();
            timerTask.irda = code;
            timerList.add(timerTask);
        }

        BLRM2TimerConfig timerConfig = new BLRM2TimerConfig();
        timerConfig.timerList = timerList;
        // The whole list, old tasks plus the new ones, is encoded into one payload, so the request
        // replaces the device's list rather than appending to it.
        byte[] sendData = new BLNetworkDataParse().BLRM2SetTimerTaskListBytes(timerConfig);

        new NewModuleNetUnit().sendData(mControlDevice, sendData, new AsyncTaskCallBack() {

            // Created in onPreExecute and dismissed in onPostExecute, so those two callbacks must
            // arrive in that order.
            private MyProgressDialog myProgressDialog = null;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(RmAddTimerTaskActivity.this);
                myProgressDialog.setMessage(R.string.saving);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // resultCode 0 is success: the device's list is cleared and refilled from
                // timerList so it mirrors what was sent, then the screen closes. ErrCodeParseUnit
                // turns any other code into a message. A null result is reported as a network
                // error, and in both failure cases the stored list stays untouched.
                if (resultData != null && resultData.resultCode == 0) {
                    mControlDevice.getRm2TimerTaskInfoList().clear();
                    mControlDevice.getRm2TimerTaskInfoList().addAll(timerList);
                    CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.save_success);
                    back();
                } else if (resultData != null) {
                    CommonUnit.toastShow(RmAddTimerTaskActivity.this,
                            ErrCodeParseUnit.parser(RmAddTimerTaskActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(RmAddTimerTaskActivity.this, R.string.err_network);
                }
            }
        });
    }
}
