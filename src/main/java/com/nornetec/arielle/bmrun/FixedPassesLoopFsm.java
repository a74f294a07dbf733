/*
 * Decides what happens once a pass over all workloads is finished. It starts another pass when
 * looping indefinitely, or while fewer passes than LOOP_BMRUN_FIXED_PASSES have run. It does so by
 * incrementing the looping counter and resetting the workload index. Otherwise it returns the
 * state unchanged, so ChainedFsm falls through to CommonBenchmarkRunFsm, which finalizes the run.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedPassesLoopFsm extends AbstractBmRunFsm {
    private final static Logger logger = LoggerFactory.getLogger(FixedPassesLoopFsm.class);

    @Override
    public BmRunExecutionState stateNoMoreWorkloadsToRun(BmRunFsmEvent fsmEvent) {

        final int loopFixedPassesSetting = SettingUtil.getIntSetting(fsmEvent.getSettings(), SettingType.LOOP_BMRUN_FIXED_PASSES, 0);
        final boolean loopIndefinitelySetting = SettingUtil.getBooleanSetting(fsmEvent.getSettings(), SettingType.LOOP_BMRUN_INDEFINITELY, false);

        final BmRunExecutionState state;

        // With the setting at 3, counter values 0 and 1 start another pass. Counter 2 gives 3 < 3,
        // which is false, so the run stops after three passes. A setting of 0 or 1 never repeats.
        if (loopIndefinitelySetting || (fsmEvent.getExecutionState().getLoopingCounter() + 1) < loopFixedPassesSetting) {
            state = fsmEvent.getExecutionState()
                    .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                    .incrementLoopingCounter()
                    .resetCurrentWorkloadIndex();
        } else {
            state = fsmEvent.getExecutionState();
        }

        return state;
    }
}
