/*
 * Drives FacebookActivity's JavaScript bridge with promo codes. Blank input closes the screen
 * directly. A wrong code shows a refusal dialog and leaves the content flag unset. Each accepted
 * code shows a confirmation dialog and stores the flag in the default shared preferences. Every
 * dialog's positive button then finishes the screen.
 */
package com.lanleria.android.common.facebookcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lanleria.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

	@Test
	public void aPromoCodeActivatesTheFacebookContentOrIsRefused() throws Exception {
		FacebookActivity empty = open();
		assertEquals("about:blank", empty.webView.getUrl());
		// A single space counts as no code and finishes the screen without any dialog being
		// checked.
		send(empty, " ");
		assertTrue(empty.isFinishing());

		FacebookActivity wrong = open();
		send(wrong, "123-456-789");
		assertDialogClosesTheScreen(wrong, R.string.wrongCodeTitle, R.string.wrongCodeMessage);
		assertFalse(activated(wrong));

		// Two different codes must both be accepted.
		for (String code : new String[] { "732-261-737", "732-000-737" }) {
			FacebookActivity right = open();
			send(right, code);
			assertDialogClosesTheScreen(right, R.string.informationDialogTitle, R.string.correctCodeMessage);
			assertTrue(activated(right));
			// Preferences are cleared so that the next code starts with the flag unset; otherwise
			// activated would pass on the earlier run's value.
			PreferenceManager.getDefaultSharedPreferences(right).edit().clear().commit();
		}
	}

	/** The page's script calls the bridge, which answers on a thread of its own. */
	private static void send(FacebookActivity activity, String code) throws InterruptedException {
		// The bridge is called off the main thread, as the page's script would call it; join waits
		// for it, and idle then runs whatever it posted to the main looper.
		Thread bridge = new Thread(() -> activity.new JSInterface().sendInfo(code));
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static FacebookActivity open() {
		return Robolectric.buildActivity(FacebookActivity.class).setup().get();
	}

	private static boolean activated(FacebookActivity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(FacebookContentHelper.FACEBOOK_CONTENT_KEY, false);
	}

	private static void assertDialogClosesTheScreen(FacebookActivity activity, int title, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		// The screen must stay open while the dialog shows and close only after the positive
		// button is pressed.
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
