/*
 * Holds descriptive data about one device: product and vendo names, two int type codes, a download
 * URL, an iOS URL and an Android package name. It only stores values; nothing here checks them or
 * ties type to deviceType.
 */
package com.norvidor.commonapp.net.data;

public class DNADeviceInfo {
    
    private String product;
    private String vendo;
    private int type;
    private int deviceType;
    /**
     * Set and read independently of iosUrl and androidPackage; any of the three left unset stays
     * null.
     */
    private String downLoadUrl;
    private String iosUrl;
    private String  androidPackage;
    
    

    public String getAndroidPackage() {
        return androidPackage;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public String getIosUrl() {
        return iosUrl;
    }

    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVendo() {
        return vendo;
    }

    public void setVendo(String vendo) {
        this.vendo = vendo;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

   
}
