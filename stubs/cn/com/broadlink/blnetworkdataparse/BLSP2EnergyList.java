// Stand-in for the vendor's device SDK: energy per day of a week or month of an SP2 socket.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2EnergyList implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<BLSP2EnergyInfo> energyList = new ArrayList<BLSP2EnergyInfo>();
}
