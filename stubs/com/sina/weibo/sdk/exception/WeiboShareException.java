// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the error of the share calls. The
// stand-in's share never fails, so it is never thrown.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {

    public WeiboShareException(String message) {
        super(message);
    }
}
