/*
 * Lets an activity hand off menu item handling, reporting whether handled.
 */
package com.nornetec.booga.application.activity;

import android.app.Activity;
import android.view.MenuItem;

public interface MenuItemSelector {
    boolean handleMenuItemSelection(MenuItem item, Activity context);
}
