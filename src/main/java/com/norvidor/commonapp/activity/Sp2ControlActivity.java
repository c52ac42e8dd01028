/*
 * Runs the SP2 control screen from the device object in RmtApplaction and two kinds of call
 * through NewModuleNetUnit: a full refresh and a current-power query. onResume rereads the device,
 * redraws the title and switch, and asks for the power. When the sp2ShowState preference is on, it
 * also starts a 3-second Timer that works out the next scheduled switch event, and onPause cancels
 * that Timer. A switch tap sends the opposite state and blocks further taps until the reply; the
 * stored state changes only on success. checkDelayTime runs on the Timer thread, records
 * candidates through checkTime into the show* fields, and posts the resulting text to the UI
 * thread.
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
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen of an SP2-family plug (10001, 10009, 10010) in RmtApplaction.mControlDevice, the
 * SP2 twin of Sp1ControlActivity on the same layout: the switch, the current power, the timer
 * list, the energy statistics and the settings. Pull to refresh rereads the plug's state.
 */
public class Sp2ControlActivity extends TitleActivity {

    /**
     * The power bar; findView adds mPowerText to it, and queryCurrentPower writes the reading
     * there.
     */
    private LinearLayout mPowerLayout;
    private TextView     mPowerText;

    private Button  mSwitchControlButton;
    private Button  mSpTimerListButton;
    private Button  mSp2EnergyButton;

    /**
     * Reloaded from RmtApplaction on every resume, so changes made on the settings and timer
     * screens are picked up.
     */
    private ManageDevice        mContrDevice;
    private SettingUnit         mSettingUnit;

    private BLNetworkDataParse  mBlNetworkDataParse;
    private NewModuleNetUnit    mNewModuleNetUnit;

    // 延时时间
    private TextView mDelayTime;

    private PullToRefreshScrollView   mPullToRefreshScrollView;

    /**
     * Set from onPreExecute to onPostExecute of a switch command; the switch listener ignores taps
     * while it is true.
     */
    private boolean             mInSwitchControl        = false;

    /**
     * 100 is outside the valid hour range 0 to 23, so it marks "no upcoming timer found".
     */
    private final int           ERR_TIME = 100;
    /**
     * Nearest pending event found by the latest checkDelayTime pass, in phone hour and minute.
     * showColseTime is true when that event switches off and false when it switches on.
     */
    private int                 showHour = ERR_TIME;
    private int                 showMin = ERR_TIME;
    private boolean             showColseTime;

    /**
     * Non-null only while resumed with the countdown shown; the null check in onResume keeps a
     * second Timer from being started.
     */
    private Timer               mCheckDelayTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible();
        setContentView(R.layout.switch_control_layout);
        mSettingUnit = new SettingUnit(this);
        mContrDevice = RmtApplaction.mControlDevice;
        mBlNetworkDataParse = new BLNetworkDataParse();
        mNewModuleNetUnit = new NewModuleNetUnit();
        findView();
        setListener();
    }

    /**
     * The energy button and power bar are made visible on the shared layout; the title and switch
     * need the device, so they are skipped when it is null.
     */
    private void initView() {
        mSp2EnergyButton.setVisibility(View.VISIBLE);
        mPowerLayout.setVisibility(View.VISIBLE);
        if (mContrDevice != null) {
            setTitle(mContrDevice.getDeviceName());
            initSwitchButton();
        }
    }

    private void initSwitchButton() {
        // Only 1 counts as on; any other value draws the off selector.
        if (mContrDevice.getSwitchState() == 1) {
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_selector);
        } else {
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_selector);
        }
    }

    private void findView() {
        // 功率
        mPowerLayout = (LinearLayout) findViewById(R.id.power_layout);
        // The current power is written into a label added to the power bar.
        mPowerText = new TextView(this);
        mPowerLayout.addView(mPowerText);

        mSwitchControlButton = (Button) findViewById(R.id.switch_control);
        mSpTimerListButton = (Button) findViewById(R.id.btn_switch_timer);

        mSp2EnergyButton = (Button) findViewById(R.id.btn_switch_power);

        // 延时时间
        mDelayTime = (TextView) findViewById(R.id.delay_time_text);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull gesture starts a full refresh, which also triggers a power query once it
                // succeeds.
                refreshSp2();
            }

        });
    }

    private void setListener() {
        setSettingButtonOnclick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(Sp2SettingActivity.class);
            }
        });

        // A plain OnClickListener rather than OnSingleClickListener; repeated sends are blocked by
        // mInSwitchControl.
        mSwitchControlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mInSwitchControl) {
                    sp2SwitchControl();
                }
            }
        });

        mSp2EnergyButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(Sp2EnergyMenuActitivty.class);
            }
        });

        mSpTimerListButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                toActivity(Sp2TimerListActivity.class);
            }
        });
    }

    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(Sp2ControlActivity.this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    /** Rereads switch, task lists, name and lock from the plug, then the current power. */
    private void refreshSp2() {
        mNewModuleNetUnit.sendData(mContrDevice, mBlNetworkDataParse.BLSP2RefreshBytes(), new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // Called before anything else, so the pull indicator stops on every outcome,
                // including no reply.
                mPullToRefreshScrollView.onRefreshComplete();
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        BLSP2Info spStatus = mBlNetworkDataParse.BLSP2RefreshResultParse(resultData.data);
                        // A code-0 reply that fails to parse is dropped: nothing is stored,
                        // nothing is redrawn and no power query follows.
                        if (spStatus != null) {
                            mContrDevice.setSwitchState(spStatus.switchState);
                            mContrDevice.setSp2PeriodicTaskList(spStatus.periodicTaskList);
                            mContrDevice.setSp2TimerTaskInfoList(spStatus.timerTaskList);

                            String deviceName = null;
                            try {
                                // The name is decoded as UTF-8. If decoding fails, deviceName
                                // stays null and the name/lock update below is skipped.
                                deviceName = new String(spStatus.deviceName, "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            // The database is written only when the name or lock changed.
                            if (deviceName != null && (!deviceName.equals(mContrDevice.getDeviceName())
                                    || spStatus.deviceLock != mContrDevice.getDeviceLock())) {
                                try {
                                    mContrDevice.setDeviceName(deviceName);
                                    mContrDevice.setDeviceLock(spStatus.deviceLock);
                                    ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                                    manageDeviceDao.createOrUpdate(mContrDevice);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            // initView redraws the title and switch from the updated object, and
                            // the power is queried only after a refresh that parsed.
                            initView();
                            queryCurrentPower();
                        }
                    } else {
                        CommonUnit.toastShow(Sp2ControlActivity.this, ErrCodeParseUnit.parser(Sp2ControlActivity.this, resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp2ControlActivity.this, R.string.err_network);
                }
            }
        });
    }

    /** The plug reports its power in W x 1000. */
    private void queryCurrentPower() {
        mNewModuleNetUnit.sendData(mContrDevice, mBlNetworkDataParse.BLSP2GetCurrentPowerBytes(), new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                if (resultData != null && resultData.resultCode == 0) {
                    BLSP2CurrentPower sp2Power = mBlNetworkDataParse.BLSP2GetCurrentPowerResultParse(resultData.data);
                    if (sp2Power != null) {
                        // For example, a reported 12345 becomes 12.345 before decimalFormat adds
                        // formatting and "W". A failed or unparsed reply leaves the old text.
                        mPowerText.setText(CommonUnit.decimalFormat(sp2Power.power / 1000.0f) + "W");
                    }
                }
            }
        });
    }

    private void sp2SwitchControl() {
        int newSwitchState;
        byte[] sendControlData;
        // The pressed image of the current state shows while the command is pending.
        // initSwitchButton at the end redraws from the stored state, so a failure returns the
        // button to its old look.
        if (mContrDevice.getSwitchState() == 1) {
            newSwitchState = 0;
            sendControlData = mBlNetworkDataParse.BLSP2SwitchControlBytes(newSwitchState);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_on_press);
        } else {
            newSwitchState = 1;
            sendControlData = mBlNetworkDataParse.BLSP2SwitchControlBytes(newSwitchState);
            mSwitchControlButton.setBackgroundResource(R.drawable.switch_off_press);
        }

        // Final copy of the new state for use inside the callback.
        final int newSwitchState0 = newSwitchState;
        mNewModuleNetUnit.sendData(mContrDevice, sendControlData, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
                mInSwitchControl = true;
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                mInSwitchControl = false;
                if (resultData != null) {
                    if (resultData.getResultCode() == 0) {
                        // Local state changes only on success.
                        mContrDevice.setSwitchState(newSwitchState0);
                        // Power is read again so the label follows the new switch state.
                        queryCurrentPower();
                    } else {
                        CommonUnit.toastShow(Sp2ControlActivity.this, ErrCodeParseUnit.parser(Sp2ControlActivity.this, resultData.getResultCode()));
                    }
                } else {
                    CommonUnit.toastShow(Sp2ControlActivity.this, R.string.err_network);
                }
                initSwitchButton();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContrDevice = RmtApplaction.mControlDevice;
        initView();
        queryCurrentPower();
        if (mSettingUnit.sp2ShowState()) {
            mDelayTime.setVisibility(View.VISIBLE);
            if (mCheckDelayTimer == null) {
                mCheckDelayTimer = new Timer();
                // Runs once at once and then every 3000 ms. Exceptions are swallowed because an
                // uncaught exception in a TimerTask ends the whole Timer thread.
                mCheckDelayTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            checkDelayTime();
                        } catch (Exception e) {
                        }
                    }
                }, 0, 3000);
            }
        } else {
            mDelayTime.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCheckDelayTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // onResume creates a new one.
            mCheckDelayTimer.cancel();
            mCheckDelayTimer = null;
        }
    }

    /**
     * Finds the nearest on or off event still to come today, from the periodic tasks and the
     * one-shot tasks (device clock - mTimeDiff), and shows the time left until it.
     */
    private void checkDelayTime() {
        // Reset on each pass, so an event that has passed since the last run is no longer shown.
        showHour = ERR_TIME;
        showMin = ERR_TIME;
        int currentWeek = CommonUnit.getWeekByDate();
        final int curentHours = CommonUnit.getPhoneHour();
        final int curentMin = CommonUnit.getPhoneMin();

        // Returns before posting any text, so the label keeps its previous value when there is no
        // periodic list.
        if (mContrDevice == null || mContrDevice.getSp2PeriodicTaskList() == null) {
            return;
        }

        // Works on a snapshot of the list, because this runs on the Timer thread while a refresh
        // can replace the device's lists on the UI thread.
        ArrayList<BLSP2PeriodicTaskInfo> timerInfo = new ArrayList<BLSP2PeriodicTaskInfo>(mContrDevice.getSp2PeriodicTaskList());
        for (BLSP2PeriodicTaskInfo spTimerInfo : timerInfo) {
            int[] weeks = spTimerInfo.weeks;
            // A task counts today when it is enabled and either one-shot or flagged for
            // currentWeek. weeks is indexed directly by getWeekByDate's result, so the two must
            // use the same day order.
            if (spTimerInfo.enable == 1 && (checkTimerNever(weeks) || weeks[currentWeek] == 1)) {
                if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
                    // A one-shot half whose done flag is not 0 is skipped. A repeating task is
                    // checked whatever its done flag says.
                    if (spTimerInfo.onTimeDone == 0 || !checkTimerNever(weeks)) {
                        // Device clock to phone time, so the result can be compared with the phone
                        // hour and minute.
                        long time = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - RmtApplaction.mTimeDiff;
                        checkTime(CommonUnit.getHourByMill(time), CommonUnit.getMinByMill(time), false, curentHours, curentMin);
                    }
                }
                if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60) {
                    if (spTimerInfo.offTimeDone == 0 || !checkTimerNever(weeks)) {
                        long time = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - RmtApplaction.mTimeDiff;
                        checkTime(CommonUnit.getHourByMill(time), CommonUnit.getMinByMill(time), true, curentHours, curentMin);
                    }
                }
            }
        }

        // One-shot timer tasks carry a full date, unlike the periodic tasks above.
        Calendar calendar = Calendar.getInstance();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
        if (mContrDevice.getSp2TimerTaskInfoList() != null) {
            sp2TimerList.addAll(mContrDevice.getSp2TimerTaskInfoList());
        }
        for (BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList) {
            if (timerTaskInfo.onEnable == 1) {
                long onTime = CommonUnit.changeDataToMill(timerTaskInfo.onTime.year, timerTaskInfo.onTime.month,
                        timerTaskInfo.onTime.day, timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute) - RmtApplaction.mTimeDiff;
                // Only events whose converted date is today are candidates, because checkTime
                // compares hours and minutes alone.
                if (isToday(calendar, onTime)) {
                    checkTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime), false, curentHours, curentMin);
                }
            }
            if (timerTaskInfo.offEnable == 1) {
                long offTime = CommonUnit.changeDataToMill(timerTaskInfo.offTime.year, timerTaskInfo.offTime.month,
                        timerTaskInfo.offTime.day, timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute) - RmtApplaction.mTimeDiff;
                if (isToday(calendar, offTime)) {
                    checkTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime), true, curentHours, curentMin);
                }
            }
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // ERR_TIME still set means nothing is pending today. Otherwise the minutes left
                // are shown; for example, now 14:50 with an event at 16:05 gives (16-14)*60+5-50 =
                // 75, shown as "01:15".
                if (showHour == ERR_TIME) {
                    mDelayTime.setText(getString(R.string.err_time));
                } else {
                    int delayTime = (showHour - curentHours) * 60 + showMin - curentMin;
                    if (showColseTime) {
                        mDelayTime.setText(getString(R.string.format_close, formatDelayTime(delayTime)));
                    } else {
                        mDelayTime.setText(getString(R.string.format_open, formatDelayTime(delayTime)));
                    }
                }
            }
        });
    }

    private boolean isToday(Calendar calendar, long time) {
        // Calendar.MONTH counts from 0, so 1 is added before comparing with getMonthByMill.
        return calendar.get(Calendar.YEAR) == CommonUnit.getYearByMill(time)
                && calendar.get(Calendar.MONTH) + 1 == CommonUnit.getMonthByMill(time)
                && calendar.get(Calendar.DATE) == CommonUnit.getDayByMill(time);
    }

    /** Keeps the event at hour:min when it is still to come and not later than the one kept. */
    private void checkTime(int hour, int min, boolean close, int curentHours, int curentMin) {
        // An event at the current minute still counts and gives 0 minutes. On a tie with the kept
        // event the one checked later wins, so an on and an off at the same minute in one task
        // show as off.
        if (hour * 60 + min >= curentHours * 60 + curentMin) {
            if (showHour == ERR_TIME || showHour * 60 + showMin >= hour * 60 + min) {
                showHour = hour;
                showMin = min;
                showColseTime = close;
            }
        }
    }

    /** Minutes as HH:MM, e.g. 75 gives "01:15". */
    private String formatDelayTime(int time) {
        return String.format("%02d", time / 60) + ":" + String.format("%02d", time % 60);
    }

    /** True when no weekday flag is set: a one-shot task. */
    private boolean checkTimerNever(int[] weeks) {
        // An empty array also returns true and is treated as a one-shot task.
        for (int week : weeks) {
            if (week == 1) {
                return false;
            }
        }
        return true;
    }
}
