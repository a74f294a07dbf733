/*
 * Defines the events an update run reports for a collection of DLCs: state changes, progress,
 * failure, and the outcome of deleting files replaced under new names. UpdateState values act as
 * triggers from the update engine. They split into working stages and the terminal states
 * UPDATE_NOT_POSSIBLE, COMPLETED and CANCELLED.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.io.File;

public interface UpdateCallback {

    enum DownloadProblem {
        LENGTH_MISMATCH, CHECKSUM_MISMATCH, DOWNLOAD_FAILED
    }

    enum UpdateState implements ChopsTrigger {
        UPDATE_ABOUT_TO_START(false),
        ANALYZING_INSTALLATION(false),
        DOWNLOADING_AND_UPDATING(false),
        ANALYZING_UPDATE_JOBS(false),
        UPDATING(false),
        REMOVING_OLD_FILES(false),
        UPDATE_NOT_POSSIBLE(true),
        COMPLETED(true),
        CANCELLED(true);

        /**
         * Holds exactly the six constants built with terminalState false, so every UpdateState is
         * either in this set or terminal.
         */
        public static final ImmutableSet<UpdateState> WORKING_STATES = ImmutableSet.of(
            UPDATE_ABOUT_TO_START, ANALYZING_INSTALLATION, DOWNLOADING_AND_UPDATING, ANALYZING_UPDATE_JOBS, UPDATING,
            REMOVING_OLD_FILES
        );

        private final boolean terminalState;

        UpdateState(boolean terminalState) {
            this.terminalState = terminalState;
        }

        public boolean isTerminalState() {
            return terminalState;
        }

        /**
         * Tags these states with UPDATE_ENGINE, in contrast to DLC_COMMAND for DlcCommand, so that
         * consumers of ChopsTrigger can tell the two sources apart.
         */
        @Override
        public ChopsEventSource getEventSource() {
            return ChopsEventSource.UPDATE_ENGINE;
        }

        @Override
        public String toString() {
            return ChopsTriggerCommon.toString(this);
        }
    }

    void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs,
                       UpdateState state);

    void onUpdateProgress(ImmutableCollection<ChopsDlcKey> dlcs,
                          Progress progress);

    /**
     * Takes any Throwable, not only an IOException as UninstallCallback.onUninstallFailed does.
     */
    void onUpdateFailed(ImmutableCollection<ChopsDlcKey> dlcs,
                        Throwable t);

    /**
     * Indicates failure to delete a file that is now replaced by a file with different name.
     */
    void onLegacyFileDeleteFailed(ImmutableCollection<ChopsDlcKey> dlcs, File file);

    /**
     * Indicates successful deletion of a file that is now replaced by a file with different name.
     */
    void onLegacyFileDeleteSucceeded(ImmutableCollection<ChopsDlcKey> dlcs, File file);
}
