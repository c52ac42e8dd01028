// Stand-in for the QQ open SDK (sign-in and share are not rebuilt): get_user_info answered locally, on
// the UI thread after the call returns, with the test user's nickname and avatar (a PNG drawn into the
// app's cache directory, its absolute path given as "figureurl_qq_2").
package com.tencent.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInfo {

    private static final String TEST_NICKNAME = "QQ Test User";

    private Context mContext;
    private QQToken mToken;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        mContext = context.getApplicationContext();
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("nickname", TEST_NICKNAME);
                    // The QQ SDK gives figureurl_qq_2 as a web URL, where this stub gives a local
                    // file path.
                    response.put("figureurl_qq_2", writeAvatar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(response);
                    }
                });
            }
        }).start();
    }

    /** Draws the signed-in user's avatar once and returns its absolute path. */
    private String writeAvatar() throws IOException {
        File file = new File(mContext.getCacheDir(), "qq_avatar_" + mToken.getOpenId() + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40, 140, 220));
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
