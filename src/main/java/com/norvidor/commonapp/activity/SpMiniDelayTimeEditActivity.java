/*
 * Adds or edits one of the device's delay timer tasks, whose on and off times are entered as hours
 * and minutes from now. Intent extras choose between adding and editing, and name the task index
 * to edit. initView starts the two delays either at defaults or from the stored task's absolute
 * times, and the time pickers and enable switches then update the shared selection fields. On
 * save, saveTimeTask turns the delays back into absolute device times. It puts the new entry into
 * copies of the device's task lists and sends both lists to the device through EditSp2TimerUnit.
 * The device's cached lists are replaced only after the device reports success.
 */
package com.norvidor.commonapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.norvidor.commonapp.view.BLTimerAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;

/**
 * 智能插座delay定时界面
 */
public class SpMiniDelayTimeEditActivity extends TitleActivity {

    private boolean       mAddNewTask;
    private ManageDevice  mControldDevice;
    private TextView      mOnTextView;
    private TextView      mOffTextView;
    private Button        mOnEnableButton;
    private Button        mOffEnableButton;
    private LinearLayout  mDelayOnLayout;
    private LinearLayout  mDelayOffLayout;
    /**
     * These four fields hold delays measured from now, not clock times. initView, getDelayTime and
     * the picker callbacks write them, and saveTimeTask reads them.
     */
    private int           mSelectOnHour;
    private int           mSelectOnMin;
    private int           mSelectOffHour;
    private int           mSelectOffMin;
    /**
     * Both switches start on. When editing, initView resets them from the task's onEnable and
     * offEnable values.
     */
    private boolean       mTimerOnTimeEnable    = true;
    private boolean       mTimerOffTimeEnable   = true;
    /**
     * This is the index into the device's timer task list, and it is used only when an existing
     * task is edited.
     */
    private int           mEditPostion;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.sp_mini_delay_time_edit_layout );
        setBackVisible();
        setTitle( R.string.delay_task );
        mControldDevice = RmtApplaction.mControlDevice;
        // If the extra is missing, the screen adds a new task. If the position extra is missing,
        // the index defaults to 0.
        mAddNewTask = getIntent().getBooleanExtra( "INTENT_ADD_TIME_NEW", true );
        mEditPostion = getIntent().getIntExtra( "INTENT_POSITION", 0 );
        // findView has to run first, because setListener and initView both use the views it looks
        // up.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mDelayOnLayout = (LinearLayout) findViewById( R.id.delay_on_layout );
        mDelayOffLayout = (LinearLayout) findViewById( R.id.delay_off_layout );
        mOnTextView = (TextView) findViewById( R.id.on_time );
        mOffTextView = (TextView) findViewById( R.id.off_time );
        mOnEnableButton = (Button) findViewById( R.id.delay_on_enable_button );
        mOffEnableButton = (Button) findViewById( R.id.delay_off_enable_button );
    }

    private void setListener() {

        mOnEnableButton.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                // Each tap flips the flag and swaps the switch image. saveTimeTask later writes
                // the flag as 1 or 0.
                if ( mTimerOnTimeEnable ) {
                    mTimerOnTimeEnable = false;
                    mOnEnableButton.setBackgroundResource( R.drawable.switch_off );
                } else {
                    mTimerOnTimeEnable = true;
                    mOnEnableButton.setBackgroundResource( R.drawable.switch_on );
                }
            }
        } );
        mOffEnableButton.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                if ( mTimerOffTimeEnable ) {
                    mTimerOffTimeEnable = false;
                    mOffEnableButton.setBackgroundResource( R.drawable.switch_off );
                } else {
                    mTimerOffTimeEnable = true;
                    mOffEnableButton.setBackgroundResource( R.drawable.switch_on );
                }
            }
        } );

        mDelayOnLayout.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                // The picker opens at the current selection. Confirming it stores the chosen hour
                // and minute and updates the text, so a save uses what is shown.
                BLTimerAlert.showHourAlert( SpMiniDelayTimeEditActivity.this, mSelectOnHour, mSelectOnMin, new BLTimerAlert.OnHourAlertClick() {
                    @Override
                    public void onClick( int hour, int min ) {
                        mSelectOnHour = hour;
                        mSelectOnMin = min;
                        mOnTextView.setText( getString( R.string.format_delay_time, hour, min ) );
                    }
                } );
            }
        } );

        mDelayOffLayout.setOnClickListener( new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                BLTimerAlert.showHourAlert( SpMiniDelayTimeEditActivity.this, mSelectOffHour, mSelectOffMin, new BLTimerAlert.OnHourAlertClick() {
                    @Override
                    public void onClick( int hour, int min ) {
                        mSelectOffHour = hour;
                        mSelectOffMin = min;
                        mOffTextView.setText( getString( R.string.format_delay_time, hour, min ) );
                    }
                } );
            }
        } );

        setRightButtonOnClick( R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick( View v ) {
                saveTimeTask();
            }
        } );
    }

    private void initView() {
        if ( mAddNewTask ) {
            // A new task defaults to switching on after 5 minutes and off after 10 minutes.
            mOnTextView.setText( getString( R.string.format_delay_time, 0, 5 ) );
            mOffTextView.setText( getString( R.string.format_delay_time, 0, 10 ) );
            mSelectOnHour = 0;
            mSelectOnMin = 5;
            mSelectOffHour = 0;
            mSelectOffMin = 10;
        } else {
            // mEditPostion must be a valid index into the device's current timer list.
            BLSP2TimerTaskInfo timerTask = mControldDevice.getSp2TimerTaskInfoList().get( mEditPostion );
            // Stored task times are in the device's clock. Subtracting RmtApplaction.mTimeDiff
            // gives phone-clock milliseconds, which undoes the addition made in saveTimeTask.
            long onTime = CommonUnit.changeDataToMill( //
                    timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute )
                    - RmtApplaction.mTimeDiff;
            long offTime = CommonUnit.changeDataToMill( //
                    timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute )
                    - RmtApplaction.mTimeDiff;
            mOnTextView.setText( getDelayTime( true, onTime ) );
            mOffTextView.setText( getDelayTime( false, offTime ) );

            // 0 means the switch is disabled, and any other value means it is enabled.
            if ( timerTask.onEnable == 0 ) {
                mTimerOnTimeEnable = false;
                mOnEnableButton.setBackgroundResource( R.drawable.switch_off );
            } else {
                mTimerOnTimeEnable = true;
                mOnEnableButton.setBackgroundResource( R.drawable.switch_on );
            }
            if ( timerTask.offEnable == 0 ) {
                mTimerOffTimeEnable = false;
                mOffEnableButton.setBackgroundResource( R.drawable.switch_off );
            } else {
                mTimerOffTimeEnable = true;
                mOffEnableButton.setBackgroundResource( R.drawable.switch_on );
            }

        }
    }

    /**
     * Turns an absolute phone-clock time into the delay from now, stores it in the on or off
     * selection fields and returns the formatted text. The stored fields are a side effect that a
     * later save depends on. For example, a time 5,400,000 ms ahead gives 5,400,000 / 3,600,000 =
     * 1 hour and (5,400,000 / 60,000) % 60 = 30 minutes. Leftover seconds are dropped, and the
     * hour count is not capped at 24.
     */
    private String getDelayTime( boolean onTime, long time ) {
        String string = "";

        long delayTimer = time - System.currentTimeMillis();

        if ( delayTimer >= 0 ) {
            if ( onTime ) {
                mSelectOnHour = (int) ( delayTimer / ( 60 * 60 * 1000 ) );
                mSelectOnMin = (int) ( delayTimer / ( 60 * 1000 ) % 60 );
                string = getString( R.string.format_delay_time, mSelectOnHour, mSelectOnMin );
            } else {
                mSelectOffHour = (int) ( delayTimer / ( 60 * 60 * 1000 ) );
                mSelectOffMin = (int) ( delayTimer / ( 60 * 1000 ) % 60 );
                string = getString( R.string.format_delay_time, mSelectOffHour, mSelectOffMin );
            }

        } else {

            // If the stored time has already passed, the delay falls back to the new-task
            // defaults: 0:05 for on and 0:10 for off.
            if ( onTime ) {
                mSelectOnHour = 0;
                mSelectOnMin = 5;
                string = getString( R.string.format_delay_time, mSelectOnHour, mSelectOnMin );
            } else {
                mSelectOffHour = 0;
                mSelectOffMin = 10;
                string = getString( R.string.format_delay_time, mSelectOffHour, mSelectOffMin );
            }
        }
        return string;
    }

    private void saveTimeTask() {
        // The device's lists are copied, so its cached lists stay unchanged if the limit check
        // fails or the device rejects the change.
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        sp2PeriodicTasks.addAll( mControldDevice.getSp2PeriodicTaskList() );
        sp2TimerInfos.addAll( mControldDevice.getSp2TimerTaskInfoList() );

        BLSP2TimerTaskInfo blsp2TimerTaskInfo;
        if ( mAddNewTask ) {
            // The eight-task limit is checked only when adding, because an edit replaces an
            // existing entry.
            if ( sp2TimerInfos.size() >= 8 ) {
                CommonUnit.toastShow( this, R.string.error_max_8_time_list );
                return;
            } else {
                blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
            }
        } else {
            // An edit also builds a new object, so the set call below replaces the whole entry
            // rather than changing the old one.
            blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
        }

        if ( mTimerOnTimeEnable ) {
            blsp2TimerTaskInfo.onEnable = 1;
        } else {
            blsp2TimerTaskInfo.onEnable = 0;
        }

        if ( mTimerOffTimeEnable ) {
            blsp2TimerTaskInfo.offEnable = 1;
        } else {
            blsp2TimerTaskInfo.offEnable = 0;
        }

        // The target time is now plus the delay plus mTimeDiff, which puts it in device time. For
        // example, 1 hour 30 minutes adds 3,600,000 + 1,800,000 = 5,400,000 ms. Only the fields
        // down to the minute are stored.
        long onTime = System.currentTimeMillis() + mSelectOnHour * 60 * 60 * 1000 + mSelectOnMin * 60 * 1000 + RmtApplaction.mTimeDiff;
        blsp2TimerTaskInfo.onTime.year = CommonUnit.getYearByMill( onTime );
        blsp2TimerTaskInfo.onTime.month = CommonUnit.getMonthByMill( onTime );
        blsp2TimerTaskInfo.onTime.day = CommonUnit.getDayByMill( onTime );
        blsp2TimerTaskInfo.onTime.hour = CommonUnit.getHourByMill( onTime );
        blsp2TimerTaskInfo.onTime.minute = CommonUnit.getMinByMill( onTime );

        long offTime = System.currentTimeMillis() + mSelectOffHour * 60 * 60 * 1000 + mSelectOffMin * 60 * 1000 + RmtApplaction.mTimeDiff;
        blsp2TimerTaskInfo.offTime.year = CommonUnit.getYearByMill( offTime );
        blsp2TimerTaskInfo.offTime.month = CommonUnit.getMonthByMill( offTime );
        blsp2TimerTaskInfo.offTime.day = CommonUnit.getDayByMill( offTime );
        blsp2TimerTaskInfo.offTime.hour = CommonUnit.getHourByMill( offTime );
        blsp2TimerTaskInfo.offTime.minute = CommonUnit.getMinByMill( offTime );

        // A new task goes at the end of the list. An edited task takes its old index.
        if ( mAddNewTask ) {
            sp2TimerInfos.add( blsp2TimerTaskInfo );
        } else {
            sp2TimerInfos.set( mEditPostion, blsp2TimerTaskInfo );
        }

        saveTimerTask( sp2PeriodicTasks, sp2TimerInfos );
    }

    /**
     * Sends the full periodic and timer task lists to the device. A progress dialog stays up until
     * the result arrives.
     */
    private void saveTimerTask( final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos ) {
        EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        editSp2TimerUnit.editTimerTask( mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
            private MyProgressDialog myProgressDialog = null;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog( SpMiniDelayTimeEditActivity.this );
                myProgressDialog.setMessage( R.string.setting );
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute( SendDataResultInfo resultData ) {
                myProgressDialog.dismiss();
                // A non-null result with resultCode 0 counts as success.
                if ( resultData != null && resultData.resultCode == 0 ) {
                    // The cached lists are cleared and refilled, so the device object ends up
                    // holding exactly the lists that were just sent, and the screen then closes.
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll( sp2PeriodicTasks );
                    mControldDevice.getSp2TimerTaskInfoList().addAll( spTimerInfos );
                    back();
                } else {
                    // A non-null failure shows the message for its error code. A null result shows
                    // the network error.
                    if ( resultData != null )
                        CommonUnit.toastShow( SpMiniDelayTimeEditActivity.this, ErrCodeParseUnit.parser( SpMiniDelayTimeEditActivity.this, resultData.resultCode ) );
                    else
                        CommonUnit.toastShow( SpMiniDelayTimeEditActivity.this, R.string.err_network );
                }
            }
        } );

    }

}
