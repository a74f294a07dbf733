/*
 * Shows the help screen. Its layout holds a DetailsWebViewFragment, and onStart loads the local
 * page view_help_slingshot into it on every start. The action bar is set to a titled standard mode
 * with an Up arrow; Up triggers the back behaviour and every other item goes to MainMenuHelper.
 * callLink is callable from JavaScript in a WebView where this object is registered, and it opens
 * the given URL through an ACTION_VIEW intent. Analytics sessions follow onStart and onStop when
 * the license enables online tracking.
 */
package com.nornetec.dmandroid.application.activity;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import com.flurry.android.FlurryAgent;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.booga.application.activity.MenuItemSelector;
import com.nornetec.booga.application.activity.ViewNameSupport;
import com.nornetec.booga.application.fragment.DetailsWebViewFragment;
import com.nornetec.dmandroid.application.util.MainMenuHelper;
import com.nornetec.dmandroid.slingshot.R;

public class HelpActivity extends FragmentActivity implements MenuItemSelector, ViewNameSupport
{

    @Override
    public boolean onCreateOptionsMenu(final Menu menuS)
    {
        // No menu items are inflated. The method only configures the action bar and returns true
        // so the options menu is displayed.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("HELP");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            handled = true;
            break;
        default:
            handled = handleMenuItemSelection(item, this);
            break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }

    @JavascriptInterface
    public void callLink(String url)
    {
        // The URL comes from JavaScript. If no installed app handles the view intent,
        // startActivity throws ActivityNotFoundException.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(in);

    }

    @Override
    public String getFile()
    {
        // Names the same local page that onStart loads into the fragment.
        return "view_help_slingshot";
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking())
        {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }

        // The fragment is found by the helpview id in the layout set in onCreate, which the
        // activity lifecycle always runs before onStart.
        DetailsWebViewFragment webViewFragment = (DetailsWebViewFragment) getSupportFragmentManager().findFragmentById(
                R.id.helpview);
        webViewFragment.loadLocalFile("view_help_slingshot");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking())
        {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    public boolean handleMenuItemSelection(MenuItem item, Activity parentActivity)
    {
        return MainMenuHelper.handleMenuItemSelection(item, parentActivity);
    }
}
