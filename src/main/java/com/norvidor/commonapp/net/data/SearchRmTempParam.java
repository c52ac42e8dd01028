/*
 * Builds the address for searching remote codes by keyword. It URL-encodes the keyword and appends
 * a token derived from the timestamp.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchRmTempParam {
    /**
     * 关键字
     */
    private String keyword;
    
    /**
     * 当下时间时间戳 用于计算token
     */
    private long timestamp;
    
    /**
     * Only UnsupportedEncodingException is caught, and that case returns null. A null keyword
     * makes URLEncoder.encode throw NullPointerException, which leaves this method uncaught,
     * unlike AppDataBackupParam.toUrlString.
     */
    public String  getUrlString() {
        String result = null;
        try {
            result = String.format(ApiUrls.CHECK_RM_TEMP,
                URLEncoder.encode(keyword,"utf-8"),
                timestamp,
                EncryptUnit.BL_BASE64_SHA1_MD5(timestamp)
                );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
  
}
