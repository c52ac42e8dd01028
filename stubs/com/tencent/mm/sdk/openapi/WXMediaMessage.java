// Stand-in for the WeChat SDK (share is not rebuilt): a share message: title, thumbnail and one media
// object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** A kind of content a message carries. */
    public interface IMediaObject {
    }

    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
