/*
 * Describes one edge of the run FSM: a source state, the event type that fires it and a target
 * state, plus an FsmControl flag. Equality and hashing use only the source, event type and target,
 * so two transitions that differ only in FsmControl count as equal in sets and maps.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionFsmState;

public class BmRunFsmTransition {
    private final BmRunExecutionFsmState from;
    private final BmRunFsmEventType eventType;
    private final BmRunExecutionFsmState to;
    private final FsmControl fsmControl;

    public BmRunFsmTransition(BmRunExecutionFsmState from,
                              BmRunFsmEventType eventType,
                              BmRunExecutionFsmState to) {

        // Transitions built without an explicit control flag default to
        // HANDLE_NEXT_STATE_INTERNALLY.
        this(from, eventType, to, FsmControl.HANDLE_NEXT_STATE_INTERNALLY);
    }
    public BmRunFsmTransition(BmRunExecutionFsmState from,
                              BmRunFsmEventType eventType,
                              BmRunExecutionFsmState to,
                              FsmControl fsmControl) {
        this.from = from;
        this.eventType = eventType;
        this.to = to;
        this.fsmControl = fsmControl;
    }

    public BmRunExecutionFsmState getFrom() {
        return from;
    }

    public BmRunFsmEventType getEventType() {
        return eventType;
    }

    public BmRunExecutionFsmState getTo() {
        return to;
    }

    public FsmControl getFsmControl() {
        return fsmControl;
    }

    @Override
    public String toString() {
        return "(" + from + " -> " + to + " on " + eventType +  ')';
    }

    @Override
    public boolean equals(Object o) {
        // Starting with true makes the same-reference case return equal at once. The three fields
        // are then compared by identity, and fsmControl is deliberately left out.
        boolean equal = true;
        if (this != o) {
            if (!(o instanceof BmRunFsmTransition)) {
                equal = false;
            } else {
                BmRunFsmTransition that = (BmRunFsmTransition) o;

                if (eventType != that.eventType) {
                    equal = false;
                } else if (from != that.from) {
                    equal = false;
                } else if (to != that.to) {
                    equal = false;
                }
            }
        }
        return equal;

    }

    @Override
    public int hashCode() {
        int defaultHash = 0;
        int result;
        // Each of from, eventType and to is folded in with the usual factor of 31, and a null
        // field contributes 0. fsmControl is excluded, which matches equals.
        result = (from != null ? from.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (to != null ? to.hashCode() : defaultHash);
        return result;
    }

    public enum FsmControl {
        HANDLE_NEXT_STATE_INTERNALLY,
        RETURN_CONTROL
    }
}
