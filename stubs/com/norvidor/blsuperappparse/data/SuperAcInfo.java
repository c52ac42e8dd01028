// Stand-in for the vendor's super-app (AC / air purifier) parse library: what an AC offers (file dnaInfo, read with Gson).
package com.norvidor.blsuperappparse.data;

public class SuperAcInfo {

	private int[] mode;

	private int[] wind;

	private int[] windDirection;

	private int[] tem;

	public int[] getMode() {
		return mode;
	}

	public int[] getWind() {
		return wind;
	}

	public int[] getWindDirection() {
		return windDirection;
	}

	public int[] getTem() {
		return tem;
	}
}
