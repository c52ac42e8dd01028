// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the share interface plays an
// installed Weibo client that takes text and image together; every share reports sent (and is logged).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {

    private static final String TAG = "WeiboShareSDK";
    private static final int SUPPORT_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        // Every check passes and a fixed level is reported, whereas the SDK checks the installed
        // Weibo client and starts it to share.
        return new IWeiboShareAPI() {

            @Override
            public boolean checkEnvironment(boolean showDownloadDialog) {
                return true;
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                Log.i(TAG, appKey + " sent " + request.getClass().getSimpleName() + " " + request.transaction);
                return true;
            }
        };
    }
}
