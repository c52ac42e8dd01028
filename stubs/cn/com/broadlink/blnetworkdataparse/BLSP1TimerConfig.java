// Stand-in for the vendor's device SDK: the timer list (with name and lock) sent to an SP1.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP1TimerConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public int deviceLock;

	/** gb2312 */
	public byte[] deviceName;

	public ArrayList<BLSP1PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP1PeriodicTaskInfo>();
}
