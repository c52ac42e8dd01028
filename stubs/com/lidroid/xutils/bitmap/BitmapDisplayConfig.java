// Replacement for the xUtils bitmap loader (not served by any registry): the display options handed to
// BitmapLoadCallBack.onLoadCompleted. The app never sets or reads any option.
package com.lidroid.xutils.bitmap;

/**
 * This config is empty, unlike xUtils's, which carries loading and failure drawables, a maximum
 * bitmap size and an animation.
 */
public class BitmapDisplayConfig {

    public BitmapDisplayConfig() {
    }
}
