// Stand-in for the WeChat SDK (share is not rebuilt): the interface to the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    public boolean registerApp(String appId);

    public boolean isWXAppInstalled();

    /** True when the request was sent to the client. */
    public boolean sendReq(BaseReq req);
}
