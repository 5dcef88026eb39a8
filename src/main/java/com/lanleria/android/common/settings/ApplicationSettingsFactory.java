/*
 * Builds the application's settings subclass once by reflection and caches it for the process.
 */
package com.lanleria.android.common.settings;

import android.content.Context;

/**
 * Creates the application's own settings class, <package name>.constants.ApplicationSettings.
 */
public class ApplicationSettingsFactory {
	private static ApplicationSettings instance;

	/**
	 * Synchronized so that concurrent callers share one instance. If creation fails, instance
	 * stays null, so the next call tries again. The class needs a public no-argument constructor.
	 */
	public static synchronized ApplicationSettings createApplicationSettings(Context context) {
		if (instance == null) {
			Context applicationContext = context.getApplicationContext();
			String className = applicationContext.getPackageName() + ".constants.ApplicationSettings";
			try {
				instance = (ApplicationSettings) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + className, e);
			}
			instance.context = applicationContext;
		}
		return instance;
	}
}
