/*
 * Holds the fields of a scene timer: its name, the scene's ID and name, an openid and the time
 * text. All are strings, null until set, and nothing here checks them.
 */
package com.norvidor.commonapp.net.data;

public class SceneTimerParam {

    /**
     * 定时器名称
     */
    private String clockname;

    private String sceneid;

    private String scenename;

    private String openid;

    /**
     * HHmm 加七位星期标志, 例如 "09301111100"
     */
    private String time;

    public String getClockname() {
        return clockname;
    }

    public void setClockname(String clockname) {
        this.clockname = clockname;
    }

    public String getSceneid() {
        return sceneid;
    }

    public void setSceneid(String sceneid) {
        this.sceneid = sceneid;
    }

    public String getScenename() {
        return scenename;
    }

    public void setScenename(String scenename) {
        this.scenename = scenename;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * In the example the first four characters, "0930", are hour 09 and minute 30, and the
     * remaining seven, "1111100", are the flags, eleven characters in all.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
