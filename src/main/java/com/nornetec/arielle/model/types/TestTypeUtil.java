/*
 * Collects the preset of each given type into an immutable list, in iteration order and keeping
 * duplicates.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableList;

public final class TestTypeUtil {

    public static final ImmutableList<Preset> getPresets(Iterable<TestAndPresetType> types) {
        ImmutableList.Builder<Preset> presets = new ImmutableList.Builder<>();
        for (TestAndPresetType testAndPresetType : types) {
            presets.add(testAndPresetType.getPreset());
        }
        return presets.build();
    }
}
