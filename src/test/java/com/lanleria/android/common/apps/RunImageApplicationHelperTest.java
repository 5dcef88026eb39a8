/*
 * Checks the image-application dialog under Robolectric. An installed package older than its
 * minimum sends the user to the market. A new-enough package receives the saved image for result,
 * together with the sender extra.
 */
package com.lanleria.android.common.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RunImageApplicationHelperTest {

	@Test
	public void anAppTooOldOpensTheMarketOneNewEnoughGetsTheImageForResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// iMagic free at version 1 is below the minimum of 2 passed in choose, and no pro package
		// is installed, so picking item 0 opens the market.
		install(activity, "com.lanleria.imagic.free", 1);
		// iMontage pro at version 5 meets its minimum of 4, so picking item 2 starts it.
		install(activity, "com.lanleria.android.imontage.pro", 5);

		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		choose(activity, bitmap, 0);
		assertEquals("market://details?id=com.lanleria.imagic.free",
				shadowOf(activity).getNextStartedActivity().getDataString());

		choose(activity, bitmap, 2);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SendImageToIMagicHelper.getRunAppConst(), started.requestCode);
		assertEquals("com.lanleria.android.imontage.pro", started.intent.getPackage());
		assertEquals(7, started.intent.getIntExtra(SendImageToIMagicHelper.SENDER_KEY, 0));
		// With a null uri the bitmap had to be written to a file, so the file behind the intent's
		// data must be non-empty.
		assertTrue(new File(started.intent.getData().getPath()).length() > 0);
		assertTrue(bitmap.isRecycled());
	}

	private static void choose(Activity activity, Bitmap bitmap, int app) {
		// sendConst is 7, and the minimums 2, 1, 4, 1 follow the NAMES order.
		RunImageApplicationHelperAndRecycleBitmap.showDialog(activity, bitmap, null, 7, 2, 1, 4, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(app);
	}

	private static void install(Activity activity, String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
