/*
 * Builds the ordered list of sub-FSMs for a ChainedFsm from the run's settings, and rejects a
 * battery test combined with either kind of looping. The order sets precedence: the robust run FSM
 * first, then the battery test FSM, then the loop FSM, with CommonBenchmarkRunFsm always last to
 * handle whatever the others leave unchanged.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.BenchmarkRunUtil;

import java.util.ArrayList;
import java.util.List;

public class FsmConfigUtil {

    public static List<BmRunFsm> getConfiguredFsmChain(BenchmarkRunState benchmarkRunState,
                                                       BatteryTestHelper batteryTestHelper) {
        boolean isLoopFixedPasses = true;

        final boolean isRunningRobustly = benchmarkRunState.getBooleanSetting(SettingType.ROBUST_RUN, false);
        // A value of 0 or 1 means a single pass, so only values above 1 enable fixed-pass looping.
        if (benchmarkRunState.getIntSetting(SettingType.LOOP_BMRUN_FIXED_PASSES, 0) <= 1) {
            isLoopFixedPasses = false;
        }
        final boolean isLoopIndefinitely = benchmarkRunState.getBooleanSetting(SettingType.LOOP_BMRUN_INDEFINITELY, false);
        final boolean isBatteryTest = BenchmarkRunUtil.isBatteryTestSelected(benchmarkRunState);

        // Combining the battery test with either looping setting throws IllegalArgumentException
        // before any FSM is built.
        if (isBatteryTest) {
            if (isLoopFixedPasses) {
                throw new IllegalArgumentException("Can't run battery test with setting " +
                        SettingType.LOOP_BMRUN_FIXED_PASSES.getName() + " having greater than one value.");
            } else if (isLoopIndefinitely) {
                throw new IllegalArgumentException("Can't run battery test with setting " +
                        SettingType.LOOP_BMRUN_INDEFINITELY.getName() + " being used.");

            }
        }

        final ArrayList<BmRunFsm> chain = new ArrayList<>();
        if (isRunningRobustly) {
            // Placing it first lets its WORKLOAD_ERROR handling take effect before
            // CommonBenchmarkRunFsm can finalize the run.
            chain.add(new RobustRunFsm());
        }

        if (isBatteryTest) {
            chain.add(new BatteryTestFsm(batteryTestHelper));
        }

        if (isLoopFixedPasses || isLoopIndefinitely) {
            chain.add(new FixedPassesLoopFsm());
        }

        // Being last, this FSM acts only when no earlier entry changed the state.
        chain.add(new CommonBenchmarkRunFsm(benchmarkRunState));
        return chain;
    }

}
