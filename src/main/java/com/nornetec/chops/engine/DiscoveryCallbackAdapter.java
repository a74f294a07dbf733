/*
 * Logs each discovery callback it receives and takes no other action, except that it stores the
 * DiscoveryResult passed to onUpdateAnalysisCompleted. A caller reads that result through
 * getResult once the analysis has been reported.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryCallbackAdapter implements DiscoveryCallback {

    /**
     * Null until onUpdateAnalysisCompleted runs. A later call overwrites it, so getResult returns
     * the latest analysis.
     */
    private DiscoveryResult result;
    /**
     * Logs under the DiscoveryCallback interface's name, not this class's name.
     */
    private Logger logger = LoggerFactory.getLogger(DiscoveryCallback.class);

    public DiscoveryCallbackAdapter(){}

    @Override public void onError(DiscoveryError reason) {
        logger.warn("onError reason {}", reason );
    }

    @Override public void onStateChange(DiscoveryState state) {
        logger.info("onStateChange state {}", state );
    }

    @Override public void onFailed() {
        logger.warn("onFailed");
    }

    @Override
    public void onInstalledDlcs(ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> installedDlcs) {
        // Logs only the DLC keys, so the manifests themselves do not reach the log.
        logger.info("onInstalledDlcs installedDlcs {}", installedDlcs.keySet() );
    }

    @Override
    public void onDiscoveryProgress(Progress progress) {
        logger.info("onDiscoveryProgress {}", progress);
    }

    @Override
    public void onUpdateAnalysisCompleted(DiscoveryResult result) {
        this.result = result;
        logger.info("onUpdateAnalysisCompleted: " + result.toString());
    }

    public DiscoveryResult getResult() {
        return result;
    }
}
