/*
 * Stand-in for the InMobi ads SDK, which can't be had here: it shows no ad.
 */
package com.lanleria.android.common.ads.inmobi;

import android.app.Activity;
import android.widget.RelativeLayout;

public class InMobiAdsHelper {

	public static void showAds(Activity activity, RelativeLayout banner) {
	}
}
