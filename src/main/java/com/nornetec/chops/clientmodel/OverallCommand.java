package com.nornetec.chops.clientmodel;

import com.nornetec.chops.model.ChopsEventSource;

/**
 * Commands on the whole client. Only these two: the broken states ignore every value of this enum.
 */
public enum OverallCommand implements ChopsTrigger {
    START_DISCOVERY,
    CANCEL;

    @Override
    public ChopsEventSource getEventSource() {
        return ChopsEventSource.OVERALL_COMMAND;
    }

    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }
}
