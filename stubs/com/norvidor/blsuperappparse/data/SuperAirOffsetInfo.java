// Stand-in for the vendor's super-app (AC / air purifier) parse library: where each purifier value sits in the
// device's state reply (file dnaPositionInfo, read with Gson); positions not in the file keep these
// defaults (switch, mode, wind, pan, anion, humidify, uv, child lock, sleep, air, humidity, temperature).
package com.norvidor.blsuperappparse.data;

public class SuperAirOffsetInfo {

	int[] position = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

	public int[] positions() {
		return position;
	}
}
