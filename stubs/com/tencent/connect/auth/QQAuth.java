// Stand-in for the QQ open SDK (sign-in and share are not rebuilt): the sign-in state of an app id.
// Every instance of the same app id shares one QQToken for the whole process; logout clears it.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {

    private static Map<String, QQToken> sTokens = new HashMap<String, QQToken>();

    private QQToken mToken;

    private QQAuth(QQToken token) {
        mToken = token;
    }

    public static synchronized QQAuth createInstance(String appId, Context context) {
        QQToken token = sTokens.get(appId);
        if (token == null) {
            token = new QQToken(appId);
            sTokens.put(appId, token);
        }
        return new QQAuth(token);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void logout(Context context) {
        mToken.setOpenId(null);
        mToken.setAccessToken(null, null);
    }
}
