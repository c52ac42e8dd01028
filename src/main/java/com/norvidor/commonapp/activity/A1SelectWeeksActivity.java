/*
 * Shows the seven weekday names as a multiple-choice list, checks the rows whose incoming flag is
 * 1, and on Save reads the checks back into the same array and returns it. The input is copied
 * into a fixed int[7], so a shorter array leaves the remaining days unselected and a longer one is
 * cut at seven.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.view.OnSingleClickListener;

/**
 * Weekday picker. Receives the current flags as int[7] under "INTENT_ADD_TIMER" (1 = selected,
 * index i is week_array[i]) and returns the edited flags under the same key with RESULT_OK on
 * Save. Back returns nothing, so the caller keeps its days.
 */
public class A1SelectWeeksActivity extends TitleActivity {

  private ListView  mWeeksList;
  private int[]     mWeeks = new int[7];    // 周期，1为勾选

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a1_select_weeks_layout);
    setBackVisible();
    setTitle(R.string.select_weeks);
    int[] weeks = getIntent().getIntArrayExtra("INTENT_ADD_TIMER");
    if (weeks != null) {
      System.arraycopy(weeks, 0, mWeeks, 0, Math.min(weeks.length, 7));
    }
    findView();
    setListener();
    initView();
  }

  private void findView() {
    mWeeksList = (ListView) findViewById(R.id.weeks_list);
  }

  private void setListener() {
    setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

      @Override
      public void doOnClick(View v) {
        for (int i = 0; i < mWeeks.length; i++) {
          // Rows are read by position, so week_array must list the days in flag order; for
          // example, checks on rows 0 and 6 give {1,0,0,0,0,0,1}.
          mWeeks[i] = mWeeksList.isItemChecked(i) ? 1 : 0;
        }
        Intent intent = new Intent();
        intent.putExtra("INTENT_ADD_TIMER", mWeeks);
        setResult(RESULT_OK, intent);
        back();
      }
    });
  }

  private void initView() {
    String[] weeksDay = getResources().getStringArray(R.array.week_array);
    mWeeksList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    mWeeksList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, weeksDay));
    // Both bounds are checked, so a week_array with fewer than seven entries does not index past
    // the list.
    for (int i = 0; i < mWeeks.length && i < weeksDay.length; i++) {
      mWeeksList.setItemChecked(i, mWeeks[i] == 1);
    }
  }
}
