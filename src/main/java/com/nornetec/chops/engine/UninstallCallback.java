/*
 * Callback through which an uninstall reports its states, per-file progress and failures. Every
 * method names the DLC keys concerned. UninstallState values double as chops triggers tagged with
 * the UNINSTALL_ENGINE source.
 */
package com.nornetec.chops.engine;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;
import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;

public interface UninstallCallback {

    enum UninstallError {
        COULD_NOT_DELETE
    }

    /**
     * FAILED, PREMATURE_EXIT and COMPLETED end an uninstall; the others are listed in
     * WORKING_STATES.
     */
    enum UninstallState implements ChopsTrigger {
        UNINSTALL_ABOUT_TO_START(false),
        ANALYZING_INSTALLATION(false),
        FAILED(true),
        PREMATURE_EXIT(true),
        COMPLETED(true);

        /**
         * Must hold exactly the constants built with false; a new working state has to be listed
         * here too.
         */
        public static final ImmutableSet<UninstallState> WORKING_STATES = ImmutableSet.of(
            UNINSTALL_ABOUT_TO_START, ANALYZING_INSTALLATION
        );

        private final boolean terminalState;

        UninstallState(boolean terminalState) {
            this.terminalState = terminalState;
        }

        public boolean isTerminalState() {
            return terminalState;
        }

        @Override
        public ChopsEventSource getEventSource() {
            // Every uninstall state reports this same source, which is not a command.
            return ChopsEventSource.UNINSTALL_ENGINE;
        }

        @Override
        public String toString() {
            return ChopsTriggerCommon.toString(this);
        }
    }

    void onStateChange(ImmutableCollection<ChopsDlcKey> dlcs, UninstallState state);

    /**
     * Progress is reported per file, as the file name plus its index among count files.
     */
    void onProgress(ImmutableCollection<ChopsDlcKey> dlcs, String filename, int index, int count);

    /**
     * A per-file problem, with the same file position as onProgress and the kind of error.
     */
    void onError(ImmutableCollection<ChopsDlcKey> dlcs, String filename, int index, int count, UninstallError error);

    /**
     * Failure of the whole uninstall, carrying the IOException rather than a file position.
     */
    void onUninstallFailed(ImmutableCollection<ChopsDlcKey> dlcs, IOException e);
}
