// Stand-in for the vendor's super-app (AC / air purifier) parse library: where each AC value sits in the device's state
// reply (file dnaPositionInfo, read with Gson); positions not in the file keep these defaults.
package com.norvidor.blsuperappparse.data;

public class SuperAcOffsetInfo {

	int acSwitch = 0;

	int mode = 1;

	int wind = 2;

	int windDirection = 3;

	int tem = 4;

	public int[] positions() {
		return new int[] {acSwitch, mode, wind, windDirection, tem};
	}
}
