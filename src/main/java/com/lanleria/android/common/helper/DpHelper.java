/*
 * Converts dp to pixels by density and rounds: 10 dp at 1.5 gives 15 px.
 */
package com.lanleria.android.common.helper;

import android.content.Context;

public class DpHelper {

	public static int convertToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
