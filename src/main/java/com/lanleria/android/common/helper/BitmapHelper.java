/*
 * Decodes bitmaps from a content URI, shrinks them to fit a box while keeping their shape, and
 * writes them as PNG files. scaleToFit is shared by the loading path here and by other scaling
 * callers.
 */
package com.lanleria.android.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapHelper {
	private static final String TAG = BitmapHelper.class.getSimpleName();

	/**
	 * Decodes the image behind the uri; with scaleDown it is scaled down to fit width x height.
	 */
	public static Bitmap loadScaledBitmap(Context context, Uri uri, int width, int height,
			boolean scaleDown) {
		Bitmap bitmap = null;
		try {
			InputStream stream = context.getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Cannot read " + uri + ": " + e);
		}
		// A failed read leaves bitmap null, and a null bitmap passes through scaleToFit unchanged.
		return scaleDown ? scaleToFit(bitmap, width, height) : bitmap;
	}

	public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		// Bitmaps that already fit, and zero or negative bounds, come back as the same object
		// without being scaled.
		if (bitmap == null || width <= 0 || height <= 0
				|| (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		// The smaller ratio wins. For example, 400x200 into 100x100 gives min(0.25, 0.5) = 0.25,
		// so the result is 100x50; Math.max keeps each side at least 1 px.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// The original is recycled once it has been replaced, so callers must use only the
		// returned bitmap.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Writes the bitmap to the file as PNG; null when there is no bitmap to write.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap, File file) throws IOException {
		if (bitmap == null) {
			return null;
		}
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return Uri.fromFile(file);
	}
}
