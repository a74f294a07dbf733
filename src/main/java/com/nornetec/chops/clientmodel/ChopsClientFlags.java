package com.nornetec.chops.clientmodel;

/**
 * Options of the chops client.
 */
public enum ChopsClientFlags {
    /**
     * Listeners are called on the firing thread instead of the publisher's own thread.
     */
    SEND_CHOPS_STATE_IN_SAME_THREAD,
    /**
     * A command the current state cannot take is logged and dropped instead of breaking chops.
     */
    IGNORE_COMMANDS_IN_WRONG_STATE,
    /**
     * A DLC command for a DLC without a machine is logged and dropped.
     */
    IGNORE_COMMANDS_ON_UNKNOWN_DLCS,
    /**
     * Engine locks still held on entering an idle state are only logged.
     */
    IGNORE_ENGINE_LOCKS_ON_IDLE_TRANSITION
}
