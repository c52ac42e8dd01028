// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the answer of an open-API request,
// called on the UI thread.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    public void onComplete(String response);

    public void onWeiboException(WeiboException e);
}
