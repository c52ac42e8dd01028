// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): users/show answered locally for the
// test user: the profile JSON (name, idstr, avatar) on the UI thread, the avatar a PNG drawn into the
// temporary directory (the app's cache directory on a device). An expired token or another uid gets
// the server's error JSON.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsersAPI {

    private static final String TEST_SCREEN_NAME = "Weibo Test User";

    private Oauth2AccessToken mAccessToken;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UsersAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Unlike the Weibo SDK, which asks the server for the profile, this stub makes no network
     * request.
     */
    public void show(final long uid, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    if (!mAccessToken.isSessionValid()) {
                        error = errorJson("expired_token", 21327);
                    } else if (String.valueOf(uid).equals(SsoHandler.TEST_UID)) {
                        JSONObject user = new JSONObject();
                        user.put("id", uid);
                        user.put("idstr", String.valueOf(uid));
                        user.put("screen_name", TEST_SCREEN_NAME);
                        user.put("name", TEST_SCREEN_NAME);
                        // The Weibo SDK gives profile_image_url as a web URL, where this stub
                        // gives a local file path.
                        user.put("profile_image_url", writeAvatar(uid));
                        response = user.toString();
                    } else {
                        error = errorJson("User does not exists!", 20003);
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final String result = response;
                final String message = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            listener.onComplete(result);
                        } else {
                            listener.onWeiboException(new WeiboException(message));
                        }
                    }
                });
            }
        }).start();
    }

    private String errorJson(String error, int errorCode) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("error", error);
        info.put("error_code", errorCode);
        info.put("request", "/2/users/show.json");
        return info.toString();
    }

    /** Draws the test user's avatar once and returns its absolute path. */
    private String writeAvatar(long uid) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "weibo_avatar_" + uid + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(230, 120, 40));
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
