/*
 * Triggers raised by the client itself; each reports the CLIENT source, which is not a command,
 * and prints through the shared trigger formatting.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;

/**
 * Triggers the client fires at its own overall machine.
 */
public enum ChopsClientTrigger implements ChopsTrigger {
    IMMEDIATE,
    ENGINE_SHUTDOWN_OVER,
    CHOPS_BROKE,
    START_DLC_WORK,
    DLC_WORK_OVER;

    @Override
    public ChopsEventSource getEventSource() {
        // The same source for every constant.
        return ChopsEventSource.CLIENT;
    }

    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }
}
