/*
 * Supplies a fixed catalog tree and makes each item's picture on demand. A picture is looked for
 * first as a PNG in the cache directory. Otherwise it is decoded from its resource, scaled to fit
 * a square of 100 dp and written back to the cache. clearAllCache empties that directory for every
 * package and version at once.
 */
package com.lanleria.android.common.catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanleria.android.common.helper.BitmapHelper;
import com.lanleria.android.common.helper.DpHelper;

import java.io.File;
import java.io.IOException;

/**
 * A catalog tree whose pictures are the application's resources, scaled to the
 * slot size and cached in the cache directory.
 */
public class LocalCatalogDataSource implements DataSource {
	private static final String TAG = LocalCatalogDataSource.class.getSimpleName();
	private static final String CACHE_DIR = "catalog";
	private static final int PICTURE_SIZE_DP = 100;

	private final Context context;
	private final int versionCode;
	private final String packageName;
	private final CatalogItem root;

	public LocalCatalogDataSource(Context context, int versionCode, String packageName, CatalogItem root) {
		this.context = context;
		this.versionCode = versionCode;
		this.packageName = packageName;
		this.root = root;
	}

	public CatalogItem getRoot() {
		return root;
	}

	public Bitmap getPicture(CatalogItem item) {
		// An image id of zero or less means the item has no picture, so nothing is decoded or
		// cached.
		if (item.getImageId() <= 0) {
			return null;
		}
		// The package and version code are in the name, so a cache left by another version is not
		// reused: for example "pkg_12_5.png" for item 5 of version 12.
		File file = new File(cacheDir(context), packageName + "_" + versionCode + "_" + item.getId() + ".png");
		if (file.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(file.getPath());
			// A file that exists but cannot be decoded falls through and is made again, which
			// overwrites it.
			if (cached != null) {
				return cached;
			}
		}
		// At density 2.0, 100 dp gives 200 px, so the picture fits within 200 x 200.
		int size = DpHelper.convertToPx(context, PICTURE_SIZE_DP);
		Bitmap picture = BitmapHelper.scaleToFit(
				BitmapFactory.decodeResource(context.getResources(), item.getImageId()), size, size);
		// A failed write is only logged, and the picture is still returned; a null picture is
		// never written.
		try {
			BitmapHelper.saveBitmap(context, picture, file);
		} catch (IOException e) {
			Log.e(TAG, "Cannot cache " + file + ": " + e);
		}
		return picture;
	}

	public static void clearAllCache(Context context) {
		File[] files = cacheDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * mkdirs runs on each call, so the directory exists even after it was removed.
	 */
	private static File cacheDir(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		dir.mkdirs();
		return dir;
	}
}
