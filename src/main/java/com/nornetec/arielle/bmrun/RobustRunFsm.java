/*
 * Overrides the handling of WORKLOAD_ERROR: it logs the error and advances to the next workload,
 * or to PASS_COMPLETED at the maximum index. It records no run error, unlike the error path in
 * CommonBenchmarkRunFsm.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;

/**
 * Ignores workload errors and continues with the next workload.
 */
public class RobustRunFsm extends AbstractBmRunFsm {
    @Override
    protected BmRunExecutionState stateWorkloadError(BmRunFsmEvent fsmEvent) {
        log.info("Robust running mode is on so ignoring previous error.");
        final BmRunExecutionState state;

        // With a maximum index of 3, an error at index 3 completes the pass, while an error at
        // index 1 continues with index 2.
        if (fsmEvent.getExecutionState().getCurrentWorkloadIndex() ==
                fsmEvent.getMaxWorkloadIndex()) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.PASS_COMPLETED);
        } else {
            state = fsmEvent.getExecutionState()
                    .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                    .incrementCurrentWorkloadIndex();
        }
        return state;
    }
}
