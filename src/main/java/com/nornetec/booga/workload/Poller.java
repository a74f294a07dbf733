/*
 * Delivers one delayed POLLING_TIMER_FIRED event to the run activity at a time, after either
 * POLLING_DELAY_MS or the slow delay. A non-null pollerHandler marks a pending timer; scheduling
 * while one is pending throws, and cancelPoller drops it.
 */
package com.nornetec.booga.workload;

import android.os.Handler;

import com.nornetec.arielle.bmrun.BmRunFsmEventType;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Poller {
  protected static final Logger log = LoggerFactory.getLogger(Poller.class);

  public static final int POLLING_DELAY_MS = 500;
  public static final int SLOW_POLLING_DELAY_MS = 5000;
  /**
   * Defaults to SLOW_POLLING_DELAY_MS unless the two-argument constructor supplies another value.
   */
  private int slowPollingDelay = SLOW_POLLING_DELAY_MS;
  private BaseBenchmarkRunActivity runActivity;

  public Poller(BaseBenchmarkRunActivity runActivity){
      this.runActivity = runActivity;
  }

  public Poller(BaseBenchmarkRunActivity runActivity, int slowPollingDelay){
    this.slowPollingDelay = slowPollingDelay;
    this.runActivity = runActivity;
  }

  private volatile Handler pollerHandler;
  private final Runnable pollerRunnable = new Runnable() {
    @Override
    public void run() {
      log.debug("poller timer firing");
      // Cleared before the event is dispatched, so the FSM may schedule the next poll while
      // handling this one without failing the checkState.
      pollerHandler = null;

      // This will continue the workflow by sending a polling timer firing event.
      runActivity.processFsmEvent(BmRunFsmEventType.POLLING_TIMER_FIRED);
    }
  };

  public void schedulePollingTimer() { schedulePollingTimer(POLLING_DELAY_MS); }
  public void scheduleSlowPollingTimer() { schedulePollingTimer(slowPollingDelay); }

  private void schedulePollingTimer(int pollingDelayMs) {
    // Scheduling again before the timer fires or is cancelled throws IllegalStateException.
    Preconditions.checkState(!isPollerActive());
    log.debug("Scheduling polling event in {} ms.", pollingDelayMs);
    // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
    // Looper thread, and the runnable later runs on that same thread.
    pollerHandler = new Handler();
    pollerHandler.postDelayed(pollerRunnable, pollingDelayMs);
  }

  public void cancelPoller() {
    log.debug("cancelPoller called, active {}", isPollerActive());
    if (pollerHandler != null) {
      pollerHandler.removeCallbacks(pollerRunnable);
      pollerHandler = null;
    }
  }

  public boolean isPollerActive() {
    return pollerHandler != null;
  }
}
