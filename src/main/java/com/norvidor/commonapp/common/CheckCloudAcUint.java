/*
 * Finds cloud IR codes for an air conditioner and saves the chosen one as a new IR sub-device.
 * checkCloudAcTemp asks CloudCodeCheckoutUnit for matches: with one match it downloads at once,
 * otherwise it dismisses the progress dialog and lets the user pick from a list. After the
 * download, SaveDeviceTask creates the device folder, a SubIRTableData row, a CloudCodeData link
 * and an icon file off the UI thread, then reports through the listener. The listener and device
 * are held in fields, so a second check started before the first ends replaces what the first will
 * report to.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.com.broadlink.blirdaconlib.BLIrdaConMatchClass;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.CloudCodeDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.CloudCodeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.CloudCodeCheckoutUnit;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CheckCloudAcUint {

	private Context mContext;
	private ManageDevice mDevice;
	private MyProgressDialog mMyProgressDialog;
	private DatabaseHelper mDatabaseHelper;
	private DownLoadCloudListener mDownLoadCloudListener;

	/**
	 * Outcome callback: success carries the saved sub-device, and fail comes from a failed match
	 * lookup or a database error while saving.
	 */
	public interface DownLoadCloudListener {

		public void success(SubIRTableData irDevice);

		public void fail();

	}

	/**
	 * The dialog is created once here and reused by every check and save, which show, relabel and
	 * dismiss it.
	 */
	public CheckCloudAcUint(Context context, DatabaseHelper databaseHelper) {
		mContext = context;
		mMyProgressDialog = null;
		mMyProgressDialog = MyProgressDialog.createDialog(mContext);
		mDatabaseHelper = databaseHelper;
	}

	/**
	 * 根据云码,检查cloudcode
	 * 
	 * @param device
	 * @param downLoadCloudListener
	 */
	public void checkCloudAcTemp(ManageDevice device, final DownLoadCloudListener downLoadCloudListener) {
		mDownLoadCloudListener = downLoadCloudListener;
		mDevice = device;
		final CloudCodeCheckoutUnit checkoutUnit = new CloudCodeCheckoutUnit(mContext, mMyProgressDialog, mDevice);
		checkoutUnit.checkOutCloudCode(new CloudCodeCheckoutUnit.CheckOutListener() {

			@Override
			public void success(final BLIrdaConMatchClass acCodeResult) {
				// Only the first count names are copied, so the list shows exactly the number of
				// matches.
				final String[] showName = new String[acCodeResult.count];
				System.arraycopy(acCodeResult.name, 0, showName, 0, acCodeResult.count);
				// Example: count 1 downloads url[0] without asking; count 3 lists three names and
				// downloads the url at the picked index.
				if (acCodeResult.count == 1) {// 一个码
					Log.e("url", acCodeResult.url[0] + "");
					downLoadCode(checkoutUnit, acCodeResult.url[0]);
				} else {
					mMyProgressDialog.dismiss();
					// 多个码
					BLListAlert.showAlert(mContext, "", showName, null, new BLListAlert.OnAlertSelectId() {

						@Override
						public void onClick(int postion) {
							// Positions at or past the name count are ignored, so only a listed
							// name starts a download.
							if (postion < showName.length) {
								downLoadCode(checkoutUnit, acCodeResult.url[postion]);
							}
						}

					}, null);
				}

			}

			@Override
			public void fail() {
				mDownLoadCloudListener.fail();
			}
		});
	}

	/**
	 * Same flow as the other overload, except that rightClickListener is passed on to
	 * checkOutCloudCode.
	 */
	public void checkCloudAcTemp(ManageDevice device, final View.OnClickListener rightClickListener,
			final DownLoadCloudListener downLoadCloudListener) {
		mDownLoadCloudListener = downLoadCloudListener;
		mDevice = device;
		final CloudCodeCheckoutUnit checkoutUnit = new CloudCodeCheckoutUnit(mContext, mMyProgressDialog, mDevice);
		checkoutUnit.checkOutCloudCode(new CloudCodeCheckoutUnit.CheckOutListener() {

			@Override
			public void success(final BLIrdaConMatchClass acCodeResult) {
				final String[] showName = new String[acCodeResult.count];
				System.arraycopy(acCodeResult.name, 0, showName, 0, acCodeResult.count);
				if (acCodeResult.count == 1) {// 一个码
					Log.e("url", acCodeResult.url[0] + "");
					downLoadCode(checkoutUnit, acCodeResult.url[0]);
				} else {
					mMyProgressDialog.dismiss();
					// 多个码
					BLListAlert.showAlert(mContext, "", showName, null, new BLListAlert.OnAlertSelectId() {

						@Override
						public void onClick(int postion) {
							if (postion < showName.length) {
								downLoadCode(checkoutUnit, acCodeResult.url[postion]);
							}
						}

					}, null);
				}

			}

			@Override
			public void fail() {
				mDownLoadCloudListener.fail();
			}
		}, rightClickListener);
	}

	/**
	 * 下载对应码库
	 * 
	 * @param checkoutUnit
	 * @param url
	 */
	private void downLoadCode(final CloudCodeCheckoutUnit checkoutUnit, final String url) {
		// Only success is handled here; the file name taken from the URL becomes the code name
		// recorded for the new sub-device.
		checkoutUnit.downLoadCloudCode(url, new CloudCodeCheckoutUnit.DownLoaderListener() {

			@Override
			public void success() {
				new SaveDeviceTask().execute(FileUtils.getFileNameByUrl(url));
			}
		});
	}

	/**
	 * Saves the downloaded code as a new IR sub-device; mIrDevice doubles as the result, and null
	 * means the save failed.
	 */
	class SaveDeviceTask extends AsyncTask<String, Void, Void> {

		SubIRTableData mIrDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMyProgressDialog.setMessage(R.string.saving);
			// The dialog may still be open from the lookup, so show is only called when it is not.
			if (!mMyProgressDialog.isShowing()) {
				mMyProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			String macFilePath = Settings.IR_DATA_PATH + File.separator + mDevice.getDeviceMac();
			File file = new File(macFilePath);
			// A .nomedia entry stops the media scanner from indexing the icons in this folder.
			if (!file.exists()) {// 创建目录及 .nomedia
				file.mkdirs();
				new File(macFilePath, ".nomedia").mkdirs();
			}

			try {
				SubIRTableDataDao dao = new SubIRTableDataDao(mDatabaseHelper);
				List<SubIRTableData> list = new ArrayList<SubIRTableData>();
				// Rows come back ordered by id, so the last one holds the largest id.
				list.addAll(dao.queryAllorderById());

				mIrDevice = new SubIRTableData();
				mIrDevice.setDeviceId(mDevice.getId());
				mIrDevice.setName(mContext.getResources().getStringArray(R.array.ir_array)[0]);
				mIrDevice.setType(0);
				// The new id is one past the highest existing id: an empty table gives 1, and ids
				// 1, 2, 5 give 6.
				if (list.isEmpty()) {
					mIrDevice.setId(1L);
				} else {
					mIrDevice.setId(list.get(list.size() - 1).getId() + 1L);
				}

				// The icon is named after the id, for example device_6.png, and written into the
				// device's MAC folder below.
				mIrDevice.setIcon("device_" + mIrDevice.getId() + ".png");
				// The code-name link is written only for a non-empty name; otherwise the
				// sub-device is saved without a CloudCodeData row.
				if(params[0]!=null && !params[0].isEmpty()) {
					CloudCodeDataDao cloudCodeDataDao = new CloudCodeDataDao(mDatabaseHelper);
					CloudCodeData cloudCodeData = new CloudCodeData();
					cloudCodeData.setCodeName(params[0]);
					cloudCodeData.setSubIRId(mIrDevice.getId());
					cloudCodeDataDao.createOrUpdate(cloudCodeData);
				}
				dao.createOrUpdate(mIrDevice);

				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_ac),
						macFilePath + File.separator + mIrDevice.getIcon());
			} catch (SQLException e) {
				e.printStackTrace();
				mIrDevice = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mIrDevice == null) {
				mDownLoadCloudListener.fail();
			} else {
				mDownLoadCloudListener.success(mIrDevice);
			}
			// The dialog is dismissed after the callback has run, whether the save succeeded or
			// failed.
			mMyProgressDialog.dismiss();
		}
	}

}
