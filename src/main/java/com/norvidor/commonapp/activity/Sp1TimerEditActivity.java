/*
 * Builds one SP1 periodic task from an on half, an off half and a weekday mask, then sends the
 * device's whole task list with that task replaced or appended. initView fills the fields either
 * with defaults or with the stored task, turning device-clock times into phone time by subtracting
 * RmtApplaction.mTimeDiff. The pickers, the enable buttons and A1SelectWeeksActivity change those
 * fields, and refreshTimeView redraws the two halves. saveTimeTask builds a fresh task, converts
 * its times back by adding mTimeDiff, and hands the list to editTimer. editTimer stores the list
 * on the device object only after the SP1 replies with code 0.
 */
package com.norvidor.commonapp.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.EditSp1TimerUnit;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;

/**
 * Edits one periodic task of the SP1 in RmtApplaction.mControlDevice: the task at
 * "INTENT_POSITION" of its list, or a new one when the position is the list size. Times are
 * picked in phone time and stored in the device clock (+ mTimeDiff); a switched-off half keeps an
 * out-of-range time. Save sends the whole list and closes once the SP1 accepts it.
 */
public class Sp1TimerEditActivity extends TitleActivity {

    /** Hour and minute outside 0-23 / 0-59: the half is not set. */
    private static final int UNSET_HOUR = 30;
    /**
     * These two values are written for a switched-off half; isTimeSet rejects them on load, so
     * that half reads back as off.
     */
    private static final int UNSET_MIN  = 62;

    private ManageDevice   mControldDevice;
    /**
     * Index into the device's SP1 task list; any value equal to or above the list size means a new
     * task is added.
     */
    private int            mEditPostion;
    private boolean        mAddNewTask;

    private RelativeLayout mOnTimeLayout;
    private RelativeLayout mOffTimeLayout;
    private TextView       mOnTextView;
    private TextView       mOffTextView;
    private Button         mOnEnableButton;
    private Button         mOffEnableButton;
    private LinearLayout   mSetWeekLayout;
    private TextView       mWeeksText;

    /**
     * When a half is false it is saved with UNSET_HOUR/UNSET_MIN, but its selected hour and minute
     * are kept.
     */
    private boolean        mOnEnable  = true;
    private boolean        mOffEnable = true;
    private int            mSelectOnHour;
    private int            mSelectOnMin;
    private int            mSelectOffHour;
    private int            mSelectOffMin;
    /**
     * No control on this screen changes this value: an edited task keeps its own enable flag, and
     * a new task gets 1.
     */
    private int            mEnable = 1;
    private int[]          mWeeks = new int[7];    // 周期，1为勾选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_timer_edit_layout);
        setBackVisible();
        setTitle(R.string.period_task);
        mControldDevice = RmtApplaction.mControlDevice;
        // A missing extra gives 0, which edits the first task, or adds a task when the list is
        // empty.
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        mAddNewTask = mEditPostion >= mControldDevice.getSp1PeriodicTaskList().size();
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mOnTimeLayout = (RelativeLayout) findViewById(R.id.on_time_layout);
        mOffTimeLayout = (RelativeLayout) findViewById(R.id.off_time_layout);
        mOnTextView = (TextView) findViewById(R.id.on_time);
        mOffTextView = (TextView) findViewById(R.id.off_time);
        mOnEnableButton = (Button) findViewById(R.id.on_enable_button);
        mOffEnableButton = (Button) findViewById(R.id.off_enable_button);
        mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
        mWeeksText = (TextView) findViewById(R.id.weeks);
    }

    private void setListener() {
        mOnEnableButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only the flag flips and the selected time stays, so turning a half back on
                // restores its last time.
                mOnEnable = !mOnEnable;
                refreshTimeView();
            }
        });
        mOffEnableButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mOffEnable = !mOffEnable;
                refreshTimeView();
            }
        });
        mOnTimeLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The picker opens at the current selection in 24-hour mode, and choosing a time
                // also turns that half on.
                new TimePickerDialog(Sp1TimerEditActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mSelectOnHour = hourOfDay;
                        mSelectOnMin = minute;
                        mOnEnable = true;
                        refreshTimeView();
                    }
                }, mSelectOnHour, mSelectOnMin, true).show();
            }
        });
        mOffTimeLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                new TimePickerDialog(Sp1TimerEditActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mSelectOffHour = hourOfDay;
                        mSelectOffMin = minute;
                        mOffEnable = true;
                        refreshTimeView();
                    }
                }, mSelectOffHour, mSelectOffMin, true).show();
            }
        });
        mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // A clone is passed, so mWeeks changes only when a result comes back to
                // onActivityResult under request code 2.
                intent.putExtra("INTENT_ADD_TIMER", mWeeks.clone());
                intent.setClass(Sp1TimerEditActivity.this, A1SelectWeeksActivity.class);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            int[] tmpWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
            // Copies no more than both lengths allow, so a shorter or longer array cannot overrun
            // mWeeks; entries it does not reach keep their old values.
            for (int i = 0; i < tmpWeeks.length && i < mWeeks.length; i++) {
                mWeeks[i] = tmpWeeks[i];
            }
            mWeeksText.setText(getweeks(mWeeks));
        }
    }

    /** A new task starts at the current phone time, on and off, once. */
    private void initView() {
        mSelectOnHour = CommonUnit.getPhoneHour();
        mSelectOnMin = CommonUnit.getPhoneMin();
        mSelectOffHour = mSelectOnHour;
        mSelectOffMin = mSelectOnMin;
        if (!mAddNewTask) {
            BLSP1PeriodicTaskInfo task = mControldDevice.getSp1PeriodicTaskList().get(mEditPostion);
            mEnable = task.enable;
            // A half stored with an out-of-range time, such as UNSET_HOUR:UNSET_MIN, loads as off
            // and keeps the phone-time default in its picker.
            mOnEnable = isTimeSet(task.onHour, task.onMin);
            if (mOnEnable) {
                // Converts device clock to phone time; for example, with mTimeDiff at 3,600,000
                // ms, a stored 08:30 shows as 07:30.
                long onTime = CommonUnit.changeDataToMill(task.onHour, task.onMin) - RmtApplaction.mTimeDiff;
                mSelectOnHour = CommonUnit.getHourByMill(onTime);
                mSelectOnMin = CommonUnit.getMinByMill(onTime);
            }
            mOffEnable = isTimeSet(task.offHour, task.offMin);
            if (mOffEnable) {
                long offTime = CommonUnit.changeDataToMill(task.offHour, task.offMin) - RmtApplaction.mTimeDiff;
                mSelectOffHour = CommonUnit.getHourByMill(offTime);
                mSelectOffMin = CommonUnit.getMinByMill(offTime);
            }
            if (task.weeks != null) {
                // Copies at most 7 flags; with a null array or fewer flags, the remaining days
                // stay 0.
                System.arraycopy(task.weeks, 0, mWeeks, 0, Math.min(task.weeks.length, 7));
            }
        }
        refreshTimeView();
        mWeeksText.setText(getweeks(mWeeks));
    }

    /**
     * True only for hour 0-23 and minute 0-59; UNSET_HOUR and UNSET_MIN fail both tests.
     */
    private boolean isTimeSet(int hour, int min) {
        return hour >= 0 && hour < 24 && min >= 0 && min < 60;
    }

    private void refreshTimeView() {
        if (mOnEnable) {
            mOnTextView.setText(CommonUnit.toTime(mSelectOnHour, mSelectOnMin));
            mOnEnableButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mOnTextView.setText(R.string.err_time);
            mOnEnableButton.setBackgroundResource(R.drawable.switch_off);
        }
        if (mOffEnable) {
            mOffTextView.setText(CommonUnit.toTime(mSelectOffHour, mSelectOffMin));
            mOffEnableButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            mOffTextView.setText(R.string.err_time);
            mOffEnableButton.setBackgroundResource(R.drawable.switch_off);
        }
    }

    /**
     * Joins the names of the checked days with commas. No checked day gives run_one_time and all
     * checked gives every_day. For example, flags 1,0,1,0,0,0,0 give the first and third names of
     * week_array joined by one comma.
     */
    private String getweeks(int[] weeks) {
        String[] weeksDay = getResources().getStringArray(R.array.week_array);
        StringBuffer weekDay = new StringBuffer();
        boolean all = true;
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                weekDay.append(weeksDay[i]).append(",");
            } else {
                all = false;
            }
        }
        // The empty test comes first. A non-empty buffer always ends in a comma, so cutting at
        // lastIndexOf removes exactly that trailing one.
        return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay
                .toString().substring(0, weekDay.toString().lastIndexOf(","));
    }

    private void saveTimeTask() {
        // A new task object replaces the edited one, so the device's list stays as it is until
        // the SP1 accepts the new one.
        ArrayList<BLSP1PeriodicTaskInfo> sp1TimerList = new ArrayList<BLSP1PeriodicTaskInfo>();
        // A shallow copy: it holds the same task objects, but adding or replacing entries in it
        // leaves the device's list as it is.
        sp1TimerList.addAll(mControldDevice.getSp1PeriodicTaskList());

        BLSP1PeriodicTaskInfo task = new BLSP1PeriodicTaskInfo();
        task.enable = mEnable;
        if (mOnEnable) {
            // The inverse of the conversion in initView; with mTimeDiff at 3,600,000 ms, a chosen
            // 07:30 is stored as 08:30.
            long onTime = CommonUnit.changeDataToMill(mSelectOnHour, mSelectOnMin) + RmtApplaction.mTimeDiff;
            task.onHour = CommonUnit.getHourByMill(onTime);
            task.onMin = CommonUnit.getMinByMill(onTime);
        } else {
            task.onHour = UNSET_HOUR;
            task.onMin = UNSET_MIN;
        }
        if (mOffEnable) {
            long offTime = CommonUnit.changeDataToMill(mSelectOffHour, mSelectOffMin) + RmtApplaction.mTimeDiff;
            task.offHour = CommonUnit.getHourByMill(offTime);
            task.offMin = CommonUnit.getMinByMill(offTime);
        } else {
            task.offHour = UNSET_HOUR;
            task.offMin = UNSET_MIN;
        }
        // Neither half of the saved task is marked as done.
        task.onTimeDone = 0;
        task.offTimeDone = 0;
        // Cloned so that later changes to mWeeks do not reach the task once it is in the list
        // being sent.
        task.weeks = mWeeks.clone();

        if (mAddNewTask) {
            sp1TimerList.add(task);
        } else {
            // Replaces the entry at mEditPostion; a new task is appended instead.
            sp1TimerList.set(mEditPostion, task);
        }
        editTimer(sp1TimerList);
    }

    private void editTimer(final ArrayList<BLSP1PeriodicTaskInfo> sp1TimerList) {
        // EditSp1TimerUnit sends the whole list. The dialog shown in onPreExecute is dismissed
        // first in onPostExecute.
        new EditSp1TimerUnit(this).editTimer(mControldDevice, sp1TimerList, new AsyncTaskCallBack() {

            private MyProgressDialog myProgressDialog = null;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp1TimerEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if (resultData != null && resultData.resultCode == 0) {
                    // Only a code-0 reply stores the new list on the device object and closes the
                    // screen. On an error or no reply the screen stays open with its edits kept,
                    // so Save can be pressed again.
                    mControldDevice.setSp1PeriodicTaskList(sp1TimerList);
                    back();
                } else if (resultData != null) {
                    CommonUnit.toastShow(Sp1TimerEditActivity.this, ErrCodeParseUnit.parser(Sp1TimerEditActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(Sp1TimerEditActivity.this, R.string.err_network);
                }
            }
        });
    }
}
