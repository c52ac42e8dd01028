// Stand-in for the vendor's IFTTT library classes (used by the native BLEairDataParse): one rule of an
// A1/S1 host, "when a sensor passes a value (in a time window), send data to a target device".
package com.norvidor.eair;

import java.io.Serializable;

public class IFTTT implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Target terminal id. */
	public int id;

	/** Target mac; empty = no target. */
	public String mac = "";

	public byte[] publicKey;

	/** 0 new-module target, 1 old-module target (data wrapped by sendV1Device). */
	public int deviceVersion;

	/** Command for the target. */
	public byte[] data;

	/** utf-8 label. */
	public byte[] itemName;

	/** -1 none; A1: 0 temperature, 1 humidity, 2 light, 3 air, 4 noise; S1: 0 IR trigger. */
	public int eairSensorType = -1;

	/** 0 rises above, 1 falls below. */
	public int eairTrigger;

	public int eairSensorValueInteger;

	public int timeEnable;

	public int enable;

	/** Slot of the rule on its host. */
	public int index;

	public EairTimeInfo mStartEairTimeInfo = new EairTimeInfo();

	public EairTimeInfo mEndEairTimeInfo = new EairTimeInfo();

	public IFTTT() {
	}

	/** Start or end of the time window. */
	public static class EairTimeInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public int year;

		public int month;

		public int day;

		public int hour;

		public int minute;

		public int[] weeks = new int[7];
	}
}
