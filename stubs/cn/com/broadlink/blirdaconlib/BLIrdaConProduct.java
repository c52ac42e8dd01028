// Stand-in for the vendor's IR air-conditioner library: what an AC code file can do.
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConProduct {

	public String name;

	public int status_count;

	public int[] status;

	public int mode_count;

	/** 0 auto, 1 cool, 2 dry, 3 fan, 4 heat */
	public int[] mode;

	public int windspeed_count;

	/** 0 auto, 1 low, 2 mid, 3 high */
	public int[] windspeed;

	public int windirect_count;

	public int min_temperature;

	public int max_temperature;
}
