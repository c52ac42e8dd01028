/*
 * Builds the template download URL by filling ApiUrls.DOWN_RM_TEMP with the path, the timestamp
 * and a token derived from that timestamp.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

public class DownLoadTempParam {

    /**
     * 模版下载路径
     */
    private String path;

    /**
     * 当下时间时间戳 用于计算token
     */
    private long timestamp;

    public String getUrlString(){
        // The path goes in without URL encoding, and the timestamp must be set before this call
        // since the token is computed from it.
        String result = String.format(ApiUrls.DOWN_RM_TEMP,
            path,
            timestamp,
            EncryptUnit.BL_BASE64_SHA1_MD5(timestamp)
            );

        return result;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
