/*
 * Builds the home screen: a pager of scenes, two per page, and a grid of device shortcuts, both
 * loaded from the database under folder id 0 into two lists that are shared with their adapters.
 * onResume and pull-to-refresh start GetDataTaskThread, which reloads both lists and wakes
 * PullRefrshHander to redraw, then polls the switch state of SP1 and SP2 device shortcuts and
 * saves renamed or relocked devices. Tapping a shortcut logs in to its device through LoginUnit
 * and opens the activity for its type, passing the device in RmtApplaction.mControlDevice. Tapping
 * a scene runs its content rows. Long presses open menus whose edit, copy and delete actions run
 * as AsyncTasks that reload the lists and call initView.
 */
package com.norvidor.commonapp.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkdataparse.BLSP1Info;
import cn.com.broadlink.blnetworkdataparse.BLSP2Info;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.activity.A1Activity;
import com.norvidor.commonapp.activity.AddSceneActivity;
import com.norvidor.commonapp.activity.DooyaCurtainActivity;
import com.norvidor.commonapp.activity.HonyarSwitchOneActivity;
import com.norvidor.commonapp.activity.HonyarSwitchTwoActivity;
import com.norvidor.commonapp.activity.RmMenuActivity;
import com.norvidor.commonapp.activity.SmartLightActivity;
import com.norvidor.commonapp.activity.Sp1ControlActivity;
import com.norvidor.commonapp.activity.Sp2ControlActivity;
import com.norvidor.commonapp.activity.SpMiniActivity;
import com.norvidor.commonapp.activity.SuperAcActivity;
import com.norvidor.commonapp.activity.SuperAppAirActivity;
import com.norvidor.commonapp.activity.WidgetDefalutActivty;
import com.norvidor.commonapp.adapter.SceneListAdapter;
import com.norvidor.commonapp.adapter.ShortcutListAdapter;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.data.DooyaCurtainContants;
import com.norvidor.commonapp.data.M1Constat;
import com.norvidor.commonapp.db.dao.CodeDataDao;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.dao.GoHomeDataDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.OutHomeDataDao;
import com.norvidor.commonapp.db.dao.SceneContentDataDao;
import com.norvidor.commonapp.db.dao.SceneDataDao;
import com.norvidor.commonapp.db.dao.ShortcutDataDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.CodeData;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.GoHomeData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.OutHomeData;
import com.norvidor.commonapp.db.data.SceneContentData;
import com.norvidor.commonapp.db.data.SceneData;
import com.norvidor.commonapp.db.data.ShortcutData;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.net.data.M1KeyParam;
import com.norvidor.commonapp.net.data.M1PlaySourceParam;
import com.norvidor.commonapp.udp.AsyncTaskCallBack;
import com.norvidor.commonapp.udp.DeviceUit;
import com.norvidor.commonapp.udp.ErrCodeParseUnit;
import com.norvidor.commonapp.udp.JSONScoketAccessor;
import com.norvidor.commonapp.udp.LoginUnit;
import com.norvidor.commonapp.udp.NewModuleNetUnit;
import com.norvidor.commonapp.udp.OldModuleAuthUnit;
import com.norvidor.commonapp.view.BLAlert;
import com.norvidor.commonapp.view.BLGrildAlert;
import com.norvidor.commonapp.view.BLListAlert;
import com.norvidor.commonapp.view.BLSceneExecutAlert;
import com.norvidor.commonapp.view.ChildViewPager;
import com.norvidor.commonapp.view.FlowIndicator;
import com.norvidor.commonapp.view.MyProgressDialog;
import com.norvidor.commonapp.view.OnItemSingleClickListener;
import com.example.bljnitest.BLHoneyWellDataParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
	private GridView mShortcutGridView;
	private ChildViewPager mSceneGridView;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private FlowIndicator mFlowIndicator;
	/**
	 * Never reassigned: the same list object is handed to SceneListAdapter, so every reload clears
	 * and refills it in place. Scene i sits on pager page i / 2, left when i is even and right
	 * when i is odd.
	 */
	private volatile List<SceneData> mSceneList = new ArrayList<SceneData>();
	/**
	 * Shared with ShortcutListAdapter by reference and refilled in place by queryShortcutList,
	 * which runs on worker threads.
	 */
	private volatile List<ShortcutData> mShortcutList = new ArrayList<ShortcutData>();
	private SceneListAdapter mSceneListAdapter;
	private ShortcutListAdapter mShortcutListAdapter;
	/**
	 * Built at field initialisation with the looper of the thread that constructs the fragment.
	 * Scene-list updates and the end-of-refresh message both run on that looper.
	 */
	private PullRefrshHander mPullRefrshHander = new PullRefrshHander(Looper.myLooper());
	/**
	 * Builds the SP1, SP2 and RM2 request payloads and parses SP1 and SP2 refresh replies, for
	 * both shortcut polling and scene execution.
	 */
	private BLNetworkDataParse mBroadLinkNetworkData;
	private LoginUnit mLoginUnit;

	/**
	 * Creates the parse and login helpers before findView and the adapters, because the listeners
	 * and tasks use them. The adapters are bound to the two list fields, so later in-place reloads
	 * only need notifyDataSetChanged.
	 */
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.home_layout, container, false);

		mBroadLinkNetworkData = new BLNetworkDataParse();
		mLoginUnit = new LoginUnit(getActivity(), getHelper());
		findView(view);
		mSceneListAdapter = new SceneListAdapter(getActivity(), mSceneList);
		mShortcutListAdapter = new ShortcutListAdapter(getActivity(), 0, mShortcutList, getHelper());

		mSceneGridView.setAdapter(mSceneListAdapter);
		mShortcutGridView.setAdapter(mShortcutListAdapter);

		setListener();
		// Keeps three pages on each side of the current one attached, so flipping between nearby
		// scene pages does not rebuild them.
		mSceneGridView.setOffscreenPageLimit(3);

		return view;
	}

	private void findView(View view) {
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Only a pull down from the top starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mSceneGridView = (ChildViewPager) view.findViewById(R.id.scene_gridview);
		mShortcutGridView = (GridView) view.findViewById(R.id.shortcut_gridView);
		mFlowIndicator = (FlowIndicator) view.findViewById(R.id.icon_point_view);
	}

	/**
	 * Wires pull-to-refresh, shortcut taps and long presses, and scene page changes and touches.
	 * Scene touches arrive as left or right halves of the current page rather than as item
	 * positions.
	 */
	private void setListener() {

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Each pull starts a new loader thread. The pull indicator is cleared only when
				// that thread's message reaches PullRefrshHander.handleMessage, which calls
				// onRefreshComplete.
				new GetDataTaskThread().start();
			}
		});

		mShortcutGridView.setOnItemClickListener(new OnItemSingleClickListener() {

			@Override
			public void doOnItemClick(AdapterView<?> parent, View view, int position, long id) {

				ShortcutData shortcutData = mShortcutList.get(position);
				toShortcutInfoActivity(shortcutData);
			}
		});
		mShortcutGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Reads the item through the adapter. This gives the same entry as
				// mShortcutList.get(position), because the adapter holds that list.
				ShortcutData shortcutData = (ShortcutData) parent.getAdapter().getItem(position);
				shortcutLogClick(shortcutData);
				// Returning true marks the long press as consumed, so the item click does not also
				// fire.
				return true;
			}
		});

		mSceneGridView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Keeps the dot indicator on the same page as the pager.
				mFlowIndicator.setSeletion(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// each page of the scene pager shows two scenes, left and right
		mSceneGridView.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch(boolean isLeft) {

				// The left scene of page p is index 2p and the right is 2p + 1. With five scenes,
				// the last page is 2: the left touch picks index 4, and the right index 5 fails
				// the size check, so nothing happens.
				if (isLeft)
					clickScene(mSceneList.get(mSceneGridView.getCurrentItem() * 2));
				else {
					if (mSceneGridView.getCurrentItem() * 2 + 1 < mSceneList.size())
						clickScene(mSceneList.get(mSceneGridView.getCurrentItem() * 2 + 1));
				}
			}

			@Override
			public void onLongTouch(final boolean isLeft) {

				// Posts the work to the UI thread so the grid alert is created there, whichever
				// thread ChildViewPager reports the long touch from.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (isLeft)
							sceneLongClick(mSceneList.get(mSceneGridView.getCurrentItem() * 2));
						else {
							if (mSceneGridView.getCurrentItem() * 2 + 1 < mSceneList.size())
								sceneLongClick(mSceneList.get(mSceneGridView.getCurrentItem() * 2 + 1));
						}
					}
				});
			}
		});
	}

	/**
	 * Shows a grid alert titled with the scene name. The button index maps to list order: 0 opens
	 * the editor, 1 copies the scene in the background, and 2 asks to confirm deletion.
	 */
	public void sceneLongClick(final SceneData sceneData) {
		List<BLGrildAlert.BLGrildItem> list = new ArrayList<BLGrildAlert.BLGrildItem>();

		BLGrildAlert.BLGrildItem item = new BLGrildAlert.BLGrildItem();
		item.iconResId = R.drawable.btn_edit_selector;
		item.setNameResId(R.string.edit);
		list.add(item);
		item = new BLGrildAlert.BLGrildItem();
		item.iconResId = R.drawable.btn_copy_selector;
		item.setNameResId(R.string.copy);
		list.add(item);
		item = new BLGrildAlert.BLGrildItem();
		item.iconResId = R.drawable.btn_delete_selector;
		item.setNameResId(R.string.delete);
		list.add(item);

		BLGrildAlert.showAlert(getActivity(), sceneData.getName(), list, new BLGrildAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {

				switch (whichButton) {
				case 0:
					toEditSceneContentActivity(sceneData);
					break;
				case 1:
					CopySceneTask task = new CopySceneTask();
					task.execute(sceneData);
					break;
				case 2:
					deleteScene(sceneData);
					break;
				default:
					break;
				}

			}
		}).show();
	}

	/**
	 * The menu entries come from R.array.shortcut_long_array. Index 0 asks to confirm deletion and
	 * index 1 puts a launcher shortcut on the desktop; other indexes do nothing.
	 */
	private void shortcutLogClick(final ShortcutData shortcutData) {
		BLListAlert.showAlert(getActivity(), getString(R.string.long_click_shortcut_hint), this.getResources()
				.getStringArray(R.array.shortcut_long_array), null, new BLListAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {

				switch (whichButton) {
				case 0:
					deleteShortcut(shortcutData);
					break;
				case 1:
					creatDeskTop(shortcutData);
					break;
				default:
					break;
				}

			}
		}, null);
	}

	/**
	 * Opens the control screen for a shortcut by device type, each after a type-specific login
	 * whose success callback starts the activity. 10000 and 10002 also need the IR sub-table row
	 * whose id is the shortcut's action, and do nothing without it. Types 0, 15 and 45 are tested
	 * before the general "< 10000" branch, so only other low types reach the DeviceRelateData
	 * lookup. An unknown device, or a type no branch matches, does nothing.
	 */
	private void toShortcutInfoActivity(ShortcutData shortcutData) {

		try {
			ManageDevice mDevice = DeviceUit.getDeviceByDeviceId(shortcutData.getDeviceId());
			if (mDevice != null) {
				if (mDevice.getDeviceType() == 10000 || mDevice.getDeviceType() == 10002) {
					SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
					final SubIRTableData subIRData = dao.queryForId(shortcutData.getAction());

					if (subIRData != null) {
						if (mDevice != null) {
							if (mDevice.getDeviceType() == 10000) {
								// 10000 logs in with rm1Login and 10002 with rm2LoginMoth. Both go
								// to RmMenuActivity with the same sub-table row.
								mLoginUnit.rm1Login(mDevice, new LoginUnit.LoginCallBack() {

									@Override
									public void success(ManageDevice manageDevice) {

										toRmTempActivity(manageDevice, subIRData);
									}
								});
							} else if (mDevice.getDeviceType() == 10002) {
								mLoginUnit.rm2LoginMoth(mDevice, new LoginUnit.LoginCallBack() {

									@Override
									public void success(ManageDevice manageDevice) {

										toRmTempActivity(manageDevice, subIRData);
									}
								});
							}
						}
					}
				} else if (mDevice != null && mDevice.getDeviceType() == 0) {
					mLoginUnit.sp1Login(mDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {

							toActivity(manageDevice, Sp1ControlActivity.class);
						}
					});
				} else if (mDevice != null
						&& (mDevice.getDeviceType() == 10001
								|| mDevice.getDeviceType() == 10016
								|| mDevice.getDeviceType() == 10009 || mDevice.getDeviceType() == 10010)) {
					// One login serves four types. The callback splits again: 10016 opens
					// SpMiniActivity, and 10001, 10009 and 10010 open Sp2ControlActivity.
					mLoginUnit.Sp2Login(mDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {

							if (manageDevice.getDeviceType() == 10001
									|| manageDevice.getDeviceType() == 10009 || manageDevice.getDeviceType() == 10010) {
								toActivity(manageDevice, Sp2ControlActivity.class);
							} else if (manageDevice.getDeviceType() == 10016) {
								toActivity(manageDevice, SpMiniActivity.class);
							}
						}
					});
				} else if (mDevice != null && mDevice.getDeviceType() == 10004) {
					mLoginUnit.a1Login(mDevice, new LoginUnit.LoginCallBack() {
						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, A1Activity.class);
						}
					});
				} else if (mDevice != null && mDevice.getDeviceType() == 15) {
					mLoginUnit.queryLightInfo(mDevice, new LoginUnit.LoginCallBack() {
						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, SmartLightActivity.class);
						}
					});
				} else if (mDevice != null && mDevice.getDeviceType() == 45) {
					mLoginUnit.dooyaLogin(mDevice, new LoginUnit.LoginCallBack() {
						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, DooyaCurtainActivity.class);
						}
					});
				} else if (mDevice.getDeviceType() == 10011
						|| mDevice.getDeviceType() == 10012) {
					mLoginUnit.honyarSwitchLogin(mDevice, new LoginUnit.LoginCallBack() {
						@Override
						public void success(ManageDevice manageDevice) {
							if (manageDevice.getDeviceType() == 10011)
								toActivity(manageDevice, HonyarSwitchOneActivity.class);
							else if (manageDevice.getDeviceType() == 10012)
								toActivity(manageDevice, HonyarSwitchTwoActivity.class);
						}
					});
				} else if (mDevice != null && mDevice.getDeviceType() < 10000) {
					// The relate row is keyed by the device's own id. Its data2 value "0" selects
					// the super AC screen and "1" the super air screen; any other value, or no
					// row, opens nothing.
					final DeviceRelateDao mDeviceRelateDao = new DeviceRelateDao(getHelper());
					final DeviceRelateData mRelateData = mDeviceRelateDao.queryForId(mDevice.getId());

					if (mRelateData != null && mRelateData.getData2() != null && mRelateData.getData2().equals("0")) {
						mLoginUnit.loginSuperAc(mDevice, new LoginUnit.LoginCallBack() {
							@Override
							public void success(ManageDevice mDevice) {
								toActivity(mDevice, SuperAcActivity.class);
							}
						});

					} else if (mRelateData != null && mRelateData.getData2() != null
							&& mRelateData.getData2().equals("1")) {
						mLoginUnit.loginSuperAir(mDevice, new LoginUnit.LoginCallBack() {
							@Override
							public void success(ManageDevice mDevice) {
								toActivity(mDevice, SuperAppAirActivity.class);
							}
						});
					}
				}

			}

		} catch (SQLException e) {
			// Database errors are only printed, so the tap silently does nothing.
			e.printStackTrace();
		}

	}

	/**
	 * Button 0 of the confirmation alert starts DeleteSceneTask; any other button cancels.
	 */
	public void deleteScene(final SceneData sceneData) {
		BLAlert.showAlert(getActivity(), R.string.delete_scene_hint, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					DeleteSceneTask task = new DeleteSceneTask();
					task.execute(sceneData);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Same confirmation flow as deleteScene, but for one shortcut row through DeleteShortcutTask.
	 */
	private void deleteShortcut(final ShortcutData shortcutData) {
		BLAlert.showAlert(getActivity(), R.string.delete_shortcut_hint, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					DeleteShortcutTask task = new DeleteShortcutTask();
					task.execute(shortcutData);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Chooses by the number of content rows. None opens the editor so the scene can be filled.
	 * Exactly one runs at once through ExecuteSceneTask. Two or more are handed to
	 * BLSceneExecutAlert, which runs them itself.
	 */
	private void clickScene(SceneData sceneData) {
		try {
			SceneContentDataDao dao = new SceneContentDataDao(getHelper());
			List<SceneContentData> list = dao.querySceneContentBySceneId(sceneData.getId());
			if (list.isEmpty()) {
				toEditSceneContentActivity(sceneData);
			} else {
				if (list.size() == 1) {
					ExecuteSceneTask task = new ExecuteSceneTask(list);
					task.execute();
				} else {
					BLSceneExecutAlert blSceneExecutAlert = new BLSceneExecutAlert();
					blSceneExecutAlert.executeScene(getActivity(), sceneData.getName(), list, getHelper());
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void toEditSceneContentActivity(SceneData sceneData) {

		Intent mIntent = new Intent();
		mIntent.setClass(getActivity(), AddSceneActivity.class);
		// The scene travels as an Intent extra, so SceneData must be Serializable or Parcelable
		// for this putExtra overload to exist.
		mIntent.putExtra("INTENT_SCENE", sceneData);
		startActivity(mIntent);
		// Replaces the default transition with the roll-up animation pair.
		getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * Called only when the SP1 login reply has result code 0.
	 */
	public interface LoginSp1Rm1Listener {
		public void callBack(SendDataResultInfo resultSendData);
	}

	/**
	 * Runs the old-module auth for an SP1 device and hands a successful reply to the listener.
	 * showDialog controls both the progress dialog and the error toasts. With false, as
	 * GetDataTaskThread passes, failures produce no feedback at all.
	 */
	private void loginSp1Rm1(final boolean showDialog, final ManageDevice device, final LoginSp1Rm1Listener listener) {
		Log.i("login_device", "device_name:" + device.getDeviceName() + "\ndevice_type:" + device.getDeviceType());
		OldModuleAuthUnit oldModuleUnit = new OldModuleAuthUnit();
		oldModuleUnit.startModunleAuth(device, new AsyncTaskCallBack() {

			// Kept on the callback object so onPostExecute can dismiss the dialog that
			// onPreExecute created.
			MyProgressDialog myProgressDialog = null;

			@Override
			public void onPreExecute() {

				if (showDialog) {
					myProgressDialog = MyProgressDialog.createDialog(getActivity());
					myProgressDialog.show();
				}
			}

			@Override
			public void onPostExecute(SendDataResultInfo result) {

				// A null reply is reported as a network error. A non-zero code is turned into a
				// message by ErrCodeParseUnit.
				if (result != null) {
					if (result.resultCode == 0) {
						if (listener != null)
							listener.callBack(result);
					} else {
						if (showDialog) {
							CommonUnit.toastShow(getActivity(),
									ErrCodeParseUnit.parser(getActivity(), result.getResultCode()));
						}
					}
				} else {
					if (showDialog) {
						CommonUnit.toastShow(getActivity(),
								R.string.err_network);
					}
				}
				// Dismissed after success and failure alike, and only if it was created.
				if (showDialog)
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}

			}
		});
	}

	public interface QuerySp2Rm2Listener {
		public void callBack(SendDataResultInfo result);
	}

	/**
	 * Sends the SP2 refresh request built by mBroadLinkNetworkData through NewModuleNetUnit. The
	 * reply goes to the listener only on result code 0. Dialog and toast handling follows
	 * loginSp1Rm1.
	 */
	private void QuerySp2Rm2State(final boolean showDialog, final ManageDevice device,
			final ShortcutData shortcutData, final QuerySp2Rm2Listener querySp2Rm2Listener) {

		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		byte[] mRefreshData = mBroadLinkNetworkData.BLSP2RefreshBytes();
		newModuleNetUnit.sendData(device, mRefreshData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				if (showDialog) {
					myProgressDialog = MyProgressDialog.createDialog(getActivity());
					myProgressDialog.show();
				}
			}

			@Override
			public void onPostExecute(SendDataResultInfo result) {
				if (result != null) {
					if (result.resultCode == 0) {
						querySp2Rm2Listener.callBack(result);
					} else {
						if (showDialog)
							CommonUnit.toastShow(getActivity(),
									ErrCodeParseUnit.parser(getActivity(), result.getResultCode()));
					}
				} else {
					if (showDialog)
						CommonUnit.toastShow(getActivity(),
								R.string.err_network);
				}
				if (showDialog)
					if (myProgressDialog != null)
						myProgressDialog.dismiss();
			}
		});
	}

	/**
	 * The target activity gets the device from the static RmtApplaction.mControlDevice, not from
	 * the Intent, so the field must be set before startActivity. The IR sub-table row goes as the
	 * "INTENT_SUB_RM" extra.
	 */
	private void toRmTempActivity(ManageDevice manageDevice, SubIRTableData subIRDate) {

		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", subIRDate);
		intent.setClass(getActivity(), RmMenuActivity.class);
		startActivity(intent);

	}

	/**
	 * Generic launch that passes the device only through RmtApplaction.mControlDevice.
	 */
	private <T> void toActivity(ManageDevice manageDevice, Class<T> clazz) {

		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		startActivity(intent);
	}

	@Override
	public void onResume() {

		super.onResume();
		// The loader thread runs in parallel. The initView call below therefore lays out the scene
		// list as it is now, and the handler calls initView again once the reload is posted.
		new GetDataTaskThread().start();
		initView();

	}

	/**
	 * Called from worker threads (GetDataTaskThread and the delete and copy tasks). The query
	 * fills a local copy, and only the posted Runnable swaps it into mSceneList and notifies the
	 * adapter. The shared list therefore changes only on the handler's looper.
	 */
	private void querySceneList() {
		try {
			SceneDataDao dataDao = new SceneDataDao(getHelper());
			final List<SceneData> list = new ArrayList<SceneData>(dataDao.querySceneByFolderId(0L));
			mPullRefrshHander.post(new Runnable() {

				@Override
				public void run() {
					mSceneList.clear();
					mSceneList.addAll(list);
					mSceneListAdapter.notifyDataSetChanged();
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike querySceneList, this refills the shared list directly on the calling worker thread.
	 * synchronized serialises concurrent callers, such as a refresh thread and DeleteShortcutTask.
	 */
	private synchronized void queryShortcutList() {
		try {
			ShortcutDataDao dataDao = new ShortcutDataDao(getHelper());
			mShortcutList.clear();
			mShortcutList.addAll(dataDao.queryShortByFolderId(0L));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the launcher to install a home-screen shortcut that opens WidgetDefalutActivty. The
	 * broadcast carries the shortcut id as the UID extra and the device id. A missing device
	 * returns silently. An action of 0 means a whole-device shortcut, using the device icon and
	 * name. Any other action is an IR sub-table id, whose icon, name and id are used instead.
	 */
	private void creatDeskTop(final ShortcutData shortcutData) {

		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			ManageDevice info = manageDeviceDao.queryForId(shortcutData.getDeviceId());
			if (info == null) {
				return;
			}

			Intent shortcutIntent;
			Intent addShortcutIntent;
			if (shortcutData.getAction() != 0) {
				SubIRTableDataDao mSubIRTableDataDao = new SubIRTableDataDao(getHelper());
				SubIRTableData subIRTable = mSubIRTableDataDao.queryForId(shortcutData.getAction());

				File bitmapFile = new File(Settings.IR_DATA_PATH + File.separator + info.getDeviceMac()
						+ File.separator + subIRTable.getIcon());
				Bitmap bmp = BitmapUtil.getBitmapFromFile(bitmapFile);

				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Low and medium density screens get a 48×48 icon, and all others get 96×96.
				if (dm.densityDpi == DisplayMetrics.DENSITY_LOW || dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
					bmp = Bitmap.createScaledBitmap(bmp, 48, 48, true);
				} else {
					bmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
				}
				shortcutIntent = new Intent();
				shortcutIntent.setClass(getActivity(), WidgetDefalutActivty.class);
				shortcutIntent.setAction("android.intent.action.VIEW");
				shortcutIntent.putExtra("android.intent.extra.UID", shortcutData.getId());
				shortcutIntent.putExtra("INTENT_DEVICE", info.getId());
				shortcutIntent.putExtra("INTENT_SUB_RM", shortcutData.getAction());
				addShortcutIntent = new Intent();
				addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
				addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", subIRTable.getName());
				addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bmp);
			} else {
				// The device icon file is named after the MAC address with a .png suffix.
				File bitmapFile = new File(Settings.DEVICE_ICON_PATH + File.separator + info.getDeviceMac() + ".png");
				Bitmap bmp = BitmapUtil.getBitmapFromFile(bitmapFile);

				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				if (dm.densityDpi == DisplayMetrics.DENSITY_LOW || dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
					bmp = Bitmap.createScaledBitmap(bmp, 48, 48, true);
				} else {
					bmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
				}

				shortcutIntent = new Intent();
				shortcutIntent.setClass(getActivity(), WidgetDefalutActivty.class);
				shortcutIntent.setAction("android.intent.action.VIEW");
				shortcutIntent.putExtra("android.intent.extra.UID", shortcutData.getId());
				shortcutIntent.putExtra("INTENT_DEVICE", info.getId());
				addShortcutIntent = new Intent();
				addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
				addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", info.getDeviceName());
				addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bmp);
			}

			// The "duplicate" extra set to false asks the launcher not to add a second copy of the
			// same shortcut.
			addShortcutIntent.putExtra("duplicate", false);
			addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			// The toast is shown before the broadcast and does not depend on the launcher
			// accepting it. An exception earlier in the method skips both.
			Toast.makeText(getActivity(), R.string.create_success, Toast.LENGTH_SHORT).show();
			getActivity().sendBroadcast(addShortcutIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the pager only when there are scenes and sizes it from the screen width. The height is
	 * P_WIDTH × 192 / 612 plus 30 dp. For a P_WIDTH of 1080 that is 338 px, since the cast
	 * truncates 338.8, plus 30 dp in pixels.
	 */
	private void initView() {
		if (!mSceneList.isEmpty()) {
			mSceneGridView.setVisibility(View.VISIBLE);
			mFlowIndicator.setVisibility(View.VISIBLE);
			int photoHeight = (int) (Settings.P_WIDTH / 612f * 192) + CommonUnit.dip2px(getActivity(), 30);

			mSceneGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoHeight));
			// Page count rounds up: 5 scenes give 5 / 2 + 5 % 2 = 2 + 1 = 3 pages.
			mFlowIndicator.setCount(mSceneList.size() / 2 + mSceneList.size() % 2);

		} else {
			mSceneGridView.setVisibility(View.GONE);
			mFlowIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes one scene behind a progress dialog, then reloads the scene list on the worker
	 * thread. The reload runs even if the delete threw.
	 */
	class DeleteSceneTask extends AsyncTask<SceneData, Void, Void> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(SceneData... params) {
			try {
				SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
				sceneDataDao.deleteSceneBySceneId(params[0]);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			querySceneList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The reload from doInBackground was posted to the handler, so this notify and
			// initView redraw the pager with the new size and page count.
			mSceneListAdapter.notifyDataSetChanged();
			initView();
		}
	}

	/**
	 * Deletes one shortcut row and then refills mShortcutList in place on the worker thread.
	 * onPostExecute only needs to notify the adapter.
	 */
	class DeleteShortcutTask extends AsyncTask<ShortcutData, Void, Void> {

		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(ShortcutData... params) {
			try {
				ShortcutDataDao shortcutDataDao = new ShortcutDataDao(getHelper());
				shortcutDataDao.delete(params[0]);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			queryShortcutList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			mShortcutListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Toggles a scene's entry in the go-home table. If an entry already exists it is removed and
	 * reported as cancelled. Otherwise every device in the scene must exist and have a non-zero
	 * longitude and latitude; the first device that fails stops the save. A scene with no content
	 * rows is registered directly.
	 */
	class AutoHomeSaveTask extends AsyncTask<SceneData, Void, Integer> {

		private final int ERR_NO_LOCATION = 2;
		private final int ERR_SUCCESS = 3;
		private final int ERR_SCANE_EXIST = 4;
		private final int ERR_DEVICE_RESULT = 5;

		private MyProgressDialog myProgressDialog;
		/**
		 * Holds the last device checked, so the no-location toast can name the device that failed.
		 */
		private ManageDevice manageDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(SceneData... params) {
			final SceneData sceneData = params[0];
			try {
				GoHomeDataDao goHomeDataDao = new GoHomeDataDao(getHelper());
				if (goHomeDataDao.sceneExist(sceneData.getId())) {
					goHomeDataDao.deleteBySceneId(sceneData.getId());
					return ERR_SCANE_EXIST;
				}

				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
				List<SceneContentData> list = new ArrayList<SceneContentData>();
				list.addAll(sceneContentDataDao.querySceneContentBySceneId(sceneData.getId()));
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				if (!list.isEmpty()) {
					for (SceneContentData sceneContentData : list) {
						manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceId());
						if (manageDevice == null) {
							return ERR_DEVICE_RESULT;
						}
						if (manageDevice.getLongitude() == 0 || manageDevice.getLatitude() == 0)
							return ERR_NO_LOCATION;
					}

				}
				GoHomeData goHomeData = new GoHomeData();
				goHomeData.setSceneId(sceneData.getId());
				goHomeDataDao.createOrUpdate(goHomeData);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return ERR_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			switch (result) {
			case ERR_NO_LOCATION:
				Toast.makeText(getActivity(), getString(R.string.scene_content_no_location, manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
				break;

			case ERR_SUCCESS:
				Toast.makeText(getActivity(), R.string.set_success, Toast.LENGTH_SHORT).show();
				break;

			// ERR_SCANE_EXIST means an existing entry was just removed, so the user sees the
			// cancel message.
			case ERR_SCANE_EXIST:
				Toast.makeText(getActivity(), R.string.cancel_success, Toast.LENGTH_SHORT).show();
				break;

			case ERR_DEVICE_RESULT:
				Toast.makeText(getActivity(), getString(R.string.scene_content_no_device), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * Same toggle and location checks as AutoHomeSaveTask, applied to the out-home table through
	 * OutHomeDataDao.
	 */
	class AutoAwaySaveTask extends AsyncTask<SceneData, Void, Integer> {
		private final int ERR_NO_LOCATION = 2;
		private final int ERR_SUCCESS = 3;
		private final int ERR_SCANE_EXIST = 4;
		private final int ERR_DEVICE_RESULT = 5;

		private MyProgressDialog myProgressDialog;
		private ManageDevice manageDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.saving));
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(SceneData... params) {
			final SceneData sceneData = params[0];
			try {
				OutHomeDataDao outHomeDataDao = new OutHomeDataDao(getHelper());
				if (outHomeDataDao.sceneExist(sceneData.getId())) {
					outHomeDataDao.deleteBySceneId(sceneData.getId());
					return ERR_SCANE_EXIST;
				}

				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
				List<SceneContentData> list = new ArrayList<SceneContentData>();
				list.addAll(sceneContentDataDao.querySceneContentBySceneId(sceneData.getId()));
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				if (!list.isEmpty()) {
					for (SceneContentData sceneContentData : list) {
						manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceId());
						if (manageDevice == null) {
							return ERR_DEVICE_RESULT;
						}
						if (manageDevice.getLongitude() == 0 || manageDevice.getLatitude() == 0)
							return ERR_NO_LOCATION;
					}

				}
				OutHomeData goHomeData = new OutHomeData();
				goHomeData.setSceneId(sceneData.getId());
				outHomeDataDao.createOrUpdate(goHomeData);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return ERR_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			switch (result) {
			case ERR_NO_LOCATION:
				Toast.makeText(getActivity(), getString(R.string.scene_content_no_location, manageDevice.getDeviceName()), Toast.LENGTH_SHORT).show();
				break;

			case ERR_SUCCESS:
				Toast.makeText(getActivity(), R.string.set_success, Toast.LENGTH_SHORT).show();
				break;

			case ERR_SCANE_EXIST:
				Toast.makeText(getActivity(), R.string.cancel_success, Toast.LENGTH_SHORT).show();
				break;

			case ERR_DEVICE_RESULT:
				Toast.makeText(getActivity(), getString(R.string.scene_content_no_device), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * Duplicates a scene with the same folder, name and order. It copies the scene's background
	 * image under a new file name and clones every content row onto the new scene id.
	 */
	class CopySceneTask extends AsyncTask<SceneData, Void, Void> {

		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(getString(R.string.copying));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(SceneData... params) {
			final SceneData sceneData = params[0];
			try {
				SceneData newSceneData;
				SceneContentData newSceneContentData;
				SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
				SceneContentDataDao dao = new SceneContentDataDao(getHelper());
				newSceneData = new SceneData();
				newSceneData.setFolderId(sceneData.getFolderId());
				newSceneData.setName(sceneData.getName());
				newSceneData.setOrder(sceneData.getOrder());
				List<SceneData> sceneDataList = new ArrayList<SceneData>();
				sceneDataList.addAll(sceneDataDao.queryForAll());
				// The new id is the last id returned by queryForAll plus one. If the rows come
				// back with ids 1, 2 and 7, the copy gets 8.
				newSceneData.setId(sceneDataList.get(sceneDataList.size() - 1).getId() + 1);
				// The background file name is derived from the new id, so the copy never shares
				// the original's image file.
				newSceneData.setBackground("scene_" + newSceneData.getId() + ".png");
				sceneDataDao.createOrUpdate(newSceneData);
				
				File srcFile = new File(Settings.SCENE_ICON_PATH + File.separator + sceneData.getBackground());
				File destFile = new File(Settings.SCENE_ICON_PATH + File.separator + newSceneData.getBackground());
				FileUtils.copyFile(srcFile, destFile);
				
				for (SceneContentData sceneContentData : dao.querySceneContentBySceneId(sceneData.getId())) {
					newSceneContentData = new SceneContentData();
					newSceneContentData.setAction(sceneContentData.getAction());
					newSceneContentData.setDelay(sceneContentData.getDelay());
					newSceneContentData.setDeviceId(sceneContentData.getDeviceId());
					newSceneContentData.setName(sceneContentData.getName());
					newSceneContentData.setOrder(sceneContentData.getOrder());
					// Only the scene id changes. Each cloned row's own id is left for the DAO to
					// assign.
					newSceneContentData.setSceneId(newSceneData.getId());
					dao.createOrUpdate(newSceneContentData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			querySceneList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			mSceneListAdapter.notifyDataSetChanged();
			initView();
		}

	}
	
	
	/**
	 * Runs scene content rows in order on a worker thread. Each row first sleeps for its delay in
	 * milliseconds, then sends the payload for its device type. A missing device ends the whole
	 * run.
	 */
	class ExecuteSceneTask extends AsyncTask<Void, Void, Void> {

		private List<SceneContentData> sceneList;
		MyProgressDialog myProgressDialog;

		ExecuteSceneTask(List<SceneContentData> sceneList) {
			super();
			this.sceneList = sceneList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(getActivity());
			myProgressDialog.setMessage(R.string.scene_executing);
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				CodeDataDao codeDataDao = new CodeDataDao(getHelper());
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
				for (SceneContentData sceneContentData : sceneList) {
					try {
						Thread.sleep(sceneContentData.getDelay());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					final ManageDevice manageDevice = manageDeviceDao.queryForId(sceneContentData.getDeviceId());
					byte[] codeBYtes;
					if (manageDevice == null) {
						return null;
					} else if (manageDevice.getDeviceType() == 10001 || manageDevice.getDeviceType() == 10009
							|| manageDevice.getDeviceType() == 10010 || manageDevice.getDeviceType() == 10016) {
						codeBYtes = mBroadLinkNetworkData.BLSP2SwitchControlBytes((int) sceneContentData.getAction());
						if (RmtApplaction.mBlNetworkUnit != null)
							RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), codeBYtes, 1, 3, 2);
					} else if (manageDevice.getDeviceType() == 10002) {
						// For an RM2 the action is a button id. Each stored code is sent in turn
						// after its own delay, wrapped as BLRM2Irda. A null code stops the rest of
						// that button's codes.
						final List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
						for (int j = 0; j < codeList.size(); j++) {
							try {
								Thread.sleep(codeList.get(j).getDelay());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							codeBYtes = codeList.get(j).getIrCode();

							if (codeBYtes == null) {
								break;
							}
							BLRM2Irda mBLRM2Irda = new BLRM2Irda();
							mBLRM2Irda.irda = codeBYtes;
							if (RmtApplaction.mBlNetworkUnit != null)
								RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), mBroadLinkNetworkData.BLRM2IrdaSendBytes(mBLRM2Irda), 1, 3, 2);
						}
					} else if (manageDevice.getDeviceType() == 0) {
						// Old-module devices (SP1 type 0, and RM1 type 10000 below) need a
						// successful auth before any command. If auth fails, that row is skipped
						// and the run continues.
						SendDataResultInfo oldModuleAuthResultData = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
						if (oldModuleAuthResultData != null && oldModuleAuthResultData.resultCode == 0) {
							codeBYtes = mBroadLinkNetworkData.BLSP1SwitchControlBytes((int) sceneContentData.getAction());
							RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), codeBYtes,
									(short) 102, 1, 3, 2);
						}
					} else if (manageDevice.getDeviceType() == 10000) {
						SendDataResultInfo oldModuleAuthResultData = RmtApplaction.mBlNetworkUnit.oldModuleAuth(manageDevice.getDeviceMac(), manageDevice.getDevicePassword(), 1, 3, 2);
						if (oldModuleAuthResultData != null && oldModuleAuthResultData.resultCode == 0) {
							final List<CodeData> codeList = codeDataDao.queryCodeByButtonId(sceneContentData.getAction());
							for (int j = 0; j < codeList.size(); j++) {
								try {
									Thread.sleep(codeList.get(j).getDelay());
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								codeBYtes = codeList.get(j).getIrCode();

								if (codeBYtes == null) {
									break;
								}
								if (RmtApplaction.mBlNetworkUnit != null)
									RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), codeBYtes, (short) 101, 1, 3, 2);

							}
						}
					} else if (manageDevice.getDeviceType() == 45) {
						// The other device types send what BLSceneExecutAlert sends for them.
						codeBYtes = CommonUnit.parseStringToByte(sceneContentData.getAction() == 1
								? DooyaCurtainContants.CONTROL_UP : DooyaCurtainContants.CONTROL_DOWN);
						RmtApplaction.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), codeBYtes, (short) 101, 1, 3, 2);
					} else if (manageDevice.getDeviceType() == 10011 || manageDevice.getDeviceType() == 10012) {
						// Actions outside 0 to 5 become 5. The value is split into action / 2 and
						// action % 2. For example, 3 gives 1 and 1, and 7 becomes 5, which gives 2
						// and 1.
						int action = sceneContentData.getAction() >= 0 && sceneContentData.getAction() <= 5
								? (int) sceneContentData.getAction() : 5;
						codeBYtes = new BLHoneyWellDataParse().honyWellSwitchControl(action / 2, action % 2);
						RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), codeBYtes, 1, 3, 2);
					} else if (manageDevice.getDeviceType() == 10015) {
						M1PlaySourceParam playSourceParam = new M1PlaySourceParam();
						playSourceParam.setValue((int) sceneContentData.getAction());
						M1KeyParam m1KeyParam = new M1KeyParam();
						m1KeyParam.setValue(M1Constat.KEY.PAUSE);
						JSONScoketAccessor accessor = new JSONScoketAccessor(getActivity());
						// A non-negative action selects that play source. A negative action sends
						// the pause key instead.
						codeBYtes = sceneContentData.getAction() >= 0 ? accessor.getSendByte(playSourceParam) : accessor.getSendByte(m1KeyParam);
						if (RmtApplaction.mBlNetworkUnit != null)
							RmtApplaction.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), codeBYtes, 1, 3, 2);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Refresh worker. It reloads the shortcut list in place and queues the scene-list swap, then
	 * sends an empty message. That message is queued after the swap, so handleMessage sees the new
	 * scenes. It then polls SP1 and SP2 devices for shortcuts with action 0.
	 */
	class GetDataTaskThread extends Thread {

		@Override
		public void run() {

			super.run();
			queryShortcutList();
			querySceneList();
			mPullRefrshHander.sendMessage(new Message());
			for (int i = 0; i < mShortcutList.size(); i++) {
				// Only whole-device shortcuts (action 0) are polled. IR button shortcuts have no
				// switch state to show.
				if (mShortcutList.get(i).getAction() == 0) {
					final ShortcutData shortcutData = mShortcutList.get(i);
					final ManageDevice manageDevice = DeviceUit.getDeviceByDeviceId(shortcutData.getDeviceId());
					if (manageDevice != null && manageDevice.getDeviceType() == 0) {
						loginSp1Rm1(false, manageDevice, new LoginSp1Rm1Listener() {

							@Override
							public void callBack(SendDataResultInfo result) {
								// A successful SP1 reply updates the device's periodic tasks and
								// switch state and the shortcut's switch state. The device name is
								// decoded as gb2312. The row is saved only if the name or lock
								// changed.
								BLSP1Info getSPStatus = mBroadLinkNetworkData.BLSP1RefreshResultParse(result.data);
								if (getSPStatus != null) {
									manageDevice.setSp1PeriodicTaskList(getSPStatus.periodicTaskList);
									manageDevice.setSwitchState(getSPStatus.switchState);
									shortcutData.switchState = getSPStatus.switchState;
									String devName = null;
									try {
										devName = new String(getSPStatus.deviceName, "gb2312");
									} catch (UnsupportedEncodingException e1) {
										e1.printStackTrace();
									}
									if (!devName.equals(manageDevice.getDeviceName())
											|| getSPStatus.deviceLock != manageDevice.getDeviceLock()) {
										try {
											manageDevice.setDeviceName(devName);
											manageDevice.setDeviceLock(getSPStatus.deviceLock);
											ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
											manageDeviceDao.createOrUpdate(manageDevice);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}

								mShortcutListAdapter.notifyDataSetChanged();
							}
						});
					} else if (manageDevice != null
							&& (manageDevice.getDeviceType() == 10001
							|| manageDevice.getDeviceType() == 10016
							|| manageDevice.getDeviceType() == 10009 || manageDevice.getDeviceType() == 10010)) {

						QuerySp2Rm2State(false, manageDevice, shortcutData, new QuerySp2Rm2Listener() {

							@Override
							public void callBack(SendDataResultInfo result) {
								// SP2 replies also carry the timer task list. Their name is
								// decoded as UTF-8. As with SP1, the device row is saved only when
								// the name or lock differs.
								BLSP2Info getSP2Status = mBroadLinkNetworkData.BLSP2RefreshResultParse(result.data);
								if (getSP2Status != null) {
									manageDevice.setSwitchState(getSP2Status.switchState);
									manageDevice.setSp2PeriodicTaskList(getSP2Status.periodicTaskList);
									manageDevice.setSp2TimerTaskInfoList(getSP2Status.timerTaskList);
									shortcutData.switchState = getSP2Status.switchState;
									try {
										String devName = null;
										devName = new String(getSP2Status.deviceName, "utf-8");
										if (!devName.equals(manageDevice.getDeviceName())
												|| getSP2Status.deviceLock != manageDevice.getDeviceLock()) {
											manageDevice.setDeviceName(devName);
											manageDevice.setDeviceLock(getSP2Status.deviceLock);
											ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
											manageDeviceDao.createOrUpdate(manageDevice);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									mShortcutListAdapter.notifyDataSetChanged();
								}
							}
						});
					}

				}
			}
		}
	}

	/**
	 * Ends a refresh. It receives the empty message from GetDataTaskThread; the message content is
	 * never read.
	 */
	class PullRefrshHander extends Handler {

		public PullRefrshHander(Looper looper) {

			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Re-runs initView so the pager's visibility, height and page count match the reloaded
			// scenes. It then clears the pull indicator and redraws both adapters.
			initView();
			mPullRefreshScrollView.onRefreshComplete();
			mSceneListAdapter.notifyDataSetChanged();
			mShortcutListAdapter.notifyDataSetChanged();
		}
	}
}
