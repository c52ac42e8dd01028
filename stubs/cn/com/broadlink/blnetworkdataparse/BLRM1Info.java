// Stand-in for the vendor's device SDK: state of an RM1 read from its auth reply.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM1Info implements Serializable {

	private static final long serialVersionUID = 1L;

	public float temp;

	/** gb2312 */
	public byte[] deviceName;

	public int deviceLock;
}
