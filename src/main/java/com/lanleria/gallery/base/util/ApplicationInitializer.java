package com.lanleria.gallery.base.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.imageloader.BuiltInPicturesLoader;
import com.lanleria.gallery.base.imageloader.InternetImagesLoader;

import java.util.Map;

/**
 * Prepares the picture loaders for this screen and the built-in pictures where
 * the settings enable them.
 */
public class ApplicationInitializer {
	private static final int BATCH_COLUMNS = 3;

	public static void initApplication(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		int batchSide = width / BATCH_COLUMNS;
		// the Internet loader signs in when it is created: only its sizes are set here
		InternetImagesLoader.singleWidth = width;
		InternetImagesLoader.singleHeight = height;
		InternetImagesLoader.batchWidth = batchSide;
		InternetImagesLoader.batchHeight = batchSide;
		BuiltInPicturesLoader.singleWidth = width;
		BuiltInPicturesLoader.singleHeight = height;
		BuiltInPicturesLoader.batchWidth = batchSide;
		BuiltInPicturesLoader.batchHeight = batchSide;

		Map<String, Number[][]> builtInPictures = new GallerySettings(activity).getBuiltInPictures();
		if (builtInPictures != null) {
			BuiltInCatalogs.catalogPictures = builtInPictures;
			BuiltInCatalogs.initialize(activity);
		}
	}
}
