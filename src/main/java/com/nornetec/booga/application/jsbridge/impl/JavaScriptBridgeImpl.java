/*
 * Bridges the Android host app and the HTML/JavaScript pages it shows in WebViews. Methods marked
 * @JavascriptInterface are called from page scripts and either hand back JSON strings or push work
 * onto the UI thread through the Activity held by webViewHandler. The reverse direction runs
 * fmMain.initialize, fmMain.update and fmMain.onHistoryKeyActivated inside a page, gated per URL
 * by a small state machine that expects the page to report ready, then be initialized, then be
 * updated. ProductStateService turns client events into model changes, which arrive through
 * ProductStateListenerImpl, go through a one-second MethodCallFence and end in
 * webViewHandler.onProductModelChange. User settings are kept in the "USER_PREFERENCES_FILE"
 * SharedPreferences.
 */
package com.nornetec.booga.application.jsbridge.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.activity.AbstractMainActivity;
import com.nornetec.booga.application.jsbridge.JavaScriptBridge;
import com.nornetec.booga.model.BatteryInfo;
import com.nornetec.booga.productstate.BenchmarkTestState;
import com.nornetec.booga.productstate.ProductState;
import com.nornetec.booga.productstate.ProductStateListener;
import com.nornetec.booga.productstate.ProductStateService;
import com.nornetec.booga.services.SystemInfoService;
import com.nornetec.booga.services.impl.SystemInfoServiceImpl;
import com.nornetec.booga.util.SystemUtils;
import com.nornetec.booga.util.VersionUtil;
import com.nornetec.booga.workload.ProgressModel;
import com.nornetec.chops.ChopsClient;
import com.nornetec.chops.client.ChopsClientImpl;
import com.nornetec.chops.clientmodel.ChopsClientConfig;
import com.nornetec.chops.clientmodel.ChopsClientFlags;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells Android lint that this class may use API level 11 (Honeycomb) calls without per-call
 * version checks.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JavaScriptBridgeImpl implements JavaScriptBridge {

    private static final Logger logger = LoggerFactory.getLogger(JavaScriptBridgeImpl.class);

    // package names for installed application detection with PackageManager
    public static String PCMARK_ANDROID_PACKAGE_NAME = "com.nornetec.pcmark.android.benchmark";
    // url for the web store
    public static String PCMARK_ANDROID_STORE_URL = "https://play.google.com/store/apps/details?id=com.nornetec.pcmark.android.benchmark";
    // string used to defer the launch intent between javascript and java
    public static String PCMARK_ANDROID_LAUNCH_URL = "https://LAUNCH_PCMARK";

    // package names for installed application detection with PackageManager
    public static String DMA_ICE_STORM_PACKAGE_NAME = "com.nornetec.dmandroid.application";
    // url for the web store
    public static String DMA_ICE_STORM_STORE_URL = "https://play.google.com/store/apps/details?id=com.nornetec.dmandroid.application";
    // string used to defer the launch intent between javascript and java
    public static String DMA_ICE_STORM_LAUNCH_URL = "https://LAUNCH_ICE_STORM";

    /**
     * Lifecycle of one loaded page URL: a missing entry reads as NOT_READY, webViewReady sets
     * READY, initializeFromBackbone sets INIT_CALLED, onInitializeComplete sets INITED, and each
     * updateFandango sets UPDATED. setWebViewState enforces the allowed moves.
     */
    private enum WebViewState {
        NOT_READY,
        READY,
        INIT_CALLED,
        INITED,
        UPDATED
    }

    /**
     * Source of the Activity for every UI-thread post, preference read and intent start. Most
     * methods dereference it or getActivity() directly, so page calls that arrive before
     * setWebViewHandler throw.
     */
    private WebViewHandler webViewHandler;

    private final ProductStateService productStateService;
    private final ChopsClient chopsClient;

    /**
     * Per-URL page state keyed by the exact WebView URL string; onPageLoadStart drops an entry so
     * a reloaded page starts again from NOT_READY.
     */
    private Map<String, WebViewState> urlStates = new HashMap<String, WebViewState>();
    private final int iconId;

    /**
     * Result chart JSON pushed in by setResultChartData and handed back unchanged by both chart
     * getters; null until set.
     */
    private String result;
    private String details;
    /**
     * Written on the UI thread by openBenchmarkDetails and read by the page through
     * getSelectedTestAndPresetType on the JavaScript bridge thread; volatile makes the write
     * visible across those threads.
     */
    private volatile String selectedTestAndPresetType;

    /**
     * Set by gotoDeviceDetails and read later by getSelectedDevice, so the details page can fetch
     * the device the list page chose.
     */
    private long selectedDeviceId;

    /**
     * Builds the product state service first, so its listener can be put on the config before
     * ChopsClientImpl is created from that config; the client therefore starts with the extra
     * flags and the listener already in place.
     */
    public JavaScriptBridgeImpl(final ChopsClientConfig chopsConfig, final int iconId) {
        productStateService = new ProductStateService(new ProductStateListenerImpl(), chopsConfig.getProductVersionKey(), chopsConfig.getIgnoredTests());

        // Makes the client ignore commands sent in the wrong state or for unknown DLCs, and engine
        // locks on an idle transition; pages may fire install, uninstall or cancel at any time.
        chopsConfig.addClientFlags(ImmutableSet.of(ChopsClientFlags.IGNORE_COMMANDS_IN_WRONG_STATE, ChopsClientFlags.IGNORE_COMMANDS_ON_UNKNOWN_DLCS, ChopsClientFlags.IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION));

        chopsConfig.addStateListener(productStateService.getChopsListener());

        chopsClient = new ChopsClientImpl(chopsConfig);

        this.iconId = iconId;
        product = chopsConfig.getProduct();

        // Throttle for product model pushes: the interval is one second given in nanoseconds, and
        // the action calls onProductModelChange only while a handler is set. onModelChange is the
        // only caller of tryNow in this class.
        updateFence = new MethodCallFence(TimeUnit.SECONDS.toNanos(1), new Runnable() {
            @Override
            public void run() {
                if(webViewHandler != null) {
                    webViewHandler.onProductModelChange();
                }
            }
        });
    }

    @Override
    public WebViewHandler getWebViewHandler() {
        return webViewHandler;
    }

    @Override
    public void setWebViewHandler(final WebViewHandler webViewHandler) {
        // A null handler is ignored, so once a handler is set it can be replaced but never cleared
        // here.
        if (webViewHandler != null) {
            JavaScriptBridgeImpl.logger.info("handler for js bridge: {}", webViewHandler.getClass().getName());
            this.webViewHandler = webViewHandler;
        }
    }

    /**
     * Progress state shared with the Java side through getProgressModel and serialized for pages
     * by getProgressModelJson on each call.
     */
    private ProgressModel progressModel = new ProgressModel();

    @JavascriptInterface
    public String getProgressModelJson() {
        return progressModel.toJson();
    }

    @Override
    public ProgressModel getProgressModel() {
        return progressModel;
    }

    /**
     * Receives callbacks from ProductStateService and forwards them to the outer bridge, to the
     * system notification manager or to the Activity window. Callbacks that touch the UI are
     * posted with runOnUiThread and skipped when no Activity is available.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public class ProductStateListenerImpl implements ProductStateListener {
        @Override
        public void onUpdatingBenchmarkTestHook(final Progress progress) {
            // Notification.Builder.build() exists only from API 16, hence the check for anything
            // above 15; older devices get no download notification. An exception is logged rather
            // than passed back to the service.
            if ((Build.VERSION.SDK_INT) > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    final Notification notification = new Notification.Builder(getActivity().getBaseContext()).
                            setContentTitle(webViewHandler.getDownloadInProgress(getProduct())).
                            setProgress(100, progress.getPercentage(), false).
                            setSmallIcon(getIconId()).
                            setContentText(webViewHandler.getDownloadProgressText(progress)).
                            setContentIntent(getNewPendingIntent()).build();
                    // Progress and completion notifications share NOTIFICATION_ID, so each update
                    // replaces the previous notification instead of stacking new ones.
                    Booga.getNotificationManager().notify(NOTIFICATION_ID, notification);
                } catch (final Exception e) {
                    logger.error("onUpdatingBenchmarkTestHook", e);
                }
            }
        }

        @Override
        public void onUpdateDeviceListHook() {
            // The device list is refreshed on the UI thread because updateDeviceList ends by
            // calling the main activity; failures are logged so the posted Runnable cannot bring
            // down the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JavaScriptBridgeImpl.this.updateDeviceList();
                        } catch (final Exception e) {
                            logger.error("JavaScriptBridgeImpl.this.updateDeviceList()", e);
                        }
                    }
                });
            }
        }

        @Override
        public void onUpdateCallbackCompletedHook() {
            // showing download completed notification
            if ((Build.VERSION.SDK_INT) > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    // Posted under the same id as the progress notification, so the completed
                    // message takes the place of the progress bar; it has no setProgress call and
                    // therefore shows no bar.
                    final Notification notification = new Notification.Builder(getActivity().getBaseContext()).
                            setContentTitle(webViewHandler.getDownloadCompleted(getProduct())).
                            setSmallIcon(getIconId()).
                            setContentText(webViewHandler.getDownloadCompleted()).
                            setContentIntent(getNewPendingIntent()).build();
                    Booga.getNotificationManager().notify(NOTIFICATION_ID, notification);
                } catch (final Exception e) {
                    logger.error("onUpdateCallbackCompletedHook", e);
                }
            }
        }

        @Override
        public void onModelChange() {
            // listen to product-state changes
            if (getActivity() != null) {
                // Runs the outer onModelChange on the UI thread, where the fence may call
                // webViewHandler.onProductModelChange.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JavaScriptBridgeImpl.this.onModelChange();
                        } catch (final Exception e) {
                            logger.error("JavaScriptBridgeImpl.this.onModelChange()", e);
                        }
                    }
                });
            }
        }

        @Override
        public void forcePowersaveOnHook() {
            // FLAG_KEEP_SCREEN_ON is cleared on the UI thread because window flags belong to that
            // thread; with no Activity the request is only logged.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("forcing powersave on (clearing flag FLAG_KEEP_SCREEN_ON)");
                        try {
                            activity.getWindow().clearFlags(
                                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } catch (Exception e) {
                            logger.error("forcing powersave on (clearing flag FLAG_KEEP_SCREEN_ON)", e);
                        }
                    }
                });
            } else {
                logger.info("foiled forcing powersave on (clearing flag FLAG_KEEP_SCREEN_ON)");
            }
        }

        @Override
        public void forcePowersaveOffHook() {
            // Mirror of forcePowersaveOnHook: the keep-screen-on flag is added instead of cleared,
            // again on the UI thread.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("forcing powersave off (adding flag FLAG_KEEP_SCREEN_ON)");
                        try {
                            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } catch (Exception e) {
                            logger.error("forcing powersave on (clearing flag FLAG_KEEP_SCREEN_ON)", e);
                        }
                    }
                });
            } else {
                logger.info("foiled forcing powersave off (adding flag FLAG_KEEP_SCREEN_ON)");
            }

        }
    }

    /**
     * Returns null when no handler is set; callers such as the listener hooks check for that, but
     * most bridge methods assume a handler is present.
     */
    private Activity getActivity() {
        return webViewHandler == null ? null : webViewHandler.getActivity();
    }

    /**
     * Request code 1000 with FLAG_UPDATE_CURRENT keeps one PendingIntent that reopens the
     * Activity's current intent, updating its extras each time a notification is built.
     */
    private PendingIntent getNewPendingIntent() {
        return webViewHandler != null ? PendingIntent.getActivity(getActivity(), 1000, getActivity().getIntent(), PendingIntent.FLAG_UPDATE_CURRENT) : null;
    }

    @Override
    public void setResultChartData(final String resultJson) {
        result = resultJson;
    }

    @Override
    public void setResultDetails(final String details) {
        this.details = details;
    }

    @JavascriptInterface
    public String getScoreDetails() {
        return details;
    }

    /**
     * Returns the last JSON given to setResultChartData; the length log throws if no chart data
     * was set yet.
     */
    @JavascriptInterface
    public String getResultChartData(final String[] workloads) {
        logger.info("getResultChartData {}", result);
        logger.info("chart data length {}", result.length());
        return result;
    }

    /**
     * Hands back the same stored string as getResultChartData.
     */
    @JavascriptInterface
    public String getDetailedResultChartData(final String[] workloads) {
        logger.info("getDetailedResultChartData {}", result);
        return result;
    }

    @JavascriptInterface
    public String getUiVersion() {
        // Reads the version name through VersionUtil on the Activity's base context;
        // getPCMarkVersion uses the same helper for getWorkVersion.
        final VersionUtil vu = new VersionUtil(getActivity().getBaseContext());
        return vu.getVersionName();
    }

    @JavascriptInterface
    public String getPCMarkVersion() {
        final VersionUtil vu = new VersionUtil(getActivity().getBaseContext());
        return vu.getWorkVersion();
    }

    @JavascriptInterface
    public String getIceStormVersion() {
        // Asks the main activity for its version object and returns its toString form.
        return webViewHandler.getMainActivity().getIceStormVersion().toString();
    }

    /**
     * Called from the page thread; the preference write and the reload are moved to the UI thread.
     */
    @JavascriptInterface
    public void setLanguage(final String language) {
        logger.info("Changing application language to {}", language);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
                final SharedPreferences.Editor prefEditor = userPreferences.edit();
                prefEditor.putString("benchmark_settings_language", language);
                // commit writes synchronously, so the reload that follows runs
                // initializeFromBackbone with the new language already readable by getLanguage.
                prefEditor.commit();
                webViewHandler.requestPageReload();
                webViewHandler.onLanguageChange(language);
            }
        });
    }

    /**
     * Stored setting is read back by getShowDemo and sent as showDemo in the next
     * fmMain.initialize call.
     */
    @JavascriptInterface
    public void setRunDemo(final boolean runDemo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
                final SharedPreferences.Editor prefEditor = userPreferences.edit();
                prefEditor.putBoolean("benchmark_settings_rundemo", runDemo);
                prefEditor.commit();
            }
        });
    }

    /**
     * Stored setting is read back in initializeFromBackbone and sent as showSpeedRun, default
     * false.
     */
    @JavascriptInterface
    public void setSpeedRun(final boolean speedRun) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
                final SharedPreferences.Editor prefEditor = userPreferences.edit();
                prefEditor.putBoolean("benchmark_settings_speed_run", speedRun);
                prefEditor.commit();
            }
        });
    }

    @JavascriptInterface
    public void showCalibrationScreen() {
        logger.info("showing calibration screen");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("showCalibrationScreen");
                // Loads a bundled HTML asset into the overlay WebView, labelled "CALIBRATION".
                webViewHandler.getMainActivity().loadUrlToOverlayWebViewFromAssets("view_pcma_screen_calibration.html", "CALIBRATION");
            }
        });
    }

    @JavascriptInterface
    public void openBenchmarkDetails(final String testAndPresetName) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.error("opening benchmark details {}", testAndPresetName);
                // The name is saved before the details page loads, so that page can fetch it
                // through getSelectedTestAndPresetType once it starts.
                selectedTestAndPresetType = testAndPresetName;
                webViewHandler.getMainActivity().loadUrlToOverlayWebViewFromAssets("view_test_details.html", "TEST DETAILS");
            }
        });
    }

    @Override
    @JavascriptInterface
    public void install(final String dlcName) {
        // Sends an INSTALL command for the DLC named by the page; the name is wrapped as a
        // ChopsDlcToProductBindingKey.
        logger.trace("call to JavaScriptBridgeImpl.install {}", dlcName);
        chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.INSTALL);
    }

    @Override
    @JavascriptInterface
    public void update(final String dlcName) {
        // Sends the same DLC INSTALL command as install.
        logger.trace("call to JavaScriptBridgeImpl.update {}", dlcName);
        chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.INSTALL);
    }

    @Override
    @JavascriptInterface
    public void uninstall(final String dlcName) {
        logger.trace("call to JavaScriptBridgeImpl.uninstall {}", dlcName);
        chopsClient.fireCommand(new ChopsDlcToProductBindingKey(dlcName), DlcCommand.UNINSTALL);
    }

    @Override
    @JavascriptInterface
    public void pause(final String dlcName) {
        // The DLC name is only logged; the command is an overall CANCEL for every operation, the
        // same as both cancel methods.
        logger.trace("call to JavaScriptBridgeImpl.pause {}", dlcName);
        chopsClient.fireCommand(OverallCommand.CANCEL);
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public void cancel(final String dlcName) {
        logger.trace("UI requested cancellation of chops operations for {}", dlcName);
        chopsClient.fireCommand(OverallCommand.CANCEL);
    }

    @Override
    @JavascriptInterface
    public void cancel() {
        logger.trace("UI requested cancellation of chops operations for all dlcs");
        chopsClient.fireCommand(OverallCommand.CANCEL);
    }

    @Override
    @JavascriptInterface
    public void retry(final String dlcName) {
        // Repeats the last command recorded by ProductStateService for this DLC, so a failed
        // install or uninstall is retried as the same kind of operation.
        logger.trace("call to JavaScriptBridgeImpl.retry {}", dlcName);
        final ChopsDlcToProductBindingKey dlcKey = new ChopsDlcToProductBindingKey(dlcName);
        chopsClient.fireCommand(dlcKey, productStateService.getPreviousCommand(dlcKey));
    }

    @Override
    @JavascriptInterface
    public void start(final String benchmarkTestFamily, final String preset) {
        logger.trace("starting benchmark {} preset {}", benchmarkTestFamily, preset);
        // valueOf throws IllegalArgumentException for a family name that is not an enum constant;
        // the preset is looked up by short name and both go to the main activity.
        final BenchmarkTestFamily testType = BenchmarkTestFamily.valueOf(benchmarkTestFamily);
        final Preset presetType = Preset.getPresetByShortName(preset);
        webViewHandler.getMainActivity().startBenchmark(testType, presetType);
    }

    @Override
    public ProductState getProductStatePojo() {
        return productStateService.getProductState();
    }

    @Override
    @JavascriptInterface
    public String getProductState() {
        // Besides returning pretty JSON, each call pushes the current state to the main activity,
        // so polling from a page also keeps the activity in step.
        final ProductState productState = productStateService.getProductState();

        /* update activity with new state if logic requires */
        webViewHandler.getMainActivity().updateProductState(productState);

        final String productStateJson = JsonUtil.serializeObjectToPrettyJsonString(productState);
        logger.debug("call to JavaScriptBridgeImpl.getProductState: {}", productStateJson);
        return productStateJson;
    }

    /**
     * Set the promo app installation state to the product state
     * of the promo
     */
    public void checkPromoAppState() {
        // Set when either promo entry gets a new installed flag or URL; only then is a model
        // change fired.
        boolean stateChanged = false;

        for (final BenchmarkTestState benchmarkTestState : getProductStatePojo().getBenchmarkTestStates()) {

            // Finds the default-preset promo test for PROMO_PCMA_WORK and checks whether
            // PCMARK_ANDROID_PACKAGE_NAME is installed.
            if (benchmarkTestState.getBenchmarkTest().equals(TestAndPresetType.find(BenchmarkTestFamily.PROMO_PCMA_WORK, Preset.DEFAULT))) {
                final boolean pcmarkInstalled = SystemUtils.appInstalled(getActivity(), PCMARK_ANDROID_PACKAGE_NAME);
                // Also runs when no promo URL was ever set, so the first pass always fills one in.
                // Installed gives the launch marker URL, otherwise the store URL; callLink later
                // turns these into an app launch or a store view.
                if (pcmarkInstalled != benchmarkTestState.isPromoAppInstalled() || benchmarkTestState.getPromoUrl() == null) {
                    benchmarkTestState.setPromoAppInstalled(pcmarkInstalled);
                    if (pcmarkInstalled) {
                        benchmarkTestState.setPromoUrl(PCMARK_ANDROID_LAUNCH_URL);
                    } else {
                        benchmarkTestState.setPromoUrl(PCMARK_ANDROID_STORE_URL);
                    }
                    stateChanged = true;
                }
            }

            // Same rule for PROMO_ICE_STORM with the DMA_ICE_STORM constants.
            if (benchmarkTestState.getBenchmarkTest().equals(TestAndPresetType.find(BenchmarkTestFamily.PROMO_ICE_STORM, Preset.DEFAULT))) {
                final boolean iceStormInstalled = SystemUtils.appInstalled(getActivity(), DMA_ICE_STORM_PACKAGE_NAME);
                if (iceStormInstalled != benchmarkTestState.isPromoAppInstalled() || benchmarkTestState.getPromoUrl() == null) {
                    benchmarkTestState.setPromoAppInstalled(iceStormInstalled);
                    if (iceStormInstalled) {
                        benchmarkTestState.setPromoUrl(DMA_ICE_STORM_LAUNCH_URL);
                    } else {
                        benchmarkTestState.setPromoUrl(DMA_ICE_STORM_STORE_URL);
                    }
                    stateChanged = true;
                }
            }
        }
        // onModelChange goes through the one-second fence, so repeated calls do not flood the page
        // with updates.
        if (stateChanged) {
            onModelChange();
        }
    }

    @Override
    public void updateProductState() {
        // Refreshes product state indirectly: the client starts discovery, and its results come
        // back through the state listener as model changes.
        chopsClient.fireCommand(OverallCommand.START_DISCOVERY);
    }

    /**
     * Skips the service update when the test already marked recommended in the product state is
     * the same constant.
     */
    @Override
    public void updateRecommendedTest(final TestAndPresetType testAndPresetType) {
        //update only when recommended test changes
        if (recommendedTestChanged(testAndPresetType)) {
            productStateService.updateRecommendedTest(testAndPresetType);
        }
    }

    /**
     * Check if recommended test changed, returns true if recommended test changes and saves value to shared preferences.
     */
    private boolean recommendedTestChanged(final TestAndPresetType newRecommendedTest) {
        logger.debug("checking if recommended test changed");
        boolean changed = false;
        // Side effect before the check: the new recommendation's constant name is saved to the
        // preferences whenever it differs from the saved one; the result does not depend on the
        // saved value.
        final SharedPreferences userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
        if (userPreferences != null) {
            //Get savedRecommendedTest from preferences
            final String savedRecommendedTest = userPreferences.getString("benchmark_settings_recommended_test", "");
            logger.debug("recommended found from settings: " + savedRecommendedTest);
            // Save value to preferences if it changes
            if (!savedRecommendedTest.equals(newRecommendedTest.getJavaConstantName())) {
                logger.debug("saving value " + newRecommendedTest.getJavaConstantName() + " to settings");
                final SharedPreferences.Editor prefEditor = userPreferences.edit();
                prefEditor.putString("benchmark_settings_recommended_test", newRecommendedTest.getJavaConstantName());
                prefEditor.commit();
            }
        }
        // Scans all test states; if more than one is recommended, the last one wins.
        TestAndPresetType currentRecommendedTest = null;
        for (final BenchmarkTestState benchmarkTestState : productStateService.getProductState().getBenchmarkTestStates()) {
            if (benchmarkTestState.isRecommended()) {
                currentRecommendedTest = benchmarkTestState.getBenchmarkTest();
            }
        }
        // Compares enum identity. Example: product state marks test A, new value B gives true; A
        // and A gives false; no recommended test gives true.
        if (currentRecommendedTest == null || currentRecommendedTest != newRecommendedTest) {
            changed = true;
        }
        logger.debug("recommended test changed = " + changed);
        return changed;
    }

    @Override
    public void initializeFromBackbone(final WebView webView) {
        // Runs on the UI thread because WebView calls must be made there; only a page in READY
        // state is initialized, which stops a second initialization of the same load.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String url = webView.getUrl();
                final WebViewState state = getWebViewState(url);
                if (state != WebViewState.READY) {
                    logger.info("webview: not allowed to initialize on state {}.", state);
                } else {
                    // State moves to INIT_CALLED before the script runs, so a second call for the
                    // same URL is refused even before the page answers with onInitializeComplete.
                    setWebViewState(url, WebViewState.INIT_CALLED);
                    final SharedPreferences userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
                    final boolean showSpeedRun = userPreferences.getBoolean("benchmark_settings_speed_run", false);
                    // JSON is passed as a single-quoted JavaScript string argument. Every value,
                    // booleans included, is sent as a JSON string, e.g. "showDemo": "true", so the
                    // page receives text rather than booleans.
                    final String initialize = "fmMain.initialize('" +
                            "{" +
                            "   \"platform\": \"android\"," +
                            "   \"platformVersion\": \"" + Build.VERSION.RELEASE + "\"," +
                            "   \"product\": \"" + getProduct() + "\"," +
                            "   \"showWelcome\": \"" + showWelcomeScreen() + "\"," +
                            "   \"language\": \"" + getLanguage() + "\"," +
                            "   \"showDemo\": \"" + getShowDemo() + "\"," +
                            "   \"showSpeedRun\": \"" + showSpeedRun + "\"" +
                            "}')";
                    logger.info("webview: initialize for url {}", webView.getUrl());
                    // evaluateJavascript exists from API 19; older versions run the same call
                    // through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= 19) {
                        // API level 19
                        webView.evaluateJavascript(initialize, null);
                    } else {
                        webView.loadUrl("javascript:" + initialize);
                    }
                }
            }
        });
    }

    /**
     * Page callback once fmMain.initialize has finished; the setWebViewState precondition throws
     * unless this URL is in INIT_CALLED.
     */
    @JavascriptInterface
    public void onInitializeComplete(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWebViewState(url, WebViewState.INITED);
                webViewHandler.onWebViewInitializeComplete(url);
            }
        });
    }

    /**
     * Passed straight to the handler, from the page thread, with no UI-thread post.
     */
    @JavascriptInterface
    public void setHistoryKey(final String key) {
        webViewHandler.setHistoryKey(key);
    }

    /**
     * The key is put inside single quotes in the script as given, and the call is dispatched on
     * the UI thread with the same API 19 split as initialization.
     */
    @Override
    public void activateHistoryKey(final WebView webView, final String key) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String url = webView.getUrl();
                logger.debug("webview: activateHistoryKey for url {}, key {}", url, key);
                if (Build.VERSION.SDK_INT >= 19) {
                    // API level 19
                    webView.evaluateJavascript("fmMain.onHistoryKeyActivated('" + key + "');", null);
                } else {
                    webView.loadUrl("javascript:fmMain.onHistoryKeyActivated('" + key + "')");
                }
            }
        });
    }

    /**
     * Visibility change goes to the handler on the UI thread because it touches the activity's
     * action bar.
     */
    @JavascriptInterface
    public void setActionBarVisibility(final boolean visible) {
        logger.info("webview: call to JavaScriptBridgeImpl.setActionBarVisibility {}", visible ? "showing" : "hiding");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webViewHandler.setActionBarVisibility(visible);
            }
        });
    }

    /**
     * Synchronized with getWebViewState so one read-check-write of urlStates happens under the
     * instance lock. A refused move makes Preconditions.checkArgument throw
     * IllegalArgumentException and leaves the map unchanged.
     */
    private synchronized void setWebViewState(final String url, final WebViewState state) {
        final WebViewState currentState = getWebViewState(url);
        logger.info("webview: state transition {} -> {} for url {}", currentState, state, url);
        switch (state) {
            // NOT_READY is never stored; it exists only as the value for a URL with no entry.
            case NOT_READY: //not allowed
                Preconditions.checkArgument(false);
                break;
            // READY is accepted from any state, so a page that reports ready again restarts the
            // sequence.
            case READY:
                break;
            case INIT_CALLED: //READY -> INIT_CALLED
                Preconditions.checkArgument(currentState == WebViewState.READY);
                break;
            case INITED: //INIT_CALLED -> INITED
                Preconditions.checkArgument(currentState == WebViewState.INIT_CALLED);
                break;
            // Lets INITED and UPDATED, and also NOT_READY and INIT_CALLED, move to UPDATED;
            // updateFandango itself only does it from INITED or UPDATED.
            case UPDATED: //any state but READY -> UPDATED
                Preconditions.checkArgument(currentState != WebViewState.READY);
                break;

        }
        logger.info("webview: state transition {} -> {} for url {} allowed", currentState, state, url);
        // Reached only when the switch did not throw.
        urlStates.put(url, state);
    }

    /**
     * Maps a URL with no entry, including one just cleared by onPageLoadStart, to NOT_READY.
     */
    private synchronized WebViewState getWebViewState(final String url) {
        WebViewState webViewState = urlStates.get(url);
        if (webViewState == null) {
            webViewState = WebViewState.NOT_READY;
        }
        return webViewState;
    }

    @Override
    public void updateFandango(final WebView webView) {
        // Asks an initialized page to refresh: allowed from INITED or UPDATED, and repeatable,
        // since UPDATED stays accepted.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String url = webView.getUrl();
                final WebViewState state = getWebViewState(url);

                // Unfinished or missing initialization is logged and ignored rather than pushed
                // into a page that has no fmMain set up yet.
                switch (state) {
                    case NOT_READY: //not allowed (sequence is not ok)
                    case READY: //not allowed (was never initialized)
                    case INIT_CALLED: //not allowed (initialization not complete)
                        logger.info("webview: not allowed to update on state {} for url {}", state, url);
                        break;
                    default:
                        setWebViewState(url, WebViewState.UPDATED);
                        logger.debug("webview: update for url {}", url);
                        if (Build.VERSION.SDK_INT >= 19) {
                            // API level 19
                            webView.evaluateJavascript("fmMain.update();", null);
                        } else {
                            webView.loadUrl("javascript:fmMain.update()");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Defaults to true, so demo mode is on until setRunDemo stores false.
     */
    private boolean getShowDemo() {
        final SharedPreferences userPreferences = this.getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
        boolean showDemo = userPreferences.getBoolean("benchmark_settings_rundemo", true);
        logger.debug("getShowDemo showDemo: " + showDemo);
        return showDemo;
    }

    private String getLanguage() {
        final SharedPreferences userPreferences = this.getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
        // Defaults to "en" until setLanguage stores a value.
        String lang = userPreferences.getString("benchmark_settings_language", "en");
        logger.debug("getLanguage lang: " + lang);
        return lang;
    }

    /**
     * Defaults to true; hideWelcomeScreen stores false once the page dismisses the welcome screen.
     */
    private boolean showWelcomeScreen() {
        final SharedPreferences userPreferences = this.getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
        return userPreferences.getBoolean("benchmark_settings_show_welcome_screen", true);
    }

    /**
     * Taken from the client config in the constructor; used for notification titles, the
     * initialize JSON and share and report texts.
     */
    private Product product;

    public Product getProduct() {
        return product;
    }

    /**
     * Created in the constructor with a one-second interval; see onModelChange.
     */
    private MethodCallFence updateFence;

    /**
     * Returns null until openBenchmarkDetails has run.
     */
    @JavascriptInterface
    public String getSelectedTestAndPresetType() {
        return selectedTestAndPresetType;
    }

    @Override
    @JavascriptInterface
    public void showResultDetailsDialog(final long resultHeaderId) {
        logger.trace("call to JavaScriptBridgeImpl.showResultDetailsDialog");
        webViewHandler.getMainActivity().showResultDetailsDialog(resultHeaderId);
    }

    @Override
    @JavascriptInterface
    public String getSelectedDevice() {
        logger.info("call to JavaScriptBridgeImpl.getSelectedDevice {}", selectedDeviceId);
        // selectedDeviceId is narrowed to int for the lookup; ids above Integer.MAX_VALUE wrap and
        // would find a different entry.
        return Booga.getDeviceListService().getDeviceById((int) selectedDeviceId);
    }

    @Override
    @JavascriptInterface
    public void shareResult(final String text) {
        logger.info("sharing result, text: {}", text);
        // Plain-text ACTION_SEND inside a chooser, so the user picks the receiving app; the
        // chooser title includes the product name.
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        webViewHandler.getMainActivity().startActivity(Intent.createChooser(share, "Share and compare your " + getProduct().getName() + " result with friends."));
    }

    /**
     * Builds an email intent whose subject and body carry the unmapped device id, shown through an
     * email app chooser.
     */
    @JavascriptInterface
    public void reportDevice(final String id) {
        String url = "device-report@vendor.example";

        //create the send intent
        final Intent i = new Intent(Intent.ACTION_SEND);

        //set the type
        i.setType("message/rfc822");

        //add the recipients
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { url });

        //add the subject
        i.putExtra(Intent.EXTRA_SUBJECT, getProduct().getName() + " missing device report : " + id);

        //add the text
        i.putExtra(Intent.EXTRA_TEXT, "This device needs to be mapped: " + id);
        getActivity().startActivity(Intent.createChooser(i, "Select email application."));
    }

    @Override
    @JavascriptInterface
    public void gotoDeviceDetails(final long deviceId) {
        logger.trace("call to JavaScriptBridgeImpl.gotoDeviceDetails");
        // Stored before navigation so the details page can fetch this device through
        // getSelectedDevice.
        selectedDeviceId = deviceId;
        webViewHandler.getMainActivity().gotoDeviceDetails(deviceId);
    }

    @Override
    @JavascriptInterface
    public void gotoBenchmarks() {
        logger.trace("call to JavaScriptBridgeImpl.gotoBenchmarks");
        webViewHandler.getMainActivity().gotoBenchmarks();
    }

    @Override
    @JavascriptInterface
    public void webViewReady(final String page) {
        // Page signal that its bridge hooks exist; sets READY on the UI thread, then tells the
        // handler, which can start initialization.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.trace("webview: ready for injection: {}", page);
                setWebViewState(page, WebViewState.READY);
                webViewHandler.onWebViewReady(page);
            }
        });

    }

    @JavascriptInterface
    public void onUpdateComplete(final String page) {
        // Forwarded on the calling page thread; the URL state is left as UPDATED.
        logger.trace("webview: update completed: {}", page);
        webViewHandler.onWebViewUpdateCompleted(page);
    }

    @Override
    public void onPageLoadStart(final String url) {
        logger.trace("webview: resetting state {}", url);
        // Called when a page starts loading; dropping the entry resets that URL to NOT_READY so
        // the next load must report ready again. This removal is not done under the synchronized
        // lock.
        urlStates.remove(url);
    }

    /**
     * Converts page arguments into the service's types and returns its filtered list as given.
     */
    @Override
    @JavascriptInterface
    public String getDeviceList(final String testAndPresetTypeString, final int amount, final String filter, final String sort, final int reverse, final String osFilter) {
        logger.trace("getDeviceList testAndPresetType:{} amount:{} filter:{} sort:{} reverse:{} osFilter:{}", testAndPresetTypeString, amount, filter, sort, reverse, osFilter);
        // Only the integer 1 means reverse order; 0 or any other value sorts ascending.
        final Boolean sortReverse = reverse == 1;
        // Comma-separated OS filter, e.g. "android,ios" becomes two entries; an empty string gives
        // a single empty entry.
        final String[] osFilterList = osFilter.split(",");
        final TestAndPresetType testAndPresetType = TestAndPresetType.getByJavaConstantName(testAndPresetTypeString);
        return Booga.getDeviceListService().filterDeviceList(testAndPresetType, amount, filter, sort, sortReverse, osFilterList);
    }

    @Override
    @JavascriptInterface
    public String getMyDevice() {
        // Logs whether the device list has loaded before returning the service's own device entry.
        logger.trace("webview: call to JavaScriptBridgeImpl.getMyDevice {}", Booga.getDeviceListService().isDeviceListLoaded());
        return Booga.getDeviceListService().getMyDevice();
    }

    @Override
    @JavascriptInterface
    public void gotoMyDevice() {
        logger.trace("call to JavaScriptBridgeImpl.gotoMyDevice");
        // Page index 2 of the main activity is the device page.
        webViewHandler.getMainActivity().setCurrentPage(2);
    }

    @Override
    @JavascriptInterface
    public void gotoDeviceList() {
        logger.trace("call to JavaScriptBridgeImpl.gotoDeviceList");
        // Page index 3 of the main activity is the device list.
        webViewHandler.getMainActivity().setCurrentPage(3);
    }

    /**
     * Written with commit so that the next initialize sends showWelcome false.
     */
    @Override
    @JavascriptInterface
    public void hideWelcomeScreen() {
        logger.trace("call to JavaScriptBridgeImpl.hideWelcomeScreen");
        final SharedPreferences userPreferences = getActivity().getSharedPreferences("USER_PREFERENCES_FILE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefEditor = userPreferences.edit();
        prefEditor.putBoolean("benchmark_settings_show_welcome_screen", false);
        prefEditor.commit();
    }

    @Override
    @JavascriptInterface
    public void callLink(final String url) {
        logger.trace("call to JavaScriptBridgeImpl.callLink");
        // Launch marker URLs only start the app when it is installed; if it was removed since
        // checkPromoAppState ran, the click falls through and nothing happens, because the marker
        // is not a store URL.
        if (url.equals(PCMARK_ANDROID_LAUNCH_URL) && SystemUtils.appInstalled(getActivity(), PCMARK_ANDROID_PACKAGE_NAME)) {
            final Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(PCMARK_ANDROID_PACKAGE_NAME);
            getActivity().startActivity(launchIntent);
        } else if (url.equals(DMA_ICE_STORM_LAUNCH_URL) && SystemUtils.appInstalled(getActivity(), DMA_ICE_STORM_PACKAGE_NAME)) {
            final Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(DMA_ICE_STORM_PACKAGE_NAME);
            getActivity().startActivity(launchIntent);
        } else if (url.equals(PCMARK_ANDROID_STORE_URL) || url.equals(DMA_ICE_STORM_STORE_URL)) {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(i);
        }
    }

    @Override
    @JavascriptInterface
    public String getBatteryInfo() {
        logger.trace("call to JavaScriptBridgeImpl.getBatteryInfo");

        // Each call refreshes system info so level and power source are current.
        final SystemInfoService sis = getSystemInfoService();
        final SystemInfo si = sis.refresh();
        final int batteryLevel = si.getBattery().getLevel();
        final BatteryInfo bi = new BatteryInfo();

        final BatteryInfo.BatteryState state;

        // Example: level 0 gives ERROR_NO_BATTERY_DATA; 75 unplugged gives
        // ERROR_NOT_ENOUGH_BATTERY; 90 plugged in gives ERROR_PLUGGED_IN; 90 unplugged gives OK.
        if (batteryLevel <= 0) {
            state = BatteryInfo.BatteryState.ERROR_NO_BATTERY_DATA;
        } else if (batteryLevel >= 0) {
            // Being plugged in is checked before the level, so a full battery on a charger still
            // reports ERROR_PLUGGED_IN.
            if (si.getPowerSource().getType().isPlugged()) {
                state = BatteryInfo.BatteryState.ERROR_PLUGGED_IN;
            } else {
                // 80 is the lowest level that passes.
                if (batteryLevel < 80) {
                    state = BatteryInfo.BatteryState.ERROR_NOT_ENOUGH_BATTERY;
                } else {
                    state = BatteryInfo.BatteryState.OK;
                }
            }
        } else {
            state = BatteryInfo.BatteryState.ERROR_NOT_ENOUGH_BATTERY;
        }

        bi.setBatteryLevel(batteryLevel);
        bi.setBatteryState(state);

        return bi.toJson();

    }

    /**
     * The address comes from the page and is sent as the single recipient, with a fixed subject,
     * through an email app chooser.
     */
    @Override
    @JavascriptInterface
    public void sendEmail(final String url) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { url });
        i.putExtra(Intent.EXTRA_SUBJECT, "ExampleCorp 3DMark Android press request");
        getActivity().startActivity(Intent.createChooser(i, "Select email application."));
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Shared by the progress and completion notifications so each one replaces the last.
     */
    private static final int NOTIFICATION_ID = 9999;

    /**
     * Entry point for every model change, both from the listener on the UI thread and from
     * checkPromoAppState; the fence runs the handler update under its one-second limit.
     */
    public void onModelChange() {
        logger.info("[startup] call to onModelChange, about to update product state");

        // limit calls to product model updates to one per second
        updateFence.tryNow();
    }

    /**
     * Refreshes the device list, then re-checks the recommended test for this device and tells the
     * main activity. Meant for the UI thread, as onUpdateDeviceListHook posts it there.
     */
    public void updateDeviceList() {
        try {
            Booga.getDeviceListService().refreshDeviceList();
        } catch (final RuntimeException rte) {
            logger.error("Failed to update devicelist", rte);
            return;
        }

        // Check recommended test based on latest device list
        final TestAndPresetType recommendedTest = Booga.getDeviceListService().getRecommendedTestForMyDevice();
        // No recommendation for this device leaves the current one and the saved preference
        // unchanged.
        if (recommendedTest != null) {
            //update recommended test when recommended test is changed
            if (recommendedTestChanged(recommendedTest)) {
                productStateService.updateRecommendedTest(recommendedTest);
            }
        }
        // The activity is told even when the recommendation did not change.
        final AbstractMainActivity activity = webViewHandler.getMainActivity();
        if (activity != null) {
            activity.onDeviceListRefreshed();
        }
    }

    /**
     * Created on first use by getSystemInfoService and reused afterwards.
     */
    private SystemInfoService systemInfoService;

    /**
     * Built from the application context rather than the Activity.
     */
    private SystemInfoService getSystemInfoService() {
        if (systemInfoService == null) {
            systemInfoService = new SystemInfoServiceImpl(getActivity().getApplicationContext());
        }
        return systemInfoService;
    }

}
