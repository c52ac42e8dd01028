/*
 * Builds the backup upload address from the user, the backup ID and a timestamp. It adds a token
 * that EncryptUnit.BL_BASE64_SHA1_MD5 derives from that same timestamp.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

import java.net.URLEncoder;

public class AppDataBackupParam {
    /**
     * 用户
     */
    private String user;

    /**
     * 备份文件所对应的id
     */
    private String ID;

    /**
     * 当下时间时间戳 用于计算token
     */
    private long timestamp;

    /**
     * Only user is URL-encoded, so "a b" becomes "a+b"; ID and timestamp go in as given, and
     * timestamp 12345 yields timestamp=12345. A null user makes URLEncoder.encode throw, so the
     * method returns null and callers must check for that.
     */
    public String toUrlString(){
        String result = null;
        try{
            result = String.format(ApiUrls.UPLOAD_APP_DATA,
                URLEncoder.encode(user,"utf-8"),
                ID,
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

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
