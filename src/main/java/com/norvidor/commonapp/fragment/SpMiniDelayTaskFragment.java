/*
 * Lists the controlled device's delay tasks, which are on/off timers carrying a full date, and
 * lets the user add, edit, disable or delete them. mSP2TimerList is the list the adapter shows,
 * and onResume refills it from the device's timer list. Adding and editing open
 * SpMiniDelayTimeEditActivity with a position and an add flag. Delete and disable build a changed
 * copy of the list and pass it to editTimer, which sends it together with the device's periodic
 * list. The shown list and the device's list are replaced by the copy only when the device answers
 * with result code 0.
 */
package com.norvidor.commonapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.activity.SpMiniDelayTimeEditActivity;
import com.norvidor.commonapp.activity.Sp2TimerListActivity;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.EditSp2TimerUnit;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;

public class SpMiniDelayTaskFragment extends BaseFragment{
	public static final int TASK_PERIOD	 		    = 1;

	private ManageDevice 					        mControldDevice;
	/**
	 * This is the same instance the adapter reads, so clearing and refilling it, followed by
	 * notifyDataSetChanged, updates the list view.
	 */
	private ArrayList<BLSP2TimerTaskInfo>		    mSP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();

	private ListView							    mPeriodListView;
	private Button 								    mAddPeriodButton;
	
	private TimerAdapter						    mTimerAdapter;

	private EditSp2TimerUnit 					    mEditSp2TimerUnit;

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup  container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spmini_period_layout, container, false);

		mEditSp2TimerUnit			= new EditSp2TimerUnit();
		mControldDevice 			= RmtApplaction.mControlDevice;		
		findView(view);
		setListener();
						        
		mTimerAdapter = new TimerAdapter(mSP2TimerList);
		mPeriodListView.setAdapter(mTimerAdapter);

		mAddPeriodButton	.setText(R.string.add_delay);

		return view;
	}

	private void findView(View view){
		mPeriodListView 	= (ListView) view.findViewById(R.id.timer_listview);
		mAddPeriodButton 	= (Button) view.findViewById(R.id.btn_add_timer);
	}

	private void setListener(){
		mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The item is removed only after the user confirms with button 0. Other buttons do
				// nothing.
				BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// A copy is edited so mSP2TimerList keeps the task until the device
							// accepts the change. remove(position) removes by index.
							ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
							spTimerInfos.addAll(mSP2TimerList);
							spTimerInfos.remove(position);
							
							editTimer(spTimerInfos);
							break;

						default:
							break;
						}
					}
				});
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		
		mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toEditTimerActivity(position, false);
			}
		});
		
		mAddPeriodButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toEditTimerActivity(0, true);
			}
		});
	}
	
	/**
	 * For a new task the position is 0 and the add flag is true. For a tapped item the flag is
	 * false and the position is the item's own.
	 */
	private void toEditTimerActivity(int position, boolean addNew){
		Intent intent = new Intent();
		intent.setClass(getActivity(), SpMiniDelayTimeEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		intent.putExtra("INTENT_ADD_TIME_NEW", addNew);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/**
	 * Returns the time left from now until time (in milliseconds) as hours and minutes, or
	 * err_time once that moment has passed. Example: 5,400,000 ms left gives 5,400,000/3600000 = 1
	 * hour and 5,400,000/60000%60 = 30 minutes.
	 */
	private String getDelayTime(long time){
		String delayTime;
		long delayTimer = time-System.currentTimeMillis();
		if(delayTimer >= 0){
			delayTime = getString(R.string.format_delay_time, delayTimer/3600000, delayTimer/60000%60);
		}else{
			delayTime = getString(R.string.err_time);
		}
		return delayTime;
	}
	
	/**
	 * The constructor replaces the field's initial list with the one passed in. The adapter
	 * therefore reads mSP2TimerList itself, and changes show after notifyDataSetChanged.
	 */
	class TimerAdapter extends BaseAdapter{

		ArrayList<BLSP2TimerTaskInfo> 	sP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();

		public TimerAdapter(ArrayList<BLSP2TimerTaskInfo> sP2TimerList){
			this.sP2TimerList	= sP2TimerList;
		}

		@Override
		public int getCount() {
			return sP2TimerList.size();
		}

		@Override
		public BLSP2TimerTaskInfo getItem(int position) {
			return sP2TimerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null.
			if(convertView == null){
				viewHolder	= new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.sp_mini_delay_item_layout, null);

				viewHolder.onDelayTimeView 	= (TextView) convertView.findViewById(R.id.on_time);
				viewHolder.offDelayTimeView  = (TextView) convertView.findViewById(R.id.off_time);
				viewHolder.itemEnable 		= (ImageView) convertView.findViewById(R.id.item_enable);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BLSP2TimerTaskInfo blsp2TimerTaskInfo = sP2TimerList.get(position);
			
			if(blsp2TimerTaskInfo.onEnable == 1){
				// The task's date and time become milliseconds and are shifted by
				// RmtApplaction.mTimeDiff before the time left is computed.
				long onTime = CommonUnit.changeDataToMill(blsp2TimerTaskInfo.onTime.year,
															blsp2TimerTaskInfo.onTime.month,
															blsp2TimerTaskInfo.onTime.day,
															blsp2TimerTaskInfo.onTime.hour,
															blsp2TimerTaskInfo.onTime.minute) - RmtApplaction.mTimeDiff;
				viewHolder.onDelayTimeView.setText(getDelayTime(onTime));
			}else{
				viewHolder.onDelayTimeView.setText(R.string.err_time);
			}
			if(blsp2TimerTaskInfo.offEnable == 1){
				long offTime = CommonUnit.changeDataToMill(blsp2TimerTaskInfo.offTime.year,
															blsp2TimerTaskInfo.offTime.month,
															blsp2TimerTaskInfo.offTime.day,
															blsp2TimerTaskInfo.offTime.hour,
															blsp2TimerTaskInfo.offTime.minute) - RmtApplaction.mTimeDiff;
				viewHolder.offDelayTimeView.setText(getDelayTime(offTime));
			}else{
				viewHolder.offDelayTimeView.setText(R.string.err_time);
			}
			// The icon shows as on when either the on half or the off half is enabled.
			if(blsp2TimerTaskInfo.onEnable == 1 || blsp2TimerTaskInfo.offEnable == 1){
				viewHolder.itemEnable.setImageResource(R.drawable.switch_on);
			}else{
				viewHolder.itemEnable.setImageResource(R.drawable.switch_off);
			}
			
			// A new listener is set on every bind so that it captures this row's current position.
			viewHolder.itemEnable.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// The tapped task is copied, so the shown list and the device's list keep it
					// until the device accepts the change.
					ArrayList<BLSP2TimerTaskInfo>  spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
					spTimerInfos.addAll(sP2TimerList);
					spTimerInfos.set(position, Sp2TimerListActivity.copyTimerTask(spTimerInfos.get(position)));
					
					// The icon tap only disables. If either half is on, both are set off and sent.
					// If both are already off, nothing happens.
					if(spTimerInfos.get(position).onEnable == 1 || spTimerInfos.get(position).offEnable == 1){
						spTimerInfos.get(position).onEnable = 0;
						spTimerInfos.get(position).offEnable = 0;
						
						editTimer(spTimerInfos);
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches a row's views so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView 	onDelayTimeView;
			TextView 	offDelayTimeView;
			ImageView 	itemEnable;
		}


	}
	
	/**
	 * Sends the device's current periodic list unchanged, along with the new delay list. On result
	 * code 0, both mSP2TimerList and the device's timer list are replaced by spTimerInfos and the
	 * view refreshes. Otherwise both lists stay as they were and a toast shows ErrCodeParseUnit's
	 * message for a nonzero code, or a network error for a null result.
	 */
	private void editTimer(final ArrayList<BLSP2TimerTaskInfo> spTimerInfos){
		mEditSp2TimerUnit.editTimerTask(mControldDevice, mControldDevice.getSp2PeriodicTaskList(), spTimerInfos, new AsyncTaskCallBack() {

			// Created in onPreExecute and dismissed in onPostExecute, so onPostExecute relies on
			// onPreExecute having run first.
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(getActivity());
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if(resultData != null && resultData.resultCode == 0){
					mSP2TimerList.clear();
					mSP2TimerList.addAll(spTimerInfos);
					
					mControldDevice.getSp2TimerTaskInfoList().clear();
					mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
					
					mTimerAdapter.notifyDataSetChanged();				
				}else if(resultData != null){
					CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(), resultData.resultCode));
				}else{
					CommonUnit.toastShow(getActivity(), R.string.err_network);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		// Refills the shown list from the device's timer list on each resume, then redraws it.
		super.onResume();
		mSP2TimerList.clear();
		mSP2TimerList.addAll(mControldDevice.getSp2TimerTaskInfoList());
		mTimerAdapter.notifyDataSetChanged();				
	}
	
}
