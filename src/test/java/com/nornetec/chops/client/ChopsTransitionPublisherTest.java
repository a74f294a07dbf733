package com.nornetec.chops.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.ChopsStateImpl;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChopsTransitionPublisherTest {

  /**
   * The client shuts the publisher down on each idle state while events may still be queued; an
   * event sent after that reaches the listeners only after them, or a page keeps a stale state
   * (an uninstalled DLC stays "uninstalling").
   */
  @Test
  public void eventsSentAfterAnIdleShutdownFollowTheQueuedOnes() throws Exception {
    final ChopsStateImpl first = new ChopsStateImpl();
    final ChopsStateImpl queued = new ChopsStateImpl();
    final ChopsStateImpl last = new ChopsStateImpl();
    final List<ChopsState> received = new CopyOnWriteArrayList<>();
    final CountDownLatch firstStarted = new CountDownLatch(1);
    final boolean[] released = {false};
    final ChopsTransitionListeners listeners = new ChopsTransitionListeners(ImmutableList.of());
    ChopsStateListener listener = transition -> {
      if (transition.getNewState() == first) {
        // Waiting on the listeners' lock frees it, as a publisher thread that the machine has not
        // scheduled yet would leave it free.
        synchronized (listeners) {
          firstStarted.countDown();
          try {
            while (!released[0]) {
              listeners.wait();
            }
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
          }
        }
      }
      received.add(transition.getNewState());
    };
    listeners.addListener(listener);
    ChopsTransitionPublisher publisher = new ChopsTransitionPublisher(ChopsStateImpl.EMPTY, listeners, false);

    publisher.sendStateTransitionEvent(first);
    assertTrue(firstStarted.await(5, TimeUnit.SECONDS));
    publisher.sendStateTransitionEvent(queued);
    publisher.shutdown();
    publisher.sendStateTransitionEvent(last);
    Thread.sleep(100);
    synchronized (listeners) {
      released[0] = true;
      listeners.notifyAll();
    }

    long deadline = System.currentTimeMillis() + 5000;
    while (received.size() < 3 && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    // By identity: the states are equal in value.
    String order = "events in the order they were sent";
    assertEquals(3, received.size());
    assertSame(order, first, received.get(0));
    assertSame(order, queued, received.get(1));
    assertSame(order, last, received.get(2));
  }
}
