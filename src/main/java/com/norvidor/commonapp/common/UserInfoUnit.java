/*
 * Keeps the signed-in user's name, id, type, token and icon in one SharedPreferences file and
 * mirrors them in fields. A second file holds the app lock flag and each user's lock password. The
 * constructor loads the fields once. loginUserInfo and loginOut write both the preferences and the
 * fields, while the plain setters change only the in-memory copy.
 */
package com.norvidor.commonapp.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoUnit {
    private SharedPreferences mUserInfo;

    /**
     * Keys used in the mUserInfo preferences file.
     */
    private static final String USER_NAME = "userName";
    private static final String USER_ID   = "userId";
    private static final String TOKEN     = "token";
    private static final String USER_TYPE = "userType";
    private static final String USER_ICON = "userIcon";
    /**
     * Separate file holding the lock flag under PASSWORD_ENABLE and each user's lock password
     * under that user's id.
     */
    private SharedPreferences   mPasswordLock;

    private final String        PASSWORD_ENABLE = "password_enable";
    private String              userName;
    private String              userId;
    private int                 userType;
    private String              token;
    private String              userIcon;

    /**
     * When nothing has been saved the fields start as null, with type 0. After loginOut they load
     * as empty strings instead.
     */
    public UserInfoUnit(Context context) {
        mPasswordLock = context.getSharedPreferences("passwordLock", Context.MODE_PRIVATE);
        mUserInfo = context.getSharedPreferences("mUserInfo", Context.MODE_PRIVATE);
        this.userName = mUserInfo.getString(USER_NAME, null);
        this.userId = mUserInfo.getString(USER_ID, null);
        this.token = mUserInfo.getString(TOKEN, null);
        this.userIcon = mUserInfo.getString(USER_ICON, null);
        this.userType = mUserInfo.getInt(USER_TYPE, 0);
    }

    /**
     * Updates the cached fields and writes the preferences synchronously with commit, so the
     * getters reflect the new user at once.
     */
    public void loginUserInfo(String userName, String userId, String userIcon, int userType, String token) {
        SharedPreferences.Editor editor = mUserInfo.edit();
        editor.putString(USER_NAME, userName);
        editor.putString(USER_ID, userId);
        editor.putInt(USER_TYPE, userType);
        editor.putString(TOKEN, token);
        editor.putString(USER_ICON, userIcon);
        setUserIcon(userIcon);
        setUserName(userName);
        setUserId(userId);
        setUserType(userType);
        setToken(token);
        editor.commit();
    }

    public void loginOut() {
        // Runs before userId is cleared, so it disables the lock and overwrites the current user's
        // stored password with an empty string.
        setAppPasswordLockEnable(false, userId, "");
        SharedPreferences.Editor editor = mUserInfo.edit();
        editor.putString(USER_NAME, "");
        editor.putString(USER_ID, "");
        editor.putInt(USER_TYPE, 0);
        editor.putString(TOKEN, "");
        editor.putString(USER_ICON, "");
        setUserIcon("");
        setUserName("");
        setUserId("");
        setUserType(0);
        setToken("");
        editor.commit();
    }

    public void setAppPasswordLockEnable(boolean enable, String userId, String passWord) {
        SharedPreferences.Editor editor = mPasswordLock.edit();
        editor.putBoolean(PASSWORD_ENABLE, enable);
        // The password is keyed by the user id itself, so each user keeps a separate entry in the
        // same file.
        editor.putString(userId, passWord);
        editor.commit();
    }

    public boolean appLockEnable() {
        return mPasswordLock.getBoolean(PASSWORD_ENABLE, false);
    }

    public String getOpenId() {
        // The open id is the user type followed by the user id: type 2 and id 12345 give 212345,
        // and after loginOut the result is just 0.
        return new StringBuilder(String.valueOf(userType)).append(userId).toString();
    }

    public String getAppLockPassword(String userId) {
        // Returns null when no password was ever stored for that id.
        return mPasswordLock.getString(userId, null);
    }

    public int getUserType() {
        return userType;
    }

    /**
     * The setters change only the in-memory copy; values are persisted only through loginUserInfo
     * or loginOut.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
