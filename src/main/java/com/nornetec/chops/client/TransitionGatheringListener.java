/*
 * Collects every state transition in order for a waiting thread. Each onTransition appends to the
 * history and queues an immutable snapshot of the whole list so far. pollTransition and
 * waitTransitionTo consume those snapshots, give up after 30 seconds of silence, and stop early if
 * chops reaches CHOPS_BROKEN_IDLE.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.clientmodel.TransitionListHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionGatheringListener implements ChopsStateListener {

  private static final Logger log = LoggerFactory.getLogger(TransitionGatheringListener.class);

  /**
   * The queue is unbounded, so offer in onTransition never blocks the publishing thread.
   */
  private final LinkedBlockingQueue<TransitionListHelper> queue = Queues.newLinkedBlockingQueue();

  private ArrayList<ChopsTransition> transitions = new ArrayList<>();

  @Override
  public synchronized void onTransition(ChopsTransition transition) {
    transitions.add(transition);
    // Each queued entry is cumulative: after three transitions, the third snapshot holds all
    // three.
    queue.offer(getTransitions());
  }

  public synchronized TransitionListHelper getTransitions() {
    // The copy keeps a snapshot fixed when later transitions are appended.
    return new TransitionListHelper(ImmutableList.copyOf(transitions));
  }

  /**
   * This method is not synchronized, so waiting on the queue does not block onTransition from
   * adding entries.
   */
  public TransitionListHelper pollTransition() throws InterruptedException {
    TransitionListHelper ret = queue.poll(30, TimeUnit.SECONDS);
    if (ret == null) {
      log.error("Could not get any transitions in 30 seconds. Before failure: "
          + getTransitions());
      throw new RuntimeException("No transitions received in 30s. See log above for what happened "
          + "before.");
    }
    return ret;
  }

  public TransitionListHelper waitTransitionTo(OverallState discoveryNotDone)
      throws InterruptedException {
    // There are at most 500 snapshots, and each may wait up to 30 seconds.
    for (int i = 0; i < 500; ++i) {
      TransitionListHelper lastList = pollTransition();
      // The target state is checked before the broken check, so waiting for CHOPS_BROKEN_IDLE
      // itself still succeeds.
      if (lastList.getLatestOverallState() == discoveryNotDone) {
        return lastList;
      }
      if (lastList.getLatestOverallState() == OverallState.CHOPS_BROKEN_IDLE) {
        throw new RuntimeException("Chops broken");
      }
    }
    throw new RuntimeException("Too many transitions without the expected one");
  }
}
