// Stand-in for the vendor's device SDK: the simulated devices that exist around the phone, loaded once
// from a small data file (one device a line: mac|type|name|lan or new|password|option).
// The file is looked up as: the path in system property "sim.devices"; stubs/devices.txt relative to
// the working directory (the project root under Maven/Robolectric); "devices.txt" on the class path.
// Without any of them no device exists (the app then finds nothing). "lan" devices are on the network
// from the start and found by the probe; "new" devices wait until a Wi-Fi configuration joins them.
package cn.com.broadlink.blnetworkunit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SimWorld {

	private static Map<String, SimDevice> sDevices;

	private SimWorld() {
	}

	private static synchronized Map<String, SimDevice> devices() {
		if (sDevices == null) {
			sDevices = new LinkedHashMap<String, SimDevice>();
			load();
		}
		return sDevices;
	}

	private static void load() {
		InputStream in = null;
		try {
			String path = System.getProperty("sim.devices");
			File file = new File(path != null ? path : "stubs/devices.txt");
			if (file.isFile()) {
				in = new FileInputStream(file);
			} else {
				in = SimWorld.class.getClassLoader().getResourceAsStream("devices.txt");
			}
			if (in == null) {
				Log.w(SimDevice.TAG, "no devices.txt found, no simulated device exists");
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				String mac = f[0].trim().toLowerCase();
				SimDevice device = new SimDevice(mac, Integer.parseInt(f[1].trim()), f[2].trim(),
						f.length > 4 ? Integer.parseInt(f[4].trim()) : 0, f.length > 5 ? f[5].trim() : "");
				device.setOnLan(f.length > 3 && "lan".equals(f[3].trim()));
				sDevices.put(mac, device);
			}
			Log.i(SimDevice.TAG, sDevices.size() + " simulated devices loaded");
		} catch (Exception e) {
			Log.e(SimDevice.TAG, "devices.txt unreadable", e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static synchronized SimDevice get(String mac) {
		return mac == null ? null : devices().get(mac.toLowerCase());
	}

	/** The device the app registers; one the file does not name is simulated from its type. */
	public static synchronized SimDevice register(ScanDevice scanDevice) {
		String mac = scanDevice.mac.toLowerCase();
		SimDevice device = devices().get(mac);
		if (device == null) {
			device = new SimDevice(mac, scanDevice.deviceType, scanDevice.deviceName, scanDevice.password, "");
			device.setOnLan(true);
			devices().put(mac, device);
		}
		device.register(scanDevice);
		return device;
	}

	public static synchronized List<SimDevice> onLan() {
		List<SimDevice> list = new ArrayList<SimDevice>();
		for (SimDevice device : devices().values()) {
			if (device.isOnLan()) {
				list.add(device);
			}
		}
		return list;
	}

	/**
	 * A device in configuration mode joins the Wi-Fi: the first waiting one of the module kind
	 * (new module for the V2 configuration, old module for the other). Null when none waits.
	 */
	public static synchronized SimDevice join(boolean newModule) {
		for (SimDevice device : devices().values()) {
			if (!device.isOnLan() && SimDevice.isOldModule(device.type) != newModule) {
				device.setOnLan(true);
				Log.i(SimDevice.TAG, device.mac + " joined the Wi-Fi");
				return device;
			}
		}
		return null;
	}
}
