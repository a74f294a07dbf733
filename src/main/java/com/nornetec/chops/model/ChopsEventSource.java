package com.nornetec.chops.model;

/**
 * Origin of a chops state-machine trigger. Commands come from the user of the client; the rest
 * come from the engine or the client itself.
 */
public enum ChopsEventSource {
    DLC_COMMAND(true),
    OVERALL_COMMAND(true),
    DISCOVERY_ENGINE(false),
    UPDATE_ENGINE(false),
    UNINSTALL_ENGINE(false),
    DISCOVERY_UPDATE_INFO(false),
    CLIENT(false);

    private final boolean command;

    ChopsEventSource(boolean command) {
        this.command = command;
    }

    public boolean isCommand() {
        return command;
    }
}
