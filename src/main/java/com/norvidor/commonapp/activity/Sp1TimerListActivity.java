/*
 * Lists the periodic on/off tasks of the controlled device and lets the user add, edit, delete or
 * enable and disable them. The tasks are held in mSP1TimerList, which onResume reloads from the
 * device each time the screen shows and which the adapter renders. Adding or tapping a row opens
 * Sp1TimerEditActivity with a list index. Deleting or toggling builds a changed copy of the list
 * and sends it through editTimer. Only when the send succeeds are the local list and the device's
 * list replaced, so a failed send leaves both as they were.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP1PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.EditSp1TimerUnit;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;

//SP1定时列表界面
public class Sp1TimerListActivity extends TitleActivity {
	private TimeTaskAdapter           mTimeTaskAdapter;
	private ListView                  mTimerListView;
	private EditSp1TimerUnit          mEditSp1TimerUnit;
	private ManageDevice              mControldDevice;
	/**
	 * The adapter keeps this same list instance, so code changes it in place with clear and addAll
	 * rather than assigning a new list, which would leave the adapter showing stale rows.
	 */
	private ArrayList<BLSP1PeriodicTaskInfo> mSP1TimerList = new ArrayList<BLSP1PeriodicTaskInfo>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp1_timer_list_layout);
        setBackVisible();
        setTitle(R.string.period_task);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        // The device is read once from the application-wide field; onResume and editTimer both use
        // its task list as the stored copy.
        mControldDevice = RmtApplaction.mControlDevice;
        mEditSp1TimerUnit = new EditSp1TimerUnit(this);
        findView();
        setListener();
        //设置适配器
        mTimeTaskAdapter = new TimeTaskAdapter(mSP1TimerList);
        mTimerListView.setAdapter(mTimeTaskAdapter);
    }
	
	
	
	//查找控件
	private void findView() {
		mTimerListView = (ListView) findViewById(R.id.timer_listview);
		
	}
	
	private void setListener() {
		setRightAddButtonOnClick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
	        	//判断定时数量，若未超过8个则进入新增界面
				if(mSP1TimerList.size() == 8) {
					CommonUnit.toastShow(Sp1TimerListActivity.this, R.string.error_max_8_time_list);
				} else {
					toEditTimerActivity(mSP1TimerList.size());
				}
			}
		});
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toEditTimerActivity(position);
			}
		});
		
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only button index 0 deletes; any other choice does nothing.
				BLAlert.showAlert(Sp1TimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// Removes from a copy, so mSP1TimerList stays unchanged until the
							// device accepts the shorter list in editTimer.
							ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
			    			spTimerInfos.addAll(mSP1TimerList);
			    			spTimerInfos.remove(position);
			    			editTimer(spTimerInfos);
							break;

						default:
							break;
						}
					}
				});
				// Returning true consumes the long press so the item click listener does not also
				// open the edit screen.
				return true;
			}
		});
	}

	
	//进入编辑页面
	private void toEditTimerActivity(int position) {
		Intent intent = new Intent();
		intent.setClass(this, Sp1TimerEditActivity.class);
		intent.putExtra("INTENT_POSITION", position);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows changes saved by the edit screen after it closes.
		mSP1TimerList.clear();
		mSP1TimerList.addAll(mControldDevice.getSp1PeriodicTaskList());
		mTimeTaskAdapter.notifyDataSetChanged();
	}

	class TimeTaskAdapter extends BaseAdapter {

        private ArrayList<BLSP1PeriodicTaskInfo> sP1TimerList;
        private String[]      mWeeksDay;

        public TimeTaskAdapter(ArrayList<BLSP1PeriodicTaskInfo> dateList) {
            this.sP1TimerList = dateList;
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }

        @Override
        public int getCount() {
            return sP1TimerList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the task; callers use the index to reach mSP1TimerList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ViewHolder viewHolder;
        	if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.time_task_item_layout, null);
                viewHolder.itemBg = (RelativeLayout) convertView.findViewById(R.id.item_bg);
                viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
                viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
                viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        	
        	BLSP1PeriodicTaskInfo spTimerInfo = sP1TimerList.get(position);
        	// Enable value 1 shows the row as on; any other value shows it gray and off.
        	if(spTimerInfo.enable == 1) {
        		viewHolder.itemBg.setBackgroundResource(R.drawable.list_item_white_selector);
        		viewHolder.openState.setImageResource(R.drawable.switch_on);
        	} else {
        		viewHolder.itemBg.setBackgroundResource(R.drawable.list_item_gray_selector);
        		viewHolder.openState.setImageResource(R.drawable.switch_off);
        	}
        	// An hour outside 0–23 or a minute outside 0–59 shows the error text instead of being
        	// converted.
        	if(spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24 || spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60) {
        		viewHolder.onTime.setText(R.string.err_time);
        	} else {
        		// The stored hour and minute are turned into milliseconds and shifted by
        		// RmtApplaction.mTimeDiff, then split back into hour and minute for display.
        		long onTime = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - RmtApplaction.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
        	}
        	if(spTimerInfo.offHour < 0 || spTimerInfo.offHour >= 24 || spTimerInfo.offMin < 0 || spTimerInfo.offMin >= 60) {
        		viewHolder.offTime.setText(R.string.err_time);
        	} else {
        		long offTime = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - RmtApplaction.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
        	}
            //获取星期几
            viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
            // The listener is set again on every bind because rows are recycled, so it must
            // capture the position being drawn now.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
    			
    			@Override
    			public void doOnClick(View v) {
    				ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP1PeriodicTaskInfo>();
        			spTimerInfos.addAll(sP1TimerList);
        			// The list copy still shares task objects with sP1TimerList, so the task is
        			// copied before its flag flips; otherwise a failed send would still change the
        			// shown row. 0 becomes 1, and any other value becomes 0.
        			spTimerInfos.set(position, copyPeriodicTask(spTimerInfos.get(position)));
        			if(spTimerInfos.get(position).enable == 0) {
        				spTimerInfos.get(position).enable = 1;
        			} else {
        				spTimerInfos.get(position).enable = 0;
        			}
        			editTimer(spTimerInfos);
    			}
    		});
            return convertView;
        }
        
		//获取星期几并且拼接
        private String getweeks(int[] weeks) {

        	// Each day flagged 1 adds the week_array name at the same index plus a comma. No
        	// flagged days gives the run-once text, and all flagged gives the every-day text.
        	// Otherwise the trailing comma is cut, e.g. {1,0,1,0,0,0,0} gives the first and third
        	// names joined by a comma. mWeeksDay needs at least weeks.length entries.
        	StringBuffer  weekDay = new StringBuffer();
        	boolean         all = true;
        	for (int i = 0; i < weeks.length; i++) {
        		if(weeks[i] == 1) {
        			weekDay.append(mWeeksDay[i]).append(",");
        		} else {
        			all = false;
        		}
        	}
        	if(TextUtils.isEmpty(weekDay)) {
        		return getString(R.string.run_one_time);
        	}
        	if(all) {
        		return getString(R.string.every_day);
        	}


        	return weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
        }

        class ViewHolder {
            RelativeLayout itemBg;
            ImageView          openState;
            TextView           onTime;
            TextView           offTime;
            TextView           weeksText;
        }

    }
	
	/**
	 * Copies each field by assignment; weeks is an array reference, so the copy shares it with the
	 * source and only the scalar fields are independent.
	 */
	private static BLSP1PeriodicTaskInfo copyPeriodicTask(BLSP1PeriodicTaskInfo src) {
		BLSP1PeriodicTaskInfo copy = new BLSP1PeriodicTaskInfo();
		copy.enable = src.enable;
		copy.offHour = src.offHour;
		copy.offMin = src.offMin;
		copy.offTimeDone = src.offTimeDone;
		copy.onHour = src.onHour;
		copy.onMin = src.onMin;
		copy.onTimeDone = src.onTimeDone;
		copy.weeks = src.weeks;
		return copy;
	}

	//修改定时信息
	private void editTimer(final ArrayList<BLSP1PeriodicTaskInfo> spTimerInfos) {
		// The same callback object shows the progress dialog in onPreExecute and keeps it in a
		// field so onPostExecute can dismiss it.
		mEditSp1TimerUnit.editTimer(mControldDevice, spTimerInfos, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp1TimerListActivity.this);
        		myProgressDialog.setMessage(R.string.setting);
        		myProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// Result code 0 means the device accepted the list. A nonzero code is turned into
				// a message by ErrCodeParseUnit, and a null result is reported as a network error.
				// Neither failure changes any list.
				if(resultData != null && resultData.resultCode == 0) {
	    			mSP1TimerList.clear();
	    			mSP1TimerList.addAll(spTimerInfos);
	    			// Changes the device's own list in place so the next onResume and other
	    			// readers of that list see the accepted tasks.
	    			mControldDevice.getSp1PeriodicTaskList().clear();
	    			mControldDevice.getSp1PeriodicTaskList().addAll(spTimerInfos);
	    			mTimeTaskAdapter.notifyDataSetChanged();
				} else if(resultData != null){
					CommonUnit.toastShow(Sp1TimerListActivity.this, ErrCodeParseUnit.parser(Sp1TimerListActivity.this, resultData.resultCode));
				} else {
					CommonUnit.toastShow(Sp1TimerListActivity.this, R.string.err_network);
				}
			}
		});
	}


}
