// Stand-in for the vendor's device SDK: current power of an SP2 socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2CurrentPower implements Serializable {

	private static final long serialVersionUID = 1L;

	/** W x 1000 */
	public int power;
}
