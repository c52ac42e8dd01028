// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the text of a share message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
