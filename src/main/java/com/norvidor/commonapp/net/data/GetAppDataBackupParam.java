/*
 * Builds the backup-list URL from ApiUrls.GET_APP_BACK_LIST with the URL-encoded user, the id, the
 * timestamp and a token derived from that timestamp.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

import java.net.URLEncoder;

public class GetAppDataBackupParam {
    /**
     * 用户
     */
    private String user;

    /**
     * 用户类型 + 用户ID
     */
    private String id;

    /**
     * 当下时间时间戳 用于计算token
     */
    private long timestamp;

    public String getUrlSting(){
        String result = null;
        try{
            // Only user is encoded. A null user makes encode throw, the catch swallows it and null
            // is returned, and BroadLinkAccessor.execute answers a null url with null in turn.
            result = String.format(ApiUrls.GET_APP_BACK_LIST,
                URLEncoder.encode(user,"utf-8"),
                id,
                timestamp,
                EncryptUnit.BL_BASE64_SHA1_MD5(timestamp)
                );
        } catch (Exception e){
            // any failure leaves the result null
        }

        return result;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
