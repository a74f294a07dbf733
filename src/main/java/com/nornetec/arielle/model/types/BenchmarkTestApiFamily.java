/*
 * Catalogues every benchmark test family the API knows. Each constant carries its host products, a
 * display name, a camel-case name, a short code of at most eight characters, a minimum version and
 * an ordered set of presets. Static initialisation runs in textual order: first the constants,
 * then the grouping sets, then the static blocks that index families by product and split
 * result-producing families by whether their host products support several results per run.
 * Lookups go by short code through parseShortName, by product through getByProduct, and by
 * constant name to and from BenchmarkTestFamily, where ICE_STORM_MOBILE is the one family that
 * does not map by name.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.WordUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

public enum BenchmarkTestApiFamily {
    /**
     * Fallback that parseShortName returns when no short code matches; its names come from
     * Product.UNKNOWN through the two-argument constructor.
     */
    UNKNOWN(Product.UNKNOWN, Preset.UNKNOWN),


    /**
     * The first preset listed becomes the default, here PERFORMANCE, because getDefaultPreset
     * takes element zero of the insertion-ordered set.
     */
    TESTING(ImmutableSet.of(Product.TEST), "Test", "Test", "test",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.EXTREME, Preset.CUSTOM)),
    IN_DEV_WORKLOADS(Product.PCMA_ONLY_SET, "In Development Workloads", "InDev", "indev", Preset.DEFAULT_ONLY_SET),

    /**
     * Two-argument constants take their test name and short code straight from the product, so the
     * product's short name must also fit the eight-character limit or class initialisation fails.
     */
    BARE_SYSTEM_INFO(Product.SYSTEM_INFO, Preset.DEFAULT),
    PCM05_TEST(Product.PCMARK_05, Preset.DEFAULT_CUSTOM),
    PCMV_TEST(Product.PCMARK_VANTAGE, Preset.DEFAULT_CUSTOM),
    PCM7_TEST(Product.PCMARK_7, Preset.DEFAULT_CUSTOM),
    PCM8_WORK_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work", "Pcm8Work", "pcm8wrk", Preset.DEFAULT_CUSTOM),
    PCM8_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work Battery", "Pcm8WorkBattery", "pcm8wrkb",
            Preset.DEFAULT_CUSTOM),
    PCM8_HOME_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home", "Pcm8Home", "pcm8hme", Preset.ACC_CONV_CUSTOM),
    PCM8_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home Battery", "Pcm8HomeBattery", "pcm8hmeb",
            Preset.ACC_CONV_CUSTOM),
    PCM8_CREATIVE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative", "Pcm8Creative", "pcm8cre", Preset.ACC_CONV_CUSTOM),
    PCM8_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative Battery", "Pcm8CreativeBattery", "pcm8creb",
            Preset.ACC_CONV_CUSTOM),
    PCM8_ADOBE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Suite test", "Pcm8AdobeCreativeSuite", "pcm8adb",
            Preset.DEFAULT_CUSTOM),
    PCM8_ADOBE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Suite Battery test",
            "Pcm8AdobeCreativeSuiteBattery", "pcm8adbb", Preset.DEFAULT_CUSTOM),
    PCM8_OFFICE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Microsoft Office test", "Pcm8MicrosoftOffice", "pcm8off",
            Preset.DEFAULT_CUSTOM),
    PCM8_OFFICE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Microsoft Office Battery test",
            "Pcm8MicrosoftOfficeBattery", "pcm8offb", Preset.DEFAULT_CUSTOM),
    PCM8_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Storage test", "Pcm8Storage", "pcm8sto", Preset.DEFAULT_CUSTOM),
    /**
     * Gives an explicit minimum version, while constants without one get 1.0 from the shorter
     * constructors; its short code uses all eight characters allowed.
     */
    PCM85_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Expanded Storage test", "Pcm85ExpandedStorage",
            "pcm8est2", new Version("1.1"), Preset.DEFAULT_CUSTOM),
    PCM8_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Expanded Storage test", "Pcm8ExpandedStorage",
            "pcm8est", Preset.DEFAULT_CUSTOM),
    /**
     * Still listed in WITHOUT_RESULTS, and not among PCM8_BATTERY_TESTS.
     */
    @Deprecated
    PCM8_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Battery Life", "Pcm8Battery", "pcm8bat", Preset.DEFAULT_CUSTOM),
    PCM85_WORK_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work", "Pcm85Work", "pcm8wk2", new Version("2.0"),
            Preset.ACC_CONV_CUSTOM),
    PCM85_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work Battery", "Pcm85WorkBattery", "pcm8wkb2",
            new Version("2.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_HOME_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home", "Pcm85Home", "pcm8hm3", new Version("3.0"),
            Preset.ACC_CONV_CUSTOM),
    PCM85_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home Battery", "Pcm85HomeBattery", "pcm8hmb3",
            new Version("3.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_CREATIVE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative", "Pcm85Creative", "pcm8cr3", new Version("3.0"),
            Preset.ACC_CONV_CUSTOM),
    PCM85_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative Battery", "Pcm85CreativeBattery", "pcm8crb3",
            new Version("3.0"), Preset.ACC_CONV_CUSTOM),
    PCM8_OPENCL_TEST(ImmutableSet.of(Product.TEST), "PCMark 8 Optimal OpenCL Selection", "Pcm8OpenCl", "pcm8ocl",
            Preset.ACC_CONV),
    DM06_TEST(Product.DM_06, Preset.DEFAULT_CUSTOM),
    DM05_TEST(Product.DM_05, Preset.DEFAULT_CUSTOM),
    DM03_TEST(Product.DM_03, Preset.DEFAULT_CUSTOM),
    DMV_TEST(Product.DM_VANTAGE,
            ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.HIGH, Preset.EXTREME, Preset.CUSTOM)),
    DM11_TEST(Product.DM_11, ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.EXTREME, Preset.CUSTOM)),
    // Windows only tests
    FIRE_STRIKE(Product.DM_WINDOWS_ONLY_SET, "Fire Strike", "FireStrike", "fs",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.ULTRA, Preset.CUSTOM)),
    SKY_DIVER(Product.DM_WINDOWS_ONLY_SET, "Sky Diver", "SkyDiver", "sd",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.UNLIMITED, Preset.CUSTOM)),
    CLOUD_GATE(Product.DM_WINDOWS_ONLY_SET, "Cloud Gate", "CloudGate", "cg",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
    // Windows and mobile
    ICE_STORM(Product.DM_WINDOWS_ONLY_SET, "Ice Storm", "IceStorm", "is",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.UNLIMITED, Preset.CUSTOM)),
    /**
     * Shares its test name and camel-case name with ICE_STORM but has its own short code, so
     * parseShortName still tells the two apart; the BenchmarkTestFamily conversions fold them
     * together.
     */
    ICE_STORM_MOBILE(Product.DM_MOBILE_PLATFORMS_SET, "Ice Storm", "IceStorm", "ismobile",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.UNLIMITED, Preset.CUSTOM)),
    ICE_STORM_BATTERY(Product.DM_ALL_PLATFORMS_SET, "Ice Storm Battery", "IceStormBattery", "isb",
            ImmutableSet.of(Preset.PERFORMANCE)),

    FARANDOLE(Product.DM_WINDOWS_ONLY_SET, "Farandole", "Farandole", "fa",
            ImmutableSet.of(Preset.CUSTOM, Preset.PERFORMANCE)),
    SLING_SHOT(Product.DM_MOBILE_PLATFORMS_SET, "Sling Shot", "SlingShot", "ss",
            ImmutableSet.of(Preset.ES_30, Preset.ES_31, Preset.ES_30_UNLIMITED, Preset.ES_31_UNLIMITED, Preset.CUSTOM)),
    ICE_STORM_ULTRA(Product.DM_MOBILE_PLATFORMS_SET, "Ice Storm Ultra", "IceStormUltra", "isu",
            ImmutableSet.of(Preset.PERFORMANCE, Preset.UNLIMITED, Preset.CUSTOM)),

    // Mobile tests
    PCMA_WORK(Product.PCMA_ONLY_SET, "PcmaWork", "PcmaWork", "pcmaw", Preset.DEFAULT),
    PCMA_WORK_BATTERY(Product.PCMA_ONLY_SET, "PcmaWorkBattery", "PcmaWorkBattery", "pcmawb", Preset.DEFAULT),
    // Promo
    @Deprecated
    PROMO(Product.DM_MOBILE_PLATFORMS_SET, "Promo", "Promo", "promo", Preset.DEFAULT),
    PROMO_ICE_STORM(Product.DM_MOBILE_PLATFORMS_SET, "PromoIceStorm", "PromoIceStorm", "pr-is",
            ImmutableSet.of(Preset.DEFAULT)),
    PROMO_PCMA_WORK(Product.DM_MOBILE_PLATFORMS_SET, "PromoPcmaWork", "PromoPcmaWork", "pr-pcmaw",
            ImmutableSet.of(Preset.DEFAULT));

    /**
     * Battery variants listed by hand; the deprecated PCM8_BATTERY_TEST is not among them.
     */
    public static final ImmutableSet<BenchmarkTestApiFamily> PCM8_BATTERY_TESTS = ImmutableSet.of(
            PCM8_WORK_BATTERY_TEST,
            PCM8_HOME_BATTERY_TEST,
            PCM8_CREATIVE_BATTERY_TEST,
            PCM8_ADOBE_BATTERY_TEST,
            PCM8_OFFICE_BATTERY_TEST,
            PCM85_WORK_BATTERY_TEST,
            PCM85_HOME_BATTERY_TEST,
            PCM85_CREATIVE_BATTERY_TEST);

    /**
     * Subtracted from a family's presets by getPresetsExcludingCustom, which drives the
     * single-preset rule in getNameWithPreset.
     */
    private static final ImmutableSet<Preset> CUSTOM_PRESET_ONLY = ImmutableSet.of(Preset.CUSTOM);

    /**
     * Families that produce no results; everything else lands in WITH_RESULTS, so a new constant
     * counts as result-producing unless it is added here.
     */
    public static final ImmutableSet<BenchmarkTestApiFamily> WITHOUT_RESULTS = ImmutableSet.of(
            UNKNOWN,
            BARE_SYSTEM_INFO,
            TESTING,
            PCM8_OPENCL_TEST,
            PCMA_WORK,
            PCM8_BATTERY_TEST,
            PCM8_EXPANDED_STORAGE_TEST,
            PCM85_EXPANDED_STORAGE_TEST,
            PCMA_WORK_BATTERY,
            ICE_STORM_ULTRA,
            IN_DEV_WORKLOADS,
            ICE_STORM_BATTERY,
            PROMO);

    /**
     * Iterates in declaration order because Sets.difference follows its first argument's order; it
     * must be declared after WITHOUT_RESULTS, since static fields initialise top to bottom.
     */
    public static final ImmutableSet<BenchmarkTestApiFamily> WITH_RESULTS = ImmutableSet.copyOf(Sets.difference(
            ImmutableSet.copyOf(BenchmarkTestApiFamily.values()), WITHOUT_RESULTS));

    public static final ImmutableSet<BenchmarkTestApiFamily> TESTS_USING_TESSELLATION =
            new ImmutableSet.Builder<BenchmarkTestApiFamily>().add(DM11_TEST).add(FIRE_STRIKE).add(SKY_DIVER).build();


    public static final ImmutableSet<BenchmarkTestApiFamily> IS_RESULT_HIDING_ALLOWED_FOR_BASIC_RESULTS =
            ImmutableSet.of(PCM05_TEST, PCMV_TEST, DM03_TEST, DM05_TEST, DM06_TEST);

    public static final ImmutableSet<BenchmarkTestApiFamily> MODERN_3DMARK_TEST =
            ImmutableSet.of(ICE_STORM, ICE_STORM_MOBILE, FIRE_STRIKE, CLOUD_GATE, SKY_DIVER, SLING_SHOT,
                    ICE_STORM_ULTRA, FARANDOLE);

    /**
     * Both are filled in the second static block; the single-result set is derived from
     * WITH_RESULTS, which is already set by then because its declaration comes earlier.
     */
    private static final ImmutableSet<BenchmarkTestApiFamily> WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT;
    private static final ImmutableSet<BenchmarkTestApiFamily> WITH_SINGLE_RESULT_PER_RUN_SUPPORT;

    /**
     * Holds an entry for every Product, empty lists included, built once by the first static
     * block.
     */
    private static final ImmutableMap<Product, ImmutableList<BenchmarkTestApiFamily>> BY_PRODUCT;

    private final ImmutableSet<Product> hostProducts;

    private final String testName;
    private final String camelCaseName;
    private final String testShortName;
    private final Version minimumVersion;
    private final ImmutableSet<Preset> presets;

    /**
     * The default is the first preset in declaration order, since ImmutableSet keeps insertion
     * order; every constant lists at least one preset, so get(0) does not fail. For DMV_TEST this
     * is PERFORMANCE.
     */
    public Preset getDefaultPreset() {
        return presets.asList().get(0);
    }

    /**
     * Returns a live, unmodifiable Guava view rather than a copy; for DM11_TEST it yields
     * PERFORMANCE, ENTRY and EXTREME.
     */
    public Set<Preset> getPresetsExcludingCustom() {
        return Sets.difference(this.presets, CUSTOM_PRESET_ONLY);
    }

    /**
     * Derives the test name and short code from the single host product, and passes the short name
     * through WordUtils.capitalize for the camel-case name.
     */
    BenchmarkTestApiFamily(Product hostProduct, ImmutableSet<Preset> presets) {
        this(ImmutableSet.of(hostProduct),
                hostProduct.getName(), WordUtils.capitalize(hostProduct.getShortName()), hostProduct.getShortName(),
                presets);
    }

    /**
     * Same derivation as the constructor above, for a family with a single preset, which the
     * single-preset five-argument constructor wraps in a set.
     */
    BenchmarkTestApiFamily(Product hostProduct, Preset preset) {
        this(ImmutableSet.of(hostProduct),
                hostProduct.getName(), WordUtils.capitalize(hostProduct.getShortName()), hostProduct.getShortName(),
                preset);
    }

    /**
     * The minimum version defaults to 1.0 when a constant gives none.
     */
    BenchmarkTestApiFamily(ImmutableSet<Product> hostProducts, String testName, String camelCaseName, String
            testShortName, ImmutableSet<Preset> presets) {
        this(hostProducts, testName, camelCaseName, testShortName, new Version("1.0"), presets);
    }

    BenchmarkTestApiFamily(ImmutableSet<Product> hostProducts, String testName, String camelCaseName, String
            testShortName, Preset presets) {
        this(hostProducts, testName, camelCaseName, testShortName, new Version("1.0"), ImmutableSet.of(presets));
    }

    /**
     * Every other constructor ends here, so the checks and assignments below cover all constants;
     * the presets set is stored as given, and its order decides the default preset.
     */
    BenchmarkTestApiFamily(ImmutableSet<Product> hostProducts, String testName, String camelCaseName, String
            testShortName, Version minimumVersion, ImmutableSet<Preset> presets) {
        // A short code of nine or more characters makes enum initialisation fail, surfacing as an
        // ExceptionInInitializerError that wraps this exception; exactly eight, as in "pcm8est2"
        // or "pr-pcmaw", is accepted.
        if (testShortName.length() > 8) {
            throw new IllegalArgumentException("Benchmark test short name too long: " + testShortName);
        }

        this.hostProducts = hostProducts;

        this.testName = testName;
        this.camelCaseName = camelCaseName;
        this.testShortName = testShortName;
        this.minimumVersion = minimumVersion;

        this.presets = presets;
    }

    public Version getMinimumVersion() {
        return minimumVersion;
    }

    public String getTestName() {
        return testName;
    }

    public ImmutableSet<Product> getHostProducts() {
        return hostProducts;
    }

    public String getCamelCaseName() {
        return camelCaseName;
    }

    /**
     * @return test short name, at most eight characters long
     */
    public String getShortName() {
        return testShortName;
    }

    /**
     * Since BY_PRODUCT has a key for every Product, only a value outside the map, such as null,
     * reaches the exception; a known product with no families returns an empty list in declaration
     * order.
     */
    @Deprecated
    public static ImmutableList<BenchmarkTestApiFamily> getByProduct(Product product) {
        if (!BY_PRODUCT.containsKey(product)) {
            throw new IllegalArgumentException("No benchmark tests known for product " + product);
        }
        return BY_PRODUCT.get(product);
    }

    /**
     * @throws IllegalArgumentException if the product does not have exactly one test.
     */
    public static BenchmarkTestApiFamily getUniqueByProduct(Product product) {
        // Inherits the exception for products missing from the map; a product that hosts zero or
        // two or more families then fails the size check, with the list shown in the message.
        ImmutableList<BenchmarkTestApiFamily> list = getByProduct(product);

        if (list.size() != 1) {
            throw new IllegalArgumentException("Getting single benchmark test for product " + product + " because " +
                    "there are " + list.size() + " tests defined for product. " + list);
        }

        return list.get(0);
    }

    public ImmutableSet<Preset> getPresets() {
        return presets;
    }

    public boolean isMultipleResultsPerRunSupported() {
        // Membership is decided once at class initialisation from the host products, not worked
        // out per call.
        return WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT.contains(this);
    }

    /**
     * True as soon as one family hosted by the product qualifies; a product with no families
     * returns false, and a value missing from the map throws from getByProduct.
     */
    public static boolean isMultipleResultsPerRunSupported(Product product) {
        for (BenchmarkTestApiFamily test : getByProduct(product)) {
            if (test.isMultipleResultsPerRunSupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear, case-sensitive scan in declaration order; the first match wins, and any unmatched
     * input, null included, gives UNKNOWN rather than null.
     */
    public static BenchmarkTestApiFamily parseShortName(String shortName) {
        for (BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
            if (family.getShortName().equals(shortName)) {
                return family;
            }
        }
        return UNKNOWN;
    }

    /**
     * Families that have results and whose host products share nothing with
     * Product.WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT.
     */
    public static ImmutableSet<BenchmarkTestApiFamily> getTestsWithSingleResultPerRun() {
        return WITH_SINGLE_RESULT_PER_RUN_SUPPORT;
    }

    public String getNameWithPreset(Preset preset) {
        String name;
        // DEFAULT and UNKNOWN always give the bare test name, even for families whose presets do
        // not include them.
        if (preset == Preset.DEFAULT || preset == Preset.UNKNOWN) {
            name = getTestName();
        } else {
            // Any other preset must belong to the family, otherwise an IllegalArgumentException
            // names both.
            if (!presets.contains(preset)) {
                throw new IllegalArgumentException("Test " + this + " does not have preset " + preset);
            }
            // The preset name is left out when the test has only one non-custom preset, or when the preset is the
            // default one of a test that is not hosted by PCMark 8.
            boolean isOnlySinglePreset = getPresetsExcludingCustom().size() == 1;
            boolean isDefaultPreset = false;
            // For families hosted by Product.PCMARK_8 the default-preset shortcut is off, so only
            // the single-preset rule can drop the preset name.
            if (!getHostProducts().contains(Product.PCMARK_8)) {
                isDefaultPreset = getDefaultPreset() == preset;
            }
            // Example: DM11_TEST with EXTREME has three non-custom presets and default
            // PERFORMANCE, so the result is the test name, a space and EXTREME's name; with
            // PERFORMANCE it is just the test name. ICE_STORM_BATTERY with PERFORMANCE, its only
            // preset, also gives the bare name.
            if (isOnlySinglePreset || isDefaultPreset) {
                name = getTestName();
            } else {
                name = getTestName() + " " + preset.getName();
            }
        }
        return name;
    }

    /**
     * Scans every family for every product, so a family with several host products appears in each
     * of their lists, always in declaration order.
     */
    private static ImmutableMap<Product, ImmutableList<BenchmarkTestApiFamily>> getByProductMap() {
        ImmutableMap.Builder<Product, ImmutableList<BenchmarkTestApiFamily>> byProductBuilder =
                new ImmutableMap.Builder<>();
        for (Product product : Product.values()) {
            ImmutableList.Builder<BenchmarkTestApiFamily> byProductListBuilder = new ImmutableList.Builder<>();

            for (BenchmarkTestApiFamily test : values()) {
                if (test.getHostProducts().contains(product)) {
                    byProductListBuilder.add(test);
                }
            }
            byProductBuilder.put(product, byProductListBuilder.build());
        }

        return byProductBuilder.build();
    }

    static {
        // Runs after all constants exist, since enum constants are created before any other static
        // initialiser.
        BY_PRODUCT = getByProductMap();
    }

    /**
     * A family qualifies when any of its host products is in
     * Product.WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT, whether or not it produces results.
     */
    private static ImmutableSet<BenchmarkTestApiFamily> buildMultipleResultsPerRunSupported() {
        ImmutableSet.Builder<BenchmarkTestApiFamily> multipleResultsPerRunSupportBuilder = ImmutableSet.builder();
        for (BenchmarkTestApiFamily bmTestType : BenchmarkTestApiFamily.values()) {
            if (Sets.intersection(Product.WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT, bmTestType.getHostProducts()).size() >
                    0) {
                multipleResultsPerRunSupportBuilder.add(bmTestType);
            }
        }
        return multipleResultsPerRunSupportBuilder.build();
    }

    static {
        WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT = buildMultipleResultsPerRunSupported();
        // Families in WITHOUT_RESULTS never land in the single-result set, though they can still
        // count as multiple-result families above.
        WITH_SINGLE_RESULT_PER_RUN_SUPPORT = ImmutableSet.copyOf(Sets.difference(BenchmarkTestApiFamily.WITH_RESULTS,
                WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT));
    }

    @Deprecated
    public boolean isMobile() {
        // Only the two PCMA constants count; ICE_STORM_MOBILE and the promo families return false.
        switch (this) {
            case PCMA_WORK:
            case PCMA_WORK_BATTERY:
                return true;
            default:
                return false;
        }
    }


    /**
     * Matches by constant name and returns null when BenchmarkTestFamily has no constant of the
     * same name; a null argument fails with NullPointerException at name().
     */
    public static BenchmarkTestFamily getBenchmarkTestFamily(BenchmarkTestApiFamily sourceTestFamily) {
        // there is one special case. TestFamily for ICE_STORM_MOBILE is ICE_STORM
        if (sourceTestFamily != ICE_STORM_MOBILE) {
            for (BenchmarkTestFamily family : BenchmarkTestFamily.values()) {
                if (sourceTestFamily.name().equals(family.name())) {
                    return family;
                }
            }

            // Default return
            return null;
        } else {
            return BenchmarkTestFamily.ICE_STORM;
        }
    }

    /**
     * Pure name match with no special case, so BenchmarkTestFamily.ICE_STORM always yields
     * ICE_STORM here, and a product-aware overload is needed to reach ICE_STORM_MOBILE; returns
     * null when no name matches.
     */
    public static BenchmarkTestApiFamily getBenchmarkTestFamily(BenchmarkTestFamily sourceTestFamily) {
        for (BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
            if (sourceTestFamily.name().equals(family.name())) {
                return family;
            }
        }

        // Default return
        return null;
    }

    /**
     * Example: DM_ANDROID with ICE_STORM gives ICE_STORM_MOBILE, while ICE_STORM with any other
     * product, or any other family on DM_ANDROID, falls through to the name match and may return
     * null.
     */
    public static BenchmarkTestApiFamily getBenchmarkTestFamily(Product product, BenchmarkTestFamily sourceTestFamily) {
        // there is one special case. ICE_STORM on DM_ANDROID maps to ICE_STORM_MOBILE
        if (!(product == Product.DM_ANDROID && sourceTestFamily == BenchmarkTestFamily.ICE_STORM)) {
            for (BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
                if (sourceTestFamily.name().equals(family.name())) {
                    return family;
                }
            }

            // Default return
            return null;
        } else {
            return ICE_STORM_MOBILE;
        }
    }

    /**
     * Same rule as the single-product overload: ICE_STORM_MOBILE is chosen whenever DM_ANDROID is
     * anywhere in the collection, whatever the other products are.
     */
    public static BenchmarkTestApiFamily getBenchmarkTestFamily(Collection<Product> products, BenchmarkTestFamily
            sourceTestFamily) {
        if (!(products.contains(Product.DM_ANDROID) && sourceTestFamily == BenchmarkTestFamily.ICE_STORM)) {
            for (BenchmarkTestApiFamily family : BenchmarkTestApiFamily.values()) {
                if (sourceTestFamily.name().equals(family.name())) {
                    return family;
                }
            }

            // Default return
            return null;
        } else {
            return ICE_STORM_MOBILE;
        }
    }
}
