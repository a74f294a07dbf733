/*
 * Names the hardware subsystems a result can target, plus shared sets holding all of them or none.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableSet;

public enum ResultTargetSubsystem {
    GPU,
    CPU,
    STORAGE;

    public static final ImmutableSet<ResultTargetSubsystem> ALL = ImmutableSet.copyOf(ResultTargetSubsystem.values());
    public static final ImmutableSet<ResultTargetSubsystem> NONE = ImmutableSet.of();

}
