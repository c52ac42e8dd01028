// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the SDK's unchecked error, whose
// message is the server's error JSON.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
