/*
 * Signs a user in through the QQ SDK and reports the nickname, QQ openid, figureurl_qq_2 value and
 * access token to a LoginListener. qqLogin starts the login. On completion, BaseUiListener calls
 * doComplete and then stores the access token and openid from the same response. Here doComplete
 * requests the user profile, and the profile callback passes everything to the listener. A login
 * error shows a toast, while cancellations and profile errors report nothing.
 */
package com.norvidor.commonapp.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norvidor.commonapp.R;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserLoginUnit {

    /**
     * Set from the login response and read by the profile callback when it notifies the listener.
     */
    private String  mQQtoken;
    private String  mQQUserId;
    private Context mContext;
    private LoginListener mLoginListener;

    public UserLoginUnit(Context context) {
        mContext = context;
    }
    
    /**
     * The context must be an Activity, because it is cast for the login call.
     */
    public void qqLogin(LoginListener loginListener) {
        mLoginListener = loginListener;
        final QQAuth mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
        final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                // Once login completes, fetches the QQ profile with the same QQAuth session.
                updateUserInfo(mQQAuth);
            }
        };
        mTencent.loginWithOEM((Activity) mContext, "all", listener, "10000144", "10000144", "xxxx");
    }

    private void updateUserInfo(QQAuth mQQAuth) {
        // Without a valid session nothing is requested and the listener is never called.
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    try {
                        JSONObject json = (JSONObject) response;
                        Log.i("json", json.toString() + "");
                        // A missing key throws a JSONException, which is caught and ignored, so
                        // the listener is not called.
                        String name = json.getString("nickname");
                        String picturePath = json.getString("figureurl_qq_2");
                        if(mLoginListener != null) {
                            // openId here is the QQ openid from the login response, not the value
                            // built by UserInfoUnit.getOpenId.
                            mLoginListener.success(name, mQQUserId, picturePath, mQQtoken);
                        }
                    } catch (Exception e) {
                        
                    }
                    
                }

                @Override
                public void onCancel() {
                }
            };
            UserInfo mInfo = new UserInfo(mContext, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
            
        }
    }

    /**
     * Shared login callback; subclasses override doComplete to act on a successful response.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                // A response that is not a JSONObject throws a ClassCastException here, caught
                // below, which leaves the token and openid unset.
                doComplete((JSONObject) response);
                JSONObject json = (JSONObject) response;
                mQQtoken = json.getString("access_token");
                mQQUserId = json.getString("openid");
            } catch (Exception e) {
                
            }
            
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Only login errors are shown to the user; cancelling is ignored.
            CommonUnit.toastShow(mContext, R.string.login_fail);
        }

        @Override
        public void onCancel() {
        }
    }
    
    public interface LoginListener {
        public void success(String userName, String openId, String picturePath, String token);
    }

}
