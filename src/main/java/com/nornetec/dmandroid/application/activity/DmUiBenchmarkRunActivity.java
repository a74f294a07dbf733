/*
 * Runs benchmark workloads from the interactive UI. It resolves the workload activity and the
 * native wrapper for each workload type through DmAndroidConstants and reports the product as
 * DM_ANDROID. Unlike the automation runner, it asks the base class to show the final error dialog,
 * and it finishes as soon as Back is pressed. An analytics session starts in onStart and ends in
 * onStop whenever the license enables online tracking.
 */
package com.nornetec.dmandroid.application.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.workload.BaseBenchmarkRunActivity;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.dmandroid.slingshot.R;

public class DmUiBenchmarkRunActivity extends BaseBenchmarkRunActivity
{
    private final static String TAG = DmUiBenchmarkRunActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workload_runner);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking())
        {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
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
    protected boolean isShowFinalErrorDialog()
    {
        // Returns true so the base runner shows its final error dialog; the automation runner
        // returns false here.
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity and then still passes the key to the base handler, and that
        // handler's return value is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.d(TAG, "KEYCODE_BACK");
            // NOTE, this removes the activity from the queue
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Class<? extends Activity> getWorkloadActivityClass(Workload workload)
    {
        return DmAndroidConstants.getWorkloadActivity(workload.getType());
    }

    @Override
    protected NativeWrapperInterface getNativeWrapper(Workload workload)
    {
        Class<? extends NativeWrapperInterface> wrapper = DmAndroidConstants.getNativeWrapperInterface(workload
                .getType());

        NativeWrapperInterface wrapperInstance = null;

        try
        {
            // Wrapper classes need a constructor that takes exactly one Activity. Any reflection
            // failure is logged and leaves the result null.
            wrapperInstance = wrapper.getDeclaredConstructor(new Class[] { Activity.class }).newInstance(this);
        }
        catch (Exception e)
        {
            log.error("could create wrapper class for workload {}", workload.toString());
        }

        return wrapperInstance;
    }

    @Override
    protected int getIconId()
    {
        return R.drawable.icon;
    }

    @Override
    public boolean isWorkloadCleanedUp()
    {
        Workload workload = getCurrentWorkload();
        // A new wrapper instance is created for each check.
        NativeWrapperInterface wrapper = getNativeWrapper(workload);
        log.debug("isWorkloadCleanedUp");
        // A successful tryFileLock is taken to mean the workload has finished cleaning up.
        return wrapper.tryFileLock();
    }


    @Override
    protected Product getProduct()
    {
        return Product.DM_ANDROID;
    }
}
