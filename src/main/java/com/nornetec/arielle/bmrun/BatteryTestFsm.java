/*
 * Drives a battery test run that repeats the workload list until BatteryTestHelper reports its end
 * condition. Before the first workload it waits while the battery is too low or charging, and
 * leaves each wait through CLOSE_BATTERY_WAIT_DIALOG back to the precondition check. The charge is
 * recorded at start and at end. Every event is handed to the helper first, so the helper's checks
 * can use the current event.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;

public class BatteryTestFsm extends AbstractBmRunFsm {

    private final BatteryTestHelper batteryTestHelper;

    public BatteryTestFsm(BatteryTestHelper batteryTestHelper) {
        this.batteryTestHelper = batteryTestHelper;
    }

    @Override
    public BmRunExecutionState processFsmEvent(BmRunFsmEvent fsmEvent) {
        // Set before dispatch so the helper's battery queries during this event work on it.
        batteryTestHelper.setFsmEvent(fsmEvent);
        return super.processFsmEvent(fsmEvent);
    }

    @Override
    protected BmRunExecutionState stateWaitBenchmarkPreconditions(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState nextState;
        if (fsmEvent.isRunError()) {
            nextState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else if (!fsmEvent.isSystemInfoRefreshed()) {
            nextState = fsmEvent.getExecutionState();
        } else if (batteryTestHelper.isBatteryTooLow()) {
            nextState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY);
        } else if (batteryTestHelper.isBatteryCharging()) {
            nextState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_BATTERY_CHARGING);
        } else {
            batteryTestHelper.updateBatteryChargeAtStart();
            nextState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD);
        }
        return nextState;
    }

    @Override
    protected BmRunExecutionState stateNoMoreWorkloadsToRun(BmRunFsmEvent fsmEvent) {
        BmRunExecutionState nextState;
        if (fsmEvent.isRunError()) {
            nextState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else if (batteryTestHelper.isBatteryTestEndConditionMet()) {
            batteryTestHelper.updateBatteryChargeAtEnd();
            nextState = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else {
            // Starts another loop: the looping counter goes up and the workload index resets, so
            // the next pass begins with the first workload.
            nextState = fsmEvent.getExecutionState()
                .stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                .incrementLoopingCounter()
                .resetCurrentWorkloadIndex();
        }
        return nextState;
    }

    @Override
    protected BmRunExecutionState stateWaitBatteryCharging(BmRunFsmEvent fsmEvent) {
        // Stays in this state while the battery is charging and there is no error. Once charging
        // stops or an error occurs, it closes the dialog, after which the precondition check runs
        // again.
        return batteryTestHelper.isBatteryCharging() && !fsmEvent.isRunError()
                ? fsmEvent.getExecutionState()
                : fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG);
    }

    @Override
    protected BmRunExecutionState stateWaitNotEnoughBattery(BmRunFsmEvent fsmEvent) {
        return batteryTestHelper.isBatteryTooLow() && !fsmEvent.isRunError()
                ? fsmEvent.getExecutionState()
                : fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG);
    }

    @Override
    protected BmRunExecutionState stateCloseBatteryWaitDialog(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS);
    }

}
