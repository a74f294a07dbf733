/*
 * A details dialog screen. It supplies its layout and view ids to DetailsDialogActivity and passes
 * menu selections to the shared MainMenuHelper. It opens an analytics session in onStart and
 * closes it in onStop when the license enables online tracking.
 */
package com.nornetec.dmandroid.application.activity;

import android.app.Activity;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.booga.application.activity.DetailsDialogActivity;
import com.nornetec.dmandroid.application.util.MainMenuHelper;
import com.nornetec.dmandroid.slingshot.R;

public class ResultsActivity extends DetailsDialogActivity {

    @Override
    public boolean handleMenuItemSelection(MenuItem item, Activity activity) {

        // SettingsActivity uses the same helper, so both screens react to menu items alike.
        return MainMenuHelper.handleMenuItemSelection(item, activity);
    }

    @Override
    public int getDeviceListDetailsLayoutId() {
        return R.layout.devicelistdetails;
    }

    @Override
    public int getDeviceListDetailsViewId() {
        return R.id.devicelistdetailsview;
    }

    /*
     * FlurryAgent.onStartSession() should be in onStart() and FlurryAgent.onEndSession() should be in onStop().
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // The license flag is read again in onStop, so the session ends under the same condition
        // that started it.
        if(LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking())
        {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
    }

    /*
     * FlurryAgent.onStartSession() should be in onStart() and FlurryAgent.onEndSession() should be in onStop().
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking())
        {
            FlurryAgent.onEndSession(this);
        }
    }

}
