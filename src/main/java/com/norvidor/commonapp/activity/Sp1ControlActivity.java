/*
 * Controls a single-outlet smart switch: it shows and toggles its on/off state, and optionally
 * counts down to its next scheduled on or off event. The device comes from
 * RmtApplaction.mControlDevice, which onResume reloads before redrawing. Pull-to-refresh runs an
 * auth exchange whose reply updates the device's switch state, schedule, name and lock. Name or
 * lock changes are also saved to the database. A toggle sends a switch command and ignores further
 * taps until its reply arrives. When the display setting allows it, a background thread scans the
 * stored schedule every 3 seconds, picks today's nearest upcoming timer and writes an "open in" or
 * "close in" HH:MM countdown. onPause stops that thread.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.OldModuleAuthUnit;
import com.norvidor.commonapp.udp.OldModuleNetUnit;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Sp1ControlActivity extends TitleActivity {

    private LinearLayout mPowerLayout;

    private Button  mSwitchControlButton;
    private Button  mSpTimerListButton;
    private Button  mSp2EnergyButton;

    private ManageDevice        mContrDevice;
    private SettingUnit         mSettingUnit;

    private BLNetworkDataParse  mBlNetworkDataParse;
    
    // 延时时间
    private TextView mDelayTime;

    private PullToRefreshScrollView   mPullToRefreshScrollView;

    /**
     * True from a send's onPreExecute until its onPostExecute, so taps during that window are
     * ignored by the switch button's click handler.
     */
    private boolean             mInSwitchControl        = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible();
        setContentView(R.layout.switch_control_layout);
        mSettingUnit = new SettingUnit(this);
        mContrDevice = RmtApplaction.mControlDevice;
        mBlNetworkDataParse = new BLNetworkDataParse();
        findView();
        setListener();
    }

    private void initView() {

        // 隐藏功率按钮和功率控制栏
        mSp2EnergyButton.setVisibility(View.GONE);
        // The energy button and power panel belong to a model with metering, so this screen always
        // hides them.
        mPowerLayout.setVisibility(View.GONE);
        // 设置界面
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
            initSwitchButton();
        }
    }

    private void initSwitchButton() {

        if (mContrDevice.getSwitchState() == 1) {
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_selector);
        } else {
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_selector);
        }
    }

    private void findView() {
        // 功率
        mPowerLayout = (LinearLayout) findViewById(R.id.power_layout);

        mSwitchControlButton = (Button) findViewById(R.id.switch_control);
        mSpTimerListButton = (Button) findViewById(R.id.btn_switch_timer);

        mSp2EnergyButton = (Button) findViewById(R.id.btn_switch_power);
        
        // 延时时间
        mDelayTime = (TextView) findViewById(R.id.delay_time_text);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down runs the auth exchange, and its reply carries the device's full
                // status.
                loginSp1();
            }

        });
    }

    private void setListener() {
        setSettingButtonOnclick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Sp1ControlActivity.this, Sp1SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mSwitchControlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops taps while a command is in flight, so a second toggle is not computed from
                // a state that has not been confirmed yet.
                if (!mInSwitchControl) {
                    sp1SwitchControl();
                }

            }
        });

        mSp2EnergyButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Sp1ControlActivity.this, Sp2EnergyMenuActitivty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mSpTimerListButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Sp1ControlActivity.this, Sp1TimerListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    private void loginSp1() {
        OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
        oldModuleUnit.startModunleAuth(mContrDevice, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // The refresh indicator is stopped first, whatever the outcome.
                mPullToRefreshScrollView.onRefreshComplete();
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        BLSP1Info getSPStatus = mBlNetworkDataParse.BLSP1RefreshResultParse(resultData.data);

                        if (getSPStatus != null) {
                            // Switch state and timer list are updated in memory only; the
                            // countdown thread reads this list on its next pass.
                            mContrDevice.setSp1PeriodicTaskList(getSPStatus.periodicTaskList);
                            mContrDevice.setSwitchState(getSPStatus.switchState);

                            String deviceName = null;
                            try {
                                // The name arrives as raw bytes and is decoded as GB2312.
                                deviceName = new String(getSPStatus.deviceName, "gb2312");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            // The database is written only when the name or lock differs from what
                            // is stored, so an unchanged refresh costs no write.
                            if (!deviceName.equals(mContrDevice.getDeviceName()) || getSPStatus.deviceLock != mContrDevice.getDeviceLock()) {
                                try {
                                    mContrDevice.setDeviceName(deviceName);
                                    mContrDevice.setDeviceLock(getSPStatus.deviceLock);
                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                                    manageDeviceDao.createOrUpdate(mContrDevice);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            initSwitchButton();
                        }
                    } else {
                        CommonUnit.toastShow(Sp1ControlActivity.this, ErrCodeParseUnit.parser(Sp1ControlActivity.this, resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp1ControlActivity.this, R.string.err_network);
                }
            }
        });
    }

    private void sp1SwitchControl() {
        OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
        final BLNetworkDataParse broadLinkNetworkData = new BLNetworkDataParse();
        int newSwitchState;
        byte[] sendControlData;
        // The new state is the opposite of the stored one: 1 becomes 0 and anything else becomes
        // 1. The pressed image of the current state is shown until the reply.
        if (mContrDevice.getSwitchState() == 1) {
            newSwitchState = 0;
            sendControlData = broadLinkNetworkData.BLSP1SwitchControlBytes(newSwitchState);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_press);
        } else {
            newSwitchState = 1;
            sendControlData = broadLinkNetworkData.BLSP1SwitchControlBytes(newSwitchState);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_press);
        }

        // A final copy so the anonymous callback below can record the requested state.
        final int newSwitchState0 = newSwitchState;
        oldModuleNetUnit.sendData(mContrDevice, (short) 102, sendControlData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
                mInSwitchControl = true;
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                mInSwitchControl = false;
                if (resultData != null) {
                    if (resultData.getResultCode() == 0) {
                        // The stored state changes only on success.
                        mContrDevice.setSwitchState(newSwitchState0);
                    } else {
                        CommonUnit.toastShow(Sp1ControlActivity.this, ErrCodeParseUnit.parser(Sp1ControlActivity.this, resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp1ControlActivity.this, R.string.err_network);
                }
                // Redraws from the stored state in every case, so on failure or no reply the
                // button returns to the old state's image.
                initSwitchButton();
            }
        });
    }

    class RefreshTimerThread extends Thread{

        /**
         * Sentinel for no upcoming timer; hours accepted below are 0 to 23, so 100 can never be a
         * real hour.
         */
        private final int ERR_TIME = 100;
        private int showHour = ERR_TIME;
        private int showMin = ERR_TIME;
        private boolean showColseTime;
        
        @Override
        public void run() {
            super.run();
            while(mRefreshThreadTag) {
                // 这里负责循环获取最近的一个合法的时间,然后显示
                showHour = ERR_TIME;
                // Reset on every pass so a timer that has already fired no longer lingers on
                // screen.
                showMin = ERR_TIME;
                // 获取当前的星期, 时间
                final int currentWeek = CommonUnit.getWeekByDate();
                final int curentHours = CommonUnit.getPhoneHour();
                final int curentMin = CommonUnit.getPhoneMin();
                
                // With no device or no task list, the UI is not touched this pass and the text
                // keeps its previous value.
                if (mContrDevice != null && mContrDevice.getSp1PeriodicTaskList() != null) {
                    ArrayList<BLSP1PeriodicTaskInfo> timerInfo = new ArrayList<>();
                    timerInfo.addAll(mContrDevice.getSp1PeriodicTaskList());
                    for (BLSP1PeriodicTaskInfo spTimerInfo : timerInfo) {
                        // A task with no weekday flagged counts as one-shot through
                        // checkTimerNever. An enabled task is considered if it is one-shot or
                        // today's entry in weeks, indexed by getWeekByDate, is 1.
                        int[] weeks = spTimerInfo.weeks;
                        // 判断是否可用， 判断是否在当前的日期
                        if (spTimerInfo.enable == 1 && (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {
                            // 检查开启时间是否合法
                            if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
                                // 未执行过的单次定时或重复定时, 这里是开的时间
                                if (spTimerInfo.onTimeDone == 0 || !checkTimerNever(weeks)) {
                                    // Converts the device's clock time to phone time by
                                    // subtracting RmtApplaction.mTimeDiff, so it can be compared
                                    // with the phone's current hour and minute.
                                    long time = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin)
                                            - RmtApplaction.mTimeDiff;
                                    int onHour = CommonUnit.getHourByMill(time);
                                    int onMin = CommonUnit.getMinByMill(time);
                                    // Minutes since midnight. Only times not earlier than now
                                    // today qualify; a timer that falls after midnight is not seen
                                    // until the next day.
                                    int onTime = onHour * 60 + onMin;
                                    // 比较, 取出比目前时间后的最近一个定时, 
                                    if (onTime >= curentHours * 60 + curentMin) {
                                        if (showHour == ERR_TIME) {
                                            showHour = onHour;
                                            showMin = onMin;
                                            showColseTime = false;
                                        } else {
                                            // Using >= lets a later-scanned timer at the same
                                            // minute win. Within one task the off time is checked
                                            // after the on time, so at equal minutes "close" is
                                            // shown.
                                            if (showHour * 60 + showMin >= onHour * 60 + onMin) {
                                                showHour = onHour;
                                                showMin = onMin;
                                                showColseTime = false;
                                            }
                                        }
                                    }
                                }
                            }
                            if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
                                // 未执行过的单次定时或重复定时, 这里是关的时间
                                if (spTimerInfo.offTimeDone == 0 || !checkTimerNever(weeks)) {
                                    // Same conversion and selection as for the on time, with
                                    // showColseTime marking the result as a close event.
                                    long time = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin)
                                            - RmtApplaction.mTimeDiff;
                                    int offHour = CommonUnit.getHourByMill(time);
                                    int offMin = CommonUnit.getMinByMill(time);
                                    int offTime = offHour * 60 + offMin;
                                    if (offTime >= curentHours * 60 + curentMin) {
                                        if (showHour == ERR_TIME) {
                                            showHour = offHour;
                                            showMin = offMin;
                                            showColseTime = true;
                                        } else {
                                            if (showHour * 60 + showMin >= offHour * 60 + offMin) {
                                                showHour = offHour;
                                                showMin = offMin;
                                                showColseTime = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // If no qualifying timer exists, the err_time string is shown.
                            if (showHour == ERR_TIME) {
                                mDelayTime.setText(getString(R.string.err_time));      
                            } else {
                                if (showColseTime) {
                                    // Example: now 08:30, nearest close at 10:15 gives (10-8)*60 +
                                    // 15 - 30 = 105 minutes, shown as 01:45. The chosen time is
                                    // never before now, so this is never negative.
                                    int delayTime = (showHour - curentHours) * 60 + showMin - curentMin;
                                    mDelayTime.setText(getString(R.string.format_close, formatDelayTime(delayTime)));                         
                                } else {
                                    int delayTime = (showHour - curentHours) * 60 + showMin - curentMin;
                                    mDelayTime.setText(getString(R.string.format_open, formatDelayTime(delayTime)));                         
                                }
                            }
                        }
                    });
                }
                
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
    
    /**
     * Volatile because onPause clears it on the main thread while the countdown thread polls it.
     */
    private volatile boolean mRefreshThreadTag = true;
    private Thread mReflshTimeThread;
    
    @Override
    protected void onResume() {
        super.onResume();
        mContrDevice = RmtApplaction.mControlDevice;
        initView();
        // The countdown is shown and computed only when the setting from SettingUnit.sp2ShowState
        // is on; otherwise no thread is started.
        if (mSettingUnit.sp2ShowState()) {
            mDelayTime.setVisibility(View.VISIBLE);
            if (mReflshTimeThread == null) {
                mRefreshThreadTag = true;
                mReflshTimeThread = new RefreshTimerThread();
                mReflshTimeThread.start();
            }
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            mDelayTime.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReflshTimeThread != null) {
            // The flag is cleared before the interrupt, so the thread stops either at the
            // interrupted sleep or at its next loop check. The field is nulled so the next resume
            // starts a new thread.
            mRefreshThreadTag = false;
            mReflshTimeThread.interrupt();
            mReflshTimeThread = null;
        }
    }
    
    /**
     * Turns minutes into HH:MM with two-digit padding: 5 gives 00:05 and 135 gives 02:15.
     */
    private String formatDelayTime(int time) {
        String timeString = "";
        timeString = timeString + String.format("%02d", time / 60 ) + ":";
        timeString = timeString + String.format("%02d", time % 60 );
        return timeString;
    }
    
    //     定时列表检测是否永不定时
         private boolean checkTimerNever(int[] weeks) {
             // Returns true when no entry equals 1, including for an empty array; callers treat
             // that as a one-shot timer.
             boolean result = true;
         for(int week : weeks) {
                 if (week == 1) {
                     result = false;
                    break;
                }
            }
             return result;
         }
}
