/*
 * Lists the kinds of update that are reported under the DISCOVERY_UPDATE_INFO event source, and
 * acts as a ChopsTrigger for that source. ROLLBACK, UPDATE, NO_UPDATE and NEW each have a chained
 * twin, linked in both directions by a bidirectional map that isChained and setChained consult.
 * UNKNOWN and UNINSTALL have no twin.
 */
package com.nornetec.chops.enginemodel;

import com.nornetec.chops.clientmodel.ChopsTrigger;
import com.nornetec.chops.clientmodel.ChopsTriggerCommon;
import com.nornetec.chops.model.ChopsEventSource;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public enum UpdateType implements ChopsTrigger {

    UNKNOWN,

    ROLLBACK,

    UPDATE,

    NO_UPDATE,

    NEW,

    /**
     * Chained variants of the update types above.
     */
    ROLLBACK_CHAINED,
    UPDATE_CHAINED,
    NO_UPDATE_CHAINED,
    NEW_CHAINED,

    UNINSTALL,
    ;

    /**
     * Only the three base kinds belong here; NO_UPDATE, the chained variants, UNKNOWN and
     * UNINSTALL are all excluded.
     */
    public static final ImmutableSet<UpdateType> CHANGE = Sets.immutableEnumSet(
            UPDATE, ROLLBACK, NEW);
    /** Maps each update type to its chained variant. */
    private static final ImmutableBiMap<UpdateType, UpdateType> TO_CHAINED = ImmutableBiMap.of(
            ROLLBACK, ROLLBACK_CHAINED,
            UPDATE, UPDATE_CHAINED,
            NO_UPDATE, NO_UPDATE_CHAINED,
            NEW, NEW_CHAINED);

    @Override
    public ChopsEventSource getEventSource() {
        return ChopsEventSource.DISCOVERY_UPDATE_INFO;
    }

    @Override
    public String toString() {
        return ChopsTriggerCommon.toString(this);
    }

    public boolean isChained() {
        return TO_CHAINED.containsValue(this);
    }

    /**
     * Converts between base and chained forms. UPDATE.setChained(true) gives UPDATE_CHAINED, and
     * UPDATE_CHAINED.setChained(false) gives UPDATE. A value already in the requested form is
     * returned unchanged, and so are UNKNOWN and UNINSTALL.
     */
    public UpdateType setChained(boolean chained) {
        return chained && TO_CHAINED.containsKey(this) ?
               TO_CHAINED.get(this) :
               !chained && TO_CHAINED.containsValue(this) ? TO_CHAINED.inverse().get(this) : this;
    }
}
