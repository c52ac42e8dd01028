/*
 * Shows the launch screen, registers stored devices and, after five seconds, opens the next
 * screen. onCreate starts the application, marks it started, and reloads the shared device list
 * before starting two timers and a background thread. The 2-second timer may swap in a stored
 * loading image, and the 5-second timer calls toActivity. toActivity picks the target from the
 * company-info rows and the app-lock setting, passes the device count as an extra, and starts
 * default-scene creation only on a first launch.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.RmtApplaction;
import com.norvidor.commonapp.common.AppStartUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CheckSerDataUnit;
import com.norvidor.commonapp.common.FileUtils;
import com.norvidor.commonapp.common.Settings;
import com.norvidor.commonapp.db.dao.CompanyInfoDao;
import com.norvidor.commonapp.db.dao.ManageDeviceDao;
import com.norvidor.commonapp.db.dao.SceneDataDao;
import com.norvidor.commonapp.db.data.CompanyInfo;
import com.norvidor.commonapp.db.data.ManageDevice;
import com.norvidor.commonapp.db.data.SceneData;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity{
	
	/**
	 * Root layout whose background the 2-second timer can replace with the stored loading image.
	 */
	private LinearLayout mBodyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.start();
		setContentView(R.layout.loadling_layout);
		RmtApplaction.mApplactionStart=true;
		mBodyView=(LinearLayout)findViewById(R.id.body_view);
		// Runs synchronously before the timers are scheduled, so allDeviceList is already filled
		// when toActivity reads it five seconds later.
		querAllDevice();
		
		// Each Timer runs its task on its own thread, so the run bodies below execute off the UI
		// thread; reassigning the variable does not cancel the first timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				toActivity();
			}
		}, 5000L);
		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				File file = new File(Settings.COMPANY_INFO + File.separator + "loading_640x960.png");
				// The background changes only when the image file exists and at least one
				// CompanyInfo row exists; otherwise the layout's own background stays.
				if (file.exists()) {
					try {
						CompanyInfoDao dao = new CompanyInfoDao(getHelper());
						List<CompanyInfo> infos = dao.queryForAll();
						if (!infos.isEmpty()) {
							final Bitmap bitmap = BitmapUtil.getBitmapFromFile(file,
									Settings.P_WIDTH, Settings.P_HEIGHT);
							if (bitmap != null) {
								// The view may only be changed on the UI thread, so the timer
								// thread posts the change.
								runOnUiThread(new Runnable() {
									@SuppressWarnings("deprecation")
									public void run() {
										mBodyView.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								});
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}, 2000L);
		
		init();
	}
	

	/**
	 * Creates the network unit if none exists, otherwise restarts it, then replaces allDeviceList
	 * with every stored ManageDevice and registers each one through addDevice. If the query
	 * throws, the list stays cleared, which makes toActivity send INTENT_CONFIG 2.
	 */
	private void querAllDevice() {
		if(RmtApplaction.mBlNetworkUnit==null){
			mApplication.initBLNetWork();
		}else{
			RmtApplaction.mBlNetworkUnit.networkRestart();
		}
		
		try {
			ManageDeviceDao dao=new ManageDeviceDao(getHelper());
			RmtApplaction.allDeviceList.clear();
			RmtApplaction.allDeviceList.addAll(dao.queryForAll());		
			// A single ScanDevice object is refilled for each device and passed to addDevice on
			// every pass.
			ScanDevice scanDevice=new ScanDevice();
			for(ManageDevice temp:RmtApplaction.allDeviceList){
				scanDevice.deviceName=temp.getDeviceName();
				scanDevice.deviceType=temp.getDeviceType();
				scanDevice.id=temp.getTerminalId();
				scanDevice.lock=temp.getDeviceLock();
				scanDevice.mac=temp.getDeviceMac();
				scanDevice.password=temp.getDevicePassword();
				scanDevice.publicKey=temp.getPublicKey();
				// The cast to short keeps only the low 16 bits of the stored value.
				scanDevice.subDevice=(short) temp.getSubDevice();
				RmtApplaction.mBlNetworkUnit.addDevice(scanDevice);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Without company info, or if the query fails, the target is StartScanQrActivity; otherwise it
	 * is AppLockActivity when the lock is enabled, else HomePageActivity. INTENT_UPDATE is always
	 * true, and INTENT_CONFIG is 2 for an empty device list, else 1 (three stored devices give 1).
	 */
	private void toActivity(){
		Intent intent = new Intent();
		try {
			CompanyInfoDao dao = new CompanyInfoDao(getHelper());
			List<CompanyInfo> infos = dao.queryForAll();
			if (infos.isEmpty()) {
				intent.setClass(this, StartScanQrActivity.class);
			} else {
				// 要进入首页
				if (mApplication.mUserInfoUnit.appLockEnable()) {
					// 应用加锁
					intent.setClass(this, AppLockActivity.class);
				} else { // 未加锁 直接进入首页
					intent.setClass(this, HomePageActivity.class);
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			intent.setClass(this, StartScanQrActivity.class);
		}
		intent.putExtra("INTENT_UPDATE", true);
		if(RmtApplaction.allDeviceList.isEmpty()){
			intent.putExtra("INTENT_CONFIG", 2);
		}else{
			intent.putExtra("INTENT_CONFIG", 1);
		}
		
		AppStartUnit unit=new AppStartUnit(this);
		// When loadFirst reports a first launch, putLoadFirst records it before the scene thread
		// starts; that thread runs on after this activity finishes.
		if(unit.loadFirst()){
			unit.putLoadFirst();
			new CreateSceneThread().start();
		}
		
		startActivity(intent);
		// Finishing removes the loading screen, so pressing back on the next screen does not
		// return here.
		finish();
	}

	/**
	 * The empty body swallows the back key, so the user cannot leave while the timers are pending.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	
	/**
	 * Runs the server date-difference check on a new thread, keeping that work off the UI thread.
	 */
	private void init() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				
				CheckSerDataUnit mCheckSerDataUnit=new CheckSerDataUnit(LoadingActivity.this);
				mCheckSerDataUnit.getSerDateDiff();
				
			}
		};
		Thread asyncRest = new Thread(run);
		asyncRest.start();
	}
	
	/**
	 * 首次启动时创建默认场景
	 */
	class CreateSceneThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			try {
				// createOrUpdate keyed by the fixed ids 0 and 1 overwrites rather than duplicates.
				// Each background name comes from the id, for example "scene_0.png", and the image
				// is saved under SCENE_ICON_PATH with that same name, linking the row to its file.
				SceneDataDao dao=new SceneDataDao(getHelper());
				
				SceneData data1=new SceneData();
				data1.setId(0);
				data1.setName(getString(R.string.watch_tv));
				data1.setBackground("scene_"+data1.getId()+".png");
				dao.createOrUpdate(data1);
				
				//创建默认场景图片，用于展示
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), R.drawable.default_scene4),
						Settings.SCENE_ICON_PATH+File.separator+data1.getBackground());
				
				
				// Second default scene: id 1 gives background "scene_1.png", written below from
				// default_scene5.
				SceneData data2=new SceneData();
				data2.setId(1);
				data2.setBackground("scene_"+data2.getId()+".png");
				data2.setName(getString(R.string.my_parlor));
				dao.createOrUpdate(data2);
				
				//创建默认场景图片，用于展示
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), R.drawable.default_scene5),
						Settings.SCENE_ICON_PATH+File.separator+data2.getBackground());
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
    
}
