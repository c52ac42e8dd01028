// Replacement for the xUtils bitmap loader (not served by any registry): loads a bitmap from an absolute
// file path, an "assets/..." path or an http URL on a worker thread, keeps it in a memory cache by uri,
// and hands it to the callback (or shows it) on the UI thread. Nothing is put on the view while loading.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final String ASSETS_PREFIX = "assets/";
    private static final int    TIMEOUT       = 15000;

    private Context mContext;
    private BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
    /** Decoded bitmaps by uri, sized in KB; LruCache is synchronized, so clearing works from any thread. */
    private LruCache<String, Bitmap> mMemoryCache;
    /** The latest request of each view (UI thread only); a late result of an older request is dropped. */
    private Map<View, LoadTask<?>> mViewTasks = new WeakHashMap<View, LoadTask<?>>();

    public BitmapUtils(Context context) {
        // The instance is kept for the whole process, so it must not hold the first caller's activity.
        mContext = context.getApplicationContext();
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    /** Shows the bitmap in an ImageView's image, or as any other view's background. */
    public <T extends View> void display(T container, String uri) {
        display(container, uri, new DefaultLoadCallBack<T>());
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        // A new request replaces the one still running for this view.
        mViewTasks.remove(container);
        if (TextUtils.isEmpty(uri)) {
            // xUtils hands the display config's load-failed drawable to this call; this stub has
            // no such drawable.
            callBack.onLoadFailed(container, uri, null);
            return;
        }
        Bitmap bitmap = mMemoryCache.get(uri);
        if (bitmap != null) {
            callBack.onLoadCompleted(container, uri, bitmap, mDisplayConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        LoadTask<T> task = new LoadTask<T>(container, uri, callBack);
        mViewTasks.put(container, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Forgets the cached copy of this uri, so the next display reads the source again. */
    public void clearCache(String uri) {
        // Only a memory cache is kept: there is no disk copy to remove.
        clearMemoryCache(uri);
    }

    public void clearMemoryCache(String uri) {
        if (uri != null) {
            mMemoryCache.remove(uri);
        }
    }

    /** "/..." is a file, "assets/..." an asset of the APK, anything else a URL. Null when unreadable. */
    private Bitmap decodeBitmap(String uri) {
        if (uri.startsWith("/")) {
            // A missing file (or a directory, when a name is empty) gives null without decoding.
            return new File(uri).isFile() ? BitmapFactory.decodeFile(uri) : null;
        }
        InputStream in = null;
        try {
            if (uri.startsWith(ASSETS_PREFIX)) {
                in = mContext.getAssets().open(uri.substring(ASSETS_PREFIX.length()));
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                in = conn.getInputStream();
            }
            // The bitmap is decoded at full size, whereas xUtils samples it down to the display
            // config's maximum size while decoding.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private class LoadTask<T extends View> extends AsyncTask<Void, Void, Bitmap> {

        private T mContainer;
        private String mUri;
        private BitmapLoadCallBack<T> mCallBack;

        LoadTask(T container, String uri, BitmapLoadCallBack<T> callBack) {
            mContainer = container;
            mUri = uri;
            mCallBack = callBack;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = decodeBitmap(mUri);
            if (bitmap != null) {
                mMemoryCache.put(mUri, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mViewTasks.get(mContainer) != this) {
                return;
            }
            mViewTasks.remove(mContainer);
            if (bitmap != null) {
                mCallBack.onLoadCompleted(mContainer, mUri, bitmap, mDisplayConfig, BitmapLoadFrom.URI);
            } else {
                mCallBack.onLoadFailed(mContainer, mUri, null);
            }
        }
    }

    /** Used when display() gets no callback: the bitmap, or nothing on failure, goes into the view. */
    private class DefaultLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {

        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else {
                container.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            if (container instanceof ImageView) {
                ((ImageView) container).setImageDrawable(null);
            } else {
                container.setBackgroundDrawable(null);
            }
        }
    }
}
