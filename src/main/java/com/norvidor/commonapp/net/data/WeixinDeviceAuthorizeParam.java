/*
 * Holds a device authorization request: a device count kept as a string with default "1", and a
 * list of WeixinDeviceInfo entries that starts empty.
 */
package com.norvidor.commonapp.net.data;

import java.util.ArrayList;
import java.util.List;

/**
 * device_num is not derived from device_list, so adding a second device leaves it at "1" until
 * setDevice_num is called.
 */
public class WeixinDeviceAuthorizeParam {
    
    /**
     * 要授权的Device数量
     */
    private String  device_num = "1";

    /**
     * 设备详细内容
     */
    private List<WeixinDeviceInfo> device_list = new ArrayList<WeixinDeviceInfo>();

    public String getDevice_num() {
        return device_num;
    }

    public void setDevice_num(String device_num) {
        this.device_num = device_num;
    }

    public List<WeixinDeviceInfo> getDevice_list() {
        return device_list;
    }

    public void setDevice_list(List<WeixinDeviceInfo> device_list) {
        this.device_list = device_list;
    }

}
