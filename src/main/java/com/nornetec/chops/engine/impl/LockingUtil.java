/*
 * Keeps a process-wide set of held ChopsLock values and lets callers check, take and release them.
 * Every method that reads or changes the set is synchronized on the class, so a check and the lock
 * that follows it in one call can't interleave with another caller. Taking locks is
 * all-or-nothing: if any requested lock is already held, none are added. DISCOVERY is the lock
 * that DiscoveryPhase releases when it finishes, and getLocksForDlcKeys builds one lock per DLC
 * key.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockingUtil
{
    private static final Logger log = LoggerFactory.getLogger(LockingUtil.class);

    // lock used at discovery
    public static final ImmutableList<ChopsLock> DISCOVERY = ImmutableList.of(new ChopsLock("<DISCOVERY>"));

    /* Guarded by the class monitor of this utility */
    private static final Set<ChopsLock> ON_GOING_UPDATES = Collections.newSetFromMap(new ConcurrentHashMap<ChopsLock, Boolean>());

    public static synchronized ImmutableSet<ChopsLock> getCurrentLocks()
    {
        // Returns a snapshot, so later lock changes don't show through it.
        return ImmutableSet.copyOf(ON_GOING_UPDATES);
    }

    public static synchronized void throwIfLocked(final Collection<ChopsLock> lockNames)
    {
        // Throws when any of the given locks is held; an empty collection never throws.
        final ImmutableSet<ChopsLock> intersection = getCurrentOverlappingLocks(lockNames);
        if (intersection.size() > 0)
        {
            throw new RuntimeException(intersection.toString() + " is locked when it shouldn't be in lock container instance {}");
        }
    }

    public static synchronized ImmutableSet<ChopsLock> getCurrentOverlappingLocks(final Collection<ChopsLock> lockNames)
    {
        // The input is copied into a set first, so duplicates count once, and the result is a copy
        // rather than a live view.
        return ImmutableSet.copyOf(Sets.intersection(ImmutableSet.copyOf(lockNames), ON_GOING_UPDATES));
    }

    public static synchronized void throwIfAnyLocks()
    {
        if (ON_GOING_UPDATES.size() > 0)
        {
            throw new RuntimeException(ON_GOING_UPDATES + " is locked when no locks should be present");
        }
    }

    public static synchronized void globalChopsLockIfNoOtherLocksOrThrow(final ImmutableList<ChopsLock> discovery)
    {
        // Both steps run under the class monitor, which is re-entered by the inner calls, so no
        // other lock can be taken between the check and the lock.
        throwIfAnyLocks();
        globalChopsLockOrThrow(discovery);
    }

    public static synchronized boolean globalChopsLockCheckNotLockedAndLock(final Collection<ChopsLock> mustBeUnlocked, final Collection<ChopsLock> toLock)
    {
        boolean locked = false;
        // The locks to check and the locks to take can differ, which lets a caller take one lock
        // only while another is free; on conflict this returns false instead of throwing.
        final ImmutableSet<ChopsLock> intersection = getCurrentOverlappingLocks(mustBeUnlocked);
        if (intersection.size() > 0)
        {
            log.warn("Can't lock {}, because {} is locked in lock container instance {}", toLock, intersection, System.identityHashCode(ON_GOING_UPDATES));
        }
        else
        {
            locked = globalChopsLock(toLock);
        }

        return locked;
    }

    public static synchronized void globalChopsUnlock(final Collection<ChopsLock> locksAnyContainer)
    {
        ImmutableList<ChopsLock> locks = ImmutableList.copyOf(locksAnyContainer);
        log.info("Unlocking {} in lock container instance {}", locks, System.identityHashCode(ON_GOING_UPDATES));
        for (final ChopsLock lock : locks)
        {
            // remove returns false for a lock that isn't held; that is only logged, and the loop
            // goes on with the rest.
            if (!ON_GOING_UPDATES.remove(lock))
            {
                log.warn("Could not clear on going flag {}", lock);
            }
        }
    }

    public static synchronized boolean globalChopsLock(final Collection<ChopsLock> locksAnyCollection)
    {
        boolean locked = false;
        ImmutableList<ChopsLock> locks = ImmutableList.copyOf(locksAnyCollection);
        // Example: if {X} is held, locking [X, Y] fails and Y is not added either.
        final ImmutableSet<ChopsLock> intersection = getCurrentOverlappingLocks(locks);
        if (intersection.size() > 0)
        {
            log.warn("Failed to lock {}, already locked {}, in lock container instance {}", locks, intersection, System.identityHashCode(ON_GOING_UPDATES));
        }
        else
        {
            ON_GOING_UPDATES.addAll(locks);
            log.info("Locked {} in lock container instance {}", locks, System.identityHashCode(ON_GOING_UPDATES));
            locked = true;
        }

        return locked;
    }

    /**
     * Needs no synchronization because it only builds values; it makes one lock per key, in input
     * order, named by the key's product binding.
     */
    public static ImmutableList<ChopsLock> getLocksForDlcKeys(final Collection<ChopsDlcKey> dlcKeys)
    {
        final ImmutableList.Builder<ChopsLock> locks = new ImmutableList.Builder<>();
        for (final ChopsDlcKey key : dlcKeys)
        {
            locks.add(new ChopsLock(key.getChopsDlcToProductBindingKey().toString()));
        }
        return locks.build();
    }

    public static void globalChopsLockOrThrow(final Collection<ChopsLock> locks)
    {
        // Turns the boolean failure of globalChopsLock into a RuntimeException.
        if (!globalChopsLock(locks))
        {
            throw new RuntimeException("Failed to lock " + locks);
        }
    }
}
