package com.lanleria.android.common.catalog;

import android.graphics.Bitmap;

/**
 * What a Gallery shows: the root item and each item's picture.
 */
public interface DataSource {
	CatalogItem getRoot();

	Bitmap getPicture(CatalogItem item);
}
