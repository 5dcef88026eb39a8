/*
 * Supplies the shared splash screen's targets: no welcome screen class (null) and StartActivity as
 * the main activity.
 */
package com.lanleria.gallery.base.gui;

import android.app.Activity;

public class SplashActivity extends com.lanleria.android.common.ui.SplashActivity {
    @Override
    public Class<? extends Activity> getWelcomeScreenActivityClass() {
        return null;
    }

    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return StartActivity.class;
    }
}
