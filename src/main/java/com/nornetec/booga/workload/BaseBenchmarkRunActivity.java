/*
 * Runs a benchmark as a chain of workload activities driven by a state machine. onCreate loads the
 * run state from a saved bundle, a file path, an XML extra or product defaults, creates the
 * monitoring folder and builds the FSM driver. Lifecycle callbacks, onActivityResult, the watchdog
 * and the poller all feed events through processFsmEvent, which must run on the main thread.
 * AndroidSpecificFsm performs the Android side of each state: DLC install, battery wait dialogs
 * and starting or stopping the monitoring services. It also launches each workload with its id as
 * request code, then scores the run and returns the result file path to the caller. The run state,
 * monitoring folder and services are shared by all of these, and services run only between
 * workloads.
 */
package com.nornetec.booga.workload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.nornetec.arielle.bmrun.AbstractBmRunFsm;
import com.nornetec.arielle.bmrun.BatteryTestHelper;
import com.nornetec.arielle.bmrun.BmRunFsm;
import com.nornetec.arielle.bmrun.BmRunFsmConstants;
import com.nornetec.arielle.bmrun.BmRunFsmDriver;
import com.nornetec.arielle.bmrun.BmRunFsmEvent;
import com.nornetec.arielle.bmrun.BmRunFsmEventType;
import com.nornetec.arielle.bmrun.ChainedFsm;
import com.nornetec.arielle.bmrun.FsmConfigUtil;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.license.model.LicenseOption;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.scores.EvaluationMode;
import com.nornetec.arielle.model.scores.ScoreEvaluator;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.util.BenchmarkRunUtil;
import com.nornetec.arielle.util.ErrorUtil;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.MonitoringDataUtil;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.activity.AbstractMainActivity;
import com.nornetec.booga.application.jsbridge.JavaScriptBridge;
import com.nornetec.booga.application.jsbridge.impl.WebViewHandler;
import com.nornetec.booga.bmrun.AbstractBmRunFsmEventFactory;
import com.nornetec.booga.nativewrapper.NativeWrapperInterface;
import com.nornetec.booga.productstate.ProductState;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;
import com.nornetec.booga.services.IWorkloadEventService;
import com.nornetec.booga.services.MonitoringDataService;
import com.nornetec.booga.util.VersionUtil;
import com.nornetec.chops.progress.Progress;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.InPlaceRollingLogFile;

/**
 * A base class for benchmark run activities: drives the benchmark run state
 * machine, starts the supporting monitoring services, launches the single
 * workload activities, integrates their results and sends the final result
 * back to the caller.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public abstract class BaseBenchmarkRunActivity extends Activity implements WebViewHandler {

    /**
     * Bundle key under which onSaveInstanceState stores monitoringDataFolder and
     * getMonitoringDataFolder reads it back, so a recreated activity keeps using the same folder
     * instead of creating a new one.
     */
    private static final String MONITORING_DATA_FOLDER_KEY = "MONITORING_DTAA_FOLDER";

    /**
     * Delay handed to the Poller for any product other than DM_ANDROID; the 3DMark pair below is
     * used when getProduct returns DM_ANDROID.
     */
    private static final int POLLING_DELAY_PCMARK = 5000;
    /**
     * Data buffer size given to the workload event service for products other than DM_ANDROID,
     * both when a service is created and before each next workload; battery tests override it with
     * 100.
     */
    private static final int POLLING_BUFFER_SIZE_PCMARK = 5;

    private static final int POLLING_DELAY_3DMARK = 1000;
    private static final int POLLING_BUFFER_SIZE_3DMARK = 1;

    protected static final Logger log = LoggerFactory.getLogger(BaseBenchmarkRunActivity.class);
    /**
     * Set in onCreate and cleared in finish, so the run keeps the screen on and can show over the
     * keyguard only while this activity lasts.
     */
    private static final int WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    /**
     * States in which the run waits on a condition rather than a workload.
     * WaitStateDefaultActionFsm cancels the poller and restarts services in them, and
     * SchedulePollingTimersFsm schedules the next tick, so these states are re-evaluated on each
     * polling event.
     */
    private static final ImmutableSet<BmRunExecutionFsmState> POLLING_TIMER_STATES =
            ImmutableSet.of(BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP, BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD,
                            BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS, BmRunExecutionFsmState.INSTALL_DLC,
                            BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY, BmRunExecutionFsmState.WAIT_BATTERY_CHARGING,
                            BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN
            );

    /**
     * Built in onCreate from the run state, the Android transition table, the chained FSM and the
     * event factory; every event passes through it via processFsmEvent.
     */
    private BmRunFsmDriver fsmDriver;

    /**
     * Non-null only while a battery wait dialog is showing; showBatteryWaitDialog reuses it to
     * swap the message, and closeBatteryWaitDialog, the cancel listener and onPause reset it to
     * null.
     */
    private ProgressDialog batteryWaitDialog;
    private BatteryTestHelper batteryTestHelper;
    /**
     * Armed on resume while a workload is running and cancelled when its result arrives or the
     * activity pauses; stateWorkloadStarted turns a WORKLOAD_WATCHDOG_FIRED event into a timeout
     * result.
     */
    protected Watchdog watchdog = new Watchdog(this);
    /*
     * This is the local poller used for noticing state changes in the application
     */
    protected Poller poller = new Poller(this, getProduct() == Product.DM_ANDROID ? POLLING_DELAY_3DMARK : POLLING_DELAY_PCMARK);
    /**
     * Loaded in onCreate, written to the bundle in onSaveInstanceState and set to null by
     * clearState in onDestroy, after which getBenchmarkRunState returns null.
     */
    private BenchmarkRunState benchmarkRunState;

    protected int getBatteryStateText(BmRunExecutionFsmState fsmState) {
        return 0;
    }

    /**
     * Subclasses supply the string resource id that getAutomationInstallationString resolves with
     * getString for the DLC install dialog.
     */
    protected int getAutomationDlcInstallationProgressText() {
        return 0;
    }

    /**
     * This activity is registered as the JavaScript bridge's web view handler in stateNotStarted;
     * these handler methods discard language changes and report empty download texts.
     */
    @Override
    public void onLanguageChange(String newLanguage) {
        log.warn("discarding language change");
    }

    @Override
    public String getDownloadCompleted() {
        return "";
    }

    @Override
    public String getDownloadCompleted(Product product) {
        return "";
    }

    @Override
    public String getDownloadInProgress(Product product) {
        return "";
    }

    @Override
    public String getDownloadProgressText(Progress progress) {
        return "";
    }

    /**
     * Indeterminate, non-cancelable dialog shown while automation DLC installs; created in
     * stateNotStarted and dismissed in stateInstallDlc once installation stops, or in onDestroy.
     */
    private ProgressDialog dlcInstallDialog = null;
    /**
     * Set in onCreate from the InstallDLC intent extra; together with the license option it
     * decides whether NOT_STARTED moves to INSTALL_DLC or straight to INITIALIZE_BENCHMARK.
     */
    protected boolean installAutomationDlc = false;
    protected String dlcToInstallInAutomation = "pcma-work-data";
    /**
     * Per-run folder under getFilesDir, passed to every workload as the MONITORING_DATA_FOLDER
     * setting and to each service's csv file; its files are merged and the folder deleted in
     * sendResultXmlBack.
     */
    private String monitoringDataFolder;
    /**
     * The poller and the event service are created lazily by startServices and dropped by
     * stopServices, so they exist only while no workload activity is running.
     */
    private SystemInfoPoller systemInfoPoller;
    private IWorkloadEventService workloadEventService;

    /**
     * Builds the events the driver processes; its overrides read run state, services and cleanup
     * status back from this activity.
     */
    private AbstractBmRunFsmEventFactory fsmEventfactory = new FsmEventFactory();

    /**
     * The error is appended to the run state and the run carries on; sendResultXmlBack later
     * attaches it to the result intent when findSingleError returns it.
     */
    private void registerBenchmarkRunError(Status errorStatus, String errorMessage) {

        log.error("registerBenchmarkRunError: status:{}, message:{}", errorStatus, errorMessage);
        getBenchmarkRunState().addRunError(new BenchmarkRunError(errorStatus, errorMessage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Points the rolling log file at the cache dir before the first log line of this activity
        // is written.
        InPlaceRollingLogFile.setInPlaceRollingLogFileLocation(getCacheDir());

        getWindow().setFlags(WINDOW_FLAGS, WINDOW_FLAGS);
        super.onCreate(savedInstanceState);

        log.info("onCreate called");

        // Run state must be loaded before the battery helper and FSM are built, since
        // isBatteryTest and getConfiguredFsm both read getBenchmarkRunState.
        installAutomationDlc = checkInstallTestDataParameter();
        benchmarkRunState = loadBenchmarkRunState(savedInstanceState);
        monitoringDataFolder = getMonitoringDataFolder(savedInstanceState);

        log.info("onCreate: loaded benchmark run state {}", benchmarkRunState);

        ResultType batteryTestBeginType;

        ResultType batteryTestEndType;

        // Only PCM_ANDROID records PCMA battery charge results; every other product, DM_ANDROID
        // included, uses the Ice Storm result types.
        if (getProduct() == Product.PCM_ANDROID) {
            batteryTestBeginType = ResultType.PCMA_BATTERY_CHARGE_AT_BEGIN;
            batteryTestEndType = ResultType.PCMA_BATTERY_CHARGE_AT_END;
        } else {
            batteryTestBeginType = ResultType.ICE_STORM_BATTERY_CHARGE_AT_BEGIN;
            batteryTestEndType = ResultType.ICE_STORM_BATTERY_CHARGE_AT_END;
        }

        // isBatteryTest tells the helper whether to take part; the same helper is handed to the
        // configured FSM chain and to the progress model.
        batteryTestHelper = new BatteryTestHelper(getBenchmarkRunState(), isBatteryTest(), batteryTestBeginType, batteryTestEndType);

        // getConfiguredFsm needs batteryTestHelper, so this line must stay after the helper is
        // created.
        fsmDriver = new BmRunFsmDriver(benchmarkRunState, BmRunFsmConstants.ANDROID_ALLOWED_TRANSITIONS, getConfiguredFsm(), getFsmEventfactory());
    }

    /**
     * True when the loaded run selects a battery test; it changes the progress range, the data
     * buffer size, the power source check and when system info counts as refreshed.
     */
    protected boolean isBatteryTest() {
        return BenchmarkRunUtil.isBatteryTestSelected(getBenchmarkRunState());
    }

    protected int getIconId() {
        return 0;
    }

    /**
     * Hook into main loop, advance the FSM.
     */
    protected void processFsmEvent(BmRunFsmEventType eventType) {
        // FSM state is read and written only on the main thread; a caller on any other thread gets
        // an IllegalStateException before the driver sees the event, so timers and services must
        // post their events to the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            log.error("processFsmEvent called from invalid thread. This will cause issues with state visibility");
            throw new IllegalStateException("wrong thread, advance must be called from android main thread");
        }

        fsmDriver.processEvent(eventType);
    }

    protected void closeBatteryWaitDialog() {
        log.debug("closeBatteryWaitDialog called");

        // Throws IllegalStateException when no dialog is showing, for example if a close is
        // requested twice in a row.
        Preconditions.checkState(batteryWaitDialog != null, "Battery wait dialog should have been disaplayed.");
        batteryWaitDialog.dismiss();
        batteryWaitDialog = null;
    }

    protected void showBatteryWaitDialog() {
        showBatteryWaitDialog(getBatteryWaitString());
    }

    protected void showBatteryWaitDialog(final String message) {

        log.debug("showBatteryWaitDialog called");

        // An existing dialog only gets its message changed, posted to the UI thread, so repeated
        // polling events or a move between the two battery wait states swap the text without
        // stacking dialogs.
        if (batteryWaitDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    batteryWaitDialog.setMessage(message);
                }
            });
            log.debug("Battery wait dialog already visible, setting message " + message);

        } else {

            batteryWaitDialog = new ProgressDialog(this);
            batteryWaitDialog.setMessage(message);
            // Back and outside touches cannot cancel it; the listener runs only if the dialog is
            // cancelled by other means, then clears the field and records an error for the current
            // wait state.
            batteryWaitDialog.setCancelable(false);
            batteryWaitDialog.setCanceledOnTouchOutside(false);
            batteryWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    batteryWaitDialog.dismiss();
                    batteryWaitDialog = null;
                    registerBatteryWaitCancel();
                }
            });
            batteryWaitDialog.show();
        }
    }

    /**
     * Battery wait dialog gets cancelled, register suitable error message.
     */
    private void registerBatteryWaitCancel() {
        // register error, as called if user has forcefully cancelled the
        // benchmark
        // from the wait dialog
        switch (getFsmState()) {
            // Maps the wait state to a battery error status; any other state throws, since the
            // shown callers open this dialog only from the two battery wait states.
            case WAIT_BATTERY_CHARGING:
                registerBenchmarkRunError(Status.ERROR_BATTERY_CHARGING, "Battery charger was connected and test could not be started.");
                break;
            case WAIT_NOT_ENOUGH_BATTERY:
                registerBenchmarkRunError(Status.ERROR_NOT_ENOUGH_BATTERY, "Battery level was not high enough to run the test.");
                break;
            default:
                throw new IllegalStateException("showWaitDialog called in unsupported state " + getFsmState());
        }
    }

    public BmRunFsm getConfiguredFsm() {

        // FsmConfigUtil builds the configured chain from the run state; inserting at positions 0
        // and 1 puts WaitStateDefaultActionFsm then AndroidSpecificFsm ahead of it, and
        // SchedulePollingTimersFsm is appended as the last entry in the list given to ChainedFsm.
        List<BmRunFsm> chain = FsmConfigUtil.getConfiguredFsmChain(getBenchmarkRunState(), batteryTestHelper);
        chain.add(0, new WaitStateDefaultActionFsm());
        chain.add(1, new AndroidSpecificFsm());
        chain.add(new SchedulePollingTimersFsm());

        return new ChainedFsm(chain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        log.debug("BaseBenchmarkRunActivity onActivityResult resultCode: {} requestCode: {} data: {}", resultCode, requestCode, data == null ? "missing" : "present");

        BenchmarkRunState runState = getBenchmarkRunState();
        // The request code given to startActivityForResult is the workload id, mapped back to an
        // index here. A result whose index differs from the current one is only logged and
        // dropped, e.g. a late result after a watchdog timeout already moved the run on.
        int workloadIndexFromRequestCode = runState.getBmRunExecutionState().getCurrentWorkloadIndexForId(requestCode);
        if (workloadIndexFromRequestCode != runState.getBmRunExecutionState().getCurrentWorkloadIndex()) {
            log.warn("Watchdog fired too soon?Workload indices do not match (returned request code: {}, expected: {})", workloadIndexFromRequestCode, runState.getBmRunExecutionState().getCurrentWorkloadIndex());
        } else {
            // BenchmarkUtil parses the result code and intent; null means a malformed reply, which
            // becomes a run error and sends no WORKLOAD_RESULT_ADDED event.
            WorkloadResult workloadResult = BenchmarkUtil.getWorkloadResult(getBmRunExecutionState(), resultCode, data);
            if (workloadResult == null) {
                registerBenchmarkRunError(Status.ERROR, "Response from workload was malformed");
            } else {

                // The result is stored before the event so the FSM sees it when
                // WORKLOAD_RESULT_ADDED moves WORKLOAD_STARTED on.
                getBenchmarkRunState().integrateCurrentWorkloadResult(workloadResult);
                processFsmEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);
            }
        }
    }

    @Deprecated
    protected boolean isShowFinalErrorDialog() {
        return false;
    }

    /**
     * Reported to the FSM through FsmEventFactory; the default claims the previous workload is
     * always cleaned up.
     */
    public boolean isWorkloadCleanedUp() {
        return true;
    }

    /**
     * Returns true if the custom unlimited score will be used: a Sling Shot
     * custom run that has a custom physics workload with the offscreen setting
     * enabled.
     */
    private boolean isArkanCustomUnlimited(BenchmarkRunState bmRunState, TestAndPresetType presetType) {
        // Example: family SLING_SHOT, preset CUSTOM, and a SLING_SHOT_PHYSICS_CUSTOM workload
        // whose OFFSCREEN_MODE setting is true gives true; any other family or preset returns
        // false without scanning workloads.
        boolean customUnlimitedScore = false;
        if (presetType.getBenchmarkTestFamily() == BenchmarkTestFamily.SLING_SHOT && presetType.getPreset() == Preset.CUSTOM) {
            for (Workload w : bmRunState.getAllWorkloads()) {
                if (w.getType() == WorkloadType.SLING_SHOT_PHYSICS_CUSTOM) {
                    for (Setting setting : w.getSettings()) {
                        if (setting.getType() == SettingType.OFFSCREEN_MODE && setting.getBooleanValue()) {
                            log.info("using custom unlimited score calculation");
                            customUnlimitedScore = true;
                        }
                    }
                }
            }
        }
        return customUnlimitedScore;
    }

    protected void finalizeResult() {

        BenchmarkRunState bmRunState = getBenchmarkRunState();
        // The first explicit test item selects the score resources; without one no scores are
        // computed, but stateFinalizeBenchmarkResult still sends the result.
        BenchmarkTestInfoItem test = getBenchmarkRunState().findFirstExplicitBenchmarkTestInfoitem();

        if (test == null) {

            log.error("finalizing result failed, did not contain explicit test");

        } else {

            TestAndPresetType type = test.getTestAndPresetType();

            String localFmScoreResource;

            // Offscreen Sling Shot custom runs take a local resource of their own, while the
            // global resources still come from the preset table.
            if (isArkanCustomUnlimited(bmRunState, type)) {
                localFmScoreResource = getLocalFmScoreResourceForArkanCustomUnlimited();
            } else {
                localFmScoreResource = getLocalFmScoreResourceFor(type);
            }

            String[] globalFmScoreResources = getGlobalFmScoreResourceFor(type);

            // Both lookups must succeed; a null from either one skips score evaluation with an
            // error log.
            if (localFmScoreResource == null) {
                log.error("unknown test, unable to calculate scores for {}", test);
            } else if (globalFmScoreResources == null) {
                log.error("unknown test, unable to calculate scores for {}", test);
            } else {

                try {

                    // Any exception from evaluation is logged and swallowed, so a scoring failure
                    // still lets the result file be built and sent.
                    ScoreEvaluator evaluator = new ScoreEvaluator(EvaluationMode.LOOSE);
                    evaluator.evaluate(bmRunState, ScoreEvaluator.class, localFmScoreResource, globalFmScoreResources);

                } catch (Exception e) {
                    log.error("unable to calculate scores", e);
                }
            }

        }
    }

    /**
     * Battery families return two resources, the global one plus a battery one. For ICE_STORM and
     * ICE_STORM_ULTRA an unlisted preset falls through to the next family's preset table, so null
     * comes back only when the SLING_SHOT table has no match either or the family is not handled.
     */
    private String[] getGlobalFmScoreResourceFor(TestAndPresetType presetType) {

        switch (presetType.getBenchmarkTestFamily()) {

            case PCMA_WORK_BATTERY:
                return new String[] { "/productdb/pcma/1.2/PCMarkAndroid_global.fmscore",
                        "/productdb/pcma/1.2/PCMarkAndroid_battery.fmscore"
                };
            case PCMA_WORK:
                return new String[] { "/productdb/pcma/1.2/PCMarkAndroid_global.fmscore" };
            case ICE_STORM_BATTERY:
                return new String[] { "/productdb/dma/1.4/ice_storm_performance_global.fmscore",
                        "/productdb/dma/1.4/ice_storm_battery.fmscore"
                };
            case ICE_STORM:
                switch (presetType.getPreset()) {

                    case PERFORMANCE:
                        return new String[] { "/productdb/dma/1.4/ice_storm_performance_global.fmscore" };
                    case EXTREME:
                        return new String[] { "/productdb/dma/1.4/ice_storm_extreme_global.fmscore" };
                    case UNLIMITED:
                        return new String[] { "/productdb/dma/1.4/ice_storm_unlimited_global.fmscore" };
                    case CUSTOM:
                        return new String[] { "/productdb/dma/1.4/ice_storm_custom_global.fmscore" };
                }
                // fall through

            case ICE_STORM_ULTRA:

                switch (presetType.getPreset()) {

                    case PERFORMANCE:
                        return new String[] { "/productdb/dma/1.4/humppa_performance_global.fmscore" };
                    case EXTREME:
                        // ICE_STORM_ULTRA EXTREME yields an empty array rather than null;
                        // finalizeResult still skips it, because the local table has no EXTREME
                        // entry for this family and returns null.
                        return new String[] {};
                    case UNLIMITED:
                        return new String[] { "/productdb/dma/1.4/humppa_unlimited_global.fmscore" };
                    case CUSTOM:
                        return new String[] { "/productdb/dma/1.4/humppa_custom_global.fmscore" };
                }
                // fall through

            case SLING_SHOT:

                switch (presetType.getPreset()) {

                    case CUSTOM:
                        return new String[] { "/productdb/dma/1.4/arkan_custom_global.fmscore" };
                    case ES_31:
                        return new String[] { "/productdb/dma/1.4/arkan_performance_global.fmscore" };
                    case ES_30:
                        return new String[] { "/productdb/dma/1.4/arkan_entry_global.fmscore" };
                    case ES_31_UNLIMITED:
                        return new String[] { "/productdb/dma/1.4/arkan_unlimited_global.fmscore" };
                    case ES_30_UNLIMITED:
                        return new String[] { "/productdb/dma/1.4/arkan_entry_unlimited_global.fmscore" };
                }

                break;

        }

        return null;
    }

    private String getLocalFmScoreResourceForArkanCustomUnlimited() {
        return "/productdb/dma/1.4/arkan_custom_unlimited.fmscore";
    }

    /**
     * Unlike the global table, an unlisted preset leaves null without falling through;
     * ICE_STORM_BATTERY shares the ICE_STORM table and both PCMA families share one resource.
     */
    private String getLocalFmScoreResourceFor(TestAndPresetType presetType) {

        String fmScoreResource = null;

        switch (presetType.getBenchmarkTestFamily()) {

            case PCMA_WORK_BATTERY:
            case PCMA_WORK:
                fmScoreResource = "/productdb/pcma/1.2/PCMarkAndroid.fmscore";
                break;

            case ICE_STORM_BATTERY:
            case ICE_STORM:

                switch (presetType.getPreset()) {
                    case PERFORMANCE:
                        fmScoreResource = "/productdb/dma/1.4/ice_storm_performance.fmscore";
                        break;
                    case EXTREME:
                        fmScoreResource = "/productdb/dma/1.4/ice_storm_extreme.fmscore";
                        break;
                    case UNLIMITED:
                        fmScoreResource = "/productdb/dma/1.4/ice_storm_unlimited.fmscore";
                        break;
                    case CUSTOM:
                        fmScoreResource = "/productdb/dma/1.4/ice_storm_custom.fmscore";
                        break;
                }
                break;

            case ICE_STORM_ULTRA:

                switch (presetType.getPreset()) {

                    case PERFORMANCE:
                        fmScoreResource = "/productdb/dma/1.4/humppa_performance.fmscore";
                        break;
                    case UNLIMITED:
                        fmScoreResource = "/productdb/dma/1.4/humppa_unlimited.fmscore";
                        break;
                    case CUSTOM:
                        fmScoreResource = "/productdb/dma/1.4/humppa_custom.fmscore";
                        break;
                }

                break;

            case SLING_SHOT:

                switch (presetType.getPreset()) {

                    case CUSTOM:
                        fmScoreResource = "/productdb/dma/1.4/arkan_custom.fmscore";
                        break;
                    case ES_31:
                        fmScoreResource = "/productdb/dma/1.4/arkan_performance.fmscore";
                        break;
                    case ES_30:
                        fmScoreResource = "/productdb/dma/1.4/arkan_entry.fmscore";
                        break;
                    case ES_31_UNLIMITED:
                        fmScoreResource = "/productdb/dma/1.4/arkan_unlimited.fmscore";
                        break;
                    case ES_30_UNLIMITED:
                        fmScoreResource = "/productdb/dma/1.4/arkan_entry_unlimited.fmscore";
                        break;
                }

                break;
        }

        return fmScoreResource;
    }

    /**
     * Hook for subclasses; the default supplies no native wrapper.
     */
    protected NativeWrapperInterface getNativeWrapper(Workload currentWorkload) {
        return null;
    }

    @Override
    public void finish() {

        log.trace("call to BaseBenchmarkRunActivity.finish");

        // Clears the window flags set in onCreate, posted to the UI thread, so the screen is no
        // longer held on once the run ends.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getWindow().clearFlags(WINDOW_FLAGS);
            }
        });

        super.finish();
    }

    protected void updateProgressUi() {
    }

    @Override
    protected void onStart() {
        log.trace("call to BaseBenchmarkRunActivity.onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        log.trace("call to BaseBenchmarkRunActivity.onResume");
        super.onResume();

        // Every resume, including the return from a workload activity, drives the FSM: it starts
        // the run from NOT_STARTED, arms the watchdog in WORKLOAD_STARTED and restarts services in
        // polling states.
        processFsmEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
    }

    @Override
    protected void onPause() {
        log.trace("call to BaseBenchmarkRunActivity.onPause");

        // Timers and monitoring all stop while paused, for example while a workload activity is in
        // front; the resume event restarts whatever the current state needs.
        watchdog.cancelWatchdog();
        poller.cancelPoller();
        stopServices();

        if (batteryWaitDialog != null) {
            log.info("Dismissing finalErrorDialog.");
            batteryWaitDialog.dismiss();
            batteryWaitDialog = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        log.trace("call to BaseBenchmarkRunActivity.onDestroy");

        // Drops the run state, then flushes and releases the services; stopServices does not read
        // the run state.
        clearState();
        stopServices();

        if (dlcInstallDialog != null) {
            dlcInstallDialog.dismiss();
            dlcInstallDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        log.trace("call to BaseBenchmarkRunActivity.onStop");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        log.trace("call to BaseBenchmarkRunActivity.onSaveInstanceState");
        super.onSaveInstanceState(outState);

        log.debug("saving to bundle monitoring data folder value: " + monitoringDataFolder);
        // Both values are read back on recreation by getMonitoringDataFolder and
        // loadBenchmarkRunState in onCreate.
        outState.putString(MONITORING_DATA_FOLDER_KEY, monitoringDataFolder);
        BenchmarkUtil.saveBenchmarkRunStateIntoBundle(outState, getBenchmarkRunState());
    }

    public final BenchmarkRunState getBenchmarkRunState() {
        return benchmarkRunState;
    }

    protected final BmRunExecutionState getBmRunExecutionState() {
        return getBenchmarkRunState().getBmRunExecutionState();
    }

    protected final BmRunExecutionFsmState getFsmState() {
        return getBmRunExecutionState().getFsmState();
    }

    /**
     * Looks the workload up by the current index held in the execution state.
     */
    protected Workload getCurrentWorkload() {
        return getBenchmarkRunState().findByIndex(getBmRunExecutionState().getCurrentWorkloadIndex());
    }

    private void clearState() {
        log.trace("clearState called");

        benchmarkRunState = null;
    }

    /**
     * Deletes only direct children; a non-empty subfolder survives, so the final delete returns
     * false and the caller logs a warning.
     */
    private boolean deleteFolder(File folder) {

        for (File f : folder.listFiles()) {
            f.delete();
        }

        return folder.delete();
    }

    private void sendResultXmlBack(SystemInfo latestSystemInfo) {

        BenchmarkRunState runState = getBenchmarkRunState();
        Intent resultIntent = new Intent();

        // runState is null after clearState; then only an error extra is sent back.
        if (runState != null) {

            File monitoringDataCsv;

            IWorkloadEventService wes = getWorkloadEventService();
            // In stateFinalizeBenchmarkResult, stopServices has already cleared the field, so
            // getWorkloadEventService creates a new service here and its temp csv becomes the
            // merge target.
            monitoringDataCsv = wes.getMonitoringDataTempCsvFile();

            // combine monitoring data files to csv
            MonitoringDataUtil mdu = new MonitoringDataUtil();
            File dataFolder = new File(monitoringDataFolder);
            // Merges the csv files in the run folder into one file, then removes the folder so
            // repeated runs do not accumulate data.
            mdu.collectMonitoringData(dataFolder, monitoringDataCsv);

            if (!deleteFolder(dataFolder)) {
                log.warn("monitoring data folder " + monitoringDataFolder + " deleting failed");
            }

            // The result file path goes back as an extra; an error message is added, serialized to
            // JSON, only when findSingleError returns one.
            File resultFile = BenchmarkResultStorageUtil.createResultFile(this, getBenchmarkRunState(), monitoringDataCsv, latestSystemInfo);
            resultIntent.putExtra("com.nornetec.android.BenchmarkResultZip", resultFile.toString());

            BenchmarkRunError error = getBenchmarkRunState().findSingleError();

            if (error != null) {
                ErrorUtil.ErrorMessage errorMessage = ErrorUtil.getErrorMessage(error);
                log.debug("sending back also error message: {}", errorMessage);
                String errorString = JsonUtil.serialize(errorMessage);
                resultIntent.putExtra("com.nornetec.android.BenchmarkErrorMessage", errorString);
            }

        } else {
            log.warn("no result xml to be found");
            resultIntent.putExtra("com.nornetec.android.BenchmarkRunError", "No valid benchmark run xml to run");
        }

        // RESULT_OK is set in every case; the caller tells a failed run apart by the error extras.
        setResult(RESULT_OK, resultIntent);
    }

    private boolean checkInstallTestDataParameter() {

        boolean installImages = false;

        Intent i = getIntent();

        // Boolean.parseBoolean accepts "true" in any letter case; any other value, or a missing
        // extra, leaves installation off.
        if (i.hasExtra("com.nornetec.android.InstallDLC")) {
            log.info("found parameter install_test_data");
            String parameterValue = i.getStringExtra("com.nornetec.android.InstallDLC");
            log.info("parameter value: {}", parameterValue);

            if (parameterValue != null) {
                if (Boolean.parseBoolean(parameterValue)) {
                    installImages = true;
                    log.info("install dlc = true");
                }
            }
        }

        return installImages;
    }

    private String getMonitoringDataFolder(Bundle savedInstanceState) {
        // A recreated activity reuses the saved path; otherwise a new folder named after
        // System.nanoTime is created under getFilesDir, and a failed mkdir is only logged.
        boolean useSavedState = savedInstanceState != null && savedInstanceState.containsKey(MONITORING_DATA_FOLDER_KEY);

        String benchmarkInitDataFolder;
        if (useSavedState) {

            benchmarkInitDataFolder = savedInstanceState.getString(MONITORING_DATA_FOLDER_KEY);
            log.debug("getting monitoring data folder from saved instance state: " + benchmarkInitDataFolder);

        } else {

            File baseFolder = getFilesDir();
            String baseFolderPath = baseFolder.getPath();

            benchmarkInitDataFolder = baseFolderPath + File.separator + System.nanoTime();

            log.debug("creating new monitoring data folder: " + benchmarkInitDataFolder);
            File datafile = new File(benchmarkInitDataFolder);

            boolean success = datafile.mkdir();
            log.debug("folder creation success: " + success);
        }
        return benchmarkInitDataFolder;
    }

    private BenchmarkRunState loadBenchmarkRunState(Bundle savedInstanceState) {

        // Sources are tried in order: saved bundle, BenchmarkFilePath extra, BenchmarkRunXml
        // extra, then product defaults.
        boolean createFromXml = savedInstanceState == null || !savedInstanceState.containsKey("BENCHMARK_RUN_CONTEXT");

        Intent i = getIntent();

        BenchmarkRunState runState;
        if (!createFromXml) {
            log.info("loading benchmark state from saved instance state");
            runState = BenchmarkUtil.extractSavedBenchmarkRunContextFromBundle(savedInstanceState);
        } else {

            // The DLC location is passed as a file URI string and the external root as a plain
            // absolute path; both reach complementBmRunState or the default run state.
            String dlcPath = new File(getExternalFilesDir(null), "dlc").getAbsoluteFile().toURI().toString();
            String externalRoot = getExternalFilesDir(null).getAbsolutePath();

            if (i.getExtras() != null) {
                log.debug("intent extras:");
                for (String s : i.getExtras().keySet()) {
                    log.debug("key: " + s + ", value: " + i.getExtras().get(s).toString());
                }
            }

            if (i.hasExtra("com.nornetec.android.BenchmarkFilePath")) {
                log.info("loading benchmark state from file path");
                String benchmarkfileName = i.getStringExtra("com.nornetec.android.BenchmarkFilePath");
                runState = BenchmarkUtil.extractBenchmarkRunContextFromFile(benchmarkfileName);

                // Runs from a file or XML get the app version, license registration and
                // complementing; default runs skip all three.
                addProductVersion(runState);
                registerLicense(runState);
                BenchmarkUtil.complementBmRunState(runState, this, dlcPath, externalRoot);

            } else if (i.hasExtra("com.nornetec.android.BenchmarkRunXml")) {
                // The Xml is there, we can use that
                log.info("loading benchmark state from given xml");
                runState = BenchmarkUtil.extractBenchmarkRunStateFromIntent(i);

                addProductVersion(runState);
                registerLicense(runState);
                BenchmarkUtil.complementBmRunState(runState, this, dlcPath, externalRoot);

            } else {
                // No xml given: build a single test run state from the product
                // defaults, which the intent extras may override
                log.info("loading benchmark state using product defaults");

                Product defaultProduct = getProduct();
                BenchmarkTestFamily defaultBenchmarkTestFamily = getBenchmarkTestFamily();
                Preset defaultCompletePreset = getPreset();
                Version versionInIntent = getVersion();

                // Each reader is given the subclass default as fallback, so intent extras can
                // override family, preset and version individually.
                defaultBenchmarkTestFamily = BenchmarkUtil.readBenchmarkTestFamily(i, defaultBenchmarkTestFamily);
                defaultCompletePreset = BenchmarkUtil.readPreset(i, defaultCompletePreset);
                versionInIntent = BenchmarkUtil.readVersion(i, versionInIntent);

                runState = BenchmarkUtil.getDefaultSingleTestRunState(defaultProduct, defaultBenchmarkTestFamily, defaultCompletePreset,
                                                                      versionInIntent, dlcPath, externalRoot
                );
            }
        }
        return runState;
    }

    private void addProductVersion(BenchmarkRunState bmRunState) {

        // Any failure from VersionUtil leaves productVersion null, and the application info is
        // then left untouched.
        String productVersion = null;

        try {
            VersionUtil versionUtil = new VersionUtil(this);
            productVersion = versionUtil.getVersionName();
        } catch (Exception e) {
            // well, we tried...
        }

        if ((productVersion != null) && (!productVersion.equals("unknown"))) {
            if (bmRunState.getApplicationInfo() == null) {
                bmRunState.setApplicationInfo(new ApplicationInfo());
            }

            // Example: version "1.2.0" with flavor "beta" is stored as "1.2.0 beta"; an empty
            // flavor leaves the version as it is.
            String flavor = Booga.getVersionFlavor();
            if (!flavor.equals("")) {
                productVersion = productVersion + " " + flavor;
            }

            log.debug("adding productVersion {} to application info", productVersion);

            bmRunState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, productVersion));
        }

    }

    /**
     * Registers the license key for later usage (specially automation install).
     */
    private void registerLicense(BenchmarkRunState bmRunState) {
        // The run-level key wins; otherwise the first workload with a non-empty key is used. An
        // absent or empty key registers nothing.
        Setting key = bmRunState.getSettingByType(SettingType.LICENSE_KEY);
        if (key == null || key.getStringValue().equals("")) {
            for (Workload w : bmRunState.getAllWorkloads()) {
                key = w.getSettingByType(SettingType.LICENSE_KEY);
                if (key != null && !key.getStringValue().equals("")) {
                    break;
                }
            }
        }
        if (key != null && !key.getStringValue().equals("")) {
            LicenseManagerFactory.getLicenseManager().registerLicenseKey(key.getStringValue());
        }
    }

    protected Product getProduct() {
        return Product.PCM_ANDROID;
    }

    public boolean licenseOkToInstallDlc() {
        return LicenseManagerFactory.getLicenseManager().getLicenseInfo()
                .isOptionAllowed(LicenseOption.AUTOMATION_INSTALL_ALLOWED);
    }

    protected Version getVersion() {
        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Version version = new Version(pInfo.versionName);

            // Only major and minor are kept, e.g. a versionName parsed to 2.1.5 becomes 2.1. A
            // missing package throws IllegalStateException, which fails loading of a default run.
            return new Version(new int[] { version.getMajor(), version.getMinor() });
        } catch (PackageManager.NameNotFoundException e) {
            log.error("could not determine the application version", e);
            throw new IllegalStateException("could not determine installed application version", e);
        }
    }

    protected Preset getPreset() {
        return Preset.DEFAULT;
    }

    protected BenchmarkTestFamily getBenchmarkTestFamily() {
        return BenchmarkTestFamily.IN_DEV_WORKLOADS;
    }

    private void updateProgress(BmRunFsmEvent event) {

        // The progress model is updated only when a bridge exists, but the UI hook is always
        // posted to the UI thread.
        JavaScriptBridge jsBridge = Booga.getJavaScriptBridge();
        if (jsBridge != null) {
            ProgressModel progressModel = jsBridge.getProgressModel();
            progressModel.update(event, batteryTestHelper, getWorkloadEventService());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressUi();
            }
        });
    }

    private static boolean isPollingTimerState(BmRunExecutionFsmState state) {
        return POLLING_TIMER_STATES.contains(state);
    }

    /**
     * Android side effects for each FSM state: dialogs, services, launching and killing workload
     * processes, and delivering the result. Each handler returns either the unchanged execution
     * state or an explicit transition.
     */
    class AndroidSpecificFsm extends AbstractBmRunFsm {

        @Override
        protected BmRunExecutionState stateNotStarted(BmRunFsmEvent event) {

            // Every event seen in NOT_STARTED refreshes the progress UI, not only the resume that
            // starts the run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgressUi();
                }
            });

            BmRunExecutionState resultState;

            switch (event.getType()) {
                case BM_RUN_ACTIVITY_RESUME:

                    // Installing needs both the intent flag and the AUTOMATION_INSTALL_ALLOWED
                    // license option; the flag alone only logs a warning and the run goes on to
                    // INITIALIZE_BENCHMARK.
                    boolean dlcInstallAllowedWithLicense = licenseOkToInstallDlc();

                    if (installAutomationDlc && !dlcInstallAllowedWithLicense) {
                        log.warn("Not installing sideload data because of missing license key");
                    }

                    if (installAutomationDlc && dlcInstallAllowedWithLicense) {
                        log.info("Trying to install sideload data...");
                        log.info("Automation DLC discovery start");
                        dlcInstallDialog = new ProgressDialog(BaseBenchmarkRunActivity.this);
                        dlcInstallDialog.setIndeterminate(true);
                        dlcInstallDialog.setCancelable(false);

                        String message = getAutomationInstallationString();
                        dlcInstallDialog.setMessage(message);
                        dlcInstallDialog.show();

                        JavaScriptBridge jsBridge = Booga.getJavaScriptBridge();
                        // Registers this activity as handler when the bridge has none, then asks
                        // the bridge to update the product state that stateInstallDlc reads on
                        // each poll.
                        if (jsBridge.getWebViewHandler() == null) {
                            jsBridge.setWebViewHandler(getWebViewHandler());
                        }
                        jsBridge.updateProductState();

                        resultState = event.getExecutionState().stateTransition(BmRunExecutionFsmState.INSTALL_DLC);
                    } else {
                        resultState = event.getExecutionState().stateTransition(BmRunExecutionFsmState.INITIALIZE_BENCHMARK);
                    }
                    break;

                default:
                    resultState = event.getExecutionState();
                    break;
            }
            return resultState;
        }

        @Override
        protected BmRunExecutionState stateInstallDlc(BmRunFsmEvent event) {

            BmRunExecutionState resultState;

            JavaScriptBridge jsBridge = Booga.getJavaScriptBridge();
            ProductState pState = jsBridge.getProductStatePojo();

            // Stays in INSTALL_DLC while the product state reports work in progress;
            // SchedulePollingTimersFsm uses the slow polling timer for this state, so the check
            // repeats.
            if (pState.isChopsWorking()) {
                log.info("Chops is working {}", pState);
                resultState = event.getExecutionState();
            } else {

                log.info("Chops has finished {}", pState);

                if (dlcInstallDialog != null) {
                    try {
                        dlcInstallDialog.dismiss();
                        dlcInstallDialog = null;
                    } catch (IllegalArgumentException iae) {
                        // A failed dismiss is logged and the run still moves to
                        // INITIALIZE_BENCHMARK; the field then stays set and onDestroy tries the
                        // dismiss again.
                        log.error("dialog dismiss failed: " + iae.getMessage());
                    }
                }

                resultState = event.getExecutionState().stateTransition(BmRunExecutionFsmState.INITIALIZE_BENCHMARK);
            }

            return resultState;
        }

        @Override
        protected BmRunExecutionState stateInitializeBenchmark(BmRunFsmEvent event) {

            JavaScriptBridge jsBridge = Booga.getJavaScriptBridge();
            // Cancels any bridge work before the monitoring services start.
            if (jsBridge != null) {
                jsBridge.cancel();
            }

            log.debug("start monitoring service in stateInitializeBenchmark");
            startServices();
            return event.getExecutionState();
        }

        @Override
        protected BmRunExecutionState stateWaitNotEnoughBattery(BmRunFsmEvent event) {
            // Runs on every event in this wait state, polling ticks included;
            // showBatteryWaitDialog updates an open dialog instead of opening another.
            showBatteryWaitDialog(getBatteryWaitString());
            return event.getExecutionState();
        }

        @Override
        protected BmRunExecutionState stateWaitBatteryCharging(BmRunFsmEvent event) {
            showBatteryWaitDialog(getChargingWaitString());
            return event.getExecutionState();
        }

        @Override
        public BmRunExecutionState stateCloseBatteryWaitDialog(BmRunFsmEvent event) {
            // Throws IllegalStateException when no battery wait dialog is open.
            closeBatteryWaitDialog();

            // Let's reset the max detected power source type to be sure that it was
            // actually plugged in
            getWorkloadEventService().resetMaxDetectedPowerSourceType();
            return event.getExecutionState();
        }

        @Override
        protected BmRunExecutionState stateBeforeFirstWorkload(BmRunFsmEvent event) {
            // The service is told the benchmark starts before the first progress update is pushed.
            getWorkloadEventService().onStartBenchmark();
            updateProgress(event);
            return event.getExecutionState();
        }

        /**
         * Try make sure previous workload is really dead before starting a new one.
         */
        private final void murderWorkload() {
            // Matches processes named after the package plus ":workload"; each match is killed and
            // waited on, with the GC calls after each. This runs on the main thread, so
            // waitForPidDeath blocks it until the pid is gone.
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            String processToKillName = getApplicationContext().getPackageName() + ":" + "workload";

            log.debug("Killing process {}", processToKillName);

            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                if (procInfo.processName.equalsIgnoreCase(processToKillName)) {

                    log.debug("Killing workload process");
                    android.os.Process.killProcess(procInfo.pid);

                    waitForPidDeath(procInfo.pid, activityManager);

                    System.gc();
                    System.runFinalization();
                    System.gc();
                }
            }
        }

        private void waitForPidDeath(final int pid, final ActivityManager activityManager) {

            // Reads the running-process list again after each 100 ms sleep, until the pid is no
            // longer listed. An interrupt ends the wait early.
            boolean pidListed = true;
            while (pidListed) {
                pidListed = false;
                for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {

                    if (procInfo.pid != pid) {
                        continue;
                    }

                    pidListed = true;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        log.info("interrupted while waiting for workload pid to die, skipping death checks");
                        return;
                    }
                    // Leaves the scan after the sleep so the next pass reads a fresh process list.
                    break;
                }
            }

            log.debug("Pid {} no longer found in the running app processes list", pid);
        }

        @Override
        protected BmRunExecutionState stateStartWorkload(BmRunFsmEvent event) {

            // Order: kill any leftover workload process, record BEGIN_WORKLOAD_INIT, then stop
            // services so nothing here monitors while the workload runs; they restart when the
            // result arrives or the watchdog fires.
            murderWorkload();

            getWorkloadEventService().recordEvent(fsmEventfactory.getMonitoringEvent(BenchmarkEventType.BEGIN_WORKLOAD_INIT));

            log.debug("stop monitoring service in stateStartWorkload");
            stopServices();

            final Workload workload = event.getCurrentWorkload();
            JavaScriptBridge jsBridge = Booga.getJavaScriptBridge();

            int workloadProgressStart = 0;
            float workloadProgressPct = 0.0f;
            if (jsBridge != null) {
                ProgressModel model = jsBridge.getProgressModel();
                workloadProgressStart = model.getPercentageCompleted();
                // Example: 40 percent done with a total of 5 gives a step of 20, so the workload
                // reports from 40 to Math.round(60.0) = 60. Without a bridge both stay 0 and the
                // end is round(0.0) = 0.
                workloadProgressPct = 100.0f / model.getTotal();
            }
            int workloadProgressEnd = Math.round(workloadProgressStart + workloadProgressPct);

            if (isBatteryTest()) {
                workloadProgressEnd = 0;
            }

            // A null workload throws NullPointerException here, before any intent is built or
            // started.
            Preconditions.checkNotNull(workload);

            final Intent intent = new Intent(BaseBenchmarkRunActivity.this, getWorkloadActivityClass(workload));

            workload.setSetting(new ConcreteSetting(SettingType.WORKLOAD_PROGRESS_START, workloadProgressStart));
            workload.setSetting(new ConcreteSetting(SettingType.WORKLOAD_PROGRESS_END, workloadProgressEnd));
            // The settings give the workload its progress range and the shared monitoring folder,
            // and are stored into the launch intent on the next line.
            workload.setSetting(new ConcreteSetting(SettingType.MONITORING_DATA_FOLDER, monitoringDataFolder));

            BenchmarkUtil.storeWorkloadToIntent(workload, intent);

            final int workloadIndex = event.getExecutionState().getCurrentWorkloadIndex();
            final int loopingCounter = event.getExecutionState().getLoopingCounter();
            // The workload id serves as request code; onActivityResult maps it back to an index to
            // reject stale results.
            final int requestCode = event.getExecutionState().getCurrentWorkloadId();

            log.info("STARTING WORKLOAD {}, pass {} workloadIndex {}, workloadId/requestCode {}", workload.getType(), loopingCounter, workloadIndex, requestCode);

            startActivityForResult(intent, requestCode);

            // The transition is made once the launch is requested; the result comes back through
            // onActivityResult as WORKLOAD_RESULT_ADDED.
            return event.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_STARTED);
        }

        @Override
        protected BmRunExecutionState stateWorkloadStarted(BmRunFsmEvent event) {

            BmRunExecutionState resultState;

            switch (event.getType()) {
                // Both the result and the watchdog path restart services and move to
                // WAIT_SERVICES_AFTER_WORKLOAD, which is a polling state.
                case WORKLOAD_RESULT_ADDED: {
                    log.debug("start monitoring service in stateWorkloadStarted / WORKLOAD_RESULT_ADDED");
                    startServices();
                    watchdog.cancelWatchdog();
                    resultState = event.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD);
                    break;
                }
                case WORKLOAD_WATCHDOG_FIRED: {
                    log.debug("start monitoring service in stateWorkloadStarted / WORKLOAD_WATCHDOG_FIRED");
                    startServices();
                    log.info("stateWorkloadStarted: WORKLOAD_WATCHDOG_FIRED: Injecting timeout error");

                    // A synthetic result with status INIT_FAIL and message "Timeout" takes the
                    // place of the missing one, so the run can continue.
                    getBenchmarkRunState().integrateCurrentWorkloadResult(new WorkloadResult(0, Status.INIT_FAIL, "Timeout"));

                    resultState = event.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD);
                    break;
                }
                // A resume while still waiting arms the watchdog, then falls through and keeps the
                // state.
                case BM_RUN_ACTIVITY_RESUME:
                    watchdog.startWatchdog();
                    // fall through
                default:
                    resultState = event.getExecutionState();
                    break;
            }
            return resultState;
        }

        @Override
        protected BmRunExecutionState stateWorkloadResultAvailable(BmRunFsmEvent event) {

            // Check the powersource
            SystemInfo info = getWorkloadEventService().getLatestSystemInfo();

            // Uses the maximum detected power source type, reset in stateCloseBatteryWaitDialog,
            // rather than the current one, so a charger attached at some point during the workload
            // is still caught.
            if (isBatteryTest() && info.getPowerSource().getMaxDetectedType().isPlugged()) {
                registerBenchmarkRunError(Status.ERROR_POWER_SOURCE_CHANGED, "Device plugged in while running battery test.");
            }

            getWorkloadEventService().recordEvent(fsmEventfactory.getMonitoringEvent(BenchmarkEventType.END_WORKLOAD_DEINIT));

            return event.getExecutionState();
        }

        @Override
        protected BmRunExecutionState stateWillRunNextWorkload(BmRunFsmEvent event) {

            // Example: a DM_ANDROID run gets buffer size 1, other products 5, and any battery test
            // 100.
            int stability = getProduct() == Product.DM_ANDROID ? POLLING_BUFFER_SIZE_3DMARK : POLLING_BUFFER_SIZE_PCMARK;
            getWorkloadEventService().configureDataBuffer(isBatteryTest() ? 100 : stability);
            updateProgress(event);
            return event.getExecutionState();
        }

        @Override
        protected BmRunExecutionState stateFinalizeBenchmarkResult(BmRunFsmEvent event) {

            // Order matters: services are flushed and stopped before the result is collected,
            // scores are computed before the result file is built, and finish comes last.
            log.info("run completed, errors:{}", event.getRunErrors());

            log.debug("stopping monitoring service in stateFinalizeBenchmarkResult");
            stopServices();

            // calculate scores first
            finalizeResult();

            sendResultXmlBack(event.getSystemInfo());
            finish();

            return event.getExecutionState();
        }

        @Override
        protected BmRunExecutionState stateBenchmarkCompleted(BmRunFsmEvent event) {
            // Makes sure no workload process outlives the run before the default handling.
            murderWorkload();
            return super.stateBenchmarkCompleted(event);
        }
    }

    /**
     * Safe to call repeatedly: each service is created only when missing, so resume and result
     * events do not duplicate them.
     */
    private void startServices() {

        if (workloadEventService == null) {
            // Fresh system info is requested only when this method creates the service; a service
            // already created by getWorkloadEventService skips the request.
            fsmEventfactory.requestFreshSystemInfo();
            workloadEventService = createWorkloadEventService();
        }

        if (systemInfoPoller == null) {
            systemInfoPoller = getSystemInfoPoller(workloadEventService);
            systemInfoPoller.startHardwareBroadcast();
        }
    }

    protected IWorkloadEventService getWorkloadEventService() {
        // Creates and stores a service when none exists, so callers never receive null; a service
        // made here gets no poller until startServices runs.
        return (workloadEventService == null) ? createWorkloadEventService() : workloadEventService;
    }

    protected IWorkloadEventService createWorkloadEventService() {

        // Each service writes its own csv named after System.nanoTime inside the run folder, so
        // services restarted between workloads leave separate files for sendResultXmlBack to
        // merge.
        String monitoringDataFile = monitoringDataFolder + File.separator + System.nanoTime() + ".csv";

        log.debug("Creating monitoringdata service, using file: " + monitoringDataFile);

        workloadEventService = new MonitoringDataService(this, new File(monitoringDataFile));
        int stability = getProduct() == Product.DM_ANDROID ? POLLING_BUFFER_SIZE_3DMARK : POLLING_BUFFER_SIZE_PCMARK;
        workloadEventService.configureDataBuffer(stability);
        return workloadEventService;
    }

    protected SystemInfoPoller getSystemInfoPoller(IWorkloadEventService workloadEventService) {
        return new SystemInfoPoller(getBaseContext(), workloadEventService);
    }

    void stopServices() {

        log.debug("stopping services");

        // Buffered monitoring data is flushed to the csv before the service is dropped.
        if (workloadEventService != null) {

            workloadEventService.flushMonitoringData();
            workloadEventService = null;
        }

        if (systemInfoPoller != null) {

            // The poller is paused and dropped; the next startServices builds a new one and starts
            // its hardware broadcast again.
            systemInfoPoller.pause();
            systemInfoPoller = null;
        }
    }

    public String getAutomationInstallationString() {
        return getString(getAutomationDlcInstallationProgressText());
    }

    public String getBatteryWaitString() {
        // Default English texts for the two battery wait states; the no-argument
        // showBatteryWaitDialog uses the first.
        return "Please disconnect the power lead or charging cable to begin the test";
    }

    public String getChargingWaitString() {
        return "Charging...the battery must be at least 80% charged before the test can be run";
    }

    public AbstractBmRunFsmEventFactory getFsmEventfactory() {
        return fsmEventfactory;
    }

    protected abstract Class<? extends Activity> getWorkloadActivityClass(Workload workload);

    @Override
    public void onBackPressed() {
        // super is not called, so back does not leave the activity; the press only records a
        // CANCEL run error.
        registerBenchmarkRunError(Status.CANCEL, "Back button press in benchmark run activity.");
    }

    /**
     * Ignore web view events in Base Activity
     */
    @Override
    public void onWebViewReady(String currentUrl) {
    }

    @Override
    public void onWebViewUpdateCompleted(String currentUrl) {
    }

    @Override
    public void onWebViewInitializeComplete(String currentUrl) {
    }

    @Override
    public void onProductModelChange() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public AbstractMainActivity getMainActivity() {
        return null;
    }

    @Override
    public void requestPageReload() {
    }

    @Override
    public void setActionBarVisibility(boolean visibility) {
    }

    @Override
    public void setHistoryKey(String key) {
    }

    private WebViewHandler getWebViewHandler() {
        return this;
    }

    /**
     * Last in the chain: in any polling state it schedules the next tick, with the slow timer for
     * INSTALL_DLC and the normal one elsewhere, and never changes the state.
     */
    class SchedulePollingTimersFsm implements BmRunFsm {

        @Override
        public BmRunExecutionState processFsmEvent(BmRunFsmEvent event) {
            if (isPollingTimerState(event.getFsmState())) {

                if (event.getFsmState() == BmRunExecutionFsmState.INSTALL_DLC) {
                    poller.scheduleSlowPollingTimer();
                } else {
                    poller.schedulePollingTimer();
                }
            }
            return event.getExecutionState();
        }
    }

    /**
     * First in the chain: in polling states a resume restarts services, and any event other than a
     * timer tick cancels the pending poll, so a state left by another event keeps no stale tick.
     */
    class WaitStateDefaultActionFsm implements BmRunFsm {

        @Override
        public BmRunExecutionState processFsmEvent(BmRunFsmEvent event) {
            if (isPollingTimerState(event.getFsmState())) {
                if (event.getType() == BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME) {
                    log.debug("start monitoring service in WaitStateDefaultActionFsm / BM_RUN_ACTIVITY_RESUME");
                    startServices();
                }
                if (event.getType() != BmRunFsmEventType.POLLING_TIMER_FIRED) {
                    poller.cancelPoller();
                }
            }
            return event.getExecutionState();
        }
    }

    /**
     * Gives the shared event factory access to this activity's run state, cleanup status and event
     * service; the system info check is stricter for battery tests.
     */
    private class FsmEventFactory extends AbstractBmRunFsmEventFactory {

        @Override
        protected BenchmarkRunState getBenchmarkRunState() {
            return BaseBenchmarkRunActivity.this.getBenchmarkRunState();
        }

        @Override
        protected boolean isWorkloadCleanedUp() {
            return BaseBenchmarkRunActivity.this.isWorkloadCleanedUp();
        }

        @Override
        protected IWorkloadEventService getWorkloadEventService() {
            return BaseBenchmarkRunActivity.this.getWorkloadEventService();
        }

        @Override
        public boolean isSystemInfoRefreshed() {
            // In battery tests the system info only counts as refreshed once a
            // battery level has been reported
            return (!isBatteryTest() || getSystemInfo().getBattery().getLevel() > 0) && super.isSystemInfoRefreshed();
        }
    }
}
