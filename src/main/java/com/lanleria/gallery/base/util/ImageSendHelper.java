/*
 * Hands a PNG picture's URI to other applications through a system chooser, either to share it or
 * to set it as something.
 */
package com.lanleria.gallery.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a picture to other applications.
 */
public class ImageSendHelper {

	public static boolean hasExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void sendWithChooser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(Intent.createChooser(intent, "Share"));
	}

	public static void attachWithChooser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		// ACTION_ATTACH_DATA carries the URI as data with its type, and repeats the type in a
		// "mimeType" extra.
		intent.setDataAndType(uri, "image/png");
		intent.putExtra("mimeType", "image/png");
		context.startActivity(Intent.createChooser(intent, "Set as"));
	}
}
