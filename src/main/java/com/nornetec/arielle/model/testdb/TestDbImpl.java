/*
 * Immutable snapshot of everything loaded: types indexed by Java constant name and by camel case
 * name, result types by Java constant name, and the families and result type resources it covers.
 * DbImplBuilder copies the package-private fields when extending a snapshot, and TestDb delegates
 * its queries to the current instance.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.ResultTypeNew;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public final class TestDbImpl {

    /**
     * Keyed by each type's own Java constant name and filled alongside the camel case map.
     */
    final ImmutableMap<String, TestAndPresetType> testAndPresetTypeByJavaConstantName;
    final ImmutableMap<String, ResultTypeNew> resultTypeByJavaConstantName;
    final ImmutableSet<BenchmarkTestFamily> loadedBenchmarkTestFamilies;
	final ImmutableSet<String> loadedResultTypeResources;
    final ImmutableMap<String, TestAndPresetType> testAndPresetTypeByCamelCaseName;

	public TestDbImpl(ImmutableMap<String, TestAndPresetType> testAndPresetTypeByJavaConstantName,
				  ImmutableMap<String, ResultTypeNew> resultTypeByJavaConstantName,
				  ImmutableSet<BenchmarkTestFamily> loadedBenchmarkTestFamilies,
				  ImmutableSet<String> loadedResultTypeResources,
				  ImmutableMap<String, TestAndPresetType> testAndPresetTypeByCamelCaseName) {
		this.testAndPresetTypeByJavaConstantName = testAndPresetTypeByJavaConstantName;
		this.resultTypeByJavaConstantName = resultTypeByJavaConstantName;
		this.loadedBenchmarkTestFamilies = loadedBenchmarkTestFamilies;
		this.loadedResultTypeResources = loadedResultTypeResources;
        this.testAndPresetTypeByCamelCaseName = testAndPresetTypeByCamelCaseName;
    }

    public ImmutableSet<BenchmarkTestFamily> getLoadedBenchmarkTestFamilies() {
        return loadedBenchmarkTestFamilies;
    }

	/**
	 * Copies the values into a set, which drops a type that appears under two names.
	 */
	public ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
		return ImmutableSet.copyOf(testAndPresetTypeByCamelCaseName.values());
	}

	public ImmutableSet<TestAndPresetType> getTestAndPresetTypes(ResultType key) {
		return null;
	}

    /**
     * Strict form of the lookup: a missing name throws IllegalArgumentException instead of
     * returning null.
     */
    public ResultTypeNew getResultTypeByJavaConstantName(String javaConstantName) {
        ResultTypeNew result = findResultTypeByJavaConstantName(javaConstantName);
        if (result == null) {
            throw new IllegalArgumentException("ResultType with javaConstantName " + javaConstantName + " not found! TestDb.load needed?");
        }
        return result;
    }

	public ResultTypeNew findResultTypeByJavaConstantName(String javaConstantName) {
		return resultTypeByJavaConstantName.get(javaConstantName);
	}

	public TestAndPresetType findTestAndPresetTypeByJavaConstantName(String javaConstantName) {
		return testAndPresetTypeByJavaConstantName.get(javaConstantName);
	}

	/**
	 * Counts entries keyed by Java constant name.
	 */
	public int testTypesSize() {
		return testAndPresetTypeByJavaConstantName.size();
	}

	public int resultTypesSize() {
		return resultTypeByJavaConstantName.size();
	}

	/**
	 * Values view in the order entries were added, since Guava's ImmutableMap keeps insertion
	 * order.
	 */
	public ImmutableCollection<ResultTypeNew> getResultTypes() {
		return resultTypeByJavaConstantName.values();
	}

	/**
	 * DbImplBuilder uses this to skip types the old snapshot already holds.
	 */
	public TestAndPresetType findTestAndPresetTypeByCamelCaseName(String camelCaseName) {
		return testAndPresetTypeByCamelCaseName.get(camelCaseName);
	}
}
