/*
 * Shows the pictures of an Internet catalog one at a time through the shared InternetImagesLoader.
 * Three AsyncTasks do the slow work: setting up the catalog, sending a vote, and fetching the
 * full-size picture to share, attach or use as wallpaper. When the screen is opened from the
 * built-in viewer or restored from saved state, InitTask opens the connection and sets up the
 * catalog before the views are built. Otherwise the catalog the caller prepared is used at once.
 * Each setup and navigation step shows the user's own mark for the current image in the vote bar.
 * If setup fails, a dialog offers a fallback to built-in pictures.
 */
package com.lanleria.gallery.base.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.imageloader.InternetImagesLoader;
import com.lanleria.gallery.base.imageloader.PetImageElementModel;
import com.lanleria.gallery.base.util.ImageSendHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SingleImageViewInternetActivity extends SingleImageViewActivityBase {
	/**
	 * Sets up the catalog behind a progress dialog. requiredImageNumber is the position to jump to
	 * once setup has succeeded.
	 */
	public class InitTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		private int requiredImageNumber;

		public InitTask(int requiredImageNumber) {
			this.requiredImageNumber = requiredImageNumber;
		}

		public InitTask() {
			this(0);
		}

		public void onPreExecute() {
			Log.d("InitTask.onPreExecute", "Before start InitTask");
			dialog = new ProgressDialog(SingleImageViewInternetActivity.this);
			dialog.setMessage("Loading catalog...");
			dialog.show();
		}

		@Override
		public Boolean doInBackground(Void... unused) {
			Boolean isSuccessful = true;
			Log.d("InitTask.doInBackground", "Before getInstance");
			// Assigns the activity's shared loader field from the background thread.
			loader = InternetImagesLoader.getInstance(SingleImageViewInternetActivity.this);
			Log.d("InitTask.doInBackground", "Before openConnection");
			assert loader instanceof InternetImagesLoader;
			// The task succeeds only if the connection opens and setUpCatalog succeeds. The
			// position is applied only in that case.
			if (!((InternetImagesLoader) loader).openInternetConnection(getApplicationContext())) {
				Log.d("InitTask.doInBackground", "PicasaImagesLoader.openInternetConnection() failed");

				isSuccessful = false;
			} else {
				Log.d("InitTask.doInBackground", "Before setUpCatalog");
				if (!loader.setUpCatalog(catalogName, getApplicationContext(), false)) {
					Log.d("InitTask.doInBackground", "PicasaImagesLoader.setUpCatalog() failed");
					isSuccessful = false;
				} else {
					loader.setCurrentImageNumber(requiredImageNumber);
					Log.d("InitTask.doInBackground", "After setUpCatalog");
				}
			}

			return isSuccessful;
		}

		public void onPostExecute(Boolean res) {
			Log.d("InitTask.onPostExecute", "Before start LoadingTask");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// On failure the INITIALIZATION_FAILED dialog is shown, and both of its buttons finish
			// the activity. On success the views are built.
			if (res.equals(false)) {
				showDialog(INITIALIZATION_FAILED);
			} else {
				initializeActivityElements();
				Log.d("InitTast.onPostExecute", "After start LoadingTask");
			}
		}
	}

	/**
	 * Fetches the current full-size bitmap in the background, then shares it, hands it to an
	 * attach chooser, or sets it as wallpaper, depending on typeOfTask.
	 */
	public class LoadOrigTask extends AsyncTask<Void, Void, Boolean> {
		public static final int TYPE_SHARE = 0;
		public static final int TYPE_SET = 1;
		public static final int TYPE_SET_WALLPAPER = 2;
		private ProgressDialog dialog;
		private Bitmap toSet;
		private Uri uri;
		private Context context;
		private int typeOfTask;

		LoadOrigTask(Context context, int typeOfTask) {
			this.context = context;
			this.typeOfTask = typeOfTask;
		}

		@Override
		protected void onPreExecute() {
			Log.d("InitTask.onPreExecute", "Before start InitTask");
			dialog = new ProgressDialog(SingleImageViewInternetActivity.this);
			dialog.setMessage("Loading photo...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean b = false;
			toSet = loader.getCurrentFullBitmap();
			// A null bitmap fails every type of task. Wallpaper uses the bitmap directly, so only
			// share and set-as write a file.
			if (toSet == null || typeOfTask == TYPE_SET_WALLPAPER)
				return toSet != null;

			File cacheDir = context.getExternalCacheDir();
			// The PNG goes into the external cache directory and is named after the current time
			// in milliseconds, so each run writes a new file.
			File tmpFile = new File(cacheDir, System.currentTimeMillis() + ".png");
			uri = Uri.fromFile(tmpFile);
			try {
				FileOutputStream out = new FileOutputStream(tmpFile.getAbsoluteFile());
				toSet.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				uri = Uri.fromFile(tmpFile);
				// The result becomes true only after compress, flush and close have all finished.
				// Any IOException, including FileNotFoundException, leaves it false, which ends in
				// the FAILED_LOADING toast.
				b = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				b = false;
			} catch (IOException e) {
				e.printStackTrace();
				b = false;
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			Log.d("InitTask.onPostExecute", "Before start LoadingTask");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (res.equals(false)) {
				Toast.makeText(getApplicationContext(), getString(R.string.FAILED_LOADING), Toast.LENGTH_SHORT).show();
			} else {
				// There is no default case, so an unknown type does nothing after a successful
				// load.
				switch (typeOfTask) {
				case TYPE_SHARE:
					ImageSendHelper.sendWithChooser(context, uri);
					break;
				case TYPE_SET:
					ImageSendHelper.attachWithChooser(context, uri);
					break;
				case TYPE_SET_WALLPAPER:
					try {
						// Runs on the UI thread. A failure only shows a toast.
						WallpaperManager.getInstance(context).setBitmap(toSet);
						Toast.makeText(context, getString(R.string.SetWallpaperSuccess), Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Log.e("SingleImageViewBuiltInActivity", e.getMessage() == null ? e.getClass().getName() : e.getMessage());
						Toast.makeText(context, "This picture could not be set as a wallpaper", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}

	}

	/**
	 * Sends the user's mark. On success it copies the returned vote count and general rating into
	 * currentImageInfo and refreshes the display.
	 */
	public class VotingTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		private float rating;

		public VotingTask(float rating) {
			this.rating = rating;
		}

		@Override
		protected void onPreExecute() {
			Log.d("VotingTask.onPreExecute", "Before start VotingTask");
			dialog = new ProgressDialog(SingleImageViewInternetActivity.this);
			dialog.setMessage("Sending data...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Boolean res = false;
			assert loader instanceof InternetImagesLoader;
			// Returns { votes, general rating } or null on failure
			Number[] newPicParameters = ((InternetImagesLoader) loader).increaseCurrentPhotoRating((int) rating);
			if (newPicParameters != null) {
				// Index 1 holds the general rating and index 0 the vote count. currentImageInfo
				// changes on the background thread, but the views change only in onPostExecute.
				currentImageInfo.setGeneralRating(newPicParameters[1].floatValue());
				currentImageInfo.setVotes(newPicParameters[0].intValue());
				res = true;
			} else
				res = false;
			return res;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (res.equals(false)) {
				Toast.makeText(SingleImageViewInternetActivity.this,
						"You vote can't be taken now. Please, try again later!", Toast.LENGTH_SHORT).show();
			} else {
				updateRating();
				Toast.makeText(SingleImageViewInternetActivity.this, "Thank you for your vote!", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	private static final String TAG = "SingleImageViewPicasaActivity";

	@SuppressWarnings("unused")
	private static final int MAJOR_MOVE = 60;

	@SuppressWarnings("unused")
	private static final int ANIM_DURATION = 400;

	/**
	 * Kept so that onBackPressed can cancel it. It stays null when the screen is opened directly
	 * by an Internet caller.
	 */
	private InitTask currentInitTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initActivityWithSavedInstanceState(Bundle savedInstanceState) {
		loader = InternetImagesLoader.getInstance(this);
		catalogName = savedInstanceState.getString(UtilConsts.LOADER_KEY);
		wasCalledFromBuiltIn = savedInstanceState.getBoolean(UtilConsts.CALLED_FROM_BUILT_IN, false);
		safeRecycling = savedInstanceState.getBoolean(UtilConsts.SAVE_RECYCLE, false);

		// A restore always goes through InitTask, so the connection and catalog are set up again
		// at the saved position, which defaults to 0.
		currentInitTask = new InitTask(savedInstanceState.getInt(UtilConsts.POSITION_KEY, 0));
		currentInitTask.execute((Void) null);
	}

	@Override
	protected void initActivityWithIntent(Intent intent) {
		wasCalledFromBuiltIn = getIntent().getBooleanExtra(UtilConsts.CALLED_FROM_BUILT_IN, false);
		safeRecycling = getIntent().getBooleanExtra(UtilConsts.SAVE_RECYCLE, false);

		loader = InternetImagesLoader.getInstance(this);
		// When opened from the built-in viewer, the catalog name comes from the extras and must be
		// set up here. Otherwise the caller has already prepared the loader.
		if (wasCalledFromBuiltIn) {
			catalogName = getIntent().getStringExtra(UtilConsts.LOADER_KEY);

			currentInitTask = new InitTask(0);
			currentInitTask.execute((Void) null);
		} else {
			catalogName = loader.getCatalogName();
			initializeActivityElements();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void showPreviousImage(View view) {
		super.showPreviousImage(view);
		// After the base class moves back, the vote bar shows the user's stored mark for the new
		// current image.
		int currImgNum = loader.getCurrentImageNumber();
		assert loader instanceof InternetImagesLoader;
		int userMark = ((InternetImagesLoader) loader).getUserMark(currImgNum);
		voteRatingBar.setRating(userMark);
	}

	@Override
	public void showNextImage(View view) {
		super.showNextImage(view);
		// The same mark refresh as in showPreviousImage, this time after moving forward.
		int currImgNum = loader.getCurrentImageNumber();
		assert loader instanceof InternetImagesLoader;
		int userMark = ((InternetImagesLoader) loader).getUserMark(currImgNum);
		voteRatingBar.setRating(userMark);
	}

	public void vote(float rating) {
		new VotingTask(rating).execute((Void) null);
	}

	public void updateRating() {
		// The general-rating views are looked up in child 1 of picturesFlipper, and the bar is
		// taken as the first child of their layout. With a rating of 3.46, the title reads
		// "General rating: 3.5/5,0", using the default locale's decimal separator.
		PetImageElementModel picInfo = currentImageInfo;

		TextView generalRatingTitle = (TextView) picturesFlipper.getChildAt(1).findViewById(
				R.id.single_image_view_gen_rating_title);

		LinearLayout generalRatingLayout = (LinearLayout) picturesFlipper.getChildAt(1).findViewById(
				R.id.single_image_view_gen_rating);
		PetsRatingBar generalRatingBar = (PetsRatingBar) generalRatingLayout.getChildAt(0);
		generalRatingBar.setRating(picInfo.getGeneralRating());
		generalRatingTitle.setText("General rating: " + String.format("%.1f", picInfo.getGeneralRating()) + "/5,0");
	}

	@Override
	protected void initializeActivityElements() {
		super.initializeActivityElements();

		int currImgNum = loader.getCurrentImageNumber();
		assert loader instanceof InternetImagesLoader;
		int userMark = ((InternetImagesLoader) loader).getUserMark(currImgNum);
		voteRatingBar.setRating(userMark);
	}

	@Override
	public void onBackPressed() {
		// The loader is rewound to the batch start before that position is reported or passed on.
		loader.jumpToCurrentBatchBeginning();
		if (currentInitTask != null)
			currentInitTask.cancel(true);
		if (currentLoadingTask != null)
			currentLoadingTask.cancel(true);

		// A normal caller gets the batch beginning back with RESULT_OK.
		if (!wasCalledFromBuiltIn) {
			// Return the saved position to the caller
			Intent mIntent = new Intent();
			mIntent.putExtra(UtilConsts.POSITION_KEY, loader.getCurrentBatchBeginning());

			setResult(RESULT_OK, mIntent);
		} else {
			Intent mIntent = new Intent();
			mIntent.putExtra(UtilConsts.INTENT_MESSAGE_KEY, UtilConsts.FINALIZATION_REQUIRED);
			// RESULT_OK makes the built-in viewer, which started this screen under
			// FINALIZATION_REQUIRED, finish itself. The Internet batch view is then opened at the
			// current batch beginning.
			setResult(RESULT_OK);
			Intent intent = new Intent(SingleImageViewInternetActivity.this, BatchViewInternetActivity.class);
			intent.putExtra(UtilConsts.POSITION_KEY, loader.getCurrentBatchBeginning());
			Log.d(TAG, "BatchBeginning: " + loader.getCurrentBatchBeginning());
			intent.putExtra(UtilConsts.LOADER_KEY, loader.getCatalogName());
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void setRating(View view) {
		Log.d(TAG, "View clicked: " + view.getId());
		// The rating comes from the clicked view's tag, parsed as a string. A missing or
		// non-numeric tag leaves 0, and that value is still shown and sent as the vote.
		int rating = 0;
		try {
			rating = Integer.parseInt((String) view.getTag());
		} catch (Exception ex) {

		}
		voteRatingBar.setRating(rating);
		vote(rating);
	}

	@Override
	public void share(View view) {
		// Sharing writes the picture to the external cache, so it needs writable external storage.
		// Otherwise the SD card dialog is shown.
		if (ImageSendHelper.hasExternalStorageWritable())
			new LoadOrigTask(this, LoadOrigTask.TYPE_SHARE).execute();
		else
			showDialog(SDCARD_ABSENT);
	}

	@Override
	public void setAs(View view) {
		// Set-as needs writable external storage for the same reason as sharing.
		if (ImageSendHelper.hasExternalStorageWritable())
			new LoadOrigTask(this, LoadOrigTask.TYPE_SET).execute();
		else
			showDialog(SDCARD_ABSENT);
	}

	@Override
	public void setAsWallpaper(View view) {
		// No storage check is needed here, because the wallpaper task never writes a file.
		new LoadOrigTask(this, LoadOrigTask.TYPE_SET_WALLPAPER).execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert;
		switch (id) {
		case INITIALIZATION_FAILED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No Internet connection or server is inaccessible. "
					+ "Would you like to look at built in pictures?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// "Yes" opens the built-in batch view only for a non-built-in caller.
							// A built-in caller is already showing those pictures and receives
							// RESULT_CANCELED, so it stays open. In both cases the catalog is
							// restored and the loader is reset to the default album.
							if (!wasCalledFromBuiltIn) {
								Intent i = new Intent(SingleImageViewInternetActivity.this,
										BatchViewBuiltInActivity.class);
								i.putExtra(UtilConsts.LOADER_KEY, catalogName);
								startActivity(i);
							}
							setResult(RESULT_CANCELED);
							BuiltInCatalogs.restoreCatalog(getApplicationContext(), catalogName);
							loader.setCatalogName(UtilConsts.DEFAULT_ALBUM_NAME);
							catalogName = null;
							finish();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// "No" returns RESULT_OK. When the caller is the built-in viewer, that
							// result makes it finish too.
							setResult(RESULT_OK);
							loader.setCatalogName(UtilConsts.DEFAULT_ALBUM_NAME);
							finish();
						}
					});
			alert = builder.create();
			break;
		case LOADING_FAILED:
			AlertDialog.Builder nibuilder = new AlertDialog.Builder(this);
			nibuilder.setMessage("No images downloaded. Check connection to the web.").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = nibuilder.create();
			break;
		case SDCARD_ABSENT:
			AlertDialog.Builder opfbuilder = new AlertDialog.Builder(this);
			opfbuilder.setMessage("To perform this operation SD card must be available.").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = opfbuilder.create();
			break;
		default:
			alert = null;
		}
		return alert;
	}
}
