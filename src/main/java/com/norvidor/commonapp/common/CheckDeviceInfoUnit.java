/*
 * Fetches a descriptive info package for newly found devices and stores it locally.
 * checkDeviceInfo skips a device whose MAC is already being checked; otherwise it records the
 * device in mCheckList and starts CheckDeviceInfoTask. That task downloads a zip, unpacks it into
 * a folder per device type, parses the dnaDeviceInfo JSON, and writes a DeviceRelateData row plus
 * a shortcut. The device leaves mCheckList in onPostExecute, so its MAC can be checked again once
 * the task ends. An optional listener is told before and after the background work.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.norvidor.commonapp.datashare.ZipUnit;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.net.DownLoadAccessser;
import com.norvidor.commonapp.net.DownloadParameter;
import com.norvidor.commonapp.net.data.CheckDeviceInfoParam;
import com.norvidor.commonapp.net.data.DNADeviceInfo;
import com.google.gson.Gson;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CheckDeviceInfoUnit {

	private Context mContext;

	private DownLoadAccessser mDownLoadAccessser;
	private DeviceRelateDao mDeviceRelateDao;
	private ShortcutDataDao mShortcutDataDao;

	/**
	 * Holds devices whose task has not finished; it guards against two downloads for one MAC.
	 */
	private volatile List<ManageDevice> mCheckList = new ArrayList<ManageDevice>();

	public interface DownLoadListener {
		public void onPreExecute();

		public void onPostExecute(ManageDevice device);

	}

	public CheckDeviceInfoUnit(DatabaseHelper mHelper, Context context) {
		mContext = context;

		mDownLoadAccessser = new DownLoadAccessser(context, 1);
		// If a DAO cannot be built, the error is only printed and the field stays null; the task's
		// later use of it then lands in that task's own catch.
		try {
			mDeviceRelateDao = new DeviceRelateDao(mHelper);
			mShortcutDataDao = new ShortcutDataDao(mHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 檢查设备
	 * 
	 * @param newDevice
	 */
	public void checkDeviceInfo(ManageDevice newDevice) {
		// Without a listener, the task runs with no before or after callbacks.
		checkDeviceInfo(newDevice, null);
	}

	/**
	 * 檢查设备
	 * 
	 * @param newDevice
	 */
	public void checkDeviceInfo(ManageDevice newDevice, DownLoadListener downLoadListener) {
		// Duplicates are matched by MAC, not by object, so a second scan result for a device still
		// pending is dropped.
		if (!checkDeviceExist(newDevice)) {// 不存在
			mCheckList.add(newDevice);
			new CheckDeviceInfoTask(downLoadListener).execute(newDevice);
		}
	}

	class CheckDeviceInfoTask extends AsyncTask<ManageDevice, Void, ManageDevice> {

		private DownLoadListener mDownLoadListener;

		public CheckDeviceInfoTask(DownLoadListener downLoadListener) {
			mDownLoadListener = downLoadListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDownLoadListener != null) {
				mDownLoadListener.onPreExecute();
			}
		}

		@Override
		protected ManageDevice doInBackground(ManageDevice... params) {

			ManageDevice scanDevice = params[0];
			Log.i("start check device", scanDevice.getDeviceName() + "");
			try {
				CheckDeviceInfoParam checkDeviceInfoParam = new CheckDeviceInfoParam();
				checkDeviceInfoParam.setDeviceType(scanDevice.getDeviceType());

				DownloadParameter downloadParameter = new DownloadParameter();
				downloadParameter.setTempFilePath(Settings.TEMP_PATH + File.separator + "temp.zip");
				downloadParameter.setSaveFilePath(Settings.CACHE_PATH + File.separator + "temp.zip");

				// This result decides whether anything is stored. On false no row is written, but
				// the device is still returned, so cleanup and the listener still run.
				boolean downLoadSuccess = mDownLoadAccessser.execute("http://clouddb.example/rest/1.0/dnadb", checkDeviceInfoParam, downloadParameter);
				DeviceRelateData deviceRadiusData = new DeviceRelateData();
				deviceRadiusData.setDeviceId(scanDevice.getId());
				// The row records the BSSID of the Wi-Fi network the phone is connected to.
				deviceRadiusData.setWifiMac(getWifiMac(mContext));
				if (downLoadSuccess) {
					// Unpacking into a folder per type puts the info file at
					// DNA_PATA/<deviceType>/dnaDeviceInfo, which the next line reads.
					ZipUnit.upZipFile(Settings.CACHE_PATH + File.separator + "temp.zip", Settings.DNA_PATA + File.separator + scanDevice.getDeviceType());
					String deviceInfo = FileUtils.getStringByFile(Settings.DNA_PATA + File.separator + scanDevice.getDeviceType() + File.separator + "dnaDeviceInfo");
					Gson gson = new Gson();
					DNADeviceInfo dnaDeviceInfo = gson.fromJson(deviceInfo, DNADeviceInfo.class);
					// Gson yields null for null or empty text; in that case neither the row nor
					// the shortcut is created.
					if (dnaDeviceInfo != null) {
						// The type is stored as text in data2; data3 to data7 take vendor,
						// product, Android package, iOS URL and download URL in that order.
						deviceRadiusData.setData2(String.valueOf(dnaDeviceInfo.getType()));
						deviceRadiusData.setData3(dnaDeviceInfo.getVendo());
						deviceRadiusData.setData4(dnaDeviceInfo.getProduct());
						deviceRadiusData.setData5(dnaDeviceInfo.getAndroidPackage());
						deviceRadiusData.setData6(dnaDeviceInfo.getIosUrl());
						deviceRadiusData.setData7(dnaDeviceInfo.getDownLoadUrl());

						mDeviceRelateDao.createOrUpdate(deviceRadiusData);

						// The shortcut is created only after the relate row has been saved.
						mShortcutDataDao.createShortcut(scanDevice.getId(), 0L);
					}

				}

			} catch (Exception e) {
				// Any failure (network, unzip, parse or database) is logged and swallowed, and the
				// device is still returned.
				Log.e("down err", e.getMessage(), e);
			}
			return scanDevice;
		}

		@Override
		protected void onPostExecute(ManageDevice device) {
			super.onPostExecute(device);
			// The same instance that was passed in comes back here, so this removes the entry
			// added before the task started.
			mCheckList.remove(device);

			if (mDownLoadListener != null) {
				mDownLoadListener.onPostExecute(device);
			}
		}
	}

	/**
	 * Scans the pending list linearly and stops at the first device with the same MAC.
	 */
	private boolean checkDeviceExist(ManageDevice newDevice) {
		boolean result = false;
		for (ManageDevice device : mCheckList) {
			if (newDevice.getDeviceMac().equals(device.getDeviceMac())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the BSSID of the current connection, the access point's address rather than this
	 * phone's; it may be null when no network is connected.
	 */
	private String getWifiMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mob = info.getBSSID();

		return mob;
	}

}
