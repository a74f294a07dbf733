/*
 * Pairs a benchmark test family with one of its presets as an immutable value and keeps a fixed
 * catalogue of every valid pair. getAllInstances builds that catalogue once: UNKNOWN comes first,
 * then each family's presets in family order. Each lookup index (family and preset, camel case
 * name, Java constant name, family, product) is built from the catalogue on first use and cached
 * in a volatile field. Callers get instances only through the static lookups, which return
 * UNKNOWN, return null or throw on a missing key, depending on the method. The Java constant name
 * is the JSON form: getJavaConstantName writes it and parseJavaConstantName reads it back.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TestAndPresetType {

    /**
     * Holds the finished catalogue. It is assigned only after the local list is filled, so a
     * reader that sees it non-null sees every element.
     */
    private static volatile ArrayList<TestAndPresetType> allInstancesList = null;

    /**
     * Maps each family to its presets and each preset to its instance. find and get read it, and
     * the camel case index depends on it through get.
     */
    private static volatile ImmutableMap<BenchmarkTestFamily, ImmutableMap<Preset, TestAndPresetType>> testAndPresetPairMap;
    private static volatile ImmutableBiMap<String, TestAndPresetType> byCamelCaseName;
    private static volatile ImmutableMultimap<BenchmarkTestFamily, TestAndPresetType> byBenchmarkTest;
    private static volatile ImmutableMultimap<Product, TestAndPresetType> byProduct;
    private static volatile ImmutableBiMap<String, TestAndPresetType> javaConstantNameMap;

    /**
     * Sentinel that the lenient lookups return for unknown names; getAllInstances puts it first in
     * the catalogue.
     */
    public static final TestAndPresetType UNKNOWN = new TestAndPresetType(
            BenchmarkTestFamily.UNKNOWN, Preset.UNKNOWN);

    private static Logger log = LoggerFactory.getLogger(TestAndPresetType.class);

    private final BenchmarkTestFamily benchmarkTestFamily;
    private final Preset preset;

    /**
     * Private, so pairs are created only by getAllInstances and the UNKNOWN constant; every
     * catalogued instance has passed the compatibility check below.
     */
    private TestAndPresetType(BenchmarkTestFamily benchmarkTestFamily, Preset preset) {
        this.benchmarkTestFamily = benchmarkTestFamily;
        this.preset = preset;
        // Reject presets that the family does not support.
        if (!benchmarkTestFamily.getPresets().contains(preset)) {
            throw new IllegalArgumentException("Incompatible TestAndPresetType (preset): " + preset
                    + " vs presets: " + benchmarkTestFamily.getPresets() + " in: " + benchmarkTestFamily);
        }
    }

    // Lazily creates one instance per family and preset, UNKNOWN first.
    static ArrayList<TestAndPresetType> getAllInstances() {
        // Double-checked locking: the outer test skips the lock once the list is built, the inner
        // test stops two threads from both building it, and the volatile write publishes the
        // complete list.
        if (allInstancesList == null) {
            synchronized (TestAndPresetType.class) {
                if (allInstancesList == null) {
                    ArrayList<TestAndPresetType> list = new ArrayList<>();
                    list.add(UNKNOWN);
                    for (BenchmarkTestFamily type : BenchmarkTestFamily.values()) {
                        // The UNKNOWN family is skipped so that the UNKNOWN constant added above
                        // remains that family's only entry.
                        if (type != BenchmarkTestFamily.UNKNOWN) {
                            for (Preset preset : type.getPresets()) {
                                list.add(new TestAndPresetType(type, preset));
                            }
                        }
                    }
                    allInstancesList = list;
                }
            }
        }
        return allInstancesList;
    }

    /**
     * Built on the first call; later calls reuse the cached map.
     */
    private static ImmutableMap<BenchmarkTestFamily, ImmutableMap<Preset, TestAndPresetType>> getTestAndPresetPairMap() {
        if (testAndPresetPairMap == null) {
            testAndPresetPairMap = buildTestAndPresetPairMap();
        }
        return testAndPresetPairMap;
    }

    private static ImmutableBiMap<String, TestAndPresetType> getByCamelCaseName() {
        if (byCamelCaseName == null) {
            byCamelCaseName = buildByCamelCaseMap();
        }
        return byCamelCaseName;
    }

    private static ImmutableMultimap<BenchmarkTestFamily, TestAndPresetType> getByBenchmarkTest() {
        if (byBenchmarkTest == null) {
            byBenchmarkTest = buildByBenchmarkTestMap();
        }
        return byBenchmarkTest;
    }

    private static ImmutableMultimap<Product, TestAndPresetType> getByProduct() {
        if (byProduct == null) {
            byProduct = buildByProduct();
        }
        return byProduct;
    }

    public static ImmutableMap<String, TestAndPresetType> getByJavaConstantName() {
        if (javaConstantNameMap == null) {
            javaConstantNameMap = buildByJavaConstantNameMap();
        }
        return javaConstantNameMap;
    }

    private static ImmutableBiMap<String, TestAndPresetType> buildByJavaConstantNameMap() {
        ImmutableBiMap.Builder<String, TestAndPresetType> builder = ImmutableBiMap.builder();
        for (TestAndPresetType instance : getAllInstances()) {
            // ImmutableBiMap's build throws if two entries share a key or a value, so building
            // this also checks that constant names are distinct.
            builder.put(instance.getJavaConstantName(), instance);
        }
        return builder.build();
    }

    private static ImmutableMultimap<Product, TestAndPresetType> buildByProduct() {
        ImmutableMultimap.Builder<Product, TestAndPresetType> builder = ImmutableMultimap.builder();
        for (TestAndPresetType testAndPresetType : getAllInstances()) {
            // Each instance is filed under every host product of its family, so one instance can
            // appear under several products.
            for (Product product : testAndPresetType.getProducts()) {
                builder.put(product, testAndPresetType);
            }
        }
        return builder.build();
    }

    private static ImmutableMultimap<BenchmarkTestFamily, TestAndPresetType> buildByBenchmarkTestMap() {
        ImmutableMultimap.Builder<BenchmarkTestFamily, TestAndPresetType> builder = ImmutableMultimap.builder();
        for (TestAndPresetType testAndPresetType : getAllInstances()) {
            builder.put(testAndPresetType.getBenchmarkTestFamily(), testAndPresetType);
        }
        return builder.build();
    }

    /**
     * Walks the catalogue once, flushing the current inner builder and starting a new one each
     * time the family changes. This relies on getAllInstances listing each family's presets next
     * to each other; a family split into two runs would be put twice, and the outer build would
     * throw on the duplicate key. Example: UNKNOWN/UNKNOWN, A/P1, A/P2, B/P1 gives
     * {UNKNOWN:{UNKNOWN}, A:{P1, P2}, B:{P1}}.
     */
    private static ImmutableMap<BenchmarkTestFamily, ImmutableMap<Preset, TestAndPresetType>> buildTestAndPresetPairMap() {
        ImmutableMap.Builder<BenchmarkTestFamily, ImmutableMap<Preset, TestAndPresetType>> allByTestBuilder = new ImmutableMap.Builder<>();

        BenchmarkTestFamily currentTest = null;
        ImmutableMap.Builder<Preset, TestAndPresetType> testPresetByBuilder = null;

        for (TestAndPresetType item : getAllInstances()) {
            if (currentTest != item.getBenchmarkTestFamily()) {
                // Null only on the first item, when there is no earlier group to flush.
                if (testPresetByBuilder != null) {
                    allByTestBuilder.put(currentTest, testPresetByBuilder.build());
                }
                testPresetByBuilder = new ImmutableMap.Builder<>();
                currentTest = item.getBenchmarkTestFamily();
            }
            testPresetByBuilder.put(item.getPreset(), item);
        }
        // Flushes the last group; the catalogue always contains UNKNOWN, so the builder is not
        // null here.
        allByTestBuilder.put(currentTest, testPresetByBuilder.build());
        return allByTestBuilder.build();
    }

    /**
     * Unlike getAllInstances, this loop also visits the UNKNOWN family. It resolves every pair
     * through get, so it needs the pair map and throws if a listed preset has no instance.
     */
    private static ImmutableBiMap<String, TestAndPresetType> buildByCamelCaseMap() {
        ImmutableBiMap.Builder<String, TestAndPresetType> byCamelCaseNameBuilder = new ImmutableBiMap.Builder<>();

        HashMap<TestAndPresetType, String> seenTestAndPresetTypes = new HashMap<>();
        HashMap<String, String> seenCamelCaseNames = new HashMap<>();

        // Register every preset of every family, failing on duplicates.
        for (BenchmarkTestFamily test : BenchmarkTestFamily.values()) {
            for (Preset preset : test.getPresets()) {
                buildCamelCaseMapHelper(byCamelCaseNameBuilder, seenTestAndPresetTypes, seenCamelCaseNames, test, preset);
            }
        }

        return byCamelCaseNameBuilder.build();
    }

    private static void buildCamelCaseMapHelper(ImmutableBiMap.Builder<String, TestAndPresetType> byCamelCaseNameBuilder, HashMap<TestAndPresetType, String> seenTestAndPresetTypes, HashMap<String, String> seenCamelCaseNames,
            BenchmarkTestFamily test, Preset preset) {
        TestAndPresetType testAndPresetType = TestAndPresetType.get(test, preset);
        String camelCaseName = testAndPresetType.getCamelCaseName();
        // Describes the pair for error messages; both seen maps store it so that a duplicate can
        // report what it collided with.
        String checkKey = testAndPresetType + " " + test + " " + preset + " " + camelCaseName;
        if (seenTestAndPresetTypes.containsKey(testAndPresetType))
            throw new RuntimeException("Duplicate testAndPresetType " + checkKey + " vs " + seenTestAndPresetTypes.get(testAndPresetType));
        // Two pairs sharing a camel case name would make the reverse lookup ambiguous; this check
        // names both pairs in the exception.
        if (seenCamelCaseNames.containsKey(camelCaseName))
            throw new RuntimeException("Duplicate camelCaseName " + checkKey + " vs " + seenCamelCaseNames.get(camelCaseName));
        seenTestAndPresetTypes.put(testAndPresetType, checkKey);
        seenCamelCaseNames.put(camelCaseName, checkKey);
        byCamelCaseNameBuilder.put(camelCaseName, testAndPresetType);
    }

    /**
     * Returns null instead of throwing when the family does not offer the preset. The family
     * itself must be a key of the pair map, otherwise presetMap is null.
     */
    public static TestAndPresetType find(BenchmarkTestFamily bmTestType, Preset testPreset) {
        ImmutableMap<Preset, TestAndPresetType> presetMap = getTestAndPresetPairMap().get(bmTestType);
        return presetMap.containsKey(testPreset) ? presetMap.get(testPreset) : null;
    }

    public static TestAndPresetType get(BenchmarkTestFamily bmTestType, Preset testPreset) {
        TestAndPresetType testAndPresetType = find(bmTestType, testPreset);
        if (testAndPresetType == null) {
            throw new IllegalArgumentException("No preset " + testPreset + " defined for " + bmTestType);
        }
        return testAndPresetType;
    }

    /**
     * Keeps the family of other and swaps in the given preset; throws if that family does not
     * offer it.
     */
    public static TestAndPresetType changePreset(TestAndPresetType other, Preset preset) {
        return get(other.getBenchmarkTestFamily(), preset);
    }

    public static TestAndPresetType getByCamelCaseName(String camelCaseName) {
        ImmutableMap<String, TestAndPresetType> byCamelCaseName = getByCamelCaseName();
        // Lenient lookup: an unknown name gives UNKNOWN, while getByCamelCaseNameOrThrow throws
        // instead.
        return byCamelCaseName.containsKey(camelCaseName) ? byCamelCaseName.get(camelCaseName)
                : UNKNOWN;
    }

    public static TestAndPresetType getByCamelCaseNameOrThrow(String camelCaseName) {
        ImmutableMap<String, TestAndPresetType> byCamelCaseName = getByCamelCaseName();
        if (!byCamelCaseName.containsKey(camelCaseName))
            throw new IllegalArgumentException("No TestAndPresetType defined for camel case name '" + camelCaseName + "'");
        return byCamelCaseName.get(camelCaseName);
    }
    
    @Deprecated
    public static TestAndPresetType getByShortName(String shortName) {
        // Linear scan with no index: returns the first match in catalogue order, or UNKNOWN.
        for (TestAndPresetType testAndPresetType : getAllInstances()) {
            if (testAndPresetType.getShortName().equals(shortName))
                return testAndPresetType;
        }
        return UNKNOWN;
    }

    public ImmutableCollection<Product> getProducts() {
        // Products come from the family, so all presets of one family report the same products.
        return benchmarkTestFamily.getHostProducts();
    }

    public BenchmarkTestFamily getBenchmarkTestFamily() {
        return benchmarkTestFamily;
    }

    public Preset getPreset() {
        return preset;
    }

    @Override
    public int hashCode() {
        // With family hash f and preset hash p, the result is 31*(31*1+f)+p, that is 961+31f+p;
        // pairs that are equal under equals therefore hash equally.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((benchmarkTestFamily == null) ? 0 : benchmarkTestFamily.hashCode());
        result = prime * result + ((preset == null) ? 0 : preset.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TestAndPresetType other = (TestAndPresetType) obj;
        if (benchmarkTestFamily != other.benchmarkTestFamily)   // reference comparison on enum
            return false;
        if (preset != other.preset)
            return false;
        return true;
    }

    public String getCamelCaseName() {
        // The UNKNOWN preset gives Unknown for any family. For a family whose camel case name is
        // Foo, CUSTOM gives FooC, and any other preset appends its own short name.
        switch (preset) {
            case UNKNOWN:
                return "Unknown";
            case CUSTOM:
                return benchmarkTestFamily.getCamelCaseName() + "C";
            default:
                return benchmarkTestFamily.getCamelCaseName() + preset.getShortName();
        }
    }

    @Override
    public String toString() {
        // Same string as the JSON form, so logged values can be passed to getByJavaConstantName.
        return getJavaConstantName();
    }

    public String getShortName() {
        return benchmarkTestFamily.getShortName() + "-" + preset.getShortNameOrDefaultD();
    }

    public boolean isCustom() {
        return preset.isCustom();
    }

    public static ImmutableCollection<TestAndPresetType> getByBenchmarkTest(BenchmarkTestFamily bmTest) {
        // Guava returns an empty collection, never null, for a key with no entries.
        return getByBenchmarkTest().get(bmTest);
    }

    public static ImmutableCollection<TestAndPresetType> getByProduct(Product product) {
        return getByProduct().get(product);
    }

    @JsonValue
    public String getJavaConstantName() {
        // Joins the two enum constant names with an underscore; UNKNOWN, for example, gives
        // UNKNOWN_UNKNOWN.
        return benchmarkTestFamily.name() + "_" + preset.name();
    }

    @JsonCreator
    public static TestAndPresetType parseJavaConstantName(String testAndPresetTypeJavaConstantName) {
        // Unrecognised names deserialize to UNKNOWN instead of failing;
        // getByJavaConstantName(String) is the strict variant.
        ImmutableMap<String, TestAndPresetType> map = getByJavaConstantName();

        return map.containsKey(testAndPresetTypeJavaConstantName)
               ? map.get(testAndPresetTypeJavaConstantName)
               : UNKNOWN;
    }

    public boolean isBattery() {
        return BenchmarkTestFamily.BATTERY_TESTS.contains(benchmarkTestFamily);
    }

    public ImmutableSet<TestAndPresetType> findComplementaryTests() {
        ImmutableSet.Builder<TestAndPresetType> builder = new ImmutableSet.Builder<>();
        // For each complementary family, keeps the pair with this instance's preset. Families
        // without that preset are dropped, so the result can be smaller than the family set, or
        // empty.
        ImmutableSet<BenchmarkTestFamily> complementaryFamilies = BenchmarkTestFamily.findComplementaryTests(benchmarkTestFamily);

        for (BenchmarkTestFamily complementaryFamily : complementaryFamilies) {
            TestAndPresetType found = find(complementaryFamily, preset);
            if (found != null)
                builder.add(found);
        }

        return builder.build();
    }

    public ImmutableSet<TestAndPresetType> findComplementaryTestBaseTests() {
        ImmutableSet.Builder<TestAndPresetType> builder = new ImmutableSet.Builder<>();
        // Same matching as findComplementaryTests, applied to the family's complementary base
        // tests.
        ImmutableSet<BenchmarkTestFamily> complementaryFamilies = BenchmarkTestFamily.findComplementaryTestBaseTests(benchmarkTestFamily);

        for (BenchmarkTestFamily complementaryFamily : complementaryFamilies) {
            TestAndPresetType found = find(complementaryFamily, preset);
            if (found != null)
                builder.add(found);
        }

        return builder.build();
    }

    public static TestAndPresetType getByJavaConstantName(String javaConstantName) {
        ImmutableMap<String, TestAndPresetType> map = getByJavaConstantName();
        if (!map.containsKey(javaConstantName)) {
            throw new IllegalArgumentException("Not found " + javaConstantName);
        }
        return map.get(javaConstantName);
    }

    public boolean isDmTest() {
        return benchmarkTestFamily.isDmTest();
    }

    public String getUiName() {
        // The DEFAULT preset shows the test name alone; any other preset appends a space and the
        // preset's name.
        return preset == Preset.DEFAULT ? getBenchmarkTestFamily().getTestName()
                                        : getBenchmarkTestFamily().getTestName() + " " + preset.getName();
    }

}
