// Stand-in for the vendor's super-app (AC / air purifier) parse library. The simulated device answers
// every command with its state bytes; the positions set by initParseAcInfo / initAicInfo say which byte
// holds which value (AC: switch, mode, wind, wind direction, temperature index; purifier: switch, mode,
// wind, pan, anion, humidify, uv, child lock, sleep, air, humidity, temperature). A reply too short for
// them gives all 0 (and humidity / temperature -1).
package com.norvidor.blsuperappparse;

import com.norvidor.blsuperappparse.data.SuperAcCurrentInfo;
import com.norvidor.blsuperappparse.data.SuperAcOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAcRealData;
import com.norvidor.blsuperappparse.data.SuperAirCurrentInfo;
import com.norvidor.blsuperappparse.data.SuperAirOffsetInfo;
import com.norvidor.blsuperappparse.data.SuperAirRealData;

public class BLSuperAppParse {

	private static BLSuperAppParse sInstance;

	private int[] mAcPositions = new SuperAcOffsetInfo().positions();

	private int[] mAirPositions = new SuperAirOffsetInfo().positions();

	private BLSuperAppParse() {
	}

	public static synchronized BLSuperAppParse getInstance() {
		if (sInstance == null) {
			sInstance = new BLSuperAppParse();
		}
		return sInstance;
	}

	public synchronized void initParseAcInfo(SuperAcOffsetInfo offsetInfo, SuperAcRealData realData) {
		if (offsetInfo != null) {
			mAcPositions = offsetInfo.positions();
		}
	}

	public synchronized void initAicInfo(SuperAirOffsetInfo offsetInfo, SuperAirRealData realData) {
		if (offsetInfo != null && offsetInfo.positions() != null && offsetInfo.positions().length >= 12) {
			mAirPositions = offsetInfo.positions();
		}
	}

	public synchronized SuperAcCurrentInfo parseSuperAcInfo(byte[] data) {
		SuperAcCurrentInfo info = new SuperAcCurrentInfo();
		int[] values = read(data, mAcPositions);
		if (values != null) {
			info.setAcSwitch(values[0]);
			info.setMode(values[1]);
			info.setWind(values[2]);
			info.setWindDirection(values[3]);
			info.setTem(values[4]);
		}
		return info;
	}

	public synchronized SuperAirCurrentInfo parseSuperAirInfo(byte[] data) {
		int[] values = read(data, mAirPositions);
		if (values == null) {
			return new SuperAirCurrentInfo();
		}
		return new SuperAirCurrentInfo(values);
	}

	/** The signed byte at each position, or null when the reply is too short. */
	private static int[] read(byte[] data, int[] positions) {
		if (data == null) {
			return null;
		}
		int[] values = new int[positions.length];
		for (int i = 0; i < positions.length; i++) {
			if (positions[i] < 0 || positions[i] >= data.length) {
				return null;
			}
			values[i] = data[positions[i]];
		}
		return values;
	}
}
