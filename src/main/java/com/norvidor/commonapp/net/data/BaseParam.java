/*
 * Plain holder of an openid and a timestamp kept as a String; both stay null until set, and there
 * is no logic.
 */
package com.norvidor.commonapp.net.data;

public class BaseParam {

    /**
     * 用户类型 + 用户ID
     */
    private String openid;

    /**
     * 当下时间时间戳
     */
    private String timestamp;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
