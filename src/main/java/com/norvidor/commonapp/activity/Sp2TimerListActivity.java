/*
 * Shows and edits two kinds of switch schedules for the device held in
 * RmtApplaction.mControlDevice: weekly periodic on/off tasks and one-shot dated timer tasks, each
 * in its own ListView. onResume copies both of the device's lists into local lists, and the two
 * adapters hold those same list objects by reference. Each delete or enable toggle builds a new
 * list and sends it, with the other kind's current device list, through
 * EditSp2TimerUnit.editTimerTask. Only when the result code is zero is the new list written into
 * both the local and the device lists. Taps and the add button open Sp2TimeEditActivity with
 * position, type and new-task extras.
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
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;

public class Sp2TimerListActivity extends TitleActivity {
    
    /**
     * Values sent as the INTENT_EDIT_TYPE extra so the editor knows which of the two lists the
     * position refers to.
     */
    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER = 2;
    
    /**
     * Device whose task lists are the lasting copy; the local lists are refilled from it on every
     * onResume and written back to it after each confirmed send.
     */
    private ManageDevice mControldDevice;
    
    /**
     * The same list object is handed to TimerAdapter, so clear/addAll here followed by
     * notifyDataSetChanged is how the timer list view is updated; replacing the reference instead
     * would detach the adapter.
     */
    private ArrayList<BLSP2TimerTaskInfo> mSP2TimerList = new ArrayList<BLSP2TimerTaskInfo>();
    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
    private ListView                        mPeriodListView;
    private ListView                        mTimerListView;
    private PeriodicTaskAdapter             mPeriodicTaskAdapter;
    private TimerAdapter                    mTimerAdapter;
    
    private EditSp2TimerUnit mEditSp2TimerUnit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp2_timer_list_layout);
        
        setBackVisible();
        setTitle(R.string.date_task);
        setTitleColor(getResources().getColor(R.color.switch_title_color));
        
        // One helper instance serves both editTimer and editPeriodicTask.
        mEditSp2TimerUnit = new EditSp2TimerUnit();
        
        mControldDevice = RmtApplaction.mControlDevice;
        
        findView();
        setListener();
        
        // Must run after findView, and the adapters get the field lists themselves, not copies, so
        // onResume's refills reach them.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSP2PeriodicList);
        mTimerAdapter = new TimerAdapter(mSP2TimerList);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);
        mTimerListView.setAdapter(mTimerAdapter);
    }

    private void findView() {
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
        mPeriodListView = (ListView) findViewById(R.id.period_listview);
    }
    
    private void setListener() {
        mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                toEditTimerActivity(position, TASK_PERIOD,false);
            }
        });
        
        mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                
                // Confirmation dialog; only button index 0 deletes, and any other choice does
                // nothing.
                BLAlert.showAlert(Sp2TimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            // The row is removed from a copy, so the shown list and the device
                            // list stay unchanged unless the device accepts the shorter list in
                            // editPeriodicTask.
                            ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                            spTimerInfos.addAll(mSP2PeriodicList);
                            // Uses the position captured at long-press time; it indexes the copy,
                            // which at this point has the same order as mSP2PeriodicList.
                            spTimerInfos.remove(position);
                            editPeriodicTask(spTimerInfos);
                            break;
                        default:
                            break;
                        }
                    }
                });
                
                return true;
            }
        });
        
        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                toEditTimerActivity(position, TASK_TIMER,false);
            }
        });
        
        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                
                BLAlert.showAlert(Sp2TimerListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                        case 0:
                            ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
                            spTimerInfos.addAll(mSP2TimerList);
                            // Same pattern as the periodic delete: the timer list is only
                            // shortened locally after editTimer reports result code 0.
                            spTimerInfos.remove(position);
                            editTimer(spTimerInfos);
                            break;
                        default:
                            break;
                        }
                    }
                });
                
                return true;
            }
        });
        
        setRightAddButtonOnClick(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // The add button always opens the editor as a new periodic task with position 0;
                // new timer tasks are not started from here.
                toEditTimerActivity(0, TASK_PERIOD,true);
            }
        });
    }
    
    /**
     * Extras use plain string literal keys, so the reading side must use exactly the same
     * spellings; the roll_up/roll animation replaces the default transition.
     */
    private void toEditTimerActivity (int position, int editType,boolean isTimerAddNew) {
        Intent intent = new Intent();
        intent.setClass(this, Sp2TimeEditActivity.class);
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EDIT_TYPE", editType);
        intent.putExtra("INTENT_ADD_TIME_NEW", isTimerAddNew);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
   
    /**
     * Year is printed unpadded and month and day are padded to two digits with colons, so month 3
     * and day 7 end in ":03:07".
     */
    private String formatYear (int year, int mon, int day) {
        return String.format("%d:%02d:%02d", year, mon, day);
    }
    
    /**
     * Field-by-field copy so a toggle can change the copy without touching the object still held
     * in the displayed and device lists; the weeks array reference is assigned, not cloned, so
     * copy and source share it.
     */
    public static BLSP2PeriodicTaskInfo copyPeriodicTask (BLSP2PeriodicTaskInfo src) {
        BLSP2PeriodicTaskInfo copy = new BLSP2PeriodicTaskInfo();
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
    
    /**
     * Only the four fields are copied; onTime and offTime are object references, so the copy
     * shares them with the source.
     */
    public static BLSP2TimerTaskInfo copyTimerTask (BLSP2TimerTaskInfo src) {
        BLSP2TimerTaskInfo copy = new BLSP2TimerTaskInfo();
        copy.onEnable = src.onEnable;
        copy.offEnable = src.offEnable;
        copy.onTime = src.onTime;
        copy.offTime = src.offTime;
        return copy;
    }
    
    /**
     * Sends the edited timer list together with the device's current periodic list, so the
     * periodic tasks are passed along unchanged with each timer edit.
     */
    private void editTimer (final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        mEditSp2TimerUnit.editTimerTask(mControldDevice, mControldDevice.getSp2PeriodicTaskList(), spTimerInfos, new AsyncTaskCallBack() {
            
            // Created in onPreExecute and dismissed in onPostExecute, so the helper must call
            // onPreExecute first.
            MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2TimerListActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // A null result is reported as a network error; a non-zero code is turned into a
                // message by ErrCodeParseUnit; only code 0 changes any list.
                if (resultData != null && resultData.resultCode == 0) {
                    mSP2TimerList.clear();
                    mSP2TimerList.addAll(spTimerInfos);
                    // The device list is updated as well, because onResume rebuilds the local list
                    // from it; skipping this would undo the change the next time the screen
                    // resumes.
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    mTimerAdapter.notifyDataSetChanged();
                } else if (resultData != null) {
                    CommonUnit.toastShow(Sp2TimerListActivity.this, ErrCodeParseUnit.parser(Sp2TimerListActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(Sp2TimerListActivity.this, R.string.err_network);
                }
            }
        });
    }
    
    private void editPeriodicTask (final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks) {
        // Mirror of editTimer: the new periodic list is sent with the device's current timer list,
        // and on success both periodic lists are replaced and the periodic adapter refreshed.
        mEditSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, mControldDevice.getSp2TimerTaskInfoList(), new AsyncTaskCallBack() {
            
            MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(Sp2TimerListActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if (resultData != null && resultData.resultCode == 0) {
                    mSP2PeriodicList.clear();
                    mSP2PeriodicList.addAll(sp2PeriodicTasks);
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mPeriodicTaskAdapter.notifyDataSetChanged();
                } else if (resultData != null) {
                    CommonUnit.toastShow(Sp2TimerListActivity.this, ErrCodeParseUnit.parser(Sp2TimerListActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(Sp2TimerListActivity.this, R.string.err_network);
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on each return from the editor, so anything the editor wrote into
        // the device lists appears here; both local lists are rebuilt from scratch, never merged.
        mSP2PeriodicList.clear();
        mSP2TimerList.clear();
        mSP2PeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList());
        mSP2TimerList.addAll(mControldDevice.getSp2TimerTaskInfoList());
        mPeriodicTaskAdapter.notifyDataSetChanged();
        mTimerAdapter.notifyDataSetChanged();
        
        // No tasks at all: add a disabled placeholder task with out-of-range times
        if (mSP2PeriodicList.isEmpty() && mSP2TimerList.isEmpty()) {
            // Hours of 30 and minutes of 62 fail the 0–23 and 0–59 checks in
            // PeriodicTaskAdapter.getView, so both times show err_time; the all-zero weeks array
            // makes getweeks return run_one_time.
            BLSP2PeriodicTaskInfo blsp2PeriodicTaskInfo = new BLSP2PeriodicTaskInfo();
            blsp2PeriodicTaskInfo.enable = 0;
            blsp2PeriodicTaskInfo.offHour = 30;
            blsp2PeriodicTaskInfo.offMin = 62;
            blsp2PeriodicTaskInfo.offTimeDone = 0;
            blsp2PeriodicTaskInfo.onHour = 30;
            blsp2PeriodicTaskInfo.onMin = 62;
            blsp2PeriodicTaskInfo.onTimeDone = 0;
            blsp2PeriodicTaskInfo.weeks = new int[7];
            mSP2PeriodicList.add(blsp2PeriodicTaskInfo);
            // The placeholder also goes into the device list, so it is part of the periodic list
            // sent by any later timer or periodic edit.
            mControldDevice.getSp2PeriodicTaskList().add(blsp2PeriodicTaskInfo);
        }
    }
    
    /**
     * Binds dated one-shot tasks; each row has separate on and off halves that are shown grey with
     * err_time when that half is not enabled (value other than 1).
     */
    class TimerAdapter extends BaseAdapter {
        
        ArrayList<BLSP2TimerTaskInfo> timerList = new ArrayList<BLSP2TimerTaskInfo>();
        
        public TimerAdapter(ArrayList<BLSP2TimerTaskInfo> timerList) {
            super();
            // Replaces the empty initializer list with the activity's shared mSP2TimerList.
            this.timerList = timerList;
        }

        @Override
        public int getCount() {
            return timerList.size();
        }

        @Override
        public BLSP2TimerTaskInfo getItem(int position) {
            return timerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: views are looked up once when the row is inflated and read
            // back from the tag when Android recycles a row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.sp2_timer_list_item_layout, null);
                viewHolder.onTimeBg = (RelativeLayout) convertView.findViewById(R.id.on_time_bg);
                viewHolder.offTimeBg = (RelativeLayout) convertView.findViewById(R.id.off_time_bg);
                viewHolder.itemEnable = (ImageView) convertView.findViewById(R.id.item_enable);
                viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
                viewHolder.onTimeYear = (TextView) convertView.findViewById(R.id.on_year);
                viewHolder.offTimeYear = (TextView) convertView.findViewById(R.id.off_year);
                viewHolder.onTimeState = (TextView) convertView.findViewById(R.id.switch_on);
                viewHolder.offTimeState = (TextView) convertView.findViewById(R.id.switch_off);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            BLSP2TimerTaskInfo blsp2TimerTaskInfo = timerList.get(position);
            
            if (blsp2TimerTaskInfo.onEnable == 1) {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.list_item_white_selector);
                // The device date fields are turned into milliseconds, shifted by
                // RmtApplaction.mTimeDiff, and then split back into hour, minute, year, month and
                // day for display, so both text fields come from the shifted value.
                long onTime = CommonUnit.changeDataToMill(blsp2TimerTaskInfo.onTime.year, blsp2TimerTaskInfo.onTime.month, blsp2TimerTaskInfo.onTime.day, blsp2TimerTaskInfo.onTime.hour, blsp2TimerTaskInfo.onTime.minute) - RmtApplaction.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
                viewHolder.onTimeYear.setText(formatYear(CommonUnit.getYearByMill(onTime), CommonUnit.getMonthByMill(onTime), CommonUnit.getDayByMill(onTime)));
                viewHolder.onTimeYear.setVisibility(View.VISIBLE);
            } else {
                viewHolder.onTimeBg.setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.onTime.setText(R.string.err_time);
                viewHolder.onTimeYear.setVisibility(View.INVISIBLE);
            }
            
            if (blsp2TimerTaskInfo.offEnable == 1) {
                viewHolder.offTimeBg.setBackgroundResource(R.drawable.list_item_white_selector);
                long offTime = CommonUnit.changeDataToMill(blsp2TimerTaskInfo.offTime.year, blsp2TimerTaskInfo.offTime.month, blsp2TimerTaskInfo.offTime.day, blsp2TimerTaskInfo.offTime.hour, blsp2TimerTaskInfo.offTime.minute) - RmtApplaction.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
                viewHolder.offTimeYear.setText(formatYear(CommonUnit.getYearByMill(offTime), CommonUnit.getMonthByMill(offTime), CommonUnit.getDayByMill(offTime)));
                viewHolder.offTimeYear.setVisibility(View.VISIBLE);
            } else {
                viewHolder.offTimeBg.setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.offTime.setText(R.string.err_time);
                viewHolder.offTimeYear.setVisibility(View.INVISIBLE);
            }
            
            // The row switch shows on when either half is enabled and off only when neither is.
            if (blsp2TimerTaskInfo.onEnable != 1 && blsp2TimerTaskInfo.offEnable != 1) {
                viewHolder.itemEnable.setImageResource(R.drawable.switch_off);
            } else {
                viewHolder.itemEnable.setImageResource(R.drawable.switch_on);
            }
            
            // The listener is set again on every bind because a recycled row may now stand for a
            // different position.
            viewHolder.itemEnable.setOnClickListener(new OnSingleClickListener() {
                
                @Override
                public void doOnClick(View v) {
                    ArrayList<BLSP2TimerTaskInfo> spTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
                    spTimerInfos.addAll(timerList);
                    // The entry at position is replaced by a copy, so setting its flags below does
                    // not change the object the adapter and device lists still hold.
                    spTimerInfos.set(position, copyTimerTask(spTimerInfos.get(position)));
                    // Turning off clears both flags at once and sends the list; turning on is
                    // never done here, because a fully disabled task opens the editor instead so
                    // times can be chosen.
                    if (spTimerInfos.get(position).onEnable == 1 || spTimerInfos.get(position).offEnable == 1) {
                        spTimerInfos.get(position).onEnable = 0;
                        spTimerInfos.get(position).offEnable = 0;
                        editTimer(spTimerInfos);
                    } else {
                        toEditTimerActivity(position, TASK_TIMER,false);
                    }
                }
            });
            
            return convertView;
        }
        
        class ViewHolder {
            RelativeLayout onTimeBg;
            RelativeLayout offTimeBg;
            ImageView itemEnable;
            TextView onTime;
            TextView offTime;
            TextView onTimeYear;
            TextView offTimeYear;
            TextView onTimeState;
            TextView offTimeState;
        }
    }
    
    /**
     * Binds weekly tasks; each row shows enable state, on and off times and the selected weekdays.
     */
    class PeriodicTaskAdapter extends BaseAdapter {
        
        private ArrayList<BLSP2PeriodicTaskInfo> periodicList;
        private String[] mWeeksDay;
        
        public PeriodicTaskAdapter(
                ArrayList<BLSP2PeriodicTaskInfo> periodicList) {
            super();
            this.periodicList = periodicList;
            // Week names are looked up by the same index as the task's weeks array, so index i in
            // both must mean the same day.
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }

        @Override
        public int getCount() {
            return periodicList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the task; callers here read tasks straight
            // from periodicList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder = null;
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
            
            BLSP2PeriodicTaskInfo spTimerInfo = periodicList.get(position);
            if (spTimerInfo.enable == 1) {
                viewHolder.itemBg.setBackgroundResource(R.drawable.list_item_white_selector);
                viewHolder.openState.setImageResource(R.drawable.switch_on);
            } else {
                viewHolder.itemBg.setBackgroundResource(R.drawable.list_item_gray_selector);
                viewHolder.openState.setImageResource(R.drawable.switch_off);
            }
            
            // Any hour outside 0–23 or minute outside 0–59 is shown as err_time instead of being
            // converted, which is how the placeholder from onResume is displayed.
            if (spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24
                    || spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60) {
                viewHolder.onTime.setText(R.string.err_time);
            } else {
                // The two-argument changeDataToMill takes only hour and minute; the result is
                // shifted by RmtApplaction.mTimeDiff the same way as dated timers before hour and
                // minute are read back.
                long onTime = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - RmtApplaction.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
            }
            
            if (spTimerInfo.offHour < 0 || spTimerInfo.offHour >= 24
                    || spTimerInfo.offMin < 0 || spTimerInfo.offMin >= 60) {
                viewHolder.offTime.setText(R.string.err_time);
            } else {
                long offTime = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - RmtApplaction.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
            }
            viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
            
            // Reset on every bind for the same recycling reason as in TimerAdapter.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {
                
                @Override
                public void doOnClick(View v) {
                    ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                    spTimerInfos.addAll(periodicList);
                    spTimerInfos.set(position, copyPeriodicTask(spTimerInfos.get(position)));
                    // Enable 0 becomes 1, and any other value becomes 0; the change is sent
                    // through editPeriodicTask and shown only after the device accepts it.
                    if (spTimerInfos.get(position).enable == 0) {
                        spTimerInfos.get(position).enable = 1;
                    } else {
                        spTimerInfos.get(position).enable = 0;
                    }
                    
                    editPeriodicTask(spTimerInfos);
                }
            });
            
            return convertView;
        }
        
        /**
         * Builds a comma-separated list of selected day names. For weeks {1,0,1,0,0,0,0} the
         * buffer becomes day0,day2, and the final comma is cut off; if every entry is 1 the
         * every_day string is used instead; if none is 1 the buffer stays empty.
         */
        private String getweeks (int[] weeks) {
            StringBuffer weekDay = new StringBuffer();
            // Set false by any entry other than 1, so it remains true only when every day is
            // selected.
            boolean all = true;
            for (int i=0; i<weeks.length; ++i) {
                // Only the value 1 selects a day; a weeks array longer than the week_array
                // resource would index past mWeeksDay.
                if (weeks[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(",");
                } else {
                    all = false;
                }
            }
            
            // The empty check comes first, so a task with no selected days reads as run_one_time;
            // lastIndexOf drops only the trailing comma added after the last day.
            return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time)
                    : all ? getString(R.string.every_day) : weekDay.toString().substring(0, weekDay.toString().lastIndexOf(",") );
        }
        
        class ViewHolder {
            RelativeLayout itemBg;
            ImageView openState;
            TextView onTime;
            TextView offTime;
            TextView weeksText;
        }
    }
    
}
