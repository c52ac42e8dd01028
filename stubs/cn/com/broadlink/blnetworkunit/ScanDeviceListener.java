// Stand-in for the vendor's device SDK: receives the devices that the network unit finds on the LAN.
package cn.com.broadlink.blnetworkunit;

public interface ScanDeviceListener {

	/** Called on the main thread for each simulated device that is on the LAN and not yet added. */
	void deviceInfoCallBack(ScanDevice device);
}
