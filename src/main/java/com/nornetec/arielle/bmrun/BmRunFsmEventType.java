package com.nornetec.arielle.bmrun;

/**
 * What woke the state machine: the run activity resuming, the driver following an internal
 * transition, the polling timer, a workload result, or the workload watchdog.
 */
public enum BmRunFsmEventType {
    BM_RUN_ACTIVITY_RESUME,
    INTERNAL_TRANSITION,
    POLLING_TIMER_FIRED,
    WORKLOAD_RESULT_ADDED,
    WORKLOAD_WATCHDOG_FIRED
}
