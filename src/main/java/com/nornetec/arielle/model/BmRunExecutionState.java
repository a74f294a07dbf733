package com.nornetec.arielle.model;

import com.google.common.base.MoreObjects;

/**
 * Gives the running state of benchmark run in a typed format. This class is also responsible for
 * the creation of valid states and transitions, also various transformations.
 */
public class BmRunExecutionState {

	/**
	 * Sharing these constants is fine because all fields are final and every change returns a new
	 * instance.
	 */
	public static final BmRunExecutionState INVALID_STATE = new BmRunExecutionState(BmRunExecutionFsmState.UNKNOWN, 0, 0);

	public static final BmRunExecutionState INITIAL_FSM_STATE = new BmRunExecutionState(BmRunExecutionFsmState.NOT_STARTED, 0, 0);

	public final BmRunExecutionFsmState fsmState;

	public final int loopingCounter;

	private final int currentWorkloadIndex;

	public BmRunExecutionState() {
		this(BmRunExecutionFsmState.NOT_STARTED, 0, 0);
	}

	private BmRunExecutionState(BmRunExecutionState state, int loopingCounter, int currentWorkloadIndex) {
		this(state.getFsmState(), loopingCounter, currentWorkloadIndex);
	}

	private BmRunExecutionState(BmRunExecutionState state, BmRunExecutionFsmState nextFsmState) {
		this(nextFsmState, state.getLoopingCounter(), state.getCurrentWorkloadIndex());
	}

	public BmRunExecutionState(BmRunExecutionFsmState fsmState, int loopingCounter,
							   int currentWorkloadIndex) {
		this.fsmState = fsmState;
		this.loopingCounter = loopingCounter;
		this.currentWorkloadIndex = currentWorkloadIndex;
	}

	public BmRunExecutionFsmState getFsmState() {
		return fsmState;
	}

	public int getLoopingCounter() {
		return loopingCounter;
	}

	public int getCurrentWorkloadIndex() {
		return currentWorkloadIndex;
	}

	/**
	 * Encodes loop and index into one number, for example loop 2 and index 4 give 2005. This stays
	 * reversible only while the index is below 999.
	 */
	public int getCurrentWorkloadId() {
		return (currentWorkloadIndex + 1) + (loopingCounter * 1000);
	}

	/**
	 * Drops the loop part and ignores this instance's state. For example 2005 gives 4, and 1000
	 * gives -1.
	 */
	public int getCurrentWorkloadIndexForId(int workloadId) {
		return (workloadId % 1000) - 1;
	}

	public BmRunExecutionState incrementCurrentWorkloadIndex() {
		return new BmRunExecutionState(this, loopingCounter, currentWorkloadIndex + 1);
	}

	public BmRunExecutionState incrementLoopingCounter() {
		return new BmRunExecutionState(this, loopingCounter + 1, currentWorkloadIndex);
	}

	public BmRunExecutionState resetCurrentWorkloadIndex() {
		return new BmRunExecutionState(this, loopingCounter, 0);
	}

	/**
	 * Creates a transition from the current {@link BmRunExecutionState} to a new one with the given Finite State Machine
	 * state. The current looping counter and workload index are kept.
	 *
	 * @param nextState Next FSM state.
	 * @return A new {@link BmRunExecutionState} with a new FSM state, and workload state saved.
	 */
	public BmRunExecutionState stateTransition(BmRunExecutionFsmState nextState) {
		return new BmRunExecutionState(this, nextState);
	}



	/**
	 * Accepts subclasses through instanceof, and compares the same three fields that hashCode
	 * uses.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BmRunExecutionState)) {
			return false;
		}

		final BmRunExecutionState that = (BmRunExecutionState) o;

		if (currentWorkloadIndex != that.currentWorkloadIndex) {
			return false;
		}
		if (loopingCounter != that.loopingCounter) {
			return false;
		}
		if (fsmState != that.fsmState) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = fsmState != null ? fsmState.hashCode() : 0;
		result = 31 * result + loopingCounter;
		result = 31 * result + currentWorkloadIndex;
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("fsmState", fsmState)
				.add("loopingCounter", loopingCounter)
				.add("currentWorkloadIndex", currentWorkloadIndex)
				.toString();
	}

	/**
	 * Returns the index of the current workload.
	 *
	 * @return The current (or last run) workload index.
	 * @deprecated should not be used
	 */
	@Deprecated
	public int getCurrentWorkloadSetIndex() {
		return currentWorkloadIndex;
	}

	/**
	 * Returns true if this is the first workload of the first loop.
	 */
	public boolean isFirstWorkload() {
		// Uses <= so negative counters also count as the first position.
		return loopingCounter <= 0 && currentWorkloadIndex <= 0;
	}

	/**
	 * Returns whether any workload has run prior to this.
	 */
	public boolean isWorkloadsRun() {
		// At the first position this defers to the FSM state, which must then be non-null. Past
		// it, the result is always true.
		return !isFirstWorkload() || fsmState.isWorkloadRunPreviously();
	}

}
