/*
 * Records, in the default shared preferences, a true flag under its public key; commit writes it
 * synchronously.
 */
package com.lanleria.android.common.facebookcontent;

import android.content.Context;
import android.preference.PreferenceManager;

public class FacebookContentHelper {
	public static final String FACEBOOK_CONTENT_KEY = "facebook_content_activated";

	public static void activateFacebookContent(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(FACEBOOK_CONTENT_KEY, true).commit();
	}
}
