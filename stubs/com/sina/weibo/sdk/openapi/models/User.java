// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): a user profile read from the
// users/show JSON.
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only three fields, where the Weibo SDK's User carries many more profile fields.
 */
public class User {

    public String idstr;
    public String screen_name;
    public String profile_image_url;

    /** Null when the text is not a user's JSON. */
    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.idstr = object.optString("idstr", "");
            user.screen_name = object.optString("screen_name", "");
            user.profile_image_url = object.optString("profile_image_url", "");
            return TextUtils.isEmpty(user.idstr) ? null : user;
        } catch (JSONException e) {
            return null;
        }
    }
}
