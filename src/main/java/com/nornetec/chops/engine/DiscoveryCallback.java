/*
 * Callback through which a discovery run reports its states, problems, progress and findings.
 * DiscoveryState values double as chops triggers tagged with the DISCOVERY_ENGINE source.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.enginemodel.DiscoveryResult;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public interface DiscoveryCallback {

    enum DiscoveryError {
        RESOURCE_NOT_FOUND
    }

    /**
     * COMPLETED and FAILED end a discovery; the others are listed in WORKING_STATES.
     */
    enum DiscoveryState implements ChopsTrigger {
        DISCOVERY_ABOUT_TO_START(false),
        DISCOVERING(false),
        INSTALLED_COMPLETED(false),
        COMPLETED(true),
        FAILED(true);

        /**
         * Must hold exactly the constants built with false: a new non-terminal state has to be
         * added here as well.
         */
        public static final ImmutableSet<DiscoveryState> WORKING_STATES = ImmutableSet.of(
            DISCOVERY_ABOUT_TO_START, DISCOVERING, INSTALLED_COMPLETED
        );

        /**
         * Fixed per constant by its constructor argument and read through isTerminalState.
         */
        private final boolean terminalState;

        DiscoveryState(boolean terminalState) {
            this.terminalState = terminalState;
        }

        public boolean isTerminalState() {
            return terminalState;
        }

        @Override
        public ChopsEventSource getEventSource() {
            // Every discovery state reports the same source, which is not a command.
            return ChopsEventSource.DISCOVERY_ENGINE;
        }

        @Override
        public String toString() {
            return ChopsTriggerCommon.toString(this);
        }
    }

    /**
     * A problem that does not stop the discovery, e.g. the versions manifest could not be fetched.
     */
    void onError(DiscoveryError reason);

    void onStateChange(DiscoveryState state);

    void onFailed();

    /**
     * Installed DLCs, each key mapped to its manifest.
     */
    void onInstalledDlcs(ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> installedDlcs);

    void onDiscoveryProgress(Progress progress);

    /**
     * The result delivered here is of the type that ChopsEngine's startUpdate and startUninstall
     * take as input.
     */
    void onUpdateAnalysisCompleted(DiscoveryResult result);
}
