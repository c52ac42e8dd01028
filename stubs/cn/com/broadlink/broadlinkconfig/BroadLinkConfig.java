// Stand-in for the vendor's device SDK: Wi-Fi configuration of a device in configuration mode. No radio:
// after a short while the first simulated device waiting in stubs/devices.txt ("new") of the matching
// module kind joins, the result goes (on this helper thread) to the listener set by then, and the
// running network unit's probe then reports the device.
package cn.com.broadlink.broadlinkconfig;

import android.content.Context;
import android.util.Log;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SimDevice;
import cn.com.broadlink.blnetworkunit.SimWorld;

public class BroadLinkConfig {

	private static final long JOIN_DELAY = 1500;

	private BroadLinkConfigResultListener mListener;

	private Thread mConfigThread;

	public BroadLinkConfig(Context context) {
	}

	public void setSmartConfgiCallbackListener(BroadLinkConfigResultListener listener) {
		mListener = listener;
	}

	public void BroadLinkSmartconfigV2(byte[] ssid, byte[] password, int timeout) {
		start(true, ssid, timeout);
	}

	public void CC3000SmartConfig(byte[] ssid, byte[] password, int timeout) {
		start(false, ssid, timeout);
	}

	public synchronized void SmartConfigCancel() {
		if (mConfigThread != null) {
			mConfigThread.interrupt();
			mConfigThread = null;
		}
	}

	private synchronized void start(final boolean newModule, byte[] ssid, int timeout) {
		SmartConfigCancel();
		String name;
		try {
			name = new String(ssid, "GB2312");
		} catch (Exception e) {
			name = "";
		}
		Log.i("SimDevice", "Wi-Fi configuration (" + (newModule ? "new" : "old") + " module) for '" + name + "'");
		mConfigThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(JOIN_DELAY);
				} catch (InterruptedException e) {
					return;
				}
				SimDevice device;
				BroadLinkConfigResultListener listener;
				synchronized (BroadLinkConfig.this) {
					if (mConfigThread != this) {
						return;
					}
					mConfigThread = null;
					device = SimWorld.join(newModule);
					listener = mListener;
				}
				if (device != null) {
					BLNetworkUnit.deviceJoined();
				}
				if (listener != null) {
					listener.configResultCallBack(device != null ? 0 : 1);
				}
			}
		};
		mConfigThread.start();
	}
}
