/*
 * Holds a snapshot of benchmark run progress that update recomputes from each FSM event and that
 * Jackson serializes through its getters. For normal runs the percentage comes from the workload
 * index over the total. For battery tests it comes from how far the charge has dropped from the
 * start level toward the stop level, and the minutes-left estimate is derived from the drain rate.
 * Fields are volatile for readers on other threads, while update and toJson are synchronized.
 */
package com.nornetec.booga.workload;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.bmrun.BatteryTestHelper;
import com.nornetec.arielle.bmrun.BmRunFsmEvent;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.booga.services.IWorkloadEventService;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressModel {

  /**
   * Jackson serializes the public getters, so minutesLeft appears as the truncated int from
   * getMinutesLeft.
   */
  private static final ObjectMapper mapper = new ObjectMapper();

  private volatile int pass;

  private volatile double minutesLeft;
  private volatile WorkloadType previous;
  private volatile WorkloadType next;
  private volatile int lastScore;
  private volatile int percentageCompleted;
  private volatile int index;
  private volatile int total;
  private volatile boolean batteryTest;
  private volatile ImmutableSet<WorkloadSetType> selectedWorkloadSetTypes;

  private static final Logger logger = LoggerFactory.getLogger(ProgressModel.class);

  @Override
  public String toString() {
    return String.format(Locale.ROOT, "previous %s next %s completed %d index/total %d/%d lastScore %d",
      previous, next, percentageCompleted, index, total, lastScore
    );
  }

  /**
   * Mapping failures are rethrown unchecked. update calls this for logging after all fields are
   * set, so such a failure surfaces from update.
   */
  public synchronized String toJson() {
    try {
      return mapper.writeValueAsString(this);
    } catch (JsonProcessingException e) {
      logger.info("JSON mapping failed.",e);
      throw new RuntimeException(e);
    }
  }

  public synchronized void update(BmRunFsmEvent aBmRunFsmEvent,
    BatteryTestHelper batteryTestHelper, IWorkloadEventService workLoadEventService) {
    batteryTest = batteryTestHelper.isBatteryTest();
    // Clears the derived fields before recomputing them, so a battery test with no workloads run
    // yet reports 0 minutes left.
    reset();
    index = aBmRunFsmEvent.getExecutionState().getCurrentWorkloadIndex();
    // getMaxWorkloadIndex is zero-based, so one is added to get a count: index 2 with max index 4
    // gives 2/5, which is 40%.
    total = aBmRunFsmEvent.getMaxWorkloadIndex() + 1;
    if (batteryTest) {
      int minBatteryLevel = batteryTestHelper.getMinBatteryRequired();
      int stopBatteryLevel = batteryTestHelper.getStopBatteryLevel();
      int chargeAtStart = batteryTestHelper.getBatteryChargeAtStart();
      int currentLevel = batteryTestHelper.getBatteryLevel();
      // Fraction of the usable charge range still left: start 90, stop 20, current 55 gives 35/70
      // = 0.5, so 50% of the test is complete.
      double percentageRemaining = ((double) (currentLevel - stopBatteryLevel)) / ((double) (chargeAtStart - stopBatteryLevel));
      double percentCompletedOfTest = 100.0 * (1.0 - percentageRemaining);
      if (aBmRunFsmEvent.getExecutionState().isWorkloadsRun()) {
        // only if we have info on workloads being run
        double secondsPerPercentOfBattery = batteryTestHelper.getSecondsPerPercentDrain();
        // Converts battery seconds per percent into test seconds per percent: a 70-point range at
        // 30 s per battery percent gives 21 s per test percent.
        double secondsPerPercentOfTest = secondsPerPercentOfBattery * ((chargeAtStart - stopBatteryLevel) / 100.0);
        long now = aBmRunFsmEvent.getCurrentNanos();
        long lastChange = batteryTestHelper.getBatteryChangeTime();
        long nanosSinceLastChange = now - lastChange;
        double secondsSinceLastBatteryChange = nanosSinceLastChange / 1e9;
        double secondsLeft = calculateSecondsLeft(percentCompletedOfTest, secondsPerPercentOfTest);
        // The estimate is as of the last battery change, so the time elapsed since then is
        // subtracted. Clamping at 0 also turns the -1 "unknown" value into 0.
        secondsLeft = Math.max(0.0, secondsLeft - secondsSinceLastBatteryChange);
        minutesLeft = secondsLeft/60.0;
        logger.info("transforming battery range {} - {} to test range {} - {}, seconds per percent of battery {} seconds per percent of test {}, minutes left:{}, secondsSinceLastBatteryChange:{}",
          chargeAtStart, currentLevel, minBatteryLevel, stopBatteryLevel, secondsPerPercentOfBattery, secondsPerPercentOfTest, minutesLeft, secondsSinceLastBatteryChange);
      }
      percentageCompleted = (int) percentCompletedOfTest;
    } else {
      percentageCompleted = (int) (((double) index / (double) total) * 100.0);
    }
    // Clamps to 0..100, for example when the current charge is above the start level and the
    // percentage comes out negative.
    percentageCompleted = Math.min(100, Math.max(0, percentageCompleted));

    selectedWorkloadSetTypes = aBmRunFsmEvent.getSelectedTestAndPresetTypes();
    pass = aBmRunFsmEvent.getExecutionState().getLoopingCounter();
    logger.info("Progress model in json {}, fsmEvent: {}", toJson(), aBmRunFsmEvent);
  }

  /**
   * Leaves previous, next, lastScore, pass and the selected set untouched.
   */
  public void reset() {
    percentageCompleted = 0;
    index = 0;
    total = 0;
    minutesLeft = 0.0;
  }

  /**
   * Example: 40% completed at 21 s per percent gives 60 × 21 = 1260 s. At 5% or less it returns
   * -1.
   */
  protected static double calculateSecondsLeft(double percentageCompleted, double secondsPerPercent) {
    final double secondsRemaining;
    if (percentageCompleted > 5.0) {
      // we only estimate after at least 5% completed
      double percentageRemaining = 100.0 - percentageCompleted;
      secondsRemaining = secondsPerPercent * percentageRemaining;
      logger.info("calculating remaining test time: secondsPerPercent {} percentCompleted {} secondsRemaining {}", secondsPerPercent, percentageCompleted, secondsRemaining);
    } else {
      logger.info("not enough data to estimate remaining test time");
      // -1 means calculation not possible
      secondsRemaining = -1;
    }
    return secondsRemaining;
  }

  /**
   * The stored double is truncated toward zero, so 1.9 minutes reads as 1.
   */
  public int getMinutesLeft() {
    return (int)minutesLeft;
  }

  public void setMinutesLeft(int minutesLeft) {
    this.minutesLeft = minutesLeft;
  }

  public WorkloadType getPrevious() {
    return previous;
  }

  public void setPrevious(WorkloadType previous) {
    this.previous = previous;
  }

  public WorkloadType getNext() {
    return next;
  }

  public void setNext(WorkloadType next) {
    this.next = next;
  }

  public int getPercentageCompleted() {
    return percentageCompleted;
  }

  public void setPercentageCompleted(int percentageCompleted) {
    this.percentageCompleted = percentageCompleted;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public int getLastScore() {
    return lastScore;
  }

  public void setLastScore(int lastScore) {
    this.lastScore = lastScore;
  }

  public boolean isBatteryTest() {
      return this.batteryTest;
  }

  public int getPass() {
    return pass;
  }

  public ImmutableSet<WorkloadSetType> getSelectedWorkloadSetTypes() {
    return selectedWorkloadSetTypes;
  }
}
