/*
 * Loads the string resource named by getHTMLText into a WebView, and its OK button starts the main
 * class and closes this screen.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanleria.android.common.R;

/**
 * Shows an HTML text with an OK button that goes on to the main screen.
 */
public abstract class AbstractWhatsNewActivity extends Activity {
	private static final String BLANK = "about:blank";

	protected abstract Class<? extends Activity> getMainClass();

	protected abstract int getHTMLText();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses may swap the layout, but it must still contain the ok and webView ids used
		// below.
		setupContentView();
		loadHtml(getString(getHTMLText()));
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Class<? extends Activity> mainClass = getMainClass();
				// When there is no main class, OK only closes this screen.
				if (mainClass != null) {
					startActivity(new Intent(AbstractWhatsNewActivity.this, mainClass));
				}
				finish();
			}
		});
	}

	protected void setupContentView() {
		setContentView(R.layout.whats_new);
	}

	/**
	 * The about:blank base and history URLs give the HTML no real origin, so relative links cannot
	 * resolve.
	 */
	protected void loadHtml(String html) {
		((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(BLANK, html, "text/html", "utf-8", BLANK);
	}
}
