/*
 * Answers battery questions for a benchmark run. It reads the live level, charger state and timing
 * from the BmRunFsmEvent passed to setFsmEvent, and reads its thresholds from that event's
 * settings. It records the level at run start and end as results in the shared BenchmarkRunState,
 * under the begin and end result types. A positive relative-level setting switches from fixed
 * thresholds to a drop measured from the recorded start level. setFsmEvent must be called before
 * any method that reads the event, because that field starts as null.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper functions for battery tests
 */
public class BatteryTestHelper {
    /**
     * Zero leaves relative mode off by default, since isRelativeBatteryTest needs a value above
     * zero.
     */
    private static final int BATTERY_TEST_RELATIVE_LEVEL_DEFAULT = 0;
    private static final int BATTERY_TEST_START_LEVEL_DEFAULT = 80;
    private static final int BATTERY_TEST_STOP_LEVEL_DEFAULT = 20;
    private static final Logger logger = LoggerFactory.getLogger(BatteryTestHelper.class);
    private final BenchmarkRunState benchmarkRunState;
    private final boolean batteryTest;

    private final ResultType beginType;
    private final ResultType endType;

    public BatteryTestHelper(BenchmarkRunState bmRunState,
                             boolean batteryTest,
                             ResultType beginType,
                             ResultType endType) {

        this.benchmarkRunState = bmRunState;
        this.batteryTest = batteryTest;
        this.beginType = beginType;
        this.endType = endType;
    }

    /**
     * Stores the current level under beginType with status OK, where getBatteryChargeAtStart and
     * the relative stop level read it back.
     */
    public void updateBatteryChargeAtStart() {
        logger.info("battery level at benchmark run start {}", getBatteryLevel());
        benchmarkRunState.addResult(new BenchmarkResult(-1, beginType, getBatteryLevel(), Status.OK));
    }

    public int getBatteryLevel() {
        return fsmEvent.getSystemInfo().getBattery().getLevel();
    }

    /**
     * Unlike getBatteryChargeAtStartOrMinReq there is no null check, so this relies on
     * updateBatteryChargeAtStart having stored a result first.
     */
    public int getBatteryChargeAtStart() {
        return benchmarkRunState.getResult(beginType).getIntValue();
    }

    /**
     * With no start result stored yet this falls back to the minimum required level, which in
     * relative mode is the relative level itself.
     */
    public int getBatteryChargeAtStartOrMinReq() {
        BenchmarkResult chargeAtStartResult = this.benchmarkRunState.getResult(beginType);
        return chargeAtStartResult == null ? getMinBatteryRequired() : chargeAtStartResult.getIntValue();
    }

    public void updateBatteryChargeAtEnd() {
        logger.info("battery level at benchmark run end {}", getBatteryLevel());
        benchmarkRunState.addResult(new BenchmarkResult(-1, endType, getBatteryLevel(), Status.OK));
    }

    public boolean isBatteryTest() {
        return batteryTest;
    }

    private BmRunFsmEvent fsmEvent;

    public void setFsmEvent(BmRunFsmEvent fsmEvent) {
        this.fsmEvent = fsmEvent;
    }

    public int getStopLevel() {
        return SettingUtil.getIntSetting(fsmEvent.getSettings(), SettingType.BATTERY_TEST_STOP_LEVEL, BATTERY_TEST_STOP_LEVEL_DEFAULT);
    }

    public int getRelativeLevel() {
        return SettingUtil.getIntSetting(fsmEvent.getSettings(), SettingType.BATTERY_TEST_RELATIVE_LEVEL, BATTERY_TEST_RELATIVE_LEVEL_DEFAULT);
    }

    public int getRequiredMinStartLevelSetting() {
        return SettingUtil.getIntSetting(fsmEvent.getSettings(),
                SettingType.BATTERY_TEST_START_LEVEL,
                BATTERY_TEST_START_LEVEL_DEFAULT);
    }

    /**
     * In relative mode the stop level is the start level minus the relative drop, so start 90 and
     * relative 10 give 80. With no start result yet, the fallback gives relative minus relative,
     * which is 0. Otherwise the fixed stop setting applies, 20 by default.
     */
    public int getStopBatteryLevel() {
        int stopBatteryLevel;
        if (isRelativeBatteryTest()) {
            int relativeLevel = getRelativeLevel();
            int batteryLevelAtBegin = getBatteryChargeAtStartOrMinReq();
            stopBatteryLevel = batteryLevelAtBegin - relativeLevel;
        } else {
            stopBatteryLevel = getStopLevel();
        }
        return stopBatteryLevel;
    }

    public boolean isBatteryTestEndConditionMet() {
        int batteryLevel = getBatteryLevel();
        int stopBatteryLevel = getStopBatteryLevel();
        // Inclusive test: with the default fixed stop of 20, a reading of exactly 20 ends the
        // test.
        boolean conditionMet = batteryLevel <= stopBatteryLevel;
        logger.info("isBatteryTestEndConditionMet: " +
                        "conditionMet:{}, batteryLevel:{}, stopBatteryLevel:{}, " +
                        "getBatteryChargeAtStartOrMinReq:{}, minBatteryRequired:{}, relativeLevel:{}",
                conditionMet, batteryLevel, stopBatteryLevel,
                getBatteryChargeAtStartOrMinReq(), getMinBatteryRequired(), getRelativeLevel());
        return conditionMet;
    }

    public boolean isBatteryTooLow() {
        int batteryLevel = getBatteryLevel();
        int minBatteryRequired = getMinBatteryRequired();
        // Strict test: with the default start level of 80, a reading of 80 passes and 79 is too
        // low.
        boolean tooLow = batteryLevel < minBatteryRequired;
        logger.info("isBatteryTooLow: tooLow:{}, battery level {}, minBatteryRequired:{}", tooLow, batteryLevel, minBatteryRequired);
        return tooLow;
    }

    private boolean isRelativeBatteryTest() {
        return getRelativeLevel() > 0;
    }

    public boolean isBatteryCharging() {
        boolean charging;
        // Decided only by whether the power source type reports being plugged.
        if (fsmEvent.getSystemInfo().getPowerSource().getType().isPlugged()) {
            logger.warn("device is charging, disconnect charger");
            charging = true;
        } else {
            charging = false;
        }
        return charging;
    }

    public int getMinBatteryRequired() {
        // In relative mode the run needs only enough charge to cover the planned drop; otherwise
        // the start-level setting applies, 80 by default.
        return isRelativeBatteryTest() ? getRelativeLevel() : getRequiredMinStartLevelSetting();
    }

    /**
     * One billion, held as a double so the nanosecond divisions below keep fractions of a second.
     */
    public static final double NANOS_IN_SEC = TimeUnit.NANOSECONDS.convert(1, TimeUnit.SECONDS);

    /**
     * Measures up to the last level change rather than to now, so the elapsed time ends on a
     * whole-percent step. Example: first workload at 100 s, last change at 700 s, start level 90
     * and current 85 give 600 / 5 = 120 seconds per percent. A drain of 1 or less returns 0,
     * meaning no estimate yet.
     */
    public double getSecondsPerPercentDrain() {
        double batteryStartTime = fsmEvent.getFirstWorkloadStartNanos() / NANOS_IN_SEC;
        double batteryChangeTime = getBatteryChangeTime() / NANOS_IN_SEC;
        double secondsFromStartToChange = batteryChangeTime - batteryStartTime;
        int batteryLevelAtStart = getBatteryChargeAtStart();
        int currentBatteryLevel = getBatteryLevel();
        double percentDrainSinceStart = batteryLevelAtStart - currentBatteryLevel;
        double result;
        if (percentDrainSinceStart <= 1) {
            logger.debug("getSecondsPerPercentDrain: too little drain so far {}. Not making estimate.", percentDrainSinceStart);
            result = 0;
        } else {
            result = secondsFromStartToChange / percentDrainSinceStart;
            logger.debug("getSecondsPerPercentDrain: {}, " +
                            "batteryStartTime:{}, batteryChangeTime:{}, secondsFromStartToChange:{}, " +
                            "batteryLevelAtStart:{}, currentBatteryLevel:{}, percentDrainSinceStart:{}",
                    result,
                    batteryStartTime, batteryChangeTime, secondsFromStartToChange,
                    batteryLevelAtStart, currentBatteryLevel, percentDrainSinceStart);
        }
        return result;
    }

    public long getBatteryChangeTime() {
        return fsmEvent.getSystemInfo().getBattery().getBatteryLevelChangeSystemNanos();
    }

    /**
     * This and secondsSinceStart both measure against the current nanoseconds of the event last
     * passed to setFsmEvent.
     */
    public double secondsSinceLastBatteryChange() {
        double batteryChangeTime = getBatteryChangeTime() / NANOS_IN_SEC;
        double now = fsmEvent.getCurrentNanos() / NANOS_IN_SEC;
        return now - batteryChangeTime;
    }

    public double secondsSinceStart() {
        double batteryStartTime = fsmEvent.getFirstWorkloadStartNanos() / NANOS_IN_SEC;
        double now = fsmEvent.getCurrentNanos() / NANOS_IN_SEC;
        return now - batteryStartTime;
    }
}
