/*
 * Declares a cursor over one catalog's pictures. The cursor holds a current picture number and a
 * batch start. Step and jump calls move the cursor, and the getters read the current, next and
 * previous pictures as a full model, an info model or a bitmap. Batches serve the thumbnail grid,
 * and single pictures serve the paged view.
 */
package com.lanleria.gallery.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Source of the pictures of one catalog: a position in the list, batches of
 * thumbnails and the pictures around the current one.
 */
public interface PicturesLoader {

	/**
	 * The catalog name, context and sort order are given together, before the position or image
	 * calls are used.
	 */
	boolean setUpCatalog(String catalogName, Context context, boolean sortByRating);

	String getCatalogName();

	boolean setCatalogName(String name);

	boolean setCurrentImageNumber(int number);

	int getCurrentImageNumber();

	int getCurrentBatchBeginning();

	void jumpToCurrentBatchBeginning();

	void jumpToNextBatchBeginning();

	void jumpToPreviousBatchBeginning();

	void jumpToBegining();

	boolean canJumpToPreviousBatchBeginning();

	boolean canJumpToNextBatchBeginning();

	boolean hasEmptyPhotoSet();

	boolean hasNextPhotoEntry();

	boolean atBeginning();

	boolean atEnd();

	void stepLeft();

	void stepRight();

	PetImageElementModel getCurrentImage();

	PetImageElementModel getCurrentImageInfo();

	PetImageElementModel getNextImage();

	PetImageElementModel getNextImageInfo();

	PetImageElementModel getPreviousImage();

	PetImageElementModel getPreviousImageInfo();

	Bitmap getCurrentImageBitmap();

	Bitmap getNextImageBitmap();

	Bitmap getPreviousImageBitmap();

	Bitmap getCurrentFullBitmap();

	PetImageElementModel[] popCurrentImagesBatch();

	PetImageElementModel getBatchItem(int place);

	String getAppName();
}
