/*
 * Jackson binds one family JSON file to this holder. It carries the result type resource base
 * names that the loader reads afterwards, and the test-and-preset entries keyed by camel case name
 * that go to DbImplBuilder.addTestAndPresetType.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * Represents one BenchmarkTestFamily JSON
 */
final class TestDbBmTestFamily {

    /**
     * Base names without path or .json suffix; the loader adds the resulttypes root and the
     * suffix.
     */
    private final ImmutableList<String> resultTypesResources;
    private final ImmutableMap<String, TestDbPresetAndTestType> testAndPresetTypes;

    @JsonCreator
    TestDbBmTestFamily(@JsonProperty("resultTypesResources") ImmutableList<String> resultTypesResources,
                              @JsonProperty("testAndPresetTypes") ImmutableMap<String, TestDbPresetAndTestType> testAndPresetTypes) {
        this.resultTypesResources = resultTypesResources;
        this.testAndPresetTypes = testAndPresetTypes;
    }

    public ImmutableList<String> getResultTypesResources() {
        return resultTypesResources;
    }

    public ImmutableMap<String, TestDbPresetAndTestType> getTestAndPresetTypes() {
        return testAndPresetTypes;
    }
}
