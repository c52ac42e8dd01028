/*
 * Hands out one lazily created BitmapUtils shared by all callers; it is built with the context
 * passed on the first call.
 */
package com.norvidor.commonapp.common;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * bitmaputils
 * 
 */
public class BitMapHelpUnit {

	private static BitmapUtils bitmapUtils;

	private BitMapHelpUnit() {}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (null == bitmapUtils) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
