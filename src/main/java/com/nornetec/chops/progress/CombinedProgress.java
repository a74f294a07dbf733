/*
 * Combines a download progress and an install progress into one Progress view. The percentage is a
 * weighted blend of both parts. Time remaining comes from the install part alone, while speed and
 * remaining bytes come from the download part alone.
 */
package com.nornetec.chops.progress;

public class CombinedProgress implements Progress {
  private final Progress downloadProgress;
  private final Progress installProgress;
  private final float firstProportion;

  public CombinedProgress(Progress downloadProgress, Progress installProgress, float firstProportion) {
    this.downloadProgress = downloadProgress;
    this.installProgress = installProgress;
    this.firstProportion = firstProportion;
  }

  public String toString() {
    return "combined progress " + getPercentage() + " download: " + downloadProgress + " install: " + installProgress;
  }

  @Override
  public int getPercentage() {
    // firstProportion weights the download part and the rest goes to install; with 0.7, download
    // at 50 and install at 20, this gives 35 + 6 = 41.
    float percentage = (firstProportion * downloadProgress.getPercentage()) +
        ((1 - firstProportion) * installProgress.getPercentage());
    percentage = Math.min(100, Math.max(0, percentage)); // Normalize the return value in [0, 100]
    return Math.round(percentage);
  }

  @Override
  public double getSecondsRemaining() {
    return installProgress.getSecondsRemaining();
  }

  @Override
  public double getEstimatedBytesPerSecond() {
    return downloadProgress.getEstimatedBytesPerSecond();
  }

  @Override
  public long getRemainingBytes() {
    return downloadProgress.getRemainingBytes();
  }

  public Progress getDownloadProgress() {
    return downloadProgress;
  }

  public Progress getInstallProgress() {
    return installProgress;
  }
}
