/*
 * Supplies the default transitions of a benchmark run. The run goes from not started, through
 * initialization and a wait for preconditions, into a loop of waiting for the progress screen,
 * waiting for cleanup, starting workloads and evaluating results, and finally to finalization and
 * BENCHMARK_COMPLETED. Each handler returns either the incoming execution state unchanged, meaning
 * keep waiting, or a stateTransition to the next state. Run errors send most states to
 * FINALIZE_BENCHMARK_RESULT. Failed and cancelled results are written into the shared
 * BenchmarkRunState with addRunError. nextWorkloadTransition advances the workload index until it
 * equals the event's maximum index, and then moves to PASS_COMPLETED.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.util.SettingUtil;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents common benchmark run Finite State Machine (FSM).
 *         The execution of FSM is triggered by delivering {@link BmRunFsmEvent} to {@link #processFsmEvent(BmRunFsmEvent)}. The method returns the
 *         next BmRunExecutionState.
 */
public class CommonBenchmarkRunFsm extends AbstractBmRunFsm {
    private static final Logger log = LoggerFactory.getLogger(CommonBenchmarkRunFsm.class);
    /**
     * This is the shared run state into which failed or cancelled workload outcomes are written as
     * BenchmarkRunError entries.
     */
    private final BenchmarkRunState bmRunState;

    public CommonBenchmarkRunFsm(BenchmarkRunState bmRunState) {
        this.bmRunState = bmRunState;
    }

    @Override
    protected BmRunExecutionState stateNotStarted(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.INITIALIZE_BENCHMARK);
    }

    @Override
    public BmRunExecutionState stateInitializeBenchmark(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS);
    }

    @Override
    public BmRunExecutionState stateWaitBenchmarkPreconditions(BmRunFsmEvent fsmEvent) {
        final BmRunExecutionState state;
        // Errors are checked first, so a failed precondition finalizes the run even when the
        // system info has not been refreshed.
        if (fsmEvent.isRunError()) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else if (!fsmEvent.isSystemInfoRefreshed()) {
            // Returning the same state keeps the run waiting until an event reports refreshed
            // system info.
            state = fsmEvent.getExecutionState();
        } else {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD);
        }

        return state;
    }

    @Override
    public BmRunExecutionState stateBeforeFirstWorkload(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);
    }

    @Override
    protected BmRunExecutionState stateWillRunNextWorkload(BmRunFsmEvent fsmEvent) {
        final BmRunExecutionState state;

        // The checks run in order: errors first, then the progress screen delay, then cleanup of
        // the previous workload, and only then start the next workload.
        if (fsmEvent.isRunError()) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else if (isWaitForProgressScreen(fsmEvent)) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN);
        } else if (!fsmEvent.isWorkloadCleanedUp()) {
            // Can't run a workload if previous one hasn't finished cleaning up
            log.info("Acquiring workload lock failed. Polling once per second.");
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP);
        } else {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.START_WORKLOAD);
        }

        return state;
    }

    @Override
    protected BmRunExecutionState stateWaitProgressScreen(BmRunFsmEvent fsmEvent) {
        // The run stays here while the delay remains. Afterwards it returns to
        // WILL_RUN_NEXT_WORKLOAD rather than straight to START_WORKLOAD, so the error and cleanup
        // checks still apply.
        return isWaitForProgressScreen(fsmEvent) ? fsmEvent.getExecutionState() :
                fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);
    }

    @Override
    protected BmRunExecutionState stateNoMoreWorkloadsToRun(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
    }

    @Override
    protected BmRunExecutionState stateWorkloadResultAvailable(BmRunFsmEvent fsmEvent) {
        // Throws IllegalStateException unless system info was refreshed or a run error occurred.
        Preconditions.checkState(fsmEvent.isSystemInfoRefreshed() || fsmEvent.isRunError(), "Assume stateWaitServicesAfterWorkload did its job");
        final BmRunExecutionState state;


        if (fsmEvent.isRunError()) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        } else {
            // getCurrentResult throws IllegalStateException if the workload has no result for the
            // current pass.
            final WorkloadResult currentResult = fsmEvent.getCurrentResult();
            if (currentResult.getStatus().isOk()) {
                state = nextWorkloadTransition(fsmEvent);
            } else if (currentResult.getStatus().isCancel()) {
                bmRunState.addRunError(new BenchmarkRunError(currentResult.getStatus(), currentResult.getErrorMessage()));
                state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
            } else {
                state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_ERROR);
            }
        }
        return state;
    }

    @Override
    protected BmRunExecutionState stateWaitServicesAfterWorkload(BmRunFsmEvent fsmEvent) {
        final BmRunExecutionState state;
        // Either condition lets the run proceed, and that is exactly the precondition
        // stateWorkloadResultAvailable checks.
        if ((fsmEvent.isSystemInfoRefreshed() || fsmEvent.isRunError())) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE);
        } else {
            state = fsmEvent.getExecutionState();
        }
        return state;
    }

    private BmRunExecutionState nextWorkloadTransition(BmRunFsmEvent fsmEvent) {
        // With a maximum index of 4, index 4 moves to PASS_COMPLETED, while index 2 moves to
        // WILL_RUN_NEXT_WORKLOAD with the index raised to 3.
        if (fsmEvent.getExecutionState().getCurrentWorkloadIndex() ==
                fsmEvent.getMaxWorkloadIndex()) {
            return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.PASS_COMPLETED);
        } else {
            return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD)
                    .incrementCurrentWorkloadIndex();
        }
    }

    @Override
    protected BmRunExecutionState stateWorkloadError(BmRunFsmEvent fsmEvent) {
        final BmRunExecutionState state;
        final Workload workload = fsmEvent.getCurrentWorkload();

        if (workload.isDemo()) {
            // Demo errors are ignored
            state = nextWorkloadTransition(fsmEvent);
        } else {
            final WorkloadResult errorResult = fsmEvent.getCurrentResult();
            // An OK status in the error state is inconsistent, so a generic unknown-problem error
            // is recorded to make sure the run still ends with an error.
            if (errorResult.getStatus().isOk()) {
                log.warn("Result does not report error, but we are in state WORKLOAD_ERROR. Patching...");
                bmRunState.addRunError(new BenchmarkRunError(Status.ERROR_UNKNOWN_WORKLOAD_PROBLEM, "Workload failed for unknown reason."));
            } else {
                bmRunState.addRunError(new BenchmarkRunError(errorResult.getStatus(), errorResult.getErrorMessage()));
            }
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT);
        }

        return state;
    }

    @Override
    public BmRunExecutionState stateWaitPreviousWorkloadCleanup(BmRunFsmEvent fsmEvent) {
        final BmRunExecutionState state;

        // A run error also ends the wait, because WILL_RUN_NEXT_WORKLOAD then routes the run to
        // finalization.
        if (fsmEvent.isWorkloadCleanedUp() || fsmEvent.isRunError()) {
            state = fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD);

        } else {
            state = fsmEvent.getExecutionState();
        }

        return state;
    }

    @Override
    protected BmRunExecutionState stateFinalizeBenchmarkResult(BmRunFsmEvent fsmEvent) {
        return fsmEvent.getExecutionState().stateTransition(BmRunExecutionFsmState.BENCHMARK_COMPLETED);
    }

    private boolean isWaitForProgressScreen(BmRunFsmEvent fsmEvent) {
        final boolean waitForProgressScreen;

        // The delay defaults to 0, and zero or any negative value disables the progress screen
        // wait entirely.
        long delayMs = SettingUtil.getIntSetting(fsmEvent.getSettings(), SettingType.PROGRESS_SCREEN_DELAY_MS, 0);


        if (delayMs <= 0) {
            return false;
        } else {
            boolean isSpeedRun = SettingUtil.getBooleanSetting(fsmEvent.getSettings(), SettingType.SPEED_RUN, false);
            // Speed runs use a fixed short delay
            if (isSpeedRun) {
                // The speed run value replaces any configured positive delay, but it applies only
                // when that delay is already above zero.
                delayMs = 500;
            }


            // NANOS_IN_MS is 1,000,000, and the integer division truncates. For example, with a
            // 2000 ms delay and 1,500,000,000 ns since the workload ended, 1500 ms have passed,
            // waitLeft is 500 and the wait continues.
            final long NANOS_IN_MS = TimeUnit.NANOSECONDS.convert(1, TimeUnit.MILLISECONDS);
            final long nanosSinceWorkloadEnd = fsmEvent.getCurrentNanos() - fsmEvent.getLastWorkloadEndNanos();
            final long millisSinceWorkloadEnd = nanosSinceWorkloadEnd / NANOS_IN_MS;
            final long waitLeft = delayMs - millisSinceWorkloadEnd;
            log.info("Progress screen wait delay non zero {}ms. waitLeft: {}ms." +
                            " sinceWorkloadEnd: {}ms, current:{}ms, lastWorkloadEnd:{}ms",
                    delayMs,
                    waitLeft,
                    millisSinceWorkloadEnd,
                    (fsmEvent.getCurrentNanos() / NANOS_IN_MS),
                    (fsmEvent.getLastWorkloadEndNanos() / NANOS_IN_MS));
            waitForProgressScreen = waitLeft > 0;
        }

        return waitForProgressScreen;
    }

}
