/*
 * Runs benchmark workloads for the automated flow. For each workload type it looks up the native
 * wrapper and the activity class in DmAndroidConstants, and it supplies the product, license and
 * wait-message hooks the base runner needs. Finishing is deferred: finish only registers the
 * activity as a scanning listener with BenchmarkResultStorageUtil, and the real finish happens in
 * scanningFinished. An analytics session opens in onStart and closes in onStop whenever the
 * license enables online tracking. No final error dialog is shown, and the action bar and history
 * key hooks do nothing.
 */
package com.nornetec.dmandroid.application.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseOption;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;
import com.nornetec.booga.services.ScannerListener;
import com.nornetec.booga.workload.BaseBenchmarkRunActivity;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.dmandroid.slingshot.R;

public class DmAutomationBenchmarkRunActivity extends BaseBenchmarkRunActivity implements ScannerListener
{
    private final static String TAG = DmAutomationBenchmarkRunActivity.class.getSimpleName();

    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the DLC name is already in place when the base class's
        // onCreate runs.
        dlcToInstallInAutomation = "slingshot-android-data";
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workload_runner);
    }

    @Override
    public NativeWrapperInterface getNativeWrapper(Workload workload)
    {
        Class<? extends NativeWrapperInterface> wrapper = DmAndroidConstants.getNativeWrapperInterface(workload
                .getType());

        NativeWrapperInterface wrapperInstance = null;

        try
        {
            // Each call builds a new wrapper by reflection, through the wrapper class's
            // constructor that takes exactly one Activity, and passes this activity to it. If that
            // constructor is missing or throws, the exception is logged and null is returned.
            wrapperInstance = wrapper.getDeclaredConstructor(new Class[] { Activity.class }).newInstance(this);
        }
        catch (Exception e)
        {
            log.error("could create wrapper class for workload {}", workload.toString());
        }

        return wrapperInstance;
    }

    @Override
    protected boolean isShowFinalErrorDialog()
    {
        return false;
    }

    @Override
    public void setActionBarVisibility(boolean visible)
    {
        // Not needed
    }

    @Override
    public boolean isWorkloadCleanedUp()
    {
        Workload workload = getCurrentWorkload();
        // Builds a fresh wrapper for the current workload only to ask it; the cleaned-up answer is
        // whatever tryFileLock reports.
        NativeWrapperInterface wrapper = getNativeWrapper(workload);

        return wrapper.tryFileLock();
    }

    @Override
    protected Product getProduct()
    {
        return Product.DM_ANDROID;
    }

    @Override
    protected Class<? extends Activity> getWorkloadActivityClass(Workload workload)
    {
        return DmAndroidConstants.getWorkloadActivity(workload.getType());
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
    public void setHistoryKey(String key)
    {
        // Not needed
    }

    @Override
    public void finish()
    {
        // Does not close the activity yet: it waits for result scanning, and the real finish
        // happens in scanningFinished.
        BenchmarkResultStorageUtil.addScanningListener(this);
    }

    @Override
    public void scanningFinished()
    {
        // Calls the base finish directly, because this class's own finish only registers the
        // listener.
        super.finish();
    }

    @Override
    public String getAutomationInstallationString()
    {
        return getResources().getString(R.string.automation_dlc_install_progress);
    }

    @Override
    public String getChargingWaitString()
    {
        return "Unplug charger to start the test";
    }

    @Override
    public String getBatteryWaitString()
    {
        return "Battery charge level too low";
    }

    @Override
    public boolean licenseOkToInstallDlc()
    {
        // Installing DLC in automation is allowed only when the license grants the automation
        // install option.
        return LicenseManagerFactory.getLicenseManager().getLicenseInfo()
                .isOptionAllowed(LicenseOption.AUTOMATION_INSTALL_ALLOWED);
    }
}
