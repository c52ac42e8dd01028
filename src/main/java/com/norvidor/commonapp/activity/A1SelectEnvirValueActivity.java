/*
 * Shows the possible values of one environmental sensor and stores the picked value and trigger
 * direction in an IFTTT object, which then goes to A1AddIFTTTActivity. The sensor index and the
 * IFTTT come from the starting intent. initView fills the list with numeric ranges for temperature
 * and humidity and with resource arrays for the other sensors. The click listener turns a row
 * position back into a value; the end rows fix the direction, and middle rows ask for it in a
 * dialog.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.adapter.SensorValueAdapter;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.eair.IFTTT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Env setting
 */
public class A1SelectEnvirValueActivity extends TitleActivity {

    /**
     * the sensor type
     */
    public int mSensorType;

    private ListView mValueListView;
    private List<String> mSensorValueList = new ArrayList<String>();
    private SensorValueAdapter mSensorValueAdapter;
    private TextView mSelectHintText;

    /**
     * These bounds define the rows: temperature runs from -10 to 50 (61 rows) and humidity from 0
     * to 100 (101 rows).
     */
    public static final int MAX_HUM = 100;
    public static final int MIN_HUM = 0;
    public static final int MAX_TEM = 50;
    public static final int MIN_TEM = -10;
    /**
     * The dialog's two labels are rebuilt for the clicked row on every tap.
     */
    public String mDialogMsg[] = new String[2];
    private IFTTT mIfttt;
    public int mTriggerValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackVisible();
        setContentView(R.layout.a1_select_envir_value_layout);

        // If the extra is missing this falls back to 0, the temperature case; it also indexes
        // eair_sensor_array for the title.
        mSensorType = getIntent().getIntExtra("INTENT_SENSOR_TYPE", 0);
        mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
        findView();
        setListener();
        // The adapter is bound while the list is still empty; initView fills the list and then
        // calls notifyDataSetChanged.
        mSensorValueAdapter = new SensorValueAdapter(this, 0, mSensorValueList);
        mValueListView.setAdapter(mSensorValueAdapter);
        initView();
    }

    private void findView() {
        mSelectHintText = (TextView) findViewById(R.id.select_hint);
        mValueListView = (ListView) findViewById(R.id.environment_lsit);
    }

    private void setListener() {
        mValueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Turns the row back into a value. For temperature, row 35 gives 35 + (-10) = 25.
                // For humidity, the row equals the percent. Other sensors use the row index
                // itself.
                if (mSensorType == 0) {
                    mTriggerValue = position + MIN_TEM;
                } else if (mSensorType == 1) {
                    mTriggerValue = position + MIN_HUM;
                } else {
                    mTriggerValue = position;
                }

                // The first row always sends trigger 1 and the last row trigger 0, with no dialog;
                // every other row asks the user.
                if (position == 0) {
                    toActivity(mTriggerValue, 1);
                } else if (position == mSensorValueList.size() - 1) {
                    toActivity(mTriggerValue, 0);
                } else {
                    mDialogMsg[0] = getString(R.string.format_up,
                            mSensorValueList.get(position));
                    mDialogMsg[1] = getString(R.string.format_down,
                            mSensorValueList.get(position));
                    BLListAlert.showAlert(A1SelectEnvirValueActivity.this,
                            getString(R.string.select_change_trend),
                            mDialogMsg
                            , "", new BLListAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int whichButton) {
                                    // For sensor 3 the mapping is reversed, so choice 0 gives
                                    // trigger 1. For every other sensor, choice 0 gives 0 and
                                    // choice 1 gives 1.
                                    switch (whichButton) {
                                        case 0:
                                            if (mSensorType == 3) {
                                                toActivity(mTriggerValue,
                                                        1);
                                            } else {
                                                toActivity(mTriggerValue,
                                                        0);
                                            }

                                            break;
                                        case 1:
                                            if (mSensorType == 3) {
                                                toActivity(mTriggerValue,
                                                        0);
                                            } else {
                                                toActivity(mTriggerValue,
                                                        1);
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }, null);
                }
            }
        });
    }

    /**
     * Writes the sensor type, trigger and value into the IFTTT taken from the intent, hands it to
     * A1AddIFTTTActivity and closes this screen with back().
     */
    private void toActivity(int triggerValue, int sensorTrigger) {
        mIfttt.eairSensorType = mSensorType;
        mIfttt.eairTrigger = sensorTrigger;
        mIfttt.eairSensorValueInteger = triggerValue;
        Intent intent = new Intent();
        intent.putExtra("INTENT_ACTION", mIfttt);
        intent.setClass(A1SelectEnvirValueActivity.this, A1AddIFTTTActivity.class);
        startActivity(intent);
        back();
    }

    private void initView() {
        String airArray[] = getResources().getStringArray(R.array.eair_sensor_array);
        mSelectHintText.setText(getString(R.string.format_select_one_enviromental_param, airArray[mSensorType]));
        setTitle(getString(R.string.format_select_enviromental_param, airArray[mSensorType]));
        switch (mSensorType) {
            case 0:
                for (int i = MIN_TEM; i <= MAX_TEM; i++) {
                    mSensorValueList.add(getString(R.string.format_tem_unit, i + ""));
                }
                // Scrolls to row 28, which is 28 + (-10) = 18 degrees.
                mValueListView.setSelection(28);
                break;

            case 1:
                for (int i = MIN_HUM; i <= MAX_HUM; i++) {
                    mSensorValueList.add(getString(R.string.format_tem_percent, i + ""));
                }
                // Scrolls to row 30, which is 30 percent.
                mValueListView.setSelection(30);
                break;

            case 2:
                // For the array-based sensors the stored value is the row index, as mapped in the
                // click listener.
                mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.light_array)));
                break;

            case 3:
                mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.air_array)));
                break;

            case 4:
                mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.voice_array)));
                break;

            default:
                break;
        }
        mSensorValueAdapter.notifyDataSetChanged();
    }
}
