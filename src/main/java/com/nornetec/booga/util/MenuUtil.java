/*
 * Adjusts an action bar to the current screen orientation: list navigation with home and logo
 * shown in portrait, tabs with both hidden in landscape. Any other orientation value leaves those
 * settings as they were, and the title is hidden in every case.
 */
package com.nornetec.booga.util;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

@TargetApi(14)
public class MenuUtil {
    public static void updateActionBarLayout(Activity a, ActionBar actionBar, int backgroundResId) {
        Resources res = a.getResources();
        int orientation = res.getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // 0 means no resource, so the logo is only replaced when an id is given.
        if (backgroundResId != 0) {
            actionBar.setLogo(backgroundResId);
        }

        actionBar.setDisplayShowTitleEnabled(false);
    }
}
