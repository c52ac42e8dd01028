/*
 * Creates or edits a cloud timer for a scene. The clock string is "HHmm" followed by seven 0/1
 * weekday flags. An existing timer arrives in `INTENT_SCENE_CONTENT`; without one, `initView`
 * builds a default ten minutes ahead that runs every day. Weekday choice round-trips through
 * `A1SelectWeeksActivity` with request code 2 and updates `mWeeks`. Save posts the name, scene and
 * rebuilt clock string. A 200 reply closes the screen, and a 411 reply offers to upload the scene
 * through `UpLoadSceneUnit`.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.UpLoadSceneUnit;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.net.BLHttpPostAccessor;
import com.norvidor.commonapp.net.data.BaseParam;
import com.norvidor.commonapp.net.data.CloudSceneTimerInfo;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.net.data.SceneTimerParam;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.NumericWheelAdapter;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.commonapp.view.WheelView;

public class SceneTimerActivity extends TitleActivity {

    private WheelView mHourProgress;
    private WheelView mMinProgress;
    private TextView mWeeksText;
    private EditText mTimerNameText;
    private LinearLayout mSetWeekLayout;
    private SceneData mSceneData;
    private CloudSceneTimerInfo mSceneTimerData;
    /**
     * Seven 0/1 weekday flags in `week_array` order. `initView` parses them from the clock string,
     * and the week picker result overwrites them.
     */
    private int[] mWeeks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_add_timer_task_layout);
        setBackVisible();
        setTitle(R.string.time_task);
        mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
        mSceneTimerData = (CloudSceneTimerInfo) getIntent().getSerializableExtra("INTENT_SCENE_CONTENT");
        findView();
        setListener();
        // Both ranges start at 0, so a wheel's item index equals the hour or minute it shows.
        // `initView` and the save task rely on this when they set and read `getCurrentItem` as the
        // value itself.
        mHourProgress.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinProgress.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourProgress.setCyclic(true);
        mMinProgress.setCyclic(true);
        mHourProgress.setVisibleItems(5);
        mMinProgress.setVisibleItems(5);
        // Runs after the adapters are installed so the wheels have their ranges before positions
        // are set.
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
                String clockname = mTimerNameText.getText().toString();
                // An empty name shows a toast and sends nothing.
                if (!TextUtils.isEmpty(clockname)) {
                    new SaveSceneTask().execute();
                } else {
                    CommonUnit.toastShow(SceneTimerActivity.this, R.string.err_null_name);
                }
            }
        });
        
        mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Hands the picker a copy, so `mWeeks` changes only when a result comes back.
                int[] week = new int[7];
                for (int i = 0; i < week.length; i++) {
                    week[i] = mWeeks[i];
                }
                Intent intent = new Intent();
                intent.putExtra("INTENT_ADD_TIMER", week);
                intent.setClass(SceneTimerActivity.this, A1SelectWeeksActivity.class);
                // Request code 2 must match the check in `onActivityResult`.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request leaves `mWeeks` and its label unchanged.
        if (resultCode == RESULT_OK && requestCode == 2) {
            int[] tmpWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
            for (int i = 0; i < tmpWeeks.length; i++) {
                mWeeks[i] = (byte) tmpWeeks[i];
            }
            mWeeksText.setText(getweeks(mWeeks));
        } else {
            return;
        }
    }

    private void initView() {
        // Default timer: scene name, current time plus ten minutes with wraparound, every day. For
        // example, 23:55 gives minute 65, which becomes 5 with hour 24, which becomes 0, so the
        // clock is "00051111111".
        if (mSceneTimerData == null) {
            mSceneTimerData = new CloudSceneTimerInfo();
            mSceneTimerData.setClockname(mSceneData.getName());
            int hour = CommonUnit.getPhoneHour();
            int min = CommonUnit.getPhoneMin() + 10;
            if (min >= 60) {
                min = min - 60;
                hour++;
            }
            
            if (hour >= 24) {
                hour = hour - 24;
            }
            // clock format: HHmm followed by seven weekday flags
            mSceneTimerData.setClock(String.format("%02d%02d1111111", hour, min));
        }
        // The clock string must have at least 11 digits. For example, "08301000001" gives hour 8,
        // minute 30 and weeks {1,0,0,0,0,0,1}.
        mWeeks = splitTimerWeeks(mSceneTimerData.getClock());
        mTimerNameText.setText(mSceneTimerData.getClockname());
        mWeeksText.setText(getweeks(mWeeks));
        mHourProgress.setCurrentItem(splitTimerHour(mSceneTimerData.getClock()));
        mMinProgress.setCurrentItem(splitTimerMin(mSceneTimerData.getClock()));
    }
    
    private int splitTimerHour(String clock) {
        return Integer.parseInt(clock.substring(0, 2));
    }
    
    private int splitTimerMin(String clock) {
        return Integer.parseInt(clock.substring(2, 4));
    }

    /**
     * Characters 4 through 10 are read one by one, each as a single weekday flag.
     */
    private int[] splitTimerWeeks(String clock) {
        int[] weeks = {Integer.parseInt(clock.substring(4, 5)),
                Integer.parseInt(clock.substring(5, 6)),
                Integer.parseInt(clock.substring(6, 7)),
                Integer.parseInt(clock.substring(7, 8)),
                Integer.parseInt(clock.substring(8, 9)),
                Integer.parseInt(clock.substring(9, 10)),
                Integer.parseInt(clock.substring(10, 11))
        };
        return weeks;
    }
    
    /**
     * Puts two spaces before each selected day name, so {1,0,1,0,0,0,0} gives "  <day0>  <day2>".
     * No selected day gives the run-once text.
     */
    private String getweeks(int[] week) {
        String selectWeek = "";
        String[] weeks = getResources().getStringArray(R.array.week_array);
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
    
    class SaveSceneTask extends AsyncTask<Void, Void, HttpBaseResult> {

        MyProgressDialog myProgressDialog;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SceneTimerActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(Void... params) {
            BaseParam baseParam = new BaseParam();
            // Timestamp in milliseconds since the epoch.
            baseParam.setTimestamp(String.valueOf(System.currentTimeMillis()));

            SceneTimerParam sceneTimerParam = new SceneTimerParam();
            sceneTimerParam.setClockname(mTimerNameText.getText().toString());
            sceneTimerParam.setSceneid(String.valueOf(mSceneData.getId()));
            sceneTimerParam.setScenename(mSceneData.getName());
            sceneTimerParam.setOpenid(mApplication.mUserInfoUnit.getOpenId());
            // Rebuilds the clock in the same "HHmm" plus seven-flag layout the split methods
            // parse. For example, 7:05 on the first day only gives "07051000000".
            sceneTimerParam.setTime(String.format("%02d%02d%d%d%d%d%d%d%d",
                mHourProgress.getCurrentItem(),
                mMinProgress.getCurrentItem(),
                mWeeks[0],
                mWeeks[1],
                mWeeks[2],
                mWeeks[3],
                mWeeks[4],
                mWeeks[5],
                mWeeks[6]));
            BLHttpPostAccessor httpPostAccessor = new BLHttpPostAccessor(SceneTimerActivity.this);
            return httpPostAccessor.execute("http://clouddb.example/scene/timing", baseParam, sceneTimerParam, HttpBaseResult.class);
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            // Code 200 confirms and closes. Code 411 shows an alert whose button 0 uploads the
            // scene. A null result or any other code only dismisses the dialog and stays on this
            // screen.
            if (result != null && result.getCode() == 200) {
                CommonUnit.toastShow(SceneTimerActivity.this, R.string.save_success);
                back();
            } else if (result != null && result.getCode() == 411){
                BLAlert.showAlert(SceneTimerActivity.this, R.string.upload_scene_to_cloud_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton == 0) {
                            UpLoadSceneUnit upLoadSceneUnit = new UpLoadSceneUnit(SceneTimerActivity.this,
                                    SceneTimerActivity.this.mApplication.mUserInfoUnit.getOpenId(), getHelper());
                            upLoadSceneUnit.uploadScene(mSceneData);
                        }
                    }
                });
            }
        }
    }
}
