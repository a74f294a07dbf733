package com.nornetec.arielle.model;

/**
 * States of the benchmark-run state machine, in the order a run passes them. The names are
 * written into the run XML, so they must not change.
 */
public enum BmRunExecutionFsmState {
	NOT_STARTED,
	INSTALL_DLC,
	INITIALIZE_BENCHMARK,
	WAIT_BENCHMARK_PRECONDITIONS,
	WAIT_BATTERY_CHARGING,
	WAIT_NOT_ENOUGH_BATTERY,
	BEFORE_FIRST_WORKLOAD,
	WAIT_PROGRESS_SCREEN,
	WAIT_PREVIOUS_WORKLOAD_CLEANUP,
	WILL_RUN_NEXT_WORKLOAD,
	START_WORKLOAD,
	WORKLOAD_STARTED,
	WORKLOAD_ERROR,
	WAIT_SERVICES_AFTER_WORKLOAD,
	WORKLOAD_RESULT_AVAILABLE,
	PASS_COMPLETED,
	CLOSE_BATTERY_WAIT_DIALOG,
	FINALIZE_BENCHMARK_RESULT,
	BENCHMARK_COMPLETED,
	UNKNOWN;

	/**
	 * True for the states that follow the start of a workload, from WORKLOAD_STARTED to
	 * BENCHMARK_COMPLETED.
	 */
	public boolean isWorkloadRunPreviously() {
		return compareTo(WORKLOAD_STARTED) >= 0 && compareTo(BENCHMARK_COMPLETED) <= 0;
	}
}
