/*
 * Serves bundled drawable pictures through PicturesLoader as one lazily created instance. The
 * current catalog is a Number[][] table taken from BuiltInCatalogs.catalogPictures, or from
 * GallerySettings at construction. An inner iterator keeps a position into that table and builds
 * bitmaps and PetImageElementModel entries on demand, scaling resources to the static single or
 * batch sizes, which stay 0 until setPhotoSizes is called. Bitmap calls read the context's
 * Resources, so setUpCatalog or prepare must run first. Navigation moves one entry or one batch of
 * UtilConsts.BATCH_SIZE entries at a time.
 */
package com.lanleria.gallery.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.util.SortByRating;

public class BuiltInPicturesLoader implements PicturesLoader {
	private String catalogName=UtilConsts.DEFAULT_ALBUM_NAME;
	private Number[][] catalogContents;
	private GallerySettings settings;

	/**
	 * The first getInstance call's context builds GallerySettings; later calls return the same
	 * instance and ignore their argument.
	 */
	private static class SingletonHolder {
        public static BuiltInPicturesLoader instance=null;
    }

	public static BuiltInPicturesLoader getInstance(Context context) {
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new BuiltInPicturesLoader(context);
		}
		return SingletonHolder.instance;
	}

	private PhotoListIterator iter=new PhotoListIterator();
	private Context parent=null;

	/**
	 * The initial table is the default album's entry from the settings' built-in pictures, or null
	 * when the settings hold none.
	 */
	private BuiltInPicturesLoader(Context context) {
		settings = new GallerySettings(context);
		if(settings.getBuiltInPictures()!=null) {
			catalogContents=settings.getBuiltInPictures().get(catalogName);
		} else {
			catalogContents=null;
		}
	}

	/**
	 * When the name differs, the position is reset to 0 even if setCatalogName rejects the name.
	 * With fromTop, the table currently held is sorted by rating, so it is not reloaded from the
	 * map first; otherwise the table is reloaded from the map for the current name. The method
	 * returns true in every case.
	 */
	@Override
	public boolean setUpCatalog(String newCatName,Context context,boolean fromTop) {
		parent=context;
		prepare(context);
		if(!getCatalogName().equals(newCatName)) {
			setCatalogName(newCatName);
			setCurrentImageNumber(0);
		}

		if(fromTop) {
			catalogContents=SortIt(catalogContents);
		}
		else {
			catalogContents=BuiltInCatalogs.catalogPictures.get(catalogName);
		}

		return true;
	}


	public void prepare(Context parent){
		this.parent=parent;
	}


	// Initial size of picture
	public static int singleWidth=0,singleHeight=0,batchWidth=0,batchHeight=0;

	/**
	 * The sizes are static, so they are shared by every use of the class, not just this instance.
	 */
	public void setPhotoSizes(int singleWidth,int singleHeight,int batchWidth,int batchHeight) {
		BuiltInPicturesLoader.singleWidth=singleWidth;
		BuiltInPicturesLoader.singleHeight=singleHeight;
		BuiltInPicturesLoader.batchWidth=batchWidth;
		BuiltInPicturesLoader.batchHeight=batchHeight;
	}


	@Override
	public String getCatalogName() {
		return catalogName;
	}


	/**
	 * Unknown names return false and leave both the name and the table unchanged.
	 */
	@Override
	public boolean setCatalogName(String catName) {
		boolean result=false;
		if(BuiltInCatalogs.catalogPictures.containsKey(catName)) {
			catalogName=catName;
			catalogContents=BuiltInCatalogs.catalogPictures.get(catName);
			result=true;
		}
		return result;
	}

	@Override
    public boolean hasEmptyPhotoSet() {
		return false;
	}

	/**
	 * Accepts only 0 through length-1, so out-of-range values leave the position where it was.
	 */
	@Override
	public boolean setCurrentImageNumber(int n) {
		boolean result=false;
		if((n<catalogContents.length)&&(n>=0)) {
			iter.setPhotoListPos(n);
			result=true;
		}
		return result;
    }


	@Override
    public int getCurrentImageNumber() {
		return iter.getPhotoListPos();
	}

	@Override
    public int getCurrentBatchBeginning() {
		return iter.getCurrentBatchBeginning();
	}

	@Override
    public void jumpToCurrentBatchBeginning() {
		iter.jumpToCurrentBatchBeginning();
	}

	@Override
    public void jumpToNextBatchBeginning() {
		iter.jumpToNextBatchBeginning();
	}

	@Override
	public void jumpToPreviousBatchBeginning() {
		iter.jumpToPreviousBatchBeginning();
	}

	/**
	 * Decodes a new scaled bitmap on every call; nothing is cached.
	 */
	@Override
	public PetImageElementModel getCurrentImage() {
		return iter.getCurrentPhoto();
	}

	@Override
	public Bitmap getCurrentImageBitmap() {
		return iter.getCurrentBitmap();
	}

	@Override
	public Bitmap getCurrentFullBitmap() {
		return null;
	}

	@Override
	public PetImageElementModel getNextImage() {
		return iter.getNextPhoto();
	}

	@Override
	public Bitmap getNextImageBitmap() {
		return iter.getNextBitmap();
	}

	@Override
	public Bitmap getPreviousImageBitmap() {
		return iter.getPrevBitmap();
	}

	@Override
	public PetImageElementModel getPreviousImage() {
		return iter.getPreviousPhoto();
	}

	@Override
	public void jumpToBegining() {
	}

	@Override
	public void stepLeft() {
		iter.stepLeft();
	}

	@Override
	public void stepRight() {
		iter.stepRight();
	}

	@Override
	public boolean canJumpToPreviousBatchBeginning() {
		return iter.canJumpToPreviousBatchBeginning();
	}

	@Override
	public boolean canJumpToNextBatchBeginning() {
		return iter.canJumpToNextBatchBeginning();
	}

	@Override
	public boolean hasNextPhotoEntry() {
		return false;
	}

	/**
	 * Moves to the batch start, then fills up to BATCH_SIZE thumbnails and leaves the iterator on
	 * the last entry placed; unfilled slots stay null. With 10 rows, position 7 and a batch size
	 * of 4, slots hold rows 4 to 7 and the position ends at 7.
	 */
	@Override
	public PetImageElementModel[] popCurrentImagesBatch() {
		iter.jumpToCurrentBatchBeginning();
		PetImageElementModel[] list=new PetImageElementModel[UtilConsts.BATCH_SIZE];
		for(int i=0;(i<UtilConsts.BATCH_SIZE)&&(iter.hasCurrentPhotoEntry());i++) {
			list[i]=iter.getCurrentThumbnailPhoto();
			// Stepping only when there is a next entry and this is not the last slot keeps the
			// position on a real row.
			if((iter.hasNextPhotoEntry())&&(i<UtilConsts.BATCH_SIZE-1)) {
				iter.stepRight();
			} else {
				break;
			}
		}
		return list;
	}

	@Override
	public boolean atBeginning() {
		return iter.getPhotoListPos()<=0;
	}


	@Override
	public boolean atEnd() {
		// True at index length-1, the last row.
		return iter.getPhotoListPos()>=catalogContents.length-1;
	}

	@Override
	public PetImageElementModel getBatchItem(int place) {
		return null;
	}

	@Override
	public PetImageElementModel getPreviousImageInfo() {
		return getPreviousImage();
	}

	@Override
	public PetImageElementModel getNextImageInfo() {
		return  getNextImage();
	}

	@Override
	public PetImageElementModel getCurrentImageInfo() {
		return getCurrentImage();
	}

	/**
	 * Rating is index 2 over index 1 as float division, so a count of 0 gives Infinity or NaN
	 * rather than an exception. Rows are written back in reverse of the sorted order.
	 */
	private static Number[][] SortIt(Number[][] catalogContents) {
		SortByRating[] sort=new SortByRating[catalogContents.length];
		for(int i=0;i<catalogContents.length;i++) {
			sort[i]=new SortByRating(i,catalogContents[i][2].floatValue()/catalogContents[i][1].intValue());
		}
		SortByRating.quicksort(sort, 0, catalogContents.length-1);
		// Every slot is then replaced by a reference to an original row, so the rows themselves
		// are shared with the input table.
		Number[][] sorted=new Number[catalogContents.length][2];
		for(int i=0;i<catalogContents.length;i++) {
			sorted[catalogContents.length-1-i]=catalogContents[sort[i].i];
		}
		return sorted;
	}

	/**
	 * Reads the outer table on each call, so switching catalogs keeps the current position unless
	 * it is reset.
	 */
	private class PhotoListIterator {

		private int photoListPos=0;

		public int getPhotoListPos() {
			return photoListPos;
		}

		/**
		 * Negative values clamp to 0; there is no upper clamp here.
		 */
		public void setPhotoListPos(int n) {
			photoListPos=n<0?0:n;
		}

		public boolean hasNextPhotoEntry() {
			return photoListPos<catalogContents.length-1;
		}

		public boolean hasPreviousPhotoEntry() {
			return photoListPos>0;
		}

		public boolean hasCurrentPhotoEntry() {
			return (photoListPos<catalogContents.length)&&(photoListPos>=0);
		}

		/**
		 * The model carries the count from index 1 and the rating from index 2 over index 1, with
		 * a null username.
		 */
		public PetImageElementModel getCurrentPhoto() {
			PetImageElementModel model = null;
			if(hasCurrentPhotoEntry()) {
				Number[] currentPhotoFeatures=catalogContents[photoListPos];
				Bitmap smallBitmap = BitmapManager.compressPicture(parent.getResources(),currentPhotoFeatures[0].intValue(),singleWidth,singleHeight);
				String username = null;
				model=new PetImageElementModel(smallBitmap,currentPhotoFeatures[1].intValue()
						,currentPhotoFeatures[2].floatValue()/currentPhotoFeatures[1].intValue()
						,username,null,"n");
			}
			return model;
		}

		public Bitmap getCurrentBitmap() {
			return hasCurrentPhotoEntry()?BitmapManager.compressPicture(parent.getResources(),catalogContents[photoListPos][0].intValue(),singleWidth,singleHeight):null;
		}

		public Bitmap getNextBitmap() {
			return hasNextPhotoEntry()?BitmapManager.compressPicture(parent.getResources(),catalogContents[photoListPos+1][0].intValue(),singleWidth,singleHeight):null;
		}

		public Bitmap getPrevBitmap() {
			return hasPreviousPhotoEntry()?BitmapManager.compressPicture(parent.getResources(),catalogContents[photoListPos-1][0].intValue(),singleWidth,singleHeight):null;
		}

		/**
		 * Same as getCurrentPhoto but scaled to the batch sizes, for grid thumbnails.
		 */
		private PetImageElementModel getCurrentThumbnailPhoto() {
			PetImageElementModel model = null;
			if(hasCurrentPhotoEntry()) {
				Number[] currentPhotoFeatures=catalogContents[photoListPos];
				Bitmap smallBitmap = BitmapManager.compressPicture(parent.getResources(),currentPhotoFeatures[0].intValue(), batchWidth,batchHeight);
				String username = null;
				model=new PetImageElementModel(smallBitmap,currentPhotoFeatures[1].intValue(),currentPhotoFeatures[2].floatValue()/currentPhotoFeatures[1].intValue(),username,null,"n");
			}
			return model;
		}


		public PetImageElementModel getPreviousPhoto() {
			PetImageElementModel model = null;
			if(hasPreviousPhotoEntry()) {
				Number[] prevPhotoFeatures=catalogContents[photoListPos-1];
				Bitmap smallBitmap = BitmapManager.compressPicture(parent.getResources(),prevPhotoFeatures[0].intValue(),singleWidth,singleHeight);
				String username = null;
				model=new PetImageElementModel(smallBitmap,prevPhotoFeatures[1].intValue(),prevPhotoFeatures[2].floatValue()/prevPhotoFeatures[1].intValue(),username,null,"n");
			}
			return model;
		}


		public PetImageElementModel getNextPhoto() {
			PetImageElementModel model = null;
			if(hasNextPhotoEntry()) {
				Number[] nextPhotoFeatures=catalogContents[photoListPos+1];
				Bitmap smallBitmap = BitmapManager.compressPicture(parent.getResources(),nextPhotoFeatures[0].intValue(),singleWidth,singleHeight);
				String username = null;
				model=new PetImageElementModel(smallBitmap,nextPhotoFeatures[1].intValue(),nextPhotoFeatures[2].floatValue()/nextPhotoFeatures[1].intValue(),username,null,"n");
			}
			return model;
		}


		public void stepLeft() {
			if(hasPreviousPhotoEntry()) {
				photoListPos-=1;
			}

		}


		public void stepRight() {
			if(hasNextPhotoEntry()) {
				photoListPos+=1;
			}
		}

		/**
		 * Integer division floors: position 7 with a batch size of 4 gives 4.
		 */
		public int getCurrentBatchBeginning() {
			return photoListPos/UtilConsts.BATCH_SIZE*UtilConsts.BATCH_SIZE;
		}

		public void jumpToCurrentBatchBeginning() {
			photoListPos=photoListPos/UtilConsts.BATCH_SIZE*UtilConsts.BATCH_SIZE;
		}


		public boolean canJumpToPreviousBatchBeginning() {
			// False inside the first batch: position 3 with a batch size of 4 gives (0-1)*4 = -4.
			return (photoListPos/UtilConsts.BATCH_SIZE-1)*UtilConsts.BATCH_SIZE>=0;
		}


		public boolean canJumpToNextBatchBeginning() {
			// Position 7, a batch size of 4 and 10 rows give 8 < 10, so true.
			return (photoListPos/UtilConsts.BATCH_SIZE+1)*UtilConsts.BATCH_SIZE<catalogContents.length;
		}


		/**
		 * Inside the first batch the formula goes negative and is clamped: position 2 with a batch
		 * size of 4 gives -4, then 0.
		 */
		public void jumpToPreviousBatchBeginning() {
			if(hasPreviousPhotoEntry()) {
				photoListPos=(photoListPos/UtilConsts.BATCH_SIZE-1)*UtilConsts.BATCH_SIZE;
			}

			photoListPos=Math.max(0,photoListPos);
		}


		/**
		 * Same result as jumpToPreviousBatchBeginning without moving the position.
		 */
		public int getPreviousBatchBeginning() {
			int pbb=photoListPos;
			if(hasPreviousPhotoEntry()) {
				pbb=(photoListPos/UtilConsts.BATCH_SIZE-1)*UtilConsts.BATCH_SIZE;
			}
			return Math.max(0,pbb);
		}


		/**
		 * Clamped to the last index: position 5, a batch size of 4 and 7 rows give min(6, 8) = 6.
		 * At the last row there is no next entry, so the position stays.
		 */
		public void jumpToNextBatchBeginning() {
			if(hasNextPhotoEntry()) {
				photoListPos=(photoListPos/UtilConsts.BATCH_SIZE+1)*UtilConsts.BATCH_SIZE;
			}
			photoListPos=Math.min(catalogContents.length-1,photoListPos);
		}


		/**
		 * Same result as jumpToNextBatchBeginning without moving the position.
		 */
		public int getNextBatchBeginning() {
			int nbb=photoListPos;
			if(hasNextPhotoEntry()) {
				nbb=(photoListPos/UtilConsts.BATCH_SIZE+1)*UtilConsts.BATCH_SIZE;
			}
			return Math.min(catalogContents.length-1,nbb);
		}
	}

	/**
	 * The settings value is read, but null is returned.
	 */
	@Override
	public String getAppName() {
		settings.getAppName();
		return null;
	}


}
