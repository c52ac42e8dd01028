// Stand-in for the vendor's device SDK: the timer list of an RM2.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLRM2TimerConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<BLRM2TimerTaskInfo> timerList = new ArrayList<BLRM2TimerTaskInfo>();
}
