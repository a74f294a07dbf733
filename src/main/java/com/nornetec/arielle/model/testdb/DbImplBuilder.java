/*
 * Builds the contents of a new TestDbImpl snapshot on top of an optional earlier one. The
 * constructor seeds Guava builders and the loaded-resource set from the old snapshot. TestDbLoader
 * then feeds entries through addTestAndPresetType and the add methods, and build turns everything
 * into immutable collections. The current family and the current result type group key are held as
 * state that later calls read, so each setter must be called before the entries that depend on it.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultTypeNew;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;

/**
 * Meant for one use: the Guava builders keep every entry put into them, and
 * ImmutableMap.Builder.build throws IllegalArgumentException if the same key was put twice, so
 * callers must not re-add keys copied from the old snapshot.
 */
final class DbImplBuilder {
    /**
     * Family whose types addTestAndPresetType looks up; null until setBenchmarkTestFamily is
     * called.
     */
    private BenchmarkTestFamily benchmarkTestFamily;
    /**
     * Group key read by add(String, TestDbResultType); if it was never set, that method throws
     * NullPointerException.
     */
    private TestDbResultTypeGroupKey testDbResultTypeGroupKey;

    public final ImmutableSet.Builder<BenchmarkTestFamily> loadedBenchmarkTestFamilies = new ImmutableSet.Builder<>();
    public final ImmutableMap.Builder<String, ResultTypeNew> resultTypesByJavaConstantName = new ImmutableMap.Builder<>();
    public final ImmutableMap.Builder<String, TestAndPresetType> testAndPresetTypesByJavaConstantName = new ImmutableMap.Builder<>();
    public final ImmutableMap.Builder<String, TestAndPresetType> testAndPresetTypesByCamelCaseName = new ImmutableMap.Builder<>();
    /**
     * Base names of result type JSON resources already read, copied from the old snapshot so the
     * loader skips files whose entries are already in the maps.
     */
    private final HashSet<String> loadedResultTypeResources = new HashSet<>();

    public final TestDbImpl oldTestDbImpl;
    public final ImmutableSet<BenchmarkTestFamily> newFamilies;

    DbImplBuilder(TestDbImpl oldTestDbImpl, Collection<BenchmarkTestFamily> newFamilies) {
        this.oldTestDbImpl = oldTestDbImpl;
        this.newFamilies = ImmutableSet.copyOf(newFamilies);
        // With no old snapshot the builders start empty; the EMPTY snapshot is built this way.
        if (oldTestDbImpl != null) {
            // Union of old and requested families, e.g. old families {A} plus a request for {B}
            // gives {A, B}.
            this.loadedBenchmarkTestFamilies.addAll(Sets.union(oldTestDbImpl.loadedBenchmarkTestFamilies, this.newFamilies));
            this.resultTypesByJavaConstantName.putAll(oldTestDbImpl.resultTypeByJavaConstantName);
            this.testAndPresetTypesByJavaConstantName.putAll(oldTestDbImpl.testAndPresetTypeByJavaConstantName);
            this.testAndPresetTypesByCamelCaseName.putAll(oldTestDbImpl.testAndPresetTypeByCamelCaseName);
            this.loadedResultTypeResources.addAll(oldTestDbImpl.loadedResultTypeResources);
        }
    }

    TestDbImpl build() {
        ImmutableMap<String, TestAndPresetType> testAndPresetTypeByJavaConstantName = this.testAndPresetTypesByJavaConstantName.build();
        ImmutableMap<String, ResultTypeNew> resultTypeByJavaConstantName = this.resultTypesByJavaConstantName.build();
        ImmutableSet<BenchmarkTestFamily> loadedBenchmarkTestFamiliesBuilt = this.loadedBenchmarkTestFamilies.build();
        // A plain HashSet rather than a Guava builder, so it is copied instead of built.
        ImmutableSet<String> loadedResultTypeResourcesBuilt = ImmutableSet.copyOf(loadedResultTypeResources);
        ImmutableMap<String, TestAndPresetType> testAndPresetTypesByCamelCaseNameBuilt = this.testAndPresetTypesByCamelCaseName.build();

        return new TestDbImpl(testAndPresetTypeByJavaConstantName, resultTypeByJavaConstantName, loadedBenchmarkTestFamiliesBuilt, loadedResultTypeResourcesBuilt, testAndPresetTypesByCamelCaseNameBuilt);
    }

    public void addTestAndPresetType(String camelCaseName, TestDbPresetAndTestType value) {
        // Skips names the old snapshot already holds, because those entries were copied into the
        // builders and putting them again would make build fail on a duplicate key.
        if (oldTestDbImpl == null || oldTestDbImpl.findTestAndPresetTypeByCamelCaseName(camelCaseName) == null) {
            // The type comes from the current family and the preset in the JSON; the JSON key only
            // becomes the map key.
            TestAndPresetType type = TestAndPresetType.get(getBenchmarkTestFamily(), value.getPreset());
            this.testAndPresetTypesByCamelCaseName.put(camelCaseName, type);
            // Requires the JSON key to equal the name the type reports for itself, so both maps
            // index the same object; a mismatch throws IllegalStateException, which the loader
            // wraps with the family and key.
            Preconditions.checkState(type.getCamelCaseName().equals(camelCaseName));
            this.testAndPresetTypesByJavaConstantName.put(type.getJavaConstantName(), type);
        }
    }

    public void setBenchmarkTestFamily(BenchmarkTestFamily benchmarkTestFamily) {
        this.benchmarkTestFamily = benchmarkTestFamily;
    }

    public BenchmarkTestFamily getBenchmarkTestFamily() {
        return this.benchmarkTestFamily;
    }

    public void setTestDbResultTypeGroupKey(TestDbResultTypeGroupKey testDbResultTypeGroupKey) {
        this.testDbResultTypeGroupKey = testDbResultTypeGroupKey;
    }

    public TestDbResultTypeGroupKey getTestDbResultTypeGroupKey() {
        return testDbResultTypeGroupKey;
    }

    public void add(ResultTypeNew resultType) {
        this.resultTypesByJavaConstantName.put(resultType.getJavaConstantName(), resultType);
    }

    public void add(String javaConstantName, TestDbResultType value) {
        // Joins the JSON names with the test-and-preset types and preset of the group key the
        // loader set just before.
        ResultTypeNew resultType = new ResultTypeNew(javaConstantName, this.testDbResultTypeGroupKey.getTestAndPresetTypes(), this.testDbResultTypeGroupKey.getPreset(), value.getXmlExportName(), value.getUiName());
        this.resultTypesByJavaConstantName.put(javaConstantName, resultType);
    }

    public boolean isAlreadyLoadedResultTypesResource(String jsonFileBaseName) {
        return this.loadedResultTypeResources.contains(jsonFileBaseName);
    }

    /**
     * The loader calls this only after every group of the file has been added.
     */
    public void markLoadedResultTypesResource(String jsonFileBaseName) {
        this.loadedResultTypeResources.add(jsonFileBaseName);
    }
}
