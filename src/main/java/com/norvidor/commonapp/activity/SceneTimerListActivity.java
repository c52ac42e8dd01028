/*
 * Shows the cloud timers of one scene and lets the user add, edit, delete or switch them on and
 * off. onCreate reads the scene from the "INTENT_SCENE" extra and binds TimerAdapter to
 * mSceneTimerList, the one list that the listeners, the adapter and every task read and write.
 * onResume runs GetSceneTimerTask, which replaces the whole list from the server, so coming back
 * from the editor reloads it. The delete and switch tasks show a progress dialog, send their
 * request in the background, and change only the local list when the reply code is 200. Every
 * request carries the user's open id, the current time in milliseconds and the scene id.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.net.BLHttpGetAccessor;
import com.norvidor.commonapp.net.data.ChangSceneTimerParam;
import com.norvidor.commonapp.net.data.CloudSceneTimerInfo;
import com.norvidor.commonapp.net.data.DeleteSceneParam;
import com.norvidor.commonapp.net.data.HttpBaseResult;
import com.norvidor.commonapp.net.data.QuerySceneTimerParam;
import com.norvidor.commonapp.net.data.QuerySceneTimerResult;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class SceneTimerListActivity extends TitleActivity {

    private ListView           mTimerListView;
    private TimerAdapter       mTimerAdapter;
    /**
     * Starts empty, so the list shows no rows until the first query returns. AsyncTask runs
     * onPostExecute on the main thread, so the list is only changed on that thread.
     */
    private List<CloudSceneTimerInfo> mSceneTimerList = new ArrayList<CloudSceneTimerInfo>();
    private BLHttpGetAccessor  mBlHttpGetAccessor;
    /**
     * Its id goes into every request, and it is passed on unchanged to the editor.
     */
    private SceneData          mSceneData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_timer_list_layout);
        setBackVisible();
        setTitle(R.string.time_task);
        mBlHttpGetAccessor = new BLHttpGetAccessor(this);
        // This is read here because onResume, which first uses the scene id, always runs after
        // onCreate.
        mSceneData = (SceneData) getIntent().getSerializableExtra("INTENT_SCENE");
        findView();
        setListener();
        // The adapter is built after findView because it is attached to the ListView found there.
        // Its constructor also loads the week labels.
        mTimerAdapter = new TimerAdapter();
        mTimerListView.setAdapter(mTimerAdapter);
    }

    private void findView() {
        mTimerListView = (ListView) findViewById(R.id.timer_listview);
    }

    private void setListener() {
        setRightAddButtonOnClick(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // A timer can only be added while the scene has none. Otherwise a toast is shown,
                // so at most one timer is created from this button.
                if (mSceneTimerList.isEmpty()) {
                    // Null goes into the content extra, while an item click passes the tapped
                    // timer.
                    toEditTimetActivity(null);
                } else {
                    CommonUnit.toastShow(SceneTimerListActivity.this, R.string.error_scene_cloude_time_list);
                }
            }
        });

        mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes mSceneTimerList directly, the same way getItem and getItemId
                // do.
                toEditTimetActivity(mSceneTimerList.get(position));
            }
        });

        mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(mSceneTimerList.get(position));
                // Returning true consumes the long press, so the list does not also deliver a
                // plain item click.
                return true;
            }

        });

    }

    private void showDeleteDialog(final CloudSceneTimerInfo cloudSceneTimerInfo) {
        BLAlert.showAlert(this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Button index 0 starts the delete. Index 1, and any other value, does nothing.
                switch (whichButton) {
                case 0:
                    new DeleteSceneTimeTask().execute(cloudSceneTimerInfo);
                    break;
                case 1:
                    break;
                }
            }

        });
    }

    /**
     * Reads straight from mSceneTimerList, so code that changes the list must call
     * notifyDataSetChanged afterwards.
     */
    class TimerAdapter extends BaseAdapter {

        private String[] mWeeksDay;

        public TimerAdapter() {
            // The labels are indexed by the same position as the seven day flags, so the array
            // needs at least seven entries.
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }

        @Override
        public int getCount() {
            return mSceneTimerList.size();
        }

        @Override
        public CloudSceneTimerInfo getItem(int position) {
            return mSceneTimerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A row is inflated only when there is no view to reuse. Reused rows get their views
            // back from the tag.
            if (view == null) {
                mViewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.scene_timer_item_layout, null);
                mViewHolder.itemTime = (TextView) view.findViewById(R.id.item_time);
                mViewHolder.itemName = (TextView) view.findViewById(R.id.item_name);
                mViewHolder.itemWeek = (TextView) view.findViewById(R.id.weeks);
                mViewHolder.itemEnable = (Button) view.findViewById(R.id.btn_enable);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // Every field is set again on each bind, because a reused row still shows the previous
            // item's values.
            mViewHolder.itemName.setText(getItem(position).getClockname());
            // For a clock such as "0730" followed by the day flags, this gives hour 7 and minute
            // 30 to CommonUnit.toTime.
            mViewHolder.itemTime.setText(CommonUnit.toTime(splitTimerHour(getItem(position).getClock()),
                    splitTimerMin(getItem(position).getClock())));
            mViewHolder.itemWeek.setText(getweeks(splitTimerWeeks(getItem(position).getClock())));
            // enable is a number held in a string. "0" shows the off switch, and any other number
            // shows the on switch.
            if (Integer.parseInt(getItem(position).getEnable()) == 0 ) {
                mViewHolder.itemEnable.setBackgroundResource(R.drawable.switch_off);
            } else {
                mViewHolder.itemEnable.setBackgroundResource(R.drawable.switch_on);
            }
            
            // A new listener is set on each bind so that it uses this row's position and not one
            // left over from a reused row.
            mViewHolder.itemEnable.setOnClickListener(new OnSingleClickListener() {
                
                @Override
                public void doOnClick(View v) {
                    // The request for the opposite state is sent. The local flag changes only
                    // after ChangSceneTimeTask gets a 200 reply.
                    if (Integer.parseInt(getItem(position).getEnable()) == 0) {
                        new ChangSceneTimeTask(getItem(position)).execute("http://clouddb.vendor.example/scene/open");
                    } else {
                        new ChangSceneTimeTask(getItem(position)).execute("http://clouddb.vendor.example/scene/close");
                    }
                }
            });
            
            return view;
        }

        /**
         * Example: flags {1,1,0,0,0,0,0} give "label0,label1". All seven set give the every-day
         * text, and none set give the one-time text.
         */
        private String getweeks(int[] weeks) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            // all stays true only if every flag equals 1. Any other value clears it and leaves
            // that day out of the text.
            for (int i = 0; i < weeks.length; i++) {
                if (weeks[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(",");
                } else {
                    all = false;
                }

            }
            // This is empty when no flag is 1, which includes a null clock string.
            if (TextUtils.isEmpty(weekDay)) {
                return getString(R.string.run_one_time);
            }
            if (all) {
                return getString(R.string.every_day);
            }
            // Cuts off the trailing comma, so "A,B," becomes "A,B".
            return weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
        }

        class ViewHolder {
            TextView itemName;
            TextView itemTime;
            TextView itemWeek;
            Button   itemEnable;

        }

        private int splitTimerHour(String timer) {
            // The first two characters are the hour, so "0730" gives 7.
            return Integer.parseInt(timer.substring(0, 2));
        }

        private int splitTimerMin(String timer) {
            // Characters two and three are the minutes, so "0730" gives 30.
            return Integer.parseInt(timer.substring(2, 4));
        }

        // The clock string is "HHmm" followed by seven one-digit day flags.
        private int[] splitTimerWeeks(String timer) {
            // A null clock leaves all seven entries at zero, which getweeks shows as a one-time
            // run.
            int[] weeks = new int[7];
            if (timer != null) {
                weeks[0] = Integer.parseInt(timer.substring(4, 5));
                weeks[1] = Integer.parseInt(timer.substring(5, 6));
                weeks[2] = Integer.parseInt(timer.substring(6, 7));
                weeks[3] = Integer.parseInt(timer.substring(7, 8));
                weeks[4] = Integer.parseInt(timer.substring(8, 9));
                weeks[5] = Integer.parseInt(timer.substring(9, 10));
                weeks[6] = Integer.parseInt(timer.substring(10, 11));
            }
            return weeks;
        }

    }

    /**
     * Opens the editor with the scene and the timer, or null, using a roll-up animation. The list
     * is reloaded by onResume when the user returns.
     */
    private void toEditTimetActivity(CloudSceneTimerInfo data) {

        Intent intent = new Intent();
        intent.setClass(SceneTimerListActivity.this, SceneTimerActivity.class);
        intent.putExtra("INTENT_SCENE", mSceneData);
        intent.putExtra("INTENT_SCENE_CONTENT", data);
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible, on first start and after returning from the
        // editor.
        new GetSceneTimerTask().execute();
    }

    class GetSceneTimerTask extends AsyncTask<Void, Void, QuerySceneTimerResult> {

        @Override
        protected QuerySceneTimerResult doInBackground(Void... params) {
            QuerySceneTimerParam baseParam = new QuerySceneTimerParam();
            baseParam.setOpenid(mApplication.mUserInfoUnit.getOpenId());
            baseParam.setTimestamp(String.valueOf(System.currentTimeMillis()));
            baseParam.setSceneid(String.valueOf(mSceneData.getId()));
            return mBlHttpGetAccessor.execute("http://clouddb.vendor.example/scene/tmquery", baseParam, null,
                    QuerySceneTimerResult.class);
        }

        @Override
        protected void onPostExecute(QuerySceneTimerResult result) {
            super.onPostExecute(result);
            // A null or failed reply leaves the current list as it is, and no message is shown.
            if (result != null && result.getCode() == 200) {
                // Clearing and then adding keeps the same list object that the adapter and
                // listeners use.
                mSceneTimerList.clear();
                mSceneTimerList.addAll(result.getList());
                mTimerAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * The tapped timer is kept in a field during doInBackground so that onPostExecute can remove
     * it from the list.
     */
    class DeleteSceneTimeTask extends AsyncTask<CloudSceneTimerInfo, Void, HttpBaseResult> {
        MyProgressDialog myProgressDialog;
        CloudSceneTimerInfo cloudSceneTimerInfo;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SceneTimerListActivity.this);
            myProgressDialog.setMessage(R.string.deleting);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(CloudSceneTimerInfo... params) {
            // Only the first argument is used.
            cloudSceneTimerInfo = params[0];
            ChangSceneTimerParam baseParam = new ChangSceneTimerParam();
            baseParam.setOpenid(mApplication.mUserInfoUnit.getOpenId());
            baseParam.setTimestamp(String.valueOf(System.currentTimeMillis()));
            baseParam.setSceneid(String.valueOf(mSceneData.getId()));
            return mBlHttpGetAccessor.execute("http://clouddb.vendor.example/scene/tmdelete", baseParam, null, HttpBaseResult.class);
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is checked, so it also closes on failure or a
            // null reply.
            myProgressDialog.dismiss();
            if (result != null && result.getCode() == 200) {
                // List.remove deletes the first element equal to the tapped timer, and then the
                // rows are redrawn.
                mSceneTimerList.remove(cloudSceneTimerInfo);
                mTimerAdapter.notifyDataSetChanged();
                
            }
        }

    }
    
    /**
     * The caller chooses the address to request. The timer given to the constructor is the one
     * whose flag is flipped on success.
     */
    class ChangSceneTimeTask extends AsyncTask<String, Void, HttpBaseResult> {
        CloudSceneTimerInfo          cloudSceneTimerInfo;
        MyProgressDialog   myProgressDialog;

        public ChangSceneTimeTask(CloudSceneTimerInfo data) {
            cloudSceneTimerInfo = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SceneTimerListActivity.this);
            myProgressDialog.setMessage(R.string.setting);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(String... params) {
            ChangSceneTimerParam baseParam = new ChangSceneTimerParam();
            baseParam.setOpenid(mApplication.mUserInfoUnit.getOpenId());
            baseParam.setTimestamp(String.valueOf(System.currentTimeMillis()));
            baseParam.setSceneid(String.valueOf(mSceneData.getId()));
            // params[0] is the open or close address that getView chose from the timer's current
            // flag.
            return mBlHttpGetAccessor.execute(params[0], baseParam, null, HttpBaseResult.class);
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            // The dialog is closed whatever the outcome, before the reply is checked.
            myProgressDialog.dismiss();
            if (result != null && result.getCode() == 200) {
                // The flag is flipped locally rather than reloaded: "0" becomes "1", and any other
                // number becomes "0".
                if (Integer.parseInt(cloudSceneTimerInfo.getEnable()) == 0) {
                    cloudSceneTimerInfo.setEnable(String.valueOf(1));
                } else {
                    cloudSceneTimerInfo.setEnable(String.valueOf(0));
                }
                mTimerAdapter.notifyDataSetChanged();
            }
        }

    }
    
    /**
     * Sends a result query for the scene while a progress dialog shows. onPostExecute only closes
     * the dialog.
     */
    class QuerySceneExecuteResultTask extends AsyncTask<Void, Void, HttpBaseResult> {
        MyProgressDialog myProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SceneTimerListActivity.this);
            myProgressDialog.setMessage(R.string.querying);
            myProgressDialog.show();
        }

        @Override
        protected HttpBaseResult doInBackground(Void... params) {
            DeleteSceneParam deleteSceneParam = new DeleteSceneParam();
            deleteSceneParam.setOpenid(mApplication.mUserInfoUnit.getOpenId());
            deleteSceneParam.setTimestamp(String.valueOf(System.currentTimeMillis()));
            deleteSceneParam.setSceneid(String.valueOf(mSceneData.getId()));
            return mBlHttpGetAccessor.execute("http://clouddb.vendor.example/scene/tmresult", deleteSceneParam, null, HttpBaseResult.class);
        }

        @Override
        protected void onPostExecute(HttpBaseResult result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
        }

    }
    
}
