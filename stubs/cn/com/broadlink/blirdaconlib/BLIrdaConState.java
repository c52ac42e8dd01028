// Stand-in for the vendor's IR air-conditioner library: the AC state a code is made for.
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConState {

	public int status;

	public int temperature;

	public int hour;

	public int minute;

	public int mode;

	public int wind_speed;
}
