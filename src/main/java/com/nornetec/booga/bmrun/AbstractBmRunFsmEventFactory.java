/*
 * Builds state-machine events for a benchmark run from a snapshot taken at the moment of the call.
 * Subclasses supply the run state and the workload event service, and each getter reads them
 * afresh. System info freshness depends on call order: requestFreshSystemInfo saves the current
 * system info timestamp, and isSystemInfoRefreshed later reports whether a newer one has arrived.
 * getMonitoringEvent builds a monitoring event that describes the current workload and its parent
 * set.
 */
package com.nornetec.booga.bmrun;

import com.nornetec.arielle.bmrun.BmRunFsmEvent;
import com.nornetec.arielle.bmrun.BmRunFsmEventFactory;
import com.nornetec.arielle.bmrun.BmRunFsmEventType;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.monitoring.BenchmarkEventType;
import com.nornetec.arielle.monitoring.Event;
import com.nornetec.booga.services.IWorkloadEventService;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBmRunFsmEventFactory implements
    BmRunFsmEventFactory
{
  protected static final Logger log = LoggerFactory
      .getLogger(AbstractBmRunFsmEventFactory.class);

  protected abstract BenchmarkRunState getBenchmarkRunState();

  /**
   * Stays 0 until requestFreshSystemInfo runs, so any positive timestamp counts as refreshed
   * before that.
   */
  private long oldSiRelativeTimestampNs;

  protected abstract IWorkloadEventService getWorkloadEventService();

  @Override
  public BmRunFsmEvent getFsmEvent(BmRunFsmEventType eventType)
  {
    // Every argument is evaluated on each call, so two events built at different times can differ
    // in every field.
    return new BmRunFsmEvent(
        eventType,
        getBmRunExecutionState(),
        getBmRunGlobalSettings(),
        getBmRunErrors(),
        getSelectedWorkloadSetTypes(),
        getCurrentWorkload(),
        getMaxWorkloadIndex(),
        isWorkloadCleanedUp(),
        isSystemInfoRefreshed(),
        getSystemInfo(),
        getCurrentNanos(),
        getFirstWorkloadStartNanos(),
        getLastWorkloadEndNanos()
        );

  }

  private ImmutableSet<WorkloadSetType> getSelectedWorkloadSetTypes()
  {
    return getBenchmarkRunState().getSelectedWorkloadSetTypes();
  }

  protected Workload getCurrentWorkload()
  {
    // Looks up the workload at the execution state's current index in the run state.
    int currentWorkloadIndex = getBmRunExecutionState()
        .getCurrentWorkloadIndex();
    return getBenchmarkRunState().findByIndex(currentWorkloadIndex);
  }

  protected int getMaxWorkloadIndex()
  {
    // The highest valid index: 5 workloads give 4, and an empty run gives -1.
    return getBenchmarkRunState().getWorkloadCount() - 1;
  }

  protected BmRunExecutionState getBmRunExecutionState()
  {
    return getBenchmarkRunState().getBmRunExecutionState();
  }

  @SuppressWarnings("static-method")
  protected boolean isWorkloadCleanedUp()
  {
    // Always reports cleaned up here. A subclass can override this.
    return true;
  }

  protected ImmutableList<ConcreteSetting> getBmRunGlobalSettings()
  {
    return getBenchmarkRunState().getSettings();
  }

  public ImmutableList<BenchmarkRunError> getBmRunErrors()
  {
    return getBenchmarkRunState().getRunErrors();
  }

  public void requestFreshSystemInfo()
  {
    // Must be called before isSystemInfoRefreshed for that check to mean "newer than when the
    // request was made".
    oldSiRelativeTimestampNs = getSystemInfo().getRelativeTimestampNs();
    log.info("requestFreshSystemInfo: oldSiRelativeTimestampNs: {}", oldSiRelativeTimestampNs);
  }

  protected SystemInfo getSystemInfo()
  {
    return getWorkloadEventService().getLatestSystemInfo();
  }

  public boolean isSystemInfoRefreshed()
  {
    long currentTs = getSystemInfo().getRelativeTimestampNs();
    // Strictly greater: an equal timestamp means no new system info has arrived and gives false.
    boolean refreshed = currentTs > oldSiRelativeTimestampNs;
    log.debug("isSystemInfoRefreshed: {}, currentTs: {}, oldSiRelativeTimestampNs: {}", refreshed, currentTs, oldSiRelativeTimestampNs);
    return refreshed;
  }

  public Event getMonitoringEvent(BenchmarkEventType eventType)
  {
    // Uses the current workload's parent set for the set type. The indexes come from the execution
    // state.
    Workload workload = getCurrentWorkload();
    WorkloadSet workloadSet = workload.getParentWorkload();
    return new Event(eventType, workloadSet.getType(),
        workload.getType(),
        getBmRunExecutionState().getCurrentWorkloadSetIndex(),
        getBmRunExecutionState().getLoopingCounter());

  }

  private long getLastWorkloadEndNanos()
  {
    // The time of the last workload deinit end as recorded by the event service.
    return getWorkloadEventService().getLastEventNanos(BenchmarkEventType.END_WORKLOAD_DEINIT);
  }

  protected long getCurrentNanos()
  {
    // Monotonic nanoTime is only meaningful when compared with other nanoTime readings, such as
    // the workload start and end nanos.
    return System.nanoTime();
  }

  public long getFirstWorkloadStartNanos()
  {
    // The time of the first recorded workload init start, used as the run's start mark.
    return getWorkloadEventService().getFirstEventNanos(BenchmarkEventType.BEGIN_WORKLOAD_INIT);
  }


}
