/*
 * Carries one int device type for a device-info query; it stays 0 until set.
 */
package com.norvidor.commonapp.net.data;

public class CheckDeviceInfoParam {
    
    /**
     * 设备类型
     */
    private int deviceType;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

   
}
