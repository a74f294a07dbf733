/*
 * Gathers device information into one shared SystemInfo object. Fixed OS, CPU and GPU details are
 * read once at construction, and changing CPU, memory, battery and power-source readings are read
 * on each refresh. When the CPUID library initialises, its socinfos and batteryinfos fields are
 * the main source. When it fails, cpuid stays null and only battery presence, level and power
 * source are read from the sticky ACTION_BATTERY_CHANGED intent. resume and pause set the resumed
 * flag and register or unregister CPUID's battery receiver, and that flag decides where refresh
 * reads battery level and power source from.
 */
package com.nornetec.booga.services.impl;

import GALRALOR.CPUID;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.nornetec.arielle.model.systeminfo.BatteryData;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.GpuData;
import com.nornetec.arielle.model.systeminfo.MemoryData;
import com.nornetec.arielle.model.systeminfo.PowerSourceType;
import com.nornetec.arielle.model.systeminfo.SoftwareData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.booga.services.SystemInfoService;
import com.nornetec.booga.util.SystemUtils;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoServiceImpl implements SystemInfoService {

    private static final Logger logger = LoggerFactory.getLogger(SystemInfoServiceImpl.class);

    // Configuration - behaviour
    private static final long LOGGING_INTERVAL = TimeUnit.NANOSECONDS.convert(30, TimeUnit.SECONDS);

    // Data - system
    private final CPUID cpuid;
    private final SystemInfo systemInfo;
    private final Context context;

    /**
     * Changed only inside the synchronized resume and pause, and read during refresh to choose
     * between CPUID's receiver data and the battery intent.
     */
    private volatile boolean resumed;

    // Avoid overwriting non-zero values with zero values.
    private static Intent batteryIntent;

    /**
     * cpuid must be assigned before collectInvariantData runs, because every collection step
     * branches on whether it is null.
     */
    public SystemInfoServiceImpl(final Context context) {
        this.context = context;
        this.cpuid = tryGetCpuid();
        this.systemInfo = new SystemInfo();

        // store invariant data to system info
        collectInvariantData();
    }

    /**
     * Catching Throwable rather than Exception means errors from getInstance or init also end with
     * a null cpuid instead of a failed constructor.
     */
    private static CPUID tryGetCpuid() {
        CPUID cpuid;
        try {
            logger.info("initializing CPUID, {}", Thread.currentThread().getId());
            cpuid = CPUID.getInstance();
            cpuid.init();
        } catch (final Throwable t) {
            logger.error("initializing CPUID failed.", t);
            cpuid = null;
        }
        return cpuid;
    }

    @Override
    public synchronized void resume() {
        // Repeated resume calls return here, so the battery receiver is not registered twice.
        if (resumed) {
            logger.info("resume: resumed already");
            return;
        }
        resumed = true;
        try {
            if (cpuid != null) {
                logger.info("resume: registering CPUID battery receiver");
                context.registerReceiver(cpuid.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (final Throwable t) {
            logger.error("Registering CPUID battery receiver failed", t);
        }
    }

    @Override
    public synchronized void pause() {
        // A pause without a matching resume returns here. Android's unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (!resumed) {
            logger.info("pause: already paused");
            return;
        }
        resumed = false;
        try {
            if (cpuid != null) {
                logger.info("pause: Unregistering CPUID battery receiver");
                context.unregisterReceiver(cpuid.batteryInfoReceiver);
            }
        } catch (final Throwable t) {
            logger.error("Uregistering CPUID battery receiver failed", t);
        }
    }

    @Override
    public SystemInfo getSystemInfo() {
        // Not synchronized, and it returns the same mutable instance that refresh keeps writing
        // into.
        return systemInfo;
    }

    @Override
    public synchronized SystemInfo refresh() {
        collectVaryingData();
        return systemInfo;
    }

    private void collectInvariantData() {
        // Read before the internal step calls updateTimestamps, so registerCollect can measure the
        // time since the previous collection.
        final long lastCollectTsNano = systemInfo.getRelativeTimestampNs();
        try {
            collectInvariantDataInternal();
        } catch (final Exception e) {
            logger.warn("collectInvariantData failed", e);
        }
        // Runs even when collection threw, so the periodic log still reflects whatever data is
        // present.
        registerCollect(lastCollectTsNano, false);
    }

    private void collectVaryingData() {
        final long lastCollectTsNano = systemInfo.getRelativeTimestampNs();
        try {
            collectVaryingDataInternal();
        } catch (final Exception e) {
            logger.warn("collectVaryingData failed", e);
        }
        registerCollect(lastCollectTsNano, true);
    }

    private void registerCollect(long lastCollectTsNano, boolean varying) {
        // This value is negative once more than LOGGING_INTERVAL has passed since the previous
        // collection. For example, last = 0 ns and now = 31 s gives 30 s − 31 s = −1 s, so the
        // line is logged. At now = 10 s the result is +20 s and nothing is logged.
        final long tmp_timeToBeLogged = lastCollectTsNano + LOGGING_INTERVAL - systemInfo.getRelativeTimestampNs();
        if (tmp_timeToBeLogged < 0) {
            logger.info("collect done, type:{}, bat level:{}, power src:{}", (varying ? "varying" : "invariant"),
                    systemInfo.getBattery().getLevel(), systemInfo.getPowerSource().getType());
        }
    }

    private void collectInvariantDataInternal() {
        systemInfo.updateTimestamps();

        // Get software parameters
        final SoftwareData softwareData = systemInfo.getOs();
        softwareData.setOsVersion(android.os.Build.VERSION.RELEASE);
        softwareData.setKernelArchitecture(System.getProperty("os.arch"));
        softwareData.setKernelVersion(System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")");

        //Proper CPU Id is given only if cpuid library is available
        if (cpuid == null) {
            logger.debug("No cpuid. Collecting system info incomplete.");
            // Must run before batteryIntent is read, because the static field is null until the
            // first update.
            updateBatteryIntent();
            final BatteryData batteryData = systemInfo.getBattery();
            batteryData.setPresent(batteryIntent.getBooleanExtra("present", false));
        } else {
            /* Battery */
            final BatteryData batteryData = systemInfo.getBattery();
            batteryData.setPresent(cpuid.batteryinfos.m_bPresent);

            /* CPU */
            final CpuData cpuData = new CpuData();
            // The list holds a single CpuData. Varying collection later reads it back with get(0)
            // and fills it in place.
            systemInfo.setCpus(ImmutableList.of(cpuData));
            /* Max Clock Rate */
            if (cpuid.socinfos.m_iMaxClockFrequency > 0) {
                cpuData.setMaxClockFrequencyHz(cpuid.socinfos.m_iMaxClockFrequency);
            }

            /* Get CPU Model string */
            if (!StringUtils.isEmptyOrNull(cpuid.socinfos.m_szName)) {
                cpuData.setModel(cpuid.socinfos.m_szName);
            }

            /* Get CPU Submodel string */
            if (!StringUtils.isEmptyOrNull(cpuid.socinfos.m_szSubModel)) {
                cpuData.setSubModel(cpuid.socinfos.m_szSubModel);
            }

            if (!StringUtils.isEmptyOrNull(cpuid.socinfos.m_szArchitecture)) {
                cpuData.setArchitecture(cpuid.socinfos.m_szArchitecture);
            }

            /* Frequencies */
            if (cpuid.socinfos.m_iCoreFrequency.length > 0) {
                // Allocates a zero-filled array with one slot per core, so the setCoreFrequency(i,
                // …) calls during refresh have slots to write into.
                cpuData.setCoreFrequenciesHz(new int[cpuid.socinfos.m_iCoreFrequency.length]);
            }

            /* Get CPU Revision string */
            if (!StringUtils.isEmptyOrNull(cpuid.socinfos.m_szRevision)) {
                cpuData.setRevision(cpuid.socinfos.m_szRevision);
            }

            if (cpuid.socinfos.m_iProcess > 0) {
                cpuData.setManufacturingProcessNm(cpuid.socinfos.m_iProcess);
            }

            if (cpuid.socinfos.m_iMinClockFrequency > 0) {
                cpuData.setMinimumFrequencyHz(cpuid.socinfos.m_iMinClockFrequency);
            }

            if (cpuid.socinfos.m_iMaxClockFrequency > 0) {
                cpuData.setMaximumFrequencyHz(cpuid.socinfos.m_iMaxClockFrequency);
            }

            /* GPU */
            final GpuData gpuData = new GpuData();
            systemInfo.setGpus(ImmutableList.of(gpuData));
            /* Get GPU Vendor string */
            if (!StringUtils.isEmptyOrNull(cpuid.socinfos.m_szGPUVendor)) {
                gpuData.setVendor(cpuid.socinfos.m_szGPUVendor);
            }

            /* Get GPU Renderer string */
            if (!StringUtils.isEmptyOrNull(cpuid.socinfos.m_szGPURenderer)) {
                gpuData.setRenderer(cpuid.socinfos.m_szGPURenderer);
            }

            // Scaling governor
            cpuData.setScalingGovernor(cpuid.socinfos.GetScalingGovernor());
        }
    }

    private void collectVaryingDataInternal() {
        systemInfo.updateTimestamps();

        if (cpuid == null) {
            logger.debug("No cpuid. Refreshing system info incomplete.");

            updateBatteryIntent();

            final BatteryData batteryData = systemInfo.getBattery();
            //status of battery (charging, full, unplugged) is broadcasted when changed.
            //just to be sure call these here (in case the data has changed)
            batteryData.setPresent(batteryIntent.getBooleanExtra("present", false));

            // Returns 0 when level or scale is missing, which is why updateBatteryIntent prefers
            // intents with a positive level.
            final int percentageLevel = getPercentageLevelFromBatteryIntent(batteryIntent);
            logger.trace("Non cpuid battery status code got level: {}%", percentageLevel);
            batteryData.setLevel(percentageLevel);
            // Power source type and the maximum detected type are both set from the same value
            // read from the intent.
            final PowerSourceType powerSource = getPowerSourceFromBatteryIntent();
            systemInfo.getPowerSource().setType(powerSource);
            systemInfo.getPowerSource().setMaxDetectedType(powerSource);
            return;
        }

        // Refreshes CPUID's readings first, so the socinfos and batteryinfos fields read below are
        // current.
        cpuid.refresh();

        /* CPU */
        final CpuData cpuData = systemInfo.getCpus().get(0);
        // loop thru core speeds
        long sumOfFreqs = 0;
        for (int i = 0; i < cpuid.socinfos.m_iCoreFrequency.length; i++) {
            final int frequency = cpuid.socinfos.m_iCoreFrequency[i];
            cpuData.setCoreFrequency(i, frequency);
            sumOfFreqs += frequency;
        }
        final double hzToMhz = 1E6;
        if (cpuid.socinfos.m_iCoreFrequency.length > 0) {
            // Integer division truncates before the conversion to MHz. For example, 1,800,000,000
            // Hz and 1,200,000,001 Hz sum to 3,000,000,001, divided by 2 gives 1,500,000,000, and
            // divided by 1E6 gives 1500.0.
            cpuData.setAvgOfCoreFrequenciesMhz(sumOfFreqs / cpuid.socinfos.m_iCoreFrequency.length / hzToMhz);
        }

        /* Get CPU Usage */
        if (cpuid.socinfos.m_CPULoad != null) {
            cpuData.setLoadPercentage(cpuid.socinfos.m_CPULoad.m_lUsage);
        }

        /* Memory */
        final MemoryData memoryData = systemInfo.getMemory();
        memoryData.setTotalRamMB(cpuid.getTotalRAM());
        memoryData.setAvailableRamMB(cpuid.getAvailableRAM(context));

        /* Battery */
        final BatteryData batteryData = systemInfo.getBattery();
        // This guard and the later ones skip non-positive readings, so a missing value keeps
        // whatever was stored before.
        if (cpuid.batteryinfos.m_iVoltage > 0) {
            batteryData.setVoltage(cpuid.batteryinfos.m_iVoltage);
        }
        // Level and power source come from the registered receiver's data only while resumed.
        // Otherwise they are read from the sticky battery intent.
        if (resumed) {
            if (cpuid.batteryinfos.m_iLevel > 0) {
                batteryData.setLevel(cpuid.batteryinfos.m_iLevel);
            }
            // Uses >= 0 rather than > 0 because Android's plugged value 0 means running on
            // battery, which is a valid reading.
            if (cpuid.batteryinfos.m_iPlugged >= 0) {
                final int plugged = cpuid.batteryinfos.m_iPlugged;
                final PowerSourceType powerSourceType = PowerSourceType.fromAndroidPluggedId(plugged);
                systemInfo.getPowerSource().setType(powerSourceType);
                systemInfo.getPowerSource().setMaxDetectedType(powerSourceType);
            }
        } else {
            // Using battery intent if resume hasn't been called yet.
            SystemUtils.updateSiFromBatteryChangedIntent(context, systemInfo);
        }
        if (cpuid.batteryinfos.m_iHealth > 0) {
            batteryData.setHealth(cpuid.batteryinfos.szGetHealthStatus());
        }
        if (cpuid.batteryinfos.m_iStatus > 0) {
            batteryData.setStatus(cpuid.batteryinfos.szGetChargeStatus());
        }
        if (cpuid.batteryinfos.m_iTemperature > 0) {
            batteryData.setTemperature(cpuid.batteryinfos.m_iTemperature);
        }
        if (cpuid.batteryinfos.m_iScale > 0) {
            batteryData.setScale(cpuid.batteryinfos.m_iScale);
        }
    }

    private PowerSourceType getPowerSourceFromBatteryIntent() {
        // Defaults to -1 when the extra is missing, and fromAndroidPluggedId decides how that
        // maps.
        final int androidPluggedId = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return PowerSourceType.fromAndroidPluggedId(androidPluggedId);
    }

    private void updateBatteryIntent() {
        // Registering a null receiver with this filter only returns the current sticky battery
        // intent and leaves nothing registered.
        final Intent newBatteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // An existing intent is replaced only when the new one yields a positive percentage, so a
        // 0 % (unknown) reading never replaces a known one.
        final boolean isNewIntentBetter = batteryIntent == null
                || getPercentageLevelFromBatteryIntent(newBatteryIntent) > 0;
        if (isNewIntentBetter) {
            batteryIntent = newBatteryIntent;
        }
    }

    private int getPercentageLevelFromBatteryIntent(final Intent batteryIntent) {
        int percentageLevel = 0; // 0 = Unknown
        {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Scales to a rounded percentage. For example, level 45 with scale 50 gives 45 /
                // 50 × 100 = 90.
                level = Math.round(((float) level) / scale * 100);
                percentageLevel = level;
            }
        }
        return percentageLevel;
    }
}
