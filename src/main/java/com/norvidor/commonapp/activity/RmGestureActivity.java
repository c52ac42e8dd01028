/*
 * Turns touch gestures from GestureControlView and accelerometer shakes into button indexes and
 * sends each through onGesture. onGesture either sends the stored codes through RmUnit or, after
 * the menu's study choice, learns a new code for that index. Shakes are seen only between onResume
 * and onPause, while the listener is registered. mInSendCode is set and cleared by the send
 * callbacks and drops gestures while a send runs; mInStudy is used up by the first gesture after
 * it is set. Both DAOs are created on first use and then reused.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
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
import com.norvidor.commonapp.view.GestureControlView;

import java.sql.SQLException;
import java.util.List;

/**
 * Gesture pad of a sub remote. Each gesture sends the stored codes of its button index, the
 * indexes SelectRmGestureActivity shows: up 0, down 1, left 2, right 3, ok (tap) 4, long press 5,
 * back 6, shake 7. The menu's gesture study (onGestureClick) makes the next gesture learn a code
 * for its index instead of sending.
 */
public class RmGestureActivity extends BaseActivity {

    /**
     * These values are the ButtonData indexes under which codes are stored; changing one leaves
     * codes saved under the old index unreachable.
     */
    private final int        INDEX_UP    = 0;
    private final int        INDEX_DOWN  = 1;
    private final int        INDEX_LEFT  = 2;
    private final int        INDEX_RIGHT = 3;
    private final int        INDEX_OK    = 4;
    private final int        INDEX_LONG  = 5;
    private final int        INDEX_BACK  = 6;
    private final int        INDEX_SHARK = 7;

    /** Acceleration, in m/s², above which a movement counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    /** Shakes closer together than this are one shake. */
    private static final long  SHAKE_INTERVAL  = 1000;

    private GestureControlView mGestureControlView;
    private TextView           mStudyHintView;

    private ManageDevice       mControlDevice;
    private SubIRTableData     mSubIRTableData;
    private RmUnit             mRmUnit;
    private ButtonDataDao      mButtonDataDao;
    private CodeDataDao        mCodeDataDao;

    private SensorManager      mSensorManager;
    /**
     * Time of the last accepted shake in milliseconds; it starts at 0, so the first shake always
     * passes the interval check.
     */
    private long               mLastShakeTime;

    /** True while a code is being sent; gestures meanwhile are dropped. */
    private boolean            mInSendCode = false;
    /** True after "gesture study" until the next gesture picks the index to learn. */
    private boolean            mInStudy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_gesture_layout);
        mControlDevice = RmtApplaction.mControlDevice;
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        mRmUnit = new RmUnit(mControlDevice, this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        findView();
        setListener();
    }

    private void findView() {
        mGestureControlView = (GestureControlView) findViewById(R.id.gesture_control_view);
        mStudyHintView = (TextView) findViewById(R.id.study_hint);
    }

    private void setListener() {
        mGestureControlView.setOnGestureListener(new GestureControlView.OnGestureMoveListener() {

            @Override
            public void signDown() {
                // A touch-down on the pad counts as the ok tap.
                onGesture(INDEX_OK);
            }

            @Override
            public void longTouch() {
                // Called from the view's Timer thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread, where onGesture may change the hint view and the
                        // flags.
                        onGesture(INDEX_LONG);
                    }
                });
            }

            @Override
            public void left() {
                onGesture(INDEX_LEFT);
            }

            @Override
            public void right() {
                onGesture(INDEX_RIGHT);
            }

            @Override
            public void up() {
                onGesture(INDEX_UP);
            }

            @Override
            public void down() {
                onGesture(INDEX_DOWN);
            }

            @Override
            public void back() {
                onGesture(INDEX_BACK);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            // With no accelerometer the listener is never registered, so shakes do nothing.
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                mSensorManager.registerListener(mShakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Stops shakes from sending codes while the screen is hidden; onResume registers the
            // listener again.
            mSensorManager.unregisterListener(mShakeListener);
        }
    }

    private SensorEventListener mShakeListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Length of the acceleration vector, gravity included: x=15, y=15, z=10 gives √550 ≈
            // 23.5, just under the threshold of about 24.5.
            double acceleration = Math.sqrt(x * x + y * y + z * z);
            long now = System.currentTimeMillis();
            // One physical shake yields many readings above the threshold; the one-second gap lets
            // only the first of them count.
            if (acceleration > SHAKE_THRESHOLD && now - mLastShakeTime > SHAKE_INTERVAL) {
                mLastShakeTime = now;
                onGesture(INDEX_SHARK);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** "Gesture study" from RmMenuActivity's menu: the next gesture is learned, not sent. */
    @Override
    public void onGestureClick() {
        super.onGestureClick();
        // One-shot: onGesture clears the flag on the next gesture.
        mInStudy = true;
        mStudyHintView.setVisibility(View.VISIBLE);
    }

    private void onGesture(int index) {
        if (mInStudy) {
            // Cleared before learning starts, so each menu choice captures a single gesture.
            mInStudy = false;
            mStudyHintView.setVisibility(View.GONE);
            intoStudyCode(index);
        } else {
            sendRmCode(index);
        }
    }

    private void sendRmCode(int index) {
        // A gesture made while a send runs is dropped, not queued.
        if (mInSendCode) {
            return;
        }
        try {
            if (mButtonDataDao == null) {
                mButtonDataDao = new ButtonDataDao(getHelper());
            }
            if (mCodeDataDao == null) {
                mCodeDataDao = new CodeDataDao(getHelper());
            }
            // Codes are reached through the button row for this sub remote and index; a missing
            // row, or a row with no codes, shows the not-studied hint.
            ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
            List<CodeData> codeList = null;
            if (buttonData != null) {
                codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
            }
            if (codeList == null || codeList.isEmpty()) {
                CommonUnit.toastShow(this, R.string.button_unstudy);
                return;
            }
            // The busy flag lasts from this send's onPreExecute to its onPostExecute.
            mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {

                @Override
                public void onPreExecute() {
                    mInSendCode = true;
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    mInSendCode = false;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Learns one code for the gesture index and stores it as that button's only code, creating
     * the button row (next id) when it is missing.
     */
    private void intoStudyCode(final int index) {
        mRmUnit.intoRmStudy(new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Runs when study ends; the learned code is in resultData.data.
                try {
                    if (mButtonDataDao == null) {
                        mButtonDataDao = new ButtonDataDao(getHelper());
                    }
                    ButtonData buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
                    if (buttonData == null) {
                        buttonData = new ButtonData();
                        List<ButtonData> list = mButtonDataDao.queryForAll();
                        if (list == null || list.isEmpty()) {
                            buttonData.setId(1L);
                        } else {
                            // New id: the last row's id plus one, so 4 gives 5; an empty table
                            // starts at 1. The row is stored before any code refers to its id.
                            buttonData.setId(list.get(list.size() - 1).getId() + 1L);
                        }
                        buttonData.setIndex(index);
                        buttonData.setSubIRId(mSubIRTableData.getId());
                        mButtonDataDao.createOrUpdate(buttonData);
                    }
                    if (mCodeDataDao == null) {
                        mCodeDataDao = new CodeDataDao(getHelper());
                    }
                    // Old codes are deleted first, so the gesture ends with exactly one code.
                    mCodeDataDao.deleteCodeByButtonId(buttonData.getId());
                    CodeData codeData = new CodeData();
                    codeData.setButtonId(buttonData.getId());
                    // Only the button id and the code are set; name, delay and order are left
                    // unset.
                    codeData.setIrCode(resultData.data);
                    mCodeDataDao.createOrUpdate(codeData);
                    CommonUnit.toastShow(RmGestureActivity.this, R.string.save_success);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUnit.toastShow(RmGestureActivity.this, R.string.save_fail);
                }
            }
        });
    }
}
