// Stand-in for the vendor's device SDK: firmware versions of a new-module device.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class V2VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int localVersion;

	public int remoteVersion;

	public int autoUpdate;
}
