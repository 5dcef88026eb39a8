/*
 * Wraps one Facebook object for the application's app ID. authorize turns the sign-in dialog's
 * outcome into AuthListener calls. requestUserInfo sends a Graph path through an
 * AsyncFacebookRunner, which is built on first use and then reused, and hands back the raw
 * response string in a Bundle.
 */
package com.lanleria.social.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.lanleria.social.AuthListener;
import com.lanleria.social.GetListener;

/**
 * Signs in to Facebook and asks the Graph API on behalf of the application.
 */
public class FacebookFacade {
	private static final String USER_KEY = "user";

	private final Facebook facebook;
	private AsyncFacebookRunner asyncRunner;

	/**
	 * The activity argument is not kept; only the app ID is used.
	 */
	public FacebookFacade(Activity activity, String appId) {
		facebook = new Facebook(appId);
	}

	public boolean isAuthorized() {
		return facebook.isSessionValid();
	}

	public void authorize(Activity activity, String[] permissions, final AuthListener listener) {
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			// The dialog's values are dropped; only success is reported.
			public void onComplete(Bundle values) {
				listener.onAuthSucceed();
			}

			public void onError(String error) {
				listener.onAuthFail(error);
			}
		});
	}

	/** Answers the listener with the object at the path as JSON under "user". */
	public void requestUserInfo(String path, final GetListener listener) {
		getAsyncFbRunner().request(path, new AsyncFacebookRunner.RequestListener() {
			public void onComplete(String response) {
				// The response goes to the listener as received, not parsed.
				Bundle values = new Bundle();
				values.putString(USER_KEY, response);
				listener.onResponse(values);
			}

			public void onError(String error) {
				listener.onError(error);
			}
		});
	}

	public Facebook getFacebook() {
		return facebook;
	}

	public AsyncFacebookRunner getAsyncFbRunner() {
		if (asyncRunner == null) {
			asyncRunner = new AsyncFacebookRunner(facebook);
		}
		return asyncRunner;
	}
}
