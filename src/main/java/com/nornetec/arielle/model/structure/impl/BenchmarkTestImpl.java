/*
 * Describes one benchmark test as an immutable value: product, test family, version, preset
 * templates and top-level result types. Jackson builds it through the annotated constructor, which
 * copies both collections into Guava immutable lists, so the getters can return the stored lists
 * directly and callers cannot change them.
 */
package com.nornetec.arielle.model.structure.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class BenchmarkTestImpl implements BenchmarkTest {

    private final Product product;

    private final BenchmarkTestFamily benchmarkTestFamily;

    private final Version benchmarkTestVersion;

    private final ImmutableList<PresetTemplate> presetTemplates;

    private final ImmutableList<ResultType> topLevelResultTypes;

    /**
     * The preset templates are read from the JSON key presetRuns, not presetTemplates, so incoming
     * JSON must use that key.
     */
    @JsonCreator
    public BenchmarkTestImpl(@JsonProperty("product") Product product,
                             @JsonProperty("benchmarkTestFamily") BenchmarkTestFamily benchmarkTestFamily,
                             @JsonProperty("benchmarkTestVersion") Version benchmarkTestVersion,
                             @JsonProperty("presetRuns") Collection<PresetTemplate> presetTemplates,
                             @JsonProperty("topLevelResultTypes") Collection<ResultType> topLevelResultTypes) {
        this.product = product;
        this.benchmarkTestFamily = benchmarkTestFamily;
        this.benchmarkTestVersion = benchmarkTestVersion;
        // ImmutableList.copyOf throws NullPointerException for a null collection or a null
        // element, so a JSON document lacking presetRuns or topLevelResultTypes fails here instead
        // of producing an object with null lists.
        this.presetTemplates = ImmutableList.copyOf(presetTemplates);
        this.topLevelResultTypes = ImmutableList.copyOf(topLevelResultTypes);
    }

    @Override
    public Product getProduct() {
        return product;
    }

    @Override
    public Version getBenchmarkTestVersion() {
        return benchmarkTestVersion;
    }

    @Override
    public BenchmarkTestFamily getBenchmarkTestFamily() {
        return benchmarkTestFamily;
    }

    @Override
    public List<PresetTemplate> getPresetTemplates() {
        return presetTemplates;
    }

    @Override
    public List<ResultType> getTopLevelResultTypes() {
        return topLevelResultTypes;
    }

}
