/*
 * Activity for uploading one picked image, optionally edited, to a Picasa album with type and
 * theme tags, and optionally posting it to the user's Facebook wall. onCreate reads settings and
 * intent extras, logs in to Picasa, shows a thumbnail and fills the two category spinners. If the
 * intent carries "Fb", it also authorizes with Facebook to learn the user's name and id. The
 * upload button offers the image editor first, then starts background tasks. The Picasa task
 * chains into a tag task, and a shared counter decides when every started upload has finished and
 * the success dialog can appear.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.InputStreamContent;
import com.lanleria.android.common.apps.RunImageApplicationHelperAndRecycleBitmap;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.common.helper.BitmapHelper;
import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.constants.GallerySettings;
import com.lanleria.gallery.base.constants.UtilConsts;
import com.lanleria.gallery.base.imageloader.BuiltInCatalogs;
import com.lanleria.gallery.base.util.GallerySpinnerAdapter;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaClient;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaLogin;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaUrl;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;
import com.lanleria.picasacommon.google.api.services.picasa.model.TagEntry;
import com.lanleria.social.AuthListener;
import com.lanleria.social.GetListener;
import com.lanleria.social.facebook.FacebookFacade;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMenu extends Activity {
	private static final String TAG = "MpbGalleryBase logging";
	/**
	 * Static, so the Facebook app number read in onCreate is shared by every instance of this
	 * activity.
	 */
	private static String FbAppNumber;
	
	private int thumbsize;
	private boolean block;
	/**
	 * Stays "n" unless the intent supplies it or the original-album upload produces it; it becomes
	 * the first field of the photo summary.
	 */
	String origLink = "n";
	/**
	 * Stays "n" unless Facebook user info arrives; it is written into the summary either way.
	 */
	String Fbid = "n";
	private String Login;
	private String Pass;
	private String PicasaAlbumNumber;
	private String PicasaOrigAlbumNumber;

	private String separator;
	/**
	 * Built in onCreate as the separator written twice. It splits groups of summary fields, while
	 * a single separator splits fields inside a group.
	 */
	private String fieldSeparator;

	/**
	 * Public statics, so the latest names typed or fetched outlive this instance;
	 * uploadPhotoToPicasa overwrites both.
	 */
	public static String username;
	public static String petname;

	String str;

	PhotoEntry myPhoto = new PhotoEntry();
	TagEntry Tag1 = new TagEntry();
	TagEntry Tag2 = new TagEntry();
	/**
	 * Null until Facebook returns the user id. AsyncTagUploader uploads this third tag only when
	 * it is non-null.
	 */
	TagEntry Tag3 = null;
	
	FacebookFacade facade;

	/**
	 * edited is the result returned by the image editor and is preferred over data, the intent's
	 * original image, for display and upload.
	 */
	private Uri edited;
	private Uri data;
	PicasaClient client;
	private GallerySettings settings;
	
	private static final int DIALOUGE_ID_EDIT = 0;
	private static final int DIALOUGE_ID_UploadOK = 1;
	private ProgressDialog pleaseWait;

	/**
	 * Number of upload paths still running: 2 with the Facebook box checked, else 1. Each
	 * successful path decrements it, and the success dialog shows at zero.
	 */
	private int counter;
	private String themeId = null;
	private String typeId = null;
	
	/**
	 * Full display height in pixels. Thumbnails use a quarter of it, so 1920 gives 480, and the
	 * editor bitmap is bounded by twice it.
	 */
	private int singleHeight;
	
	GallerySpinnerAdapter themeAdapter;
	GallerySpinnerAdapter typeAdapter;
	
	/**
	 * Settings must be loaded before initPicasaConstants and the separators. Spinners are set up
	 * last, after typeId and themeId have been read from the extras so their preselection can use
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new GallerySettings(this);
		DisplayMetrics metrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		singleHeight = metrics.heightPixels;
	
		FbAppNumber  = settings.getFbAppNumber();
		separator = settings.getSeparateSymbol();
		fieldSeparator = separator + separator;
		initPicasaConstants();
		setContentView(R.layout.upload_image_layout);
		
		TextView title = (TextView) findViewById(R.id.applicationTitle);
		title.setText(settings.getAppName());
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/pets.TTF");
		title.setTypeface(face);
		
		CheckBox shareFb = (CheckBox) findViewById(R.id.checkBox1);
		shareFb.setVisibility(View.GONE);
		
		// An early login. If it throws, client stays null and uploadPhotoToPicasa tries the login
		// again.
		try {
			client = PicasaLogin.createClient(Login, Pass);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bundle extra = null;
		if (getIntent().getExtras() != null)
			extra = getIntent().getExtras();

		EditText PetName = (EditText) findViewById(R.id.edit_pet_name);
		if (extra.containsKey("petname")) {
			petname = extra.getString("petname");
		} else {
			petname = "";
		}
		PetName.setText(petname);

		EditText UserName = (EditText) findViewById(R.id.edit_user_name);
		if (extra.containsKey("username")) {
			username = extra.getString("username");
			UserName.setText(username);
		}

		if (extra.containsKey("origLink")) {
			origLink = extra.getString("origLink");
		}

		if (extra.containsKey("petId")) {
			typeId = extra.getString("petId");
		}
		
		if (extra.containsKey("themeId")) {
			themeId = extra.getString("themeId");
		}
		
		block = false;
		if (extra.containsKey("block")) {
			block = extra.getBoolean("block");
		}
		// With block set, the pet name cannot be typed, the edit prompt is skipped and the
		// original-album upload is skipped, so origLink from the extras is kept.
		if (block) {
			PetName.setKeyListener(null);
		}
		data = getIntent().getData();
		ImageView image = (ImageView) findViewById(R.id.thumbnail);
		
		image.setImageBitmap(BitmapHelper.loadScaledBitmap(this, data, singleHeight/4, singleHeight/4, true));
			
		// Only the Facebook entry path shows the share checkbox. An authorized session fetches
		// user info at once; otherwise the info is fetched after the auth callback succeeds.
		if (extra.containsKey("Fb")) {
			facade = new FacebookFacade(this, FbAppNumber);
			if(facade.isAuthorized()){
				RequestDataFromFb();
			} else {
				facade.authorize(this, new String[] {"publish_stream" }, fbAuthListener);
			}
			
		} else {
			CheckBox shareWithFriends = (CheckBox) findViewById(R.id.checkBox2);
			shareWithFriends.setVisibility(View.GONE);
		}
		initSpinners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The spinner listeners set a tag title to "0" when the first entry is chosen. The upload goes
	 * ahead only when neither title is "0"; otherwise the categories alert is shown. Without an
	 * edited image and without block, the edit-offer dialog comes first.
	 */
	public void uploadButton(View v) {
		if (Tag1.title != "0" && Tag2.title != "0") {
			if (edited == null && !block) {
				showDialog(DIALOUGE_ID_EDIT);
			} else {
				upload();
			}
		} else {
			makeToast(getString(R.string.AlertCategories));
		}
	}

	public void iMagic(View v){
		new iMagicRunner().execute();
	}
	
	/**
	 * Only an OK result from the editor request is handled. The returned URI replaces the image
	 * used for upload and display, and it also stops uploadButton from offering the edit again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SendImageToIMagicHelper.getRunAppConst() && resultCode == RESULT_OK){
			Log.e(TAG, "result " + resultCode);
			edited = data.getData();
			if (edited != null){
				ImageView image = (ImageView) findViewById(R.id.thumbnail);
				image.setImageBitmap(BitmapHelper.loadScaledBitmap(getApplicationContext(), edited, 256, 256, true));	
			}
		}
		
		
	}
	
	/**
	 * Auth success goes straight to fetching user info; failure only shows a toast.
	 */
	AuthListener fbAuthListener = new AuthListener() {
		
		@Override
		public void onAuthSucceed() {
			RequestDataFromFb();
		}
		
		@Override
		public void onAuthFail(String error) {
			makeToast(getString(R.string.failedRegisrationAlert));
		}
	};
	
	/**
	 * The listener may be called off the UI thread, so the view and field updates are posted with
	 * runOnUiThread. The full name is first_name plus a space plus last_name, and the id becomes
	 * Tag3's title, which adds the Facebook tag to the upload.
	 */
	public void RequestDataFromFb(){
		final EditText UserName = (EditText) findViewById(R.id.edit_user_name);
		facade.requestUserInfo("me", new GetListener() {
			
			@Override
			public void onResponse(Bundle values) {
				
				try {
					final JSONObject user = new JSONObject(values.getString("user"));
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								username = user.getString("first_name") + " " + user.getString("last_name");
								UserName.setText(username);
								Fbid = user.getString("id");
								
								Tag3 = new TagEntry();
								Tag3.title = Fbid;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					makeToast(getString(R.string.failedRegisrationAlert));
				}
			}
			
			@Override
			public void onError(String error) {
				makeToast(getString(R.string.failedRegisrationAlert));	
			}
		});
	}

	/**
	 * Blocking Graph request to "me/photos" with the image bytes and a message of the FbTemplate
	 * string plus the pet name. It is called from AsyncFbUploader's background thread, so errors
	 * are reported through makeToast.
	 */
	private void postToWall(String accessToken, byte[] data) {
		Bundle parameters = new Bundle();
		parameters.putString("access_token", accessToken);
		parameters.putByteArray("source", data);
		parameters.putString("message", getString(R.string.FbTemplate) + petname);

		try {
			facade.getFacebook().request("me/photos", parameters, "POST");
		} catch (FileNotFoundException fileNotFoundException) {
			makeToast(fileNotFoundException.getMessage());
		} catch (MalformedURLException malformedURLException) {
			makeToast(malformedURLException.getMessage());
		} catch (IOException ioException) {
			makeToast(ioException.getMessage());
		}
	}

	
	/**
	 * Uses the built-in batch viewer when a built-in catalog exists, otherwise the internet one.
	 * typeId is parsed as an index into the animal_type_catalog array to pick the title.
	 */
	public void showPhotos(String catalogName) {
		BuiltInCatalogs.uninitialize(this);
		Intent intent = null;

		if (BuiltInCatalogs.existsCatalog(this)) {
			intent = new Intent(this, BatchViewBuiltInActivity.class);
		} else {
			intent = new Intent(this, BatchViewInternetActivity.class);
		}

		intent.putExtra(UtilConsts.LOADER_KEY, catalogName);
		Resources res = getResources();
		// Gets the content of an array resource
		String[] catalog_title = res.getStringArray(R.array.animal_type_catalog);
		intent.putExtra(UtilConsts.CATALOG_NAME_KEY, catalog_title[Integer.parseInt(typeId)]);
		startActivity(intent);
	}

	/**
	 * Builds one dialog per id. The edit prompt's Yes runs the editor and No uploads the image as
	 * it is. The success dialog cannot be cancelled, and its OK opens the start activity and
	 * finishes this one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOUGE_ID_EDIT:
			builder.setMessage(
					"You can make funny label to your photo. Do you want to do it?")
					.setCancelable(true)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									iMagic(null);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									upload();
								}
							});
			dialog = builder.create();
			break;
		case DIALOUGE_ID_UploadOK:
			builder.setMessage(R.string.alert_successUpload)
			.setCancelable(false)
			.setNeutralButton(R.string.dialogOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								Intent i = new Intent(getApplicationContext(), settings.getStartAcitivityClass());
								startActivity(i);
								finish();
							}
						});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	

	/**
	 * Strips the first 34 and the last 4 characters of links longer than 40; a 50-character link
	 * yields characters 34 to 45. Shorter links give null.
	 */
	public String genericLinkToLoad(String raw_link) {
		if (raw_link.length() > 40) {
			return raw_link.substring(34, raw_link.length() - 4);
		} else return null;
	}

	/**
	 * Posts to the UI thread, so background tasks and listener callbacks can call it.
	 */
	void makeToast(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	void initPicasaConstants() {
		Login = settings.getLogin();
		Pass = settings.getPass();
		PicasaAlbumNumber = settings.getAlbum();
		PicasaOrigAlbumNumber = settings.getOrigAlbum();
	}
	
	/**
	 * Runs on the AsyncPicasaUploader thread. Empty name fields fall back to their hint text, and
	 * an empty email becomes "none". It returns the feed link of the inserted photo, which the tag
	 * uploads use, or null if any IOException occurs.
	 */
	private PicasaUrl uploadPhotoToPicasa() {
		EditText pet_name = (EditText) findViewById(R.id.edit_pet_name);
		EditText user_name = (EditText) findViewById(R.id.edit_user_name);
		EditText user_email = (EditText) findViewById(R.id.edit_user_email);
		
		String timestamp = String.valueOf(System.currentTimeMillis());
		petname = pet_name.getText().toString();
		if (petname.equals("")) {
			petname = pet_name.getHint().toString();
		}

		username = user_name.getText().toString();
		if (username.equals("")) {
			username = user_name.getHint().toString();
		}
		String email = user_email.getText().toString();
		if (email == null || email.trim().equals("")){
			email = "none";
		}
		myPhoto.title = "0" + UtilConsts.RATING_PARSE_TEMPLATE + "0";
		PicasaUrl photoUrl = null;

		try {
			if (client == null) {
				client = PicasaLogin.createClient(Login, Pass);
			}
			// The main album gets the edited image if there is one, otherwise the original.
			PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default/albumid/" + PicasaAlbumNumber);
			InputStreamContent mediaContent;
			if (edited != null) {
				mediaContent = new InputStreamContent("image/jpeg",
						getContentResolver().openInputStream(edited));
			} else {
				mediaContent = new InputStreamContent("image/jpeg",
						getContentResolver().openInputStream(data));
			}

			// Uploads the unedited original to a second album first, and derives origLink from the
			// stored content URL. The returned entry replaces myPhoto, which is then reused for
			// the main insert.
			if (!block) {
				PicasaUrl origUrl = PicasaUrl.relativeToRoot("feed/api/user/default/albumid/" + PicasaOrigAlbumNumber);
				InputStreamContent origMediaContent = new InputStreamContent(
						"image/jpeg",
						getContentResolver().openInputStream(data));
				myPhoto.summary = "0";

				myPhoto = client.executeInsertPhotoEntryWithMetadata(myPhoto, origUrl,
						origMediaContent);
				origLink = genericLinkToLoad(myPhoto.mediaGroup.content.url);
			}
			// Field layout, with ";" as separator:
			// origLink;;petname;username;;typeId;themeId;;Fbid;;email;;timestamp, e.g.
			// "n;;Rex;Ann;;3;5;;n;;none;;1700000000000".
			myPhoto.summary=origLink+fieldSeparator
					+petname+separator+username+fieldSeparator+typeId+separator+themeId
					+fieldSeparator+Fbid+fieldSeparator+email+fieldSeparator+timestamp;
			myPhoto = client.executeInsertPhotoEntryWithMetadata(myPhoto, url, mediaContent);
			photoUrl = new PicasaUrl(myPhoto.getFeedLink());	
		} catch (IOException e1) {
		}
		return photoUrl;
	}

	/**
	 * Returns the inserted tag or null on IOException. AsyncTagUploader treats null or a missing
	 * updated time as failure.
	 */
	private TagEntry uploadTagToPicasa(TagEntry Tag, PicasaUrl url) {
		TagEntry insertedEntry = null;

		try {
			insertedEntry = client.executeInsertTagEntry(Tag, url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return insertedEntry;
	}
	/**
	 * An edited image is scaled to 256 and the original to 800 before encoding. PNG is lossless,
	 * so the quality argument of 100 has no effect.
	 */
	private void UploadOnFb(){
		Bitmap photo;
		if (edited != null) {
			photo = BitmapHelper.loadScaledBitmap(getApplicationContext(), edited, 256, 256, true);	
		} else {
			photo = BitmapHelper.loadScaledBitmap(getApplicationContext(), data, 800, 800, true);	
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] photo_data = bos.toByteArray();
		facade.getAsyncFbRunner();
		postToWall(facade.getFacebook().getAccessToken(), photo_data);
	}
	
	/**
	 * A progress dialog is shown before the upload. A non-null feed URL passes the three tags,
	 * each paired with that URL, to the tag task. A null URL closes the dialog and reports failure
	 * without touching counter.
	 */
	private class AsyncPicasaUploader extends AsyncTask<Void, String, PicasaUrl> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pleaseWait = ProgressDialog.show(FacebookMenu.this, "Uploading picture", "Please wait while your picture is uploading");
		}
		@Override
		protected PicasaUrl doInBackground(Void... arg0) {
			return uploadPhotoToPicasa();
		}
		
		@Override
		protected void onPostExecute(PicasaUrl result) {
			super.onPostExecute(result);
			if (result != null){
				AsyncTagUploader asyncTagUploader = new AsyncTagUploader();
				asyncTagUploader.execute(Tag1, result, Tag2, result, Tag3, result);	
			} else {
				pleaseWait.dismiss();
				makeToast(getString(R.string.TextUploadFailed));
			}
		}
	}
	/**
	 * Parameters come in pairs (tag, url). Success requires both category tags to come back with
	 * an updated time, and also the Facebook tag when one is supplied.
	 */
	private class AsyncTagUploader extends AsyncTask<Object, String, Boolean> {
		
		@Override
		protected Boolean doInBackground(Object... params) {
			TagEntry typeTag = uploadTagToPicasa((TagEntry)params[0], (PicasaUrl)params[1]);
			TagEntry themeTag = uploadTagToPicasa((TagEntry)params[2], (PicasaUrl)params[3]);
			if (params[4] != null)
			{
				TagEntry fbTag = uploadTagToPicasa((TagEntry)params[4], (PicasaUrl)params[5]);
				if (fbTag == null || fbTag.updated == null){
					return false;
				} 
			}
			if ((typeTag != null && typeTag.updated != null) & (themeTag != null && themeTag.updated != null)) {
			 return true;	
			} else {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only success decrements counter. With Facebook also running, the dialog stays open
			// until that task decrements too.
			if (result) {
				counter--;
				if (counter == 0) {
					pleaseWait.dismiss();
					showDialog(DIALOUGE_ID_UploadOK);
				}
			} else {
				pleaseWait.dismiss();
				makeToast(getString(R.string.TextUploadFailed));
			}
		}
	}
	/**
	 * Always decrements counter after UploadOnFb returns; the null result is not read.
	 */
	private class AsyncFbUploader extends AsyncTask<Void, String, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			UploadOnFb();
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			counter--;
			if (counter == 0){
				pleaseWait.dismiss();
				showDialog(DIALOUGE_ID_UploadOK);
			}
		}
	}
	/**
	 * counter must be set before either task starts, since each onPostExecute compares it to zero.
	 * The Facebook box decides whether one or two paths run.
	 */
	private void upload() {
		CheckBox FbBox = (CheckBox) findViewById(R.id.checkBox2);
		if (FbBox.isChecked()) {
			counter =  2;
			AsyncPicasaUploader pic = new AsyncPicasaUploader();
			pic.execute();
			AsyncFbUploader fb =new AsyncFbUploader();
			fb.execute();
		}else {
			counter =  1;
			AsyncPicasaUploader pic = new AsyncPicasaUploader();
			pic.execute((Void)null);
		}
	}
	/**
	 * Preselects the spinner positions for the ids from the intent. When settings block the type,
	 * the type spinner is made unclickable and the editor button is hidden.
	 */
	private void initSpinners(){
		Spinner petNameSpinner = (Spinner) findViewById(R.id.spinner1);
        Spinner themeSpinner = (Spinner) findViewById(R.id.spinner2);
        
        typeAdapter = settings.getTypeAdapter();
        petNameSpinner.setAdapter(typeAdapter);
        
        themeAdapter = settings.getThemeAdapter();
        themeSpinner.setAdapter(themeAdapter);
        
        if (typeId != null) {
        	int pos = typeAdapter.getPositionOfItemWithId(Integer.parseInt(typeId));
			petNameSpinner.setSelection(pos);
			if (settings.getTypeBlock()){
				petNameSpinner.setClickable(false);
				((Button) this.findViewById(R.id.iMagic)).setVisibility(View.GONE);
			} 
        }
        
        if (themeId != null) {
        	int pos = themeAdapter.getPositionOfItemWithId(Integer.parseInt(themeId));
			themeSpinner.setSelection(pos);
        }
        
        //Defining listeners for spinners. Catching events of selection them
        petNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is treated as no choice. Any other position updates typeId, which
				// goes into the summary, and Tag1's title from the adapter.
				if (position == 0){
					Tag1.title = "0";
				} else {
					typeId = String.valueOf((int) typeAdapter.getItemId(position));
					Tag1.title = typeAdapter.getItemTag(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Tag1.title = "0";				
				}   	
        });
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0){
					Tag2.title = "0";
				} else {
					themeId = String.valueOf((int) themeAdapter.getItemId(position));
					Tag2.title = themeAdapter.getItemTag(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Tag2.title = "0";				
			}
        });
        
	}
	/**
	 * Loads the current image, edited if present, within twice the screen height. On success it
	 * passes the bitmap and its URI to the helper's dialog along with the minimum-version
	 * settings. Any exception leaves the bitmap null, which shows FAILED_LOADING.
	 */
	private class iMagicRunner  extends AsyncTask<Void, String, Bitmap>{
		ProgressDialog dialog;
		private Uri uri; 
		private Bitmap bitmap;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(FacebookMenu.this, getString(R.string.wait), getString(R.string.textDialog));
		}
		@Override
		protected Bitmap doInBackground(Void... arg0) {
			try {
				if (edited != null) {
					bitmap = BitmapHelper.loadScaledBitmap(FacebookMenu.this, edited, singleHeight*2, singleHeight*2, true);
					uri  = edited;	
				} else {
					bitmap = BitmapHelper.loadScaledBitmap(FacebookMenu.this, data, singleHeight*2, singleHeight*2, true);
					uri = data;
				}
			} catch (Exception e) {
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				RunImageApplicationHelperAndRecycleBitmap.showDialog(FacebookMenu.this, bitmap, uri, 
						settings.getImagicSendConst(), settings.getMinVersionImagic(), settings.getMinVersionFaceInCard(), settings.getMinVersionImontage(), settings.getMinVersionIcollage());
			} else {
				makeToast(getString(R.string.FAILED_LOADING));
			}
		}
	}
}
