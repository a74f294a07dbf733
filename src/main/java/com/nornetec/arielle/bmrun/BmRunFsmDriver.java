/*
 * Drives the benchmark-run state machine one outside event at a time. Each event type becomes an
 * event from the factory, and BmRunFsm computes the next execution state. The move from the
 * current state is then checked against the allowed transitions before it is written to the shared
 * BenchmarkRunState. While the matched transition asks to handle the next state internally, the
 * driver keeps feeding INTERNAL_TRANSITION events. A private copy of the last state it wrote lets
 * it detect outside changes to the run state.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BmRunFsmDriver  {

    protected final static Logger log = LoggerFactory.getLogger(BmRunFsmDriver.class);

    private final ImmutableMap<BmRunFsmTransition,BmRunFsmTransition> allowedTransitions;
    private final BenchmarkRunState bmRunState;
    private final BmRunFsmEventFactory eventFactory;
    private final BmRunFsm bmRunFsm;

    private BmRunExecutionState executionStateGuard;

    public BmRunFsmDriver(BenchmarkRunState bmRunState,
                   Collection<BmRunFsmTransition> allowedTransitions,
                   BmRunFsm bmRunFsm,
                   BmRunFsmEventFactory eventFactory) {

        // Each transition maps to itself, so a lookup with an equal key built from the actual move
        // returns the stored entry together with its control flag. Guava's builder throws on
        // duplicate keys, so the collection must not hold equal transitions.
        ImmutableMap.Builder<BmRunFsmTransition,BmRunFsmTransition> builder = ImmutableMap.builder();
        for (BmRunFsmTransition allowedTransition : allowedTransitions) {
            builder.put(allowedTransition, allowedTransition);
        }
        this.allowedTransitions = builder.build();
        this.bmRunState = bmRunState;
        this.eventFactory = eventFactory;
        this.bmRunFsm = bmRunFsm;
        this.executionStateGuard = bmRunState.getBmRunExecutionState();
    }

    public void processEvent(BmRunFsmEventType eventType) {

        ensureStateNotChangedFromOutside();

        BmRunFsmTransition transition = processSingleEvent(eventType);
        // Only HANDLE_NEXT_STATE_INTERNALLY continues the loop; any other flag ends this call.
        while (transition.getFsmControl() == BmRunFsmTransition.FsmControl.HANDLE_NEXT_STATE_INTERNALLY) {
            transition = processSingleEvent(BmRunFsmEventType.INTERNAL_TRANSITION);
        }
    }

    private BmRunFsmTransition processSingleEvent(BmRunFsmEventType eventType) {

        BmRunFsmEvent fsmEvent = eventFactory.getFsmEvent(eventType);
        BmRunExecutionState newState = bmRunFsm.processFsmEvent(fsmEvent);
        return doTransition(newState, eventType);
    }

    private BmRunFsmTransition doTransition(BmRunExecutionState newState,
                                            BmRunFsmEventType eventType) {

        // Uses the state still stored in the run state, which is the old one, because the new
        // state is written only below.
        BmRunFsmTransition externalTransition =
                new BmRunFsmTransition(getFsmState(), eventType, newState.getFsmState());

        // Catches a change made to the run state while BmRunFsm was computing the new state.
        ensureStateNotChangedFromOutside();

        BmRunFsmTransition transition = getOriginalTransition(externalTransition);

        // The guard is updated together with the run state so the next check finds them equal. An
        // invalid move has already thrown above, leaving both unchanged.
        executionStateGuard = newState;
        getBenchmarkRunState().setBmRunExecutionState(newState);

        if (transition.getFrom() == transition.getTo()) {
            log.info("Identity transition {}, full new state: {}", transition, newState);
        }

        return transition;
    }

    private BmRunFsmTransition getOriginalTransition(BmRunFsmTransition externalTransition) {
        if (!allowedTransitions.containsKey(externalTransition)) {
            throw new IllegalArgumentException("Invalid FSM state transition: " + externalTransition);
        }

        return allowedTransitions.get(externalTransition);
    }

    private void ensureStateNotChangedFromOutside() {
        if (!executionStateGuard.equals(getBmRunExecutionState())) {
            throw new IllegalStateException("Benchmark run execution state changed in between calls to methods of " + this.getClass().getSimpleName() +
                    " old: " + executionStateGuard +
                    " new: " + getBmRunExecutionState());
        }
    }

    private BmRunExecutionFsmState getFsmState() {
        return getBenchmarkRunState().getFsmState();
    }

    private BenchmarkRunState getBenchmarkRunState() {
        return bmRunState;
    }

    public BmRunExecutionState getBmRunExecutionState() {
        return getBenchmarkRunState().getBmRunExecutionState();
    }
}
