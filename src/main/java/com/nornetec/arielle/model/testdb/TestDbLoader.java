/*
 * Reads the JSON classpath resources of the requested families into a DbImplBuilder seeded with
 * the previous snapshot. For each family it reads /testdb/bmtestfamilies/<name>.json and adds its
 * test-and-preset types. It then reads each listed /testdb/resulttypes/<base>.json that is not yet
 * loaded and adds its result types group by group. getIndices runs this loading and then builds
 * the snapshot.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.ResourceUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TestDbLoader {

    final static String TESTDB_RESOURCE_ROOT_DEFAULT = "/testdb/";
    final static String TESTDB_BENCHMARK_TEST_FAMILIES_ROOT_DEFAULT = "bmtestfamilies/";
    final static String TESTDB_RESULT_TYPES_ROOT_DEFAULT = "resulttypes/";

    private final static Logger log = LoggerFactory.getLogger(TestDbLoader.class);

    /**
     * The TypeReference keeps the generic element type, so Jackson produces a list of groups
     * rather than of maps.
     */
    private static final TypeReference<ImmutableList<TestDbResultTypeGroup>> RESULT_TYPE_GROUP_TYPE_REF = new TypeReference<ImmutableList<TestDbResultTypeGroup>>() {};

    /**
     * Built with no old snapshot and no families, so the loop does nothing and every collection is
     * empty; TestDb starts from this and clear returns to it.
     */
    public static final TestDbImpl EMPTY = new TestDbLoader(null, ImmutableSet.of()).getIndices();

    private final String testdbResourcesRoot = TESTDB_RESOURCE_ROOT_DEFAULT;
    private final String testDbBenchmarkTestFamiliesRoot = testdbResourcesRoot + TESTDB_BENCHMARK_TEST_FAMILIES_ROOT_DEFAULT;
    private final String testDbResultTypesRoot = testdbResourcesRoot + TESTDB_RESULT_TYPES_ROOT_DEFAULT;

    private final DbImplBuilder builder;
    private final TestDbImpl oldTestDbIndices;
    private final Collection<BenchmarkTestFamily> newFamilies;


    public TestDbLoader(TestDbImpl oldTestDbIndices, Collection<BenchmarkTestFamily> newFamilies) {
        builder = new DbImplBuilder(oldTestDbIndices, newFamilies);
        this.oldTestDbIndices = oldTestDbIndices;
        this.newFamilies = newFamilies;
    }

	/**
	 * Single use: a second call would put the same test-and-preset entries into the builder again,
	 * and build would throw on the duplicate keys.
	 */
	public TestDbImpl getIndices() {
		loadFamilies();
        return builder.build();
    }

    private void loadFamilies() {
        for (BenchmarkTestFamily family : newFamilies) {

            // Set first because addTestAndPresetType reads it to look up each type.
            builder.setBenchmarkTestFamily(family);

            TestDbBmTestFamily familyData = getFamilyDataFromResource(family);

            for (Map.Entry<String, TestDbPresetAndTestType> testDbTAndP : familyData.getTestAndPresetTypes().entrySet()) {
                // Wraps any failure with the family and JSON key so the bad entry can be found.
                try {
                    builder.addTestAndPresetType(testDbTAndP.getKey(), testDbTAndP.getValue());
                } catch (Exception e) {
                    throw new RuntimeException("Error reading family " + family + " and " + testDbTAndP.getKey(), e);
                }
            }

            // A resource listed by several families is read only for the first of them, because of
            // the loaded-resource check.
            loadResultTypesResource(familyData.getResultTypesResources());
        }
    }

    private void loadResultTypesResource(ImmutableList<String> resultTypesResources) {
        for (String jsonFileBaseName : resultTypesResources) {
            // Skipping avoids putting the same Java constant names again, which would make build
            // fail on duplicate keys.
            if (!builder.isAlreadyLoadedResultTypesResource(jsonFileBaseName)) {
                for (TestDbResultTypeGroup group : getResultTypeDataFromResource(jsonFileBaseName)) {
                    // Must come before the adds below, which build each result type from this key.
                    builder.setTestDbResultTypeGroupKey(group.getResultTypeGroupKey());
                    for (Map.Entry<String, TestDbResultType> javaNameAndResultType : group.getResultTypesByJavaConstantName().entrySet()) {
                        builder.add(javaNameAndResultType.getKey(), javaNameAndResultType.getValue());
                    }
                }
                // Marked only after the whole file has been added without an exception.
                builder.markLoadedResultTypesResource(jsonFileBaseName);
            }
        }
    }



    private ImmutableList<TestDbResultTypeGroup> getResultTypeDataFromResource(String jsonFileBaseName) {
        verifyResourceSyntax(jsonFileBaseName);
        // For base name "Abc" the path is "/testdb/resulttypes/Abc.json".
        String resourcePath = testDbResultTypesRoot + jsonFileBaseName + ".json";
        log.debug("Loading result types from " + resourcePath);
        return JsonUtil.deserialize(RESULT_TYPE_GROUP_TYPE_REF, ResourceUtil.getByteSource(resourcePath));
    }

    private TestDbBmTestFamily getFamilyDataFromResource(BenchmarkTestFamily family) {
        // The family file is named after the family's camel case name.
        String jsonFileBaseName = family.getCamelCaseName();
        verifyResourceSyntax(jsonFileBaseName);
        String resourcePath = testDbBenchmarkTestFamiliesRoot + jsonFileBaseName + ".json";
        log.debug("Loading test types from " + resourcePath);
        return JsonUtil.deserialize(TestDbBmTestFamily.class, ResourceUtil.getByteSource(resourcePath));
    }

    private void verifyResourceSyntax(String jsonFileBaseName) {
        // Checks only the first character: "Abc" or "3d" pass, "abc" throws IllegalStateException,
        // and an empty name throws StringIndexOutOfBoundsException from charAt.
        Preconditions.checkState(Character.isUpperCase(jsonFileBaseName.charAt(0)) || Character.isDigit(jsonFileBaseName.charAt(0)), "Resource name must start with upper case letter or number, not: " + jsonFileBaseName);
    }

}
