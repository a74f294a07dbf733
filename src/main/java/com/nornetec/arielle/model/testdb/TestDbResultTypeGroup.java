/*
 * Jackson binding of one element of a result types JSON file: a key shared by its entries and the
 * result types keyed by Java constant name. TestDbLoader sets the key on the builder and then adds
 * each entry, so every result type in a group gets the same test-and-preset types and preset.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

public class TestDbResultTypeGroup {

    private final TestDbResultTypeGroupKey resultTypeGroupKey;
    private final ImmutableMap<String, TestDbResultType> resultTypesByJavaConstantName;

    @JsonCreator
    public TestDbResultTypeGroup(@JsonProperty("resultTypeGroupKey") TestDbResultTypeGroupKey resultTypeGroupKey,
                          @JsonProperty("resultTypesByJavaConstantName") ImmutableMap<String, TestDbResultType> resultTypesByJavaConstantName) {
        this.resultTypeGroupKey = resultTypeGroupKey;
        this.resultTypesByJavaConstantName = resultTypesByJavaConstantName;
    }

    public TestDbResultTypeGroupKey getResultTypeGroupKey() {
        return resultTypeGroupKey;
    }

    public ImmutableMap<String, TestDbResultType> getResultTypesByJavaConstantName() {
        return resultTypesByJavaConstantName;
    }
}
