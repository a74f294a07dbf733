/*
 * Jackson binding of one test-and-preset entry of a family file, holding only the preset that
 * DbImplBuilder combines with the current family.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Preset;

public class TestDbPresetAndTestType {

    private final Preset preset;

    @JsonCreator
    public TestDbPresetAndTestType(@JsonProperty("preset") Preset preset) {
        this.preset = preset;
    }

    public Preset getPreset() {
        return preset;
    }

}
