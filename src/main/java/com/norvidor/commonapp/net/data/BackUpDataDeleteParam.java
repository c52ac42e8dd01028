/*
 * Builds the address for deleting a cloud backup from the backup pathname, the owner Openid and a
 * timestamp. The token is derived from the timestamp by EncryptUnit.BL_BASE64_SHA1_MD5.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

public class BackUpDataDeleteParam {
    
    /**
     * 备份文件ID
     */
    private String pathname;
    
    /**
     * 拥有者 用于双重判定身份
     */
    private String Openid;
    
    /**
     * 当下时间时间戳 用于计算token
     */
    private long timestamp;
    

    /**
     * Nothing is URL-encoded and no exception is caught: fields go into DELETE_CLOUD_BACK as they
     * are, and an unset pathname or Openid appears in the address as the text null.
     */
    public String getUrlString(){
        String result =String.format(ApiUrls.DELETE_CLOUD_BACK,
            pathname,
            Openid,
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

    public String getOpenid() {
        return Openid;
    }

    public void setOpenid(String openid) {
        Openid = openid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    
}
