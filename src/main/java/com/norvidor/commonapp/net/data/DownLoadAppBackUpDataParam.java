/*
 * Builds the download address for one backup from its pathname and a timestamp. The token comes
 * from EncryptUnit.BL_BASE64_SHA1_MD5 applied to the timestamp.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

public class DownLoadAppBackUpDataParam {
    
    /**
     * 备份文件ID
     */
    private String pathname;
    
    /**
     * 当下时间时间戳 用于计算token
     */
    private long timestamp;

    /**
     * Fills DOWN_APP_DATA slots 1 to 3 in order. The pathname is not URL-encoded, so it must
     * already be valid in a query string.
     */
    public String getUrlString(){
        String result = String.format(ApiUrls.DOWN_APP_DATA,
            pathname,
            timestamp,
            EncryptUnit.BL_BASE64_SHA1_MD5(timestamp)
            );
        
        return result;
    }
    
    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        this.pathname = pathname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    
}
