/*
 * Synchronous HTTP client at the core of the net package. addQuery builds the URL from an object's
 * fields, connect opens the connection and writes the body for the chosen mode, and readString
 * pulls the whole reply as text. execute chains the three on the calling thread, treats any status
 * but 200 as failure and always disconnects. JSONAccessor and DownLoadAccessser reuse connect and
 * readString, so changes there affect every request. Every call blocks until the reply or a
 * timeout, so it belongs on a worker thread.
 */
package com.norvidor.commonapp.net;

import android.content.Context;
import android.util.Log;

import com.norvidor.commonapp.common.FileUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP access to the cloud: the fields of the query param go to the URL, the body param
 * is sent as the mode says, and the reply is parsed with Gson. Any failure gives null.
 */
public class BroadLinkAccessor {

    /** POST, the body param as JSON */
    static final int MODE_POST = 1;

    /** GET */
    static final int MODE_GET = 2;

    /** POST, the body param as multipart/form-data */
    static final int MODE_MULTIPART = 3;

    private static final String TAG = "BroadLinkAccessor";

    protected Context mContext;

    private int mMode;

    private Gson mGson = new Gson();

    public BroadLinkAccessor(Context context, int mode) {
        mContext = context;
        mMode = mode;
    }

    public <T> T execute(String url, Object queryParam, Object bodyParam, Class<T> clazz) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = connect(addQuery(url, queryParam), mMode, bodyParam, null);
            // Any status but 200 counts as failure, even another 2xx such as 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            String result = readString(connection);
            Log.i(TAG, url + " -> " + result);
            // Gson returns null for empty text, so an empty 200 reply also gives null.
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

    /**
     * url followed by the non-null fields of param as name=value pairs, values URL-encoded.
     */
    static String addQuery(String url, Object param) throws IOException {
        // A null param, or one whose fields are all null, gives an empty map, and the url is
        // returned unchanged.
        Map<String, Object> fields = HttpMultipartEntity.getFields(param);
        if (fields.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Joins with '&' when the url already has a query, e.g. "h/a?x=1" plus field y=2 gives
        // "h/a?x=1&y=2".
        builder.append(url.indexOf('?') < 0 ? '?' : '&');
        boolean first = true;
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            // Names go in as they are and only values are encoded: "a b" becomes "a+b", since
            // URLEncoder writes spaces as plus signs. Values are rendered with String.valueOf.
            builder.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
        }
        return builder.toString();
    }

    /**
     * Opens the connection and sends the request; the caller reads the reply and disconnects.
     */
    static HttpURLConnection connect(String url, int mode, Object bodyParam,
            HttpMultipartEntity.ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s for each read; the read timeout bounds each wait for data, not
        // the whole transfer.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        if (mode == MODE_MULTIPART) {
            HttpMultipartEntity entity = new HttpMultipartEntity(bodyParam, listener);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", entity.getContentType());
            // Fixed-length streaming expects exactly getContentLength bytes, and the connection
            // throws if writeTo writes a different count, so the two must stay in step.
            connection.setFixedLengthStreamingMode(entity.getContentLength());
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
        } else if (mode == MODE_POST) {
            // A null body is sent as "{}" rather than "null"; the length counts UTF-8 bytes, which
            // is what fixed-length mode needs.
            byte[] body = (bodyParam == null ? "{}" : new Gson().toJson(bodyParam)).getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } else {
            // Every other mode value falls through to here, not just MODE_GET, and no body is
            // written.
            connection.setRequestMethod("GET");
        }
        return connection;
    }

    /**
     * The reply body decoded as UTF-8, whatever its content type.
     */
    static String readString(HttpURLConnection connection) throws IOException {
        // The whole body is held in memory; getInputStream throws on error statuses, which is why
        // callers check the code first.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
