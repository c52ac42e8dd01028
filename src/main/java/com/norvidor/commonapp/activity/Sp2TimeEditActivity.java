/*
 * onCreate reads which list, which position and whether to add. initView then loads the picked
 * times from the existing task, converting the stored device clock back to phone time by
 * subtracting RmtApplaction.mTimeDiff. The switches, time pickers and weekday screen only change
 * fields of this activity; nothing reaches the device until Save. saveTimeTask then copies both
 * task lists, builds a fresh task in device time, and appends it or puts it at the edited
 * position. saveTimerTask sends the lists, the device's stored lists are replaced only after the
 * plug accepts them, and the screen then closes.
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

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.EditSp2TimerUnit;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;

/**
 * Edits one task of the SP2-family plug in RmtApplaction.mControlDevice. "INTENT_EDIT_TYPE" 1 is a
 * periodic task (on/off times of day and weekdays), 2 a one-shot task (an on and an off moment,
 * each at the next occurrence of the picked time); "INTENT_POSITION" is its index, and
 * "INTENT_ADD_TIME_NEW" adds a new one. Times are picked in phone time and stored in the device
 * clock (+ mTimeDiff). Save sends both lists, as SpMiniDelayTimeEditActivity does.
 */
public class Sp2TimeEditActivity extends TitleActivity {

    /**
     * Values of the "INTENT_EDIT_TYPE" extra; anything other than TASK_TIMER is treated as a
     * periodic task.
     */
    private static final int TASK_PERIOD = 1;
    private static final int TASK_TIMER  = 2;

    /** A list holds at most this many tasks. */
    private static final int MAX_TASK_SIZE = 8;

    /** Hour and minute outside 0-23 / 0-59: the half is not set. */
    private static final int UNSET_HOUR = 30;
    /**
     * Written for a disabled half of a periodic task; isTimeSet reads any out-of-range pair, these
     * included, as not set.
     */
    private static final int UNSET_MIN  = 62;

    /**
     * One day in milliseconds, used to move a time that has already passed to the next day.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    private ManageDevice   mControldDevice;
    /**
     * Index into the periodic or one-shot list, chosen by mEditType; not used when mAddNewTask is
     * true.
     */
    private int            mEditPostion;
    private int            mEditType;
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
     * Whether the on half and the off half of the task are active; a disabled half keeps its
     * picked time, so switching it back on shows the same time.
     */
    private boolean        mOnEnable  = true;
    private boolean        mOffEnable = true;
    /**
     * Picked times in phone time, hour 0-23 and minute 0-59.
     */
    private int            mSelectOnHour;
    private int            mSelectOnMin;
    private int            mSelectOffHour;
    private int            mSelectOffMin;
    /**
     * Enable flag of a periodic task, carried over from the edited task and 1 for a new one.
     */
    private int            mEnable = 1;
    /**
     * Index order follows R.array.week_array; all zero means the task runs once.
     */
    private int[]          mWeeks = new int[7];    // 周期，1为勾选

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_timer_edit_layout);
        setBackVisible();
        mControldDevice = RmtApplaction.mControlDevice;
        // The default 0 lets an add request omit the position.
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        mEditType = getIntent().getIntExtra("INTENT_EDIT_TYPE", TASK_PERIOD);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", false);
        setTitle(mEditType == TASK_TIMER ? R.string.time_task : R.string.period_task);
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
        // A one-shot task has no weekdays.
        if (mEditType == TASK_TIMER) {
            mSetWeekLayout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mOnEnableButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only the flag flips; the time fields are kept.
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
                new TimePickerDialog(Sp2TimeEditActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mSelectOnHour = hourOfDay;
                        mSelectOnMin = minute;
                        // Picking a time also switches that half on.
                        mOnEnable = true;
                        refreshTimeView();
                    }
                }, mSelectOnHour, mSelectOnMin, true).show();
            }
        });
        mOffTimeLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                new TimePickerDialog(Sp2TimeEditActivity.this, new TimePickerDialog.OnTimeSetListener() {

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
                // A copy goes out, so mWeeks changes only when the weekday screen returns
                // RESULT_OK with request code 2.
                intent.putExtra("INTENT_ADD_TIMER", mWeeks.clone());
                intent.setClass(Sp2TimeEditActivity.this, A1SelectWeeksActivity.class);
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
        // A cancelled weekday screen leaves mWeeks as it was.
        if (resultCode == RESULT_OK && requestCode == 2) {
            int[] tmpWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
            // Copying is bounded by both lengths, so a returned array of another size neither
            // overflows mWeeks nor fails.
            for (int i = 0; i < tmpWeeks.length && i < mWeeks.length; i++) {
                mWeeks[i] = tmpWeeks[i];
            }
            mWeeksText.setText(getweeks(mWeeks));
        }
    }

    /** A new task starts at the current phone time, on and off, once. */
    private void initView() {
        // These defaults stay for a new task and for any half that an existing task leaves unset.
        mSelectOnHour = CommonUnit.getPhoneHour();
        mSelectOnMin = CommonUnit.getPhoneMin();
        mSelectOffHour = mSelectOnHour;
        mSelectOffMin = mSelectOnMin;
        if (!mAddNewTask) {
            if (mEditType == TASK_TIMER) {
                // mEditPostion must be a valid index into the one-shot list here, as it must be
                // for the periodic list below.
                BLSP2TimerTaskInfo task = mControldDevice.getSp2TimerTaskInfoList().get(mEditPostion);
                mOnEnable = task.onEnable == 1;
                // Device clock to phone clock: with mTimeDiff one hour, a stored 09:00 is shown as
                // 08:00. Only hour and minute are kept, and the date is recomputed on save.
                long onTime = CommonUnit.changeDataToMill(task.onTime.year, task.onTime.month, task.onTime.day,
                        task.onTime.hour, task.onTime.minute) - RmtApplaction.mTimeDiff;
                mSelectOnHour = CommonUnit.getHourByMill(onTime);
                mSelectOnMin = CommonUnit.getMinByMill(onTime);
                mOffEnable = task.offEnable == 1;
                long offTime = CommonUnit.changeDataToMill(task.offTime.year, task.offTime.month, task.offTime.day,
                        task.offTime.hour, task.offTime.minute) - RmtApplaction.mTimeDiff;
                mSelectOffHour = CommonUnit.getHourByMill(offTime);
                mSelectOffMin = CommonUnit.getMinByMill(offTime);
            } else {
                BLSP2PeriodicTaskInfo task = mControldDevice.getSp2PeriodicTaskList().get(mEditPostion);
                mEnable = task.enable;
                // A half stored with UNSET_HOUR and UNSET_MIN, or any other out-of-range value,
                // comes back disabled and keeps the default time.
                mOnEnable = isTimeSet(task.onHour, task.onMin);
                if (mOnEnable) {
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
                    // At most 7 entries are copied, and a null array leaves all days unchecked.
                    System.arraycopy(task.weeks, 0, mWeeks, 0, Math.min(task.weeks.length, 7));
                }
                // Editing the list's disabled placeholder makes it a real task.
                if (!mOnEnable && !mOffEnable) {
                    mEnable = 1;
                    mOnEnable = true;
                    mOffEnable = true;
                }
            }
        }
        refreshTimeView();
        mWeeksText.setText(getweeks(mWeeks));
    }

    private boolean isTimeSet(int hour, int min) {
        // E.g. 23:59 counts as set, and 30:62 does not.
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
     * Joins the names of the checked days from week_array with commas. None checked gives
     * run_one_time and all checked gives every_day; otherwise, e.g., days 0 and 2 give the first
     * and third names, with the trailing comma cut off.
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
        return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay
                .toString().substring(0, weekDay.toString().lastIndexOf(","));
    }

    /** The next moment, from now on, at hour:min phone time, in the device clock. */
    private long nextDeviceTime(int hour, int min) {
        // If the result lies before now, one day is added: e.g. at 18:00 a picked 07:30 becomes
        // 07:30 tomorrow. mTimeDiff then shifts it into the device clock.
        long time = CommonUnit.changeDataToMill(hour, min);
        if (time < System.currentTimeMillis()) {
            time += ONE_DAY;
        }
        return time + RmtApplaction.mTimeDiff;
    }

    private void saveTimeTask() {
        // New task objects replace the edited ones, so the device's lists stay as they are until
        // the plug accepts the new ones.
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
        sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());

        if (mEditType == TASK_TIMER) {
            // The limit applies only when adding; an edit replaces an entry in place and cannot
            // grow the list.
            if (mAddNewTask && sp2TimerInfos.size() >= MAX_TASK_SIZE) {
                CommonUnit.toastShow(this, R.string.error_max_8_time_list);
                return;
            }
            BLSP2TimerTaskInfo task = new BLSP2TimerTaskInfo();
            task.onEnable = mOnEnable ? 1 : 0;
            task.offEnable = mOffEnable ? 1 : 0;
            // Both halves get a date even when disabled; the enable flags set above mark which
            // half is active.
            long onTime = nextDeviceTime(mSelectOnHour, mSelectOnMin);
            task.onTime.year = CommonUnit.getYearByMill(onTime);
            task.onTime.month = CommonUnit.getMonthByMill(onTime);
            task.onTime.day = CommonUnit.getDayByMill(onTime);
            task.onTime.hour = CommonUnit.getHourByMill(onTime);
            task.onTime.minute = CommonUnit.getMinByMill(onTime);
            long offTime = nextDeviceTime(mSelectOffHour, mSelectOffMin);
            task.offTime.year = CommonUnit.getYearByMill(offTime);
            task.offTime.month = CommonUnit.getMonthByMill(offTime);
            task.offTime.day = CommonUnit.getDayByMill(offTime);
            task.offTime.hour = CommonUnit.getHourByMill(offTime);
            task.offTime.minute = CommonUnit.getMinByMill(offTime);
            if (mAddNewTask) {
                sp2TimerInfos.add(task);
            } else {
                // Replaces the entry at the edited position; the old task object is not changed.
                sp2TimerInfos.set(mEditPostion, task);
            }
        } else {
            if (mAddNewTask) {
                // Sp2TimerListActivity puts a disabled placeholder (no times set) into an empty
                // list; it is dropped when a real task is added.
                for (int i = sp2PeriodicTasks.size() - 1; i >= 0; i--) {
                    BLSP2PeriodicTaskInfo old = sp2PeriodicTasks.get(i);
                    if (old.enable == 0 && !isTimeSet(old.onHour, old.onMin) && !isTimeSet(old.offHour, old.offMin)) {
                        sp2PeriodicTasks.remove(i);
                    }
                }
                // Checked after placeholders are dropped, so they do not count toward the limit of
                // 8.
                if (sp2PeriodicTasks.size() >= MAX_TASK_SIZE) {
                    CommonUnit.toastShow(this, R.string.error_max_8_time_list);
                    return;
                }
            }
            BLSP2PeriodicTaskInfo task = new BLSP2PeriodicTaskInfo();
            // Kept from the edited task, so saving leaves a disabled periodic task disabled unless
            // it was the placeholder.
            task.enable = mEnable;
            if (mOnEnable) {
                // Phone clock to device clock by adding mTimeDiff, the reverse of initView; only
                // the hour and minute of the result are stored.
                long onTime = CommonUnit.changeDataToMill(mSelectOnHour, mSelectOnMin) + RmtApplaction.mTimeDiff;
                task.onHour = CommonUnit.getHourByMill(onTime);
                task.onMin = CommonUnit.getMinByMill(onTime);
            } else {
                // A disabled half is stored as the out-of-range pair, which initView reads back as
                // unset.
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
            // Both done flags start at 0 on every saved task, edited or new.
            task.onTimeDone = 0;
            task.offTimeDone = 0;
            // A copy, so later changes to mWeeks do not reach the task being sent.
            task.weeks = mWeeks.clone();
            if (mAddNewTask) {
                sp2PeriodicTasks.add(task);
            } else {
                sp2PeriodicTasks.set(mEditPostion, task);
            }
        }
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
    }

    /**
     * Sends the complete periodic and one-shot lists together, showing a progress dialog from
     * onPreExecute until the reply.
     */
    private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        editSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {

            private MyProgressDialog myProgressDialog = null;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2TimeEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if (resultData != null && resultData.resultCode == 0) {
                    // Only an accepted save replaces the device's stored lists with the sent ones
                    // and then leaves the screen. On failure the stored lists and this screen stay
                    // as they were, so the user can retry.
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    back();
                } else if (resultData != null) {
                    CommonUnit.toastShow(Sp2TimeEditActivity.this, ErrCodeParseUnit.parser(Sp2TimeEditActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(Sp2TimeEditActivity.this, R.string.err_network);
                }
            }
        });
    }
}
