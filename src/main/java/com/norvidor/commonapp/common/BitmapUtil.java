/*
 * Loads and reshapes bitmaps and never recycles an input. The sized loader reads the dimensions
 * first so that large photos are decoded subsampled. The circle and round-corner helpers both
 * paint a mask and then draw the source through it. getPath resolves a picked image Uri to a file
 * path for the loaders.
 */
package com.norvidor.commonapp.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Bitmap helpers for icons and backgrounds. A null bitmap goes through as null.
 */
public class BitmapUtil {

	/** The decoded file, or null. */
	public static Bitmap getBitmapFromFile(File file) {
		// decodeFile itself returns null when the content is not an image.
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * The decoded file, subsampled by a power of two so that it is not much larger than
	 * maxWidth x maxHeight; null if it cannot be decoded.
	 */
	public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// The size doubles only while halving again keeps both sides at or above the limits. For
		// example, 4000x3000 with limits 1000x750 goes 1, 2, 4 and stops there because 500x375 is
		// too small, so the decode is 1000x750. A failed bounds read leaves a width of -1, so the
		// size stays 1.
		if (maxWidth > 0 && maxHeight > 0) {
			while (options.outWidth / (sampleSize * 2) >= maxWidth
					&& options.outHeight / (sampleSize * 2) >= maxHeight) {
				sampleSize *= 2;
			}
		}
		// A fresh Options clears inJustDecodeBounds, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** Scaled to exactly width x height. */
	public static Bitmap changBitmapSize(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// The aspect ratio is not kept; filter true smooths the scaling.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The largest centred circle of the bitmap, the rest transparent. */
	public static Bitmap toImageCircle(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as an opaque mask. SRC_IN then keeps source pixels only where
		// the mask has alpha, so the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Crops the centre square: a 200x100 bitmap gives size 100 and a source rect from x 50 to
		// 150.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}

	/** Rounded corners, radius a tenth of the shorter side. */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For example, a 300x200 bitmap gets radius 20.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, shared rather than copied.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and a bitmap needs sides of at least 1, so
		// they get a 1x1 canvas.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The file path behind a gallery Uri: the media DATA column of a content Uri, else the Uri's
	 * own path.
	 */
	public static String getPath(Context context, Uri uri) {
		// Only content Uris are queried; file Uris and any failed or empty query fall through to
		// uri.getPath().
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					if (path != null) {
						return path;
					}
				}
			} catch (Exception e) {
				// The error is only logged; the cursor is still closed below and the Uri's own
				// path is returned.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

}
