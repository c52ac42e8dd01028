// Stand-in for the vendor's device SDK: both task lists (with name and lock) sent to an SP2-family socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2TimerConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public int deviceLock;

	/** utf-8 */
	public byte[] deviceName;

	public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();

	public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
}
