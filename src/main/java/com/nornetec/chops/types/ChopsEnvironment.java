package com.nornetec.chops.types;

/**
 * Where the chops services fetch from. NO_NET keeps the engine off the network.
 */
public enum ChopsEnvironment {
    DEV,
    TEST,
    LIVE,
    LIVE_NO_CACHE,
    NO_NET;

    public boolean isNetUsageAllowed() {
        return this != NO_NET;
    }
}
