/*
 * Returns a new ProVersionAnalyzer on each call; no instance is cached.
 */
package com.lanleria.android.common.version;

import android.content.Context;

public class VersionAnalyzerFactory {

	public static AbstractVersionAnalyzer createVersionAnalizer(Context context) {
		return new ProVersionAnalyzer(context);
	}
}
