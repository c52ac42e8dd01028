// Stand-in for the QQ open SDK (sign-in and share are not rebuilt): the sign-in completes for the local
// test user (open id TEST_OPEN_ID) without starting any activity. The app id's shared session is signed
// in first, then the listener gets {"ret", "openid", "access_token", "expires_in"} on the UI thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** The open id of the local test user, the only account that the stand-in knows. */
    public static final String TEST_OPEN_ID = "0000000000000000000000000000TEST";
    private static final String EXPIRES_IN = "7776000";

    private QQAuth mQQAuth;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Tencent(QQAuth qqAuth) {
        mQQAuth = qqAuth;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(QQAuth.createInstance(appId, context));
    }

    /** Always 0: the sign-in is under way; its result goes to the listener. */
    public int loginWithOEM(Activity activity, String scope, final IUiListener listener, String registerChannel,
            String installChannel, String businessId) {
        // Answered after the call returns, as a real consent screen would.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                QQToken token = mQQAuth.getQQToken();
                token.setOpenId(TEST_OPEN_ID);
                token.setAccessToken(accessToken, EXPIRES_IN);
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", TEST_OPEN_ID);
                    response.put("access_token", accessToken);
                    response.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
        return 0;
    }
}
