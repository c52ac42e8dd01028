// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): a share message of text and image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
