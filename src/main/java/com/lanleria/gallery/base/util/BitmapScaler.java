/*
 * Decodes resources or streams and scales them through BitmapHelper.scaleToFit, or scales a bitmap
 * to a target width.
 */
package com.lanleria.gallery.base.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanleria.android.common.helper.BitmapHelper;

import java.io.InputStream;

/**
 * Decodes pictures scaled down to the size they are shown at.
 */
public class BitmapScaler {

	public static Bitmap getScaled(Resources resources, int resId, int width, int height) {
		return BitmapHelper.scaleToFit(BitmapFactory.decodeResource(resources, resId), width, height);
	}

	public static Bitmap getScaled(InputStream stream, int width, int height) {
		return BitmapHelper.scaleToFit(BitmapFactory.decodeStream(stream), width, height);
	}

	/**
	 * The height follows the aspect ratio in integer math: 800x600 at width 200 gives 600*200/800
	 * = 150. The original is not recycled here.
	 */
	public static Bitmap getScaled(Bitmap bitmap, int width) {
		if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
