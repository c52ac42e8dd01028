// Replacement for the xUtils bitmap loader (not served by any registry): the result callback of
// BitmapUtils.display. Exactly one of the two methods is called, on the UI thread, for each display()
// that is not superseded by a later display() on the same view.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * xUtils's callback also has onPreLoad, onLoadStarted and onLoading hooks; this stub has none of
 * them.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    /** The bitmap is never null. The callback shows it; BitmapUtils changes nothing on the view. */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    /** No failure image is configured, so drawable is always null. */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
