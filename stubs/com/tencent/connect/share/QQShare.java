// Stand-in for the QQ open SDK (sign-in and share are not rebuilt): a share to QQ reports sent: the
// listener gets {"ret": 0} on the UI thread, and the share is logged.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {

    private static final String TAG = "QQShare";

    private QQToken mToken;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public QQShare(Context context, QQToken token) {
        mToken = token;
    }

    /** May be called from any thread. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        // The QQ SDK opens the QQ client to share, where this stub only logs the share.
        Log.i(TAG, mToken.getAppId() + " sent " + params.getString("imageLocalUrl"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(response);
            }
        });
    }
}
