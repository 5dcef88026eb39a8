/*
 * Offers a dialog of four image applications and, on a pick, looks for the pro package and then
 * the free one at or above the minimum version given for that entry. If neither qualifies, the
 * market page of the free package opens. Otherwise runForResult writes the bitmap to a PNG in the
 * external cache when no Uri was passed, starts the chosen package with an edit intent for result,
 * and recycles the bitmap. NAMES, PACKAGES and the minVersions array built in showDialog share one
 * index, so the clicked position selects the same row in each.
 */
package com.lanleria.android.common.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.lanleria.android.common.R;
import com.lanleria.android.common.helper.BitmapHelper;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user choose one of the maker's image applications and starts it for
 * result with the image, or opens its market page when it is not installed.
 */
public class RunImageApplicationHelperAndRecycleBitmap {
	private static final String TAG = RunImageApplicationHelperAndRecycleBitmap.class.getSimpleName();
	private static final String MARKET_PREFIX = "market://details?id=";
	/**
	 * The order here must match the rows of PACKAGES and the order of the min-version parameters
	 * of showDialog.
	 */
	private static final String[] NAMES = { "iMagic", "Face in card", "iMontage", "iCollage" };
	/** Pro package before free package, in the order of NAMES. */
	private static final String[][] PACKAGES = {
			{ "com.lanleria.imagic.pro", "com.lanleria.imagic.free" },
			{ "com.lanleria.faceincard.pro", "com.lanleria.faceincard.free" },
			{ "com.lanleria.android.imontage.pro", "com.lanleria.android.imontage.free" },
			{ "com.lanleria.icollage.pro", "com.lanleria.icollage.free" } };

	public static void showDialog(final Activity activity, final Bitmap bitmap, final Uri uri,
			final int sendConst, int minIMagic, int minFaceInCard, int minIMontage, int minICollage) {
		// Built in NAMES order so that minVersions[which] lines up with the clicked item; for
		// example, which = 2 (iMontage) uses minIMontage.
		final int[] minVersions = { minIMagic, minFaceInCard, minIMontage, minICollage };
		new AlertDialog.Builder(activity).setTitle(R.string.runImageApplicationHelperTitle)
				.setItems(NAMES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String installed = findInstalled(activity, PACKAGES[which], minVersions[which]);
						if (installed == null) {
							// Column 1 of a PACKAGES row is the free package, so the market always
							// shows the free edition.
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(MARKET_PREFIX + PACKAGES[which][1])));
						} else {
							runForResult(activity, installed, bitmap, uri, sendConst);
						}
					}
				}).show();
	}

	private static String findInstalled(Activity activity, String[] packages, int minVersion) {
		PackageManager packageManager = activity.getPackageManager();
		for (String packageName : packages) {
			try {
				// A package below minVersion is skipped like a missing one; for example, a free
				// version 1 against a minimum of 2 is passed over, and with no pro installed the
				// result is null.
				if (packageManager.getPackageInfo(packageName, 0).versionCode >= minVersion) {
					return packageName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return null;
	}

	private static void runForResult(Activity activity, String packageName, Bitmap bitmap, Uri uri,
			int sendConst) {
		// A supplied uri is used as it is, and the bitmap is then not written.
		Uri image = uri;
		if (image == null) {
			try {
				// The millisecond timestamp keeps successive exports apart; if writing fails,
				// nothing is started and the bitmap is not recycled.
				image = BitmapHelper.saveBitmap(activity, bitmap,
						new File(activity.getExternalCacheDir(), "image" + System.currentTimeMillis() + ".png"));
			} catch (IOException e) {
				Log.e(TAG, "Cannot write the image: " + e);
				return;
			}
		}
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setPackage(packageName);
		intent.setDataAndType(image, "image/*");
		intent.putExtra(SendImageToIMagicHelper.SENDER_KEY, sendConst);
		activity.startActivityForResult(intent, SendImageToIMagicHelper.getRunAppConst());
		// The bitmap is recycled right after the start, so callers must not draw it again; null is
		// tolerated here for callers that pass a uri.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
