/*
 * Stores the screen's display density at start in a static field other code reads; it is 1 until
 * onCreate runs.
 */
package com.lanleria.android.common.app;

import android.app.Application;

public class App extends Application {
	public static float PIXEL_DENSITY = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		PIXEL_DENSITY = getResources().getDisplayMetrics().density;
	}
}
