// Stand-in for the vendor's device SDK: readings of an A1 environment sensor.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLeAir1Info implements Serializable {

	private static final long serialVersionUID = 1L;

	public float temperature;

	public float humidity;

	/** Indexes into the light, noise and air-quality names. */
	public int light;

	public int voice;

	public int air_condition;

	/** utf-8 */
	public byte[] deviceName;

	public int deviceLock;
}
