/*
 * Runs discovery, update and uninstall work on a background thread pool, with one Runnable phase
 * per request or per dlc chain. The constructor builds the JSON, manifest fetching and chunk
 * hashing services from the environment's config. Each start method then ensures a live executor,
 * takes a LockingUtil lock, tells the callback the work is about to start, and only then submits
 * the phases. All public entry points are synchronized on the engine, so executor creation,
 * locking and submission from different callers do not interleave. shutdown drops the executor,
 * and the next start call builds a fresh one.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.engine.ChopsEngine;
import com.nornetec.chops.engine.DiscoveryCallback;
import com.nornetec.chops.engine.UninstallCallback;
import com.nornetec.chops.engine.UpdateCallback;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.service.ChopsServiceConfig;
import com.nornetec.chops.service.ChunkHashService;
import com.nornetec.chops.service.JsonService;
import com.nornetec.chops.service.impl.ChunkHashServiceImpl;
import com.nornetec.chops.service.impl.FileSystemUpdateStateService;
import com.nornetec.chops.service.impl.ManifestFetcherServiceImpl;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.util.ChopsServiceConfigFactory;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChopsEngineImpl implements ChopsEngine {

    private static final Logger log = LoggerFactory.getLogger(ChopsEngine.class);

    private volatile ThreadPoolExecutor chopsEngineExecutor;

    private final File filestorePath;
    private final ChopsEnvironment environment;

    private final ChopsProductManifestKey currentProductVersion;

    private final File sideloadPath;

    private final ChopsServiceConfig serviceConfig;
    private final JsonService jsonService;
    private ManifestFetcherServiceImpl manifestFetcherService;
    private final ChunkHashService chunkHashService;

    public ChopsEngineImpl(ChopsEnvironment environment, ChopsProductManifestKey currentProductVersion, File installPath, File sideloadPath, int timeout, TimeUnit timeUnit) {
        ChopsServiceConfigFactory.getChopsServiceConfig(environment);
        this.currentProductVersion = currentProductVersion;
        this.filestorePath = installPath;
        this.environment = environment;
        // Without an explicit sideload directory, "packages" below the install path is used.
        if (sideloadPath == null) {
            this.sideloadPath = new File(installPath, "packages");
        }
        else {
            this.sideloadPath = sideloadPath;
        }

        this.serviceConfig = ChopsServiceConfigFactory.getChopsServiceConfig(environment);

        jsonService = new JsonService(serviceConfig);
        manifestFetcherService = new ManifestFetcherServiceImpl(serviceConfig, jsonService, timeout, timeUnit);
        chunkHashService = new ChunkHashServiceImpl();
    }

    /**
     * Only phases created after this call get the new fetcher; phases already submitted keep the
     * instance they were constructed with.
     */
    public void setManifestFetcherService(ManifestFetcherServiceImpl manifestFetcherService) {
        this.manifestFetcherService = manifestFetcherService;
    }

    public ManifestFetcherServiceImpl getManifestFetcherService() {
        return manifestFetcherService;
    }


    @Override
    public synchronized void startDiscovery(DiscoveryCallback callback) {
        secureExecutor();
        LockingUtil.globalChopsLockIfNoOtherLocksOrThrow(LockingUtil.DISCOVERY);
        callback.onStateChange(DiscoveryCallback.DiscoveryState.DISCOVERY_ABOUT_TO_START);
        chopsEngineExecutor.execute(new DiscoveryPhase(environment, currentProductVersion, callback, new FileSystemUpdateStateService(filestorePath, sideloadPath, jsonService, chunkHashService), manifestFetcherService));
    }

    /**
     * Waits up to 1 second for queued and running tasks, then interrupts them with shutdownNow and
     * waits up to 30 more seconds. Returns true only when the pool terminated in one of those
     * waits. An interrupt while waiting yields false, with the thread's interrupt flag set again.
     */
    boolean shutdownAndAwaitTermination(ExecutorService pool) {
        boolean terminated = false;

        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(30, TimeUnit.SECONDS)) {
                    log.error("Pool did not terminate");
                } else {
                    terminated = true;
                }
            } else {
                terminated = true;
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();

            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }

        return terminated;
    }

    @Override
    public synchronized boolean isShutdown() {
        // Null is the shut-down state, since shutdown clears the field and secureExecutor
        // recreates it on the next start.
        return chopsEngineExecutor == null;
    }

    @Override
    public synchronized boolean shutdown() {
      log.debug("chops shutdown requested");
      boolean status = true;
      if (!isShutdown()) {
        ThreadPoolExecutor shutdown = chopsEngineExecutor;
        // The field is cleared before waiting, so isShutdown is true at once and a later start
        // call gets a new pool instead of the one being drained.
        chopsEngineExecutor = null;
        status = shutdownAndAwaitTermination(shutdown);
      }
      log.info("chops shutdown completed. clean: " + status);
      return status;
    }

    @Override
    public synchronized ImmutableSet<ChopsDlcKey> startUninstall(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToUninstall, UninstallCallback callback) {
        secureExecutor();
        ArrayList<Runnable> runnables = new ArrayList<Runnable>();
        TreeSet<ChopsDlcKey> beingUninstalled = new TreeSet<ChopsDlcKey>();
        TreeSet<ChopsDlcKey> chainRoots = new TreeSet<ChopsDlcKey>();
        for (ChopsDlcKey dlcKey : dlcsToUninstall) {
            if (beingUninstalled.contains(dlcKey)) {
                log.info("Skipping dlc that was specified for uninstall, but is redundant (dlc chain maybe?): {}", dlcKey);
                continue;
            }
            ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> chain = discoveryResult.getDlcChain(dlcKey);
            chainRoots.add(dlcKey);

            UninstallPhase uninstallPhase = new UninstallPhase(discoveryResult, chain.keySet(), callback, filestorePath);
            runnables.add(uninstallPhase);

            beingUninstalled.addAll(chain.keySet());
        }
        // Every key that is not skipped adds one phase and the first key is never skipped, so an
        // empty list means an empty input. Nothing is locked or announced then.
        if (runnables.size() == 0) {
            log.warn("No uninstall operations to perform");
        }
        else {
            if (!LockingUtil.globalChopsLockCheckNotLockedAndLock(LockingUtil.DISCOVERY, LockingUtil.getLocksForDlcKeys(beingUninstalled))) {
                log.warn("Locking failed, refusing to run uninstall.");
                return ImmutableSet.of();
            }
            callback.onStateChange(ImmutableSet.copyOf(beingUninstalled), UninstallCallback.UninstallState.UNINSTALL_ABOUT_TO_START);
            for (Runnable r : runnables) {
                chopsEngineExecutor.execute(r);
            }
        }

        return ImmutableSet.copyOf(chainRoots);
    }



    @Override
    public synchronized ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToDownload, UpdateCallback updateCallback) {
        return startUpdate(discoveryResult, dlcsToDownload, updateCallback, false);
    }

    @Override
    public synchronized ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToDownload, UpdateCallback updateCallback, boolean recheckIntegrity) {
        secureExecutor();
        ArrayList<Runnable> runnables = new ArrayList<Runnable>();
        TreeSet<ChopsDlcKey> beingUpdated = new TreeSet<ChopsDlcKey>();
        TreeSet<ChopsDlcKey> chainRoots = new TreeSet<ChopsDlcKey>();
        ChopsDlcKey mainDlcKey = null;
        for (ChopsDlcKey dlcKey : dlcsToDownload) {
            // A key is skipped only when a chain collected earlier in this loop contained it, so
            // the number of phases depends on the collection's order. With A before B and B in A's
            // chain, one phase runs; with B first, both run unless B's chain contains A.
            if (beingUpdated.contains(dlcKey)) {
                log.info("Skipping dlc that was specified for update, but is redundant (dlc chain maybe?): {}", dlcKey);
                continue;
            }
            ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> chain = discoveryResult.getDlcChain(dlcKey);
            ChopsDlcKey chainRoot = dlcKey;
            chainRoots.add(chainRoot);

            if (mainDlcKey == null) {
                mainDlcKey = dlcKey;
            }
            if (discoveryResult.isSideloadable(chain.keySet())) {
                log.info("installing as sideloaded: {}", chain.keySet());
                runnables.add(new SideLoadingUpdatePhase(new FileSystemUpdateStateService(filestorePath, sideloadPath, jsonService, chunkHashService), updateCallback, chain.keySet(), discoveryResult));
                beingUpdated.addAll(chain.keySet());
            } else  {
                log.info("installing from repository: {}", chain.keySet());
                UpdatePhase updatePhase = new UpdatePhase(environment, serviceConfig, new FileSystemUpdateStateService(filestorePath, sideloadPath, jsonService, chunkHashService), manifestFetcherService, chunkHashService, updateCallback, chain.keySet(), discoveryResult, recheckIntegrity);
                beingUpdated.addAll(chain.keySet());
                runnables.add(updatePhase);
            }
        }
        if (runnables.size() == 0) {
            log.warn("No update operations to perform");
        }
        else {
            // The lock covers every key in the collected chains, not only the roots. It is taken
            // before the callback is told or any phase is queued, so a refused lock leaves nothing
            // running.
            if (!LockingUtil.globalChopsLockCheckNotLockedAndLock(LockingUtil.DISCOVERY, LockingUtil.getLocksForDlcKeys(beingUpdated))) {
                log.warn("Locking failed, refusing to run update.");
                return ImmutableSet.of();
            }
            updateCallback.onStateChange(ImmutableSet.copyOf(beingUpdated), UpdateCallback.UpdateState.UPDATE_ABOUT_TO_START);
            for (Runnable r : runnables) {
                chopsEngineExecutor.execute(r);
            }
        }
        return ImmutableSet.copyOf(chainRoots);
    }

    /**
     * Creates the pool when none exists or the old one was shut down. Core size 0 lets idle
     * workers end after 10 seconds. The threads are daemons, so they do not keep the JVM alive,
     * and the counter names them chops-pool-1, chops-pool-2 and so on.
     */
    private synchronized void secureExecutor() {
        if (chopsEngineExecutor == null || chopsEngineExecutor.isShutdown()) {
            chopsEngineExecutor = new ThreadPoolExecutor(0, 5,
                        10L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new ThreadFactory() {
                            private final AtomicInteger i = new AtomicInteger();
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread t = new Thread(r, "chops-pool-" + i.incrementAndGet());
                                t.setDaemon(true);
                                return t;
                            }
                        },
                        new ThreadPoolExecutor.AbortPolicy());

        }
    }
}
