package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsStateImpl;
import com.nornetec.chops.clientmodel.ChopsTransition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes state transitions to listeners, either on the calling thread or on one daemon thread,
 * which keeps events in the order they were sent.
 */
public class ChopsTransitionPublisher {

  private static final Logger log = LoggerFactory.getLogger(ChopsTransitionPublisher.class);

  @GuardedBy("this")
  private ExecutorService callbackExecutor = null;

  /** The executor shutdown detached last, which may still be sending its queued events. */
  @GuardedBy("this")
  private ExecutorService detachedExecutor = null;

  @GuardedBy("this")
  private ChopsStateImpl prevChopsState;

  private final ChopsTransitionListeners stateListeners;

  private final boolean sameThread;


  public ChopsTransitionPublisher(ChopsStateImpl prevState,
      ChopsTransitionListeners stateListeners, boolean sameThread) {
    this.prevChopsState = prevState;
    this.stateListeners = stateListeners;
    this.sameThread = sameThread;
  }

  public synchronized ChopsStateImpl getPrevChopsState() {
    return prevChopsState;
  }

  /**
   * Creates the executor only on first need. A single thread runs tasks in submission order, and
   * as a daemon it does not keep the JVM alive.
   */
  public synchronized void secureExecutor() {
    if (callbackExecutor == null) {
      callbackExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
          Thread t = new Thread(r, "chops-event-publish");
          t.setDaemon(true);
          return t;
        }
      });
      final ExecutorService previous = detachedExecutor;
      if (previous != null) {
        // Events still queued on the detached executor go out first, so the order holds.
        callbackExecutor.submit(new Runnable() {
          @Override
          public void run() {
            try {
              previous.awaitTermination(31, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
            }
          }
        });
      }
    }
  }

  /**
   * Detaches the executor under the lock, then drains it on its own thread, so the caller never
   * waits the up to 31 seconds this can take. A later send creates a new executor, which sends
   * nothing before this one has ended.
   */
  public synchronized void shutdown() {
    if (callbackExecutor != null) {
      final ExecutorService localCopyExecutor = callbackExecutor;
      detachedExecutor = localCopyExecutor;
      callbackExecutor = null;
      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            localCopyExecutor.shutdown();
            try {
              if (!localCopyExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                // force quit right away
                localCopyExecutor.shutdownNow();
                if (!localCopyExecutor.awaitTermination(30, TimeUnit.SECONDS)) {
                  log.error("Pool did not terminate");
                }
              }
            } catch (InterruptedException ie) {
              localCopyExecutor.shutdownNow();
              // Preserve interrupt status on the shutdown background thread
              Thread.currentThread().interrupt();
            }
          } catch (Exception e) {
            log.error("Chops event publisher threw exception on shutdown", e);
          }
        }
      }, "chops-publisher-shutdown");
      t.setDaemon(true);
      t.start();
    }
  }

  /**
   * prevChopsState only advances when listeners exist, so after a send with no listeners the next
   * transition still starts from the last published state.
   */
  public synchronized void sendStateTransitionEvent(final ChopsStateImpl newState) {
    final ChopsTransition transition = new ChopsTransition(prevChopsState, newState);
    if (stateListeners.getListeners().size() != 0) {
      prevChopsState = newState;
      Runnable task = new Runnable() {
        @Override
        public void run() {
          stateListeners.sendStateTransitionEvent(transition);
        }
      };

      if (sameThread) {
        task.run();
      } else {
        secureExecutor();
        // Submitting while holding the lock keeps queue order equal to call order.
        callbackExecutor.submit(task);
      }
    }
  }
}
