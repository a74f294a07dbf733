/*
 * Runs one discovery pass: it reports the installed DLC manifests, tries to fetch the product's
 * versions manifest over the network, then scans the side-loadable packages, and collects every
 * result in one DiscoveryResult that goes to the callback at the end. run wraps actualRun so that
 * any throwable is recorded through setError, releases LockingUtil.DISCOVERY in a finally block,
 * and only then sends the final callbacks. Two progress models, one for side-loading sized by the
 * files' total length and one for the online fetch, both call reportSpeed on each sample, so the
 * listener gets one combined progress figure.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.enginemodel.SideLoadablePackage;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.CombinedProgress;
import com.nornetec.chops.progress.UpdateProgressModel;
import com.nornetec.chops.progress.UpdateProgressSample;
import com.nornetec.chops.service.ManifestFetcherService;
import com.nornetec.chops.service.UpdateStateService;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryPhase implements Runnable
{
    private static final Logger log = LoggerFactory.getLogger(DiscoveryPhase.class);

    private final ChopsEnvironment environment;
    private final DiscoveryResult discoveryResult;
    private final UpdateStateService updateStateService;
    private final DiscoveryCallback callback;
    private final ChopsProductManifestKey currentProductVersion;
    private final ManifestFetcherService manifestFetcherService;
    private CombinedProgress combinedProgress;

    private UpdateProgressModel sideloadUpdateModel;
    private UpdateProgressModel onlineDiscoveryUpdateModel;

    /**
     * Both of these are set by setError on the first failure only; a null finalState after
     * actualRun means it returned normally.
     */
    private DiscoveryCallback.DiscoveryState finalState;
    private Throwable finalException;

    public DiscoveryPhase(ChopsEnvironment environment, ChopsProductManifestKey currentProductVersion, DiscoveryCallback callback, UpdateStateService localChopsFileScanner, ManifestFetcherService manifestFetcherService)
    {
        this.updateStateService = localChopsFileScanner;
        this.currentProductVersion = currentProductVersion;
        this.discoveryResult = new DiscoveryResult(currentProductVersion);
        this.callback = callback;
        this.manifestFetcherService = manifestFetcherService;
        this.environment = environment;
    }

    @Override
    public void run()
    {
        try
        {
            // InterruptedException and every other throwable both end as FAILED; only the log
            // message tells them apart.
            actualRun();
        }
        catch (InterruptedException e)
        {
            log.warn("Discovery cancelled", e);
            setError(DiscoveryCallback.DiscoveryState.FAILED, e);
        }
        catch (Throwable t)
        {
            log.warn("Discovery failed", t);
            setError(DiscoveryCallback.DiscoveryState.FAILED, t);
        }
        finally
        {
            // The unlock runs before any final callback, so listeners that react to completion can
            // already take the discovery lock again.
            LockingUtil.globalChopsUnlock(LockingUtil.DISCOVERY);
        }

        try
        {
            if (this.finalState == null)
            {
                this.finalState = DiscoveryCallback.DiscoveryState.COMPLETED;
            }

            // The result is delivered even after a failure and holds whatever was stored before
            // the error.
            callback.onUpdateAnalysisCompleted(discoveryResult);

            // COMPLETED is sent in every case; a failure is signalled only by the extra onFailed
            // call that follows.
            callback.onStateChange(DiscoveryCallback.DiscoveryState.COMPLETED);
            if (this.finalState != DiscoveryCallback.DiscoveryState.COMPLETED)
            {
                callback.onFailed();
            }
        }
        catch (Throwable t)
        {
            // Catching here keeps an exception thrown by a listener from leaving run.
            log.error("Final callbacks failed", t);
        }
        log.info("DiscoveryPhase.run() done");
    }

    /**
     * Keeps only the first state and exception if it is called more than once. The preconditions
     * reject a COMPLETED or null state and a null throwable, and also reject a call made after
     * success has been recorded.
     */
    private void setError(DiscoveryCallback.DiscoveryState state, Throwable t)
    {
        Preconditions.checkArgument(state != DiscoveryCallback.DiscoveryState.COMPLETED);
        Preconditions.checkArgument(t != null);
        Preconditions.checkArgument(state != null);
        Preconditions.checkState(this.finalState != DiscoveryCallback.DiscoveryState.COMPLETED);
        if (this.finalState == null)
        {
            this.finalState = state;
        }
        if (this.finalException == null)
        {
            this.finalException = t;
        }
    }

    private void actualRun() throws IOException, InterruptedException
    {
        log.info("DiscoveryPhase.run() starting");

        callback.onStateChange(DiscoveryCallback.DiscoveryState.DISCOVERING);

        ChopsVersionsKey versionsKey = new ChopsVersionsKey(currentProductVersion.getProduct());

        ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> localDlcs = updateStateService.getInstalledManifests();
        // Installed manifests are stored before any network access, so they are still present when
        // discovery turns out to be offline.
        discoveryResult.storeCurrentlyInstalledDlcs(localDlcs);

        callback.onInstalledDlcs(localDlcs);
        callback.onStateChange(DiscoveryCallback.DiscoveryState.INSTALLED_COMPLETED);

        {
            // The side-load model's total is the sum of the side-loadable files' lengths; for
            // example, files of 300 and 700 bytes give 1000.
            long totalInstallBytes = 0;

            for (File file : updateStateService.getSideLoadableFiles(currentProductVersion))
            {
                totalInstallBytes += file.length();
            }

            sideloadUpdateModel = new UpdateProgressModel(totalInstallBytes)
            {
                @Override
                protected void onSample()
                {
                    reportSpeed();
                }
            };
            // The online fetch has no known size, so this model uses a fixed total that the timer
            // below fills step by step.
            onlineDiscoveryUpdateModel = new UpdateProgressModel(10000)
            {
                @Override
                protected void onSample()
                {
                    reportSpeed();
                }
            };
        }

        Timer timer = new Timer();
        try
        {
            // This exception is caught by the RuntimeException handler below, so a NO_NET
            // environment follows the same offline path as a failed fetch.
            if (this.environment == ChopsEnvironment.NO_NET)
            {
                throw new RuntimeException("Networking not allowed, running under NO_NET environment");
            }

            // advance the online progress by 5% of the remainder every second while the fetch runs
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // If the sample follows each step, the first tick adds 500 of the 10000, the
                    // next adds 475 of the 9500 left, and the next adds 451 after truncation; the
                    // steps shrink and never reach the total, so completeRemaining fills the rest.
                    onlineDiscoveryUpdateModel.onProcessedBytes((long) (onlineDiscoveryUpdateModel.getReadySample().getRemainingBytes() * 0.05));
                }
            }, 0, 1000);

            ChopsVersions versions = manifestFetcherService.findManifest(versionsKey);

            // Cancelling right after the fetch stops the ticks before the manifest is stored;
            // repeating the cancel in catch and finally does no harm.
            timer.cancel();

            discoveryResult.storeManifest(versions);
        }
        catch (RuntimeException e)
        {
            // Only unchecked exceptions are handled here; checked ones leave actualRun, and run
            // records them as FAILED.
            timer.cancel();
            // The failure is not fatal: discovery goes on with the side-loaded packages and marks
            // the result offline.
            discoveryResult.setOffline(true);
            log.warn("Could not fetch versions manifest. We are probably not connected to the network.", e);
            // non-fatal error, but inform the front-end
            callback.onError(DiscoveryCallback.DiscoveryError.RESOURCE_NOT_FOUND);
        }
        finally
        {
            timer.cancel();
        }

        // This fills the online model whether or not the fetch succeeded, so its part of the
        // progress is full before the side-load scan starts.
        onlineDiscoveryUpdateModel.completeRemaining();
        // The scan advances sideloadUpdateModel as it reads, and completeRemaining then fills any
        // remainder.
        List<SideLoadablePackage> sideLoadablePackages = updateStateService.getSideLoadablePackages(sideloadUpdateModel, this.currentProductVersion);
        sideloadUpdateModel.completeRemaining();

        log.info("sideloadable local packages {}", sideLoadablePackages);

        for (SideLoadablePackage sideLoadablePackage : sideLoadablePackages)
        {
            discoveryResult.storeManifestFromSideloadable(sideLoadablePackage);
        }
    }

    private void reportSpeed()
    {
        UpdateProgressSample sideloadSample = sideloadUpdateModel.getReadySample();
        UpdateProgressSample onlineSample = onlineDiscoveryUpdateModel.getReadySample();

        // Called from both models' onSample, which can run on the timer thread. Each call sends
        // the latest samples of both models together.
        callback.onDiscoveryProgress(new CombinedProgress(sideloadSample, onlineSample, 0.5f));
    }
}
