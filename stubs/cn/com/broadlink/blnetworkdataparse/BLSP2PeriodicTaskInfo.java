// Stand-in for the vendor's device SDK: one periodic on/off task of an SP2-family socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2PeriodicTaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int enable;

	public int onHour;

	public int onMin;

	public int offHour;

	public int offMin;

	public int onTimeDone;

	public int offTimeDone;

	/** 7 flags by weekday; all 0 = once. */
	public int[] weeks = new int[7];
}
