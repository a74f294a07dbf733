/*
 * Configures the app's main screen on top of AbstractMainActivity. Most overrides hand the base
 * class its layout ids, string resources, pager tabs and overlay pages; the rest hold this
 * screen's own logic. On the first resume it launches OpenGLTestActivity for a result, stores the
 * returned extension flag and version string, and keeps them across recreation in the
 * saved-instance bundle. updateProductState reads those two fields to mark which SLING_SHOT
 * presets are compatible and recommended, so its answers reflect the device only after the check
 * has returned. Analytics sessions open in onStart and close in onStop when the license enables
 * online tracking.
 */
package com.nornetec.dmandroid.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.activity.AbstractMainActivity;
import com.nornetec.booga.application.jsbridge.impl.JavaScriptBridgeImpl;
import com.nornetec.booga.application.uicomponent.SwipeControllingViewPager;
import com.nornetec.booga.files.FileHandle;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.productstate.BenchmarkTestState;
import com.nornetec.booga.productstate.ProductState;
import com.nornetec.booga.util.FileUtils;
import com.nornetec.dmandroid.application.fragment.BenchmarksFragment;
import com.nornetec.dmandroid.application.fragment.DeviceListFragment;
import com.nornetec.dmandroid.application.fragment.HomeFragment;
import com.nornetec.dmandroid.application.fragment.MyDeviceFragment;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.dmandroid.application.util.opengl.OpenGLTestActivity;
import com.nornetec.dmandroid.slingshot.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Constructor;

public class MainActivity extends AbstractMainActivity {

    private static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * Request code that routes the OpenGL check's result to onActivityResult. The two string
     * constants are the extra keys, used both in that result intent and in the saved-instance
     * bundle.
     */
    public static final int OPENGL_CHECK_REQUEST = 1221;
    public static final String OPENGL_EXTENSIONS_IMPLEMENTED = "OPENGL_EXTENSIONS_IMPLEMENTED";
    public static final String OPENGL_VERSION = "OPENGL_VERSION";

    // OpenGL check results
    private boolean openGlCheckDone = false;
    /**
     * These defaults hold until a check result arrives: extensions not OK and version "2.0". With
     * them, updateProductState marks every ES_30 and ES_31 preset incompatible.
     */
    private boolean openGlExtensionsOk = false;
    private String openGlVersion = "2.0";

    @Override
    public SwipeControllingViewPager getPagerComponent() {
        return (SwipeControllingViewPager) findViewById(R.id.pager);
    }

    @Override
    public View getOverlayRoot()
    {
        return findViewById(R.id.overlayRoot);
    }

    @Override
    protected void checkTestCompatibility(){}

    /**
     * Called when WebView update has completed; notifies main view readiness once the front page is updated.
     * @param pageUrl		Url of the updated webpage
     */
    @Override
    public void onWebViewUpdateCompleted(final String pageUrl) {

        // The base class handles the update first. The front-page comparison is then posted to the
        // UI thread with runOnUiThread.
        super.onWebViewUpdateCompleted(pageUrl);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the home tab's page counts as the main view; it is the same asset
                // registered as the first pager tab in onCreate. The match ignores case, and
                // updates for any other page or overlay are only logged.
                String frontPageUrl = urlToAssetRaw("view_3dmark.html");
                logger.info("onWebViewUpdateCompleted {}, waiting for {}", pageUrl, frontPageUrl);
                if (frontPageUrl.equalsIgnoreCase(pageUrl))
                    onMainViewUpdateCompleted();
            }
        });
    }

    @Override
    protected int getMenuItemLayout()
    {
        return R.layout.menu_item;
    }

    @Override
    protected boolean workloadsExist(BenchmarkTestFamily benchmarkTestFamily) {

        // Picks one workload per family to probe for native support. The wrapper for that single
        // workload decides the answer for the whole family.
        WorkloadType workload = null;
        if(benchmarkTestFamily == BenchmarkTestFamily.ICE_STORM)
        {
            workload = WorkloadType.ICE_STORM_GT1_PERFORMANCE;
        }
        else if(benchmarkTestFamily == BenchmarkTestFamily.ICE_STORM_ULTRA)
        {
            workload = WorkloadType.ICE_STORM_ULTRA_GT1_PERFORMANCE;
        }
        else if(benchmarkTestFamily == BenchmarkTestFamily.SLING_SHOT)
        {
            workload = WorkloadType.SLING_SHOT_GT1_ES_31;
        }

        // The workload maps to a wrapper class, which is built by reflection with this activity as
        // the only constructor argument. An UnsatisfiedLinkError, which is an Error rather than an
        // Exception and so needs its own catch, or any other exception leaves wrapper null. The
        // family then reports no workloads instead of crashing.
        Class<? extends NativeWrapperInterface> wrapperClass = DmAndroidConstants.getNativeWrapperInterface(workload);

        NativeWrapperInterface wrapper = null;
        try {
            Constructor<? extends NativeWrapperInterface> constructor = wrapperClass.getDeclaredConstructor(Activity.class);
            wrapper = constructor.newInstance(this);
        }
        catch (UnsatisfiedLinkError ule) {
            logger.error("no wrapper class for workload {}, exception {}", workload.toString(),
                    ule.getMessage());
        }
        catch (Exception e) {
            logger.error("error when fetching wrapper class for workload {}, exception {}", workload.toString(),
                    e.getMessage());
        }

        return wrapper != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android only accepts requestFeature before any content is set on the window, so it comes
        // before super.onCreate. The action bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        super.onCreate(savedInstanceState);

        // The first overlay view serves several pages, the second only test details.
        // onProductModelChange refreshes that second view.
        addOverlay(R.id.overlayWebView,
                urlToAssetRaw("view_settings.html"),
                urlToAssetRaw("view_help_slingshot.html"),
                urlToAssetRaw("view_devicedetails.html"),
                urlToAssetRaw("view_scoredetails.html"));

        addOverlay(R.id.overlayTestDetails,
                urlToAssetRaw("view_test_details.html"));

        // Tab order fixes the page indexes: home 0, benchmarks 1, my device 2, best devices 3.
        // getMyDevicePageNumber depends on this order.
        addPagerTab(R.string.home, R.drawable.icon_home, HomeFragment.class, urlToAssetRaw("view_3dmark.html"));
        addPagerTab(R.string.benchmarks, R.drawable.icon_benchmarks, BenchmarksFragment.class, urlToAssetRaw("view_benchmarks.html"));
        addPagerTab(R.string.my_device, R.drawable.icon_device, MyDeviceFragment.class, urlToAssetRaw("view_mydevice.html"));
        addPagerTab(R.string.best_devices, R.drawable.icon_list, DeviceListFragment.class, urlToAssetRaw("view_devicelist.html"));

        // Results are restored only when both keys are present. onSaveInstanceState writes them
        // together once the check is done; otherwise the flag stays false and onResume reruns the
        // check.
        openGlCheckDone = false;
        if(savedInstanceState != null &&
                savedInstanceState.containsKey(OPENGL_EXTENSIONS_IMPLEMENTED)  &&
                savedInstanceState.containsKey(OPENGL_VERSION) ) {
            openGlCheckDone = true;
            openGlExtensionsOk = savedInstanceState.getBoolean(OPENGL_EXTENSIONS_IMPLEMENTED);
            openGlVersion = savedInstanceState.getString(OPENGL_VERSION);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is saved before the check completes, so an activity recreated earlier repeats
        // the check.
        if (openGlCheckDone) {
            savedInstanceState.putBoolean(OPENGL_EXTENSIONS_IMPLEMENTED, openGlExtensionsOk);
            savedInstanceState.putString(OPENGL_VERSION, openGlVersion);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((JavaScriptBridgeImpl)Booga.getJavaScriptBridge()).checkPromoAppState();
        // Android delivers onActivityResult before the onResume that follows it. A result with
        // extras therefore sets openGlCheckDone in time to stop a second launch.
        if (!openGlCheckDone) {
            logger.debug("onResume, running OpenGL check");
            Intent intent = new Intent(this, OpenGLTestActivity.class);
            startActivityForResult(intent, OPENGL_CHECK_REQUEST);
        }
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       if (requestCode == OPENGL_CHECK_REQUEST) {
           logger.debug("got result from OpenGL check");
           // A result with no intent or no extras leaves the stored values and the done flag
           // unchanged.
           if (data != null && data.getExtras() != null) {
               openGlExtensionsOk = data.getExtras().getBoolean(OPENGL_EXTENSIONS_IMPLEMENTED);
               openGlVersion = data.getExtras().getString(OPENGL_VERSION);
               openGlCheckDone = true;
               logger.debug("OpenGL Extensions ok:"+openGlExtensionsOk);
               logger.debug("OpenGL Version:"+openGlVersion);
           }
       }
    }

    /**
     * Index 2 is the third tab added in onCreate, the my-device page.
     */
    @Override
    protected int getMyDevicePageNumber() { return 2;}

    @Override
    protected int getTextResourceFor(String text)
    {
        // Maps a fixed uppercase label to its localized string resource. The match is exact and
        // case-sensitive, and an unknown or null label yields 0.
        return "CALIBRATION".equals(text) ? R.string.calibration :
            "DEVICE DETAILS".equals(text) ? R.string.device_details :
            "SCORE DETAILS".equals(text) ? R.string.score_details :
            "SETTINGS".equals(text) ? R.string.settings :
            "HELP".equals(text) ? R.string.help :
            "TEST DETAILS".equals(text) ? R.string.test_details :
            "BENCHMARKS".equals(text) ? R.string.benchmarks : 0;
    }

    @Override
    public void onProductModelChange() {

        super.onProductModelChange();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Only the test-details overlay is told of the model change here. Its lookup and
                // notification run on the UI thread.
                WebView webView = (WebView) findViewById(R.id.overlayTestDetails);
                notifyWebViewOnProductModelChange(webView);
            }
        });
    }

    @Override
    public Version getIceStormVersion()
    {
        return DmAndroidConstants.ICE_STORM_VERSION;
    }

    @Override
    protected int getActionBarMenuIconId() {
        return R.id.actionBarMenuItemIcon;
    }

    @Override
    protected int getActionBarMenuTextId() {
        return R.id.actionBarMenuItemText;
    }

    @Override
    protected boolean isChopsDiscoveryEnabled() {
        return true;
    }

    @Override
    protected int getMainMenuLayout() {
        return R.menu.mainmenu;
    }

    @Override
    protected int getApplicationName() {
        return R.string.app_name;
    }

    @Override
    protected int getActionListResource() {
        return R.array.action_list;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public String getDownloadInProgress(Product product)
    {
        return getString(R.string.download_in_progress, product.getName());
    }

    @Override
    public String getDownloadProgressText(com.nornetec.chops.progress.Progress progress)
    {
        // Fills the progress template. Seconds remaining are rounded to the nearest whole number.
        // Bytes per second are divided by 1024*1024 to give mebibytes per second, so 3145728
        // becomes 3.0.
        return getString(R.string.download_progress,
                progress.getPercentage(),
                (int) Math.round(progress.getSecondsRemaining()),
                progress.getEstimatedBytesPerSecond() / (1024.0 * 1024.0));
    }

    @Override
    public String getDownloadCompleted(Product product)
    {
        return getString(R.string.download_completed_title, product.getName());
    }

    @Override
    public String getDownloadCompleted()
    {
        return getString(R.string.download_completed);
    }


    @Override
    protected int getMainLayoutId() {
        return R.layout.mydevice;
    }

    @Override
    public int getViewPagerId() {
        return R.id.pager;
    }

    @Override
    protected int getMenuLogoId() {
        return R.drawable.icon_home;
    }

    @Override
    protected int getMovingBenchmarksProgressText() {
        return R.string.moving_old_files;
    }

    @Override
    protected int getWaitForBenchmarkLaunchText() {
        return R.string.waiting_to_launch_benchmark;
    }

    @Override
    protected CharSequence getTextOpeningResult() {
        return getText(R.string.opening_result);
    }

    @Override
    protected CharSequence getTextPleaseWait() {
        return getText(R.string.please_wait);
    }

    @Override
    public boolean handleMenuItemSelection(MenuItem item, Activity activity) {

        // Only settings and help are handled here; each loads its page into the overlay web view
        // with a title. Any other item returns false so the caller can handle it.
        switch (item.getItemId())
        {
            case R.id.menuSettings:
                loadUrlToOverlayWebViewFromAssets("view_settings.html", R.string.settings);
                return true;
            case R.id.menuHelp:
                loadUrlToOverlayWebViewFromAssets("view_help_slingshot.html", R.string.help);
                return true;
        }

        return false;
    }

    @Override
    protected void cleanupOldFiles()
    {
        // Deletes stored data: first the device list file and images folder under the app
        // directory, then the entries that list("obb") returns from this package's folder on
        // external storage.
        FileHandle appDirectory = Booga.files.absolute(FileUtils.getApplicationDirectoryString(this));

        /*
         * Clean up device list file and images folder.
         */
        FileHandle devicelistFile = appDirectory.child("devicelist3.json");
        if (devicelistFile.exists()) {
            devicelistFile.delete();
        }

        FileHandle imageDir = appDirectory.child("images");
        if (imageDir.exists()) {
            imageDir.deleteDirectory();
        }

        /*
         * Clean up leftover obb files from the external obb folder of this package.
         */
        String packageName = getPackageName();
        // The path is relative to the external storage root; for package a.b it is
        // /Android/obb/a.b/.
        String parentFolderPath = "/Android/obb/" + packageName + "/";
        FileHandle parentFolder = Booga.files.external(parentFolderPath);
        if(parentFolder.exists()) {
            for (FileHandle existingFile : parentFolder.list("obb")){
                if (existingFile.exists()) {
                    existingFile.delete();
                }
            }
        }
    }

    @Override
    protected Product getProduct()
    {
        return Product.DM_ANDROID;
    }

    @Override
    protected int getEnterAnimationId()
    {
        return 0;
    }

    @Override
    protected int getExitAnimationId()
    {
        return 0;
    }

    @Override
    protected Class<? extends Activity> getRunActivityClass()
    {
        return DmUiBenchmarkRunActivity.class;
    }

    @Override
    protected String getDeviceListFileName()
    {
        // This is the same file name that cleanupOldFiles deletes from the application directory.
        return "devicelist3.json";
    }

    /*
     * FlurryAgent.onStartSession() should be in onStart() and FlurryAgent.onEndSession() should be in onStop().
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The license flag is checked here and again in onStop, so a session is opened and closed
        // under the same condition.
        if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking())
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

    @Override
    public void updateProductState(ProductState productState){
        // ES 3.0 support needs extensions OK and a version string of exactly "3.0" or "3.1"; ES
        // 3.1 support needs "3.1". With extensions OK and "3.1", both flags are true: ES_31 is
        // recommended, and ES_30 is compatible but not recommended. With "3.0", only the ES_30
        // presets are compatible, and ES_30 is recommended. Any other string, such as "3.2", makes
        // both flags false.
        boolean isEs30Compatible = openGlExtensionsOk &&
                (openGlVersion.equals("3.0") || openGlVersion.equals("3.1"));
        boolean isEs31Compatible = openGlExtensionsOk &&
                openGlVersion.equals("3.1");
        // Only SLING_SHOT tests are changed; other families keep their state. The unlimited
        // presets are never recommended, only marked compatible.
        for (BenchmarkTestState testState : productState.getBenchmarkTestStates()) {
            if (testState.getBenchmarkTest().getBenchmarkTestFamily() == BenchmarkTestFamily.SLING_SHOT) {
                testState.setVersion(DmAndroidConstants.SLING_SHOT_VERSION.getVersionString());
                if ((testState.getBenchmarkTest().getPreset() == Preset.ES_30)) {
                    testState.setCompatible(isEs30Compatible);
                    testState.setRecommended(isEs30Compatible && !isEs31Compatible);
                }
                else if ((testState.getBenchmarkTest().getPreset() == Preset.ES_30_UNLIMITED)) {
                    testState.setCompatible(isEs30Compatible);
                    testState.setRecommended(false);
                }
                else if ((testState.getBenchmarkTest().getPreset() == Preset.ES_31)) {
                    testState.setCompatible(isEs31Compatible);
                    testState.setRecommended(isEs31Compatible);
                }
                else if ((testState.getBenchmarkTest().getPreset() == Preset.ES_31_UNLIMITED)) {
                    testState.setCompatible(isEs31Compatible);
                    testState.setRecommended(false);
                }
            }
        }
    }

    @Override
    protected Version getTestVersion(TestAndPresetType testAndPresetType)
    {
        // Families other than the three listed get null.
        return testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.SLING_SHOT ? DmAndroidConstants.SLING_SHOT_VERSION :
            testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.ICE_STORM_ULTRA ? DmAndroidConstants.ICE_STORM_ULTRA_VERSION :
            testAndPresetType.getBenchmarkTestFamily() == BenchmarkTestFamily.ICE_STORM ? DmAndroidConstants.ICE_STORM_VERSION : null;
    }
}
