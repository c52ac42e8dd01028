// Stand-in for the vendor's device SDK: the LAN/cloud network unit. It reaches no network: it plays the
// simulated devices of SimWorld (stubs/devices.txt) in memory. Every send is answered at once by the
// device with that mac; the probe reports devices on the LAN that the app has not added yet.
// Use: unit = new BLNetworkUnit(); unit.setScanDeviceListener(l); unit.networkStart();
package cn.com.broadlink.blnetworkunit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BLNetworkUnit {

	private static final int NOT_EXIST = -101;

	private static final long PROBE_DELAY = 1000;

	/** The started unit, reached by the Wi-Fi configuration when a device joins. */
	private static BLNetworkUnit sStartedUnit;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Devices added by the app or reported to it, by mac. */
	private final Map<String, SimDevice> mDevices = new HashMap<String, SimDevice>();

	private ScanDeviceListener mScanDeviceListener;

	private final Runnable mProbe = new Runnable() {
		@Override
		public void run() {
			probe();
		}
	};

	public BLNetworkUnit() {
	}

	public void setScanDeviceListener(ScanDeviceListener listener) {
		mScanDeviceListener = listener;
	}

	/** Starts the unit: from now on the probe reports the devices found on the LAN. */
	public void networkStart() {
		synchronized (BLNetworkUnit.class) {
			sStartedUnit = this;
		}
		probeRestart();
	}

	public void networkRestart() {
		probeRestart();
	}

	public void probeRestart() {
		mHandler.removeCallbacks(mProbe);
		mHandler.postDelayed(mProbe, PROBE_DELAY);
	}

	public String networkUnitVersion() {
		return "sim-1.0";
	}

	public int addDevice(ScanDevice device) {
		SimDevice simDevice = SimWorld.register(device);
		synchronized (mDevices) {
			mDevices.put(simDevice.mac, simDevice);
		}
		return 0;
	}

	public void removeDevice(String mac) {
		synchronized (mDevices) {
			mDevices.remove(mac.toLowerCase());
		}
	}

	/** 1 local for an added device, 3 offline for any other. */
	public int getDeviceNetState(String mac) {
		return device(mac) != null ? 1 : 3;
	}

	public SendDataResultInfo sendData(String mac, byte[] data, int localTimeout, int remoteTimeout, int repeatCount) {
		SimDevice device = device(mac);
		if (device == null) {
			return notExist();
		}
		return device.send(data);
	}

	public SendDataResultInfo oldSendData(String mac, byte[] data, short msgType, int localTimeout,
			int remoteTimeout, int repeatCount) {
		SimDevice device = device(mac);
		if (device == null) {
			return notExist();
		}
		return device.oldSend(data, msgType);
	}

	public SendDataResultInfo oldModuleAuth(String mac, int password, int localTimeout, int remoteTimeout,
			int repeatCount) {
		SimDevice device = device(mac);
		if (device == null) {
			return notExist();
		}
		return device.auth(password);
	}

	private SimDevice device(String mac) {
		if (mac == null) {
			return null;
		}
		synchronized (mDevices) {
			return mDevices.get(mac.toLowerCase());
		}
	}

	private static SendDataResultInfo notExist() {
		SendDataResultInfo result = new SendDataResultInfo();
		result.resultCode = NOT_EXIST;
		return result;
	}

	/** Reports, on the main thread, each device on the LAN that the app does not know yet. */
	private void probe() {
		for (SimDevice device : SimWorld.onLan()) {
			synchronized (mDevices) {
				if (mDevices.containsKey(device.mac)) {
					continue;
				}
				mDevices.put(device.mac, device);
			}
			Log.i(SimDevice.TAG, device.mac + " found on the LAN (type " + device.type + ")");
			if (mScanDeviceListener != null) {
				mScanDeviceListener.deviceInfoCallBack(device.toScanDevice());
			}
		}
	}

	/** Called by the Wi-Fi configuration: a device joined, the running unit probes for it. */
	public static void deviceJoined() {
		BLNetworkUnit unit;
		synchronized (BLNetworkUnit.class) {
			unit = sStartedUnit;
		}
		if (unit != null) {
			unit.probeRestart();
		}
	}
}
