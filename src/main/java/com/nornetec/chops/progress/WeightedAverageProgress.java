/*
 * Merges several Progress objects into one. Speed and remaining bytes are summed, time remaining
 * is the largest part's, and the percentage is weighted by each part's remaining bytes.
 */
package com.nornetec.chops.progress;

import com.google.common.collect.ImmutableCollection;

public class WeightedAverageProgress implements Progress {
  private final ImmutableCollection<Progress> progressCollection;

  public WeightedAverageProgress(ImmutableCollection<Progress> progressCollection) {
    this.progressCollection = progressCollection;
  }

  public String toString() {
    return "combined progress " + getPercentage() + "% bps: " + getEstimatedBytesPerSecond() + " secs: " + getSecondsRemaining();
  }

  @Override
  public int getPercentage() {
    double sum = 0;
    double weightSum = 0;
    for (Progress p : progressCollection) {
      weightSum += p.getRemainingBytes();
    }
    // Parts with more bytes left weigh more: 90% with 100 bytes left and 10% with 300 left give
    // 0.25 × 90 + 0.75 × 10 = 30, and a part with zero bytes left gets no weight.
    for (Progress p : progressCollection) {
      double w;
      if (weightSum > 0) {
        w = p.getRemainingBytes() / weightSum;
      } else { // If everything is done, use equal weights.
        w = 1.0 / progressCollection.size();
      }
      sum += p.getPercentage() * w;
    }

    return (int) Math.round(sum);
  }

  @Override
  public double getSecondsRemaining() {
    // Starting at 0 means NaN and negative estimates never win, and an empty collection reports 0.
    double max = 0;
    for (Progress progress : progressCollection) {
      double p = progress.getSecondsRemaining();
      if (p > max) {
        max = p;
      }
    }
    return max;
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    double sum = 0;
    for (Progress progress : progressCollection) {
      double p = progress.getEstimatedBytesPerSecond();
      sum += p;
    }
    return sum;
  }

  @Override
  public long getRemainingBytes() {
    long sum = 0L;
    for (Progress progress : progressCollection) {
      long p = progress.getRemainingBytes();
      sum += p;
    }
    return sum;
  }
}
