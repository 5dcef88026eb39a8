/*
 * Lets the user unlock an extra content category by entering a code in a JavaScript-enabled
 * WebView page. The ok button calls checkCode(), and the page script replies through the object
 * registered as Android. That reply is handed to checkCode(String) on the UI thread. A blank reply
 * closes the screen, either stored code activates the content, and anything else shows an error
 * dialog whose button also closes the screen.
 */
package com.lanleria.android.common.facebookcontent;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanleria.android.common.R;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.ui.AbstractWhatsNewActivity;

public class FacebookActivity extends AbstractWhatsNewActivity {
	private static final String TAG = FacebookActivity.class.getSimpleName();
	private static final Object PROMO_CODE = "732-261-737";
	private static final Object PROMO_CODE2 = "732-000-737";

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout may have no ok button, and then no code check can be started from this
		// screen.
		Button okButton = (Button) findViewById(R.id.ok);
		if (okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkCode();
				}
			});
		}
	}

	@Override
	protected void setupContentView() {
		super.setupContentView();
		webView = (WebView) findViewById(R.id.webView);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.8 (KHTML, like Gecko) Chrome/17.0.940.0 Safari/535.8");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		// The page script uses this Android object to send the entered code back, and sendInfo
		// forwards it to checkCode(String).
		webView.addJavascriptInterface(new JSInterface(), "Android");
	}

	protected void checkCode() {
		try {
			Log.i(TAG, "URL:" + webView.getUrl());
			// On about:blank the page's own checkCode script is run. On any other URL, null
			// included, the HTML text from getHTMLText() is loaded instead. Any throwable closes
			// the activity.
			if ("about:blank".equals(webView.getUrl())) {
				webView.loadUrl("javascript:checkCode()");
			} else {
				loadHtml(getResources().getString(getHTMLText()));
			}
			
		} catch (Throwable e) {
			finish();
		}
	}

	protected void checkCode(String code) {
		if (code == null || code.trim().equals("")) {
			finish();
		} else if (code.equals(PROMO_CODE) || code.equals(PROMO_CODE2)) {
			activateFacebookCategory();
		} else {
			DialogHelper.showDialog(this, "wrong code",
					R.string.wrongCodeTitle, R.string.wrongCodeMessage,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	private void activateFacebookCategory() {
		FacebookContentHelper.activateFacebookContent(this);
		DialogHelper.showDialog(this, "correct code",
				R.string.informationDialogTitle, R.string.correctCodeMessage,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	@Override
	protected Class<? extends Activity> getMainClass() {
		return null;
	}

	@Override
	protected int getHTMLText() {
		return R.string.facebookText;
	}

	class JSInterface {
		public void sendInfo(final String code) {
			// Calls from page script do not arrive on the UI thread, so the check, which shows
			// dialogs, is posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					checkCode(code);
				}
			});
		}
	}
}
