/*
 * Edits the time-trigger settings of an IFTTT object handed in under INTENT_ACTION: whether the
 * time condition is on, its start and end hour and minute, and its weekday set. Start and end
 * times are picked in SelectHourActivity (request 1) and weekdays in A1SelectWeeksActivity
 * (request 2). onActivityResult copies their results back into the views and into mWeeks. Nothing
 * is written to mIfttt until Save, which parses the displayed times, stores the enable flag and
 * weeks, and returns the object as the RESULT_OK extra.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.eair.IFTTT;

public class A1SetTimeActivity extends TitleActivity {

  private LinearLayout  mSetWeekLayout;
  private LinearLayout  mTimeLayout;
  private TextView      mStartTime;
  private TextView      mEndTime;
  private TextView      mWeekTime;
  private CheckBox      mTimeEnableBox;
  private String[]      mWeeksDay;
  private int[]         mWeeks = new int[7];    // 周期，1为勾选
  private IFTTT         mIfttt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a1_set_time_layout);
    setBackVisible();
    setTitle(R.string.set_time);
    // The caller must pass an IFTTT with non-null start and end time info, because onCreate and
    // initView dereference both right away.
    mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
    mWeeksDay = getResources().getStringArray(R.array.week_array);
    // Copies the seven weekday flags so the week picker edits a private array, and the stored
    // weeks change only on Save. The source array needs at least seven entries.
    System.arraycopy(mIfttt.mStartEairTimeInfo.weeks, 0, mWeeks, 0, 7);
    // Views must be bound before listeners are attached and before initView fills them.
    findView();
    setListener();
    initView();
  }

  private void findView() {
    mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
    mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
    mStartTime = (TextView) findViewById(R.id.start_time);
    mEndTime = (TextView) findViewById(R.id.end_time);
    mWeekTime = (TextView) findViewById(R.id.weeks);
    mTimeEnableBox = (CheckBox) findViewById(R.id.btn_time_enable);
  }

  private void setListener() {
    mTimeEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking hides the start/end row. The weekday row stays visible but ignores taps while
        // unchecked.
        if (isChecked) {
          mTimeLayout.setVisibility(View.VISIBLE);
        } else {
          mTimeLayout.setVisibility(View.GONE);
        }
      }
    });
    mTimeLayout.setOnClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_ACTION", mIfttt);
        intent.setClass(A1SetTimeActivity.this, SelectHourActivity.class);
        intent.putExtra("INTENT_ACTION", 2);
        intent.putExtra("INTENT_START_TIME", mStartTime.getText().toString());
        intent.putExtra("INTENT_END_TIME", mEndTime.getText().toString());
        // Request code 1 is matched in onActivityResult to read back the two time strings.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
      }
    });
    mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        // Weekdays can be chosen only while the time condition is enabled.
        if (mTimeEnableBox.isChecked()) {
          Intent intent = new Intent();
          intent.putExtra("INTENT_ADD_TIMER", mWeeks);
          intent.setClass(A1SetTimeActivity.this, A1SelectWeeksActivity.class);
          // Request code 2 returns the edited weekday array under INTENT_ADD_TIMER.
          startActivityForResult(intent, 2);
          overridePendingTransition(R.anim.roll_up, R.anim.roll);
        }
      }
    });

    setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
      @Override
      public void doOnClick(View v) {
        if (mTimeEnableBox.isChecked()) {
          mIfttt.timeEnable = 1;
        } else {
          mIfttt.timeEnable = 0;
        }
        // Each displayed time is split on ':' into hour and minute, so "07:30" gives hour 7 and
        // minute 30. If parsing throws, the remaining fields keep their previous values, and a bad
        // start time also skips the end time.
        try {
          String[] onTime = mStartTime.getText().toString().split(":");
          mIfttt.mStartEairTimeInfo.hour = Integer.parseInt(onTime[0]);
          mIfttt.mStartEairTimeInfo.minute = Integer.parseInt(onTime[1]);

          String[] closeTime = mEndTime.getText().toString().split(":");
          mIfttt.mEndEairTimeInfo.hour = Integer.parseInt(closeTime[0]);
          mIfttt.mEndEairTimeInfo.minute = Integer.parseInt(closeTime[1]);
        } catch (Exception e) {
        }
        // Both time infos receive the same array reference, so they share one weekday set.
        mIfttt.mStartEairTimeInfo.weeks = mWeeks;
        mIfttt.mEndEairTimeInfo.weeks = mWeeks;

        Intent intent = new Intent();
        intent.putExtra("INTENT_ACTION", mIfttt);
        setResult(RESULT_OK, intent);
        back();
      }
    });
  }

  private void initView() {
    if (mIfttt.timeEnable == 1) {
      mTimeLayout.setVisibility(View.VISIBLE);
      mTimeEnableBox.setChecked(true);
    } else {
      mTimeLayout.setVisibility(View.GONE);
      mTimeEnableBox.setChecked(false);
    }
    mStartTime.setText(CommonUnit.toTime(mIfttt.mStartEairTimeInfo.hour, mIfttt.mStartEairTimeInfo.minute));
    mEndTime.setText(CommonUnit.toTime(mIfttt.mEndEairTimeInfo.hour, mIfttt.mEndEairTimeInfo.minute));
    mWeekTime.setText(getweeks(mWeeks));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == 1) {
        String startTime = data.getStringExtra("INTENT_START_TIME");
        String endTime = data.getStringExtra("INTENT_END_TIME");
        mStartTime.setText(startTime);
        mEndTime.setText(endTime);
      } else if (requestCode == 2) {
        // The returned array replaces mWeeks as a whole, and the summary text is rebuilt from it.
        mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
        mWeekTime.setText(getweeks(mWeeks));
      }
    }
  }

  /**
   * Builds the weekday summary. No flag set gives the run-one-time text, and all flags set gives
   * the every-day text. Otherwise it joins the names of the checked days with commas and cuts the
   * trailing comma at lastIndexOf. For flags {1,0,1,0,0,0,0} it yields the first and third
   * week_array names separated by a comma. mWeeksDay needs at least as many entries as weeks.
   */
  private String getweeks(int[] weeks) {
    StringBuffer weekDay = new StringBuffer();
    boolean all = true;
    for (int i = 0; i < weeks.length; i++) {
      if (weeks[i] == 1) {
        weekDay.append(mWeeksDay[i]).append(",");
      } else {
        all = false;
      }
    }
    return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay
        .toString().substring(0, weekDay.toString().lastIndexOf(","));
  }

}
