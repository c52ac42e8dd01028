// Stand-in for the vendor's smart-light parse library: builds the query and set commands and reads the
// light's reply in the SimFrame encoding that the simulated light understands.
package com.norvidor.bllightparse;

import cn.com.broadlink.blnetworkunit.SimFrame;

import com.norvidor.bllightparse.data.LightInfo;

public class BLLightParse {

	private static BLLightParse sInstance;

	private BLLightParse() {
	}

	public static synchronized BLLightParse getInstance() {
		if (sInstance == null) {
			sInstance = new BLLightParse();
		}
		return sInstance;
	}

	public byte[] queryLightInfo() {
		return SimFrame.build(SimFrame.LIGHT_QUERY);
	}

	public byte[] setLightInfo(LightInfo lightInfo) {
		return SimFrame.buildObject(SimFrame.LIGHT_SET, lightInfo);
	}

	public LightInfo parseLightInfo(byte[] data) {
		return SimFrame.parseReply(data, LightInfo.class);
	}
}
