/*
 * Creates the sorter class named in the settings, or a DefaultForceSorter.
 */
package com.lanleria.gallery.base.util;

import android.content.Context;
import android.util.Log;

import com.lanleria.gallery.base.constants.GallerySettings;

public class ForceSorterFactory {
	private static final String TAG = ForceSorterFactory.class.getSimpleName();

	public static AbstractForceSorter createForceSorter(Context context, GallerySettings settings) {
		Class<?> sorterClass = settings.getForceSorter();
		if (sorterClass != null) {
			try {
				// The class needs a public no-argument constructor. Any failure, including a wrong
				// type, is logged and falls back to the default below.
				return (AbstractForceSorter) sorterClass.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "Cannot create " + sorterClass.getName() + ": " + e);
			}
		}
		return new DefaultForceSorter();
	}
}
