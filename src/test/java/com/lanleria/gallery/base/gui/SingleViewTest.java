/*
 * Robolectric tests of the single-picture screen, each run against a fresh replacement Picasa
 * server from the rule, where setUp uploads two tagged pictures. Each test reaches the screen as a
 * user would: singleIntent opens the batch view for the tag and captures the intent its first
 * thumbnail starts, and openSingle builds the activity from that intent and waits for the picture.
 * Assertions read the page at index 1 of picturesFlipper through current and text, and the vote
 * bar through marks and vote. Server and local results are checked through serverTitle and
 * storedMark. Stopping the server partway through a test drives the offline paths.
 */
package com.lanleria.gallery.base.gui;

import static com.lanleria.android.common.R.id.save_image;
import static com.lanleria.android.common.R.id.send_via_email;
import static com.lanleria.android.common.R.id.set_as;
import static com.lanleria.android.common.R.id.set_as_wallpaper;
import static com.lanleria.android.common.R.id.share;
import static com.lanleria.testing.GalleryTesting.upload;
import static com.lanleria.testing.GalleryTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.util.ApplicationStorage;
import com.lanleria.picasacommon.google.api.services.picasa.PicasaUrl;
import com.lanleria.picasacommon.google.api.services.picasa.model.PhotoEntry;
import com.lanleria.testing.GalleryTesting;
import com.lanleria.testing.WallpaperManagerShadow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperManagerShadow.class)
public class SingleViewTest {

	/**
	 * The two uploaded entries; second has the later timestamp and is the picture the screen opens
	 * on, so the votes and serverTitle concern it.
	 */
	private PhotoEntry first;
	private PhotoEntry second;

	@Rule
	public final GalleryTesting.Server server = new GalleryTesting.Server();

	@Before
	public void setUp() throws Exception {
		// The title holds votes::sum of marks, as the assertions bear out: 2::6 shows Votes : 2
		// and a rating of 6 / 2 = 3.0. Both pictures carry tag imag and differ only in title, pet
		// name and timestamp.
		first = upload("1::5", "first", 0, 4, 1000, "imag");
		second = upload("2::6", "second", 0, 4, 2000, "imag");
	}


	@Test
	public void showsThePictureItsRatingAndTheUsersMarkWithPaging() throws Exception {
		// Stores the user's own mark 4 for the first picture before the screen opens, so paging to
		// it must light four stars while the second shows none.
		ApplicationStorage storage = new ApplicationStorage(RuntimeEnvironment.getApplication());
		storage.open();
		storage.savePhotoData(photoId(first), 4);
		storage.close();
		SingleImageViewInternetActivity single = openSingle();

		// The screen opens on the second picture, the batch's first thumbnail, so previous is
		// disabled and next enabled.
		assertEquals("Votes : 2", text(single, R.id.single_image_view_votes_num_view));
		assertEquals("General rating: 3.0/5,0", text(single, R.id.single_image_view_gen_rating_title));
		assertEquals("That is second", text(single, R.id.single_image_view_username));
		assertEquals("Uploaded by tester", text(single, R.id.single_image_view_petname));
		assertEquals(0, marks(single));
		assertFalse(single.findViewById(R.id.single_image_view_go_previous_image).isEnabled());
		assertTrue(single.findViewById(R.id.single_image_view_go_next_image).isEnabled());

		// Paging forward reloads the shown page; waiting for its image to be visible again lets
		// the background load finish before the texts are read.
		single.findViewById(R.id.single_image_view_go_next_image).performClick();
		waitFor(() -> current(single, R.id.single_image_view_image).getVisibility() == View.VISIBLE);
		assertEquals("That is first", text(single, R.id.single_image_view_username));
		assertEquals(4, marks(single));
		// The first picture is the last of the two, so here next is disabled and previous enabled.
		assertTrue(single.findViewById(R.id.single_image_view_go_previous_image).isEnabled());
		assertFalse(single.findViewById(R.id.single_image_view_go_next_image).isEnabled());
	}

	@Test
	public void aVoteIsAddedThenReplacedOrRefused() throws Exception {
		SingleImageViewInternetActivity single = openSingle();
		// Starting from 2::6, a vote of 5 gives 3 votes and a sum of 6 + 5 = 11, shown as 11 / 3,
		// about 3.7.
		vote(single, 5, "Thank you for your vote!");
		assertEquals("General rating: 3.7/5,0", text(single, R.id.single_image_view_gen_rating_title));
		assertEquals("3::11", serverTitle());
		assertEquals(5, storedMark());

		// Changing the mark replaces the earlier vote instead of adding one: the count stays 3 and
		// the sum becomes 11 - 5 + 1 = 7.
		vote(single, 1, "Thank you for your vote!");
		assertEquals("3::7", serverTitle());
		assertEquals(1, storedMark());

		// With the server gone the vote cannot be sent, and the refusal toast is the only thing
		// checked.
		GalleryTesting.stopServer();
		vote(single, 2, "You vote can't be taken now. Please, try again later!");
	}

	@Test
	public void sharesSetsAndSavesThePicture() throws Exception {
		// Sharing, setting and saving need mounted external storage; the last step unmounts it to
		// reach the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SingleImageViewInternetActivity single = openSingle();
		// Share writes the picture to a .png file and offers it through a chooser; the file must
		// exist and be non-empty.
		single.findViewById(share).performClick();
		Intent send = chosen(single, Intent.ACTION_SEND);
		File original = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(original.getName().endsWith(".png") && original.length() > 0);

		single.findViewById(set_as).performClick();
		assertTrue(chosen(single, Intent.ACTION_ATTACH_DATA).getData().getPath().endsWith(".png"));

		// The wallpaper is set in the background, so the toast is awaited; the shadow named in
		// @Config keeps the bitmap it received.
		single.findViewById(set_as_wallpaper).performClick();
		waitFor(() -> "This picture was set as a wallpaper".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(WallpaperManagerShadow.wallpaper);

		// After saving, both the toast and the email intent carry a content URI rather than a file
		// path.
		single.findViewById(save_image).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Picture was saved as content://"));
		single.findViewById(send_via_email).performClick();
		assertEquals("content", ((Uri) chosen(single, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM))
				.getScheme());

		// The intent is captured while the server is still up, since singleIntent goes through the
		// batch view; the activity built from it afterwards cannot load its picture.
		Intent intent = singleIntent();
		GalleryTesting.stopServer();
		SingleImageViewInternetActivity offline = Robolectric
				.buildActivity(SingleImageViewInternetActivity.class, intent).setup().get();
		waitFor(() -> "No images downloaded. Check connection to the web.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		String failed = offline.getString(R.string.FAILED_LOADING);
		// Resetting before each click keeps an earlier toast with the same text from ending the
		// wait.
		ShadowToast.reset();
		offline.findViewById(share).performClick();
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		offline.findViewById(send_via_email).performClick();
		assertEquals(failed, ShadowToast.getTextOfLatestToast());

		// With storage removed, the already loaded screen refuses to share with an alert rather
		// than a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		single.findViewById(share).performClick();
		assertEquals("To perform this operation SD card must be available.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void anEditedPictureGoesToTheUploadScreen() throws Exception {
		// Installs the free iMagic edition so the iMagic button has an editor to offer in its
		// dialog.
		PackageInfo iMagic = new PackageInfo();
		iMagic.packageName = "com.lanleria.imagic.free";
		iMagic.versionCode = 1;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(iMagic);
		SingleImageViewInternetActivity single = openSingle();
		// Opened while the server is up and kept for the offline edit at the end.
		SingleImageViewInternetActivity offline = openSingle();
		// The iMagic button's tag holds the content URL of the picture on screen, here the
		// second's.
		assertEquals(second.mediaGroup.content.url, current(single, R.id.iMagic).getTag());
		Intent edit = edit(single);
		assertEquals("com.lanleria.imagic.free", edit.getPackage());

		Uri edited = Uri.parse("file:///sdcard/edited.png");
		// Returning an edited image asks for the upload type; the negative button leads to
		// FacebookMenu with the edited URI and the shown picture's pet name.
		shadowOf(single).receiveResult(edit, Activity.RESULT_OK, new Intent().setData(edited));
		AlertDialog uploadType = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(single.getString(R.string.upload_type), shadowOf(uploadType).getTitle().toString());
		uploadType.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog click posts its work to the main looper; idling runs it so the started
		// activity is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent upload = shadowOf(single).getNextStartedActivity();
		assertEquals(FacebookMenu.class.getName(), upload.getComponent().getClassName());
		assertEquals(edited, upload.getData());
		assertEquals("second", upload.getStringExtra("petname"));

		GalleryTesting.stopServer();
		// Clearing the recorded dialogs makes the wait inside edit see only the dialog the offline
		// screen opens.
		ShadowAlertDialog.reset();
		edit(offline);
		// Editing offline must leave the shown bitmap usable, not recycled.
		ImageView shown = (ImageView) current(offline, R.id.single_image_view_image);
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
	}

	/** iMagic on the picture on screen, then the first app of the dialog: the intent it is started with. */
	private static Intent edit(SingleImageViewInternetActivity single) throws Exception {
		// The list of editors appears after the dialog itself, so the wait checks both before item
		// 0 is clicked.
		current(single, R.id.iMagic).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return shadowOf(single).getNextStartedActivityForResult().intent;
	}

	/** The intent that the batch view starts the single view of its first picture with. */
	private static Intent singleIntent() throws Exception {
		// Waits for both uploaded thumbnails; only the intent is returned, so each caller builds
		// its own single view from it.
		BatchViewInternetActivity batch = BatchViewTest.open("imag", "iMagic");
		waitFor(() -> BatchViewTest.visibleThumbnails(batch) == 2);
		batch.findViewById(R.id.batch_view_1).performClick();
		waitFor(() -> shadowOf(batch).peekNextStartedActivity() != null);
		return shadowOf(batch).getNextStartedActivity();
	}

	/**
	 * Each call opens a new batch view and a new single view; the drawable check makes sure a
	 * picture is shown, not just its empty frame.
	 */
	private SingleImageViewInternetActivity openSingle() throws Exception {
		SingleImageViewInternetActivity single = Robolectric
				.buildActivity(SingleImageViewInternetActivity.class, singleIntent()).setup().get();
		waitFor(() -> current(single, R.id.single_image_view_image).getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) current(single, R.id.single_image_view_image)).getDrawable());
		return single;
	}

	/**
	 * Index 1 of picturesFlipper is the page these tests treat as the one on screen; looking the
	 * id up inside it picks that page's view.
	 */
	private static View current(SingleImageViewInternetActivity single, int id) {
		return single.picturesFlipper.getChildAt(1).findViewById(id);
	}

	private static String text(SingleImageViewInternetActivity single, int id) {
		return ((TextView) current(single, id)).getText().toString();
	}

	/** The stars of the user's own mark in the vote bar. */
	private static int marks(SingleImageViewInternetActivity single) {
		// The rating bar's first child is taken as the row of star ImageViews; a star counts when
		// its drawable came from R.drawable.star, so four such stars read as 4.
		ViewGroup stars = (ViewGroup) ((ViewGroup) single.voteRatingBar).getChildAt(0);
		int marks = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			ImageView star = (ImageView) stars.getChildAt(i);
			if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star) {
				marks++;
			}
		}
		return marks;
	}

	private static void vote(SingleImageViewInternetActivity single, int mark, String toast) throws Exception {
		// Both successful votes answer with the same thanks text, so an old toast would end the
		// wait at once.
		ShadowToast.reset();
		ViewGroup stars = (ViewGroup) ((ViewGroup) single.voteRatingBar).getChildAt(0);
		// Marks are 1-based and stars 0-based: mark 5 clicks the child at index 4.
		stars.getChildAt(mark - 1).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent chosen(Activity activity, String action) throws Exception {
		// Share and set-as start a chooser; the action under test is the intent wrapped in its
		// EXTRA_INTENT.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, chosen.getAction());
		return chosen;
	}

	private String serverTitle() throws Exception {
		// Index 1 of the imag feed is taken to be the second upload, whose title holds its
		// votes::sum.
		return GalleryTesting.client().executeGetAlbumFeed(PicasaUrl.relativeToRoot(
				"feed/api/user/default/albumid/" + GalleryTesting.ALBUM + "?tag=imag")).photos.get(1).title;
	}

	private int storedMark() {
		ApplicationStorage storage = new ApplicationStorage(RuntimeEnvironment.getApplication());
		storage.open();
		try {
			// Reads the locally stored mark for the second picture; closing in finally keeps the
			// storage from staying open when the read throws.
			return storage.getUserMark(photoId(second));
		} finally {
			storage.close();
		}
	}

	private static String photoId(PhotoEntry photo) {
		// The id is the last path segment of the feed link: a link ending in /photoid/42 gives 42.
		String feed = photo.getFeedLink();
		return feed.substring(feed.lastIndexOf('/') + 1);
	}
}
