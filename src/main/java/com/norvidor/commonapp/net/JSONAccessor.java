/*
 * Synchronous HTTP client that reuses BroadLinkAccessor.connect and readString, adding optional
 * request and reply logging, a raw-text return and an upload progress listener. The mode is any
 * BroadLinkAccessor value: MODE_POST sends the param as JSON, MODE_MULTIPART sends it as form
 * parts, and other values GET with the param unused.
 */
package com.norvidor.commonapp.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.net.HttpURLConnection;

/**
 * Blocking HTTP access returning the reply parsed with Gson (or as text). Mode 2 is a GET of the
 * URL, mode 3 a multipart POST of the param's fields. Any failure gives null.
 */
public class JSONAccessor {

    private static final String TAG = "JSONAccessor";

    private Context mContext;

    private int mMode;

    private boolean mJsonLog = false;

    private boolean mReturnString = false;

    /**
     * Only multipart uploads call it, since connect hands it to the entity alone.
     */
    private HttpMultipartEntity.ProgressListener mUpLoadProgressListener;

    private Gson mGson = new Gson();

    public JSONAccessor(Context context, int mode) {
        mContext = context;
        mMode = mode;
    }

    public void enableJsonLog(boolean enable) {
        mJsonLog = enable;
    }

    /**
     * When true, execute returns the reply text itself.
     */
    public void setReturnString(boolean returnString) {
        mReturnString = returnString;
    }

    public void setUpLoadProgressListener(HttpMultipartEntity.ProgressListener listener) {
        mUpLoadProgressListener = listener;
    }

    @SuppressWarnings("unchecked")
    public <T> T execute(String url, Object param, Class<T> clazz) {
        if (url == null) {
            return null;
        }
        if (mJsonLog) {
            Log.i(TAG, "request: " + url);
        }
        HttpURLConnection connection = null;
        try {
            connection = BroadLinkAccessor.connect(url, mMode, param, mUpLoadProgressListener);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            String result = BroadLinkAccessor.readString(connection);
            if (mJsonLog) {
                Log.i(TAG, "response: " + result);
            }
            if (mReturnString) {
                // Unchecked cast: with return-string on, clazz must be String.class, or using the
                // result as T throws ClassCastException.
                return (T) result;
            }
            // Empty reply text parses to null, the same as any failure.
            return mGson.fromJson(result, clazz);
        } catch (Exception e) {
            Log.e(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
