// Stand-in for the vendor's device SDK: state of an RM2 read from its refresh reply.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2Info implements Serializable {

	private static final long serialVersionUID = 1L;

	public float temp;

	/** utf-8 */
	public byte[] deviceName;

	public int deviceLock;
}
