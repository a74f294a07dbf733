/*
 * Names the command (install, uninstall or unknown) that a DLC state change comes from, as a
 * trigger tagged with the DLC_COMMAND event source.
 */
package com.nornetec.chops.clientmodel;

import com.nornetec.chops.model.ChopsEventSource;

public enum DlcCommand implements ChopsTrigger {
    INSTALL,
    UNINSTALL,
    UNKNOWN;

    @Override
    public ChopsEventSource getEventSource() {
        return ChopsEventSource.DLC_COMMAND;
    }

    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }
}
