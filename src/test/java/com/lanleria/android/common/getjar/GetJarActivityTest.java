/*
 * Checks the pro-only dialog of GetJarActivity. The positive button opens the market page of the
 * paid package. The negative button opens the reward offer without activating pro. Only
 * reportPurchase on the reward page turns pro on and refreshes the screen's adapter.
 */
package com.lanleria.android.common.getjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.lanleria.android.common.R;
import com.lanleria.android.common.ui.AdapterRefreshAware;
import com.lanleria.android.common.version.VersionAnalyzerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GetJarActivityTest {

	/**
	 * Implements AdapterRefreshAware so the test can see whether activation refreshed the list.
	 */
	public static class ProOnlyScreen extends GetJarActivity implements AdapterRefreshAware {
		boolean refreshed;

		public void refreshAdapter() {
			refreshed = true;
		}
	}

	@Test
	public void proIsBoughtOnMarketOrEarnedOnlyByAReportedPurchase() {
		ProOnlyScreen screen = Robolectric.buildActivity(ProOnlyScreen.class).setup().get();
		AlertDialog dialog = proOnlyDialog(screen);
		assertEquals(screen.getString(R.string.proVersionTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(screen.getString(R.string.proVersionMessage), shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(screen).getNextStartedActivity();
		// The expected market link names the sgallery pro package.
		assertEquals("market://details?id=com.lanleria.sgallery.pro", market.getDataString());

		proOnlyDialog(screen).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.getjarProductName),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Opening the offer alone must not activate pro, refresh the screen or start any activity.
		assertFalse(VersionAnalyzerFactory.createVersionAnalizer(screen).isProVersion());
		assertFalse(screen.refreshed);
		assertNull(shadowOf(screen).getNextStartedActivity());

		// After the reported purchase, both the stored pro flag and the refresh must hold.
		screen.rewardPage.reportPurchase();
		assertTrue(VersionAnalyzerFactory.createVersionAnalizer(screen).isProVersion());
		assertTrue(screen.refreshed);
	}

	private static AlertDialog proOnlyDialog(GetJarActivity screen) {
		screen.availableInProVersionOnlyDialog();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
