// Stand-in for the vendor's device SDK: energy of one day of an SP2 socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2EnergyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** kWh x 100000 used in the low-price period. */
	public int lowEnergy;

	/** kWh x 100000 used outside it. */
	public int peakEnergy;

	/** kWh x 100000 used while switched off. */
	public int stanbyEnergy;

	/** Minutes switched on. */
	public int onTime;
}
