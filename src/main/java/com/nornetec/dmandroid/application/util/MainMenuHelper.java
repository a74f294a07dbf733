/*
 * Handles options-menu selections that are shared across activities: Up/home, help and settings.
 * It returns true when it has consumed the item and false otherwise, so the calling activity can
 * fall back to its own or the default handling.
 */
package com.nornetec.dmandroid.application.util;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.nornetec.booga.application.activity.BaseWebViewFragmentActivity;
import com.nornetec.dmandroid.application.activity.HelpActivity;
import com.nornetec.dmandroid.application.activity.MainActivity;
import com.nornetec.dmandroid.application.activity.SettingsActivity;
import com.nornetec.dmandroid.slingshot.R;

public class MainMenuHelper {
    public static boolean handleMenuItemSelection(MenuItem item, Activity activity) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // On the main screen, Up only moves its pager back to page 0. The cast relies on
                // MainActivity extending BaseWebViewFragmentActivity.
                if (activity instanceof MainActivity) {
                    ((BaseWebViewFragmentActivity) activity).setCurrentPage(0);
                } else {
                    // returning to main activity - remove all following it from top of stack
                    Intent intentBack = new Intent(activity, MainActivity.class);
                    intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intentBack);
                }
                return true;

            case R.id.menuHelp:
                Intent start = new Intent(activity, HelpActivity.class);
                // Help and settings are launched with NEW_TASK, unlike the Up path, which reuses
                // the existing MainActivity.
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(start);
                return true;

            case R.id.menuSettings:
                start = new Intent(activity, SettingsActivity.class);
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(start);
                return true;

            // Returning false leaves unmatched items to the caller.
            default:
                return false;
        }
    }
}
