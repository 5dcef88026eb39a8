/*
 * Robolectric tests of the upload screen, FacebookMenu, each run against a fresh replacement
 * Picasa server. openUploadScreen walks the base start screen's upload path, picking a picture and
 * then the plain or Facebook upload type, and builds FacebookMenu from the resulting intent; fill
 * then sets the form. Results are checked on the server through photos and image, and Facebook
 * posts through the Facebook class, whose session tearDown closes after every test. Stopping or
 * restarting the server and closing the session partway through drive the failure paths.
 */
package com.lanleria.gallery.base.gui;

import static com.lanleria.testing.GalleryTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.lanleria.gallery.base.R;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaUrl;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;
import com.lanleria.testing.GalleryTesting;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	/**
	 * The album that receives the unedited original of an upload; GalleryTesting.ALBUM is the
	 * album for the edited picture.
	 */
	private static final String ORIGINALS = "5821782101229782337";

	@Rule
	public final GalleryTesting.Server server = new GalleryTesting.Server();

	@After
	public void tearDown() {
		// Closes any session a test opened, so the next test starts signed out.
		Facebook.closeSession();
	}

	@Test
	public void anEditedPictureIsUploadedWithItsTagsAndShowsInItsCategories() throws Exception {
		File original = picture("original.png", Color.RED);
		FacebookMenu menu = openUploadScreen(false, Uri.fromFile(original));
		assertTrue(((ImageView) menu.findViewById(R.id.thumbnail)).getDrawable() != null);
		// An upload before any category is chosen is refused with a toast.
		menu.findViewById(R.id.upload).performClick();
		assertEquals(menu.getString(R.string.AlertCategories), ShadowToast.getTextOfLatestToast());

		File edited = picture("edited.png", Color.BLUE);
		// Installing iMagic pro gives the iMagic button an editor to offer; item 0 is picked and
		// the edited file is returned as its result.
		PackageInfo iMagic = new PackageInfo();
		iMagic.packageName = "com.lanleria.imagic.pro";
		iMagic.versionCode = 3;
		shadowOf(menu.getPackageManager()).installPackage(iMagic);
		menu.findViewById(R.id.iMagic).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent edit = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));

		// An email is given here, so it must appear in the uploaded summary.
		fill(menu, "Rex", "Ann", "ann@mail.example");
		menu.findViewById(R.id.upload).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null && menu.getString(
						R.string.alert_successUpload).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
								.getMessage().toString()));
		// The neutral button of the success dialog leads back to sGallery's start screen once the
		// looper runs the click's posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(com.lanleria.sgallery.StartActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// The original goes to its own album with summary 0 and its bytes unchanged, while the
		// main album gets the edited bytes.
		PhotoEntry orig = photos(ORIGINALS, null).get(0);
		assertEquals("0", orig.summary);
		assertArrayEquals(Files.readAllBytes(original.toPath()), image(orig));
		PhotoEntry uploaded = photos(GalleryTesting.ALBUM, "imag").get(0);
		// The same photo must be found under both tags, imag and hld.
		assertEquals(uploaded.title, photos(GalleryTesting.ALBUM, "hld").get(0).title);
		// The summary splits on the double separator into six fields: field 1 holds pet and user
		// as Rex#63#Ann, field 2 the pair 0#63#4, and field 4 the email.
		String[] fields = uploaded.summary.split("#63##63#");
		assertEquals(6, fields.length);
		assertEquals("Rex#63#Ann", fields[1]);
		assertEquals("0#63#4", fields[2]);
		assertEquals("ann@mail.example", fields[4]);
		assertArrayEquals(Files.readAllBytes(edited.toPath()), image(uploaded));
		assertFalse(Arrays.equals(image(orig), image(uploaded)));

		// Each catalog's batch view must list exactly the new picture, under its pet name.
		for (String catalog : new String[] { "imag", "hld", "top", "update" }) {
			BatchViewInternetActivity batch = BatchViewTest.open(catalog, catalog);
			waitFor(() -> BatchViewTest.visibleThumbnails(batch) == 1);
			assertEquals("Rex", BatchViewTest.petNameAt(batch, 0));
		}
	}

	@Test
	public void aFailedUploadSaysSo() throws Exception {
		FacebookMenu menu = openUploadScreen(false, Uri.fromFile(picture("original.png", Color.RED)));
		fill(menu, "Rex", "Ann", "");
		// Stopped before the click, so the upload fails after the upload-type dialog's negative
		// button.
		GalleryTesting.stopServer();
		menu.findViewById(R.id.upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> menu.getString(R.string.TextUploadFailed).equals(ShadowToast.getTextOfLatestToast()));

		// signed in at the upload, as the server was away when the screen opened; then the tags fail
		FacebookMenu untagged = openUploadScreen(false, Uri.fromFile(picture("original.png", Color.RED)));
		// The form is filled and sent only after the server is back, so the photo itself can be
		// stored.
		GalleryTesting.startServer();
		fill(untagged, "Rex", "Ann", "");
		ShadowToast.reset();
		untagged.findViewById(R.id.upload).performClick();
		// Idling lets the click show the dialog; after the negative button only one task runs, so
		// the upload carries on in the background while the test polls.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Polls the main album for up to 15 seconds until its feed lists photos, then stops the
		// server so the later tag step fails with the same toast.
		long end = System.currentTimeMillis() + 15000;
		while (photos(GalleryTesting.ALBUM, null) == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		GalleryTesting.stopServer();
		waitFor(() -> untagged.getString(R.string.TextUploadFailed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void facebookSignInIsRefusedUnlessASessionIsOpen() throws Exception {
		Uri picture = Uri.fromFile(picture("original.png", Color.RED));
		// Without a session the Facebook upload type is refused at once with a toast.
		openUploadScreen(true, picture);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failedRegisrationAlert),
				ShadowToast.getTextOfLatestToast());

		// The session's name fills the user field; id 4242 appears as a tag on the photo and as
		// field 3 of its summary.
		Facebook.openSession("token", "4242", "Ann", "Lee");
		FacebookMenu menu = openUploadScreen(true, picture);
		EditText userName = (EditText) menu.findViewById(R.id.edit_user_name);
		waitFor(() -> "Ann Lee".equals(userName.getText().toString()));
		((CheckBox) menu.findViewById(R.id.checkBox2)).setChecked(true);
		// A null user keeps the name taken from the session.
		fill(menu, "Rex", null, "");
		menu.findViewById(R.id.upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> menu.getString(R.string.alert_successUpload).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// Exactly one post, whose message is the FbTemplate text followed by the pet name.
		List<Bundle> posted = Facebook.getPostedPhotos();
		assertEquals(1, posted.size());
		assertEquals(menu.getString(R.string.FbTemplate) + "Rex", posted.get(0).getString("message"));
		PhotoEntry uploaded = photos(GalleryTesting.ALBUM, "4242").get(0);
		assertEquals("4242", uploaded.summary.split("#63##63#")[3]);

		// Opened while signed in; the session is closed before the click, so the upload is refused
		// for lack of a session.
		FacebookMenu signedOut = openUploadScreen(true, picture);
		waitFor(() -> "Ann Lee".equals(((EditText) signedOut.findViewById(R.id.edit_user_name)).getText().toString()));
		((CheckBox) signedOut.findViewById(R.id.checkBox2)).setChecked(true);
		fill(signedOut, "Rex", null, "");
		Facebook.closeSession();
		signedOut.findViewById(R.id.upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "No valid Facebook session".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From the base start screen: pick a picture, then the upload type. */
	private static FacebookMenu openUploadScreen(boolean facebook, Uri picture) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The base screen's upload button starts a picker for a result; the chosen picture comes
		// back as its data.
		start.findViewById(R.id.UploadButton).performClick();
		Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// The upload-type dialog: positive means Facebook, negative the plain upload.
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(facebook ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(picture, intent.getData());
		FacebookMenu menu = Robolectric.buildActivity(FacebookMenu.class, intent).setup().get();
		// Runs what FacebookMenu posts to the main looper while starting, before the caller reads
		// its views.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private static void fill(FacebookMenu menu, String pet, String user, String email) {
		((EditText) menu.findViewById(R.id.edit_pet_name)).setText(pet);
		if (user != null) {
			((EditText) menu.findViewById(R.id.edit_user_name)).setText(user);
		}
		((EditText) menu.findViewById(R.id.edit_user_email)).setText(email);
		((Spinner) menu.findViewById(R.id.spinner1)).setSelection(1);
		((Spinner) menu.findViewById(R.id.spinner2)).setSelection(1);
		// Idling lets the main looper run the work the new texts and spinner selections post
		// before the caller clicks upload.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File picture(String name, Color color) throws Exception {
		// Kept in the app cache dir; a second call with the same name overwrites the file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), GalleryTesting.png(color));
		return file;
	}

	private static List<PhotoEntry> photos(String album, String tag) throws Exception {
		// With a tag only photos carrying it are listed; with null, the whole album.
		return GalleryTesting.client().executeGetAlbumFeed(PicasaUrl.relativeToRoot(
				"feed/api/user/default/albumid/" + album + (tag == null ? "" : "?tag=" + tag))).photos;
	}

	private static byte[] image(PhotoEntry photo) throws Exception {
		// Downloads the bytes stored on the server from the photo's content URL.
		try (InputStream in = new URL(photo.mediaGroup.content.url).openStream()) {
			return in.readAllBytes();
		}
	}
}
