// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the app's sign-in settings. Only the
// app key is kept (it goes into the token); the redirect URL and scopes mean nothing without a server.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    private String mAppKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
