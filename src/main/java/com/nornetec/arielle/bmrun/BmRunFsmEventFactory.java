package com.nornetec.arielle.bmrun;

/**
 * Builds the snapshot of the run that BmRunFsmDriver hands to the state machine for each event.
 */
public interface BmRunFsmEventFactory {

    BmRunFsmEvent getFsmEvent(BmRunFsmEventType eventType);
}
