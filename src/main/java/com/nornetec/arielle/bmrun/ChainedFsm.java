/*
 * Offers one event to a list of sub-FSMs in order and returns the first result that differs from
 * the incoming execution state. If no sub-FSM changes the state, the original is returned, so list
 * order decides precedence.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionState;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ChainedFsm implements BmRunFsm {
    private final ImmutableList<BmRunFsm> chainedSubFsmList;

    public ChainedFsm(List<BmRunFsm> chainedSubFsmList) {
        // The list is copied so later changes by the caller cannot alter the chain.
        // ImmutableList.copyOf rejects null elements.
        this.chainedSubFsmList = ImmutableList.copyOf(chainedSubFsmList);
    }

    @Override
    public BmRunExecutionState processFsmEvent(BmRunFsmEvent fsmEvent) {
        final BmRunExecutionState origExecState = fsmEvent.getExecutionState();
        BmRunExecutionState state;
        for (BmRunFsm runStrategy : chainedSubFsmList) {
            state = runStrategy.processFsmEvent(fsmEvent);
            // An unchanged state means the sub-FSM did not act, so the event passes on to the next
            // one. A sub-FSM that deliberately stays in its state therefore cannot stop the chain.
            if (!state.equals(origExecState)) {
                return state;
            }
        }
        return origExecState;
    }

    @Override
    public String toString() {
        return "ChainedFsm" + ":" + chainedSubFsmList;
    }
}
