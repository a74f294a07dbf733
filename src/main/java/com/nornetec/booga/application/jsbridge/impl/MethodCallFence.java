/*
 * Throttles a Runnable so it runs at most once per fence interval, measured in System.nanoTime
 * nanoseconds. A call inside the interval posts one delayed retry on a Handler tied to the Looper
 * of the constructing thread. Calls made while that retry is pending are dropped, and the retry
 * clears the flag and re-enters the synchronized tryNow.
 */
package com.nornetec.booga.application.jsbridge.impl;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodCallFence {

  private static final Logger logger = LoggerFactory.getLogger(MethodCallFence.class);

  private final long fence;
  private final Runnable runnable;
  private volatile long lastCall;
  private final Handler handler = new Handler();
  private volatile boolean queuing = false;


  public MethodCallFence(long fence, Runnable runnable) {
    this.fence = fence;
    this.runnable = runnable;
  }

  public synchronized void tryNow() {
    long time = System.nanoTime();
    if (lastCall + fence < time) {
      lastCall = time;
      logger.trace("executing method call");
      runnable.run();
    } else if (!queuing) {
      queuing = true;
      // Example: with a 500 ms fence, a last run at 1.0 s and a call at 1.2 s, the wait is 300 ms;
      // truncation to whole milliseconds can make the retry land just early and queue once more.
      final long nsToWait = lastCall + fence - time;
      logger.trace("postponing call due to timed method fence (lastCall: {} fence: {} time: {}, wait: {})",
          TimeUnit.NANOSECONDS.toMillis(lastCall),
          TimeUnit.NANOSECONDS.toMillis(fence),
          TimeUnit.NANOSECONDS.toMillis(time),
          TimeUnit.NANOSECONDS.toMillis(nsToWait)
      );
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          logger.trace("postponed call retry");
          queuing = false;
          tryNow();
        }
      }, TimeUnit.NANOSECONDS.toMillis(nsToWait));
    } else {
      logger.trace("skipping method call, already queued");
    }
  }

}
