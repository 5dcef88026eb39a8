/*
 * Runs BatchViewInternetActivity against the GalleryTesting server. Pictures are uploaded with
 * their rating data, name and times, and the screen is opened with a loader key and a category
 * name as extras. Loading is asynchronous, so each check first polls with waitFor. The tests cover
 * paging by twelve, swipes, the order of the recent and top lists and the rating/date toggle. They
 * also cover the whole-album fallback when a tag query finds nothing, and the error dialog when no
 * pictures, a refused sign-in or a stopped server leave nothing to show.
 */
package com.lanleria.gallery.base.gui;

import static com.lanleria.testing.GalleryTesting.upload;
import static com.lanleria.testing.GalleryTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.os.Looper;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.gallery.base.R;
import com.lanleria.gallery.base.imageloader.InternetImagesLoader;
import com.lanleria.gallery.base.imageloader.PetImageElementModel;
import com.lanleria.testing.GalleryTesting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatchViewTest {

	@Rule
	public final GalleryTesting.Server server = new GalleryTesting.Server();

	@Test
	public void categoryShowsBatchesOfTwelveWithPagingAndSwipes() throws Exception {
		// There are 13 iMagic pictures plus one iMontage picture that must not appear, so the
		// first page holds 12 and the second holds 1.
		for (int i = 0; i < 13; i++) {
			upload(i == 0 ? "2::7" : "0::0", "pet" + i, 0, 4, 1000 + i, "imag");
		}
		upload("0::0", "other", 1, 4, 2000, "imon");
		BatchViewInternetActivity batch = open("imag", "iMagic");
		waitFor(() -> visibleThumbnails(batch) == 12);
		assertEquals("iMagic", text(batch, R.id.batch_view_category_name));
		assertEquals(View.VISIBLE, batch.findViewById(R.id.by_date).getVisibility());
		assertEquals(View.VISIBLE, batch.findViewById(R.id.batch_view_go_next_image).getVisibility());
		// The previous-page arrow is hidden on the first page.
		assertEquals(View.INVISIBLE, batch.findViewById(R.id.batch_view_go_previous_image).getVisibility());
		// The entry checked was uploaded with "2::7", so it has 2 votes and a general rating of 7
		// / 2 = 3.5.
		PetImageElementModel oldest = ((InternetImagesLoader) batch.loader).getNextImagesBatch()[0];
		assertEquals(2, oldest.getVotes());
		assertEquals(3.5f, oldest.getGeneralRating(), 0);

		batch.findViewById(R.id.batch_view_go_next_image).performClick();
		waitFor(() -> visibleThumbnails(batch) == 1);
		assertEquals(View.VISIBLE, batch.findViewById(R.id.batch_view_go_previous_image).getVisibility());

		// A swipe from x 0 to 400 goes back to the first page, and one from 400 to 0 goes forward
		// again.
		batch.onGesturePerformed(null, swipe(0, 400));
		waitFor(() -> visibleThumbnails(batch) == 12);
		batch.onGesturePerformed(null, swipe(400, 0));
		waitFor(() -> visibleThumbnails(batch) == 1);
	}

	@Test
	public void topAndRecentListEveryPictureWithoutTheSortToggle() throws Exception {
		upload("1::2", "older", 0, 4, 1000, "imag");
		upload("2::10", "newer", 1, 5, 2000, "imon");
		// The recent list ("update") mixes catalogs, puts the newest first and hides both sort
		// toggles.
		BatchViewInternetActivity recent = open("update", "RECENT");
		waitFor(() -> visibleThumbnails(recent) == 2);
		assertEquals(View.GONE, recent.findViewById(R.id.by_date).getVisibility());
		assertEquals(View.GONE, recent.findViewById(R.id.by_rating).getVisibility());
		assertEquals("newer", petNameAt(recent, 0));
		assertEquals("older", petNameAt(recent, 1));

		// The top list orders by average rating: "newer" has 10 / 2 = 5.0, ahead of "best rated"
		// at 12 / 3 = 4.0, even though it has fewer votes.
		upload("3::12", "best rated", 0, 4, 500, "imag");
		BatchViewInternetActivity top = open("top", "TOP");
		waitFor(() -> visibleThumbnails(top) == 3);
		assertEquals(View.GONE, top.findViewById(R.id.by_rating).getVisibility());
		assertEquals("newer", petNameAt(top, 0));
		assertEquals("best rated", petNameAt(top, 1));
	}

	@Test
	public void sortToggleReloadsByRatingThenByDate() throws Exception {
		upload("1::5", "old and liked", 0, 4, 1000, "imag");
		upload("1::1", "new and disliked", 0, 4, 2000, "imag");
		BatchViewInternetActivity batch = open("imag", "iMagic");
		waitFor(() -> visibleThumbnails(batch) == 2);
		// By default the newest picture comes first, even though its rating of 1 / 1 is the
		// lowest.
		assertEquals("new and disliked", petNameAt(batch, 0));

		View toggle = (View) batch.findViewById(R.id.by_date).getParent();
		// The first click sorts by rating, so 5 / 1 beats 1 / 1 and sets the tag to "1"; the
		// second click returns to newest first.
		toggle.performClick();
		// Waits for the reload dialog to close before reading the new order.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("old and liked", petNameAt(batch, 0));
		assertEquals("1", toggle.getTag());
		toggle.performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("new and disliked", petNameAt(batch, 0));
	}

	@Test
	public void aTagQueryWithNoEntriesKeepsTheCatalogsPicturesOfTheWholeAlbum() throws Exception {
		// Neither upload is tagged, so the tag query returns nothing, and the catalog keeps only
		// the album picture that belongs to iMagic.
		upload("0::0", "untagged iMagic", 0, 4, 1000);
		upload("0::0", "untagged iMontage", 1, 5, 2000);
		BatchViewInternetActivity batch = open("imag", "iMagic");
		waitFor(() -> visibleThumbnails(batch) == 1);
		assertEquals("untagged iMagic", petNameAt(batch, 0));
		// The single fallback picture leaves no next batch to jump to.
		assertFalse(batch.loader.canJumpToNextBatchBeginning());
	}

	@Test
	public void noPicturesRefusedSignInOrNoServerShowNoImagesDownloadedUntilTheServerIsBack() throws Exception {
		assertNoImagesDownloaded(open("imag", "iMagic"));

		Map<String, Object> settings = GalleryTesting.settings(RuntimeEnvironment.getApplication());
		// An empty password makes sign-in fail; finally restores it so that later tests can sign
		// in.
		Object password = settings.put("Pass", "");
		try {
			upload("0::0", "pet", 0, 4, 1000, "imag");
			// The loader is reset so that the next screen creates a new one, which signs in again
			// with the current settings.
			GalleryTesting.resetLoader();
			assertNoImagesDownloaded(open("imag", "iMagic"));
		} finally {
			settings.put("Pass", password);
		}

		GalleryTesting.stopServer();
		GalleryTesting.resetLoader();
		assertNoImagesDownloaded(open("imag", "iMagic"));

		// After the server restarts, loading works again with the newest picture first.
		GalleryTesting.startServer();
		upload("0::0", "pet", 0, 4, 1000, "imag");
		upload("0::0", "another pet", 0, 4, 2000, "imag");
		BatchViewInternetActivity batch = open("imag", "iMagic");
		waitFor(() -> visibleThumbnails(batch) == 2);
		assertEquals("another pet", petNameAt(batch, 0));
	}

	private static void assertNoImagesDownloaded(BatchViewInternetActivity batch) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "No images downloaded. Check connection to the web.".equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(batch.isFinishing());
		// The dialog is cleared so that the next waitFor cannot match this one.
		ShadowAlertDialog.reset();
	}

	static BatchViewInternetActivity open(String loader, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchViewInternetActivity.class)
				.putExtra("loader", loader).putExtra("catName", name);
		return Robolectric.buildActivity(BatchViewInternetActivity.class, intent).setup().get();
	}

	/**
	 * Counts visible ImageViews that hold a drawable, that is, thumbnails that have finished
	 * loading.
	 */
	static int visibleThumbnails(BatchViewActivityBase batch) {
		ViewGroup grid = (ViewGroup) batch.findViewById(R.id.batch_image_view_pictures_batch);
		int visible = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
					&& ((ImageView) child).getDrawable() != null) {
				visible++;
			}
		}
		return visible;
	}

	static String petNameAt(BatchViewActivityBase batch, int position) {
		// Returns null when there is no loader or the loader rejects the position.
		if (batch.loader == null || !batch.loader.setCurrentImageNumber(position)) {
			return null;
		}
		return batch.loader.getCurrentImage().getPetname();
	}

	private static String text(BatchViewActivityBase batch, int id) {
		return ((TextView) batch.findViewById(id)).getText().toString();
	}

	private static Gesture swipe(float fromX, float toX) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i <= 20; i++) {
			// Makes 21 points spread evenly from fromX to toX at y 200, 10 ms apart, forming one
			// horizontal stroke.
			points.add(new GesturePoint(fromX + (toX - fromX) * i / 20, 200, i * 10));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}
}
