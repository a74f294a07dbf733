/*
 * Measures progress over one time window: it adds up processed bytes, derives a rate from the
 * bytes seen since the window opened, and marks itself ready once all expected bytes are done, the
 * window exceeds the time limit, or the percentage lands in a different 20-point band than the
 * previous sample's. A follow-on sample inherits the running byte total and the previous
 * percentage but opens a fresh window.
 */
package com.nornetec.chops.progress;

import com.google.common.base.Preconditions;

import java.util.Locale;

public class UpdateProgressSample implements Progress {
  public final static long NANOS_IN_SEC = 1000 * 1000 * 1000;
  /**
   * Static, so setSampleMaxLengthSeconds changes the time limit for every sample checked
   * afterwards.
   */
  private static double sampleMaxLengthSeconds = 1.0;
  private final long sampleStartNanos;
  private final long expectedTotalBytes;
  private long processedBytes;
  private final int previousSamplePercentage;
  private long sampleBytes;
  private double bytesPerSecond;
  private boolean ready;

  public UpdateProgressSample(long expectedTotalBytes) {
    ready = false;
    sampleStartNanos = System.nanoTime();
    this.expectedTotalBytes = expectedTotalBytes;
    this.previousSamplePercentage = 0;
  }

  public UpdateProgressSample(UpdateProgressSample previousSample) {
    ready = false;
    sampleStartNanos = System.nanoTime();
    // The processed total carries over while sampleBytes restarts at zero, so the rate covers only
    // this sample's window.
    processedBytes = previousSample.processedBytes;
    this.expectedTotalBytes = previousSample.expectedTotalBytes;
    this.previousSamplePercentage = previousSample.getPercentage();
  }

  public long getRemainingBytes() {
    return Math.max(0, expectedTotalBytes - processedBytes);
  }

  public void onProcessedBytes(long processedBytes) {
    // Once ready, any further bytes throw IllegalStateException; the progress model moves on to a
    // new sample built from this one.
    Preconditions.checkState(!ready, "Sample is closed.");

    this.processedBytes += processedBytes;
    this.sampleBytes += processedBytes;

    double sampleDurationSeconds = getSampleDurationSeconds();
    // Zero added bytes over a zero elapsed time give NaN, which getEstimatedBytesPerSecond reports
    // as 0.
    this.bytesPerSecond = sampleBytes / sampleDurationSeconds;
    int newPercentage = getPercentage();
    // Percentages fall into bands of 20: going from 38 (band 1) to 41 (band 2) closes the sample,
    // while 41 to 59 stays in band 2.
    boolean sameRoughPercentage = previousSamplePercentage / 20 == newPercentage / 20;
    boolean roughPercentageChange = !sameRoughPercentage;
    boolean sampleTimeFull = sampleDurationSeconds > sampleMaxLengthSeconds;

    if (getRemainingBytes() == 0 || sampleTimeFull || roughPercentageChange) {
      ready = true;
    }
  }

  private double getSampleDurationSeconds() {
    return ((System.nanoTime() - sampleStartNanos)) / (double) NANOS_IN_SEC;
  }

  public long getProcessedBytes() {
    return processedBytes;
  }

  @Override
  public double getSecondsRemaining() {
    return calculateEstimatedSecondsRemaining(getRemainingBytes(), getEstimatedBytesPerSecond());
  }

  private static boolean isBytesPerSecondEstimate(double bytesPerSecond) {
    return !Double.isNaN(bytesPerSecond) && bytesPerSecond > 0;
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    return isBytesPerSecondEstimate(bytesPerSecond) ? bytesPerSecond : 0;
  }

  @Override
  public int getPercentage() {
    // A zero expected total counts as 100; otherwise 333 of 1000 bytes rounds to 33, and more
    // bytes than expected go above 100.
    return getExpectedTotalBytes() == 0 ? 100 : Math.round(100f * getProcessedBytes() / (float) getExpectedTotalBytes());
  }

  public long getExpectedTotalBytes() {
    return expectedTotalBytes;
  }

  public boolean isReady() {
    return ready;
  }

  public static double calculateEstimatedSecondsRemaining(double bytesRemaining, double bytesPerSecond) {
    // With no positive rate the estimate is NaN; 5000 bytes at 2500 per second gives 2 seconds.
    return isBytesPerSecondEstimate(bytesPerSecond) ? bytesRemaining / bytesPerSecond : Double.NaN;
  }

  public static void setSampleMaxLengthSeconds(double sampleMaxLengthSeconds) {
    UpdateProgressSample.sampleMaxLengthSeconds = sampleMaxLengthSeconds;
  }

  @Override
  public String toString() {
    return String.format(Locale.ROOT, "percentCompleted:%1d secondsRemaining:%2ds speed:%3dKiB/s",
        getPercentage(), (int) getSecondsRemaining(), (int) (getEstimatedBytesPerSecond() / 1024));
  }
}
