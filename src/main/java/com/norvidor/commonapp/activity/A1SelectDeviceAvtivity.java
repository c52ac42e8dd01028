/*
 * Lets the user pick the device and command that an automation rule for the current controller
 * (RmtApplaction.mControlDevice) should act on. onCreate opens the DAOs and starts LoadDeviceTask,
 * which reads the database off the UI thread into two lists: managed devices of a fixed set of
 * type codes, and sub-entries of type 10002 devices. onPostExecute then attaches SpAdapter and
 * Rm2Adapter. A tap branches on the device type code. Some types pick open/close or a switch
 * channel here and go on to an add-rule screen. Others open a further selection screen, passing
 * the device and the controller's type.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.view.BLListAlert;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Both lists are empty until LoadDeviceTask finishes, because the adapters are only attached in
 * its onPostExecute.
 */
public class A1SelectDeviceAvtivity extends TitleActivity{

	private ListView mSpListView, mRmListView;
	/**
	 * Rows of the upper list, filled by LoadDeviceTask; SpAdapter shows them in list order, so a
	 * click position indexes this list directly.
	 */
	private List<ManageDevice> mSp2List = new ArrayList<ManageDevice>();
	/**
	 * Sub-entries belonging to every type 10002 device, shown in the lower list.
	 */
	private List<SubIRTableData> mRm2List = new ArrayList<SubIRTableData>();
	private SpAdapter mSpAdapter;
	private Rm2Adapter mRm2Adapter;
	private ManageDeviceDao mManageDeviceDao;
	private SubIRTableDataDao mSubIRTableDataDao;
	/**
	 * Device picked in the open/close dialog; its switch state is set to the user's choice before
	 * it is sent on.
	 */
	private ManageDevice mDevice;
	private BitmapUtils mBitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a1_select_device_layout);
		
		setBackVisible();
		
		setTitle(R.string.select_order);

		// The DAOs must exist before LoadDeviceTask runs, because doInBackground and both adapters
		// use them.
		initDataBase();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setListener();
		new LoadDeviceTask().execute();
	}
	
	private void findView(){
		mSpListView = (ListView)findViewById(R.id.sp_lsit);
		mRmListView = (ListView)findViewById(R.id.rm_lsit);
	}
	
	private void setListener(){
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				ManageDevice device = mSp2List.get(position);
				// These five type codes get a two-item dialog: item 0 (open) sets switch state 1,
				// item 1 (close) sets 0.
				if(device.getDeviceType() == 10001 || device.getDeviceType() == 10016
						|| device.getDeviceType() == 10009 
						|| device.getDeviceType() == 10010 
						|| device.getDeviceType() == 10011 ){
					String mDialogMsg[] = new String[]{
								getString(R.string.format_device_open, mSp2List.get(position).getDeviceName()), 
								getString(R.string.format_device_close, mSp2List.get(position).getDeviceName())
								};
					
					BLListAlert.showAlert(A1SelectDeviceAvtivity.this, getString(R.string.select_order), 
							mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
								
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										mDevice = mSp2List.get(position);
										mDevice.setSwitchState(1);
										break;
									case 1:
										mDevice = mSp2List.get(position);
										mDevice.setSwitchState(0);
										break;

									default:
										break;
									}
									// The target screen depends on the controller's type: 10004
									// goes to A1AddIFTTTActivity, while 10018 and every other type
									// go to S1AddIFTTTActivity.
									Intent intent = new Intent();
									intent.putExtra("INTENT_DEVICE", mDevice);	
									if(RmtApplaction.mControlDevice.getDeviceType() == 10004){
										intent.setClass(A1SelectDeviceAvtivity.this, A1AddIFTTTActivity.class);
									}else if(RmtApplaction.mControlDevice.getDeviceType() == 10018){
										intent.setClass(A1SelectDeviceAvtivity.this, S1AddIFTTTActivity.class);
									}else{
										intent.setClass(A1SelectDeviceAvtivity.this, S1AddIFTTTActivity.class);
									}
									startActivity(intent);
									// This picker is finished after handing off, so it is not left
									// on the back stack behind the add-rule screen.
									finish();
								}
							}, null);
				}else if(device.getDeviceType() == 10012){
					honyarSwitchTwo(device);
				}else if(device.getDeviceType() == 10015){
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this, SelectM1Activity.class);
					startActivity(intent);
				}else if(device.getDeviceType() == 15){
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this, SelectSmartLightActivity.class);
					startActivity(intent);
				}else if(device.getDeviceType() == 45){
					Intent intent = new Intent();
					intent.putExtra("INTENT_DEVICE", device);
					intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
					intent.setClass(A1SelectDeviceAvtivity.this, SelectDooYaActivity.class);
					startActivity(intent);
				}else{
					// Every other type, including the V1 devices added by LoadDeviceTask, is
					// routed by the related record that dnaDevice reads.
					dnaDevice(device);
				}
			}
		});
		// Rm 正常下级
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The sub-entry only carries its owner's id, so the owning device is read from
					// the database. The sub-entry itself travels as INTENT_SUB_RM, and
					// INTENT_FROM_EAIR is set to true.
					ManageDevice manageDevice = mManageDeviceDao.queryForId(mRm2List.get(position).getDeviceId());
					Intent intent = new Intent();
					intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
					intent.putExtra("INTENT_DEVICE", manageDevice);
					intent.putExtra("INTENT_FROM_EAIR", true);
					intent.putExtra("INTENT_SUB_RM", (Serializable) mRm2List.get(position));
					intent.setClass(A1SelectDeviceAvtivity.this, SelectRmMenuActivity.class);
					startActivity(intent);
				} catch (SQLException e) {
					e.printStackTrace();
				}			
			}
		});
	}
	
	/**
	 * Offers the labels of honyar_switch2_array and turns the chosen index into a control code.
	 * Indexes 0–5 map to honyWellSwitchControl(index / 2, index % 2); for example, 3 gives (1, 1).
	 * Any index above 4 falls to (2, 1). The code goes on to the same add-rule screen choice as
	 * the open/close path.
	 */
	private void honyarSwitchTwo(final ManageDevice manageDevice){
		final String[] itemStrings = getResources().getStringArray(R.array.honyar_switch2_array);
		BLListAlert.showAlert(this, getString(R.string.please_choose), 
				itemStrings, 
				new BLListAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						BLHoneyWellDataParse blHoneyWellDataParse = new BLHoneyWellDataParse();
						byte[] code = null;
						if(whichButton == 0){
							code = blHoneyWellDataParse.honyWellSwitchControl(0, 0);
						}else if(whichButton == 1){
							code = blHoneyWellDataParse.honyWellSwitchControl(0, 1);
						}else if(whichButton == 2){
							code = blHoneyWellDataParse.honyWellSwitchControl(1, 0);
						}else if(whichButton == 3){
							code = blHoneyWellDataParse.honyWellSwitchControl(1, 1);
						}else if(whichButton == 4){
							code = blHoneyWellDataParse.honyWellSwitchControl(2, 0);
						}else{
							code = blHoneyWellDataParse.honyWellSwitchControl(2, 1);
						}
						Intent intent = new Intent();
						intent.putExtra("INTENT_DEVICE", manageDevice);
						intent.putExtra("INTENT_CODE_DATA", code);
						// The rule name is the device name followed by the chosen label, so index
						// 2 appends the third entry of the array.
						intent.putExtra("INTENT_NAME", manageDevice.getDeviceName() + itemStrings[whichButton]);
						if(RmtApplaction.mControlDevice.getDeviceType() == 10004){
							intent.setClass(A1SelectDeviceAvtivity.this, A1AddIFTTTActivity.class);
						}else if(RmtApplaction.mControlDevice.getDeviceType() == 10018){
							intent.setClass(A1SelectDeviceAvtivity.this, S1AddIFTTTActivity.class);						}
						else{
							intent.setClass(A1SelectDeviceAvtivity.this, S1AddIFTTTActivity.class);
						}
						startActivity(intent);
						finish();
					}
				}).show();
	}

	/**
	 * Reads the DeviceRelateData stored under the device's id. A data2 value of "0" opens
	 * SelectSuperAcActivity and "1" opens SelectSupAirActivity. If there is no record or data2 is
	 * null, nothing happens. SQL errors are only printed.
	 */
	private void dnaDevice(ManageDevice device) {
		try{
			DeviceRelateDao deviceRelateDao = new DeviceRelateDao(getHelper());
			DeviceRelateData  deviceRelateData = deviceRelateDao.queryForId(device.getId());
	        if(deviceRelateData != null && deviceRelateData.getData2() != null){
		        Intent intent = new Intent();
				intent.putExtra("INTENT_DEVICE", device);
				intent.putExtra("INTENT_SENSOR", (int) RmtApplaction.mControlDevice.getDeviceType());
				if (deviceRelateData.getData2().equals("0")) {
					intent.setClass(A1SelectDeviceAvtivity.this, SelectSuperAcActivity.class);
				} else if (deviceRelateData.getData2().equals("1")) {
					intent.setClass(A1SelectDeviceAvtivity.this, SelectSupAirActivity.class);
				}
				startActivity(intent);
	        }
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * init database
	 */
	private void initDataBase() {

		try {
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
		} catch (Exception e) {
		}
	}
    /**
     * Display order follows the order of the addAll calls: types 10016, 10001, 10015, 10009,
     * 10010, 10011, 10012, 15, 45, then the filtered V1 devices.
     */
    class LoadDeviceTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DeviceRelateDao deviceRelateDao = new DeviceRelateDao(getHelper());
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10016));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10001));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10015));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10009));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10010));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10011));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(10012));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(15));
				mSp2List.addAll(mManageDeviceDao.getDeviceList(45));
				List<ManageDevice> v1List = mManageDeviceDao.getV1Device();
				for (ManageDevice manageDevice : v1List) {
				    DeviceRelateData deviceRelateData = deviceRelateDao.queryForId(manageDevice.getId());
				    // A V1 device is kept only if its related record has data2 "0" or "1", the
				    // same two values dnaDevice routes on.
				    if(deviceRelateData != null && deviceRelateData.getData2() != null && 
				    		(deviceRelateData.getData2().equals("0") || deviceRelateData.getData2().equals("1"))){
				    	mSp2List.add(manageDevice);
				    }
				}
				List<ManageDevice> rmList = mManageDeviceDao.getDeviceList(10002);
				// Null results are skipped, so a device with no sub-entries adds nothing to the
				// lower list.
				if (rmList != null) {
					for (ManageDevice manageDevice : rmList) {
						List<SubIRTableData> list = mSubIRTableDataDao.queryRmSubDeviceByDeviceId(manageDevice.getId());
						if (list != null) {
							mRm2List.addAll(list);
						}
					}
				}
			} catch (SQLException e) {
				// An SQL error stops loading at that point; whatever was added before it is still
				// shown.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Adapters are created only here, on the UI thread, once both lists are complete.
			mSpAdapter = new SpAdapter();
			mSpListView.setAdapter(mSpAdapter);
			
			mRm2Adapter = new Rm2Adapter(); 
			mRmListView.setAdapter(mRm2Adapter);
		}    	
    }
    /**
     * Item ids are simply positions, and rows come straight from mSp2List.
     */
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
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the view tag, which saves a
			// findViewById for each bind.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView =  getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				viewHolder.icon =  (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The icon is loaded from DEVICE_ICON_PATH/<device MAC>.png.
			mBitmapUtils.display(viewHolder.icon, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getDeviceMac() + ".png");
			viewHolder.name.setText(getItem(position).getDeviceName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
    	
    }
    /**
     * Rows are sub-entries; the icon path needs the owning device's MAC, so each bind does a
     * database lookup.
     */
    class Rm2Adapter extends BaseAdapter{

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_select_device_item_layout, null);
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			try {
				// The icon path is IR_DATA_PATH/<owner MAC>/<sub-entry icon>. If the query fails,
				// the icon is left unset but the name is still shown.
				ManageDevice manageDevice = mManageDeviceDao.queryForId(getItem(position).getDeviceId());
				mBitmapUtils.display(viewHolder.icon, Settings.IR_DATA_PATH + File.separator + manageDevice.getDeviceMac() + File.separator + getItem(position).getIcon());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			viewHolder.name.setText(getItem(position).getName());
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
    	
    }
}
