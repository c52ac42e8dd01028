/*
 * Fills the shared device list and the network unit from the stored devices, then logs into the
 * device whose id arrives in the intent and, once that login reports success, opens the control
 * screen that fits its device type. onCreate calls querAllDevice before loginDevice, so the
 * network unit has been given the stored devices before any login call is made. Each success
 * callback passes the device to toActivity or toRmTempActivity. Both store it in
 * RmtApplaction.mControlDevice and finish this loading screen. If no branch matches, or a lookup
 * throws, no screen is opened and the loading layout stays visible.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.db.dao.DeviceRelateDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SubIRTableDataDao;
import com.norvidor.commonapp.db.data.DeviceRelateData;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SubIRTableData;
import com.norvidor.commonapp.udp.LoginUnit;

import java.sql.SQLException;

public class WidgetDefalutActivty extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadling_layout);
		RmtApplaction.mApplactionStart =true;
		// Runs before loginDevice so the shared list and the network unit are filled before any
		// login starts.
		querAllDevice();
		loginDevice();
	}
	
	/**
	 * 设备登录
	 */
	private void loginDevice(){
		
		// Any exception from the DAO queries or the login setup is caught and dropped, and the
		// screen stays on the loading layout.
		try {
			// A missing extra gives id 0, and when no row matches, the null check below skips
			// every branch.
			long deviceId = getIntent().getLongExtra("INTENT_DEVICE", 0);
			final ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			final ManageDevice manageDevice = manageDeviceDao.queryForId(deviceId);
			if (manageDevice != null) {
				final LoginUnit mLoginUnit = new LoginUnit(WidgetDefalutActivty.this, getHelper());

				// Types 10000 and 10002 also need the sub-IR record whose id comes in
				// INTENT_SUB_RM; if that record is absent, no login is attempted.
				if (manageDevice.getDeviceType()==10000 || manageDevice.getDeviceType()==10002) {
					long action = getIntent().getLongExtra("INTENT_SUB_RM", 0);
					final SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
					final SubIRTableData subIRTableData = subIRTableDataDao.queryForId(action);
					if(subIRTableData != null && manageDevice != null){
						// 10000 logs in with rm1Login and 10002 with rm2LoginMoth; both hand the
						// device and the sub record to toRmTempActivity.
						if (manageDevice.getDeviceType() == 10000) {
							mLoginUnit.rm1Login(manageDevice, new LoginUnit.LoginCallBack() {

								@Override
								public void success(ManageDevice manageDevice) {
									toRmTempActivity(manageDevice, subIRTableData);
								}
							});
						}else if (manageDevice.getDeviceType() == 10002) {
							mLoginUnit.rm2LoginMoth(manageDevice, new LoginUnit.LoginCallBack() {

								@Override
								public void success(ManageDevice manageDevice) {
									toRmTempActivity(manageDevice, subIRTableData);
								}
							});
						}
					}
				} else if (manageDevice != null && manageDevice.getDeviceType() == 0) {
					mLoginUnit.sp1Login(manageDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, Sp1ControlActivity.class);
						}
					});

				} else if (manageDevice != null && (manageDevice.getDeviceType() == 10001 || manageDevice.getDeviceType() == 10016 || manageDevice.getDeviceType() == 10009 || manageDevice.getDeviceType() == 10010)) {
					// One Sp2Login call covers four types, and the callback then picks the screen:
					// 10016 opens SpMiniActivity and 10001, 10009 and 10010 open
					// Sp2ControlActivity.
					mLoginUnit.Sp2Login(manageDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {
							if (manageDevice.getDeviceType() == 10001 || manageDevice.getDeviceType() == 10009 || manageDevice.getDeviceType() == 10010) {
								toActivity(manageDevice, Sp2ControlActivity.class);
							} else if (manageDevice.getDeviceType() == 10016) {
								toActivity(manageDevice, SpMiniActivity.class);
							}
						}
					});
				} else if (manageDevice != null && manageDevice.getDeviceType() == 10004) {
					mLoginUnit.a1Login(manageDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, A1Activity.class);
						}
					});
				} else if (manageDevice != null && manageDevice.getDeviceType() == 15) {
					mLoginUnit.queryLightInfo(manageDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, SmartLightActivity.class);
						}
					});
				} else if (manageDevice != null && manageDevice.getDeviceType() == 45) {
					mLoginUnit.dooyaLogin(manageDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {
							toActivity(manageDevice, DooyaCurtainActivity.class);

						}
					});
				} else if (manageDevice.getDeviceType() == 10011 || manageDevice.getDeviceType() == 10012) {
					// The callback checks the type again: 10011 opens the one-switch screen and
					// 10012 the two-switch screen.
					mLoginUnit.honyarSwitchLogin(manageDevice, new LoginUnit.LoginCallBack() {

						@Override
						public void success(ManageDevice manageDevice) {
							if (manageDevice.getDeviceType() == 10011) {
								toActivity(manageDevice, HonyarSwitchOneActivity.class);
							} else if (manageDevice.getDeviceType() == 10012) {
								toActivity(manageDevice, HonyarSwitchTwoActivity.class);
							}
						}
					});
				} else if (manageDevice != null && manageDevice.getDeviceType() < 10000) {
					// Reached only by types below 10000 other than 0, 15 and 45, because those are
					// matched earlier. The related record's data2 picks the path: "0" leads to
					// loginSuperAc and "1" to loginSuperAir. Any other value, or a missing record,
					// opens nothing.
					DeviceRelateDao deviceRelateDao = new DeviceRelateDao(getHelper());
					DeviceRelateData deviceRelateData = deviceRelateDao.queryForId(manageDevice.getId());
					if (deviceRelateData != null && deviceRelateData.getData2() != null && deviceRelateData.getData2().equals("0")) {// 超级空调
						mLoginUnit.loginSuperAc(manageDevice, new LoginUnit.LoginCallBack() {

							@Override
							public void success(ManageDevice manageDevice) {
								toActivity(manageDevice, SuperAcActivity.class);
							}
						});
					} else if (deviceRelateData != null && deviceRelateData.getData2() != null && deviceRelateData.getData2().equals("1")) {// 超级空气净化器
						mLoginUnit.loginSuperAir(manageDevice, new LoginUnit.LoginCallBack() {

							@Override
							public void success(ManageDevice manageDevice) {
								toActivity(manageDevice, SuperAppAirActivity.class);
							}
						});
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Stores the device in the shared mControlDevice field, starts cls with the roll animation and
	 * finishes this screen.
	 */
	private <T> void toActivity(ManageDevice manageDevice, Class<T> cls) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.setClass(WidgetDefalutActivty.this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
		finish();
	}
	
	/**
	 * Works like toActivity but always targets RmMenuActivity and passes the sub-IR record as the
	 * INTENT_SUB_RM extra.
	 */
	private void toRmTempActivity(ManageDevice manageDevice,SubIRTableData subIRTableData) {
		RmtApplaction.mControlDevice = manageDevice;
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", subIRTableData);
		intent.setClass(this, RmMenuActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
		finish();
	}

	/**
	 * 刷新设备列表
	 */
	private void querAllDevice() {
		// The network unit is created on first use and restarted otherwise; probeRestart runs in
		// both cases.
		if (RmtApplaction.mBlNetworkUnit == null) {
			mApplication.initBLNetWork();
		}else {
			RmtApplaction.mBlNetworkUnit.networkRestart();
		}
		
		RmtApplaction.mBlNetworkUnit.probeRestart();
		try {
			final ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			// Clearing before addAll replaces the list contents with the database rows, so
			// repeated runs do not stack copies in the list. If queryForAll throws, the list is
			// left empty.
			RmtApplaction.allDeviceList.clear();
			RmtApplaction.allDeviceList.addAll(manageDeviceDao.queryForAll());
			
			// Each stored device is copied field by field into a ScanDevice for the network unit.
			// The (short) cast keeps only the low 16 bits of the sub-device value, so 65537 would
			// become 1.
			for (ManageDevice manageDevice : RmtApplaction.allDeviceList) {
				ScanDevice scanDevice = new ScanDevice();
				scanDevice.deviceName = manageDevice.getDeviceName();
				scanDevice.deviceType = manageDevice.getDeviceType();
				scanDevice.id = manageDevice.getTerminalId();
				scanDevice.lock = manageDevice.getDeviceLock();
				scanDevice.mac = manageDevice.getDeviceMac();
				scanDevice.password = manageDevice.getDevicePassword();
				scanDevice.publicKey = manageDevice.getPublicKey();
				scanDevice.subDevice = (short) manageDevice.getSubDevice();
				RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
