/*
 * Lists the linkage rules stored on the shared control device in `RmtApplaction.mControlDevice`
 * and lets the user add or delete them. On create, `GetIFTTTListTask` asks the device for its
 * rules. `DeleteIFTTTTask` sends a delete command. Both parse the device's reply with
 * `BLEairDataParse.parseIFTTTList` and write the resulting list into two places: the device's
 * cached list and `mIftttList`, which `IFTTTAdapter` reads directly. `onResume` refills
 * `mIftttList` from the device's cached list without a network call, so rules stored on the device
 * by another screen appear on return. All list changes happen on the UI thread, in task or
 * callback post-execution, followed by `notifyDataSetChanged`.
 */
package com.norvidor.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.norvidor.eair.BLEairDataParse;
import com.norvidor.eair.IFTTT;
import com.norvidor.eair.IFTTTResult;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class S1IFTTTListActivity extends TitleActivity {

    /**
     * Backing list for the adapter. It is refilled in place (clear then addAll) and never
     * reassigned, because the adapter reads this same object on every `getCount` and `getView`.
     */
    private List<IFTTT> mIftttList = new ArrayList<IFTTT>();
    private ListView    mIftttListView;
    private IFTTTAdapter mIFTTTAdapter;
    private BitmapUtils mBitmapUtils;
    private BLEairDataParse mBlEairDataParse;
    /**
     * The device whose rules are shown. `onResume` rereads it from the application, because the
     * shared instance may have been replaced while this screen was hidden.
     */
    private ManageDevice mControlDevice;
    private NewModuleNetUnit mNewModuleNetUnit; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);
        setBackVisible();
        mBlEairDataParse = new BLEairDataParse();
        mNewModuleNetUnit = new NewModuleNetUnit();
        mControlDevice = RmtApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        findView();
        setListener();
        // The adapter is created and attached before the fetch starts, since the task's
        // `onPostExecute` calls `mIFTTTAdapter.notifyDataSetChanged` and needs it set.
        mIFTTTAdapter = new IFTTTAdapter(this);
        mIftttListView.setAdapter(mIFTTTAdapter);
        new GetIFTTTListTask().execute();
        // Clears the device's news flag and persists the device. A `SQLException` is only printed,
        // so the in-memory flag stays false even when the save fails.
        if (RmtApplaction.mControlDevice.isNews()) {
            RmtApplaction.mControlDevice.setNews(false);
            try {
                ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                manageDeviceDao.createOrUpdate(RmtApplaction.mControlDevice);
            } catch (SQLException e) {
               e.printStackTrace();
           }
        }
    }

    private void findView() {
        mIftttListView = (ListView) findViewById(R.id.listview);
    }

    private void setListener() {

        // The title's right button opens the add-rule screen without waiting for a result; new
        // rules show up through `onResume`.
        setRightButtonOnClick(R.string.linkage, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(S1IFTTTListActivity.this, S1AddIFTTTActivity.class);
                startActivity(intent);
            }
        });
        
        mIftttListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Asks for confirmation first; only button 0 deletes and any other button does
                // nothing. Returning true consumes the long press.
                BLAlert.showAlert(S1IFTTTListActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                // The position captured at long-press time is used to look up the
                                // item only when the alert answer arrives.
                                DeleteIFTTTTask(mIftttList.get(position));
                                break;
                                
                            default:
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }
    
    /**
     * Builds the delete command from the rule's index and sends it to `mControlDevice`. On success
     * the reply is parsed as the device's updated rule list and replaces both the cached and the
     * shown list. A null result, a nonzero code or an unparsable reply only dismisses the dialog,
     * leaving the list as it was.
     */
    private void DeleteIFTTTTask(IFTTT item) {
        final byte[] sendData = mBlEairDataParse.deleteIFTTT(item.index);
        mNewModuleNetUnit.sendData(mControlDevice, sendData, new AsyncTaskCallBack() {

            // Held by the callback so `onPostExecute` can dismiss the same dialog that
            // `onPreExecute` showed.
            MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(S1IFTTTListActivity.this);
                myProgressDialog.setMessage(R.string.deleting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // A result code of 0 is treated as success; only then is the reply data parsed.
                if (resultData != null && resultData.resultCode == 0) {
                    IFTTTResult result = mBlEairDataParse.parseIFTTTList(resultData.data);
                    if (result != null) {
                        mControlDevice.setIftttList(result.iftttList);
                        mIftttList.clear();
                        mIftttList.addAll(result.iftttList);
                        mIFTTTAdapter.notifyDataSetChanged();
                    }
                }
            }
            
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mControlDevice = RmtApplaction.mControlDevice;
        // If the device has no cached list yet, the current contents are kept instead of being
        // cleared.
        if (mControlDevice.getIftttList() != null) {
            mIftttList.clear();
            mIftttList.addAll(mControlDevice.getIftttList());
            mIFTTTAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Fetches the full rule list from the device by its MAC address in the background. The
     * post-execute step runs on the UI thread, where changing `mIftttList` and notifying the
     * adapter is allowed.
     */
    class GetIFTTTListTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            final byte[] refreshData = mBlEairDataParse.getIFTTT();
            return RmtApplaction.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),
                    refreshData, 1, 3, 2);
        }
        
        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            if (resultData != null && resultData.resultCode == 0) {
                IFTTTResult result = mBlEairDataParse.parseIFTTTList(resultData.data);
                if (result != null) {
                    mControlDevice.setIftttList(result.iftttList);
                    mIftttList.clear();
                    mIftttList.addAll(result.iftttList);
                    mIFTTTAdapter.notifyDataSetChanged();
                }
            }
        }
        
    }

    class IFTTTAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private String[] mWeeksDay;
        private ManageDeviceDao manageDeviceDao;
        
        public IFTTTAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Week names are indexed by the day position in a rule's weeks array, so that array's
            // order must match `week_array`.
            mWeeksDay = getResources().getStringArray(R.array.week_array);
            try {
                // If the DAO cannot be built the field stays null. The lookup in `getView` then
                // falls into its catch, and the row gets no device icon.
                manageDeviceDao = new ManageDeviceDao(getHelper());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return mIftttList.size();
        }

        @Override
        public IFTTT getItem(int position) {
            return mIftttList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        class ViewHolder {
            TextView value;
            ImageView deviceIcon;
            ImageView sensorIcon;
            TextView exectueTime;
            TextView exectueWeek;
            Button enableButton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflates a row and finds its child views only once, caching them in the view's tag;
            // recycled rows reuse the cached holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ifttt_list_item_layout, null);
                viewHolder.value = (TextView) convertView.findViewById(R.id.iftt_all);
                viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.eair_sensor);
                viewHolder.exectueTime = (TextView) convertView.findViewById(R.id.exectue_time);
                viewHolder.exectueWeek = (TextView) convertView.findViewById(R.id.exectue_week);
                viewHolder.enableButton = (Button) convertView.findViewById(R.id.btn_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Row text is an optional "when" prefix, added only for sensor type 0, followed by the
            // rule name decoded from UTF-8 bytes.
            StringBuffer stringBuffer = new StringBuffer();
            switch (getItem(position).eairSensorType) {
                case 0:
                    stringBuffer.append(getString(R.string.format_when, getString(R.string.ir_trigger)));
                    break;

                default:
                    break;
            }
            
            try {
                stringBuffer.append(new String(mIftttList.get(position).itemName, "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            viewHolder.value.setText(stringBuffer.toString());
            try {
                // A device icon is shown only when the rule's MAC matches a stored device; its
                // image path is `DEVICE_ICON_PATH`/<mac>.png.
                ManageDevice manageDevice = manageDeviceDao.getDeviceByMac(getItem(position).mac);
                if (manageDevice != null) {
                    String iconUrl = Settings.DEVICE_ICON_PATH + File.separator
                            + getItem(position).mac + ".png";
                    mBitmapUtils.display(viewHolder.deviceIcon, iconUrl);
                }   
            } catch (Exception e) {
                e.printStackTrace();
            }
            // `timeEnable` 1 shows the start-end time and the weekday line. Any other value hides
            // both, and the hide branch also resets rows recycled from timed rules.
            if (getItem(position).timeEnable == 1) {
                viewHolder.exectueTime.setVisibility(View.VISIBLE);
                viewHolder.exectueWeek.setVisibility(View.VISIBLE);
                viewHolder.exectueTime.setText(formatTime(getItem(position).mStartEairTimeInfo.hour,
                        getItem(position).mStartEairTimeInfo.minute, 
                        getItem(position).mEndEairTimeInfo.hour,
                        getItem(position).mEndEairTimeInfo.minute));
                viewHolder.exectueWeek.setText(getweeks(getItem(position).mStartEairTimeInfo.weeks));
            } else {
                viewHolder.exectueTime.setVisibility(View.GONE);
                viewHolder.exectueWeek.setVisibility(View.GONE);
            }

            // sensor type: 0 temperature, 1 water, 2 sun, 3 air, 4 sound
            switch (getItem(position).eairSensorType) {
                case 0:
                    viewHolder.sensorIcon.setBackgroundResource(R.drawable.temperature);
                    break;
                case 1:
                    viewHolder.sensorIcon.setBackgroundResource(R.drawable.water);
                    break;
                case 2:
                    viewHolder.sensorIcon.setBackgroundResource(R.drawable.sun);
                    break;
                case 3:
                    viewHolder.sensorIcon.setBackgroundResource(R.drawable.air);
                    break;
                case 4:
                    viewHolder.sensorIcon.setBackgroundResource(R.drawable.sound);
                    break;
                default:
                    break;
            }
            // An `enable` value of 1 labels the button open; any other value labels it close.
            if (getItem(position).enable == 1) {
                viewHolder.enableButton.setText(R.string.open);
            } else {
                viewHolder.enableButton.setText(R.string.close);
            }
            return convertView;
        }

        /**
         * Joins the names of set days with commas and trims the trailing comma. For example,
         * {1,0,1,0,0,0,0} gives "<day0>,<day2>". No days set gives the run-once text, and all days
         * set gives the every-day text.
         */
        private String getweeks(int[] week) {
            
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < week.length; i++) {
                if (week[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(",");
                } else {
                    all = false;
                }
            }
            
            return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) :
                all ? getString(R.string.every_day) :  
                    weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
        }
        
        /**
         * Zero-pads each field; for example (8, 5, 17, 30) gives "08:05 - 17:30".
         */
        private String formatTime(int startHour, int startMin, int endHour, int endMin) {
            return String.format("%02d:%02d - %02d:%02d", startHour, startMin, endHour, endMin);
        }
    }
}
