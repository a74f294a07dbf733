/*
 * Holds one fixed progress snapshot given at construction. ZERO and DONE are shared instances for
 * nothing done and fully done, both with zero time, speed and remaining bytes.
 */
package com.nornetec.chops.progress;

import java.util.Locale;

public class SimpleProgress implements Progress {
  public static final SimpleProgress ZERO = new SimpleProgress(0, 0, 0, 0);
  public static final SimpleProgress DONE = new SimpleProgress(100, 0, 0, 0);

  private final int percentage;
  private final double secondsRemaining;
  private final double bytesPerSecond;
  private final long remainingBytes;

  public SimpleProgress(int percentage, double secondsRemaining, double bytesPerSecond, long remainingBytes) {
    this.percentage = percentage;
    this.secondsRemaining = secondsRemaining;
    this.bytesPerSecond = bytesPerSecond;
    this.remainingBytes = remainingBytes;
  }

  @Override
  public int getPercentage() {
    return percentage;
  }

  @Override
  public double getSecondsRemaining() {
    return secondsRemaining;
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    return bytesPerSecond;
  }

  @Override
  public long getRemainingBytes() {
    return remainingBytes;
  }

  public String toString() {
    // Seconds are truncated to an int, and speed is divided by 1024 and truncated, so 3000 bytes
    // per second prints as 2 KiB/s; the digits in the format are minimum field widths, and
    // remaining bytes are not printed.
    return String.format(Locale.ROOT, "percentCompleted:%1d secondsRemaining:%2ds speed:%3dKiB/s",
        getPercentage(), (int) getSecondsRemaining(), (int) (getEstimatedBytesPerSecond() / 1024));
  }
}
