/*
 * Shows every known device split into seven groups, each with its own section, ListView and
 * adapter over a list field that is refilled in place. onResume loads the app-wide
 * RmtApplaction.allDeviceList from the database and registers it with the network unit when that
 * list is empty. It then starts a timer that rebuilds the groups every 3 s until onPause cancels
 * it. Tapping an item runs a per-type LoginUnit login and opens a control screen, passing the
 * device through RmtApplaction.mControlDevice. A long press offers edit or delete, and a delete
 * runs in DeleteDeviceTask and then refreshes the groups at once.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.adapter.DeviceListAdapter;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.CheckDeviceInfoUnit;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SceneContentDataDao;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.udp.LoginUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the long-click listener itself so that one handler, onItemLongClick, serves all seven
 * list views.
 */
public class DeviceListActivity extends TitleActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * Each layout is one group section holding a list view with id listview and a title with id
	 * group_name; initView hides the whole section when its group is empty.
	 */
	private LinearLayout mSpLayout;
	private LinearLayout mRmLayout;
	private LinearLayout mSensorLayout;
	private LinearLayout mEairlayout;
	private LinearLayout mAcLayout;
	private LinearLayout mUnkownLayout;
	private LinearLayout mDnaLayout;

	private ListView mSpListView;
	private ListView mRmListView;
	private ListView mSensorListView;
	private ListView mEairListView;
	private ListView mAcListView;
	private ListView mUnkownListView;
	private ListView mDnaListView;

	private DeviceListAdapter mSpAdapter;
	private DeviceListAdapter mRmAdapter;
	private DeviceListAdapter mSensorAdapter;
	private DeviceListAdapter mEairAdapter;
	private DeviceListAdapter mAcAdapter;
	private DeviceListAdapter mUnkownAdapter;
	private DeviceListAdapter mDnaAdapter;

	/**
	 * Snapshot of RmtApplaction.allDeviceList taken at the start of each screenDevice pass, so the
	 * grouping loop walks a local copy rather than the shared list.
	 */
	private List<ManageDevice> mAllDeviceList = new ArrayList<ManageDevice>();

	/**
	 * On each pass a device is added to at most one of these lists; none is chosen when its
	 * related-data lookup throws.
	 */
	private List<ManageDevice> mRmList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSpList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mSensorList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mEairList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mAcList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mUnkownList = new ArrayList<ManageDevice>();
	private List<ManageDevice> mDnaList = new ArrayList<ManageDevice>();

	/**
	 * Built once in onCreate with this activity and the database helper; every click handler
	 * shares it for the per-type login calls.
	 */
	private LoginUnit mLoginUnit;
	/**
	 * Non-null only between onResume and onPause; the null check in onResume keeps at most one
	 * timer running.
	 */
	private Timer mReshDeviceListTimer;
	/**
	 * Created lazily by initDao; screenDevice uses it for every device outside the four
	 * type-matched groups, so initDao must run before the timer's first tick.
	 */
	private DeviceRelateDao mDeviceRelateDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		setTitle(R.string.device_list);
		setBackVisible();
		mLoginUnit = new LoginUnit(this, getHelper());
		findView();
		setListener();
		// Adapters are bound to still-empty group lists; they fill only when screenDevice first
		// runs, 300 ms after onResume starts the timer.
		mSpAdapter = new DeviceListAdapter(this, mSpList);
		mRmAdapter = new DeviceListAdapter(this, mRmList);
		mSensorAdapter = new DeviceListAdapter(this, mSensorList);
		mEairAdapter = new DeviceListAdapter(this, mEairList);
		mAcAdapter = new DeviceListAdapter(this, mAcList);
		mUnkownAdapter = new DeviceListAdapter(this, mUnkownList);
		mDnaAdapter = new DeviceListAdapter(this, mDnaList);
		mSpListView.setAdapter(mSpAdapter);
		mRmListView.setAdapter(mRmAdapter);
		mSensorListView.setAdapter(mSensorAdapter);
		mEairListView.setAdapter(mEairAdapter);
		mAcListView.setAdapter(mAcAdapter);
		mUnkownListView.setAdapter(mUnkownAdapter);
		mDnaListView.setAdapter(mDnaAdapter);
	}

	/**
	 * All seven sections reuse the same ids, so each list view and title is looked up inside its
	 * own section rather than from the activity root.
	 */
	private void findView() {
		mSpLayout = (LinearLayout) findViewById(R.id.sp2_layout);
		mRmLayout = (LinearLayout) findViewById(R.id.rm2_layout);
		mSensorLayout = (LinearLayout) findViewById(R.id.a1_layout);
		mEairlayout = (LinearLayout) findViewById(R.id.eair_layout);
		mAcLayout = (LinearLayout) findViewById(R.id.ac_layout);
		mUnkownLayout = (LinearLayout) findViewById(R.id.unkown_layout);
		mDnaLayout = (LinearLayout) findViewById(R.id.dna_layout);

		mSpListView = (ListView) mSpLayout.findViewById(R.id.listview);
		mRmListView = (ListView) mRmLayout.findViewById(R.id.listview);
		mSensorListView = (ListView) mSensorLayout.findViewById(R.id.listview);
		mEairListView = (ListView) mEairlayout.findViewById(R.id.listview);
		mAcListView = (ListView) mAcLayout.findViewById(R.id.listview);
		mUnkownListView = (ListView) mUnkownLayout.findViewById(R.id.listview);
		mDnaListView = (ListView) mDnaLayout.findViewById(R.id.listview);

		((TextView) mSpLayout.findViewById(R.id.group_name)).setText(R.string.sp);
		((TextView) mRmLayout.findViewById(R.id.group_name)).setText(R.string.rm);
		((TextView) mSensorLayout.findViewById(R.id.group_name)).setText(R.string.sensor);
		((TextView) mEairlayout.findViewById(R.id.group_name)).setText(R.string.oem_eair);
		((TextView) mAcLayout.findViewById(R.id.group_name)).setText(R.string.oem_ac);
		((TextView) mUnkownLayout.findViewById(R.id.group_name)).setText(R.string.unkown_devicetype);
		((TextView) mDnaLayout.findViewById(R.id.group_name)).setText(R.string.dna);
	}

	private void setListener() {
		// Each group gets its own click handler that dispatches on getDeviceType; a type with no
		// matching branch does nothing on tap.
		mSpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only the SP and RM handlers check connectivity first and show err_on_network
				// otherwise; the other groups go straight to their login call.
				if (CommonUnit.checkNetwork(DeviceListActivity.this)) {
					// The item is taken from the clicked view's own adapter, so the same lookup
					// works for whichever group was tapped.
					ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);
					if (device.getDeviceType() == 0x0) {
						loginSp1(device);
					} else if (device.getDeviceType() == 0x2711 || device.getDeviceType() == 0x2719
							|| device.getDeviceType() == 0x271a || device.getDeviceType() == 0x2720) {
						loginSp2(device);
					} else if (device.getDeviceType() == 0xf) {
						loginSmartLight(device);
					} else if (device.getDeviceType() == 0x271b || device.getDeviceType() == 0x271c) {
						// Types 0x271b and 0x271c share one login call, and its success callback
						// splits them to the one- or two-switch screen by type.
						mLoginUnit.honyarSwitchLogin(device, new LoginUnit.LoginCallBack() {

							@Override
							public void success(ManageDevice device) {
								if (device.getDeviceType() == 0x271b) {
									toActivity(device, HonyarSwitchOneActivity.class);
								} else if (device.getDeviceType() == 0x271c) {
									toActivity(device, HonyarSwitchTwoActivity.class);
								}
							}
						});
					}
				} else {
					CommonUnit.toastShow(DeviceListActivity.this, R.string.err_on_network);
				}
			}
		});
		mRmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (CommonUnit.checkNetwork(DeviceListActivity.this)) {
					ManageDevice rmDevice = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);

					// Both RM types use different login methods but open the same
					// RmTempListActivity; screenDevice places only these two types in this group.
					if (rmDevice.getDeviceType() == 0x2710) {
						mLoginUnit.rm1Login(rmDevice, new LoginUnit.LoginCallBack() {

							@Override
							public void success(ManageDevice device) {
								toActivity(device, RmTempListActivity.class);
							}
						});
					} else if (rmDevice.getDeviceType() == 0x2712) {
						mLoginUnit.rm2LoginMoth(rmDevice, new LoginUnit.LoginCallBack() {

							@Override
							public void success(ManageDevice device) {
								toActivity(device, RmTempListActivity.class);
							}
						});
					}
				} else {
					CommonUnit.toastShow(DeviceListActivity.this, R.string.err_on_network);
				}
			}

		});
		mSensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No network check is made in this group before the login call or the navigation.
				ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);
				// 0x2714 (A1) opens its screen after login; 0x2722, 0x2721 and 0x271e (S1) open
				// their rule list.
				if (device.getDeviceType() == 0x2714) {
					mLoginUnit.a1Login(device, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice device) {
							toActivity(device, A1Activity.class);
						}
					});

				} else {
					// No login call precedes this screen, unlike the 0x2714 branch.
					toActivity(device, S1IFTTTListActivity.class);
				}
			}
		});

		mEairListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);
				// Every device here logs in with loginSuperAir whatever its type, because
				// membership of this group was decided by related data, not by type.
				mLoginUnit.loginSuperAir(device, new LoginUnit.LoginCallBack() {

					@Override
					public void success(ManageDevice device) {
						toActivity(device, SuperAppAirActivity.class);
					}
				});

			}
		});

		mAcListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);
				mLoginUnit.loginSuperAc(device, new LoginUnit.LoginCallBack() {

					@Override
					public void success(ManageDevice device) {
						toActivity(device, SuperAcActivity.class);
					}
				});

			}
		});

		mUnkownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);
				// Nothing is opened from this group: the listener only shows a querying dialog
				// around the lookup, and onPostExecute ignores the device it receives.
				CheckDeviceInfoUnit unit = new CheckDeviceInfoUnit(getHelper(), DeviceListActivity.this);
				unit.checkDeviceInfo(device, new CheckDeviceInfoUnit.DownLoadListener() {

					// Held on the anonymous listener so onPostExecute dismisses the same dialog
					// that onPreExecute created; onPreExecute has to run first.
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(DeviceListActivity.this);
						myProgressDialog.setMessage(R.string.querying);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(ManageDevice device) {
						myProgressDialog.dismiss();
					}
				});

			}
		});

		mDnaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);
				// Only type 0x2d has a handler; 0x271f devices are listed in this group, but
				// tapping them does nothing.
				if (device.getDeviceType() == 0x2d) {
					mLoginUnit.dooyaLogin(device, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice device) {
							toActivity(device, DooyaCurtainActivity.class);
						}
					});
				}
			}
		});

		// All seven lists share the same long-click handler below.
		mSpListView.setOnItemLongClickListener(this);
		mRmListView.setOnItemLongClickListener(this);
		mSensorListView.setOnItemLongClickListener(this);
		mEairListView.setOnItemLongClickListener(this);
		mAcListView.setOnItemLongClickListener(this);
		mUnkownListView.setOnItemLongClickListener(this);
		mDnaListView.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ManageDevice device = (ManageDevice) ((Adapter) parent.getAdapter()).getItem(position);

		showAletDialog(device);
		// Returning true consumes the long press, so the normal item click does not also fire and
		// start a login.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initDao runs before the timer is scheduled, so screenDevice finds the DAO already built.
		initDao();
		// The database is read only when the shared list is empty, so returning from another
		// screen keeps the in-memory list as it is.
		checkDeviceList();
		if (null == mReshDeviceListTimer) {
			mReshDeviceListTimer = new Timer();
			// First refresh after 300 ms, then every 3000 ms; Timer runs its task on its own
			// background thread.
			mReshDeviceListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The adapters' lists change only on the UI thread, never during a layout.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							screenDevice();
						}
					});
				}
			}, 300L, 3000L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReshDeviceListTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is nulled and the next
			// onResume builds a fresh one.
			mReshDeviceListTimer.cancel();
			mReshDeviceListTimer = null;
		}
	}

	private void initDao() {
		try {
			// Built once and kept across resumes; if the constructor throws SQLException the field
			// stays null and the next onResume tries again.
			if (mDeviceRelateDao == null) {
				mDeviceRelateDao = new DeviceRelateDao(getHelper());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void showAletDialog(final ManageDevice manageDevice) {
		// Index 0 of the device_item_long_click array edits and index 1 deletes, so that array's
		// order must match these cases; other indexes do nothing.
		BLListAlert.showAlert(this, null, getResources().getStringArray(R.array.device_item_long_click), null,
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							toActivity(manageDevice, EditDeviceActivity.class);
							break;
						case 1:
							deleteDevice(manageDevice);
							break;

						default:
							break;
						}
					}
				}, null).show();
	}

	private void loginSp1(final ManageDevice device) {
		mLoginUnit.sp1Login(device, new LoginUnit.LoginCallBack() {

			@Override
			public void success(ManageDevice manageDevice) {
				toActivity(manageDevice, Sp1ControlActivity.class);
			}
		});
	}

	private void loginSmartLight(final ManageDevice device) {
		mLoginUnit.queryLightInfo(device, new LoginUnit.LoginCallBack() {

			@Override
			public void success(ManageDevice manageDevice) {
				toActivity(manageDevice, SmartLightActivity.class);
			}
		});
	}

	private void loginSp2(final ManageDevice device) {
		mLoginUnit.Sp2Login(device, new LoginUnit.LoginCallBack() {

			@Override
			public void success(ManageDevice manageDevice) {
				if (manageDevice.getDeviceType() == 0x2711 || manageDevice.getDeviceType() == 0x2719
						|| manageDevice.getDeviceType() == 0x271a) {
					toActivity(manageDevice, Sp2ControlActivity.class);
				} else if (manageDevice.getDeviceType() == 0x2720) {
					toActivity(manageDevice, SpMiniActivity.class);
				}
			}
		});
	}

	private <T> void toActivity(ManageDevice manageDevice, Class<T> clazz) {
		// The target screen gets the device through this static field, not through the intent, so
		// the most recent call decides which device it controls.
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(DeviceListActivity.this, clazz);
		startActivity(intent);
		// Called right after startActivity so the custom animation applies to this transition.
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	private void deleteDevice(final ManageDevice device) {
		// Only button 0 confirms the delete; any other index leaves the device in place.
		BLAlert.showAlert(this, R.string.delete_device_hint, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					new DeleteDeviceTask().execute(device);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Removes one device from the database, the network unit, the shared list, its scene contents
	 * and its cached icon off the UI thread, then refreshes the groups on the UI thread. The
	 * progress dialog lives from onPreExecute to onPostExecute.
	 */
	class DeleteDeviceTask extends AsyncTask<ManageDevice, Void, Void> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(DeviceListActivity.this);
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(ManageDevice... params) {
			try {
				// Steps run in order inside one try block, so a SQLException from a DAO call skips
				// the rest. For example, a failure in deleteDevice leaves the device in the shared
				// list, and it is still shown on the next refresh.
				ManageDeviceDao dao = new ManageDeviceDao(getHelper());
				dao.deleteDevice(DeviceListActivity.this, params[0]);
				RmtApplaction.mBlNetworkUnit.removeDevice(params[0].getDeviceMac());
				// The group lists copy references from the shared list, so this is the same
				// instance and remove finds it even with identity equality.
				RmtApplaction.allDeviceList.remove(params[0]);
				SceneContentDataDao sceneDao = new SceneContentDataDao(getHelper());
				// Scene entries are removed by the device's id so that scenes no longer reference
				// the deleted device.
				sceneDao.deleteSceneContentByDeviceId(params[0].getId());
				BitmapUtils bitmapUtils = BitMapHelpUnit.getBitmapUtils(DeviceListActivity.this);
				// The cache key is DEVICE_ICON_PATH, a separator, the device MAC and ".png", which
				// is the icon path built for this device.
				bitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator + params[0].getDeviceMac() + ".png");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Refreshes at once instead of waiting up to 3 s for the next timer tick.
			screenDevice();
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Runs on the UI thread, posted by the timer every 3000 ms after a 300 ms delay, and also after
	 * a delete. The per-group lists are cleared
	 * and refilled in place because the adapters built in onCreate hold these exact list
	 * instances; assigning new lists would leave the adapters showing stale data.
	 */
	private void screenDevice() {
		// Copying first gives the loop a stable list even if the shared list changes during the
		// pass.
		mAllDeviceList.clear();
		mAllDeviceList.addAll(RmtApplaction.allDeviceList);

		mSpList.clear();
		mRmList.clear();
		mSensorList.clear();
		mEairList.clear();
		mAcList.clear();
		mUnkownList.clear();
		mDnaList.clear();

		// Group devices by type; other types are grouped by their related data (0 = AC, 1 = e-air)
		for (int i = 0; i < mAllDeviceList.size(); i++) {
			if (mAllDeviceList.get(i).getDeviceType() == 0x2711
					|| mAllDeviceList.get(i).getDeviceType() == 0x0
					|| mAllDeviceList.get(i).getDeviceType() == 0x2719
					|| mAllDeviceList.get(i).getDeviceType() == 0x271a
					|| mAllDeviceList.get(i).getDeviceType() == 0x271b
					|| mAllDeviceList.get(i).getDeviceType() == 0x271c
					|| mAllDeviceList.get(i).getDeviceType() == 0x2720 || mAllDeviceList.get(i).getDeviceType() == 0xf) {
				mSpList.add(mAllDeviceList.get(i));
			} else if (mAllDeviceList.get(i).getDeviceType() == 0x2710 || mAllDeviceList.get(i).getDeviceType() == 0x2712) {
				mRmList.add(mAllDeviceList.get(i));
			} else if (mAllDeviceList.get(i).getDeviceType() == 0x2714 || mAllDeviceList.get(i).getDeviceType() == 0x2722
					|| mAllDeviceList.get(i).getDeviceType() == 0x2721 || mAllDeviceList.get(i).getDeviceType() == 0x271e) {
				mSensorList.add(mAllDeviceList.get(i));
			} else if (mAllDeviceList.get(i).getDeviceType() == 0x2d || mAllDeviceList.get(i).getDeviceType() == 0x271f) {
				mDnaList.add(mAllDeviceList.get(i));
			} else {
				try {
					DeviceRelateData deviceRelateData = mDeviceRelateDao.queryForId(mAllDeviceList.get(i).getId());
					if (deviceRelateData != null && deviceRelateData.getData2() != null
							&& deviceRelateData.getData2().equals("0")) {
						mAcList.add(mAllDeviceList.get(i));
					} else if (deviceRelateData != null && deviceRelateData.getData2() != null
							&& deviceRelateData.getData2().equals("1")) {
						mEairList.add(mAllDeviceList.get(i));
					} else {
						mUnkownList.add(mAllDeviceList.get(i));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Both callers already run on the UI thread, where runOnUiThread executes the Runnable
		// immediately, so initView runs before screenDevice returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initView();
			}
		});
	}

	/**
	 * Example: after the only RM device is deleted, mRmList is empty, so the RM section and its
	 * list both go GONE until an RM device reappears.
	 */
	private void initView() {
		if (!mSpList.isEmpty()) {
			mSpLayout.setVisibility(View.VISIBLE);
			mSpListView.setVisibility(View.VISIBLE);
		} else {
			mSpLayout.setVisibility(View.GONE);
			mSpListView.setVisibility(View.GONE);
		}
		if (!mRmList.isEmpty()) {
			mRmLayout.setVisibility(View.VISIBLE);
			mRmListView.setVisibility(View.VISIBLE);
		} else {
			mRmLayout.setVisibility(View.GONE);
			mRmListView.setVisibility(View.GONE);
		}
		if (!mSensorList.isEmpty()) {
			mSensorLayout.setVisibility(View.VISIBLE);
			mSensorListView.setVisibility(View.VISIBLE);
		} else {
			mSensorLayout.setVisibility(View.GONE);
			mSensorListView.setVisibility(View.GONE);
		}
		if (!mEairList.isEmpty()) {
			mEairlayout.setVisibility(View.VISIBLE);
			mEairListView.setVisibility(View.VISIBLE);
		} else {
			mEairlayout.setVisibility(View.GONE);
			mEairListView.setVisibility(View.GONE);
		}
		if (!mAcList.isEmpty()) {
			mAcLayout.setVisibility(View.VISIBLE);
			mAcListView.setVisibility(View.VISIBLE);
		} else {
			mAcLayout.setVisibility(View.GONE);
			mAcListView.setVisibility(View.GONE);
		}
		if (!mUnkownList.isEmpty()) {
			mUnkownLayout.setVisibility(View.VISIBLE);
			mUnkownListView.setVisibility(View.VISIBLE);
		} else {
			mUnkownLayout.setVisibility(View.GONE);
			mUnkownListView.setVisibility(View.GONE);
		}
		if (!mDnaList.isEmpty()) {
			mDnaLayout.setVisibility(View.VISIBLE);
			mDnaListView.setVisibility(View.VISIBLE);
		} else {
			mDnaLayout.setVisibility(View.GONE);
			mDnaListView.setVisibility(View.GONE);
		}

		// Each adapter must be notified after the refill; otherwise the list views keep the item
		// counts they read before the lists were cleared.
		mSpAdapter.notifyDataSetChanged();
		mRmAdapter.notifyDataSetChanged();
		mSensorAdapter.notifyDataSetChanged();
		mEairAdapter.notifyDataSetChanged();
		mAcAdapter.notifyDataSetChanged();
		mUnkownAdapter.notifyDataSetChanged();
		mDnaAdapter.notifyDataSetChanged();
	}

	private void checkDeviceList() {
		// An empty shared list is treated as a cold start: the network unit is started or
		// restarted, probing restarts, and devices are reloaded from the database. If every device
		// has been deleted, each resume takes this path again.
		if (RmtApplaction.allDeviceList.isEmpty()) {
			if (RmtApplaction.mBlNetworkUnit == null) {
				mApplication.initBLNetWork();
			} else {
				RmtApplaction.mBlNetworkUnit.networkRestart();
			}
			// probeRestart is called on RmtApplaction.mBlNetworkUnit whichever branch ran, so
			// initBLNetWork is relied on to assign that field.
			RmtApplaction.mBlNetworkUnit.probeRestart();

			try {
				ManageDeviceDao mDeviceDao = new ManageDeviceDao(getHelper());
				// Clearing before addAll keeps a repeated load from duplicating devices.
				RmtApplaction.allDeviceList.clear();
				RmtApplaction.allDeviceList.addAll(mDeviceDao.queryForAll());
				// Each stored device is copied field by field into a ScanDevice and registered
				// with the network unit. The subDevice cast to short keeps only the low 16 bits,
				// so 70000 would become 4464.
				for (ManageDevice device : RmtApplaction.allDeviceList) {
					ScanDevice scanDevice = new ScanDevice();
					scanDevice.deviceName = device.getDeviceName();
					scanDevice.deviceType = device.getDeviceType();
					scanDevice.id = device.getTerminalId();
					scanDevice.lock = device.getDeviceLock();
					scanDevice.mac = device.getDeviceMac();
					scanDevice.password = device.getDevicePassword();
					scanDevice.publicKey = device.getPublicKey();
					scanDevice.subDevice = (short) device.getSubDevice();
					RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
