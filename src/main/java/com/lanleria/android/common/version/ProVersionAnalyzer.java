package com.lanleria.android.common.version;

import android.content.Context;

/**
 * The paid application is the same package with the suffix ".pro".
 */
public class ProVersionAnalyzer extends AbstractVersionAnalyzer {

	public ProVersionAnalyzer(Context context) {
		super(context);
	}

	@Override
	protected String getPaidPackageName() {
		return context.getPackageName() + ".pro";
	}
}
