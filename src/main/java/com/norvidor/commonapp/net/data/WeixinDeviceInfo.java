package com.norvidor.commonapp.net.data;

/**
 * WeixinDeviceAuthorizeParam 的设备项
 */
public class WeixinDeviceInfo {

}
