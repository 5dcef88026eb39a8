package com.lanleria.android.common.catalog;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity of a blank slot: it closes at once.
 */
public class FakeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
