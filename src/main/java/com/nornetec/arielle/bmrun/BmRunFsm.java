package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionState;

/**
 * A benchmark-run state machine: given an event snapshot, it returns the next execution state.
 * Returning the event's own state means "no change".
 */
public interface BmRunFsm {

    BmRunExecutionState processFsmEvent(BmRunFsmEvent fsmEvent);
}
