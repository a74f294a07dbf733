/*
 * Holds the registered ChopsStateListener objects and delivers each ChopsTransition to them one
 * after another. The list is immutable and replaced as a whole on add or remove, under the
 * instance lock, so a send loops over a snapshot that removals during the loop do not disturb. A
 * listener that throws is logged and dropped from later events.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.google.common.collect.ImmutableList;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChopsTransitionListeners {
    private static final Logger log = LoggerFactory.getLogger(ChopsTransitionListeners.class);

    @GuardedBy("this")
    private ImmutableList<ChopsStateListener> stateListeners;

    public ChopsTransitionListeners(final ImmutableList<ChopsStateListener> stateListeners) {
        this.stateListeners = stateListeners;
    }

    /**
     * Delivery runs while holding the instance lock: a listener that calls addListener or
     * removeListener on the same thread re-enters the lock, while other threads wait until every
     * listener has been called.
     */
    public synchronized void sendStateTransitionEvent(ChopsTransition event) {
        try {
            log.info("Sending event {} to ChopsStateListeners", event);
            // Snapshot example: with listeners A, B and C where B throws, C still gets this event,
            // and B is absent from the list for the next one.
            ImmutableList<ChopsStateListener> stateListenersCopy = getListeners();
            for (ChopsStateListener stateListener : stateListenersCopy) {
                try {
                    stateListener.onTransition(event);
                } catch (Exception e) {
                    // Only this listener's failure is caught here, so the loop goes on to the
                    // remaining listeners.
                    log.error("ChopsStateListener " + stateListener +
                            " threw exception while handling " + event + "\n" +
                            " OFFENDING LISTENER WILL BE REMOVED\n", e);
                    try {
                        removeListener(stateListener);
                    } catch (Exception e2) {
                        log.error("Failed to remove offending listener", e2);
                    }

                }
            }
        } catch (Exception e) {
            log.error("Sending event to ChopsStateListeners failed", e);
        }
    }

    public synchronized void addListener(final ChopsStateListener listener) {
        // ImmutableList.Builder rejects a null listener with a NullPointerException; a listener
        // added twice stays in the list twice and gets each event twice.
        this.stateListeners = new ImmutableList.Builder<ChopsStateListener>()
                .addAll(this.stateListeners)
                .add(listener)
                .build();
    }

    public synchronized void removeListener(final ChopsStateListener listener) {
        final ImmutableList.Builder<ChopsStateListener> b = new ImmutableList.Builder<>();
        for (ChopsStateListener old : this.stateListeners) {
            // Matching is by reference, not equals, and every occurrence is dropped, so a listener
            // added twice is removed completely; an absent listener leaves the contents unchanged.
            if (old != listener) {
                b.add(old);
            }
        }
        this.stateListeners = b.build();
    }

    public synchronized ImmutableList<ChopsStateListener> getListeners() {
        return stateListeners;
    }
}
