package com.lanleria.android.common.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lanleria.android.common.R;

/**
 * Tells whether the pro version is active: only a recorded purchase makes it so.
 */
public abstract class AbstractVersionAnalyzer {
	private static final String PRO_VERSION_KEY = "pro_version_activated";
	private static final String MARKET_PREFIX = "market://details?id=";

	protected final Context context;

	protected AbstractVersionAnalyzer(Context context) {
		this.context = context;
	}

	/** The package of the paid application. */
	protected abstract String getPaidPackageName();

	public boolean isProVersion() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PRO_VERSION_KEY, false);
	}

	public void activateProVersion() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PRO_VERSION_KEY, true).commit();
	}

	public String getPaidObjectTitle() {
		return context.getString(R.string.proVersionTitle);
	}

	public String getPaidObjectMessage() {
		return context.getString(R.string.proVersionMessage);
	}

	public void openPaidVersion() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_PREFIX + getPaidPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** No activation key application is known. */
	public boolean hasActivationKey() {
		return false;
	}

	public void openActivationKeyApplication() {
		// no activation key application is known, so there is none to open
	}
}
