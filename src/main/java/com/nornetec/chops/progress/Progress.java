package com.nornetec.chops.progress;

/**
 * Progress of a chops operation: percentage done, time left and speed.
 */
public interface Progress {

  int getPercentage();

  double getSecondsRemaining();

  double getEstimatedBytesPerSecond();

  long getRemainingBytes();
}
