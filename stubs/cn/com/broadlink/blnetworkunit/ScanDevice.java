// Stand-in for the vendor's device SDK: a device as registered with or reported by the network unit.
package cn.com.broadlink.blnetworkunit;

public class ScanDevice {

	public String deviceName;

	public int deviceType;

	public int id;

	public int lock;

	public String mac;

	public int password;

	public byte[] publicKey;

	public short subDevice;

	public ScanDevice() {
	}
}
