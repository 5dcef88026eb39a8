/*
 * An abstract gallery screen that shows one batch of pictures in a four-by-three grid of image
 * views, wrapped in a gesture overlay so horizontal swipes page between batches. onCreate takes
 * the catalog title from the saved bundle or the launching intent and hands the rest of the setup
 * to the subclass, then builds the layout, font, optional ads and gesture library. Subclasses
 * supply batch loading, navigation and result handling, and setImageBitmaps shows whatever
 * currentBatchInfo holds. Tapping a cell plays a short shrink animation, sets the loader's current
 * image number from the cell's tag and starts a single-image activity for a result. onDestroy
 * unbinds the views and recycles the batch bitmaps.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BitmapManager;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.imageloader.PetImageElementModel;
import com.lanleria.gallery.base.imageloader.PicturesLoader;

import java.util.ArrayList;

public abstract class BatchViewActivityBase extends Activity implements
	OnGesturePerformedListener {
    /**
     * Grid size: 4 rows times 3 columns gives the 12 views bound in initImageViews.
     */
    private static final int MAX_ROW_COUNT = 4;
    private static final int MAX_COLUMN_COUNT = 3;
    /**
     * Request code passed to startActivityForResult when a single picture is opened.
     */
    protected static int REQUEST_POSITION = 16;
    protected String catalogTitle;

    /**
     * Models for the batch on screen, indexed by grid position; slots may be null. setImageBitmaps
     * indexes it up to 11, so its length must be at least 12.
     */
    protected PetImageElementModel[] currentBatchInfo = new PetImageElementModel[UtilConsts.BATCH_SIZE];

    protected PicturesLoader loader;
    protected GestureLibrary gestureLib;
    private GestureOverlayView gestureOverlayView;
    protected boolean wasCalledFromBuiltIn = false;
    /**
     * Saved with the instance state and forwarded to the single-image activity in its intent.
     */
    protected boolean safeRecycling = false;
    protected GallerySettings settings;

    /**
     * Bound lazily on the first setImageBitmaps call, once setContentView has placed the layout.
     */
    private ImageView[] imageViews = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	settings = new GallerySettings(getApplicationContext());
	Log.d(this.getClass().getName(), "Entering onCreate() "
		+ wasCalledFromBuiltIn);
	// Any exception during setup is logged and swallowed, so a failure leaves the activity without
	// its content view instead of ending it.
	try {
	    // On recreation the title comes from the bundle and the subclass restores its own fields,
	    // with sorting by rating off.
	    if (savedInstanceState != null) {
		catalogTitle = savedInstanceState
			.getString(UtilConsts.LOADER_KEY);
		initFieldsBySavedInstanceState(savedInstanceState, false);
	    }else {
		Intent intent = getIntent();
		catalogTitle = intent.getStringExtra(UtilConsts.LOADER_KEY);
		initFieldsByIntent(intent, false);
		// The position extra is applied after initFieldsByIntent, which the loader depends on; an
		// exception here, for example from a loader that is still null, is only logged and does
		// not stop the setup.
		try{
            if( getIntent().hasExtra(UtilConsts.POSITION_KEY))
                loader.setCurrentImageNumber( getIntent().getIntExtra(UtilConsts.POSITION_KEY, 0));
            }catch(Exception e){
            	Log.e(this.getClass().getName(), e.getMessage()==null?e.getClass().getName():e.getMessage());
            }
		}
        // Both gesture colours are transparent, so swipe strokes are never drawn over the
        // pictures.
        gestureOverlayView = new GestureOverlayView(this);
        gestureOverlayView.setGestureColor(Color.TRANSPARENT);
        gestureOverlayView.setUncertainGestureColor(Color.TRANSPARENT);
		View inflate = getLayoutInflater().inflate(
			R.layout.batch_image_view_layout, null);
		
		TextView categoryName = (TextView) inflate.findViewById(R.id.batch_view_category_name);
		Typeface fontBase = Typeface.createFromAsset(getAssets(),"fonts/pets.TTF");


		final TextView byDate = (TextView) inflate.findViewById(R.id.by_date);
		final TextView byRating = (TextView) inflate.findViewById(R.id.by_rating);
		
		byDate.setTypeface(fontBase);
		byRating.setTypeface(fontBase);
		
		TextView applicationName = (TextView)inflate.findViewById(R.id.applicationTitle);
		applicationName.setText(settings.getAppName());
		applicationName.setTypeface(fontBase);

		if(settings.notPro()){
			RelativeLayout batchAds = (RelativeLayout) inflate.findViewById(R.id.batch_banner);
        	InMobiAdsHelper.showAds(this, batchAds);
		}
		

		// The top and recent catalogs hide both sort toggles.
		if(catalogTitle.equals(UtilConsts.TOP_CATALOG) || catalogTitle.equals(UtilConsts.RECENT_CATALOG)){
			byDate.setVisibility(View.GONE);
			byRating.setVisibility(View.GONE);
		}
		
		if(categoryName!=null){
			// The catalog name is always read from the current intent, even when the state was
			// restored from a bundle.
			String catName = getIntent().getStringExtra(UtilConsts.CATALOG_NAME_KEY);
			categoryName.setText(catName);
		}
		
		gestureOverlayView.addView(inflate);
		gestureOverlayView.addOnGesturePerformedListener(this);
		gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
		// If the library fails to load, only a toast is shown and the overlay is still set as the
		// content view.
		if (!gestureLib.load()) {
		    Toast.makeText(this, "Gesture paging is unavailable",
			    Toast.LENGTH_SHORT).show();
		}
		setContentView(gestureOverlayView);
	    } catch (Exception e) {
	    	Log.e(this.getClass().getName(), e.getMessage()==null?e.getClass().getName():e.getMessage());	
	    }
	    
	    Log.d(this.getClass().getName(), "Leaving onCreate() "
		    + wasCalledFromBuiltIn);	
	}

    /**
     * Toggles the sort order using the clicked view's tag as state: "0" means currently by date,
     * so a click highlights rating, sets the tag to "1" and sorts by rating; a second click
     * reverses this. The subclass then reinitialises its fields from the launching intent with the
     * new order.
     */
    public void changeSort(View v) {
    	final TextView byDate = (TextView) findViewById(R.id.by_date);
		final TextView byRating = (TextView) findViewById(R.id.by_rating);
		boolean isSortByRating;
    	if(v.getTag().equals("0")){
    		byDate.setTextColor(getResources().getColor(R.color.grey_light));
    		byRating.setTextColor(getResources().getColor(R.color.green));
    		isSortByRating = true;
    		v.setTag("1"); 
    	}else {
    		byRating.setTextColor(getResources().getColor(R.color.grey_light));
    		byDate.setTextColor(getResources().getColor(R.color.green));
    		isSortByRating = false;
    		v.setTag("0"); 
    	}
    	initFieldsByIntent(this.getIntent(), isSortByRating);
    }


    protected abstract void initFieldsBySavedInstanceState(Bundle savedInstanceState, boolean isSortByRating);
    protected abstract void initFieldsByIntent(Intent intent, boolean isSortByRating);

    @Override
    public void onStart() {
	super.onStart();
	Log.d(this.getClass().getName(), "onStart() " + wasCalledFromBuiltIn);

    }

    @Override
    public void onStop() {
	super.onStop();
	Log.d(this.getClass().getName(), "onStop() " + wasCalledFromBuiltIn);

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
	super.onSaveInstanceState(bundle);
	bundle.putString(UtilConsts.LOADER_KEY, catalogTitle);
	// Stores the loader's position, or 0 when no loader exists, under the same key that onCreate
	// reads from the intent.
	bundle.putInt(UtilConsts.POSITION_KEY, loader == null ? 0 : loader.getCurrentImageNumber());
	bundle.putBoolean(UtilConsts.CALLED_FROM_BUILT_IN,
		wasCalledFromBuiltIn);
	bundle.putBoolean(UtilConsts.SAVE_RECYCLE, safeRecycling);
    }
    
    /**
     * Shrinks the tapped view to 90% around its centre for 50 ms, then opens the single-image
     * activity. The view's tag must be a numeric string giving its offset in the batch: with a
     * batch beginning of 24 and tag "5", the loader's current image becomes 29.
     */
    protected void startSingleActivityOfClass(final View view,
		    final Class singleActivityClass) {
		Animation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f, ScaleAnimation.RELATIVE_TO_SELF,
			0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setInterpolator(new LinearInterpolator());
		scale.setDuration(50);
	
		scale.setAnimationListener(new Animation.AnimationListener() {
	
		    @Override
		    public void onAnimationStart(Animation animation) {
			// Do nothing
		    }
	
		    @Override
		    public void onAnimationRepeat(Animation animation) {
			// Do nothing
		    }
	
		    @Override
		    public void onAnimationEnd(Animation animation) {
			// The intent is built and the activity started on a new thread once the animation has
			// ended.
			Thread t = new Thread(new Runnable() {
			    @Override
			    public void run() {
				Intent intent = new Intent(BatchViewActivityBase.this,
					singleActivityClass);
				intent.putExtra(
					UtilConsts.SAVE_RECYCLE,
					safeRecycling);
	
				String tag = (String) view.getTag();
	
				int requiredImgNum = loader
					.getCurrentBatchBeginning()
					+ Integer.parseInt(tag);
	
				loader.setCurrentImageNumber(requiredImgNum);
	
				startActivityForResult(intent, REQUEST_POSITION);
			    }
			});
			t.start();
		    }
		});
		view.startAnimation(scale);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
	// Only the first prediction in list order with a score above 1.0 and one of the two known
	// names acts: "left_to_right" shows the previous batch and "right_to_left" the next, each
	// called with a null view.
	ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
	for (Prediction prediction : predictions) {
	    if (prediction.score > 1.0 && prediction.name.equals("left_to_right")) {
		showPreviousBatch(null);
		break;

	    } else if (prediction.score > 1.0
		    && prediction.name.equals("right_to_left")) {
		showNextBatch(null);
		break;
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
	Log.d(this.getClass().getName(), "onResume() " + wasCalledFromBuiltIn);
	// Called on every resume, including the return from a single-image activity.
	BuiltInCatalogs.uninitialize(getApplicationContext());
    }

    @Override
    protected void onPause() {
	super.onPause();
	overridePendingTransition(android.R.anim.fade_in,
		android.R.anim.fade_out);
	Log.d(this.getClass().getName(), "onPause() " + wasCalledFromBuiltIn);

    }
    /**
     * Shows the pictures of the current batch in the grid of image views;
     * views without a picture model are hidden.
     */
    protected void setImageBitmaps() {
    	if (imageViews == null) {
    		initImageViews();
	    }
    	// Counts 1 plus the run of leading slots that hold a picture, stopping at the first gap:
    	// with 7 pictures this gives 8, and 8 / 3 ≈ 2.67 rounds to 3.
    	int maxNotNullIndex = 1;
    	
    	for (int i = 0; i < currentBatchInfo.length
	    	&& currentBatchInfo[i] != null
	    	&& currentBatchInfo[i].getPicture() != null; i++) {
    		maxNotNullIndex++;
    	}

    	int maxRowIndex = Math.round(maxNotNullIndex / (float)MAX_COLUMN_COUNT);

    	//for every row
    	for (int i = 0; i < MAX_ROW_COUNT; i++) {
    		//for every column
    		for (int j = 0; j < MAX_COLUMN_COUNT; j++) {
    			// Row-major index: row 2, column 1 gives 2 * 3 + 1 = 7.
    			int currentViewIndex = i * MAX_COLUMN_COUNT + j;
    			ImageView imageView = imageViews[currentViewIndex];
    			if (imageView != null) {
				    // A slot whose model exists but whose picture is null is still made visible,
				    // with a null bitmap.
				    if (currentBatchInfo[currentViewIndex] != null) {
			    		imageView.setImageBitmap(currentBatchInfo[currentViewIndex]
			    			.getPicture());
				    	imageView.setVisibility(View.VISIBLE);
				    } else {
				    	// Empty slots are cleared and set to GONE, so they take no space in the
				    	// layout.
				    	imageViews[currentViewIndex].setImageBitmap(null);
				    	imageViews[currentViewIndex].setVisibility(View.GONE);
				    }
    			}
    		}
	    }
	}
    
    /**
     * Binds the views in id order, so grid index i maps to batch_view_(i+1); calling it again once
     * they are bound does nothing.
     */
    private void initImageViews() {
		if (imageViews == null) {
		    imageViews = new ImageView[UtilConsts.BATCH_SIZE];

		    imageViews[0] = ((ImageView) findViewById(R.id.batch_view_1));
		    imageViews[1] = ((ImageView) findViewById(R.id.batch_view_2));
		    imageViews[2] = ((ImageView) findViewById(R.id.batch_view_3));
		    imageViews[3] = ((ImageView) findViewById(R.id.batch_view_4));
		    imageViews[4] = ((ImageView) findViewById(R.id.batch_view_5));
		    imageViews[5] = ((ImageView) findViewById(R.id.batch_view_6));
		    imageViews[6] = ((ImageView) findViewById(R.id.batch_view_7));
		    imageViews[7] = ((ImageView) findViewById(R.id.batch_view_8));
		    imageViews[8] = ((ImageView) findViewById(R.id.batch_view_9));
		    imageViews[9] = ((ImageView) findViewById(R.id.batch_view_10));
		    imageViews[10] = ((ImageView) findViewById(R.id.batch_view_11));
		    imageViews[11] = ((ImageView) findViewById(R.id.batch_view_12));

		}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	Log.d(this.getClass().getName(),
		"Enter onDestroy() " + wasCalledFromBuiltIn);

	// The views are unbound before the bitmaps are recycled, since Android throws when a view
	// tries to draw a recycled bitmap.
	BitmapManager.unbindDrawables(gestureOverlayView,
		findViewById(R.id.batch_image_view_pictures_batch));
	recyclePhotosBatch(currentBatchInfo);

	Log.d(this.getClass().getName(),
		"Leaving onDestroy() " + wasCalledFromBuiltIn);
    }

    /**
     * Recycles each picture that is present and clears the model's reference, so a second call on
     * the same array finds nothing to recycle.
     */
    protected void recyclePhotosBatch(PetImageElementModel[] formerBatch) {

	for (PetImageElementModel photoInfo : formerBatch) {
	    if ((photoInfo != null) && (photoInfo.getPicture() != null)) {
		photoInfo.getPicture().recycle();
		photoInfo.setPicture(null);
	    }
	}
    }

    /**
     * Batch navigation is left to subclasses; showNextBatch and showPreviousBatch also receive a
     * null view from the gesture handler.
     */
    public abstract void showCurrentBatch(View view);

    public abstract void showNextBatch(View view);

    public abstract void showPreviousBatch(View view);

    public abstract void show(View view);

    /**
     * Subclasses handle the result of the single-image activity started with REQUEST_POSITION.
     */
    @Override
    protected abstract void onActivityResult(int requestCode, int resultCode,
	    Intent data);

    @Override
    protected abstract Dialog onCreateDialog(int id);

}
