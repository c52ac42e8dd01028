// Stand-in for the vendor's device SDK: one one-shot on/off task of an SP2-family socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2TimerTaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int onEnable;

	public int offEnable;

	public TaskTime onTime = new TaskTime();

	public TaskTime offTime = new TaskTime();

	/** A point in device time. */
	public static class TaskTime implements Serializable {

		private static final long serialVersionUID = 1L;

		public int year;

		public int month;

		public int day;

		public int hour;

		public int minute;
	}
}
