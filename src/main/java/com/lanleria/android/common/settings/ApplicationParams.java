/*
 * Keys of an application's settings map; only some have library defaults.
 */
package com.lanleria.android.common.settings;

public enum ApplicationParams {
	EXTRA_PARAMS,
	GETJAR_productNameResourceId,
	GETJAR_productDescriptionResourceId,
	GETJAR_price,
	GETJAR_mToken
}
