// Stand-in for the vendor's device SDK: the last day's power samples of an SP2 socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2DetailEnergy implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 288 samples, one per 5 minutes of the last 24 hours (oldest first), power in W x 1000. */
	public int[] energy = new int[288];

	/** Current power, W x 1000. */
	public int power;
}
