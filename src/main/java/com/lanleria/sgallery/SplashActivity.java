/*
 * Points the inherited splash screen at StartActivity as its main activity.
 */
package com.lanleria.sgallery;

import android.app.Activity;

public class SplashActivity extends com.lanleria.gallery.base.gui.SplashActivity {

	@Override
	public Class<? extends Activity> getMainActivityClass() {
		return StartActivity.class;
	}

}
