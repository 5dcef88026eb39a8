/*
 * Shows one pet picture at a time in a swipeable viewer, with its votes, rating and uploader, and
 * offers sharing, saving, wallpaper and photo-editing actions for the picture on screen. The
 * ViewFlipper always holds three info layouts in slots PREV, CURR and NEXT. The three models hold
 * the pictures for those slots, and a subclass-supplied loader tracks the position. Paging by
 * button or swipe shifts the models and views one slot, moves the loader, then starts a
 * LoadingTask that fetches only the newly exposed bitmap off the UI thread. Subclasses must set
 * the loader from the intent or saved state during onCreate, or the activity finishes.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.apps.RunImageApplicationHelperAndRecycleBitmap;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.common.helper.BitmapHelper;
import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BitmapManager;
import com.lanleria.gallery.base.imageloader.InternetImagesLoader;
import com.lanleria.gallery.base.imageloader.PetImageElementModel;
import com.lanleria.gallery.base.imageloader.PicturesLoader;
import com.lanleria.gallery.base.util.ImageSendHelper;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaLogin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Abstract viewer that subclasses complete by supplying the loader and catalog in the two init
 * hooks, and by providing the dialogs and rating handling. It also listens for swipe gestures
 * drawn on the overlay that wraps its layout.
 */
public abstract class SingleImageViewActivityBase extends Activity implements GestureOverlayView.OnGesturePerformedListener {
    private static final String TAG = SingleImageViewActivityBase.class.getSimpleName();
    protected ViewFlipper picturesFlipper;
    /**
     * Models behind the flipper's PREV, CURR and NEXT slots; each holds the decoded bitmap once a
     * LoadingTask has stored it, and recyclePhoto clears it again.
     */
    protected PetImageElementModel currentImageInfo, nextImageInfo, previousImageInfo;
    /**
     * 0 - previous picture, 1 - current picture, 2 - next picture
     */
    protected int toWhere;
    /**
     * Source of image models and bitmaps and of the current position; left null by the init hooks
     * means onCreate finishes the activity.
     */
    protected PicturesLoader loader;    
    /**
     * At most one load runs at a time: each new task cancels this one first, and both paging
     * methods refuse to page until it reports FINISHED.
     */
    protected LoadingTask currentLoadingTask;
    protected String catalogName;
    protected GestureLibrary gestureLib;
    protected GestureOverlayView gestureOverlayView;
    protected PetsRatingBar voteRatingBar;
    /**
     * Only written to the saved-state bundle here; its value comes from subclasses.
     */
    protected boolean safeRecycling = false;
    protected boolean wasCalledFromBuiltIn = false; 
    private GallerySettings settings;

    /**
     * Dialog ids passed to showDialog and answered by the subclass's onCreateDialog.
     */
    protected static final int INET_REQUIRED = 0;
    protected static final int INITIALIZATION_FAILED = 1;
    protected static final int LOADING_FAILED = 2;
    protected static final int SDCARD_ABSENT = 3;
    /**
     * Slot indexes into the flipper's children and into LoadingTask's three-element arrays.
     */
    protected static final int PREV = 0;
    protected static final int CURR = 1;
    protected static final int NEXT = 2;
    
    /**
     * Held in a field so the dialog button listeners created in onActivityResult can read the
     * returned image after the method has returned.
     */
    private Uri data;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Settings must exist before initPicasaConstants, which reads the credentials from them.
    	settings = new GallerySettings(this);
    	initPicasaConstants();
        Log.d(getClass().getName(), "Entering onCreate() " + wasCalledFromBuiltIn);
        
        try {
            gestureOverlayView = new GestureOverlayView(this);
            
            // Transparent strokes keep the swipe path from being painted over the picture while
            // gestures are still recognised.
            gestureOverlayView.setGestureColor(Color.TRANSPARENT);
            gestureOverlayView.setUncertainGestureColor(Color.TRANSPARENT);            
            
            // Inflated without a parent so it can be wrapped in the gesture overlay, which then
            // becomes the whole content view.
            View inflate = getLayoutInflater().inflate(R.layout.single_image_view_layout, null);
            Typeface face=Typeface.createFromAsset(getAssets(), "fonts/pets.TTF"); 
            TextView title=(TextView)inflate.findViewById(R.id.applicationTitle);
            title.setText(settings.getAppName());
            title.setTypeface(face);
            // Banner ads are only attached in the non-pro build.
            if (settings.notPro()) {
		        	RelativeLayout adsLayout = (RelativeLayout) inflate.findViewById(R.id.single_view_banner);
		    		InMobiAdsHelper.showAds(this, adsLayout);
		    		}
            gestureOverlayView.addView(inflate);
            gestureOverlayView.addOnGesturePerformedListener(this);
            
            gestureLib = GestureLibraries.fromRawResource(this, R.raw.gestures);
            // A failed load only shows a toast; onGesturePerformed still asks the empty library to
            // recognise swipes, so paging then works only through the buttons.
            if(!gestureLib.load()) {
                Toast.makeText(this, "Gesture paging is unavailable", Toast.LENGTH_SHORT).show();
            }           
            
            // Must come before the findViewById calls below, which search the activity's content
            // view rather than the inflated tree.
            setContentView(gestureOverlayView);
            
            LinearLayout voteParent = (LinearLayout) findViewById(R.id.vote_bar);
            voteRatingBar = new PetsRatingBar(this, false);
            voteParent.addView(voteRatingBar);
            
            picturesFlipper = (ViewFlipper)findViewById(R.id.single_image_view_image_flipper);
            
    		// Subclasses set up the loader and content from the launching intent on first start,
    		// or from the bundle written by onSaveInstanceState after recreation.
    		try {
    			if (savedInstanceState == null)
    				initActivityWithIntent(getIntent());
    			else 
    				initActivityWithSavedInstanceState(savedInstanceState);
    		} catch (Exception illegalState) {
    			Log.d(getClass().getName(), "Illegal loader exception " + illegalState.getMessage());
    		} finally {
    			// Runs even when the init hook threw, so a subclass that failed to assign the
    			// loader always ends the activity.
    			if (loader == null)
    				finish();
    		}
        } catch (Exception e) {
        	// getMessage can be null, in which case the exception class name is logged instead.
        	Log.e (getClass().getName(), (e.getMessage()==null)?e.getClass().getName():e.getMessage());
        }
        
        Log.d(getClass().getName(), "Leaving onCreate() " + wasCalledFromBuiltIn);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturned) {
		super.onActivityResult(requestCode, resultCode, imageReturned);
		// Only a successful return from the photo-editing request is handled; any other result is
		// passed to super and ignored.
		if (requestCode == SendImageToIMagicHelper.getRunAppConst() && resultCode == RESULT_OK) {
			data = imageReturned.getData();
	        	    AlertDialog.Builder Alert = new AlertDialog.Builder(this);
	                Alert.setCancelable(true);
	                Alert.setTitle(R.string.upload_type);
	                // The positive button continues to the upload menu in Facebook mode and the
	                // negative button continues anonymously, both with the returned image.
	                Alert.setPositiveButton(getString(R.string.use_facebook), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                    	SingleImageViewActivityBase.this.initMenu(true, data);
	                    	dialog.cancel();
	                    }
	                });
	                Alert.setNegativeButton(getString(R.string.use_anonymous), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	SingleImageViewActivityBase.this.initMenu(false, data);
	                    	dialog.cancel();
	                    }
	                });
	                Alert.show();
	    } 
	}

	@Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "onStart() " + wasCalledFromBuiltIn);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.d(getClass().getName(), "onStop() " + wasCalledFromBuiltIn);
    }  
    
    protected abstract void initActivityWithIntent(Intent intent);

    protected abstract void initActivityWithSavedInstanceState(Bundle savedInstanceState);
    
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(UtilConsts.LOADER_KEY, this.catalogName);
        // With no loader yet the position is saved as 0.
        bundle.putInt(UtilConsts.POSITION_KEY, this.loader == null ? 0 : this.loader.getCurrentImageNumber());
        bundle.putBoolean(UtilConsts.SAVE_RECYCLE, this.safeRecycling);
        bundle.putBoolean(UtilConsts.CALLED_FROM_BUILT_IN, this.wasCalledFromBuiltIn);
    }
      
    public void showPreviousImage(View v) {
    	// Paging is refused while a flip animation runs, while the last load is unfinished, or
    	// when there is no previous picture. currentLoadingTask must already exist, as
    	// initializeActivityElements creates it.
    	if (!picturesFlipper.isFlipping() 
    			&& currentLoadingTask.getStatus().equals(AsyncTask.Status.FINISHED)
    			&& previousImageInfo != null) {
        	
        	picturesFlipper.setInAnimation(FlippingAnimation.inFromLeftAnimation());
            picturesFlipper.setOutAnimation(FlippingAnimation.outToRightAnimation());
            picturesFlipper.showPrevious();
            
            // The next slot's layout is about to be discarded, so its bitmap is freed, and each
            // model moves one slot to the right.
            recyclePhoto(nextImageInfo);
            nextImageInfo = currentImageInfo;
            currentImageInfo = previousImageInfo;
            
            // The loader steps first, so the previous-image info read next is the one before the
            // new current picture.
            this.loader.stepLeft();
            previousImageInfo = this.loader.getPreviousImageInfo();
            
            toWhere = PREV;
            // Inserting the new previous layout at index 0 leaves four children: new previous, old
            // previous (now current), old current (now next), and old next at index 3, which is
            // removed.
            LinearLayout prevLay = (LinearLayout) getLayoutInflater().inflate(R.layout.single_image_view_picture_info_layout, null);
            initFlipperElement(previousImageInfo, prevLay);
            picturesFlipper.addView(prevLay, 0);


            LinearLayout nextLay = (LinearLayout) picturesFlipper.getChildAt(3);
            picturesFlipper.removeView(nextLay);
            
            // showPrevious had moved the display to index 0. After the insert that view sits at
            // index 1, so this keeps the new current picture on screen.
            picturesFlipper.setDisplayedChild(1);
            
            // With toWhere set to PREV, the single-slot task loads only the new previous bitmap
            // into prevLay; nothing is loaded when the start has been reached.
            if (previousImageInfo != null) {
                if (currentLoadingTask != null && !currentLoadingTask.isCancelled()) {
                    currentLoadingTask.cancel(true);
                }
            	currentLoadingTask = new LoadingTask(prevLay);
            	currentLoadingTask.execute((Void) null);
            }        	
            
	    	// Moving left makes the next button valid unless the loader reports the end. The
	    	// previous button is only ever disabled here; showNextImage enables it again.
	    	View next = findViewById(R.id.single_image_view_go_next_image);
	    	if(loader.atEnd())
	        	next.setEnabled(false);
	    	else
	    		next.setEnabled(true); 
	    	if(loader.atBeginning()) {
		    	View prev = findViewById(R.id.single_image_view_go_previous_image);
	        	prev.setEnabled(false);
	    	}
		}
    }
     
    public void showNextImage(View v) {
    	// Same guards as showPreviousImage. A missing next picture is reported through the
    	// INET_REQUIRED dialog instead of being silently ignored.
    	if(!picturesFlipper.isFlipping() 
    			&& currentLoadingTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
	    	if(nextImageInfo != null) {
		            picturesFlipper.setInAnimation(FlippingAnimation.inFromRightAnimation());
		            picturesFlipper.setOutAnimation(FlippingAnimation.outToLeftAnimation());
		            picturesFlipper.showNext();
		            
		            // The previous slot's bitmap is freed because that layout is dropped below.
		            // Then each model moves one slot to the left.
		            recyclePhoto(previousImageInfo);
                    previousImageInfo = currentImageInfo;
                    currentImageInfo = nextImageInfo;
                    
		            this.loader.stepRight();
		            nextImageInfo = this.loader.getNextImageInfo();
		            
		            toWhere = NEXT;
		            LinearLayout nextLay = (LinearLayout) getLayoutInflater().inflate(R.layout.single_image_view_picture_info_layout, null);
                    initFlipperElement(nextImageInfo, nextLay);
		            
		            
		            // After showNext the display is at index 2 among [old prev, old curr, old
		            // next]. Removing index 0 and then old curr leaves [old next]. Re-adding old
		            // curr at 0 gives [old curr, old next], and displaying index 1 keeps the new
		            // current picture shown.
		            LinearLayout prevLay = (LinearLayout) picturesFlipper.getChildAt(1);
		            picturesFlipper.removeViewAt(0);
		            picturesFlipper.removeView(prevLay);
		            picturesFlipper.addView(prevLay, 0);
		            picturesFlipper.setDisplayedChild(1);
		            
		            // Appends the freshly filled layout as the third child, restoring the
		            // three-slot invariant.
		            picturesFlipper.addView(nextLay, 2);
		            
		            // With toWhere set to NEXT, only the new next bitmap is loaded; at the end
		            // there is nothing to load.
		            if (nextImageInfo != null) {
		                if (currentLoadingTask != null && !currentLoadingTask.isCancelled()) {
		                    currentLoadingTask.cancel(true);
		                }
	                	currentLoadingTask = new LoadingTask(nextLay);
	                	currentLoadingTask.execute((Void) null);
	                }	            
		            
		            View prev = findViewById(R.id.single_image_view_go_previous_image);
		            if(loader.atBeginning())
		            	prev.setEnabled(false);
		            else
		            	prev.setEnabled(true);
		            if(loader.atEnd()) {
		            	View next = findViewById(R.id.single_image_view_go_next_image);
		            	next.setEnabled(false);
		            }
		        } else
		        	showDialog(INET_REQUIRED);
    	}
    }  
        
    @Override
    protected abstract Dialog onCreateDialog(int id);

    /**
     * Fills one info layout from a model. A null model yields a layout whose only added content is
     * a "No pictures available" label. Each call adds a new rating bar, so a layout should be
     * filled only once.
     */
    private void initFlipperElement(PetImageElementModel picInfo, LinearLayout picInfoLay) {
    	if (picInfo != null) {
	        TextView votesNumView = (TextView) picInfoLay.findViewById(R.id.single_image_view_votes_num_view);
	        LinearLayout generalRatingLayout = (LinearLayout) picInfoLay.findViewById(R.id.single_image_view_gen_rating);
	        TextView username = (TextView) picInfoLay.findViewById(R.id.single_image_view_username);
	        TextView petname = (TextView) picInfoLay.findViewById(R.id.single_image_view_petname);
	        TextView view  = (TextView) picInfoLay.findViewById(R.id.pet_name); 
	        PetsRatingBar generalRatingBar = new PetsRatingBar(this, true);	        
	        generalRatingLayout.addView(generalRatingBar);
	        TextView generalRatingTextView = (TextView) picInfoLay.findViewById(R.id.single_image_view_gen_rating_title);
	        
	        votesNumView.setText("Votes : " + picInfo.getVotes());
	        // %.1f rounds to one decimal using the default locale, e.g. 3.46 becomes "3.5/5,0",
	        // and the separator may be a comma.
	        generalRatingTextView.setText("General rating: " + String.format("%.1f", picInfo.getGeneralRating())+ "/5,0");
	        
	        generalRatingBar.setRating(picInfo.getGeneralRating());
	        
	        String user=picInfo.getUsername(); 
	        String pet=picInfo.getPetname();
	        Button iMagic = (Button) picInfoLay.findViewById(R.id.iMagic);
	        // A model with a username is a user upload. The view with the username id gets the pet
	        // line, the one with the petname id gets the uploader line, and the iMagic button
	        // carries the original link as its tag.
	        if(user != null ) {
	        	if(pet != null)
	        		username.setText("That is "+pet);
	        	else 
	        		username.setVisibility(View.GONE);
	        	petname.setText("Uploaded by "+user);
	        	// A null tag makes iMagic(View) fall back to the bitmap already shown instead of
	        	// fetching the original.
	        	if (picInfo.getOrigLink()!=null)
	        		iMagic.setTag(picInfo.getOrigLink());
	        	else 
	        		iMagic.setTag(null);
	        } else {
	        	// Pictures with no uploader are credited to the app and offer no editing button.
	        	iMagic.setVisibility(View.GONE);
	        	petname.setText("Picture was uploaded by \n"+settings.getAppName());
	        	}
	        } else {
    		TextView t = new TextView(this);
    		t.setText("No pictures available");
    		picInfoLay.addView(t);
    	}
    }
    
    /**
     * Builds the initial three layouts from the loader's current position, so the loader must
     * already be set.
     */
    protected void initializeActivityElements() {
    	LinearLayout currLay = (LinearLayout)getLayoutInflater().inflate(R.layout.single_image_view_picture_info_layout, null);
    	LinearLayout prevLay = (LinearLayout)getLayoutInflater().inflate(R.layout.single_image_view_picture_info_layout, null);
    	LinearLayout nextLay = (LinearLayout)getLayoutInflater().inflate(R.layout.single_image_view_picture_info_layout, null);
    	// Indexed by the slot constants so LoadingTask's three-slot constructor reads each layout
    	// from the matching slot.
    	LinearLayout[] layouts = new LinearLayout[3];
    	layouts[CURR] = currLay;
    	layouts[PREV] = prevLay;
    	layouts[NEXT] = nextLay;
        
        // All three models are taken before any layout is filled, so null neighbours at either end
        // yield the placeholder label.
        currentImageInfo = this.loader.getCurrentImage();
        nextImageInfo = this.loader.getNextImage();
        previousImageInfo = this.loader.getPreviousImage();
                
        // Fill layouts according to the appropriate images
        initFlipperElement(currentImageInfo, currLay);
        initFlipperElement(previousImageInfo, prevLay);
        initFlipperElement(nextImageInfo, nextLay);
        
        // add views with layouts filled with previous, current and next elements
        picturesFlipper.addView(prevLay, PREV);
        picturesFlipper.addView(currLay, CURR);
        picturesFlipper.addView(nextLay, NEXT);
        
        // load current, previous and next images in async task
        if (currentLoadingTask != null && !currentLoadingTask.isCancelled()) {
            currentLoadingTask.cancel(true);
        }
        // The three-slot task loads all bitmaps at once, so toWhere is not consulted for this
        // load.
        currentLoadingTask = new LoadingTask(layouts);
		currentLoadingTask.execute((Void) null);
        
        // Shows the middle layout, the current picture.
        picturesFlipper.setDisplayedChild(1);
        
        // Buttons start enabled from the layout and are disabled here only at the ends of the set.
        if (loader.atBeginning()) {
            View prevButton = findViewById(R.id.single_image_view_go_previous_image);
        	prevButton.setEnabled(false);
        }
        if (loader.atEnd()) {
            View nextButton = findViewById(R.id.single_image_view_go_next_image);
        	nextButton.setEnabled(false);
        }
    }

    public void sendViaEMail(View v) {
               // Unlike the other sharing actions this one does not check storage first; it relies
               // on insertImage returning null and showing a toast on failure.
               Uri pictureUri = insertImage(this.currentImageInfo.getPicture(), "photo");
               if (pictureUri == null)
                   return;
               Intent emailIntent = new Intent(Intent.ACTION_SEND); 
               emailIntent.setType("image/png");
               // NEW_TASK makes the chooser and the mail app start in their own task.
               emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               
               // Image to be sent
               emailIntent.putExtra(Intent.EXTRA_STREAM,pictureUri);

               startActivity(Intent.createChooser(emailIntent, "Send mail..."));  
    }

	public void setAs(View v) {
    	// Storage must be writable because the picture is first written to the media store. The
    	// millisecond timestamp title gives each insert its own name.
    	if (ImageSendHelper.hasExternalStorageWritable()) {
	    	Bitmap toSet = currentImageInfo.getPicture();
	        Uri uri = insertImage(toSet, "" + System.currentTimeMillis());
	        if (uri == null)
	            return;
	        ImageSendHelper.attachWithChooser(this, uri);
    	} else
			showDialog(SDCARD_ABSENT);
    }

	public void share(View v) {
		if (ImageSendHelper.hasExternalStorageWritable()) {
	        Bitmap toSet = currentImageInfo.getPicture();
	        Uri uri = insertImage(toSet, "" + System.currentTimeMillis());
	        if (uri == null)
	            return;
	        ImageSendHelper.sendWithChooser(this, uri);
		} else
			showDialog(SDCARD_ABSENT);
		
	}

	/**
	 * Puts the picture into the media store; null, with a message to the user, when it can't.
	 */
	private Uri insertImage(Bitmap picture, String title) {
		// Returns the new entry's content URI as a string, or null when the insert fails.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), picture, title, null);
		if (path == null) {
			Toast.makeText(this, getString(R.string.FAILED_LOADING), Toast.LENGTH_SHORT).show();
			return null;
		}
		return Uri.parse(path);
	}

	public void setAsWallpaper(View v) {
		try {
	        // Sets the in-memory bitmap directly, so no storage check or media store entry is
	        // needed.
	        WallpaperManager.getInstance(this).setBitmap(this.currentImageInfo.getPicture());
	        Toast.makeText(this, "This picture was set as a wallpaper", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e("SingleImageViewBuiltInActivity", e.getMessage() == null ? e.getClass().getName() : e.getMessage());
			Toast.makeText(this, "This picture could not be set as a wallpaper", Toast.LENGTH_SHORT).show();
		}		
	};
	
	public void saveImage(View v) {
		// The media store URI shown in the toast is the saved location; nothing is written when
		// storage is not writable.
		if (ImageSendHelper.hasExternalStorageWritable()) {
	        Bitmap toSave = currentImageInfo.getPicture();
	        Uri uri = insertImage(toSave, "" + System.currentTimeMillis());
	        if (uri == null)
	            return;
	        Toast.makeText(this, "Picture was saved as " + uri.toString(), Toast.LENGTH_LONG).show();
		} else 
			Toast.makeText(this, "Storage to save a picture is not available", Toast.LENGTH_LONG).show();
	};
    
    //set vote in voteBar 
	public abstract void setRating(View v);
    
    @Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Each prediction carries a gesture name from the raw gesture library and a score.
        ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
        
        // We want at least one prediction
        if (predictions.size() > 0) {
            for (Prediction prediction : predictions) {
                // We want at least some confidence in the result
                if (prediction.score > 1.0) {
                    if (prediction.name.equals("left_to_right")) {
                        showPreviousImage(null);
                        break;
                    } else if (prediction.name.equals("right_to_left")) {
                        showNextImage(null);
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        // Fades between activities on both arrival and departure.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Log.d(getClass().getName(), "onResume() " + wasCalledFromBuiltIn);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Log.d(getClass().getName(), "onPause() " + wasCalledFromBuiltIn);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        Log.d(getClass().getName(), "onDestroy() " + wasCalledFromBuiltIn);
    	// Cancelling first stops a running load from delivering bitmaps to views that are being
    	// torn down.
    	if (currentLoadingTask != null) {
            currentLoadingTask.cancel(true);
    	}
    	// Releases drawables still attached to the view tree before the three bitmaps are
    	// recycled.
    	BitmapManager.unbindDrawables(this.gestureOverlayView, findViewById(R.id.single_image_view_image_lay));
    	recyclePhoto(currentImageInfo);
    	recyclePhoto(previousImageInfo);
    	recyclePhoto(nextImageInfo);    	
    }
    
    /**
     * Recycles the model's bitmap and clears the reference, so a later call with the same model
     * does nothing.
     */
    private void recyclePhoto(PetImageElementModel formerPhoto) {
    	if (formerPhoto != null && formerPhoto.getPicture() != null) {
    		formerPhoto.getPicture().recycle();
    		formerPhoto.setPicture(null);
    	}
    }

	protected void initOldMenu(Uri data) {
	}
	
	/**
	 * Sends the current picture's details and the image returned from editing to FacebookMenu. The
	 * two modes differ only in the extra "Fb" key, present only in Facebook mode. The pet and
	 * theme ids are sent as strings.
	 */
	protected void initMenu(boolean fb, Uri data) {
		PetImageElementModel info = this.currentImageInfo;
    	String petname = info.getPetname();   // pick name of pet
    	String origLink = info.getOrigLink();
    	String petId = String.valueOf(info.getPetId());
    	String themeId = String.valueOf(info.getThemeId());
    	if (fb) {
	    	Intent FacebookInfoMenu=new Intent(this, FacebookMenu.class);
			FacebookInfoMenu.setData(data);
	    	FacebookInfoMenu.putExtra("petname", petname);
	    	FacebookInfoMenu.putExtra("block", true);
	    	// The original link is converted by a fresh FacebookMenu instance before being passed
	    	// on.
	    	FacebookInfoMenu.putExtra("origLink", new FacebookMenu().genericLinkToLoad(origLink));
	    	FacebookInfoMenu.putExtra("petId", petId);
	    	FacebookInfoMenu.putExtra("themeId", themeId);
	    	FacebookInfoMenu.putExtra("Fb", "");
	    	startActivity(FacebookInfoMenu);
    	} else { Intent FacebookInfoMenu=new Intent(this, FacebookMenu.class);
				FacebookInfoMenu.setData(data);
		    	FacebookInfoMenu.putExtra("petname", petname);
		    	FacebookInfoMenu.putExtra("block", true);
		    	FacebookInfoMenu.putExtra("origLink", new FacebookMenu().genericLinkToLoad(origLink));
		    	FacebookInfoMenu.putExtra("petId", petId);
		    	FacebookInfoMenu.putExtra("themeId", themeId);
		    	startActivity(FacebookInfoMenu);
    	}
    	// The viewer closes once the menu is started, so returning does not come back here.
    	finish();
	}
			
	/**
	 * Loads bitmaps off the UI thread into either one slot after paging or all three slots at
	 * start. The array length selects the mode in every step.
	 */
	public class LoadingTask extends AsyncTask<Void, Void, Bitmap[]> {
		
    	ProgressBar[] progresses;
    	ImageView[] images;
		
		/**
		 * Single-slot form used after paging; which bitmap it fetches is decided by toWhere when
		 * it runs.
		 */
		public LoadingTask(LinearLayout lay) {
			this.progresses = new ProgressBar[1];
			this.images = new ImageView[1];

			this.progresses[0] = (ProgressBar) lay.findViewById(R.id.single_image_view_progress);
			this.images[0] = (ImageView) lay.findViewById(R.id.single_image_view_image);
		}
		
		/**
		 * Three-slot form whose arrays use the PREV, CURR and NEXT indexes, matching the layouts
		 * array.
		 */
		public LoadingTask(LinearLayout[] layouts) {
			if (layouts.length == 3) {
				this.progresses = new ProgressBar[3];
				this.images = new ImageView[3];
				
				this.progresses[CURR] = (ProgressBar) layouts[CURR].findViewById(R.id.single_image_view_progress);
				this.progresses[NEXT] = (ProgressBar) layouts[NEXT].findViewById(R.id.single_image_view_progress);
				this.progresses[PREV] = (ProgressBar) layouts[PREV].findViewById(R.id.single_image_view_progress);				
				this.images[CURR] = (ImageView) layouts[CURR].findViewById(R.id.single_image_view_image);
				this.images[NEXT] = (ImageView) layouts[NEXT].findViewById(R.id.single_image_view_image);
				this.images[PREV] = (ImageView) layouts[PREV].findViewById(R.id.single_image_view_image);
			}
		}
		
		@Override
		public void onPreExecute() {
			// Shows spinners and hides the images until onPostExecute swaps them back.
			for (ProgressBar progress : this.progresses) {
				progress.setVisibility(View.VISIBLE);
			}
			for (ImageView image : this.images) {
				image.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public Bitmap[] doInBackground(Void...voids) {
			// Reads the outer loader and models directly, so those must not be swapped while the
			// task runs. Each bitmap is also stored on its model so sharing, recycling and paging
			// can reach it later.
			Bitmap[] pictures = new Bitmap[this.progresses.length];
			
			if (pictures.length == 1) {
		        // For CURR only the bitmap is returned; currentImageInfo is not updated in this
		        // branch.
		        if (toWhere == CURR)
		        	pictures[0] = loader.getCurrentImageBitmap();
		        if (toWhere == PREV) {
		        	pictures[0] = loader.getPreviousImageBitmap();
			        if (previousImageInfo != null)
			        	previousImageInfo.setPicture(pictures[0]);
		        }
		        if (toWhere == NEXT) {
		        	pictures[0] = loader.getNextImageBitmap();
		            if (nextImageInfo != null)
		                nextImageInfo.setPicture(pictures[0]);
		        }
			} else if (pictures.length == 3) {
				pictures[CURR] = loader.getCurrentImageBitmap();
		        pictures[NEXT] = loader.getNextImageBitmap();
		        pictures[PREV] = loader.getPreviousImageBitmap();
		        
		        
		        if (previousImageInfo != null)
		        	previousImageInfo.setPicture(pictures[PREV]);
		        if (currentImageInfo != null)
		        	currentImageInfo.setPicture(pictures[CURR]);
		        if (nextImageInfo != null)
		            nextImageInfo.setPicture(pictures[NEXT]);
			}
	        return pictures;
		}
		
		@Override
		public void onPostExecute(Bitmap[] pictures) {
			if(pictures.length == 1) {
				// A null bitmap is shown as blank when the loader reports an empty photo set.
				// Otherwise a null bitmap means the load failed and the spinner stays visible.
				if(pictures[0] != null || loader.hasEmptyPhotoSet()){
					images[0].setImageBitmap(pictures[0]);
					progresses[0].setVisibility(View.INVISIBLE);
					images[0].setVisibility(View.VISIBLE);
				} else {
					showDialog(LOADING_FAILED);
				}
			} else if (pictures.length == 3) {
				// Only the current picture decides failure; a null previous or next bitmap just
				// leaves that slot blank.
				if (pictures[CURR] == null && !loader.hasEmptyPhotoSet()) {
					// Could not load picture
					showDialog(LOADING_FAILED);
				} else {
					images[CURR].setImageBitmap(pictures[CURR]);
					progresses[CURR].setVisibility(View.INVISIBLE);
					images[CURR].setVisibility(View.VISIBLE);
					images[NEXT].setImageBitmap(pictures[NEXT]);
					progresses[NEXT].setVisibility(View.INVISIBLE);
					images[NEXT].setVisibility(View.VISIBLE);
					images[PREV].setImageBitmap(pictures[PREV]);
					progresses[PREV].setVisibility(View.INVISIBLE);
					images[PREV].setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void iMagic(View v) throws FileNotFoundException{
		// The tag is the original link set in initFlipperElement, or null when the picture has
		// none.
		if(v.getTag() != null ) {
			 new iMagicStarter((String)v.getTag(), this).execute();			
		} else {
			new iMagicStarter(null, this).execute();			
		}
	}
	
 	
	/**
	 * Fetches the URL, allowing the connection's cache. Depending on the content handler the
	 * result is either a ready Bitmap or a stream to decode. Returns null on a malformed URL, an
	 * I/O error, an undecodable stream or any other content type.
	 */
	public Bitmap getBitmapCashed(String url) {

		try {
			URL img_value = new URL(url);
			URLConnection connection = img_value.openConnection();
			connection.setUseCaches(true);
			Object response = connection.getContent();
			Bitmap bitmap;
			if (response instanceof Bitmap) {
				bitmap = (Bitmap) response;
				if (bitmap != null)
					return bitmap;
			}
			if (response instanceof InputStream) {

				bitmap = BitmapFactory.decodeStream((InputStream) response);
				((InputStream) response).close();
				if (bitmap != null)
					return bitmap;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e)	{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Filled from settings by initPicasaConstants during onCreate and used by iMagicStarter to
	 * create the picture-service client.
	 */
	private String Login;
	private String Pass;
	
	/**
	 * Shows a wait dialog, fetches the full original picture in the background and writes it to a
	 * file in the external cache. The bitmap and file URI then go to the helper's app-chooser
	 * dialog. Without a link, or when the fetch fails, only a copy of the displayed bitmap is
	 * passed and uri stays null.
	 */
	private class iMagicStarter extends AsyncTask<Void, String, Boolean> {
    	private Bitmap bitmap;
    	private Uri uri;
	  	private ProgressDialog pleaseWait;
	  	private String origLink;
	  	private Activity activity;
	  	
	  	iMagicStarter(String origLink, Activity activity) {
    		this.origLink = origLink;
    		this.activity = activity;
	  	}
	  	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread in onPreExecute and dismissed in onPostExecute.
			pleaseWait = ProgressDialog.show(SingleImageViewActivityBase.this, "Wait", "loading data");
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			RunImageApplicationHelperAndRecycleBitmap
			.showDialog(SingleImageViewActivityBase.this, bitmap, uri, settings.getImagicSendConst(), settings.getMinVersionImagic(), 
					settings.getMinVersionFaceInCard(), settings.getMinVersionImontage(), settings.getMinVersionIcollage());
			pleaseWait.dismiss();
		}
		
	    @Override
	    protected Boolean doInBackground(Void... arg0) {
				bitmap = null;
				if(origLink != null) {
		    		try {
						// The client is created before the original URL is fetched. An IOException
						// anywhere in this block leaves bitmap and uri as they were when it was
						// thrown.
						PicasaLogin.createClient(Login, Pass);
						bitmap = getBitmapCashed(InternetImagesLoader.generateOriginalURL(origLink));			            	
			        	File cacheDir = activity.getExternalCacheDir();
			        	// The timestamp suffix gives each export its own cache file name.
			        	File file = new File(cacheDir, "edited" + System.currentTimeMillis());
			        	uri = BitmapHelper.saveBitmap(activity, bitmap, file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Copying gives the receiver a separate immutable ARGB_8888 bitmap, so the
				// displayed one is not shared with it.
				if (bitmap == null && currentImageInfo.getPicture() != null) bitmap = currentImageInfo.getPicture().copy(Bitmap.Config.ARGB_8888, false);
				
	    	// The Boolean result carries nothing; onPostExecute reads the bitmap and uri fields
	    	// instead.
	    	return null;
	    }
	}
		
   /**
    * Needs settings, so onCreate calls it right after creating them.
    */
   void initPicasaConstants() {
		Login = this.settings.getLogin();
		Pass = this.settings.getPass();

   }
}
