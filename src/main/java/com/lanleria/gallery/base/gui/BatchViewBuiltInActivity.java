/*
 * Shows a built-in catalog one batch at a time through the BuiltInPicturesLoader singleton. The
 * navigation methods move the loader, swap in a new currentBatchInfo array and call
 * initializeActivityElements, which redraws. At the last batch, dialog 0 offers
 * BatchViewInternetActivity, started for result under FINALIZATION_REQUIRED. onActivityResult then
 * deletes the catalog and finishes, or reloads at a returned position.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.imageloader.BuiltInPicturesLoader;
import com.lanleria.gallery.base.imageloader.PetImageElementModel;

/** 
 * This class is a view that shows you batch of images in a built-in catalog.
 */

public class BatchViewBuiltInActivity extends BatchViewActivityBase
{	
	//next, initialize activity elements
	private void initializeActivityElements()
	{
		
		// Every navigation path ends here, so the loader must already be at the wanted batch; the
		// back button is enabled only if an earlier batch exists, and is skipped when the layout
		// lacks it.
		View go_previous_button = findViewById(R.id.batch_view_go_previous_image);
	
		if (go_previous_button != null)
		{
			if (loader.canJumpToPreviousBatchBeginning() == false)
			{
				go_previous_button.setEnabled(false);
			}
			else
			{
				go_previous_button.setEnabled(true);
			}
		}
		
		
		// Stores the loader's batch for the current position so setImageBitmaps can draw it and a
		// later move can recycle it.
		currentBatchInfo = loader.popCurrentImagesBatch();
		setImageBitmaps(); // drawing images of the current batch
	}
	
	/**
	 * Does nothing on the first batch. The old array is set aside and the field gets a new empty
	 * BATCH_SIZE array before recyclePhotosBatch runs, so currentBatchInfo never refers to the
	 * batch being recycled.
	 */
	@Override
	public void showPreviousBatch(View view)
	{	
		if (loader.canJumpToPreviousBatchBeginning()==true)
		{
			loader.jumpToPreviousBatchBeginning();
			PetImageElementModel[] formerBatch=currentBatchInfo;
			currentBatchInfo = new PetImageElementModel[UtilConsts.BATCH_SIZE];
			recyclePhotosBatch(formerBatch);
			initializeActivityElements();
		}
	}
	
	/**
	 * Uses the same swap-then-recycle order as showPreviousBatch when a next batch exists.
	 */
	@Override
	public void showNextBatch(View view)
	{
		// no more built-in images: offer to continue with the internet catalog
		if (loader.canJumpToNextBatchBeginning()==false)
		{
			showDialog(0);
			return;		
		}
		
		loader.jumpToNextBatchBeginning();
		
		PetImageElementModel[] formerBatch=currentBatchInfo;
		currentBatchInfo = new PetImageElementModel[UtilConsts.BATCH_SIZE];
		recyclePhotosBatch(formerBatch);
		
		initializeActivityElements();
		
	}
	
	/**
	 * Redraws at the loader's current image after onActivityResult has set it; the old array is
	 * replaced without being passed to recyclePhotosBatch.
	 */
	@Override
	public void showCurrentBatch(View view)
	{
		
		loader.jumpToCurrentBatchBeginning();

		currentBatchInfo = new PetImageElementModel[UtilConsts.BATCH_SIZE];
		
		initializeActivityElements();
		
	}
	
	@Override
	public void show(View view)
	{
		startSingleActivityOfClass(view,SingleImageViewBuiltInActivity.class);
	}
	
	
	/**
	 * From the single-image view, OK gives POSITION_KEY and cancel gives LOADER_KEY or a
	 * FINALIZATION_REQUIRED message; a missing position means image 0. From
	 * BatchViewInternetActivity, OK (its No button or back) deletes the catalog and finishes.
	 * Otherwise it reloads at POSITION_KEY, or at image 0 without data, as its Yes button returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_POSITION) {
			if (resultCode == Activity.RESULT_OK) {
	
				loader.setCurrentImageNumber(data.getIntExtra(UtilConsts.POSITION_KEY, 0));
				showCurrentBatch(null);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				int intentMessage = data.getIntExtra(UtilConsts.INTENT_MESSAGE_KEY, -1);
				if (intentMessage == UtilConsts.FINALIZATION_REQUIRED) {
					BuiltInCatalogs.deleteCatalog(getApplicationContext(),
							catalogTitle);
					finish();
				} else {
					loader.setCurrentImageNumber(data.getIntExtra(UtilConsts.LOADER_KEY, 0));
					showCurrentBatch(null);
				}
			}

		} else if (requestCode == UtilConsts.FINALIZATION_REQUIRED) {
			if (resultCode == Activity.RESULT_OK) {
				BuiltInCatalogs.deleteCatalog(getApplicationContext(),
						catalogTitle);
				finish();
			} else {
				if (data != null) {
					loader.setCurrentImageNumber(data.getIntExtra(UtilConsts.POSITION_KEY, 0));
				} else {
				loader.setCurrentImageNumber(0);	
				}
				showCurrentBatch(null);
			}
		}
	}
	
	  /**
	   * Only id 0 builds a dialog; other ids return null. It cannot be dismissed without a choice,
	   * and No leaves the user on the last batch.
	   */
	  @Override
	    protected Dialog onCreateDialog(int id) {
	        AlertDialog alert = null;
	        switch (id)
	        {
	        case 0:
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setMessage("The Internet connection is required to continue. Do you want to allow the Internet connection?")
	                   .setCancelable(false)
	                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	                   {
	                        public void onClick(DialogInterface dialog, int id) 
	                        {	
	                        	Intent startIntent = new Intent(BatchViewBuiltInActivity.this, BatchViewInternetActivity.class);
									startIntent.putExtra(UtilConsts.LOADER_KEY, loader.getCatalogName());
									startIntent.putExtra(UtilConsts.CALLED_FROM_BUILT_IN, true);
									startIntent.putExtra(UtilConsts.SAVE_RECYCLE, true);
									startActivityForResult(startIntent,UtilConsts.FINALIZATION_REQUIRED);
	                        }
	                   })
	                   .setNegativeButton("No", new DialogInterface.OnClickListener() 
	                   {
	                        public void onClick(DialogInterface dialog, int id) 
	                        {
	                             dialog.cancel();
	                        }
	                   });
	            alert = builder.create();
	         
	        }
	        
	     
	        return alert;
	    }
	  
    /**
     * Both init variants ignore their Bundle or Intent and set up the singleton with catalogTitle,
     * which must already be set.
     */
    @Override
	protected void initFieldsBySavedInstanceState(Bundle savedInstanceState, boolean needSort) {	
		loader = BuiltInPicturesLoader.getInstance(this);
		loader.setUpCatalog(catalogTitle, getApplicationContext(), needSort);
    }
    
    @Override
    protected void initFieldsByIntent(Intent intent, boolean needSort) {
    	
    	loader = BuiltInPicturesLoader.getInstance(this);
		loader.setUpCatalog(catalogTitle, getApplicationContext(), needSort);
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UtilConsts.BROADCAST_KILL_BUILT_IN))
				finish();
		}
	};
	
	
	/**
	 * initializeActivityElements needs loader; in this class only the initFields methods assign
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); // calling superclass
		registerReceiver(receiver, new IntentFilter(UtilConsts.BROADCAST_KILL_BUILT_IN));
		this.initializeActivityElements();
		}
	
	  @Override
	    public void onStart() {
	        super.onStart();
	        
	    }
	  
	  @Override
	    public void onDestroy() {
	        unregisterReceiver(receiver);
	        super.onDestroy();  
	    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

}
