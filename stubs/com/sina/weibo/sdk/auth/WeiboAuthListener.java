// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the result of SsoHandler.authorize,
// called on the UI thread.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** values holds "uid", "access_token" and "expires_in" (seconds). */
    public void onComplete(Bundle values);

    public void onCancel();

    public void onWeiboException(WeiboException e);
}
