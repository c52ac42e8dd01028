// Stand-in for the vendor's device SDK: name and lock of a device, sent to set them.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLDeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 0 unlocked, 1 locked. */
	public int deviceLock;

	/** gb2312 for the old module, utf-8 for the new one. */
	public byte[] deviceName;
}
