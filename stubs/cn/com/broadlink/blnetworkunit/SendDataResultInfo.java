// Stand-in for the vendor's device SDK: the answer of the network unit to one send or auth.
package cn.com.broadlink.blnetworkunit;

public class SendDataResultInfo {

	/** 0 success, else an error code (-101 unknown device, ...). */
	public int resultCode;

	/** Reply payload, never null in a result made by the unit. */
	public byte[] data = new byte[0];

	/** Reply message type of the old module (1002/1003 for RM1 study), else 0. */
	public int msgType;

	public SendDataResultInfo() {
	}

	public int getResultCode() {
		return resultCode;
	}
}
