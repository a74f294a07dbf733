/*
 * Drives the benchmark-run state machine through BmRunFsmDriver with the Android transition table,
 * standing in for the run activity. RunEventFactory builds every event from the live
 * BenchmarkRunState. WorkloadLauncherFsm heads the chain, followed by any extra FSMs and then the
 * chain FsmConfigUtil configures for the run. Each test builds a two-workload run, feeds it
 * resume, result and timer events, and checks the FSM state, the current workload index and the
 * recorded run errors.
 */
package com.nornetec.arielle.bmrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableList;

import org.junit.Test;

public class BmRunFsmDriverTest {

    /**
     * Plays the run activity's part: builds each event from the run state, with services
     * refreshed unless a test says otherwise and the previous workload cleaned up.
     */
    private static final class RunEventFactory implements BmRunFsmEventFactory {
        /**
         * The same state object the driver reads and writes, so each event sees the driver's
         * latest transition.
         */
        private final BenchmarkRunState run;
        /**
         * Mutable so a test can report services as not yet refreshed partway through a run.
         */
        private boolean systemInfoRefreshed = true;

        RunEventFactory(BenchmarkRunState run) {
            this.run = run;
        }

        @Override
        public BmRunFsmEvent getFsmEvent(BmRunFsmEventType eventType) {
            BmRunExecutionState state = run.getBmRunExecutionState();
            // The current workload is looked up by the state's index, and the count minus one is
            // passed, e.g. 1 for a two-workload run.
            return new BmRunFsmEvent(eventType, state, run.getSettings(), run.getRunErrors(),
                    run.getSelectedWorkloadSetTypes(), run.findByIndex(state.getCurrentWorkloadIndex()),
                    run.getWorkloadCount() - 1, true, systemInfoRefreshed, new SystemInfo(), System.nanoTime(), 0, 0);
        }
    }

    /**
     * Plays the run activity's own FSM: starts the workload and waits for its result.
     */
    private static final class WorkloadLauncherFsm extends AbstractBmRunFsm {
        @Override
        protected BmRunExecutionState stateStartWorkload(BmRunFsmEvent event) {
            // Launching is only a state change here; the tests then integrate each result
            // themselves.
            return event.getExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_STARTED);
        }

        @Override
        protected BmRunExecutionState stateWorkloadStarted(BmRunFsmEvent event) {
            // Any event other than a result leaves the state as it was, so the run waits in
            // WORKLOAD_STARTED until the test adds a result.
            return event.getType() == BmRunFsmEventType.WORKLOAD_RESULT_ADDED
                    ? event.getExecutionState().stateTransition(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD)
                    : event.getExecutionState();
        }
    }

    private static BenchmarkRunState twoWorkloadRun(WorkloadType first, WorkloadType second) {
        BenchmarkRunState run = new BenchmarkRunState(Product.DM_ANDROID);
        for (WorkloadType type : ImmutableList.of(first, second)) {
            // valueOf needs a set type with the same name as the workload type, else it throws
            // IllegalArgumentException; each set gets exactly one workload.
            WorkloadSet set = new WorkloadSet(WorkloadSetTypeEnum.valueOf(type.name()), run);
            set.addWorkload(new Workload(type, set));
            run.addSet(set);
        }
        return run;
    }

    private static BmRunFsmDriver driver(BenchmarkRunState run, BmRunFsm... appFsms) {
        return driver(new RunEventFactory(run), appFsms);
    }

    private static BmRunFsmDriver driver(RunEventFactory events, BmRunFsm... appFsms) {
        ImmutableList<BmRunFsm> chain = ImmutableList.<BmRunFsm>builder()
                .add(new WorkloadLauncherFsm()).add(appFsms).addAll(FsmConfigUtil.getConfiguredFsmChain(events.run, null)).build();
        return new BmRunFsmDriver(events.run, BmRunFsmConstants.ANDROID_ALLOWED_TRANSITIONS, new ChainedFsm(chain),
                events);
    }

    /**
     * Resumes the run, then hands each workload a result with the given status, as the run
     * activity does when a workload returns.
     */
    private static void runWorkloads(BenchmarkRunState run, BmRunFsmDriver driver, Status... statuses) {
        // The run starts from the resume event, and each result is added only after checking that
        // the run is in WORKLOAD_STARTED, so a run that ended early fails the assertion instead of
        // taking a stray result.
        driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
        for (Status status : statuses) {
            assertEquals(BmRunExecutionFsmState.WORKLOAD_STARTED, run.getFsmState());
            run.integrateCurrentWorkloadResult(new WorkloadResult(0, status, status.name()));
            driver.processEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);
        }
    }

    @Test
    public void twoWorkloadRunReachesBenchmarkCompleted() {
        BenchmarkRunState run = twoWorkloadRun(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31);
        BmRunFsmDriver driver = driver(run);

        // Resume takes the run from NOT_STARTED to WORKLOAD_STARTED on workload 0.
        driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
        assertEquals(BmRunExecutionFsmState.WORKLOAD_STARTED, run.getFsmState());
        assertEquals(0, run.getBmRunExecutionState().getCurrentWorkloadIndex());

        run.integrateCurrentWorkloadResult(new WorkloadResult(0, Status.OK));
        // Within this one event the launcher moves to WAIT_SERVICES_AFTER_WORKLOAD and the chain
        // carries the run on to workload 1, because the factory reports services as refreshed.
        driver.processEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);
        assertEquals(BmRunExecutionFsmState.WORKLOAD_STARTED, run.getFsmState());
        assertEquals(1, run.getBmRunExecutionState().getCurrentWorkloadIndex());

        run.integrateCurrentWorkloadResult(new WorkloadResult(0, Status.OK));
        // After the last result the run ends in BENCHMARK_COMPLETED with no errors.
        driver.processEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);
        assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, run.getFsmState());
        assertEquals(0, run.getRunErrors().size());
    }

    /**
     * A failing last workload: a robust run and a demo workload ignore the error and complete the
     * pass; otherwise the error is recorded and the run finalizes.
     */
    @Test
    public void failingLastWorkloadCompletesTheRun() {
        BenchmarkRunState robust = twoWorkloadRun(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31);
        // RobustRunFsm goes between the launcher and the configured chain.
        runWorkloads(robust, driver(robust, new RobustRunFsm()), Status.OK, Status.WORK_FAIL);
        assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, robust.getFsmState());
        assertEquals(0, robust.getRunErrors().size());

        // Here the second workload is the demo type, with no extra FSM.
        BenchmarkRunState demo = twoWorkloadRun(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_DEMO_ES_31);
        runWorkloads(demo, driver(demo), Status.OK, Status.WORK_FAIL);
        assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, demo.getFsmState());
        assertEquals(0, demo.getRunErrors().size());

        BenchmarkRunState plain = twoWorkloadRun(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31);
        // Only one result is given: the first workload fails, and the run completes at once with
        // WORK_FAIL as its first run error.
        runWorkloads(plain, driver(plain), Status.WORK_FAIL);
        assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, plain.getFsmState());
        assertEquals(Status.WORK_FAIL, plain.getRunErrors().get(0).getStatus());
    }

    /**
     * A run error (the user's cancel) while the services after a workload are not refreshed yet
     * ends the wait, and the run finalizes with that error.
     */
    @Test
    public void runErrorWhileWaitingForServicesFinalizesTheRun() {
        BenchmarkRunState run = twoWorkloadRun(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31);
        RunEventFactory events = new RunEventFactory(run);
        BmRunFsmDriver driver = driver(events);
        driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
        // Set after resume, so only the wait after the first workload sees services as not
        // refreshed.
        events.systemInfoRefreshed = false;
        run.integrateCurrentWorkloadResult(new WorkloadResult(0, Status.OK));
        driver.processEvent(BmRunFsmEventType.WORKLOAD_RESULT_ADDED);
        assertEquals(BmRunExecutionFsmState.WAIT_SERVICES_AFTER_WORKLOAD, run.getFsmState());

        // The error goes straight into the run state; the next timer event is what lets the chain
        // see it.
        run.addRunError(new BenchmarkRunError(Status.CANCEL, "cancelled"));
        driver.processEvent(BmRunFsmEventType.POLLING_TIMER_FIRED);
        assertEquals(BmRunExecutionFsmState.BENCHMARK_COMPLETED, run.getFsmState());
        assertEquals(Status.CANCEL, run.getRunErrors().get(0).getStatus());
    }

    /**
     * The driver refuses a transition the table lacks and leaves the state as it was, and refuses
     * to go on when someone else wrote the state.
     */
    @Test
    public void driverGuardsTheState() {
        BenchmarkRunState run = twoWorkloadRun(WorkloadType.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31);
        BmRunFsmDriver driver = driver(run);
        try {
            // The Android table has no transition for a polling timer from NOT_STARTED, so the
            // driver throws IllegalArgumentException and the state stays NOT_STARTED.
            driver.processEvent(BmRunFsmEventType.POLLING_TIMER_FIRED);
            fail("NOT_STARTED left on a polling timer");
        } catch (IllegalArgumentException e) {
            assertEquals(BmRunExecutionFsmState.NOT_STARTED, run.getFsmState());
        }

        // Writing the state directly bypasses the driver, and the next event throws
        // IllegalStateException, leaving the outside-written WORKLOAD_STARTED in place.
        run.setBmRunExecutionState(run.getBmRunExecutionState().stateTransition(BmRunExecutionFsmState.WORKLOAD_STARTED));
        try {
            driver.processEvent(BmRunFsmEventType.BM_RUN_ACTIVITY_RESUME);
            fail("state written from outside accepted");
        } catch (IllegalStateException expected) {
            assertEquals(BmRunExecutionFsmState.WORKLOAD_STARTED, run.getFsmState());
        }
    }
}
