// Stand-in for the WeChat SDK (share is not rebuilt): the interface plays an installed WeChat client;
// every request reports sent (and is logged).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // The WeChat SDK answers from whether the client is really installed, where this
                // stub always answers true.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i(TAG, appId + " sent " + req.getClass().getSimpleName() + " " + req.transaction);
                return true;
            }
        };
    }
}
