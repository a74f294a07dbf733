package com.nornetec.chops.engine;

import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

/**
 * Runs discovery, update and uninstall phases and reports them through callbacks.
 */
public interface ChopsEngine {

    void startDiscovery(DiscoveryCallback callback);

    boolean isShutdown();

    /**
     * Stops the running phases. Returns true if they all ended.
     */
    boolean shutdown();

    /**
     * @return the keys that start a chain, or an empty set if nothing was started.
     */
    ImmutableSet<ChopsDlcKey> startUninstall(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToUninstall, UninstallCallback callback);

    ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToDownload, UpdateCallback updateCallback);

    ImmutableSet<ChopsDlcKey> startUpdate(DiscoveryResult discoveryResult, ImmutableCollection<ChopsDlcKey> dlcsToDownload, UpdateCallback updateCallback, boolean recheckIntegrity);
}
