/*
 * Raises WORKLOAD_WATCHDOG_FIRED on the benchmark run activity unless cancelWatchdog is called
 * within eight seconds of startWatchdog. A non-null handler marks an armed watchdog. Firing and
 * cancelling both clear it, so the watchdog can be armed again afterwards.
 */
package com.nornetec.booga.workload;

import android.os.Handler;

import com.nornetec.arielle.bmrun.BmRunFsmEventType;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Watchdog
{
    protected static final Logger log = LoggerFactory.getLogger(Watchdog.class);

    // watchdog is 8 seconds.
    private final static int WATCHDOG_DELAY = 8 * 1000;
    /**
     * The handler is non-null exactly while armed. It is created in startWatchdog, so it posts to
     * the Looper of the calling thread, which must have one.
     */
    private volatile Handler watchdogHandler;
    private final Runnable watchdogTriggerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            log.info("watchdogTriggerRunnable tripped");

            // The handler is cleared before the event is raised, so code handling the event may
            // start the watchdog again without failing its precondition.
            watchdogHandler = null;
            runActivity.processFsmEvent(BmRunFsmEventType.WORKLOAD_WATCHDOG_FIRED);
        }
    };

    private BaseBenchmarkRunActivity runActivity;


    public Watchdog(BaseBenchmarkRunActivity runActivity)
    {
        this.runActivity = runActivity;
    }

    public void startWatchdog()
    {
        // This throws IllegalStateException if the watchdog is already armed; cancel it first to
        // restart.
        Preconditions.checkState(!isActive());

        log.info("Scheduling watchdog event in {} ms.", WATCHDOG_DELAY);

        //enqueue FSM event that will set off watchdog in WATCHDOG_DELAY ms
        watchdogHandler = new Handler();
        watchdogHandler.postDelayed(watchdogTriggerRunnable, WATCHDOG_DELAY);
    }

    public void cancelWatchdog()
    {
        log.info("cancelWatchdog called, active {}", isActive());

        //cancel firing of watchdogTriggerRunnable.
        if (watchdogHandler != null)
        {
            watchdogHandler.removeCallbacks(watchdogTriggerRunnable);
            watchdogHandler = null;
        }
    }

    public boolean isActive()
    {
        return watchdogHandler != null;
    }

}
