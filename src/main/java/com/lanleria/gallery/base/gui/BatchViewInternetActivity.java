/*
 * Shows a catalog loaded over the network, one batch of thumbnails at a time. InitTask opens the
 * connection and sets up the InternetImagesLoader off the main thread, then shows the first batch
 * or a failure dialog. Each batch display starts one asyncThumbLoader per slot; the loader fetches
 * its item into currentBatchInfo and swaps the bitmap into its ImageView. Navigation always
 * cancels running slot tasks before moving the loader, so stale results do not land in the new
 * batch. When opened from BatchViewBuiltInActivity, the result code set here tells that activity
 * whether to delete its catalog.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.imageloader.InternetImagesLoader;
import com.lanleria.gallery.base.imageloader.PetImageElementModel;

public class BatchViewInternetActivity extends BatchViewActivityBase
{
	/**
	 * Batch start last drawn by showCurrentBatchOld; it starts at 0 and only that method reads it.
	 */
	private int formerBatchBeginning;

	
	// we will use only two messages for initialization, batch loading and batch amount
	private static final int INITIALIZATION_FAILED = 1;
	
	private static final int LOADING_FAILED = 2;
	
	private InitTask currentInitTask;
	
	private static final String TAG = "BatchViewPicasaActivity";
	
	/**
	 * One running task per batch slot; an entry is null once cancelled or before the first batch
	 * is drawn.
	 */
	private asyncThumbLoader[] thumbLoaders=new asyncThumbLoader[UtilConsts.BATCH_SIZE];

	/**
	 * Ignored on the first batch; otherwise cancels slot tasks, steps back, updates both arrows
	 * and reloads every slot.
	 */
	@Override
	public void showPreviousBatch(View view) {
		if (this.loader.canJumpToPreviousBatchBeginning() == true)
		{
			stopThumbLoaders();
			
			loader.jumpToPreviousBatchBeginning();
			checkMoveButtons();
			getBatchView((FrameLayout) this.findViewById(R.id.batch_image_view_pictures_batch_frame));

		}
	}

	@Override
	public void showNextBatch(View view) {
		if (this.loader.canJumpToNextBatchBeginning() == true) {
			stopThumbLoaders();
			loader.jumpToNextBatchBeginning();
			checkMoveButtons();
			getBatchView((FrameLayout) this.findViewById(R.id.batch_image_view_pictures_batch_frame));
		}
	}

	/**
	 * Reloads only when the batch start has changed since the last call. For example, with a
	 * recorded start of 12 and the loader still at 12, only the arrows update.
	 */
	public void showCurrentBatchOld(View view) {
		stopThumbLoaders();
		
		loader.jumpToCurrentBatchBeginning();
		checkMoveButtons();
		
		if (formerBatchBeginning != loader.getCurrentBatchBeginning())
		{
			formerBatchBeginning = loader.getCurrentBatchBeginning();
			getBatchView((FrameLayout) this.findViewById(R.id.batch_image_view_pictures_batch_frame));
		}

	}
	
	/**
	 * Always reloads all slots, even when the batch has not changed.
	 */
	@Override
	public void showCurrentBatch(View view) {
		stopThumbLoaders();
		
		loader.jumpToCurrentBatchBeginning();
		checkMoveButtons();
			getBatchView((FrameLayout) this.findViewById(R.id.batch_image_view_pictures_batch_frame));
	}
	
	@Override
	public void show(View view) {
		startSingleActivityOfClass(view, SingleImageViewInternetActivity.class);
	}
	
	
	/**
	 * Only a successful return from the single-image view reloads the batch; other results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_POSITION) {
				showCurrentBatch(null);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); // calling superclass
		
		}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}
    
/**
 * Both init variants read the two flags, then start a new InitTask with needSort set before
 * execute so the background step sees it.
 */
@Override
protected void initFieldsBySavedInstanceState(Bundle savedInstanceState, boolean needSort) {	
	this.wasCalledFromBuiltIn = savedInstanceState.getBoolean(UtilConsts.CALLED_FROM_BUILT_IN, false);
	this.safeRecycling = savedInstanceState.getBoolean(UtilConsts.SAVE_RECYCLE, false);	
	this.currentInitTask = new InitTask();
	currentInitTask.needSort = needSort;
	currentInitTask.execute((Void) null);

}

@Override
protected void initFieldsByIntent(Intent intent, boolean needSort) {
	this.wasCalledFromBuiltIn = intent.getBooleanExtra(UtilConsts.CALLED_FROM_BUILT_IN, false);
	this.safeRecycling = intent.getBooleanExtra(UtilConsts.SAVE_RECYCLE, false);
	this.currentInitTask = new InitTask();
	currentInitTask.needSort = needSort;
	currentInitTask.execute((Void) null);
}

/**
 * Yes either starts BatchViewBuiltInActivity or, when that activity opened this one, just returns
 * to it. In both cases it reports RESULT_CANCELED, restores the catalog, resets the loader's name
 * and clears catalogTitle before finishing. No reports RESULT_OK, which makes a calling
 * BatchViewBuiltInActivity delete its catalog.
 */
@Override
protected Dialog onCreateDialog(int id) {
    AlertDialog alert = null;
    switch (id)
    {
    case INITIALIZATION_FAILED:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("No Internet connection or server is inaccessible. Would you like to look at built in pictures?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
               {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                    	if (wasCalledFromBuiltIn==false)
                    	{
                    		Intent startIntent = new Intent(
									BatchViewInternetActivity.this,
									BatchViewBuiltInActivity.class);
							startIntent.putExtra(UtilConsts.LOADER_KEY, catalogTitle);
							startIntent.putExtra(UtilConsts.SAVE_RECYCLE, safeRecycling);	
							startActivity(startIntent);
                    	}
                    	
                    	
                   
                    	setResult(Activity.RESULT_CANCELED);
               		BuiltInCatalogs.restoreCatalog(getApplicationContext(), catalogTitle);
                    	loader.setCatalogName(UtilConsts.DEFAULT_ALBUM_NAME);
						catalogTitle = null;
						finish();
                    }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener() 
               {
                    public void onClick(DialogInterface dialog, int id) 
                    {
						setResult(Activity.RESULT_OK);
						loader.setCatalogName(UtilConsts.DEFAULT_ALBUM_NAME);
						finish();
                    }
               });
        alert = builder.create();
     
    }
	// The switch case has no break, but it is the last case, so LOADING_FAILED is handled by this
	// separate check; unknown ids return null.
	if (id==LOADING_FAILED)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("No images downloaded. Check connection to the web.").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												finish();
											}
										});

		alert = builder.create();

	}
    
 
    return alert;
}


	/**
	 * Runs once per init call: a progress dialog while connecting, the network work in the
	 * background, then the first batch or a failure dialog on the main thread.
	 */
	public class InitTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		public boolean needSort;

		public void onPreExecute() {
			Log.d("InitTask.onPreExecute", "Before start InitTask");
			dialog = new ProgressDialog(BatchViewInternetActivity.this);
			if(needSort){
				Log.d("InitTask.onPreExecute", "By date");
			}
			else {
				Log.d("InitTask.onPreExecute", "By rating");
			}
			dialog.setMessage("Loading catalog...");
			dialog.show();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Log.d("InitTask.doInBackground", "Before getInstance");
			// Assigns the shared loader field from the background thread; every later use of
			// loader in this activity depends on this.
			loader = InternetImagesLoader.getInstance(getApplicationContext());
			Log.d("InitTask.doInBackground", "Before openConnection");
			assert (loader instanceof InternetImagesLoader);
			// Returns false on a failed connection or a failed catalog setup; both lead to the
			// same failure dialog.
			if (!((InternetImagesLoader) loader)
					.openInternetConnection(getApplicationContext())) 
			{
				Log.e("BatchViewPicasaActivity",
						"PicasaImagesLoader.openInternetConnection failed");
				return false;
			} else {
				Log.d("InitTask.doInBackground", "Before setUpCatalog");
				if (loader.setUpCatalog(catalogTitle, getApplicationContext(), needSort)) {
					Log.d("InitTask.doInBackground", "After setUpCatalog");

					return true;
				} else
					return false;
			}
		}

		public void onPostExecute(Boolean res) {
			Log.d("InitTask.onPostExecute", "Before start LoadingTask");
			final ProgressDialog dial = dialog;
			dialog.dismiss();
			dialog = null;

			if (res.equals(false)) {
				if (dial.isShowing()) {
					dial.dismiss();
				}
				
				// The fallback dialog is offered only when the settings allow built-in images;
				// otherwise the user only sees the no-images message.
				if (settings.getIsBuiltinEnabled())
					showDialog(INITIALIZATION_FAILED);
					else
					{
					showDialog(LOADING_FAILED);
					}
				;
			} else {
				// Resets the loader to the start before the first batch is drawn.
				loader.jumpToBegining();
				showCurrentBatch((FrameLayout) findViewById(R.id.batch_image_view_pictures_batch_frame));
				Log.d("InitTast.onPostExecute", "After start LoadingTask");
			}
		}
	}

	/**
	 * Wraps an action in an otherwise empty Intent and broadcasts it.
	 */
	private void sendBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}
	
	/**
	 * When opened from BatchViewBuiltInActivity, back reports RESULT_OK, so that activity deletes
	 * its catalog and finishes. The init task and slot tasks are cancelled before the activity
	 * closes.
	 */
	@Override
	public void onBackPressed() {
		if (wasCalledFromBuiltIn == true) {
			Intent i = new Intent();
			i.putExtra(UtilConsts.INTENT_MESSAGE_KEY, UtilConsts.FINALIZATION_REQUIRED);
			setResult(Activity.RESULT_OK);
		}

		if (currentInitTask != null)
			currentInitTask.cancel(true);

		stopThumbLoaders();
		super.onBackPressed();
	}
	
	/**
	 * Up to 12 slots are wired in layout order. BATCH_SIZE must not exceed 12, or indexing past
	 * the arrays throws inside the try.
	 */
	private void getBatchView(FrameLayout batchImageView) {

		try {

		
		
			ImageView[] images = {(ImageView) batchImageView.findViewById(R.id.batch_view_1), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_2), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_3),
					(ImageView) batchImageView.findViewById(R.id.batch_view_4), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_5), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_6),
					(ImageView) batchImageView.findViewById(R.id.batch_view_7), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_8), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_9),
					(ImageView) batchImageView.findViewById(R.id.batch_view_10), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_11), 
					(ImageView) batchImageView.findViewById(R.id.batch_view_12)};
			
			ProgressBar[] progress_bars = {(ProgressBar) batchImageView.findViewById(R.id.progress_bar_1), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_2), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_3),
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_4), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_5), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_6),
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_7), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_8), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_9),
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_10), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_11), 
					(ProgressBar) batchImageView.findViewById(R.id.progress_bar_12)};
		
		
		
			// Any exception in this loop stops starting the remaining slots and is only logged;
			// tasks already started keep running.
			for (int i = 0; i < UtilConsts.BATCH_SIZE; i = i + 1) {
						if (thumbLoaders[i] != null) {
							thumbLoaders[i].cancel(true);
							thumbLoaders[i] = null;
						}

						thumbLoaders[i] = new asyncThumbLoader(images[i],progress_bars[i], i); 

						thumbLoaders[i].execute();
					}
		} catch (Exception e) {
			Log.e(TAG, "tpp many async tasks");
		}

	}
	
	void stopThumbLoaders() {
		for (int i = 0; i < UtilConsts.BATCH_SIZE; i++){			
					if (thumbLoaders[i] != null) {
						thumbLoaders[i].cancel(true);
						thumbLoaders[i] = null;

					}
		}
	}

	/**
	 * Hides as well as disables an arrow when the loader cannot move that way; unlike the next
	 * arrow, the previous arrow is assumed to be in the layout.
	 */
	void checkMoveButtons()
	{
		View prev_button = findViewById(R.id.batch_view_go_previous_image);

			if (this.loader.canJumpToPreviousBatchBeginning() == false) {
				prev_button.setEnabled(false);			
				prev_button.setVisibility(View.INVISIBLE);
			} else {
				prev_button.setEnabled(true);
				prev_button.setVisibility(View.VISIBLE);
			}

		View next_button = findViewById(R.id.batch_view_go_next_image);
		
		if (next_button!=null)
		{
			if (this.loader.canJumpToNextBatchBeginning() == false) {
				next_button.setEnabled(false);			
				next_button.setVisibility(View.INVISIBLE);
			} else {
				next_button.setEnabled(true);
				next_button.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	 // loads one item of the batch in the background and shows its thumbnail
	 public class asyncThumbLoader extends AsyncTask<Object, String, Boolean> {


		   private ImageView view;
		   private int place;
		   ProgressBar progress_bar;
		   private PetImageElementModel formerItem;
		   
		   private Bitmap oldBitmap;
		   
		   @Override
			protected void onPreExecute()
			{
			view.setVisibility(View.INVISIBLE);	
			view.setImageDrawable(null);
			progress_bar.setVisibility(ProgressBar.VISIBLE);
			super.onPreExecute();
			}
		   
		 	

		   
			private asyncThumbLoader(ImageView vw, ProgressBar progressBar, int pl) { // view to load the picture into
				view = vw;
				place = pl;
				progress_bar=progressBar;
				
				
			}

			
			@Override
			protected Boolean doInBackground(Object... params) {
				
				formerItem = currentBatchInfo[place];
				currentBatchInfo[place] = loader.getBatchItem(place);
				
				return null; 
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The new bitmap is shown only if it exists and is not recycled. The former bitmap
				// is recycled after setImageBitmap, so the view never draws a recycled one. If the
				// new item fails, the view stays hidden and the former bitmap is left alone.
				if (currentBatchInfo[place] != null && currentBatchInfo[place].getPicture() != null && !currentBatchInfo[place].getPicture().isRecycled()) {
					
					view.setImageBitmap(currentBatchInfo[place].getPicture());
					
					if (formerItem!=null && formerItem.getPicture() !=null)
					{
					formerItem.getPicture().recycle();
					formerItem=null;
					}
					view.setVisibility(View.VISIBLE);
				}
				
				progress_bar.setVisibility(View.INVISIBLE);
				super.onPostExecute(result);

			}
			
			@Override
			protected void onCancelled() {
				view.setVisibility(View.INVISIBLE);
				view.setImageDrawable(null);
				super.onCancelled();
			}

		}
	
}
