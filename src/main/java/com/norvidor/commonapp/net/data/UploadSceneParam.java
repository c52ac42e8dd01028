/*
 * Carries one timestamp, 0 until setTimestamp fills it.
 */
package com.norvidor.commonapp.net.data;

public class UploadSceneParam {

    /**
     * 当下时间时间戳
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
