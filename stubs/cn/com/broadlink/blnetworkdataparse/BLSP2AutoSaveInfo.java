// Stand-in for the vendor's device SDK: standby-power setting of an SP2 socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2AutoSaveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int standbyPower;

	public int standbyEnable;
}
