/*
 * Shows the pictures of a built-in catalog one at a time, using the shared loader from
 * BuiltInPicturesLoader.getInstance. onCreate registers a receiver so that a kill broadcast closes
 * the screen, and onDestroy unregisters it. Back reports the start of the current batch to the
 * caller. Accepting the Internet dialog opens the Internet viewer for the same catalog. When that
 * viewer ends with RESULT_OK, this screen finishes with RESULT_CANCELED and a finalization
 * message, so its own caller can close as well.
 */
package com.lanleria.gallery.base.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BuiltInPicturesLoader;

public class SingleImageViewBuiltInActivity extends SingleImageViewActivityBase {
	/**
	 * Finishes this activity when the kill broadcast arrives. It is only live between
	 * registerReceiver in onCreate and unregisterReceiver in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UtilConsts.BROADCAST_KILL_BUILT_IN)) finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(receiver, new IntentFilter(UtilConsts.BROADCAST_KILL_BUILT_IN));
		initializeActivityElements();
	}

	@Override
	protected void initActivityWithSavedInstanceState(Bundle savedInstanceState) {
		// On restore, the loader is set up again from the saved catalog name. The image position
		// falls back to 0 when it was not saved.
		catalogName = savedInstanceState.getString(UtilConsts.LOADER_KEY);
		loader = BuiltInPicturesLoader.getInstance(this);
		loader.setUpCatalog(catalogName, getApplicationContext(), false);
		loader.setCurrentImageNumber(savedInstanceState.getInt(UtilConsts.POSITION_KEY, 0));
	}

	@Override
	protected void initActivityWithIntent(Intent intent) {
		loader = BuiltInPicturesLoader.getInstance(this);
		// The caller has already set up the singleton loader, so the catalog name is read back
		// from it rather than from intent extras.
		catalogName = loader.getCatalogName();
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
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void showPreviousImage(View view) {
		super.showPreviousImage(view);
	}

	@Override
	public void showNextImage(View view) {
		super.showNextImage(view);
		// Re-enables the next button after the base class has moved forward, so it stays usable
		// whatever state the base class left it in.
		findViewById(R.id.single_image_view_go_next_image).setEnabled(true);
	}

	@Override
	protected void initializeActivityElements() {
		super.initializeActivityElements();
		findViewById(R.id.single_image_view_go_next_image).setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Return the saved position to the caller
		Intent mIntent = new Intent();
		// Reports the first image of the current batch, not the image being shown.
		mIntent.putExtra(UtilConsts.POSITION_KEY, loader.getCurrentBatchBeginning());

		setResult(RESULT_OK, mIntent);
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		case INET_REQUIRED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"The Internet connection is required to continue. Do you want to allow the Internet connection?")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(SingleImageViewBuiltInActivity.this,
									SingleImageViewInternetActivity.class);
							// These extras mark the Internet viewer as opened from here. Its
							// result comes back through onActivityResult under
							// FINALIZATION_REQUIRED.
							intent.putExtra(UtilConsts.LOADER_KEY, loader.getCatalogName());
							intent.putExtra(UtilConsts.CALLED_FROM_BUILT_IN, true);
							intent.putExtra(UtilConsts.SAVE_RECYCLE, true);
							startActivityForResult(intent, UtilConsts.FINALIZATION_REQUIRED);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			break;
		case SDCARD_ABSENT:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage("To perform this operation SD card must be available.").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = builder2.create();
			break;
		default:
			alert = null;
		}
		return alert;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Acts only when the Internet viewer finished with RESULT_OK; any other result leaves this
		// screen open.
		if ((requestCode == UtilConsts.FINALIZATION_REQUIRED) && (resultCode == RESULT_OK)) {
			Intent finIntent = new Intent();
			finIntent.putExtra(UtilConsts.INTENT_MESSAGE_KEY, UtilConsts.FINALIZATION_REQUIRED);
			// RESULT_CANCELED plus the message key lets the caller tell this finalization apart
			// from a normal back press.
			setResult(RESULT_CANCELED, finIntent);
			finish();
		}
	}

	@Override
	public void setRating(View view) {
		// Built-in pictures cannot be rated, so this only shows a toast.
		Toast.makeText(this, "You can vote only for downloaded pictures.", Toast.LENGTH_SHORT).show();
	}
}
