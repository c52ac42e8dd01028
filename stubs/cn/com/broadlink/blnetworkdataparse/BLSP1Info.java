// Stand-in for the vendor's device SDK: state of an SP1 read from its auth reply.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP1Info implements Serializable {

	private static final long serialVersionUID = 1L;

	public int switchState;

	public ArrayList<BLSP1PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP1PeriodicTaskInfo>();

	/** gb2312 */
	public byte[] deviceName;

	public int deviceLock;
}
