/*
 * Base for benchmark-run state machines. processFsmEvent dispatches an event to the handler for
 * its current FSM state, checks that the handler did not alter the event's execution state, logs
 * whether the state changed, and returns the handler's result. Every handler here returns the
 * current state unchanged, so a subclass overrides only the states it drives and the others leave
 * the run where it is.
 */
package com.nornetec.arielle.bmrun;

import com.nornetec.arielle.model.BmRunExecutionState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBmRunFsm implements BmRunFsm {

  protected static final Logger log = LoggerFactory.getLogger(AbstractBmRunFsm.class);

  /**
   * The state read before dispatch is compared by equals with the event's state afterwards; if
   * they differ, the handler changed the event instead of returning its next state, and an
   * IllegalStateException is thrown.
   */
  @Override
  public BmRunExecutionState processFsmEvent(BmRunFsmEvent fsmEvent) {
    BmRunExecutionState origExecState = fsmEvent.getExecutionState();
    BmRunExecutionState nextState = invokeStateMethod(fsmEvent);

    if (!fsmEvent.getExecutionState().equals(origExecState)) {
      throw new IllegalStateException("BmRunFsm implementation should never directly change execution state in "
          + "BenchmarkRunState. It should be returned instead. Orig: "
          + origExecState
          + ", new modified: " + fsmEvent.getExecutionState()
          + " event: " + fsmEvent);
    }
    // A transition is logged at info with the old and new FSM state, while an unchanged result is
    // logged only at trace.
    if (!nextState.equals(origExecState)) {
      log.info("{} transitioned {}->{}, on event type: {}, full new state: {}",
          toString(),
          origExecState.getFsmState(),
          nextState.getFsmState(),
          fsmEvent.getType(),
          nextState);
      log.trace("fsmEvent that caused transition: {}", fsmEvent);
    } else {
      log.trace("{} invoked, but returned same state: {}, event: {}", toString(), nextState, fsmEvent);
    }
    return nextState;
  }

  /**
   * Public, so calling it directly skips the check and the logging in processFsmEvent. States not
   * listed in the switch fall to the default and keep the current state.
   */
  public BmRunExecutionState invokeStateMethod(BmRunFsmEvent fsmEvent) {
    BmRunExecutionState nextState;
    // Reads the state from the event itself rather than from a field, so the machine keeps no
    // state of its own between calls.
    switch (fsmEvent.getFsmState()) {
      case NOT_STARTED:
        nextState = stateNotStarted(fsmEvent);
        break;
      case INSTALL_DLC:
        nextState = stateInstallDlc(fsmEvent);
        break;
      case INITIALIZE_BENCHMARK:
        nextState = stateInitializeBenchmark(fsmEvent);
        break;
      case WAIT_BENCHMARK_PRECONDITIONS:
        nextState = stateWaitBenchmarkPreconditions(fsmEvent);
        break;
      case WAIT_BATTERY_CHARGING:
        nextState = stateWaitBatteryCharging(fsmEvent);
        break;
      case WAIT_NOT_ENOUGH_BATTERY:
        nextState = stateWaitNotEnoughBattery(fsmEvent);
        break;
      case BEFORE_FIRST_WORKLOAD:
        nextState = stateBeforeFirstWorkload(fsmEvent);
        break;
      case WAIT_PROGRESS_SCREEN:
        nextState = stateWaitProgressScreen(fsmEvent);
        break;
      case WAIT_PREVIOUS_WORKLOAD_CLEANUP:
        nextState = stateWaitPreviousWorkloadCleanup(fsmEvent);
        break;
      case WILL_RUN_NEXT_WORKLOAD:
        nextState = stateWillRunNextWorkload(fsmEvent);
        break;
      case START_WORKLOAD:
        nextState = stateStartWorkload(fsmEvent);
        break;
      case WORKLOAD_STARTED:
        nextState = stateWorkloadStarted(fsmEvent);
        break;
      case WORKLOAD_ERROR:
        nextState = stateWorkloadError(fsmEvent);
        break;
      case WAIT_SERVICES_AFTER_WORKLOAD:
        nextState = stateWaitServicesAfterWorkload(fsmEvent);
        break;
      case WORKLOAD_RESULT_AVAILABLE:
        nextState = stateWorkloadResultAvailable(fsmEvent);
        break;
      // PASS_COMPLETED is handled by stateNoMoreWorkloadsToRun, the one case whose handler name
      // does not follow the state name.
      case PASS_COMPLETED:
        nextState = stateNoMoreWorkloadsToRun(fsmEvent);
        break;
      case CLOSE_BATTERY_WAIT_DIALOG:
        nextState = stateCloseBatteryWaitDialog(fsmEvent);
        break;
      case FINALIZE_BENCHMARK_RESULT:
        nextState = stateFinalizeBenchmarkResult(fsmEvent);
        break;
      case BENCHMARK_COMPLETED:
        nextState = stateBenchmarkCompleted(fsmEvent);
        break;
      default:
        nextState = fsmEvent.getExecutionState();
        break;
    }
    return nextState;
  }

  protected BmRunExecutionState stateWorkloadError(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateFinalErrorDialog(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWorkloadResultAvailable(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateInstallDlc(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateBeforeFirstWorkload(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateFinalizeBenchmarkResult(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateBenchmarkCompleted(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWillRunNextWorkload(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWorkloadStarted(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitServicesAfterWorkload(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateNotStarted(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateNoMoreWorkloadsToRun(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateInitializeBenchmark(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitBenchmarkPreconditions(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateStartWorkload(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitBatteryCharging(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitNotEnoughBattery(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitProgressScreen(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateCloseBatteryWaitDialog(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  protected BmRunExecutionState stateWaitPreviousWorkloadCleanup(BmRunFsmEvent fsmEvent) {
    return fsmEvent.getExecutionState();
  }

  /**
   * The simple class name identifies the concrete machine in the transition log lines.
   */
  @Override
  public String toString() {
    return this.getClass().getSimpleName();
  }
}
