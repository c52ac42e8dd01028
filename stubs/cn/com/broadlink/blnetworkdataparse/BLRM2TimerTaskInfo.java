// Stand-in for the vendor's device SDK: one timer task kept on an RM2 (the app only counts them).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLRM2TimerTaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int enable;

	public int hour;

	public int minute;

	public byte[] irda;

	/** Repeat weekdays, 1 = on that day; all 0 = once. */
	public int[] weeks = new int[7];

	public String name;
}
