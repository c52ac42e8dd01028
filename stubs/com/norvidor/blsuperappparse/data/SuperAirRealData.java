// Stand-in for the vendor's super-app (AC / air purifier) parse library: the real values of a purifier (file
// dnaRealInfo, read with Gson).
package com.norvidor.blsuperappparse.data;

public class SuperAirRealData {

	private int[] air;

	private int[] mode;

	public int[] getAir() {
		return air;
	}

	public int[] getMode() {
		return mode;
	}
}
