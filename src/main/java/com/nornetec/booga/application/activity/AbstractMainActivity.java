/*
 * Hosts the main screen as a pager of web-view tabs plus overlay web views that cover the pager,
 * and connects both to the shared JavaScript bridge through the WebViewHandler callbacks. On
 * create and resume it registers itself with the bridge and the application and re-checks whether
 * a background discovery task should start; onCreate also refreshes the device list in the
 * background. A benchmark run starts in startBenchmarkActivity, whose progress dialog builds a
 * BenchmarkRunState and launches the run activity for a result. onActivityResult then stores the
 * result file and shows the score overlay or an error. Whether the overlay root is visible decides
 * the action bar layout and how back and home behave.
 */
package com.nornetec.booga.application.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SimpleAdapter;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.util.BenchmarkRunStateBuilder;
import com.nornetec.arielle.util.ErrorUtil;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.application.BaseApplication;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.fragment.BaseWebViewFragment;
import com.nornetec.booga.application.jsbridge.JavaScriptBridge;
import com.nornetec.booga.application.jsbridge.impl.WebViewHandler;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;
import com.nornetec.booga.application.service.ResultService;
import com.nornetec.booga.application.service.impl.ResultServiceImpl;
import com.nornetec.booga.application.uicomponent.ScrollerPagerAdapter;
import com.nornetec.booga.application.uicomponent.SwipeControllingViewPager;
import com.nornetec.booga.productstate.ProductState;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;
import com.nornetec.booga.util.MenuUtil;
import com.nornetec.booga.util.SystemUtils;
import com.nornetec.booga.util.VersionUtil;
import com.nornetec.chops.clientmodel.OverallState;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main activity which hosts the BOOGA main page.
 */
@TargetApi(14)
public abstract class AbstractMainActivity extends BaseWebViewFragmentActivity implements WebViewHandler {

    /**
     * Logs the app's own lifecycle, navigation and benchmark events.
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractMainActivity.class);
    /**
     * Web page console output from the overlays is logged under the BaseWebViewFragment logger
     * name rather than this class's, so it can be filtered separately from activity logging.
     */
    private static final Logger webLogger = LoggerFactory.getLogger(BaseWebViewFragment.class);
    /**
     * Set in onCreate from the platform's short animation time and used for both halves of every
     * crossfade; it is zero until onCreate has run.
     */
    private int shortAnimationDuration;
    @GuardedBy("this")
    private volatile WeakReference<LegacyCleanupPlusDiscoveryTask> discoveryAsyncTask;
    /**
     * Key handed in by a web page through setHistoryKey. onBackPressed consumes it once and then
     * clears it, so only the next back press is redirected to the page.
     */
    private String historyKey;
    /**
     * Overlay entries in registration order, one per URL passed to addOverlay. Several entries may
     * share one resource id when a single WebView serves several pages.
     */
    private List<ExtraWebView> extraWebViews = new ArrayList<ExtraWebView>();
    /**
     * Tab entries in the order addPagerTab added them. An entry's index is also its pager page
     * number, its getWebView index and its slot in the webviewsReady array.
     */
    private List<TabExtraWebView> tabWebViews = new ArrayList<TabExtraWebView>();

    /**
     * String resource id for the overlay title. loadUrlToOverlayWebView sets it and
     * showOverlayActionBar displays it.
     */
    private int actionBarTitle;

    protected boolean isChopsDiscoveryEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("[startup] call to AbstractMainActivity.onCreate");
        super.onCreate(savedInstanceState);

        // Register native -> webview callback handler
        Booga.getJavaScriptBridge().setWebViewHandler(this);

        ((BaseApplication) getApplication()).setCurrentMainActivity(this);

        // On first run this stores a default UI language preference; an existing preference is
        // left unchanged.
        setLanguage();

        // Download device list file in background
        AsyncTask<Void, Void, Void> deviceListRefreshTask = new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Booga.getDeviceListService().refreshDeviceList();
                return null;
            }

            protected void onPostExecute(Void result) {
                TestAndPresetType recommendedTest = Booga.getDeviceListService().getRecommendedTestForMyDevice();
                if (recommendedTest != null) {
                    logger.info("recommending test: " + recommendedTest);
                    Booga.getJavaScriptBridge().updateRecommendedTest(recommendedTest);
                }
                onDeviceListRefreshed();
                super.onPostExecute(result);
            }
        };
        deviceListRefreshTask.execute();
        // Also called from onResume; the checks inside keep a second task from starting while one
        // is running or after a recent discovery.
        runDiscoveryIfRequired();

        // A platform integer resource, so the fade speed matches the system's short animation
        // time.
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The same value is passed as flags and as mask, so exactly these bits are switched on and
        // no others are cleared.
        getWindow().setFlags(6291456, 6291456);
    }

    @Override
    public void onLanguageChange(String languageCode) {
        logger.info("Changing ui language to {}", languageCode);
        updateLanguage(languageCode);

        invalidateOptionsMenu();
    }

    private void updateLanguage(String languageCode) {
    }

    public void onMainViewUpdateCompleted() {
        logger.info("webview: onMainViewUpdateCompleted");
        // The page reports that its update finished, and the action bar is shown again.
        setActionBarVisibility(true);
    }

    /**
     * Called once the device list refresh is done.
     * Override in your application activity to implement whatever you need to implement.
     */
    public void onDeviceListRefreshed() {
        // Posted to the UI thread because the WebViews may only be touched there. getChildCount
        // counts only the pages the ViewPager currently holds as child views, so pages not yet
        // created are skipped here and get their data later through onWebViewInitializeComplete.
        logger.info("[startup] call to AbstractMainActivity.onDeviceListRefreshed");
        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                for (int pageNumber = 0; pageNumber < getViewPager().getChildCount(); ++pageNumber) {
                    WebView webView = getWebView(pageNumber);
                    Booga.getJavaScriptBridge().updateFandango(webView);
                }
            }
        });
    }

    @Override
    public void setHistoryKey(String historyKey) {
        // A later call replaces an unconsumed key.
        logger.info("history: setHistoryKey {}", historyKey);
        this.historyKey = historyKey;
    }

    @Override
    public void setActionBarVisibility(final boolean visible) {
        // Bridge callbacks arrive on a non-UI thread, so the show or hide is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    getActionBar().show();
                } else {
                    getActionBar().hide();
                }
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public AbstractMainActivity getMainActivity() {
        return this;
    }

    @Override
    protected ResultService getResultService() {
        // A new ResultServiceImpl is built on every call, bound to the base context and to the
        // subclass's product.
        return new ResultServiceImpl(getBaseContext(), getProduct());
    }

    /**
     * called when benchmark activity finishes its work either because of successful run, error or
     * cancellation - after this the file itself should be located in designated place
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three outcomes are traced here. A result file with no error message stores the result
        // and opens the score overlay. No file and no error message produces the generic error and
        // page 0. A file together with an error message stores the result, returns to the front
        // page and then shows the error.
        logger.info("onActivityResult, resultCode: {} requestCode: {}, data: {}", resultCode, requestCode, data);

        // runBenchmark passes this request code, so results from any other activity are
        // ignored here.
        if (requestCode == BENCHMARK_RUN_REQUEST_CODE) {

            // Clears the flag set in the progress dialog's show listener, so the next
            // startBenchmarkActivity can launch a run.
            state.setBenchmarkStarted(false);

            // remove device from display dim prevention
            SystemUtils.setDisplayDimPrevention(this, false);

            // try to parse error message if any
            ErrorUtil.ErrorMessage errorMsg = null;
            // The error extra is JSON that deserializes into an ErrorMessage; a missing intent or
            // extra leaves errorMsg null.
            if (data != null && data.getStringExtra("com.nornetec.android.BenchmarkErrorMessage") != null) {
                errorMsg = JsonUtil.deserialize(data.getStringExtra("com.nornetec.android.BenchmarkErrorMessage"), ErrorUtil.ErrorMessage.class);
            }

            // get result file name
            String resultPath = (data == null ? null : data.getStringExtra("com.nornetec.android.BenchmarkResultZip"));

            // get result file reference
            File resultFile = null;
            if (resultPath != null)
                resultFile =  new File(resultPath);
            logger.info("received result for correct code, result file in {}", resultFile);
            // Having neither a file nor a message still counts as a failure, so the user always
            // sees some outcome.
            if (resultFile == null && errorMsg == null) {
                errorMsg = new ErrorUtil.ErrorMessage("GENERIC_ERROR", "GENERIC_ERROR_DESC");
            }

            // Stays 0 when there is no file; both paths through processBenchmarkResult also yield
            // 0.
            int returnToPage = 0;
            if (resultFile != null) {
                // The second argument is true only when there is no error, so a run that produced
                // a file and an error stores the result without showing it.
                returnToPage = processBenchmarkResult(resultFile, errorMsg == null);
            }

            if (errorMsg != null) {
                showErrorMessage(errorMsg, returnToPage);
            }
        }
    }

    /**
     * @param resultFile file containing the result ZIP file
     * @param showResult if this parameter is false the activity will return to front page which still implies result saving
     * @return id to the front page page index
     */
    private int processBenchmarkResult(File resultFile, boolean showResult) {
        logger.info("reading result file from {}", resultFile);

        // Store benchmark result and submit it if allowed
        boolean isAllowedToSubmit = false;
        int returnToPage = 0;

        // Only submit results if not in speed run mode
        SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);
        // This is the same preference key getBenchmarkRunState reads to put the speed-run setting
        // into the run.
        boolean speedRun = prefs.getBoolean("benchmark_settings_speed_run", false);

        LicenseInfo licenseInfo = LicenseManagerFactory.getLicenseManager().getLicenseInfo();
        boolean licenseAllowsSubmitting = licenseInfo.isDefaultAutoSubmitAllowed();
        if(licenseAllowsSubmitting && !speedRun)
            isAllowedToSubmit = true;

        logger.debug("allowed to submit = " + isAllowedToSubmit + " for license " + licenseInfo.toString());
        // resultService is inherited. A null return means no entry is available to display.
        BenchmarkResultDbEntry result = resultService.submitAndStoreResult(resultFile, isAllowedToSubmit);

        if (result != null && showResult) {
            // The My Device page gets fresh data only after its web view has reported ready
            // through onWebViewReady.
            if (isPageReady(getMyDevicePageNumber())) {
                Booga.getJavaScriptBridge().updateFandango(getWebView(getMyDevicePageNumber()));
            }
            showResultView(result);
        }
         else {
            returnToPage = returnToFrontPage();
        }
        return returnToPage;
    }

    /**
     * Shows the action bar before hiding a visible overlay. The visibility check matters because
     * hideOverlayWebView throws when no overlay is shown. Any exception is logged, and the method
     * returns 0 in every case.
     */
    private int returnToFrontPage() {
        int returnToPage = 0;
        try {
            if ( isOverlayVisible() ) {
                setActionBarVisibility(true);
                hideOverlayWebView();
            }
            returnToPage = 0;
        } catch (Exception e) {
            logger.error("Problem opening front page", e);
        }
        return returnToPage;
    }

    /**
     * Pager index of the My Device tab; override when a subclass orders its tabs differently.
     */
    protected int getMyDevicePageNumber() {
        return 1;
    }

    /**
     * Readiness is stored as a Boolean view tag, set to true in onWebViewReady. A page that is not
     * created, or a view with no tag, counts as not ready. The cast assumes nothing else is ever
     * stored in that tag.
     */
    private boolean isPageReady(int pageNumber) {
        boolean ready = false;
        WebView webView = getWebView(pageNumber);
        if (webView != null) {
            Boolean readyObject = (Boolean) webView.getTag();
            if (readyObject != null) {
                ready = readyObject;
            }
        }

        return ready;
    }

    @Override
    public void gotoDeviceDetails(final long deviceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrlToOverlayWebViewFromAssets("view_devicedetails.html", "DEVICE DETAILS");
            }
        });
    }

    @Override
    public void gotoBenchmarks() {
        // Switches the pager to page 1 on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCurrentPage(1);
            }
        });
    }

    /**
     * A progress dialog covers the wait. Chart data and details are built and set on the bridge on
     * a background thread. Only afterwards, on the UI thread, is the score overlay loaded or
     * refreshed, so the page reads the new result. The dialog is dismissed after the overlay call
     * returns.
     */
    private void showResultView(final BenchmarkResultDbEntry resultEntry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // can take time, set dialog so that user knows to wait
                final ProgressDialog pd = ProgressDialog.show(AbstractMainActivity.this, getTextPleaseWait(), getTextOpeningResult(), true);
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    protected void onPreExecute() {
                    };

                    @Override
                    protected Void doInBackground(Void... params) {
                        Booga.getJavaScriptBridge().setResultChartData(ResultCreator.createResult(resultEntry));
                        Booga.getJavaScriptBridge().setResultDetails(ResultCreator.createDetails(resultEntry));
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        loadUrlToOverlayWebViewFromAssets("view_scoredetails.html", "SCORE DETAILS");
                        pd.dismiss();
                        super.onPostExecute(result);
                    };
                };
                task.execute();
            }
        });
    }

    @Override
    public void showResultDetailsDialog(final long resultId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.trace("call to AbstractMainActivity.run resultId: {}", resultId);
                BenchmarkResultDbEntry result = getResultServiceJsonProxy().findResult((int) resultId);
                showResultView(result);
            }
        });
    }

    /**
     * run and wait for benchmark to finish
     */
    private void runBenchmark(BenchmarkRunState bmRunState) {
        Booga.getJavaScriptBridge().getProgressModel().reset();
        Intent runAllIntent = new Intent(this, getRunActivityClass());
        String xml = XmlUtil.documentToString(Booga.getResultSerializer().serializeDocument(bmRunState));
        runAllIntent.putExtra("com.nornetec.android.BenchmarkRunXml", xml);
        logger.info("running benchmark {}", bmRunState.toString());
        logger.trace("running benchmark xml {}", xml);
        startActivityForResult(runAllIntent, BENCHMARK_RUN_REQUEST_CODE);
    }

    /**
     * Subclasses may override this to provide the version of a specific test.
     *
     * @param testAndPreset The test type to get the version for.
     * @return The version of the test specified or {@code null} to use the application version.
     */
    protected Version getTestVersion(TestAndPresetType testAndPreset) {
        return null;
    }

    /**
     * Builds the explicit run for one test and preset. The test version comes from getTestVersion
     * when a subclass supplies one, and from the app's major.minor version otherwise. Both the
     * application and UI version info get the version name plus any flavor, for example "2.1.0"
     * with flavor "beta" becomes "2.1.0 beta". It then adds the speed-run and result-path settings
     * and lets BenchmarkRunStateBuilder fill in workloads.
     */
    private BenchmarkRunState getBenchmarkRunState(BenchmarkTestFamily test, Preset preset) {

        logger.info("getBenchmarkRunState for {} and {}", test, preset);

        BenchmarkTestDefRepository provider = new ClasspathBenchmarkTestDefRepository(getClass());
        TestAndPresetType testAndPreset = TestAndPresetType.get(test, preset);
        Version version = getTestVersion(testAndPreset);
        if (version == null) {
            version = getVersion();
        }
        BenchmarkTestVersion benchmarkID = new BenchmarkTestVersion(testAndPreset, version);
        BenchmarkRunState bmRunState = new BenchmarkRunState(getProduct(),
                new BenchmarkTestInfoItem(benchmarkID, TestRunType.EXPLICIT));

        String appVersion = null;
        // If the version name cannot be read, appVersion stays null and neither version info item
        // is set.
        try {
            final VersionUtil versionUtil = new VersionUtil(this);
            appVersion = versionUtil.getVersionName();
        }catch (Exception e) {
            // swallow - use null as a indicator for no version
        }

        if(appVersion != null) {
            if (!Booga.getVersionFlavor().equals("")) {
                appVersion += " " + Booga.getVersionFlavor();
            }

            bmRunState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, appVersion));
            bmRunState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.UI_VERSION, appVersion));
        }

        SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);
        boolean speedRun = prefs.getBoolean("benchmark_settings_speed_run", false);
        // Demo defaults to true while speed run defaults to false, so a fresh install runs demos
        // at normal length.
        boolean runDemo = prefs.getBoolean("benchmark_settings_rundemo", true);

        // The workloads location is a file: URI string, while the scratch pad is a plain absolute
        // path.
        String workloadsDirPath = getWorkloadDataDirectory();
        String scratchPad = getExternalFilesDir(null).getAbsolutePath();

        bmRunState.setSetting(new ConcreteSetting(SettingType.SPEED_RUN, Boolean.valueOf(speedRun))); // Speed runs

        // Pass the product-specific internal result save path to the engine
        bmRunState.setSetting(new ConcreteSetting(SettingType.WRITE_BENCHMARK_RUN_XML_PATH, BenchmarkResultStorageUtil.getInternallySavedResultAbsolutePath(this)));

        // Default workload sets are added first. The complementing step then receives the
        // processor count and both directories.
        BenchmarkRunStateBuilder.addDefaultWorkloadSets(bmRunState, provider, runDemo);
        BenchmarkRunStateBuilder.complementBenchmarkRunState(bmRunState, provider, runDemo, Runtime.getRuntime().availableProcessors(), workloadsDirPath, scratchPad);

        return bmRunState;
    }

    /**
     * The entry and the adapter tab are added in the same call, so an entry's list index matches
     * its tab position. The fragment is created without arguments; the URL is kept only to map
     * callbacks back to this page in getViewForUrl.
     */
    protected void addPagerTab(int pagerTitle, int tabIcon, Class<? extends Fragment> fragmentClass, String url) {

        tabWebViews.add(new TabExtraWebView(pagerTitle, tabIcon, fragmentClass, url));

        ScrollerPagerAdapter adapter = getPagerAdapter();
        adapter.addTab(pagerTitle, tabIcon, Fragment.instantiate(this, fragmentClass.getName()));
        logger.info("added pager tab title: {} tabCount: {}", pagerTitle, adapter.getCount());
    }

    protected String urlToAssetRaw(String rawName) {
        return String.format(Locale.ROOT, "file:///android_res/raw/%s", rawName);
    }

    /**
     * Registers one entry per URL, all sharing the given WebView, and configures that view once.
     * With exactly one URL the page loads at once. A view shared by several URLs stays empty until
     * loadUrlToOverlayWebView picks one. The bridge is exposed to page scripts under the name
     * "bridge".
     */
    protected void addOverlay(int webViewResourceId, String... urls) {
        for ( String url : urls ) {
            extraWebViews.add(new ExtraWebView(webViewResourceId, url));
        }

        final WebView webView = (WebView) findViewById(webViewResourceId);
        webView.addJavascriptInterface(Booga.getJavaScriptBridge(), "bridge");

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setAllowFileAccess(true);

        // The third-party cookie and mixed-content APIs exist only from API level 21.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logger.info("webview: call to AbstractMainActivity.onPageStarted");
                // The bridge learns about every page start in this overlay, including reloads and
                // navigations.
                Booga.getJavaScriptBridge().onPageLoadStart(url);
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // The level is chosen by substring, checking "error" first. A message containing
                // both words, such as "warning: error x", is logged as an error. Returning true
                // marks the message as handled, so the WebView does not log it itself as well.
                String message = cm.message() + " - " + cm.sourceId() + ":" + cm.lineNumber() + " " + webView.getUrl();
                if (message.toLowerCase(Locale.ROOT).contains("error")) {
                    webLogger.error(message);
                } else if (message.toLowerCase(Locale.ROOT).contains("warning")) {
                    webLogger.warn(message);
                } else {
                    webLogger.debug(message);
                }
                return true;
            }
        });

        if ( urls.length == 1 ) {
            webView.loadUrl(urls[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Called again after each crossfade through invalidateOptionsMenu, so the bar follows the
        // overlay state once an animation ends.
        if (!isOverlayVisible()) {
            showNormalActionBar(menu);
        } else {
            showOverlayActionBar(menu);
        }

        return true;
    }

    /**
     * Re-applies each tab's title by index, which picks up language changes. It inflates the main
     * menu and rebuilds list navigation from the action bar's tabs. Each dropdown row maps a tab's
     * text and its tag, used as the icon, into the subclass's text and icon views. Choosing a row
     * changes the pager page, and the selection starts on the pager's current page.
     */
    protected void showNormalActionBar(Menu menu) {
        ActionBar actionBar = getActionBar();

        for (TabExtraWebView tab : tabWebViews) {
            getPagerAdapter().setTabTitle(tabWebViews.indexOf(tab), tab.pagerTitle);
        }

        MenuUtil.updateActionBarLayout(this, actionBar, 0);

        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.setTitle(getApplicationName());

        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(getMainMenuLayout(), menu);

        // With no action bar tabs the navigation list is empty.
        int count = actionBar.getTabCount();

        // List navigation entries built from the action bar tabs
        List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
        String[] from = new String[] {"text", "icon"};
        int[] to = new int[] {getActionBarMenuTextId(), getActionBarMenuIconId()};

        for (int i = 0; i < count; i++) {
            ActionBar.Tab t = actionBar.getTabAt(i);
            entries.add(ImmutableMap.of("text", t.getText(), "icon", t.getTag()));
        }

        SimpleAdapter list = new SimpleAdapter(this, entries, getMenuItemLayout(), from, to);

        int current = getViewPager().getCurrentItem();
        actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                logger.info("onNavigationItemSelected {}", itemPosition);
                setCurrentPage(itemPosition);

                return true;
            }
        });
        actionBar.setSelectedNavigationItem(current);
    }

    protected int getMenuItemLayout() {
        return android.R.layout.simple_list_item_checked;
    }

    /**
     * Up as home lets the home button reach onOptionsItemSelected, which closes the overlay.
     * Clearing the list callbacks and setting standard mode removes the tab dropdown while an
     * overlay is shown.
     */
    protected void showOverlayActionBar(Menu menu) {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(getMenuLogoId());

        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setListNavigationCallbacks(null, null);

        actionBar.setTitle(actionBarTitle);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Deprecated
    public WebView loadUrlToOverlayWebViewFromAssets(String assetHtmlFile, String assetStringName) {
        // The title is given as a string resource name and resolved to an id by the subclass.
        return loadUrlToOverlayWebViewFromAssets(assetHtmlFile, getTextResourceFor(assetStringName));
    }

    public WebView loadUrlToOverlayWebViewFromAssets(String assetHtmlFile, int titleId) {
        // The name is resolved under the raw resources URL prefix, the same form urlToAssetRaw
        // builds.
        return loadUrlToOverlayWebView("file:///android_res/raw/" + assetHtmlFile, titleId);
    }

    /**
     * The first entry whose URL matches, ignoring case, chooses the WebView; an unregistered URL
     * throws. That view is shown and all other overlay views are hidden. The page loads only when
     * it differs from the view's current URL; otherwise the bridge just refreshes its data. The
     * overlay root fades in over the pager, and pager swiping stays disabled until
     * hideOverlayWebView.
     */
    public WebView loadUrlToOverlayWebView(String htmlFile, int titleId) {
        logger.info("displaying overlay url: {} title: {}", htmlFile, titleId);
        actionBarTitle = titleId;

        ExtraWebView main = null;
        for (ExtraWebView view : extraWebViews) {
            if (view.url.equalsIgnoreCase(htmlFile)) {
                main = view;
                break;
            }
        }
        Preconditions.checkNotNull(main);

        for (ExtraWebView view : extraWebViews) {
            int visibility = (view.resourceId == main.resourceId ? View.VISIBLE : View.GONE);
            findViewById(view.resourceId).setVisibility(visibility);
        }

        WebView webView = (WebView) findViewById(main.resourceId);

        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Load only when the url differs from the one already shown; otherwise just refresh its data
        if(!htmlFile.equalsIgnoreCase(webView.getUrl())) {
            logger.info("loading url {}", htmlFile);
            webView.loadUrl(htmlFile);
        } else {
            logger.info("refreshing data for url {}", htmlFile);
            Booga.getJavaScriptBridge().updateFandango(webView);
        }

        crossfade(getOverlayRoot(), getPagerComponent());

        // Disable horizontal scrolling of tabs while in an overlay
        SwipeControllingViewPager pager = getPagerComponent();
        pager.setPagingEnabled(false);

        return webView;
    }

    /**
     * The view fading in starts fully transparent and visible. setListener(null) clears any
     * listener left on the same view from an earlier fade-out, which would otherwise set it GONE
     * when this fade-in ends. The fading view becomes GONE, and the menu is rebuilt, only when its
     * animation finishes.
     */
    private void crossfade(final View fadingIn, final View fadingOut) {
        fadingIn.setAlpha(0f);
        fadingIn.setVisibility(View.VISIBLE);

        fadingIn.animate().alpha(1f).setDuration(shortAnimationDuration).setListener(null);
        fadingOut.animate().alpha(0f).setDuration(shortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadingOut.setVisibility(View.GONE);
                        invalidateOptionsMenu();
                    }
                });
    }

    /**
     * Throws IllegalArgumentException when no overlay is showing, so callers check
     * isOverlayVisible first. A WebView shared by several URLs is blanked so it does not show the
     * stale page when it next loads a different one. A view with a single URL keeps its page, and
     * reopening it only refreshes data.
     */
    public void hideOverlayWebView() {
        Preconditions.checkArgument(isOverlayVisible());
        logger.info("hiding overlay");
        ExtraWebView currentlyActive = getCurrentlyVisibleOverlay();
        if ( !isUniqueExtraWebView(currentlyActive) ) {
            WebView currentlyActiveView = (WebView) findViewById(currentlyActive.resourceId);
            // clearView is used below API level 18, and loading about:blank from 18 on.
            if (Build.VERSION.SDK_INT < 18) {
                currentlyActiveView.clearView();
            } else {
                currentlyActiveView.loadUrl("about:blank");
            }
        }

        crossfade(getPagerComponent(), getOverlayRoot());

        // enable back horizontal scrolling to tabs
        getPagerComponent().setPagingEnabled(true);
        invalidateOptionsMenu();
    }

    /**
     * True when exactly one entry uses this resource id, meaning the view shows only one page.
     */
    private boolean isUniqueExtraWebView(ExtraWebView currentlyActive) {
        int found = 0;
        for ( ExtraWebView ewv : extraWebViews ) {
            if ( ewv.resourceId == currentlyActive.resourceId ) {
                found++;
            }
        }

        return found == 1;
    }

    /**
     * Returns the first entry in registration order whose view is visible, or null if there is
     * none. Entries sharing a view all match, and the first of them is returned.
     */
    private ExtraWebView getCurrentlyVisibleOverlay() {
        for ( ExtraWebView ewv : extraWebViews ) {
            WebView current = (WebView) findViewById(ewv.resourceId);
            if ( current.getVisibility() == View.VISIBLE ) {
                return ewv;
            }
        }

        return null;
    }

    /**
     * crossfade sets the root to GONE only when its fade-out ends, so during a hide animation the
     * overlay still counts as visible.
     */
    public boolean isOverlayVisible() {
        View overlayView = getOverlayRoot();
        return overlayView.getVisibility() == View.VISIBLE;
    }

    /**
     * @return The application version, seen by Android, reduced to major and minor.
     */
    protected Version getVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Version version = new Version(pInfo.versionName);
            // Keep only the major and minor parts
            return new Version(new int[]{version.getMajor(), version.getMinor()});
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("could not determine the application version", e);
            throw new IllegalStateException("could not determine installed application version", e);
        }
    }

    /**
     * Attempts to start the benchmark activity.
     */
    @Override
    protected void startBenchmarkActivity(final BenchmarkTestFamily test, final Preset preset) {
        logger.debug("startBenchmarkActivity " + test);

        // set progress dialog
        setProgressDialog(new ProgressDialog(this));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(getWaitForBenchmarkLaunchText()));

        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                /* Use the benchmarkStarted flag to make sure that the benchmark
                can't be started more than once if onShow is called repeatedly. */
                if (!state.isBenchmarkStarted()) {
                    state.setBenchmarkStarted(true);
                    logger.debug("startBenchmark");
                    // on device dim prevention once run is about to start
                    SystemUtils.setDisplayDimPrevention(AbstractMainActivity.this, true);
                    runBenchmark(getBenchmarkRunState(test, preset));
                }
            }
        });

        // show the progress dialog, the run is started once it is shown
        progressDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTransitions();
    }

    /**
     * A custom transition is applied only when both animation ids are non-zero; zero means the
     * subclass supplies none.
     */
    protected void setTransitions() {
        final int flipIn = getEnterAnimationId();
        final int flipOut = getExitAnimationId();

        if ((flipIn != 0) && (flipOut != 0)) {
            overridePendingTransition(flipIn, flipOut);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String msg = "Uncaught exception from thread: " + thread.getName() + ". Exception:" + ex.getMessage();
        logger.error(msg, ex);
    }

    public JavaScriptBridge getJavaScriptBridge() {
        return Booga.getJavaScriptBridge();
    }

    @Override
    public void onResume() {
        logger.info("[startup] call to AbstractMainActivity.onResume");
        super.onResume();
        // Re-register the webview handler so that callbacks from the webviews reach this activity
        Booga.getJavaScriptBridge().setWebViewHandler(this);
        ((BaseApplication) getApplication()).setCurrentMainActivity(this);
        runDiscoveryIfRequired();
        getPagerAdapter().notifyDataSetChanged();
        checkTestCompatibility();
    }

    /**
     * Called from onResume(). Subclasses that need to check test compatibility
     * should override this.
     */
    protected void checkTestCompatibility() {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (isOverlayVisible()) {
                    hideOverlayWebView();
                } else {
                    ViewPager viewPager = getViewPager();
                    if (viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                }
                return true;
            }
            default:
                return handleMenuItemSelection(item, this);
        }
    }

    @Override
    protected void onDestroy() {
        logger.trace("call to AbstractMainActivity.onDestroy");
        // Dialogs still open are dismissed as the activity is torn down.
        super.onDestroy();
        cancelAlertDialog();
        cancelProgressDialog();
    }

    @Override
    public void onBackPressed() {
        logger.info("history: onBackPressed {}", null == historyKey ? "(not-set)" : historyKey);

        if(null != historyKey) {
            WebView currentWV;
            if (isOverlayVisible()) {
                ExtraWebView ewv = getCurrentlyVisibleOverlay();
                currentWV = (WebView) findViewById(ewv.resourceId);
            }
            else {
                currentWV = getWebView(getPagerComponent().getCurrentItem());
            }

            Booga.getJavaScriptBridge().activateHistoryKey(currentWV, historyKey);
            historyKey = null;
        } else if (isOverlayVisible()) {
            setActionBarVisibility(true);
            hideOverlayWebView();
        } else {
            setActionBarVisibility(true);
            ViewPager viewPager = getViewPager();
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            } else {
                finish();
            }
        }
    }

    /**
     * Returns null when no task was ever started or the task object has already been collected.
     */
    private synchronized AsyncTask.Status getDiscoveryAsyncTaskStatus() {
        AsyncTask.Status status = null;

        if (discoveryAsyncTask != null) {
            LegacyCleanupPlusDiscoveryTask dereferenced = discoveryAsyncTask.get();
            if (dereferenced != null) {
                status = dereferenced.getStatus();
            }
        }
        return status;
    }

    private synchronized OverallState getChopsOverallState() {
        return getJavaScriptBridge().getProductStatePojo().getChopsStatus().getChopsOverallState();
    }

    /**
     * The stored value is in milliseconds; 0 means discovery never finished, which counts as long
     * ago. The threshold is one calendar day before now, so a discovery 30 hours ago returns true
     * and one 5 hours ago returns false.
     */
    private synchronized boolean isLastDiscoveryLongTimeAgo() {
        boolean lastDiscoveryLongTimeAgo;

        SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);
        long lastUpdated = prefs.getLong("benchmark_setting_product_state_last_updated", 0);

        if (lastUpdated != 0) {
            Calendar oneDayBack = Calendar.getInstance();
            oneDayBack.add(Calendar.DATE, -1);

            Date lastPossibleUpdate = oneDayBack.getTime();
            Date lastUpdateDate = new Date(lastUpdated);
            lastDiscoveryLongTimeAgo = lastUpdateDate.before(lastPossibleUpdate);
        } else {
            lastDiscoveryLongTimeAgo = true;
        }

        return lastDiscoveryLongTimeAgo;
    }

    /**
     * Synchronized with the status and timestamp helpers, so overlapping calls from onCreate and
     * onResume see one consistent decision.
     */
    private synchronized void runDiscoveryIfRequired() {
        // run new discovery if no discovery is running and
        // a) discovery has never been done, or
        // b) last discovery run was over a day ago
        boolean doChopsDiscovery;

        AsyncTask.Status asyncTaskStatus = getDiscoveryAsyncTaskStatus();
        OverallState chopsOverallState = getChopsOverallState();
        boolean lastDiscoveryLongTimeAgo = isLastDiscoveryLongTimeAgo();
        boolean isDiscoveryTaskNotRunning = (asyncTaskStatus == AsyncTask.Status.FINISHED || asyncTaskStatus == null);
        boolean isDiscoveryRunning = chopsOverallState.isDiscovering();
        boolean isDiscoveryDone = chopsOverallState.isDiscoveryDone();

        // For example, a finished but stale discovery with no task running gives true. A discovery
        // done 5 hours ago gives false. Any discovery in progress, or a task still pending or
        // running, also gives false.
        doChopsDiscovery = !isDiscoveryRunning && isDiscoveryTaskNotRunning && !(isDiscoveryDone && !lastDiscoveryLongTimeAgo);

        logger.info("Do Chops Discovery? {}, based on: asyncTaskStatus: {}, chopsOverallState: {}, isLastDiscoveryLongTimeAgo: {},", doChopsDiscovery, asyncTaskStatus, chopsOverallState, lastDiscoveryLongTimeAgo);

        if (doChopsDiscovery) {
            LegacyCleanupPlusDiscoveryTask fullDiscoveryAsyncTask = new LegacyCleanupPlusDiscoveryTask(this);
            // The weak reference is stored before execute, so a call made right after this one
            // sees the task as running.
            discoveryAsyncTask = new WeakReference<LegacyCleanupPlusDiscoveryTask>(fullDiscoveryAsyncTask);
            fullDiscoveryAsyncTask.execute();
        }
    }

    /**
     * Only runs when no language is stored. The system language "zh" is mapped to "zh-hans", and
     * anything other than "en" or "zh-hans" falls back to "en", so "de" becomes "en". commit
     * writes the value synchronously, so later reads see it.
     */
    private void setLanguage() {
        SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);
        String lang = prefs.getString("benchmark_settings_language", "");
        String locale = "";
        if (lang.equals("")) {
            locale = getResources().getConfiguration().locale.getLanguage();
            if (locale.equals("zh")) {
                locale = "zh-hans";
            }
            // && binds tighter than ||, so this reads as empty, or neither "en" nor "zh-hans".
            if (locale.equals("") || !locale.equals("en") && !locale.equals("zh-hans")) {
                locale = "en";
            }
            lang = locale;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("benchmark_settings_language", lang);
            editor.commit();
        }
        logger.debug("MAIN setLanguage lang: " + lang + " locale:" + locale);
    }

    /**
     * Simple (sub)class for running old file cleanup followed by running first full discovery to CHOPS (discover/list/query).
     */
    private static class LegacyCleanupPlusDiscoveryTask extends AsyncTask<Void, Void, Boolean> {

        protected final WeakReference<AbstractMainActivity> mainActivity;

        private LegacyCleanupPlusDiscoveryTask(AbstractMainActivity mainActivity) {
            this.mainActivity = new WeakReference<AbstractMainActivity>(mainActivity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If the activity has been collected, get() yields null, and the resulting
                // exception ends the task through the catch below.
                mainActivity.get().cleanupOldFiles();

                doLegacyDlcDirectoryRelocate();

                Booga.getJavaScriptBridge().updateProductState();
                // The timestamp is saved only after updateProductState returns, so a failed update
                // leaves the old time in place for the next check.
                saveDiscoveryTime();

            } catch (Exception e) {
                logger.error("FullDiscoverAsyncTask", e);
            }

            return true;
        }

        /**
         * Moves the legacy directory only when Booga reports that it is present.
         */
        private void doLegacyDlcDirectoryRelocate() {
            if (!Booga.isLegacyDirectoryPresent()) {
                return;
            }

            Booga.moveLegacyDirectoryToExternal();
        }

        /**
         * Stores the current time in milliseconds under the key that isLastDiscoveryLongTimeAgo
         * reads.
         */
        protected void saveDiscoveryTime() {
            SharedPreferences prefs = mainActivity.get().getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);
            prefs.edit().putLong("benchmark_setting_product_state_last_updated", new Date().getTime()).commit();
        }
    }

    /**
     * Subclass hooks for product-specific values. Methods returning int supply resource ids for
     * strings, layouts, views or animations.
     */
    protected abstract Product getProduct();
    protected abstract Class<? extends Activity> getRunActivityClass();
    protected abstract void cleanupOldFiles();
    protected abstract int getTextResourceFor(String resourceName);
    protected abstract int getApplicationName();
    protected abstract int getWaitForBenchmarkLaunchText();
    protected abstract int getEnterAnimationId();
    protected abstract int getExitAnimationId();
    protected abstract CharSequence getTextPleaseWait();
    protected abstract int getMovingBenchmarksProgressText();
    protected abstract CharSequence getTextOpeningResult();
    /**
     * This container's visibility alone decides isOverlayVisible.
     */
    protected abstract View getOverlayRoot();
    protected abstract int getActionBarMenuTextId();
    protected abstract int getActionBarMenuIconId();
    protected abstract String getDeviceListFileName();
    protected abstract int getMainMenuLayout();
    /**
     * Crossfaded against the overlay root; swiping is turned off while an overlay is shown.
     */
    public abstract SwipeControllingViewPager getPagerComponent();
    protected abstract int getActionListResource();

    /**
     * Empty here; subclasses override it to react to a new product state.
     */
    public void updateProductState(ProductState productState) {}

    /**
     * Pairs a layout view id with the page URL it shows. URLs are compared ignoring case wherever
     * entries are looked up.
     */
    public class ExtraWebView {
        protected final int resourceId;
        protected final String url;

        public ExtraWebView(int resourceId, String url) {
            this.resourceId = resourceId;
            this.url = url;
        }
    }

    /**
     * The resource id is 0 because tab views are found by pager index through getWebView, not by
     * findViewById.
     */
    public class TabExtraWebView extends ExtraWebView {
        private final int pagerTitle;
        private final Class<? extends Fragment> fragmentClass;
        private final int iconResource;

        public TabExtraWebView(int pagerTitle, int tabIcon, Class<? extends Fragment> fragmentClass, String url) {
            super(0, url);
            this.pagerTitle = pagerTitle;
            this.fragmentClass = fragmentClass;
            this.iconResource = tabIcon;
        }
    }
    /**
     * File.toURI gives a file: URI string of the dlc folder under the external files directory,
     * with a trailing slash when that directory already exists.
     */
    public String getWorkloadDataDirectory() {
        return new File(getExternalFilesDir(null), "dlc")
                .getAbsoluteFile()
                .toURI()
                .toString();
    }

    @Override
    public void onWebViewInitializeComplete(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.info("onWebViewReady {}", url);
                WebView webView = getViewForUrl(url);
                if ( webView != null ) {
                    Booga.getJavaScriptBridge().updateFandango(webView);
                }
            }
        });
    }

    /**
     * Tabs are searched first and resolved by their index as page number, so an uncreated page
     * yields null. Overlays are searched next, and the first matching entry wins. Returns null
     * when no entry matches.
     */
    private WebView getViewForUrl(String url) {
        for ( ExtraWebView ewv : tabWebViews ) {
            if ( ewv.url.equalsIgnoreCase(url) ) {
                return getWebView(tabWebViews.indexOf(ewv));
            }
        }

        for ( ExtraWebView ewv : extraWebViews ) {
            if ( ewv.url.equalsIgnoreCase(url) ) {
                return (WebView) findViewById(ewv.resourceId);
            }
        }

        logger.error("no such web view {}, unable to initialize", url);
        return null;
    }

    @Override
    public void onWebViewReady(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.info("onWebViewReady {}", url);
                WebView webView = getViewForUrl(url);
                if ( webView != null ) {
                    webView.setTag(true);
                    Booga.getJavaScriptBridge().initializeFromBackbone(webView);
                }
            }
        });
    }

    @Override
    public void onWebViewUpdateCompleted(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for ( ExtraWebView ewv : tabWebViews ) {
                    if ( ewv.url.equalsIgnoreCase(url)) {
                        boolean[] webviewsReady = state.getWebviewsReady();
                        webviewsReady[tabWebViews.indexOf(ewv)] = true;
                        state.setWebviewsReady(webviewsReady);
                        checkIfAllWebviewsAreReady();
                    }
                }
            }
        });
    }

    public Version getIceStormVersion() {
        return null;
    }

    @Override
    public void requestPageReload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for ( ExtraWebView ewv : tabWebViews ) {
                    int pageNumber = tabWebViews.indexOf(ewv);
                    final WebView wv = getWebView(pageNumber);
                    if ( wv != null) {
                        wv.reload();
                    }
                }

                for ( ExtraWebView ewv : extraWebViews ) {
                    final WebView wv = (WebView)findViewById(ewv.resourceId);
                    wv.reload();
                }
            }
        });


    }

    @Override
    protected boolean workloadsExist(BenchmarkTestFamily test) {
        return true;
    }
}
