/*
 * Builds, once in a static initializer, the immutable set of moves the Android benchmark-run state
 * machine may make. Each move is a from-state, an event type, a to-state and sometimes a control
 * flag. BmRunFsmDriver rejects any move not found in such a collection, and uses the stored
 * entry's flag to decide whether to continue internally. Two helpers produce the repeated
 * wait-state pattern: three exits on internal, polling-timer and activity-resume events,
 * optionally with matching self-loops.
 */
package com.nornetec.arielle.bmrun;

import static com.nornetec.arielle.bmrun.BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.INTERNAL_TRANSITION;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.POLLING_TIMER_FIRED;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.WORKLOAD_RESULT_ADDED;
import static com.nornetec.arielle.bmrun.BmRunFsmEventType.WORKLOAD_WATCHDOG_FIRED;
import static com.nornetec.arielle.bmrun.BmRunFsmTransition.FsmControl.RETURN_CONTROL;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;

public class BmRunFsmConstants {
    /**
     * The run leaves NOT_STARTED on activity resume, for INSTALL_DLC or straight for
     * INITIALIZE_BENCHMARK, then goes through wait states to WAIT_BENCHMARK_PRECONDITIONS. That
     * state can also exit to finalization or to one of two battery waits. Each battery wait ends
     * in CLOSE_BATTERY_WAIT_DIALOG, which returns internally to the precondition wait so the
     * checks run again.
     */
    public static final ImmutableSet<BmRunFsmTransition> ANDROID_ALLOWED_TRANSITIONS;

    /**
     * Adds only the exits, for a wait state whose self-loops androidStandardWaitTransitions
     * already added, so that state can gain another exit target.
     */
    private static ArrayList<BmRunFsmTransition> androidStandardWaitExitTransitions(BmRunExecutionFsmState waitState, BmRunExecutionFsmState exitState) {
        ArrayList<BmRunFsmTransition> result = new ArrayList<>(6);
        amdroidStandardWaitExitStates(result, waitState, exitState);
        return result;
    }

    /**
     * Appends to the caller's list so androidStandardWaitTransitions can hold self-loops and exits
     * in one list. Exits use the three-argument constructor, so their flag is whatever that
     * constructor sets.
     */
    private static void amdroidStandardWaitExitStates(
            ArrayList<BmRunFsmTransition> result,
            BmRunExecutionFsmState waitState,
            BmRunExecutionFsmState exitState) {

        result.add(new BmRunFsmTransition(waitState, INTERNAL_TRANSITION, exitState));

        result.add(new BmRunFsmTransition(waitState, POLLING_TIMER_FIRED, exitState));

        result.add(new BmRunFsmTransition(waitState, BM_RUN_ACTIVITY_RESUME, exitState));
    }

    /**
     * On any of the three events a wait state may stay put, marked RETURN_CONTROL so the driver's
     * loop stops until the next outside event, or it may move on to exitState.
     */
    private static ArrayList<BmRunFsmTransition> androidStandardWaitTransitions(BmRunExecutionFsmState waitState, BmRunExecutionFsmState exitState) {
        ArrayList<BmRunFsmTransition> result = new ArrayList<>(6);

        result.add(new BmRunFsmTransition(waitState, INTERNAL_TRANSITION, waitState, RETURN_CONTROL));

        result.add(new BmRunFsmTransition(waitState, POLLING_TIMER_FIRED, waitState, RETURN_CONTROL));

        result.add(new BmRunFsmTransition(waitState, BM_RUN_ACTIVITY_RESUME, waitState, RETURN_CONTROL));

        amdroidStandardWaitExitStates(result, waitState, exitState);

        return result;
    }

    static {
        // WILL_RUN_NEXT_WORKLOAD leads to the progress-screen or cleanup waits, which both return
        // to it, or to START_WORKLOAD or finalization. START_WORKLOAD enters WORKLOAD_STARTED with
        // RETURN_CONTROL, so the driver stops while the workload runs. That state lists only
        // resume, as a self-loop, plus watchdog and result-added events, and the latter two lead
        // through WAIT_SERVICES_AFTER_WORKLOAD to WORKLOAD_RESULT_AVAILABLE. From there the run
        // branches to error, pass completed, the next workload or finalization.
        // BENCHMARK_COMPLETED only loops to itself.
        ANDROID_ALLOWED_TRANSITIONS = ImmutableSet.<BmRunFsmTransition>builder()

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.NOT_STARTED, BM_RUN_ACTIVITY_RESUME, BmRunExecutionFsmState.INITIALIZE_BENCHMARK))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.NOT_STARTED, BM_RUN_ACTIVITY_RESUME, BmRunExecutionFsmState.INSTALL_DLC))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.INSTALL_DLC, BmRunExecutionFsmState.INITIALIZE_BENCHMARK))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.INITIALIZE_BENCHMARK, BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS, BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD))

                .addAll(androidStandardWaitExitTransitions(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT))

                .addAll(androidStandardWaitExitTransitions(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS, BmRunExecutionFsmState.WAIT_BATTERY_CHARGING))
                .addAll(androidStandardWaitExitTransitions(BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS, BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY))

                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.WAIT_BATTERY_CHARGING, BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.WAIT_NOT_ENOUGH_BATTERY, BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.CLOSE_BATTERY_WAIT_DIALOG, INTERNAL_TRANSITION, BmRunExecutionFsmState.WAIT_BENCHMARK_PRECONDITIONS))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.BEFORE_FIRST_WORKLOAD, INTERNAL_TRANSITION, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD, INTERNAL_TRANSITION, BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.WAIT_PROGRESS_SCREEN, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD, INTERNAL_TRANSITION, BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.WAIT_PREVIOUS_WORKLOAD_CLEANUP, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD, INTERNAL_TRANSITION, BmRunExecutionFsmState.START_WORKLOAD))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD, INTERNAL_TRANSITION, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.START_WORKLOAD, INTERNAL_TRANSITION, BmRunExecutionFsmState.WORKLOAD_STARTED, RETURN_CONTROL))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_STARTED, BM_RUN_ACTIVITY_RESUME, BmRunExecutionFsmState.WORKLOAD_STARTED, RETURN_CONTROL))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_STARTED, WORKLOAD_WATCHDOG_FIRED, BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_STARTED, WORKLOAD_RESULT_ADDED, BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD))
                .addAll(androidStandardWaitTransitions(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD, BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE, INTERNAL_TRANSITION, BmRunExecutionFsmState.WORKLOAD_ERROR))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE, INTERNAL_TRANSITION, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE, INTERNAL_TRANSITION, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_RESULT_AVAILABLE, INTERNAL_TRANSITION, BmRunExecutionFsmState.PASS_COMPLETED))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.PASS_COMPLETED, INTERNAL_TRANSITION, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.PASS_COMPLETED, INTERNAL_TRANSITION, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_ERROR, INTERNAL_TRANSITION, BmRunExecutionFsmState.WILL_RUN_NEXT_WORKLOAD))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_ERROR, INTERNAL_TRANSITION, BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.WORKLOAD_ERROR, INTERNAL_TRANSITION, BmRunExecutionFsmState.PASS_COMPLETED))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.FINALIZE_BENCHMARK_RESULT, INTERNAL_TRANSITION, BmRunExecutionFsmState.BENCHMARK_COMPLETED))

                .add(new BmRunFsmTransition(BmRunExecutionFsmState.BENCHMARK_COMPLETED, INTERNAL_TRANSITION, BmRunExecutionFsmState.BENCHMARK_COMPLETED, RETURN_CONTROL))
                .add(new BmRunFsmTransition(BmRunExecutionFsmState.BENCHMARK_COMPLETED, BM_RUN_ACTIVITY_RESUME, BmRunExecutionFsmState.BENCHMARK_COMPLETED, RETURN_CONTROL))

                .build();
    }
}
