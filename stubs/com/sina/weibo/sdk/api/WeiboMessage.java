// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): a share message of one content.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
