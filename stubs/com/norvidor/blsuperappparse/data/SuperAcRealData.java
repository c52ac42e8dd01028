// Stand-in for the vendor's super-app (AC / air purifier) parse library: the real values of an AC (file dnaRealInfo,
// read with Gson).
package com.norvidor.blsuperappparse.data;

public class SuperAcRealData {

	private int[] tem;

	public int[] getTem() {
		return tem;
	}
}
