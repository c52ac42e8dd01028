// Stand-in for the vendor's device SDK: receives the result of a Wi-Fi configuration.
package cn.com.broadlink.broadlinkconfig;

public interface BroadLinkConfigResultListener {

	/** 0 configured, 1 failed. */
	void configResultCallBack(int result);
}
