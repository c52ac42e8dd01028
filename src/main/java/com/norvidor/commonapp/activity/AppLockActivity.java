/*
 * Locks the app behind a drawn gesture password for the current user, shows the user's name and a
 * circular avatar, and opens the home page on success. The drawn pattern arrives as a string and
 * is compared with the stored lock password for the current user id. "Forget password" signs the
 * user in again through QQ (user type 0) or Weibo (type 1). A successful sign-in rewrites the
 * stored user info and also opens the home page. The Weibo flow needs onActivityResult to forward
 * results to the SsoHandler created in sinaWeiboLogin, after which AuthListener fetches the
 * profile through mListener.
 */
package com.norvidor.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvidor.commonapp.R;
import com.norvidor.commonapp.common.BitMapHelpUnit;
import com.norvidor.commonapp.common.BitmapUtil;
import com.norvidor.commonapp.common.CommonUnit;
import com.norvidor.commonapp.common.UserLoginUnit;
import com.norvidor.commonapp.view.NinePointLineView;
import com.norvidor.commonapp.view.OnSingleClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

public class AppLockActivity extends BaseActivity {

    private ImageView mUserIconView;
    private TextView mUserNameView;
    private TextView mForgetPasswordView;

    private NinePointLineView mPasswordLock;

    private BitmapUtils mBitmapUtils;

    /**
     * Set only by sinaWeiboLogin. While it is null, onActivityResult ignores results.
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_layout);
        setTitle(R.string.draw_gestures_password);

        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

        // The views must be looked up before setListener and initView use them.
        findView();
        setListener();
        initView();
    }

    private void findView(){
        mPasswordLock = (NinePointLineView)findViewById(R.id.password_lock);

        mUserIconView = (ImageView)findViewById(R.id.user_icon);
        mUserNameView = (TextView)findViewById(R.id.username);

        mForgetPasswordView = (TextView)findViewById(R.id.forget_password);
    }

    private void initView(){
        mUserNameView.setText(mApplication.mUserInfoUnit.getUserName());

        // Because a custom callback is passed, onLoadCompleted shows the loaded bitmap itself,
        // cropped to a circle. A failed load leaves the view as it was.
        mBitmapUtils.display(mUserIconView, mApplication.mUserInfoUnit.getUserIcon(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {}

            @Override
            public void onLoadCompleted(View arg0, String arg1, Bitmap bitmap,
                    BitmapDisplayConfig arg3, BitmapLoadFrom arg4){
                mUserIconView.setImageBitmap(BitmapUtil.toImageCircle(bitmap));
            }
        });
    }

    private void setListener(){
        mPasswordLock.setOnEndDrawListener(new NinePointLineView.OnEndDrawListener() {
            @Override
            public void drawEnd(String passWord) {
                // The pattern string must exactly equal the stored lock password for the current
                // user id. On a mismatch the user stays on this screen and can draw again.
                if(passWord.equals(mApplication.mUserInfoUnit.getAppLockPassword(mApplication.mUserInfoUnit.getUserId()))){
                    // 密码正确
                    toHomeActivity();
                }else{
                    // 密码不正确
                    CommonUnit.toastShow(AppLockActivity.this, R.string.password_err);
                }
            }
        });

        mForgetPasswordView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Signing in again uses the provider that matches the stored user type. Any type
                // other than 0 or 1 makes this link do nothing.
                if(mApplication.mUserInfoUnit.getUserType() == 0){
                    qqLogin();
                }else if(mApplication.mUserInfoUnit.getUserType() == 1){
                    sinaWeiboLogin();
                }
            }
        });
    }

    /**
     * Opens the home page with INTENT_UPDATE set to true and the splash's INTENT_CONFIG, and
     * finishes this screen so Back does not return to the lock.
     */
    private void toHomeActivity(){
        Intent intent = new Intent();
        intent.setClass(this, HomePageActivity.class);
        intent.putExtra("INTENT_UPDATE", true);
        // Passes on the INTENT_CONFIG of the intent that started this screen, or 0 when it had
        // none.
        intent.putExtra("INTENT_CONFIG", getIntent().getIntExtra("INTENT_CONFIG", 0));
        startActivity(intent);
        finish();
    }

    // qq登录
    private void qqLogin(){
        UserLoginUnit loginUnit = new UserLoginUnit(this);
        loginUnit.qqLogin(new UserLoginUnit.LoginListener() {
            @Override
            public void success(String userName, String userId, String userIconPath, String token) {
                // Stores the QQ sign-in as user type 0 with its token before leaving the lock.
                mApplication.mUserInfoUnit.loginUserInfo(userName, userId, userIconPath, 0, token);
                toHomeActivity();
            }
        });
    }

    /**
     * 获取微博用户信息回调
     */
    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            // An empty response is ignored with no message. A response that doesn't parse as a
            // User is shown as-is in a toast.
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                if(user != null){
                    // Weibo sign-ins are stored as type 1 with an empty token.
                    mApplication.mUserInfoUnit.loginUserInfo(user.screen_name, user.idstr, user.profile_image_url, 1, "");
                    toHomeActivity();
                }else{
                    Toast.makeText(AppLockActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed into ErrorInfo and shown.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(AppLockActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 微博认证授权回调类
     */
    class AuthListener implements WeiboAuthListener{

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken= Oauth2AccessToken.parseAccessToken(values);
            // Only a valid session goes on to the profile request. The uid string from the token
            // is parsed into the long that UsersAPI.show needs.
            if (mAccessToken.isSessionValid()) {
                Toast.makeText(AppLockActivity.this,
                        R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
                //获取用户信息接口
                UsersAPI mUsersAPI = new UsersAPI(mAccessToken);
                long uid = Long.parseLong(mAccessToken.getUid());
                // The reply arrives in mListener, which finishes the sign-in.
                mUsersAPI.show(uid, mListener);
            } else {
                Toast.makeText(AppLockActivity.this,
                        R.string.weibosdk_demo_toast_auth_failed, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(AppLockActivity.this,
                    R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(AppLockActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 新浪微博登录
     */
    public void sinaWeiboLogin() {
        WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The handler is kept in a field because onActivityResult must pass the authorization
        // result back to it.
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            // Forwards every activity result to the SsoHandler so the Weibo authorization can
            // complete and reach AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
