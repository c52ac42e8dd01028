/*
 * Queries a device for its current state when it is opened, shows a progress dialog while the
 * query runs, and copies the parsed reply onto the ManageDevice. On success it reports that device
 * through LoginCallBack.success; most failures show a toast instead. Most device types run an
 * AsyncTask on a static cached thread pool that all instances share. The older module types go
 * through OldModuleAuthUnit or OldModuleNetUnit with an AsyncTaskCallBack. A device flagged as new
 * has the flag cleared and is written with ManageDeviceDao, and a name or lock that differs from
 * the stored one is written back as well.
 */
package com.norvidor.commonapp.udp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM1Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2Info;
import cn.com.broadlink.blnetworkdataparse.BLRM2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkdataparse.BLeAir1Info;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.bllightparse.BLLightParse;
import com.norvidor.blsuperappparse.BLSuperAppParse;
import com.norvidor.blsuperappparse.data.SuperAcOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAcRealData;
import com.norvidor.blsuperappparse.data.SuperAirOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAirRealData;
import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.CheckSerDataUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.db.DatabaseHelper;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.net.data.M1BindSourceResult;
import com.norvidor.commonapp.net.data.M1Info;
import com.norvidor.commonapp.net.data.M1PalyInfoResult;
import com.norvidor.commonapp.net.data.M1QueryDeviceInfoResult;
import com.norvidor.commonapp.net.data.M1QueryInfoParam;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.example.bljnitest.HoneyWellSwitchResultInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取设备的信息
 */
@SuppressLint("NewApi")
public class LoginUnit {

	/**
	 * Used for dialogs, toasts and error text. The RM2, SP2 and A1 retry paths also cast it to
	 * Activity, so it must be an Activity whenever those paths can run.
	 */
	private Context mContext;

	/**
	 * Builds the request bytes and parses the replies for the BroadLink device types. It is used
	 * from worker threads (doInBackground) and from the UI thread (onPostExecute) alike.
	 */
	private BLNetworkDataParse mBroadLinkNetworkData;

	/**
	 * Each database write wraps this helper in a fresh ManageDeviceDao or ShortcutDataDao.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * 登陆成功后的回调
	 */
	public interface LoginCallBack {
		/**
		 * Called on the UI thread with the same ManageDevice passed to the login method, after its
		 * fields were filled from a reply with resultCode 0. It is never called on a failed query.
		 */
		public void success(ManageDevice md);
	}

	/**
	 * Must be constructed before any login method is used, because the constructor also creates
	 * the shared executor those methods submit to.
	 */
	public LoginUnit (Context context, DatabaseHelper databaseHelper) {
		mContext = context;
		// mBroadLinkNetworkData is an instance field, so on a new object this test always passes
		// and both the parser and the helper get assigned.
		if (mBroadLinkNetworkData == null) {
			mBroadLinkNetworkData = new BLNetworkDataParse();
			mDatabaseHelper = databaseHelper;
		}
		// Every construction replaces the static pool. Tasks already submitted stay on their old
		// pool, and later submissions from any instance go to the newest pool.
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}

	/**
	 * Starts Rm2QueryStateTask, which reads the RM2 state and then its timer list before reporting
	 * success.
	 */
	public void rm2LoginMoth(final ManageDevice manageDevice, final LoginCallBack loginCallBack) {
		Rm2QueryStateTask task = new Rm2QueryStateTask(loginCallBack);
		// executeOnExecutor exists from API 11. The cached pool lets queries run in parallel
		// rather than queueing on AsyncTask's serial default executor.
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		else task.execute(manageDevice);
	}

	/**
	 * Authenticates an RM1 through OldModuleAuthUnit, stores the reported temperature, and
	 * persists name or lock changes.
	 */
	public void rm1Login(final ManageDevice manageDevice, final LoginCallBack loginCallBack) {
		// A new device is written before the query starts, so it is stored even if authentication
		// then fails.
		if (manageDevice.isNews()) {
			manageDevice.setNews(false);
			try {
				ManageDeviceDao manageDeviceDao = 
						new ManageDeviceDao(mDatabaseHelper);
				manageDeviceDao.createOrUpdate(manageDevice);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
		// OldModuleAuthUnit drives the request. It calls onPreExecute before sending and
		// onPostExecute with the reply, or with null.
		oldModuleUnit.startModunleAuth(manageDevice, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.logining);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						BLRM1Info rmStatus = 
								mBroadLinkNetworkData.BLRM1AuthResultParse(
										resultData.data);
						if (rmStatus != null) {
							manageDevice.setTemp(rmStatus.temp);
							// The callback runs before the name and lock below are copied onto
							// manageDevice. At this point it sees the new temperature but the
							// previously stored name.
							loginCallBack.success(manageDevice);
							String deviceName = null;
							try {
								// RM1 names are decoded as GB2312, like SP1. RM2, SP2 and A1
								// decode theirs as UTF-8.
								deviceName = 
										new String(rmStatus.deviceName, "gb2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Only a difference triggers a write. For example, the device reports
							// lock 1 while the stored lock is 0, or it reports a name other than
							// the stored one.
							if (!deviceName.equals(manageDevice.getDeviceName()) ||
									rmStatus.deviceLock != manageDevice.getDeviceLock() || manageDevice.isNews()) {
								try {
									manageDevice.setNews(false);
									manageDevice.setDeviceName(deviceName);
									manageDevice.setDeviceLock(rmStatus.deviceLock);
									ManageDeviceDao manageDeviceDao = 
											new ManageDeviceDao(mDatabaseHelper);
									manageDeviceDao.createOrUpdate(manageDevice);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						// A reply with a non-zero code shows the text ErrCodeParseUnit derives
						// from that code.
						CommonUnit.toastShow(mContext, 
								ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
					}
				} else {
					// A null reply is shown with the err_network message.
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
				// The dialog is dismissed here, after every branch, including both error toasts.
				myProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Authenticates an SP1 through OldModuleAuthUnit and stores its switch state and periodic task
	 * list. A new device is also given a shortcut entry.
	 */
	public void sp1Login(final ManageDevice manageDevice,
			final LoginCallBack loginCallBack) {
		// Any exception from either DAO is swallowed without logging, so a failed shortcut insert
		// does not stop the login.
		if (manageDevice.isNews()) {
			try {
				manageDevice.setNews(false);
				ManageDeviceDao manageDeviceDao = 
						new ManageDeviceDao(mDatabaseHelper);
				manageDeviceDao.createOrUpdate(manageDevice);
				ShortcutDataDao shortcutDataDao = 
						new ShortcutDataDao(mDatabaseHelper);
				shortcutDataDao.createShortcut(manageDevice.getId(), 0l);
			} catch (Exception e) {
			}
		}
		OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
		oldModuleUnit.startModunleAuth(manageDevice, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.logining);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Here the dialog is closed before the reply is examined, whereas RM1 closes it
				// last.
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						BLSP1Info getSPStatus = 
								mBroadLinkNetworkData.BLSP1RefreshResultParse(
										resultData.data);
						if (getSPStatus != null) {
							// Both fields are set before the callback, so the receiver sees the
							// current switch state and task list.
							manageDevice.setSp1PeriodicTaskList(
									getSPStatus.periodicTaskList);
							manageDevice.setSwitchState(
									getSPStatus.switchState);
							loginCallBack.success(manageDevice);
							String deviceName = null;
							try {
								deviceName = 
										new String(getSPStatus.deviceName, "gb2312");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (!deviceName.equals(manageDevice.getDeviceName()) 
									|| getSPStatus.deviceLock != manageDevice.getDeviceLock() || manageDevice.isNews()) {
								try {
									manageDevice.setNews(false);
									manageDevice.setDeviceName(deviceName);
									manageDevice.setDeviceLock(getSPStatus.deviceLock);
									ManageDeviceDao manageDeviceDao = 
											new ManageDeviceDao(mDatabaseHelper);
									manageDeviceDao.createOrUpdate(manageDevice);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
						// This runs for any reply with resultCode 0, even one whose parse returned
						// null. While RmtApplaction.mTimeDiff is still 0, a plain thread asks
						// CheckSerDataUnit for the server date difference, keeping that call off
						// the UI thread.
						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = 
											new CheckSerDataUnit(mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					} else {
						CommonUnit.toastShow(mContext, 
								ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Runs the RM2 query in two steps on a worker thread: a state refresh, with retries for codes
	 * -7 and -103, followed by a timer-list request. The outcome is delivered on the UI thread
	 * unless the user cancelled the dialog.
	 */
	class Rm2QueryStateTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		MyProgressDialog myProgressDialog;

		/**
		 * Set by the dialog's cancel listener on the UI thread. doInBackground checks it before
		 * the timer request, and onPostExecute checks it before showing anything.
		 */
		boolean cancel = false;

		LoginCallBack loginCallBack;

		/**
		 * Assigned in doInBackground and read in onPostExecute. AsyncTask runs these in that
		 * order, so the device is set by the time the result is delivered.
		 */
		ManageDevice manageDevice;

		public Rm2QueryStateTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			// Only the first argument is used.
			manageDevice = params[0];
			if (manageDevice.isNews()) {
				manageDevice.setNews(false);
				try {
					ManageDeviceDao manageDeviceDao = 
							new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The request bytes are built once and reused for every retry below.
			byte[] getInfoData = mBroadLinkNetworkData.BLRM2RefreshBytes();
			// The test below reduces to three cases. A non-null result with code -103 always
			// retries. Code -7 retries only when getDeviceNetState returns 1. A null result or any
			// other code goes straight to parsing.
			SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.sendData(params[0].getDeviceMac(), 
					getInfoData, 1, 3, 2);
			// -7: device still initialising, -103: init error; retry unless the device is unbound
			if ((result == null || result.resultCode != -7
					|| RmtApplaction.mBlNetworkUnit.getDeviceNetState(params[0].getDeviceMac()) == 1)
					&& result != null && (result.resultCode == -7 || result.resultCode == -103)) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					// The dialog may only be changed on the UI thread, hence the post from this
					// worker thread through the Activity.
					@Override
					public void run() {
						myProgressDialog.setMessage(R.string.initing);
					}
				});
				// Up to five more attempts, each after a 2 s sleep, adding about 10 s of waiting
				// at most. The first non-null reply whose code is neither -7 nor -103 replaces
				// result. If all five fail, the original -7 or -103 result is returned and shown
				// as an error.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SendDataResultInfo reinitResultInfo = 
							RmtApplaction.mBlNetworkUnit.sendData(
							manageDevice.getDeviceMac(), getInfoData, 
							1, 3, 2);
					if (reinitResultInfo != null && 
							(reinitResultInfo.resultCode != -7
							&& reinitResultInfo.resultCode != -103)) {
						result = reinitResultInfo;
						break;
					}
				}
			}
			if (result != null) {
				// Parsing happens here, on the worker thread, so the timer request can follow
				// without returning to the UI thread.
				if (result.resultCode == 0) {
					BLRM2Info rm2Result = 
							mBroadLinkNetworkData.BLRM2RefreshResultParse(
									result.data);
					if (rm2Result != null) {
						// The temperature is stored even when no name or lock change needs
						// writing.
						manageDevice.setTemp(rm2Result.temp);
						String deviceName = null;
						try {
							deviceName = new String(rm2Result.deviceName, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Persisting happens on the worker thread, unlike RM1 and SP1, where it
						// runs in the UI callback.
						if (!deviceName.equals(manageDevice.getDeviceName()) ||
								rm2Result.deviceLock != manageDevice.getDeviceLock() || manageDevice.isNews()) {
							try {
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(rm2Result.deviceLock);
								manageDevice.setNews(false);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
					// If the user cancelled during the state request, the timer request is skipped
					// and null is returned.
					if (!cancel) {
						byte [] getTimersData = 
								mBroadLinkNetworkData.BLRM2GetTimerTaskListBytes();
						result = RmtApplaction.mBlNetworkUnit.sendData(params[0].getDeviceMac(), 
								getTimersData, 1, 3, 2);
						// A timer reply with a non-zero code is returned unchanged and shown as an
						// error, even though the state itself was read.
						if (result != null && result.resultCode == 0) {
							BLRM2TimerConfig blrm2TimerConfig = 
									mBroadLinkNetworkData.BLRM2TimerTaskListResultParse(result.data);
							if (blrm2TimerConfig != null) {
								manageDevice.setRm2TimerTaskInfoList(
											blrm2TimerConfig.timerList);
								Log.i("queryTimerList", "queryTimerList_success size:" +
										blrm2TimerConfig.timerList.size());
							} else {
								// A timer reply that cannot be parsed turns into null, which
								// onPostExecute reports as err_network.
								result = null;
							}
						}
					} else {
						result = null;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// After a cancel the dialog is already gone. Nothing is shown and the callback is not
			// called.
			if (!cancel) {
				myProgressDialog.dismiss();
				if (result != null) {
					if (result.resultCode == 0) {
						loginCallBack.success(manageDevice);
						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = 
											new CheckSerDataUnit(mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					} else {
						CommonUnit.toastShow(mContext, 
								ErrCodeParseUnit.parser(mContext, result.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}


	/**
	 * Starts Sp2LoginTask, which gets the device through its constructor rather than through
	 * execute arguments.
	 */
	public void Sp2Login(final ManageDevice manageDevice,
			final LoginCallBack loginCallBack) {
		Sp2LoginTask task = new Sp2LoginTask(manageDevice, loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR);
		else task.execute();
	}
	/**
	 * Sends one SP2 refresh, with the same -7/-103 retry rule as RM2. The reply is parsed on the
	 * UI thread, where switch state, periodic tasks and timers are stored.
	 */
	class Sp2LoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		MyProgressDialog myProgressDialog;

		boolean cancel = false;

		LoginCallBack loginCallBack;

		ManageDevice manageDevice;

		public Sp2LoginTask(ManageDevice manageDevice, LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// A new device gets its record and a shortcut entry. Exceptions from either DAO are
			// ignored.
			if (manageDevice.isNews()) {
				try {
					manageDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = 
							new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(manageDevice);
					ShortcutDataDao shortcutDataDao = 
							new ShortcutDataDao(mDatabaseHelper);
					shortcutDataDao.createShortcut(manageDevice.getId(), 0l);
				} catch (Exception e) {
				}
			}
			byte[] getInfoData = mBroadLinkNetworkData.BLSP2RefreshBytes();
			// The retry test matches RM2: code -103 always retries, code -7 only when
			// getDeviceNetState returns 1, and anything else is returned as received.
			SendDataResultInfo result = 
					RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), 
							getInfoData, 1, 3, 2);
			if ((result == null || result.resultCode != -7
					|| RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == 1)
					&& result != null && (result.resultCode == -7 || result.resultCode == -103)) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myProgressDialog.setMessage(R.string.initing);
					}
				});

				// A cancel made before the retries begin skips them and returns null. A cancel
				// during the loop is not checked until onPostExecute.
				if (!cancel) {
					// Five attempts at 2 s intervals. result keeps the original -7 or -103 reply
					// unless one attempt returns another code.
					for (int i = 0; i < 5; i++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo reinitResultInfo = 
								RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(),
								getInfoData, 1, 3, 2);
						if (reinitResultInfo != null && (reinitResultInfo.resultCode != -7
								&& reinitResultInfo.resultCode != -103)) {
							result = reinitResultInfo;
							break;
						}
					}
				} else {
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// The dialog is dismissed on every path, including after a cancel, where the listener
			// has already closed it.
			myProgressDialog.dismiss();
			if (!cancel) {
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						BLSP2Info getSPStatus = 
								mBroadLinkNetworkData.BLSP2RefreshResultParse(
										resultData.data);
						// A reply that cannot be parsed ends the task silently, with no toast and
						// no callback.
						if (getSPStatus == null) {
							return;
						}
						manageDevice.setSwitchState(getSPStatus.switchState);
						manageDevice.setSp2PeriodicTaskList(getSPStatus.periodicTaskList);
						manageDevice.setSp2TimerTaskInfoList(getSPStatus.timerTaskList);
						try {
							// The broad catch also covers the SQLException from createOrUpdate. A
							// failed write is logged, and the callback below still runs.
							String deviceName = new String(getSPStatus.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName()) 
									|| getSPStatus.deviceLock != manageDevice.getDeviceLock() || manageDevice.isNews()) {
								manageDevice.setNews(false);
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(getSPStatus.deviceLock);
								ManageDeviceDao manageDeviceDao = 
										new ManageDeviceDao(mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The callback comes after the name and lock are updated, unlike RM1 and
						// SP1.
						loginCallBack.success(manageDevice);
						if (RmtApplaction.mTimeDiff == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = 
											new CheckSerDataUnit(mContext);
									checkSerDataUnit.getSerDateDiff();
								}
							}).start();
						}
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, 
								resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}

	/**
	 * Starts QueryA1StateTask for an A1 device.
	 */
	public void a1Login(ManageDevice manageDevice,
			final LoginCallBack loginCallBack) {
		QueryA1StateTask task = new QueryA1StateTask(loginCallBack);
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		else task.execute(manageDevice);
	}
	/**
	 * Sends one A1 refresh. It retries only on code -7 and has no cancel handling, so a dismissed
	 * dialog does not stop the result from being delivered.
	 */
	class QueryA1StateTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		MyProgressDialog myProgressDialog;

		LoginCallBack loginCallBack;

		ManageDevice manageDevice;

		public QueryA1StateTask(LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			// A new device gets its record and a shortcut entry, and DAO failures are ignored as
			// in SP2.
			if (manageDevice.isNews()) {
				try {
					manageDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = 
							new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(manageDevice);
					ShortcutDataDao shortcutDataDao = 
							new ShortcutDataDao(mDatabaseHelper);
					shortcutDataDao.createShortcut(manageDevice.getId(), 0l);
				} catch (Exception e) {
				}
			}
			byte[] getInfoData = mBroadLinkNetworkData.BLeAirRefreshBytes();
			// The retry runs only for code -7 with getDeviceNetState equal to 1. Unlike RM2 and
			// SP2, code -103 is returned at once.
			SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), 
					getInfoData, 1, 3, 2);
			if ((result == null || result.resultCode != -7
					|| RmtApplaction.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == 1)
					&& result != null && result.resultCode == -7) {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myProgressDialog.setMessage(R.string.initing);
					}
				});
				// Each of the five attempts waits 2 s. Only a non-null reply with a code other
				// than -7 replaces result.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SendDataResultInfo reinitResultInfo = 
							RmtApplaction.mBlNetworkUnit.sendData(
									manageDevice.getDeviceMac(), getInfoData, 
									1, 3, 2);
					if (reinitResultInfo != null && 
							(reinitResultInfo.resultCode != -7)) {
						result = reinitResultInfo;
						break;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			if (resultData != null) {
				if (resultData.resultCode == 0) {
					BLeAir1Info bLeAir1Info = 
							mBroadLinkNetworkData.BLeAirRefreshResultParse(
									resultData.data);
					if (bLeAir1Info != null) {
						// The whole parsed object is stored on the device rather than copied field
						// by field.
						manageDevice.setbLeAir1Info(bLeAir1Info);
						try {
							String deviceName = 
									new String(bLeAir1Info.deviceName, "utf-8");
							if (!deviceName.equals(manageDevice.getDeviceName()) || 
									bLeAir1Info.deviceLock != manageDevice.getDeviceLock() || manageDevice.isNews()) {
								manageDevice.setNews(false);
								manageDevice.setDeviceName(deviceName);
								manageDevice.setDeviceLock(bLeAir1Info.deviceLock);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The callback is reached only when parsing succeeded. A reply that cannot
						// be parsed produces neither a toast nor the callback.
						loginCallBack.success(manageDevice);
					}
				} else {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.resultCode));
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/**
	 * Static, so every instance submits to whichever pool the most recent constructor created.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR;
	
	/**
	 * Sends the curtain status query from DooyaCurtainContants through OldModuleNetUnit and stores
	 * the parsed progress.
	 */
	public void dooyaLogin(ManageDevice manageDevice, final LoginCallBack onAuthLisnter) {
		OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
		oldModuleNetUnit.sendData(manageDevice, (short) 101, 
				CommonUnit.parseStringToByte(DooyaCurtainContants.QUERY_STATUS), new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.logining);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// The new flag is cleared on the UI thread once any reply arrives, whether the
				// query succeeded or not.
				if (manageDevice.isNews()) {
					manageDevice.setNews(false);
					try {
						ManageDeviceDao manageDeviceDao = 
								new ManageDeviceDao(mDatabaseHelper);
						manageDeviceDao.createOrUpdate(manageDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						// DooyaCurtainContants turns the raw reply into the curtain progress
						// before the callback.
						manageDevice.setDooyaProgress(
								DooyaCurtainContants.parseDooyaProgress(resultData.data));
						onAuthLisnter.success(manageDevice);
					} else {
						CommonUnit.toastShow(mContext, 
								ErrCodeParseUnit.parser(mContext, 
										resultData.getResultCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	

	/**
	 * Starts SuperAcLoginTask, which needs the device definition files stored under
	 * Settings.DNA_PATA for the device type.
	 */
	public void loginSuperAc(ManageDevice manageDevice, final LoginCallBack onAuthLisnter) {
		SuperAcLoginTask task = new SuperAcLoginTask(onAuthLisnter);
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		else task.execute(manageDevice);
	}
	/**
	 * Loads the device-type definition files, prepares the BLSuperAppParse singleton with their
	 * offsets, and sends the stored query code with oldSendData. The singleton then decodes the
	 * reply on the UI thread.
	 */
	class SuperAcLoginTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private MyProgressDialog myProgressDialog;
		private BLSuperAppParse mBlSuperAppParse;
		private LoginCallBack onAuthLisnter;
		private ManageDevice mDevice;
		public SuperAcLoginTask(LoginCallBack onAuthLisnter) {
			this.onAuthLisnter = onAuthLisnter;
		}
		@Override
		public void onPreExecute() {
			// The singleton keeps the offsets from the most recent initParseAcInfo call.
			// parseSuperAcInfo in onPostExecute depends on the call made in doInBackground.
			mBlSuperAppParse = BLSuperAppParse.getInstance();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			mDevice = params[0];
			if (mDevice.isNews()) {
				try {
					mDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(mDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			Gson gson = new Gson();
			// For device type 10 the path is Settings.DNA_PATA + "/10/dnaInfo". That file's
			// content is only tested for null, never parsed.
			String acInfoString = 
					FileUtils.getStringByFile(Settings.DNA_PATA + File.separator
							+ mDevice.getDeviceType() + File.separator+ "dnaInfo");
			String realInfoString = 
					FileUtils.getStringByFile(Settings.DNA_PATA + File.separator
							+ mDevice.getDeviceType() + File.separator + "dnaRealInfo");
			String postionInfoString = 
					FileUtils.getStringByFile(Settings.DNA_PATA + File.separator 
							+ mDevice.getDeviceType() + File.separator + "dnaPositionInfo");
			SendDataResultInfo info = null;
			// All three files must exist. If any is missing, info stays null and the user sees
			// err_network without a request being sent.
			if (acInfoString != null && realInfoString != null && postionInfoString != null) {
				SuperAcOffsetInfo superAcOffsetInfo = 
						gson.fromJson(postionInfoString, SuperAcOffsetInfo.class);
				SuperAcRealData realData = gson.fromJson(realInfoString, SuperAcRealData.class);
				mBlSuperAppParse.initParseAcInfo(superAcOffsetInfo, realData);
				// The control file is read with its own reader. A null return also leaves info
				// null.
				String querCode = FileUtils.readQueryDeviceCodeFile(
						Settings.DNA_PATA + File.separator + mDevice.getDeviceType()
						+ File.separator + "dnaControlInfo");
				if (querCode != null) {
					byte[] queryAcDnaStateInfo = CommonUnit.parseStringToByte(querCode);
					info = RmtApplaction.mBlNetworkUnit.oldSendData(mDevice.getDeviceMac(),
							queryAcDnaStateInfo, (short) 101, 
							1, 3, 3);
				}
			}
			return info;
		}

		@Override
		public void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			if (resultData != null) {
				if (resultData.resultCode == 0) {
					// The reply is decoded with the offsets loaded in doInBackground and stored
					// before the callback.
					mDevice.setSuperAcCurrentInfo(mBlSuperAppParse.parseSuperAcInfo(resultData.data));
					onAuthLisnter.success(mDevice);
				} else {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser( mContext, resultData.getResultCode()));
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}



	/**
	 * Starts SuperAirLoginTask, the air-device counterpart of loginSuperAc. It uses the same files
	 * under Settings.DNA_PATA for the device type.
	 */
	public void loginSuperAir(ManageDevice manageDevice, final LoginCallBack onAuthLisnter) {
		SuperAirLoginTask task = new SuperAirLoginTask(onAuthLisnter);
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		else task.execute(manageDevice);
	}
	/**
	 * Follows the SuperAc flow but uses the air offset and real-data types, initAicInfo and
	 * parseSuperAirInfo.
	 */
	class SuperAirLoginTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private MyProgressDialog myProgressDialog;
		private BLSuperAppParse mBlSuperAppParse;
		private LoginCallBack onAuthLisnter;
		private ManageDevice mDevice;
		public SuperAirLoginTask(LoginCallBack onAuthLisnter) {
			this.onAuthLisnter = onAuthLisnter;
		}
		@Override
		public void onPreExecute() {
			mBlSuperAppParse = BLSuperAppParse.getInstance();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			mDevice = params[0];
			if (mDevice.isNews()) {
				try {
					mDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(mDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			Gson gson = new Gson();
			String acInfoString = 
					FileUtils.getStringByFile(Settings.DNA_PATA + File.separator
							+ mDevice.getDeviceType() + File.separator+ "dnaInfo");
			String realInfoString = 
					FileUtils.getStringByFile(Settings.DNA_PATA + File.separator
							+ mDevice.getDeviceType() + File.separator + "dnaRealInfo");
			String postionInfoString = 
					FileUtils.getStringByFile(Settings.DNA_PATA + File.separator 
							+ mDevice.getDeviceType() + File.separator + "dnaPositionInfo");
			SendDataResultInfo info = null;
			// As with the AC task, a missing dnaInfo, dnaRealInfo or dnaPositionInfo file leaves
			// info null and produces the err_network toast.
			if (acInfoString != null && realInfoString != null && postionInfoString != null) {
				SuperAirOffsetInfo superAcOffsetInfo = 
						gson.fromJson(postionInfoString, SuperAirOffsetInfo.class);
				SuperAirRealData realData = gson.fromJson(realInfoString, SuperAirRealData.class);
				// This initialises the same singleton the AC task uses. The offsets in effect are
				// whichever init call ran last.
				mBlSuperAppParse.initAicInfo(superAcOffsetInfo, realData);
				String querCode = FileUtils.readQueryDeviceCodeFile(
						Settings.DNA_PATA + File.separator + mDevice.getDeviceType()
						+ File.separator + "dnaControlInfo");
				if (querCode != null) {
					byte[] queryAcDnaStateInfo = CommonUnit.parseStringToByte(querCode);
					info = RmtApplaction.mBlNetworkUnit.oldSendData(mDevice.getDeviceMac(),
							queryAcDnaStateInfo, (short) 101, 
							1, 3, 3);
				}
			}
			return info;
		}

		@Override
		public void onPostExecute(SendDataResultInfo resultData) {
			myProgressDialog.dismiss();
			if (resultData != null) {
				if (resultData.resultCode == 0) {
					// The decoded air data is stored before the callback.
					mDevice.setSuperAirCurrentInfo(mBlSuperAppParse.parseSuperAirInfo(resultData.data));
					onAuthLisnter.success(mDevice);
				} else {
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser( mContext, resultData.getResultCode()));
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
	
	/**
	 * Sends the query built by the BLLightParse singleton through OldModuleNetUnit, and parses the
	 * reply with the same singleton.
	 */
	public void queryLightInfo(final ManageDevice device, final LoginCallBack onAuthLisnte) {
		OldModuleNetUnit oldModuleNetUnit = new OldModuleNetUnit();
		final BLLightParse blLightParse = BLLightParse.getInstance();
		oldModuleNetUnit.sendData(device, (short) 101, blLightParse.queryLightInfo(), 
				new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.logining);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// As in dooyaLogin, the new flag is cleared on the UI thread once any reply
				// arrives.
				if (device.isNews()) {
					try {
						device.setNews(false);
						ManageDeviceDao manageDeviceDao = 
								new ManageDeviceDao(mDatabaseHelper);
						manageDeviceDao.createOrUpdate(device);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.resultCode == 0) {
						// The parsed light info is stored before the callback.
						device.setLightInfo(blLightParse.parseLightInfo(resultData.data));
						onAuthLisnte.success(device);
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, resultData.getResultCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Starts M1LoginTask, which collects three JSON replies before reporting success.
	 */
	public void m1Login(final ManageDevice manageDevice, final LoginCallBack onAuthLisnte) {
		M1LoginTask task = new M1LoginTask(onAuthLisnte);
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		else task.execute(manageDevice);
	}

	/**
	 * Makes three JSON socket requests in order ("request-dev", "request-pb", "source-query") with
	 * one parameter object whose command is changed between calls. It stops at the first null
	 * reply.
	 */
	class M1LoginTask extends AsyncTask<ManageDevice, Void, Boolean> {
		MyProgressDialog myProgressDialog;
		LoginCallBack onAuthLisnte;
		ManageDevice manageDevice;
		M1LoginTask(LoginCallBack onAuthLisnte) {
			this.onAuthLisnte = onAuthLisnte;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			// A single accessor serves all three requests.
			JSONScoketAccessor jsonScoketAccessor = new JSONScoketAccessor(mContext);
			M1QueryInfoParam m1QueryInfoParam = new M1QueryInfoParam();
			m1QueryInfoParam.setCommand("request-dev");
			M1QueryDeviceInfoResult m1DeviceInfo = jsonScoketAccessor.access(manageDevice, m1QueryInfoParam,
					M1QueryDeviceInfoResult.class);
			// A null reply ends the task with false, and the later requests are not sent.
			if (m1DeviceInfo == null) {
				return false;
			}
			m1QueryInfoParam.setCommand("request-pb");
			M1PalyInfoResult m1PalyInfo = jsonScoketAccessor.access(manageDevice, m1QueryInfoParam,
					M1PalyInfoResult.class);
			if (m1PalyInfo == null) {
				return false;
			}
			m1QueryInfoParam.setCommand("source-query");
			M1BindSourceResult m1BindSourceResult = jsonScoketAccessor.access(manageDevice, m1QueryInfoParam,
					M1BindSourceResult.class);
			if (m1BindSourceResult == null) {
				return false;
			}
			// M1Info is built only when all three replies arrived, so a stored M1Info never has a
			// missing part from this path.
			M1Info m1Info = new M1Info();
			m1Info.setM1BindSourceResult(m1BindSourceResult);
			m1Info.setM1PalyInfoResult(m1PalyInfo);
			m1Info.setM1QueryDeviceInfoResult(m1DeviceInfo);
			manageDevice.setM1Info(m1Info);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The new flag is cleared whether the requests succeeded or not.
			if (manageDevice.isNews()) {
				try {
					manageDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = 
							new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// A false result shows nothing: no toast, and no callback.
			if (result) {
				onAuthLisnte.success(manageDevice);
			}
		}
	}


	/**
	 * Starts HonyarLoginTask for the Honeywell-protocol switch.
	 */
	public void honyarSwitchLogin(final ManageDevice manageDevice, final LoginCallBack onAuthLisnte) {
		HonyarLoginTask task = new HonyarLoginTask(onAuthLisnte);
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		else task.execute(manageDevice);
	}
	/**
	 * Sends one SP2 refresh request without retries and decodes the reply with
	 * BLHoneyWellDataParse on the UI thread.
	 */
	class HonyarLoginTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		MyProgressDialog myProgressDialog;
		LoginCallBack onAuthLisnte;
		ManageDevice manageDevice;
		HonyarLoginTask(LoginCallBack onAuthLisnte) {
			this.onAuthLisnte = onAuthLisnte;
		}

		@Override
		protected void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.logining);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			manageDevice = params[0];
			// The request bytes come from the SP2 refresh builder. Only the reply parsing differs
			// from SP2.
			byte[] data = mBroadLinkNetworkData.BLSP2RefreshBytes();
			SendDataResultInfo result = RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(),
					data, 1, 3, 2);
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The new flag is cleared on the UI thread after the reply, whatever its outcome.
			if (manageDevice.isNews()) {
				try {
					manageDevice.setNews(false);
					ManageDeviceDao manageDeviceDao = 
							new ManageDeviceDao(mDatabaseHelper);
					manageDeviceDao.createOrUpdate(manageDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (result != null) {
				if (result.resultCode == 0) {

					BLHoneyWellDataParse blHoneyWellDataParse = 
							new BLHoneyWellDataParse();
					// The parse result is stored, and the callback called, without a null check.
					HoneyWellSwitchResultInfo switchResultInfo = 
							blHoneyWellDataParse.honeywell_refresh_result_parse(result.data);
					manageDevice.setHoneyWellSwitchResultInfo(switchResultInfo);
					onAuthLisnte.success(manageDevice);
				} else {
					CommonUnit.toastShow(mContext, 
							ErrCodeParseUnit.parser(mContext, result.getResultCode()));
				}
			} else {
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}
}
