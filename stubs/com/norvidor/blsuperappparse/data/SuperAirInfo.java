// Stand-in for the vendor's super-app (AC / air purifier) parse library: what a purifier offers (file dnaInfo, read
// with Gson).
package com.norvidor.blsuperappparse.data;

public class SuperAirInfo {

	private int[] mode;

	private int[] wind;

	/** Flags: pan, anion, humidify, uv, child lock, sleep. */
	private int[] more;

	public int[] getMode() {
		return mode;
	}

	public int[] getWind() {
		return wind;
	}

	public int[] getMore() {
		return more;
	}
}
