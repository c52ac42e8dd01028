// Stand-in for the WeChat SDK (share is not rebuilt): a web page link as message content.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
