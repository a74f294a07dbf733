/*
 * Value object holding the test-and-preset types and the preset shared by a group of result types;
 * it is read from JSON and passed to each ResultTypeNew built from that group.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableSet;

class TestDbResultTypeGroupKey {

    private final ImmutableSet<TestAndPresetType> testAndPresetTypes;
    private final Preset preset;

    @JsonCreator
    TestDbResultTypeGroupKey(@JsonProperty("testAndPresetTypes") ImmutableSet<TestAndPresetType> testAndPresetTypes, @JsonProperty("preset") Preset preset) {
        this.testAndPresetTypes = testAndPresetTypes;
        this.preset = preset;
    }

    public ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
        return testAndPresetTypes;
    }

    public Preset getPreset() {
        return preset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TestDbResultTypeGroupKey)) return false;

        TestDbResultTypeGroupKey that = (TestDbResultTypeGroupKey) o;

        // The preset is compared by reference, and the types by set equality, which ignores order.
        if (preset != that.preset) return false;
        if (!testAndPresetTypes.equals(that.testAndPresetTypes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with multiplier 31: hash = 31 * hash(testAndPresetTypes) +
        // hash(preset); a null preset throws NullPointerException here.
        int result = testAndPresetTypes.hashCode();
        result = 31 * result + preset.hashCode();
        return result;
    }
}
