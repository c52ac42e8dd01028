/*
 * Shows the controlled device's periodic on/off tasks in a list and lets the user add, open,
 * toggle or delete them. The list is refilled from the device's stored periodic list on every
 * resume. Adding and opening both hand off to Sp2TimeEditActivity with a position and flags.
 * Toggling and deleting build a copy of the list, change the copy and send it through
 * editPeriodicTask, and only a result code of 0 lets the copy replace both the shown list and the
 * device's own list. The adapter holds the same list object as the fragment, so clearing and
 * refilling that list is what updates the rows.
 */
package com.norvidor.commonapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.activity.Sp2TimeEditActivity;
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

/**
 * SP mini period task fragment.
 */
public class SpMiniPeriodTaskFragment extends BaseFragment {

    /**
     * Shared by reference with the adapter, so it must be cleared and refilled in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<BLSP2PeriodicTaskInfo> mSP2PeriodicList = new ArrayList<BLSP2PeriodicTaskInfo>();
    /**
     * Sent as INTENT_EDIT_TYPE so the edit activity is told it is editing a periodic task.
     */
    public static final int TASK_PERIOD = 1;
    private ListView mPeriodListView;
    private Button mAddPeriodButton;
    private ManageDevice mControldDevice;
    private PeriodicTaskAdapter mPeriodicTaskAdapter;
    private EditSp2TimerUnit mEditSp2TimerUnit;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spmini_period_layout, container, false);
        mEditSp2TimerUnit = new EditSp2TimerUnit();
        // Read once from the application-wide field; onResume and every send use this device, so
        // it must be non-null before onResume runs.
        mControldDevice = RmtApplaction.mControlDevice;
        findView(view);
        setListener();
        // Built after findView so the list view exists; the adapter constructor reads the
        // week-name array through getResources, so the fragment must already be attached here.
        mPeriodicTaskAdapter = new PeriodicTaskAdapter(mSP2PeriodicList);
        mPeriodListView.setAdapter(mPeriodicTaskAdapter);
        mAddPeriodButton.setText(R.string.add_period);
        return view;
    }

    private void findView(View view) {
        mPeriodListView = (ListView) view.findViewById(R.id.timer_listview);
        mAddPeriodButton = (Button) view.findViewById(R.id.btn_add_timer);
    }

    private void setListener() {
        mAddPeriodButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Position 0 carries no meaning here; the true flag tells the edit activity to
                // create a new task.
                toEditTimerActivity(0, TASK_PERIOD, true);
            }
        });

        mPeriodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toEditTimerActivity(position, TASK_PERIOD, false);
            }
        });

        mPeriodListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:

                                // Deletion works on a copy so the shown list and the device list
                                // stay as they are until the device confirms; removing position 1
                                // from three tasks sends the remaining two.
                                ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                                spTimerInfos.addAll(mSP2PeriodicList);
                                spTimerInfos.remove(position);
                                editPeriodicTask(spTimerInfos);

                                break;
                            default:
                                break;
                        }
                    }
                });
                // Returning true consumes the long press so the plain item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Passes position, edit type and the add flag as extras, then sets the transition;
     * overridePendingTransition has to follow startActivity to apply to it.
     */
    private void toEditTimerActivity(int position, int editType, boolean addNew) {
        Intent mIntent = new Intent();
        mIntent.setClass(getActivity(), Sp2TimeEditActivity.class);
        mIntent.putExtra("INTENT_POSITION", position);
        mIntent.putExtra("INTENT_EDIT_TYPE", editType);
        mIntent.putExtra("INTENT_ADD_TIME_NEW", addNew);
        startActivity(mIntent);
        getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    class PeriodicTaskAdapter extends BaseAdapter {

        private ArrayList<BLSP2PeriodicTaskInfo> sP1PeriodicList;
        private String[] mWeeksDay;

        public PeriodicTaskAdapter(ArrayList<BLSP2PeriodicTaskInfo> dateList) {
            sP1PeriodicList = dateList;
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }

        @Override
        public int getCount() {
            return sP1PeriodicList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the task, so any caller wanting the task must index the
            // list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
            // run only for newly inflated rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spmini_period_item_layout, null);
                viewHolder.openState = (ImageView) convertView.findViewById(R.id.time_enable_button);
                viewHolder.onTime = (TextView) convertView.findViewById(R.id.on_time);
                viewHolder.offTime = (TextView) convertView.findViewById(R.id.off_time);
                viewHolder.weeksText = (TextView) convertView.findViewById(R.id.weeks);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BLSP2PeriodicTaskInfo spTimerInfo = sP1PeriodicList.get(position);

            if (spTimerInfo.enable == 1) {
                viewHolder.openState.setImageResource(R.drawable.switch_on);
            } else {
                viewHolder.openState.setImageResource(R.drawable.switch_off);
            }

            // Only hours 0 to 23 and minutes 0 to 59 are converted; any other stored value shows
            // the error text instead of a time.
            if ((spTimerInfo.onHour >= 0) && (spTimerInfo.onHour < 24) && (spTimerInfo.onMin >= 0)
                    && (spTimerInfo.onMin < 60)) {
                // The stored hour and minute are turned into milliseconds, the application's time
                // difference is subtracted, and the hour and minute are read back from the result,
                // so the row shows the stored time shifted by that difference.
                long onTime = CommonUnit.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin)
                        - RmtApplaction.mTimeDiff;
                viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime),
                        CommonUnit.getMinByMill(onTime)));
            } else {
                viewHolder.onTime.setText(R.string.err_time);
            }

            if ((spTimerInfo.offHour >= 0) && (spTimerInfo.offHour < 24) && (spTimerInfo.offMin >= 0)
                    && (spTimerInfo.offMin < 60)) {
                long offTime = CommonUnit.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin)
                        - RmtApplaction.mTimeDiff;
                viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime),
                        CommonUnit.getMinByMill(offTime)));
            } else {
                viewHolder.offTime.setText(R.string.err_time);

            }

            viewHolder.weeksText.setText(getweeks(spTimerInfo.weeks));
            // The listener is set again on every bind so a recycled row toggles the task at the
            // position it now shows.
            viewHolder.openState.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    // The tapped entry is replaced with what copyPeriodicTask returns and enable
                    // is flipped on that object, 0 becoming 1 and any other value becoming 0; the
                    // lists change only once the send succeeds.
                    ArrayList<BLSP2PeriodicTaskInfo> spTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
                    spTimerInfos.addAll(sP1PeriodicList);
                    spTimerInfos.set(position, Sp2TimerListActivity.copyPeriodicTask(spTimerInfos.get(position)));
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

        class ViewHolder {
            ImageView openState;
            TextView onTime;
            TextView offTime;
            TextView weeksText;
        }

        /**
         * Appends the day name at each index whose flag equals 1, followed by a comma, and clears
         * the every-day flag as soon as any other value is seen.
         */
        private String getweeks(int[] weeks) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(",");
                } else {
                    all = false;
                }
            }
            // No flag set, including an empty array, gives the run-once text; every flag set gives
            // the every-day text; otherwise the trailing comma is cut, so flags 1,0,1,0,0,0,0 give
            // the names at indices 0 and 2 joined by one comma.
            return TextUtils.isEmpty(weekDay) ?  getString(R.string.run_one_time) :
                (all ? getString(R.string.every_day) : weekDay.toString().substring(0, weekDay.toString().lastIndexOf(",")));
        }
    }

    /**
     * Sends the new periodic list along with the device's current timer task list through
     * EditSp2TimerUnit, showing a progress dialog while it runs. A non-zero result code is turned
     * into a message by ErrCodeParseUnit, and a null result is shown as a network error.
     */
    private void editPeriodicTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks) {
        mEditSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks,
                mControldDevice.getSp2TimerTaskInfoList(), new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog.createDialog(getActivity());
                        myProgressDialog.setMessage(R.string.setting);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        // Dismissed before the result is checked so the dialog closes on every
                        // outcome.
                        myProgressDialog.dismiss();
                        if ((resultData != null) && (resultData.resultCode == 0)) {
                            // Cleared and refilled in place because the adapter holds this same
                            // list object.
                            mSP2PeriodicList.clear();
                            mSP2PeriodicList.addAll(sp2PeriodicTasks);
                            mControldDevice.getSp2PeriodicTaskList().clear();
                            mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                            mPeriodicTaskAdapter.notifyDataSetChanged();

                        } else if (resultData != null) {
                            CommonUnit.toastShow(getActivity(), ErrCodeParseUnit.parser(getActivity(),
                                    resultData.resultCode));
                        } else {
                            CommonUnit.toastShow(getActivity(), R.string.err_network);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so changes saved to the device's list while the edit activity
        // was open show up here.
        mSP2PeriodicList.clear();
        mSP2PeriodicList.addAll(mControldDevice.getSp2PeriodicTaskList());
        mPeriodicTaskAdapter.notifyDataSetChanged();
    }
}
