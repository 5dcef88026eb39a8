/*
 * Settings are read through one instance that the factory creates per process. get looks in the
 * subclass's map first and falls back to DEFAULTS.
 */
package com.lanleria.android.common.settings;

import android.content.Context;

import com.lanleria.android.common.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The settings of an application, read by the common library; each application
 * extends it as its own constants.ApplicationSettings.
 */
public abstract class ApplicationSettings {
	/**
	 * Used when the subclass's map lacks a key or maps it to null; EXTRA_PARAMS has no entry here.
	 */
	private static final Map<ApplicationParams, Object> DEFAULTS = new EnumMap<ApplicationParams, Object>(
			ApplicationParams.class);
	static {
		DEFAULTS.put(ApplicationParams.GETJAR_productNameResourceId, R.string.getjarProductName);
		DEFAULTS.put(ApplicationParams.GETJAR_productDescriptionResourceId, R.string.getjarProductDescription);
		DEFAULTS.put(ApplicationParams.GETJAR_price, 100);
		DEFAULTS.put(ApplicationParams.GETJAR_mToken, "");
	}

	/**
	 * Set by ApplicationSettingsFactory after construction to the application context, so it is
	 * null inside the subclass constructor.
	 */
	protected Context context;

	public abstract Map<ApplicationParams, Object> getSettings();

	public static ApplicationSettings getInstance(Context context) {
		return ApplicationSettingsFactory.createApplicationSettings(context);
	}

	public int getInt(ApplicationParams param) {
		// A key with no value and no default gives null, and unboxing that throws
		// NullPointerException.
		return (Integer) get(param);
	}

	public String getString(ApplicationParams param) {
		return (String) get(param);
	}

	private Object get(ApplicationParams param) {
		Object value = getSettings().get(param);
		return value != null ? value : DEFAULTS.get(param);
	}
}
