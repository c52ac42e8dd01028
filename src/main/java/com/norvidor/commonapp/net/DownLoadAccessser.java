/*
 * Downloads a URL to disk on the calling thread. BroadLinkAccessor.connect sends the request:
 * MODE_POST sends the param as JSON, MODE_MULTIPART sends it as form parts, and other values send
 * a GET. The body is streamed into the temp path with throttled progress calls. Only a transfer
 * matching the declared length is then moved to the save path, so the save file is touched only
 * after the temp file is complete.
 */
package com.norvidor.commonapp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.norvidor.commonapp.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Blocking download of a URL into the temp file, moved to the save file when complete. Mode 1
 * POSTs the param (as JSON), any other mode is a GET. The result is never null.
 */
public class DownLoadAccessser {

    private static final String TAG = "DownLoadAccessser";

    protected Context mContext;

    /** On the main looper: constructors run on worker threads too. */
    protected Handler mHandler;

    private int mMode;

    private OnProgressListener mOnProgressListener;

    /**
     * Minimum milliseconds between progress calls; 0 reports after every read.
     */
    private int mInterval;

    public static interface OnProgressListener {
        void onProgress(long value, long max);
    }

    public DownLoadAccessser(Context context) {
        this(context, BroadLinkAccessor.MODE_GET);
    }

    public DownLoadAccessser(Context context, int mode) {
        mContext = context;
        mMode = mode;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * interval: least milliseconds between two calls. Called only when the size is known.
     */
    public void setOnProgressListener(OnProgressListener listener, int interval) {
        // The listener runs on the thread that calls execute, not through mHandler, so UI updates
        // from it need posting.
        mOnProgressListener = listener;
        mInterval = interval;
    }

    public Boolean execute(String url, DownloadParameter parameter) {
        return execute(url, null, parameter);
    }

    public Boolean execute(String url, Object param, DownloadParameter parameter) {
        if (url == null) {
            return Boolean.FALSE;
        }
        HttpURLConnection connection = null;
        try {
            connection = BroadLinkAccessor.connect(url, mMode, param, null);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return Boolean.FALSE;
            }
            // This is -1 when the server sends no length; then no progress is reported and
            // completeness is not checked.
            long max = connection.getContentLength();
            File tempFile = new File(parameter.getTempFilePath());
            FileUtils.makeParent(tempFile);
            long value = 0;
            long reported = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[4096];
                // Starting at 0 makes the first read report at once, since uptime is already past
                // the interval. E.g. max 10000, reads of 4096, 4096 and 1808 bytes, and a long
                // interval: 4096 is reported, 8192 is skipped, and 10000 comes from the final call
                // below.
                long lastTime = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    value += count;
                    long now = SystemClock.uptimeMillis();
                    if (mOnProgressListener != null && max > 0 && now - lastTime >= mInterval) {
                        lastTime = now;
                        reported = value;
                        mOnProgressListener.onProgress(value, max);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stream shorter than the declared length fails, and the save file is left as it
            // was.
            if (max > 0 && value != max) {
                Log.e(TAG, url + " broke off at " + value + " of " + max);
                return Boolean.FALSE;
            }
            // Makes the listener's last call show value equal to max, unless the loop already
            // reported it.
            if (mOnProgressListener != null && max > 0 && reported != max) {
                mOnProgressListener.onProgress(value, max);
            }
            File saveFile = new File(parameter.getSaveFilePath());
            FileUtils.makeParent(saveFile);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            // renameTo fails across file systems; the copy then stands in, and the temp file is
            // deleted afterwards.
            if (!tempFile.renameTo(saveFile)) {
                FileUtils.copy(tempFile, saveFile);
                tempFile.delete();
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            // Subclasses override onException to react; FALSE is returned afterwards.
            onException(e);
            return Boolean.FALSE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected void onException(Exception e) {
        Log.e(TAG, "download failed", e);
    }
}
