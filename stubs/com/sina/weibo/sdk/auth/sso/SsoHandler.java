// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the sign-in completes at once for
// the local test user (numeric uid TEST_UID) without starting any activity; the listener gets the
// token bundle on the UI thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    /** The uid of the local test user, the only account that the stand-in knows. */
    public static final String TEST_UID = "1000000001";
    private static final String EXPIRES_IN = "86400";

    private WeiboAuth mWeiboAuth;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mWeiboAuth = weiboAuth;
    }

    /**
     * The SDK instead starts the Weibo client, or a web sign-in dialog, and delivers the result
     * through authorizeCallBack; this stub ignores the activity.
     */
    public void authorize(final WeiboAuthListener listener) {
        // Answered after authorize returns, as a real consent screen would.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", TEST_UID);
                values.putString("access_token", mWeiboAuth.getAppKey() + "." + UUID.randomUUID().toString());
                values.putString("expires_in", EXPIRES_IN);
                listener.onComplete(values);
            }
        });
    }

    /** No activity was started by authorize, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
