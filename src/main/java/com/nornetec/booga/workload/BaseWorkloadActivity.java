package com.nornetec.booga.workload;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.booga.services.IWorkloadEventService;
import com.nornetec.booga.services.MonitoringDataService;
import com.nornetec.booga.util.MemoryUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.InPlaceRollingLogFile;

/**
 * Base class for Android workload activities. <p> To be able to run, the workload must run its
 * content inside this activity. This base class will implement functionality that handles
 * runtime-related tasks. </p>
 * <p/>
 * <p> Your derived activity must implement {@link #buildWorkloadResult()} and
 * {@link #startRunningWorkload()}. </p>
 * <b>
 * NOTE: This framework expects that {@link android.app.Activity#onResume()} is called to start running
 * the workload.
 * </b>
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class BaseWorkloadActivity extends Activity {
    private final static Logger logger = LoggerFactory.getLogger(BaseWorkloadActivity.class);
    private ResultSerializer serializer;
    private List<ConcreteSetting> settings = new ArrayList<>();

    protected IWorkloadEventService workloadEventService = null;

    private long startTimeNanos;
    private long endTimeNanos;

    public ResultSerializer getSerializer() {
        // Created on first use, so deserializing settings in onCreate makes the serializer.
        if (serializer == null) {
            serializer = new JavaxDomResultXmlSerializerImpl();
        }
        return serializer;
    }

    private boolean resultXmlSent = false;

    /**
     * Must be overridden by each workload activity. Builds the result of the finished workload.
     *
     * @return result of the workload
     */
    public abstract WorkloadResult buildWorkloadResult();

    /**
     * Implement to start running the workload. This will be called by the framework when appropriate.
     */
    public abstract void startRunningWorkload();

    /**
     * Called to receive setting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This comes before the first logging call, and before super.onCreate.
        InPlaceRollingLogFile.setInPlaceRollingLogFileLocation(getCacheDir());
        logger.info("call to BaseWorkloadActivity.onCreate");
        super.onCreate(savedInstanceState);
        // This resets the flag for each new instance, so a result can be sent again.
        resultXmlSent = false;
        // Initialize the settings, first get it from intent extras
        String settingsXml = getIntent().getStringExtra("com.nornetec.android.SettingsXml");
        // Fall back to findSettingsXml if not given
        if (StringUtils.isEmptyOrNull(settingsXml)) {
            settingsXml = findSettingsXml();
        }
        settings = getSerializer().deserializeSettingsXml(settingsXml);
        logger.info("SETTINGS RECEIVED: {} \n -> {}", settingsXml, settings);
        // This must stay in onCreate: onResume, onPause and onEvent all use the service and poller
        // made here.
        startMonitoringService(getMonitoringDataFileName(settings));
    }

    /**
     * @return settings xml
     */
    protected String findSettingsXml() {
        throw new RuntimeException("Settings XML not found and findSettingsXml is not implemented!" +
                "Did you forget to include the settings XML in Intent extras?");
    }

    private SystemInfoPoller systemInfoPoller;

    /**
     * Run the workload.
     */
    @Override
    protected void onResume() {
        logger.info("call to BaseWorkloadActivity.onResume");
        super.onResume();
        // The poller is created only in onCreate via startMonitoringService, so onCreate must
        // always run first; without it this call and onEvent have nothing to act on.
        systemInfoPoller.resume();
        try {
            // The start time is taken before the begin event, and storeWorkloadSetXml reports it
            // as start_time.
            startTimeNanos = System.nanoTime();
            sendBeginWorkloadWorkEvent();
            startRunningWorkload();
        } catch (Exception e) {
            // A failure to start is logged and ends the run with an ERROR result.
            logger.error("could not start workload", e);
            workloadFailed("Workload failed to start.");
        }
    }

    /**
     * Pauses monitoring and cancels the workload unless the activity is finishing.
     */
    @Override
    protected void onPause() {
        logger.info("call to BaseWorkloadActivity.onPause");
        // stopMonitoringService pauses the poller again and then flushes the collected data before
        // the run can end.
        systemInfoPoller.pause();
        stopMonitoringService();
        // Leaving the activity while it is not finishing ends the run as a CANCEL, and failWith
        // calls finish; the workload is never paused and resumed.
        if (!isFinishing()) {
            workloadCancelled();
        }
        super.onPause();
    }

    public List<ConcreteSetting> getSettings() {
        return settings;
    }

    /**
     * SET_NAME and WORKLOAD_NAME must both be present, or getStringSetting throws
     * IllegalArgumentException. Set and repeat are always sent as -1.
     */
    protected void onEvent(BenchmarkEventType event) {
        Intent intent = new Intent();
        intent.setAction("com.nornetec.event");
        int set = -1;
        int repeat = -1;
        Event workloadEvent = new Event(event,
                WorkloadSetTypeUtil.getByName(getStringSetting(SettingType.SET_NAME)),
                WorkloadType.findByName(getStringSetting(SettingType.WORKLOAD_NAME)),
                set, repeat);
        workloadEventService.receiveWorkloadEvent(workloadEvent.toString());
    }

    @Override
    protected void onStop() {
        logger.info("call to BaseWorkloadActivity.onStop");
        super.onStop();
        // finish runs here a second time; the resultXmlSent check in finish keeps this from
        // sending a second result.
        if (isFinishing()) {
            finish();
        }
    }

    /**
     * Sends the result xml back.
     */
    @Override
    public void finish() {
        logger
                .info("call to BaseWorkloadActivity.finish resultXmlSent: {}", resultXmlSent);
        // finish can run several times (failWith, then onStop); the flag makes sure only one
        // result is sent, and a CANCEL with no message is sent only when no result was sent yet.
        if (!resultXmlSent) {
            sendResultXmlBack(new WorkloadResult(0, Status.CANCEL));
        }
        super.finish();
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal int value of the setting
     * @throws IllegalArgumentException if the setting cannot be found based on the setting type
     */
    public int getIntegerSetting(SettingType settingType) {
        Setting s = getSettingByType(settingType);
        if (s == null) {
            throw new IllegalArgumentException("No such setting " + settingType);
        }
        return s.getIntValue();
    }

    /**
     * The first setting of the type wins. It returns null when none matches, which the typed
     * getters turn into an exception or a default.
     */
    protected Setting getSettingByType(SettingType settingType) {
        Setting s = null;
        for (ConcreteSetting setting : settings) {
            if (setting.getType() == settingType) {
                s = setting;
                break;
            }
        }
        return s;
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal int value of the setting
     */
    public int getIntegerSettingOrDefault(SettingType settingType, int defaultValue) {
        Setting s = getSettingByType(settingType);
        // A missing setting returns defaultValue instead of throwing.
        return s != null ? s.getIntValue() : defaultValue;
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal float value of the setting
     * @throws IllegalArgumentException if the setting cannot be found based on the setting type
     */
    public float getFloatSetting(SettingType settingType) {
        Setting s = getSettingByType(settingType);
        if (s == null) {
            throw new IllegalArgumentException("No such setting " + settingType);
        }
        return s.getFloatValue();
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal boolean value of the setting
     * @throws IllegalArgumentException if the setting cannot be found based on the setting type
     */
    public boolean getBooleanSetting(SettingType settingType) {
        Setting s = getSettingByType(settingType);
        if (s == null) {
            throw new IllegalArgumentException("No such setting " + settingType);
        }
        return s.getBooleanValue();
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal boolean value of the setting
     */
    public boolean getBooleanSettingOrDefault(SettingType settingType, boolean defaultValue) {
        Setting s = getSettingByType(settingType);
        return s != null ? s.getBooleanValue() : defaultValue;
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal double value of the setting
     * @throws IllegalArgumentException if the setting cannot be found based on the setting type
     */
    public double getDoubleSetting(SettingType settingType) {
        Setting s = getSettingByType(settingType);
        if (s == null) {
            throw new IllegalArgumentException("No such setting " + settingType);
        }
        return s.getDoubleValue();
    }

    /**
     * Returns the workload internal value of the setting given at runtime.
     *
     * @param settingType type of the setting
     * @return workload internal String value of the setting
     * @throws IllegalArgumentException if the setting cannot be found based on the setting type
     */
    public String getStringSetting(SettingType settingType) {
        Setting s = getSettingByType(settingType);
        if (s == null) {
            throw new IllegalArgumentException("No such setting " + settingType);
        }
        return s.getStringValue();
    }

    /**
     * Returns results to caller.
     *
     * @param workloadResult Results to be returned
     */
    protected void sendResultXmlBack(WorkloadResult workloadResult) {
        logger
                .info("call to BaseWorkloadActivity.sendResultXmlBack {}",
                        resultXmlSent ? "xml already sent" : "sending for first time");
        if (!resultXmlSent) {
            onEvent(BenchmarkEventType.END_WORKLOAD_WORK);
            // The flag is set before the intent is built, so only the first result ever reaches
            // setResult; if storing it throws, no later call can send a result.
            resultXmlSent = true;
            Intent intent = new Intent();
            storeWorkloadSetXml(intent, workloadResult);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Called with the result XML of each result sent back; does nothing here.
     */
    protected void storeResultXml(String resultXml) {
    }

    public void sendBeginWorkloadWorkEvent() {
        logger.info("Memory usage, total=" + MemoryUtils.getTotalMemoryBytesApp() + ", used=" +
                MemoryUtils.getFreeMemoryBytesApp());
        onEvent(BenchmarkEventType.BEGIN_WORKLOAD_WORK);
    }

    public void workloadFinished() {
        logger.info("call to BaseWorkloadActivity.workloadFinished");
        try {
            // If buildWorkloadResult throws, nothing has been sent yet, so the ERROR result from
            // failWith goes out instead. If the failure comes after sendResultXmlBack set the
            // flag, the ERROR result is dropped.
            sendResultXmlBack(buildWorkloadResult());
            finish();
        } catch (Throwable t) {
            logger.error("workload failed to build workload result", t);
            WorkloadResult r = new WorkloadResult(0, Status.ERROR);
            r.setErrorMessage("Workload failed to produce result.");
            // failWith sends the result and then finishes the activity.
            failWith(r);
        }
    }

    public void workloadCancelled() {
        logger.info("call to BaseWorkloadActivity.workloadCancelled");
        WorkloadResult r = new WorkloadResult(0, Status.CANCEL);
        r.setErrorMessage("User cancelled the benchmark run.");
        failWith(r);
    }

    private void failWith(WorkloadResult result) {
        logger.info("call to BaseWorkloadActivity.failWith {}", result);
        sendResultXmlBack(result);
        finish();
    }

    public void workloadFailed(String cause) {
        logger.info("call to BaseWorkloadActivity.workloadFailed message: {}", cause);
        WorkloadResult r = new WorkloadResult(0, Status.ERROR, cause);
        failWith(r);
    }

    protected void storeWorkloadSetXml(Intent workloadSetXml, WorkloadResult workloadResult) {
        logger.info("call to BaseWorkloadActivity.storeWorkloadSetXml");
        // The end time is taken when the first result is sent, not when the workload stops.
        // nanoTime has an arbitrary origin, so only end minus start means anything. For example,
        // 5,000,000,000 ns and 7,500,000,000 ns give 5.0 s and 7.5 s, a 2.5 s run. If onResume
        // never ran, start_time is 0.
        endTimeNanos = System.nanoTime();
        double startTime = startTimeNanos / 1E9;
        double endTime = endTimeNanos / 1E9;
        logger.info("workload {} run times {} - {}",
                getStringSetting(SettingType.WORKLOAD_NAME), startTime, endTime);

        workloadResult.addSecondaryResultItem(new CustomWorkloadResultItem("start_time", "s", startTime));
        workloadResult.addSecondaryResultItem(new CustomWorkloadResultItem("end_time", "s", endTime));

        String resultXml = getSerializer().serializeWorkloadResult(workloadResult);
        storeResultXml(resultXml);
        try {
            // If packing fails, the intent has no result extra, but sendResultXmlBack still sets
            // RESULT_OK.
            byte[] packedXml = XmlUtil.pack(resultXml);
            logger.info("packed xml size: {} bytes", packedXml.length);
            workloadSetXml.putExtra("com.nornetec.android.WorkloadResultXml", packedXml);
        } catch (RuntimeException ex) {
            logger.error("failed to deflate result", ex);
        }
    }

    @Override
    public void onBackPressed() {
        logger.info("call to BaseWorkloadActivity.onBackPressed");
        // super is not called: back ends the run as a CANCEL, and failWith then finishes the
        // activity.
        workloadCancelled();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.info("call to BaseWorkloadActivity.onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        logger.info("call to BaseWorkloadActivity.onPostCreate");
        super.onPostCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {
        logger.info("call to BaseWorkloadActivity.onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        logger.info("call to BaseWorkloadActivity.onRestart");
        super.onRestart();
    }

    @Override
    protected void onPostResume() {
        logger.info("call to BaseWorkloadActivity.onPostResume");
        super.onPostResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.info("call to BaseWorkloadActivity.onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onUserLeaveHint() {
        logger.info("call to BaseWorkloadActivity.onUserLeaveHint");
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        logger.info("call to BaseWorkloadActivity.onDestroy");
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.info("call to BaseWorkloadActivity.onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onLowMemory() {
        logger.info("call to BaseWorkloadActivity.onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        logger.info("call to BaseWorkloadActivity.onTrimMemory level:{}", level);
        super.onTrimMemory(level);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        logger.info("call to BaseWorkloadActivity.onAttachFragment");
        super.onAttachFragment(fragment);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        logger.info("call to BaseWorkloadActivity.onTouchEvent");
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        logger.info("call to BaseWorkloadActivity.onUserInteraction");
        super.onUserInteraction();
    }


    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        logger.info("call to BaseWorkloadActivity.onWindowAttributesChanged");
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onContentChanged() {
        logger.info("call to BaseWorkloadActivity.onContentChanged");
        super.onContentChanged();
    }

    @Override
    public void onAttachedToWindow() {
        logger.info("call to BaseWorkloadActivity.onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        logger.info("call to BaseWorkloadActivity.onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        logger.info("call to BaseWorkloadActivity.onWindowFocusChanged focus:{}", hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Retrieves a named asset. If WORKLOAD_RESOURCE_ROOT setting value exists, then this resource is
     * loaded from the designated source instead of APK's assets.
     *
     * @param sourcePath path of the asset to retrieve
     * @return an input stream of the file
     */
    public InputStream getAssetFile(String sourcePath) throws IOException {
        String resourceRoot = null;
        try {
            // Both WORKLOAD_RESOURCE_ROOT and DLC_NAME must be present. If either is missing,
            // getStringSetting throws and the APK assets are used instead.
            resourceRoot = getStringSetting(SettingType.WORKLOAD_RESOURCE_ROOT) + "/" + getStringSetting(SettingType.DLC_NAME);
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        InputStream stream;
        if (resourceRoot != null) {
            logger.debug("using {} as source for {}", resourceRoot, sourcePath);
            if (!resourceRoot.endsWith(File.separator)) {
                resourceRoot += File.separator;
            }
            String realSourcePath = resourceRoot + sourcePath;
            try {
                // The joined path is parsed as a URI, so the root must be an absolute file: URI. A
                // malformed URI returns null instead of throwing, while a missing file throws
                // FileNotFoundException.
                stream = new FileInputStream(new File(new URI(realSourcePath)));
            } catch (URISyntaxException e) {
                logger.error("malformed uri {}", realSourcePath, e);
                stream = null;
            }
        } else {
            logger.debug("using assets as source for {}", sourcePath);
            try {
                stream = getAssets().open(sourcePath);
            } catch (IOException e) {
                throw e;
            }
        }
        return stream;
    }

    public String getAssetFilePath(String sourcePath) {
        String resourceRoot = null;
        try {
            resourceRoot = getStringSetting(SettingType.WORKLOAD_RESOURCE_ROOT) + "/" + getStringSetting(SettingType.DLC_NAME);
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        String filePath;
        if (resourceRoot != null) {
            logger.debug("using {} as source for {}", resourceRoot, sourcePath);
            if (!resourceRoot.endsWith(File.separator)) {
                resourceRoot += File.separator;
            }
            filePath = resourceRoot + sourcePath;
        } else {
            logger.debug("using assets as source for {}", sourcePath);
            // Both branches return URI-style strings, and nothing checks that the file exists.
            filePath = "file:///android_asset/" + sourcePath;
        }
        return filePath;
    }

    /**
     * Retrieves a named file descriptor. If WORKLOAD_RESOURCE_ROOT setting value exists, then this
     * resource is loaded from the designated source instead of APK's assets. Use this method over
     * {@link #getAssetFile(String)} if only open-and-seek functionality is needed.
     *
     * @param sourcePath path of the asset to retrieve
     * @return the WorkloadFileDescriptor for the file or null if the path is not a valid URI
     */
    public WorkloadFileDescriptor getAssetFileDescriptor(String sourcePath) throws IOException {
        String resourceRoot = null;
        try {
            resourceRoot = getStringSetting(SettingType.WORKLOAD_RESOURCE_ROOT) + "/" + getStringSetting(SettingType.DLC_NAME);
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
        WorkloadFileDescriptor fd = null;
        if (resourceRoot != null) {
            logger.debug("using {} as source for {}", resourceRoot, sourcePath);
            if (!resourceRoot.endsWith(File.separator)) {
                resourceRoot += File.separator;
            }
            String realSourcePath = resourceRoot + sourcePath;
            try {
                // As in getAssetFile, the root must be an absolute file: URI, and a malformed one
                // gives null.
                File file = new File(new URI(realSourcePath));
                FileInputStream fis = new FileInputStream(file);
                FileDescriptor realFd = fis.getFD();
                // The stream is kept in the descriptor because closing it invalidates realFd. The
                // caller owns it and must close it when done.
                fd = new WorkloadFileDescriptor(null, realFd, 0, file.length(), fis);
            } catch (URISyntaxException e) {
                logger.error("malformed uri {}", realSourcePath, e);
                fd = null;
            }
        } else {
            logger.debug("using assets as source for {}", sourcePath);
            // openFd works only on assets stored uncompressed in the APK and throws
            // FileNotFoundException for compressed ones. The caller must close the returned
            // AssetFileDescriptor.
            AssetFileDescriptor afd = getAssets().openFd(sourcePath);
            fd = new WorkloadFileDescriptor(afd, afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), null);
        }
        return fd;
    }

    /**
     * Wraps either a loose file (fis set, afd null, start 0) or an APK asset (afd set, fis null).
     * Read only length bytes from start in fd, because an asset shares its descriptor with the
     * whole APK.
     */
    public class WorkloadFileDescriptor {
        AssetFileDescriptor afd = null;
        FileDescriptor fd = null;
        FileInputStream fis = null;
        long start = 0;
        long length = 0;

        public WorkloadFileDescriptor(AssetFileDescriptor afd, FileDescriptor fd, long start, long length, FileInputStream fis) {
            this.afd = afd;
            this.fd = fd;
            this.start = start;
            this.length = length;
            this.fis = fis;
        }

        public FileDescriptor getFileDescriptor() {
            return fd;
        }

        public AssetFileDescriptor getAssetFileDescriptor() {
            return afd;
        }

        public FileInputStream getFileInputStream() {
            return fis;
        }

        public long getStart() {
            return start;
        }

        public long getLength() {
            return length;
        }
    }

    private float workloadInternalMaximumProgress = 1f;

    public void initializeProgressIndicator(final RelativeLayout progressIndicatorLayout,
                                            final String workloadName,
                                            final int maxProgress) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) findViewByTag("name", progressIndicatorLayout);
                tv.setText(workloadName);

                ProgressBar pb = (ProgressBar) findViewByTag("progress_bar", progressIndicatorLayout);
                workloadInternalMaximumProgress = maxProgress;
                // The bar always runs 0 to 100 and takes the overall percentage from
                // calculateProgress; maxProgress only scales the workload's own progress.
                pb.setMax(100);
            }
        });
    }

    /**
     * Depth-first search that returns the first view whose tag equals tagName, checking the view
     * before its children. It returns null if no view carries the tag.
     */
    private View findViewByTag(String tagName, View v) {
        if (tagName.equals(v.getTag())) {
            return v;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View v2 = findViewByTag(tagName, vg.getChildAt(i));
                if (v2 != null) return v2;
            }
        }

        return null;
    }

    public void updateProgressIndicator(final RelativeLayout progressIndicatorLayout, final String message, final int progress) {
        // The update is posted through runOnUiThread like initializeProgressIndicator, so an
        // update issued after it sees the stored maximum.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the message
                TextView tv = (TextView) findViewByTag("second_line", progressIndicatorLayout);
                if (message != null) tv.setText(message);

                // Set progress value
                ProgressBar pb = (ProgressBar) findViewByTag("progress_bar", progressIndicatorLayout);
                pb.setProgress(calculateProgress(progress));

                // Also update progress size text
                TextView tvProgressAmount = (TextView) findViewByTag("progress_text", progressIndicatorLayout);
                tvProgressAmount.setText(calculateProgress(progress) + "%");
            }
        });
    }

    /**
     * Calculates a progress value for the benchmark UI.
     *
     * @param workloadInternalProgress The internal progress value of the workload. Can be anything.
     * @return A progress value between 2 final percentage values.
     */
    private int calculateProgress(int workloadInternalProgress) {
        // Both settings must be present, or getIntegerSetting throws inside the UI runnable.
        float progressFrom = getIntegerSetting(SettingType.WORKLOAD_PROGRESS_START);
        float progressTo = getIntegerSetting(SettingType.WORKLOAD_PROGRESS_END);
        float progressRange = progressTo - progressFrom;

        float normalizedInternalProgress = workloadInternalProgress / workloadInternalMaximumProgress; // [0f, 1f] representing the workload internal state between start and end progress

        int finalProgress;
        // An empty or reversed range pins progress at the start value.
        if (progressRange <= 0) {
            finalProgress = Math.round(progressFrom);
        } else {
            // Example: start 20, end 60, maximum 200, internal 50 gives 50/200 = 0.25, then 40 *
            // 0.25 + 20 = 30%. Nothing clamps the result: internal progress above the maximum
            // yields a value past WORKLOAD_PROGRESS_END.
            finalProgress = Math.round(progressRange * normalizedInternalProgress + progressFrom);
        }
        logger.info("workload progress {}% (overall: {}-{}% workload:{}-{} normalized: {})",
                finalProgress,
                progressFrom, progressTo,
                workloadInternalProgress, workloadInternalMaximumProgress,
                normalizedInternalProgress);

        return finalProgress;
    }

    /**
     * Blocks user interaction from workload.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        // Returning false here keeps every touch from reaching the workload's views, and also from
        // reaching onUserInteraction and onTouchEvent below.
        return false;
    }

    private void startMonitoringService(String monitoringDataFile) {
        logger.info("Starting monitoring service");
        File file = new File(monitoringDataFile);
        workloadEventService = new MonitoringDataService(this, file);
        workloadEventService.configureDataBuffer(1);
        systemInfoPoller = new SystemInfoPoller(getBaseContext(), workloadEventService);
        systemInfoPoller.startHardwareBroadcast();
    }

    private void stopMonitoringService() {
        logger.info("Stopping monitoring service");
        systemInfoPoller.pause();
        workloadEventService.flushMonitoringData();
    }

    /**
     * @param settings Settings which may include a setting describing the monitoring data folder.
     * @return path of a new .csv file in the monitoring data folder from the settings, or in
     * getFilesDir() if no such setting exists
     */
    private String getMonitoringDataFileName(List<ConcreteSetting> settings) {
        String parentFolder = getFilesDir().getPath() + File.separator;
        // Find potential parent directory from settings
        for (ConcreteSetting setting : settings) {
            if (setting.getType() == SettingType.MONITORING_DATA_FOLDER) {
                parentFolder = setting.getStringValue();
                break;
            }
        }
        // nanoTime in the name gives each run its own file, for example 123456789.csv. The first
        // MONITORING_DATA_FOLDER setting wins.
        String monitoringDataFileName = parentFolder + File.separator + System.nanoTime()
                + ".csv";
        logger.info("Using file " + monitoringDataFileName + " to save monitoring data");
        return monitoringDataFileName;
    }
}
