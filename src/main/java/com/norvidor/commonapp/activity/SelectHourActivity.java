/*
 * Lets the user pick a start and an end time of day on four cyclic wheels and returns both as
 * result extras. onCreate builds every adapter before setTime moves the wheels, so that
 * setCurrentItem lands inside each adapter's range. On Save, each hour and minute pair is turned
 * back into text by CommonUnit.toTime, and the screen closes through back().
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.view.NumericWheelAdapter;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.commonapp.view.WheelView;

/**
 * Picks a start and an end time. Receives the current values as "HH:mm" text under
 * "INTENT_START_TIME" and "INTENT_END_TIME" and returns the picked ones, in the same form, under
 * the same keys with RESULT_OK on Save. "INTENT_ACTION" (1 = SP2 low-tariff period, 2 = A1 rule
 * window) does not change the picker.
 */
public class SelectHourActivity extends TitleActivity {

    private WheelView mStartHourWheel;
    private WheelView mStartMinWheel;
    private WheelView mEndHourWheel;
    private WheelView mEndMinWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_hour_layout);
        setBackVisible();
        setTitle(R.string.set_time);
        findView();
        setListener();
        // Hours run 0 to 23 and minutes 0 to 59. Cyclic wheels let 23 scroll on to 00.
        initWheel(mStartHourWheel, 23);
        initWheel(mStartMinWheel, 59);
        initWheel(mEndHourWheel, 23);
        initWheel(mEndMinWheel, 59);
        // The adapters start at 0, so the item index equals the hour or minute.
        setTime(getIntent().getStringExtra("INTENT_START_TIME"), mStartHourWheel, mStartMinWheel);
        setTime(getIntent().getStringExtra("INTENT_END_TIME"), mEndHourWheel, mEndMinWheel);
    }

    private void findView() {
        mStartHourWheel = (WheelView) findViewById(R.id.wheel_start_hour);
        mStartMinWheel = (WheelView) findViewById(R.id.wheel_start_min);
        mEndHourWheel = (WheelView) findViewById(R.id.wheel_end_hour);
        mEndMinWheel = (WheelView) findViewById(R.id.wheel_end_min);
    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // getCurrentItem returns an index, which equals the value because each adapter
                // starts at 0. For example, indexes 7 and 5 are passed as hour 7, minute 5.
                intent.putExtra("INTENT_START_TIME", CommonUnit.toTime(mStartHourWheel.getCurrentItem(), mStartMinWheel.getCurrentItem()));
                intent.putExtra("INTENT_END_TIME", CommonUnit.toTime(mEndHourWheel.getCurrentItem(), mEndMinWheel.getCurrentItem()));
                // A result is set only on Save; leaving through the back button returns no extras.
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }

    private void initWheel(WheelView wheelView, int max) {
        // "%02d" pads each value to two digits, so 5 shows as 05.
        wheelView.setAdapter(new NumericWheelAdapter(0, max, "%02d"));
        wheelView.setCyclic(true);
        // Five items are shown at once.
        wheelView.setVisibleItems(5);
    }

    /** Shows "H:M" text on the two wheels; text that does not parse leaves them at 0. */
    private void setTime(String time, WheelView hourWheel, WheelView minWheel) {
        try {
            // A null time throws on split, and text without a colon throws on times[1]; both are
            // swallowed. The steps run in order, so "08:xx" still moves the hour wheel to 8 before
            // the minute parse fails. Trimming lets " 8: 30" parse as 8 and 30.
            String[] times = time.split(":");
            hourWheel.setCurrentItem(Integer.parseInt(times[0].trim()));
            minWheel.setCurrentItem(Integer.parseInt(times[1].trim()));
        } catch (Exception e) {
        }
    }
}
