// Stand-in for the Weibo SDK (sign-in and share are not rebuilt): the server's error JSON, shown to the
// user as text.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    private String mError;
    private String mErrorCode;
    private String mRequest;

    /** Never null: a message that is not error JSON is kept as the error text. */
    public static ErrorInfo parse(String message) {
        ErrorInfo info = new ErrorInfo();
        info.mError = message;
        if (message != null) {
            try {
                JSONObject object = new JSONObject(message);
                info.mError = object.optString("error");
                info.mErrorCode = object.optString("error_code");
                info.mRequest = object.optString("request");
            } catch (JSONException e) {
            }
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + mError + ", error_code: " + mErrorCode + ", request: " + mRequest;
    }
}
