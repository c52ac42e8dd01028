/*
 * Shows a control screen for one switch device: a power button that sends an on or off command,
 * and a text line that counts down to the next on or off time scheduled for today. setContentView
 * takes the device from RmtApplaction.mControlDevice and builds the network and parse helpers. A
 * click on the button goes through sp2SwitchControl, whose callback stores the new state and
 * redraws the button through initSwitchButton. onResume starts a Timer that calls checkDelayTime
 * every 3000 ms, and onPause cancels it. checkDelayTime writes showHour, showMin and showColseTime
 * on the Timer thread, then posts a Runnable that reads them on the UI thread.
 */
package com.norvidor.commonapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.SettingUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SpMiniControlFragment extends BaseFragment{	
	/**
	 * Device being controlled. Its switch state and task lists are read here, and its switch state
	 * is updated after a successful send.
	 */
	private ManageDevice 		mContrDevice;

	private NewModuleNetUnit 	mNewModuleNetUnit;
	private BLNetworkDataParse	mBlNetworkDataParse;
	private SettingUnit  		mSettingUnit;
	/**
	 * True from the send's onPreExecute until its onPostExecute, so clicks in between do not start
	 * a second send.
	 */
	private boolean  			mInSwitchControl = false;	
	
	private Button				mSwitchControlButton;
	private TextView			mDelayTime;
	
	/**
	 * Marker value outside the 0–23 hour range. showHour equal to it means no upcoming time was
	 * found.
	 */
	private int					ERR_TIME = 100;
	private int					showHour = ERR_TIME;
	private int					showMin = ERR_TIME;
	/**
	 * True when the chosen time is an off time and false when it is an on time. It only matters
	 * when showHour is not ERR_TIME.
	 */
	private boolean				showColseTime;
	
	/**
	 * Non-null only between onResume (with the show setting on) and onPause. The null check in
	 * onResume stops a second Timer from being started.
	 */
	private Timer 				mCheckDelayTimer;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup  container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spmini_content_layout, container, false);

		mContrDevice			= RmtApplaction.mControlDevice;
		mNewModuleNetUnit 		= new NewModuleNetUnit();
		mBlNetworkDataParse 	= new BLNetworkDataParse();
		mSettingUnit            = new SettingUnit(getActivity());
		findView(view);
		
		setListener();
		
		return view;
	}
	
	private void findView(View view){
		mSwitchControlButton	= (Button) view.findViewById(R.id.switch_control);
		mDelayTime				= (TextView) view.findViewById(R.id.delay_time_text);
	}
	
	private void setListener(){
		mSwitchControlButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(!mInSwitchControl){
					sp2SwitchControl();
				}
			}
		});
	}

	/**
	 * Sends the opposite of the stored switch state: a stored 1 sends 0, and any other value sends
	 * 1. The button first shows a pressed image. The stored state changes only when the device
	 * answers with result code 0. initSwitchButton then redraws from the stored state, so after a
	 * failed or lost send the button returns to its previous look.
	 */
	private void sp2SwitchControl() {
		int     switchState ;
		byte[] 	sendData ;
		
		if(mContrDevice.getSwitchState() == 1){
			switchState = 0;
			sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(0);
			mSwitchControlButton.setBackgroundResource(R.drawable.mini_poweron_press); 
		}else{
			switchState = 1;
			sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(1);
			mSwitchControlButton.setBackgroundResource(R.drawable.mini_powerof_press);
		}
		
		// Copied into a final local so the anonymous callback can read it.
		final int targetState = switchState;
		mNewModuleNetUnit.sendData(mContrDevice, sendData, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
				mInSwitchControl = true;
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
	        	mInSwitchControl = false;
	        	// A null result is reported as a network error, and a nonzero code is turned into
	        	// a message by ErrCodeParseUnit.
	        	if(resultData != null){
		        	if(resultData.getResultCode() == 0){
		        		mContrDevice.setSwitchState(targetState);
		        	}else{
		        		CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), resultData.getResultCode()));
		        	} 
	        	}else{
	        		CommonUnit.toastShow(getActivity(), R.string.err_network);
	        	}	        	
	        	
	        	initSwitchButton();	
			}
		});
	}
	
	/**
	 * Picks the on or off selector from the stored state. With no device, the background is left
	 * as it is.
	 */
	private void initSwitchButton(){
		if(mContrDevice != null){
			if(mContrDevice.getSwitchState() == 1){
				mSwitchControlButton.setBackgroundResource(R.drawable.mini_power_on_selector);
			}else{
				mSwitchControlButton.setBackgroundResource(R.drawable.mini_power_off_selector);
			}
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initSwitchButton();
		
		// The countdown text and its Timer are used only when this setting is on. Otherwise the
		// text is made INVISIBLE, which keeps its layout space.
		if(mSettingUnit.sp2ShowState()){
			mDelayTime.setVisibility(View.VISIBLE);
			// Created on resume and cancelled on pause. It fires now, then every 3000 ms, on the
			// Timer's own thread.
			if(mCheckDelayTimer == null){
				mCheckDelayTimer = new Timer();
				mCheckDelayTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Exceptions are caught here because an exception escaping a TimerTask
						// would end the Timer's thread and stop the updates.
						try{
							checkDelayTime();
						}catch(Exception e){
							
						}
					}
				}, 0, 3000);  
			}
		}else{
			mDelayTime.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling the Timer and clearing the reference lets the next onResume start a fresh
		// Timer.
		if(mCheckDelayTimer != null){
			mCheckDelayTimer.cancel();
			mCheckDelayTimer = null;
		}
	}

	// Finds the nearest upcoming on/off time for today among periodic and delay tasks and shows the remaining time
	private void checkDelayTime() throws Exception{
		// Reset on each run so a result from the previous run never carries over.
		showHour = ERR_TIME;
		showMin	 = ERR_TIME;
		int		 currentWeek 	= CommonUnit.getWeekByDate();
		int		 curentHours 	= CommonUnit.getPhoneHour();
		int		 curentMin		= CommonUnit.getPhoneMin();
		
		// Without a periodic list, the method returns before posting to the UI thread, so the text
		// keeps whatever it last showed.
		if(mContrDevice == null || mContrDevice.getSp2PeriodicTaskList() == null)
			return;

		ArrayList<BLSP2PeriodicTaskInfo> timerInfo = mContrDevice.getSp2PeriodicTaskList();
		for(BLSP2PeriodicTaskInfo spTimerInfo : timerInfo){
			int[] weeks = spTimerInfo.weeks;
			// A periodic task counts when it is enabled and either has no weekday set
			// (checkTimerNever) or has today's weekday set. weeks is indexed by the value from
			// CommonUnit.getWeekByDate.
			if(spTimerInfo.enable == 1 && (checkTimerNever(weeks) || weeks[currentWeek] == 1)){	
				if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && 
						spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60) {
					// A task with weekdays is checked whatever onTimeDone holds. A task with no
					// weekdays is skipped once onTimeDone is nonzero.
					if(spTimerInfo.onTimeDone == 0 || !checkTimerNever(weeks)){
						// The stored hour and minute are turned into milliseconds, shifted by
						// RmtApplaction.mTimeDiff, and read back as the hour and minute compared
						// with the phone's clock.
						long time =CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - 
								RmtApplaction.mTimeDiff;
						int onHour = CommonUnit.getHourByMill(time);
						int onMin  = CommonUnit.getMinByMill(time);	
						int onTime = onHour*60 + onMin;
						// Only times at or after the current minute count, and the earliest one
						// wins. Because the test is >=, a later candidate at the same minute
						// replaces the earlier one. Example: at 14:30 (870), an on time of 15:00
						// (900) is taken first. An off time of 14:45 (885) then replaces it, since
						// 900 >= 885, and showColseTime becomes true.
						if(onTime >= curentHours*60 + curentMin){
							if(showHour == ERR_TIME){
								showHour = onHour;
								showMin  = onMin;
								showColseTime = false;
							}else{
								if(showHour*60+showMin >= onHour*60+onMin){
									showHour = onHour;
									showMin  = onMin;
									showColseTime = false;
								}
							}
						}
					}
				}				
				if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && 
						spTimerInfo.offMin >=0 && spTimerInfo.offMin < 60) {
					// The off time goes through the same filtering and earliest-time choice as the
					// on time, but sets showColseTime to true.
					if(spTimerInfo.offTimeDone == 0 || !checkTimerNever(weeks)){
						long time =CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - 
								RmtApplaction.mTimeDiff;
						int offHour = CommonUnit.getHourByMill(time);
						int offMin  = CommonUnit.getMinByMill(time);
						int offTime = offHour*60 + offMin;
						if(offTime >= curentHours*60 + curentMin){
							if(showHour == ERR_TIME){
								showHour = offHour;
								showMin  = offMin;
								showColseTime = true;
							}else{
								if(showHour*60+showMin >= offHour*60+offMin){
									showHour = offHour;
									showMin  = offMin;
									showColseTime = true;
								}
							}
						}
					}
				}
			}
		}
		
		Calendar calendar = Calendar.getInstance();    
        ArrayList<BLSP2TimerTaskInfo> sp2TimerList = mContrDevice.getSp2TimerTaskInfoList();
		for(BLSP2TimerTaskInfo timerTaskInfo : sp2TimerList){
			if(timerTaskInfo.onEnable == 1){
				long onTimeMin = CommonUnit.changeDataToMill(timerTaskInfo.onTime.year, timerTaskInfo.onTime.month, timerTaskInfo.onTime.day, timerTaskInfo.onTime.hour, timerTaskInfo.onTime.minute) - RmtApplaction.mTimeDiff;
				int year = CommonUnit.getYearByMill(onTimeMin);
				int month = CommonUnit.getMonthByMill(onTimeMin);
				int day = CommonUnit.getDayByMill(onTimeMin);
				int hour = CommonUnit.getHourByMill(onTimeMin);
				int min = CommonUnit.getMinByMill(onTimeMin);
				// Delay tasks carry a full date. After the same mTimeDiff shift, only those
				// falling on today's date are compared. Calendar.MONTH counts from 0, hence the
				// +1.
				if(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH)+1 == month && calendar.get(Calendar.DATE) == day){
					int onTime = hour*60 + min;
					if(onTime >= curentHours*60 + curentMin){
						if(showHour == ERR_TIME){
							showHour = hour;
							showMin  = min;
							showColseTime = false;
						}else{
							if(showHour*60+showMin >= hour*60+min){
								showHour = hour;
								showMin  = min;
								showColseTime = false;
							}
						}
					}
				}
    		}
    		if(timerTaskInfo.offEnable == 1){
				long offTimeMin = CommonUnit.changeDataToMill(timerTaskInfo.offTime.year, timerTaskInfo.offTime.month, timerTaskInfo.offTime.day, timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute) - RmtApplaction.mTimeDiff;
				int year = CommonUnit.getYearByMill(offTimeMin);
				int month = CommonUnit.getMonthByMill(offTimeMin);
				int day = CommonUnit.getDayByMill(offTimeMin);
				int hour = CommonUnit.getHourByMill(offTimeMin);
				int min = CommonUnit.getMinByMill(offTimeMin);
				if(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH)+1 == month && calendar.get(Calendar.DATE) == day){
					int onTime = hour*60 + min;
					if(onTime >= curentHours*60 + curentMin){
						if(showHour == ERR_TIME){
							showHour = hour;
							showMin  = min;
							showColseTime = true;
						}else{
							if(showHour*60+showMin >= hour*60+min){
								showHour = hour;
								showMin  = min;
								showColseTime = true;
							}
						}
					}
				}
    		}
    	}	
		
		// Text views are changed on the UI thread, so the result is posted there from the Timer
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(showHour == ERR_TIME){
					mDelayTime.setText(getString(R.string.err_time));
				}else{
					if(showColseTime){
						// This is never negative, since only times at or after now were chosen.
						// Example: at 14:30 with an off time of 15:45, (15-14)*60+45-30 = 75
						// minutes.
						int delayTime = (showHour-curentHours)*60+showMin-curentMin;
						mDelayTime.setText(getString(R.string.format_close, formatDelayTime(delayTime)));
					}else{
						int delayTime = (showHour-curentHours)*60+showMin-curentMin;
						mDelayTime.setText(getString(R.string.format_open, formatDelayTime(delayTime)));
					}
				}
			}
		});
		
	}
	
	/**
	 * Formats minutes as hours and minutes with two digits each: 75 gives 01:15, and 5 gives
	 * 00:05.
	 */
	private String formatDelayTime(int delayTime){
		return new StringBuilder(String.format("%02d",delayTime/60)).append(":")
	            .append(String.format("%02d", delayTime%60)).toString();
	}
	
	/**
	 * Returns true when no entry equals 1, including for an empty array.
	 */
	private boolean checkTimerNever(int[] weeks){
		boolean never = true;
		for(int week : weeks){
			if(week == 1){
				never = false;
				break;
			}
		}
		return never;
	}
	
}
