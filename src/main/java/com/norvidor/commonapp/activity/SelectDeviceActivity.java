/*
 * Lets the user pick one device action and return it to the calling screen, or move on from an
 * infrared sub-device to a further menu. onCreate opens the two DAOs, wires the list clicks and
 * starts LoadDeviceTask. That task fills mSp2List and mRm2List off the UI thread and only then
 * attaches SpAdapter and RmTempAdapter, which both read those shared lists. A tap on the first
 * list opens a choice dialog whose pick goes back through setResult as device id, action number
 * and display name before the screen finishes. A tap on the second list opens SelectRmMenuActivity
 * with the sub-device and its parent device instead.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLListAlert;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends TitleActivity {

	/**
	 * Shows mSp2List; a tapped row position is used directly as an index into that list, so both
	 * must keep the same order.
	 */
	private ListView mSpListView;
	/**
	 * Shows mRm2List, with the same rule that a row position is an index into the list.
	 */
	private ListView mRmListView;
	/**
	 * SP列表
	 */
	private List<ManageDevice> mSp2List = new ArrayList<ManageDevice>();
	/**
	 * 红外子设备列表
	 */
	private List<SubIRTableData> mRm2List = new ArrayList<SubIRTableData>();
	/**
	 * Set once in initDataBase; LoadDeviceTask and RmTempAdapter read them afterwards.
	 */
	private ManageDeviceDao mManageDeviceDao;
	private SubIRTableDataDao mSubIRTableDataDao;
	private SpAdapter mSpAdapter;
	private RmTempAdapter mRm2Adapter;
	/**
	 * Loads row icons from file paths for both adapters; it is obtained in onCreate before the
	 * task can attach any adapter.
	 */
	private BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_device_layout);
		setBackVisible();
		setTitle(R.string.select_order);
		// The DAOs must exist before LoadDeviceTask runs, and the views and listeners must exist
		// before its onPostExecute sets the adapters.
		initDataBase();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setListener();
		new LoadDeviceTask().execute();
	}
	
	private void findView() {
		mSpListView = (ListView) findViewById(R.id.sp_lsit);
		mRmListView = (ListView) findViewById(R.id.rm_lsit);
	}
	
	private void setListener() {
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ManageDevice device = mSp2List.get(position);
				// The device type picks the dialog: 10015 gets the source list, 10012 gets the
				// two-way switch list, and every other type gets the plain on/off list.
				if (device.getDeviceType() == 10015) {
					singLinkM1(device);
				}else if (device.getDeviceType() == 10012) {//honyar switch two
					honyarSwitchTwo(device);
				}else {
					singLinkSp(device);
				}
			}
		});
		
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Infrared sub-devices return no result from here; they lead on to another menu
				// screen.
				singLinkRm(mRm2List.get(position));
			}
		});
	}
	
	private void initDataBase() {
		try{
			// Both DAOs share the helper from getHelper(); any exception is dropped, and the
			// fields are left unset.
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
		}catch (Exception e){
		}
	}
	
	private void singLinkM1(final ManageDevice device) {
		final String[] itemStrings = getResources().getStringArray(R.array.scene_m1_source_array);
		BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Only an index inside itemStrings produces a result; any other index leaves the
				// screen open.
				if (whichButton < itemStrings.length) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE_ID", device.getId());
					// The action is the picked index minus one, so the first entry sends -1 and
					// the third sends 1; the name is the entry text alone, without the device
					// name.
					intent.putExtra("INTENT_ACTION", (long)whichButton-1);
					intent.putExtra("INTENT_NAME", itemStrings[whichButton]);
					setResult(RESULT_OK, intent);
					// The result intent reaches the caller once the screen finishes; the roll_down
					// exit animation is set right after.
					finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
			}
		}, null).show();
	}

	private void honyarSwitchTwo(final ManageDevice device) {
		final String[] itemStrings = getResources().getStringArray(R.array.honyar_switch2_array);
		BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton < itemStrings.length) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE_ID", device.getId());
					// Here the action is the index itself and the name is the device name followed
					// by the entry text, so index 1 sends action 1.
					intent.putExtra("INTENT_ACTION", (long)whichButton);
					intent.putExtra("INTENT_NAME", device.getDeviceName() + itemStrings[whichButton]);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
			}
		}, null).show();
	}
	
	private void singLinkSp(final ManageDevice device) {
		final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
		BLListAlert.showAlert(SelectDeviceActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton < itemStrings.length) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE_ID", device.getId());
					intent.putExtra("INTENT_ACTION", (long)whichButton);
					// Index 1 picks the open name format and every other index the close one,
					// while the action stays the raw index; for example, index 0 sends action 0
					// with the close-format name.
					if (whichButton == 1) {
						intent.putExtra("INTENT_NAME", getString(R.string.format_switch_open,device.getDeviceName()));
					}else {
						intent.putExtra("INTENT_NAME", getString(R.string.format_switch_close,device.getDeviceName()));
					}
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, R.anim.roll_down);
				}
			}
		}, null).show();
	}
	
	private void singLinkRm(SubIRTableData subRM) {
		try{
			// Looks up the parent device by the sub-device's device id so both can be passed on;
			// if the lookup or the start throws, nothing happens and the screen stays as it is.
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			ManageDevice device = manageDeviceDao.queryForId(subRM.getDeviceId());

			Intent intent = new Intent();
			intent.putExtra("INTENT_SUB_RM", subRM);
			intent.putExtra("INTENT_DEVICE", device);
			intent.setClass(this, SelectRmMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.roll_up, R.anim.roll);
		}catch (Exception e){

		}
	}
	
	/**
	 * Runs the database queries on a background thread and touches views only in onPostExecute, on
	 * the UI thread, once both lists are complete.
	 */
	class LoadDeviceTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Entries are appended in this fixed order, querySp results first and then each
				// listed device type in turn, with no deduplication; row order in the first list
				// follows it.
				mSp2List.addAll(mManageDeviceDao.querySp());
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10015));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10009));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10010));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10011));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10012));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(45));
				// The infrared sub-devices of each device from queryRm are appended in turn; a
				// null list from either query is skipped.
				List<ManageDevice> manageDevices2 = mManageDeviceDao.queryRm();
				if (manageDevices2 != null) {
					for (ManageDevice manageDevice2 : manageDevices2) {
						List<SubIRTableData> subRMs = mSubIRTableDataDao.queryRmSubDeviceByDeviceId(manageDevice2.getId());
						if (subRMs != null) {
							mRm2List.addAll(subRMs);
						}
					}
				}
			} catch (SQLException e) {
				// An SQLException stops loading part way, but whatever was appended before it is
				// still shown.
				Log.e("SQLException", e.getMessage(), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapters are created only now, so the ListViews never see the lists while the
			// background thread is still writing to them.
			mSpAdapter = new SpAdapter();
			mSpListView.setAdapter(mSpAdapter);
			mRm2Adapter = new RmTempAdapter();
			mRmListView.setAdapter(mRm2Adapter);
		}
		
	}
	
	class RmTempAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mRm2List.size();
		}

		@Override
		public SubIRTableData getItem(int position) {
			return mRm2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row is reused with its tagged ViewHolder; a new row is inflated only when
			// convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.rm_temp_item_layout, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.temp_icon);
				holder.name = (TextView) convertView.findViewById(R.id.temp_name);
				holder.bottomLineView = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The parent device is fetched for each row as it is drawn, because the icon file
				// sits in a folder named after that device's MAC, IR_DATA_PATH/<mac>/<icon>; if no
				// device is found, no icon is loaded for that row.
				ManageDevice device = mManageDeviceDao.queryForId(getItem(position).getDeviceId());
				if (device != null) {
					mBitmapUtils.display(holder.icon, Settings.IR_DATA_PATH+File.separator+device.getDeviceMac()+File.separator+getItem(position).getIcon());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			holder.name.setText(getItem(position).getName());
			// The divider is hidden in every row.
			holder.bottomLineView.setVisibility(View.GONE);
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
			View bottomLineView;
		}
		
	}
	
	class SpAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mSp2List.size();
		}

		@Override
		public ManageDevice getItem(int position) {
			return mSp2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.rm_temp_item_layout, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.temp_icon);
				holder.name = (TextView) convertView.findViewById(R.id.temp_name);
				holder.bottomLineView = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon path is DEVICE_ICON_PATH/<mac>.png, built from the device row itself with
			// no extra query.
			mBitmapUtils.display(holder.icon, Settings.DEVICE_ICON_PATH+File.separator+getItem(position).getDeviceMac()+".png");
			holder.name.setText(getItem(position).getDeviceName());
			holder.bottomLineView.setVisibility(View.GONE);
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
			View bottomLineView;
		}
		
	}

	 
}
