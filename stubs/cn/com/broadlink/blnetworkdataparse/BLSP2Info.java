// Stand-in for the vendor's device SDK: state of an SP2-family socket read from its refresh reply.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2Info implements Serializable {

	private static final long serialVersionUID = 1L;

	public int switchState;

	public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();

	public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();

	/** utf-8 */
	public byte[] deviceName;

	public int deviceLock;
}
