/*
 * Collects the details of a remote template being shared and turns them into an upload URL.
 * Setters fill the fields; template and share start as "1". toUrlString then stamps the current
 * time, derives a token from it through EncryptUnit and formats everything into
 * ApiUrls.UPLOAD_TEMP_URL, returning null if any step throws.
 */
package com.norvidor.commonapp.net.data;

import com.norvidor.commonapp.common.EncryptUnit;

import java.net.URLEncoder;

public class UploadTemParam {

    /**
     * 分享者名称
     */
    private String user;

    /**
     * 用户类型 + 用户ID
     */
    private String id;

    private String factory;

    private String model;

    private String type;

    /**
     * 分享的是遥控器模版(zip), 非 "0"
     */
    private String template = "1";

    private String desc;

    /**
     * 公开分享
     */
    private String share = "1";

    /**
     * 当下时间时间戳 用于计算token, 生成URL时取当前时间
     */
    private long timestamp;

    public String toUrlString(){
        String result = null;
        // Overwrites any setTimestamp value, so the URL and its token always use the moment of the
        // call, and getTimestamp afterwards returns that same value.
        timestamp = System.currentTimeMillis();
        try{
            // The arguments must follow the placeholder order of ApiUrls.UPLOAD_TEMP_URL. user,
            // factory, model, type and desc are URL-encoded as UTF-8 ("a b" becomes "a+b"), while
            // id, template and share go in unencoded.
            result = String.format(ApiUrls.UPLOAD_TEMP_URL,
                URLEncoder.encode(user, "utf-8"),
                id,
                URLEncoder.encode(factory, "utf-8"),
                URLEncoder.encode(model, "utf-8"),
                URLEncoder.encode(type, "utf-8"),
                template,
                URLEncoder.encode(desc, "utf-8"),
                share,
                timestamp,
                EncryptUnit.BL_BASE64_SHA1_MD5(timestamp)
                );
        } catch (Exception e){
            // any failure leaves the result null
        }

        // If any of the five encoded fields is null, URLEncoder.encode throws and the result stays
        // null, so callers must check for null.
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

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
