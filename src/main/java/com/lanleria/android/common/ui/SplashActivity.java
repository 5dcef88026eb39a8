/*
 * Shows the splash layout for two seconds, then starts the welcome screen, or the main screen when
 * the subclass returns null for the welcome screen, and finishes. onDestroy drops the pending
 * runnable so that a splash closed early starts nothing.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanleria.android.common.R;

/**
 * Shows the splash, then the welcome screen where there is one, else the main screen.
 */
public abstract class SplashActivity extends Activity {
	/**
	 * The delay is in milliseconds.
	 */
	private static final long SPLASH_DURATION = 2000;
	private final Handler handler = new Handler();

	public abstract Class<? extends Activity> getWelcomeScreenActivityClass();

	public abstract Class<? extends Activity> getMainActivityClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		handler.postDelayed(new Runnable() {
			public void run() {
				Class<? extends Activity> next = getWelcomeScreenActivityClass();
				if (next == null) {
					next = getMainActivityClass();
				}
				startActivity(new Intent(SplashActivity.this, next));
				finish();
			}
		}, SPLASH_DURATION);
	}

	@Override
	protected void onDestroy() {
		// The null token removes every pending callback; without this, the runnable would still
		// fire after the activity is gone and start the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
