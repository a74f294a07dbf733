package com.nornetec.chops.progress;

public abstract class UpdateProgressModel {
  private volatile UpdateProgressSample ongoingSample;
  private volatile UpdateProgressSample readySample;

  public UpdateProgressModel(long expectedTotalBytes) {
    ongoingSample = new UpdateProgressSample(expectedTotalBytes);
    readySample = new UpdateProgressSample(expectedTotalBytes);
  }

  /**
   * The swap into readySample happens under the lock, so the volatile field only ever holds a
   * closed sample. onSample runs outside the lock.
   */
  public void onProcessedBytes(long processedBytes) {
    boolean shouldSample = false;
    synchronized (this) {
      ongoingSample.onProcessedBytes(processedBytes);
      if (ongoingSample.isReady()) {
        shouldSample = true;
        readySample = ongoingSample;
        ongoingSample = new UpdateProgressSample(readySample);
      }
    }
    if (shouldSample) {
      onSample();
    }
  }

  protected abstract void onSample();

  public UpdateProgressSample getReadySample() {
    return readySample;
  }

  /**
   * Feeds the bytes still missing as of the ongoing sample, which pushes the next sample to
   * zero remaining and closes it.
   */
  public void completeRemaining() {
    // process remaining bytes
    long remainingBytes;
    synchronized (this) {
      remainingBytes = ongoingSample.getRemainingBytes();
    }
    onProcessedBytes(remainingBytes);
  }
}
