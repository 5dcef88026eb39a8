/*
 * Robolectric tests of how sGallery starts and of its upload source list. The first test resolves
 * the launch intent as Android would, runs the splash until it moves on, then prints and checks
 * what the start screen shows. The second installs packages with launcher activities into the
 * shadow package manager and checks which app each entry of the upload source dialog starts.
 */
package com.lanleria.sgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;


import com.lanleria.testing.GalleryTesting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * Starts sGallery as Android does and prints what its start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Rule
	public final GalleryTesting.Server server = new GalleryTesting.Server();

	@Test
	public void startsAtTheStartScreenAfterTheSplash() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher must be the splash; activityClass turns its component name into
		// a class for buildActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = activityClass(launch);
		assertEquals(SplashActivity.class, launcher);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// Advances the main looper three seconds so the splash has started the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();

		TextView title = (TextView) start.findViewById(R.id.applicationTitle);
		TextView upload = (TextView) start.findViewById(R.id.uploadTextView);
		TextView gallery = (TextView) start.findViewById(R.id.galleryTextView);
		ImageView picture = (ImageView) start.findViewById(R.id.main_picture);
		ImageView catalog = (ImageView) start.findViewById(R.id.caralog_icon);
		System.out.println("sGallery start screen (" + start.getClass().getName() + ")");
		System.out.println("  title: " + title.getText() + " (font: " + title.getTypeface() + ")");
		System.out.println("  main picture: " + picture.getDrawable());
		System.out.println("  catalog icon: " + catalog.getDrawable());
		System.out.println("  upload text: " + upload.getText());
		System.out.println("  gallery text: " + gallery.getText());

		assertEquals("sGallery", title.getText().toString());
		assertNotNull(title.getTypeface());
		// A typeface other than the default shows that a custom font was set on the title.
		assertNotSame(Typeface.DEFAULT, title.getTypeface());
		assertNotNull(picture.getDrawable());
		assertNotNull(catalog.getDrawable());
		assertEquals(start.getString(R.string.uploadText), upload.getText().toString());
		assertEquals(start.getString(R.string.galleryText), gallery.getText().toString());
	}

	@Test
	public void uploadOffersTheMakersAppsProThenFreeThenMarket() {
		// Both iMagic editions and the free iMontage are installed; iCollage is not.
		installWithLauncher("com.lanleria.imagic.pro");
		installWithLauncher("com.lanleria.imagic.free");
		installWithLauncher("com.lanleria.android.imontage.free");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		// Item 0 picks pro when both iMagic editions exist, and item 3 opens the market page
		// because iCollage is missing; item 2 is not checked.
		assertEquals("iMagic: pro before free", "com.lanleria.imagic.pro", chooseSource(start, 0).getPackage());
		assertEquals("iMontage: free", "com.lanleria.android.imontage.free", chooseSource(start, 1).getPackage());
		assertEquals("iCollage: market", "market://details?id=com.lanleria.icollage.free",
				chooseSource(start, 3).getDataString());
	}

	private static Intent chooseSource(StartActivity start, int item) {
		// Each call clicks Upload again, which opens a new source dialog that must list four
		// entries.
		start.findViewById(R.id.UploadButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Source", shadowOf(dialog).getTitle().toString());
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(item);
		return shadowOf(start).getNextStartedActivity();
	}

	private static void installWithLauncher(String packageName) {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packageManager.installPackage(info);
		// A MAIN/LAUNCHER filter on an activity named packageName + .Main lets the package manager
		// return a launch intent for the package.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packageManager.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, filter);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A launcher class that cannot be loaded fails the test as an assertion.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
