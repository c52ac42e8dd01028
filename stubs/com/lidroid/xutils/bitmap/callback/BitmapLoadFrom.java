// Replacement for the xUtils bitmap loader (not served by any registry): where a loaded bitmap came from.
package com.lidroid.xutils.bitmap.callback;

/**
 * xUtils also reports DISK_CACHE, which this stub lacks.
 */
public enum BitmapLoadFrom {
    /** Found in BitmapUtils' memory cache. */
    MEMORY_CACHE,
    /** Decoded from its file, asset or URL. */
    URI
}
