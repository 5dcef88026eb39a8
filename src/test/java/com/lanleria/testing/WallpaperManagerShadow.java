package com.lanleria.testing;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class of SDK 36 and can't load on
 * SDK 35; this one keeps the wallpaper that is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
	/**
	 * Static, so the wallpaper set in one test stays here for later tests.
	 */
	public static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		// WallpaperManager returns 0 on failure, so any nonzero id reads as success.
		return 1;
	}
}
