// Stand-in for the vendor's IR air-conditioner library: code files that match a learned AC code.
package cn.com.broadlink.blirdaconlib;

public class BLIrdaConMatchClass {

	public int count;

	public String[] name = new String[0];

	public String[] url = new String[0];
}
