package com.lanleria.android.common.ui;

/**
 * A screen whose list changes when the pro version is activated.
 */
public interface AdapterRefreshAware {
	void refreshAdapter();
}
