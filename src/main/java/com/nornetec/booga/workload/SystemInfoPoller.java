/*
 * Polls device hardware state on a single daemon thread, with a one-second gap between polls, and
 * forwards each snapshot as JSON to a workload event service. startHardwareBroadcast schedules
 * pollingOperation. On its first run, pollingOperation creates and resumes the system info
 * service; on every run it refreshes the service, logs battery and per-CPU core frequencies, and
 * serializes the result. pause stops the service and shuts down the executor. resume restarts both
 * only if an earlier poll already created the service.
 */
package com.nornetec.booga.workload;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.booga.services.IWorkloadEventService;
import com.nornetec.booga.services.SystemInfoService;
import com.nornetec.booga.services.impl.SystemInfoServiceImpl;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoPoller
{
    private final static Logger logger = LoggerFactory.getLogger(SystemInfoPoller.class);
    /**
     * One mapper is shared by all instances for turning each snapshot into JSON.
     */
    private final static ObjectMapper mapper = new ObjectMapper();

    /**
     * This is the number of seconds between the end of one poll and the start of the next, as
     * passed to scheduleWithFixedDelay.
     */
    private static final int POLLING_INTERVAL = 1;

    private final Context context;
    private final IWorkloadEventService workloadEventService;
    /**
     * The service is created on the polling thread but read by pause and resume on the caller's
     * thread, hence volatile. It stays null until the first poll runs.
     */
    private volatile SystemInfoService systemInfoService;
    /**
     * Incremented on the polling thread and read only for log messages.
     */
    private int broadcastCounter;

    /**
     * Null means not polling. startHardwareBroadcast only creates an executor while this is null,
     * and pause resets it to null after shutdown.
     */
    private ScheduledThreadPoolExecutor hwPollingExecutors;
    private final Runnable pollingOperation = new Runnable()
    {
        @Override
        public void run()
        {
            sendHardwareBroadcast();
        }
    };

    private final ThreadFactory threadFactory = new ThreadFactory()
    {
        @Override
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "hw-polling-thread");
            // A daemon thread keeps the polling thread from holding the process alive.
            t.setDaemon(true);
            return t;
        }
    };

    public SystemInfoPoller(Context context, IWorkloadEventService workloadEventService)
    {
        this.context = context;
        this.workloadEventService = workloadEventService;
    }

    /**
     * Calling this twice only logs a message. The first poll runs at once because the initial
     * delay is 0.
     */
    protected void startHardwareBroadcast()
    {
        if (hwPollingExecutors == null)
        {
            // There is one worker thread, so polls never overlap.
            hwPollingExecutors = new ScheduledThreadPoolExecutor(1, threadFactory);
            hwPollingExecutors.scheduleWithFixedDelay(pollingOperation, 0, POLLING_INTERVAL, TimeUnit.SECONDS);
        }
        else
        {
            logger.info("hardware broadcast already started");
        }
    }

    /**
     * Throwable is caught because ScheduledThreadPoolExecutor cancels all later runs of a periodic
     * task that throws, so one failed poll would otherwise end polling for good.
     */
    private void sendHardwareBroadcast()
    {
        try
        {
            createSystemInfoService();

            SystemInfo systemInfo = systemInfoService.refresh();

            sendHardwareBroadcast(systemInfo);
        }
        catch (Throwable t)
        {
            logger.error("Sending system info broadcast failed", t);
        }
    }

    private void createSystemInfoService()
    {
        if (systemInfoService == null)
        {
            logger.info("Creating system info service");
            systemInfoService = new SystemInfoServiceImpl(context);
            systemInfoService.resume();
        }
    }

    /**
     * Serialization errors propagate to the caller. The JSON is built and sent only when a
     * workload event service was given.
     */
    protected void sendHardwareBroadcast(SystemInfo systemInfo) throws JsonProcessingException {
        logger.info("Sending system info broadcast {}, battery: {}", broadcastCounter , systemInfo.getBattery());

        // log core frequencies of each cpu
        int cpuIndex = 1;
        // CPU numbers in the log start at 1.
        for (CpuData cpuData : systemInfo.getCpus()) {
            logger.debug("cpu #" + cpuIndex + " corefrequencies:");
            String freqsString = "";
            for (int freq : cpuData.getCoreFrequenciesHz()) {
                freqsString += freq + " ";
            }
            logger.debug(freqsString);
            logger.debug("avg of corefrequencies: " + cpuData.getAvgOfCoreFrequenciesMhz());
            cpuIndex++;
        }

        // The counter also increases when no event service is set, so it counts logged snapshots
        // rather than delivered ones.
        ++broadcastCounter;

        if( workloadEventService != null )
        {
            String json = mapper.writeValueAsString(systemInfo);
            workloadEventService.receiveSystemInfoEvent(json);
        }
    }

    /**
     * The service is paused before the executor shuts down. shutdown lets a poll already running
     * finish, but no further runs start. Nulling the field lets startHardwareBroadcast build a new
     * executor later.
     */
    public void pause()
    {
        logger.info("Stopping. Broadcasts sent:{}", broadcastCounter);

        if (systemInfoService != null)
        {
            systemInfoService.pause();
        }

        if (hwPollingExecutors != null)
        {
            hwPollingExecutors.shutdown();
            logger.info("Executor shutdown");
            hwPollingExecutors = null;
        }
    }

    /**
     * If no poll ever ran, systemInfoService is still null, so this only logs and polling is not
     * restarted.
     */
    public void resume()
    {
        logger.info("Resuming. Broadcasts sent:{}", broadcastCounter);

        if( systemInfoService != null )
        {
            systemInfoService.resume();
            startHardwareBroadcast();
        }
    }

}
