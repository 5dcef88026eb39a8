/*
 * Loads bitmaps from drawable resources or URLs, scaling them through BitmapScaler, and releases
 * the drawables and bitmaps held by a view tree. The two URL methods open a URLConnection with
 * caching on, decode the returned content, and on a malformed URL or an IOException print the
 * stack trace and return null. unbindDrawables walks the tree depth-first: it detaches background
 * callbacks, clears each ImageView and recycles its bitmap when the bound allows, and empties each
 * ViewGroup after its children are done.
 */
package com.lanleria.gallery.base.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleria.gallery.base.util.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BitmapManager {


	/**
	 * Public entry for drawable resources; the private overload below takes an open stream
	 * instead, and both hand the work to BitmapScaler.getScaled.
	 */
	public static Bitmap compressPicture(Resources res,int ImgResource, int width, int height) {
		return BitmapScaler.getScaled(res, ImgResource, width,height);
	}

	private static Bitmap compressPicture(InputStream imgStream, int width, int height) {
		return BitmapScaler.getScaled(imgStream, width,height);
	}

	/**
	 * The connection content may already be a Bitmap, or an InputStream that is decoded here; for
	 * any other content type the result stays null.
	 */
	public static Bitmap getBmpFromPicasa(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL img_value = new URL(imageUrl);
			URLConnection urlConn = img_value.openConnection();
			urlConn.setUseCaches(true);
			Object obj = urlConn.getContent();
			if (obj instanceof Bitmap) {
				bitmap = (Bitmap) obj;
			}
			if (obj instanceof InputStream) {
				is = (InputStream) obj;
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// A recycled result is only logged and is still returned.
				if (bitmap != null && bitmap.isRecycled()) {
					Log.e("see", "recyled");
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes the full-size image first and then scales it; only the width is passed to the
	 * scaler.
	 */
	public static Bitmap getCompressedBmpFromInternet(String imageUrl, int width, int height) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL img_value = new URL(imageUrl);
			URLConnection urlConn = img_value.openConnection();
			urlConn.setUseCaches(true);
			Object obj = urlConn.getContent();
			if (obj instanceof InputStream) {
				is = (InputStream) obj;
				Bitmap tempBitmap = BitmapFactory.decodeStream(is);
				is.close();
				bitmap = BitmapScaler.getScaled(tempBitmap, width);
				// The full-size bitmap is recycled only when the scaler returned a different
				// object, so a result that is the same bitmap is not recycled before it is
				// returned.
				if(tempBitmap!=null && tempBitmap!=bitmap) {
					tempBitmap.recycle();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A null bound means bitmaps are recycled anywhere in the subtree.
	 */
	protected static void unbindDrawables(final View view) {
		unbindDrawables(view, null);
	}

	/**
	 * Frees memory used by view <code>view</code>
	 * Bitmaps are recycled only in image views whose direct parent is <code>recBound</code>,
	 * or everywhere in the subtree of <code>view</code>, if <code>recBound</code> is not defined
	 *
	 * @param view view to be cleaned
	 * @param recBound recycle only in children of this view (null for recycling in the whole given subtree)
	 */
	public static void unbindDrawables(final View view, View recBound) {

		if (view == null)
			return;

		// Clearing the callback drops the background drawable's reference back to this view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		View recycleRoot = recBound;
		if (ViewGroup.class.isInstance(view)) {
			// Children are unbound before removeAllViews runs, and each child receives the same
			// bound, so the bound acts only through the direct-parent check further down.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i), recycleRoot);
			}

			((ViewGroup) view).removeAllViews();

		} else if (view instanceof ImageView) {

			Drawable picDraw = ((ImageView) view).getDrawable();

			if (picDraw != null) {

				boolean toRecycle = false;
				// With a bound of B, an ImageView that is a child of B recycles its bitmap, while
				// an ImageView nested deeper is only cleared.
				if ( recycleRoot == null || view.getParent().equals(recycleRoot) ) {
					toRecycle = true;
				}

				// The drawable is detached and the view is cleared before the bitmap is recycled,
				// so the view no longer draws a recycled bitmap.
				picDraw.setCallback(null);
				((ImageView) view).setImageDrawable(null);

				if (toRecycle) {
					// Any drawable that is not a BitmapDrawable makes the cast throw
					// ClassCastException, which is caught here and logged.
					try {
						Bitmap picBit = ((BitmapDrawable)picDraw).getBitmap();
						if( picBit != null) {
							picBit.recycle();
						}
					} catch (Exception e) {
						Log.e("BitmapManager", e.getMessage() == null ? e.getClass().getName() : e.getMessage());
                    }
				}
			}
		}
	}

}
