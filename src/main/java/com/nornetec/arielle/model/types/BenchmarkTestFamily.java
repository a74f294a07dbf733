/*
 * Catalogs each benchmark test family, tying a set of host products to a display name, a
 * camel-case name, a short name of at most eight characters, a minimum version that defaults to
 * 1.0, and an ordered preset set whose first entry counts as the default. During class
 * initialization the static fields build, in declaration order, a per-product index, several
 * battery and PCMark 8 groupings, and a one-to-one map from each battery family to its base family
 * matched by constant name. Parsers map short or camel-case names back to a constant and fall back
 * to UNKNOWN, and getNameWithPreset builds display names from these fields.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.WordUtils;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public enum BenchmarkTestFamily {

    /**
     * Returned by the three parse methods when no name matches or the input is null.
     */
    UNKNOWN(Product.UNKNOWN, Preset.UNKNOWN),

    // All nonproduction tests below here.
    // ***********************************
    TESTING(ImmutableSet.of(Product.TEST), "Test", "Test", "test", ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.EXTREME, Preset.CUSTOM)),
    IN_DEV_WORKLOADS(Product.PCMA_ONLY_SET, "In Development Workloads", "InDev", "indev", Preset.DEFAULT_ONLY_SET),
    // All nonproduction tests above here.
    // ***********************************

    BARE_SYSTEM_INFO(Product.SYSTEM_INFO, Preset.DEFAULT),

    PCM05_TEST(Product.PCMARK_05, Preset.DEFAULT_CUSTOM),

    PCMV_TEST(Product.PCMARK_VANTAGE, Preset.DEFAULT_CUSTOM),

    PCM7_TEST(Product.PCMARK_7, Preset.DEFAULT_CUSTOM),
    PCM8_WORK_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work", "Pcm8Work", "pcm8wrk", Preset.DEFAULT_CUSTOM),
    PCM8_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work Battery", "Pcm8WorkBattery", "pcm8wrkb", Preset.DEFAULT_CUSTOM),
    PCM8_HOME_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home", "Pcm8Home", "pcm8hme", Preset.ACC_CONV_CUSTOM),
    PCM8_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home Battery", "Pcm8HomeBattery", "pcm8hmeb", Preset.ACC_CONV_CUSTOM),
    PCM8_CREATIVE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative", "Pcm8Creative", "pcm8cre", Preset.ACC_CONV_CUSTOM),
    PCM8_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative Battery", "Pcm8CreativeBattery", "pcm8creb", Preset.ACC_CONV_CUSTOM),
    PCM8_ADOBE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Suite test", "Pcm8AdobeCreativeSuite", "pcm8adb", Preset.DEFAULT_CUSTOM),
    PCM8_ADOBE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Adobe Creative Suite Battery test", "Pcm8AdobeCreativeSuiteBattery", "pcm8adbb", Preset.DEFAULT_CUSTOM),
    PCM8_OFFICE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Microsoft Office test", "Pcm8MicrosoftOffice", "pcm8off", Preset.DEFAULT_CUSTOM),
    PCM8_OFFICE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Microsoft Office Battery test", "Pcm8MicrosoftOfficeBattery", "pcm8offb", Preset.DEFAULT_CUSTOM),
    PCM8_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Storage test", "Pcm8Storage", "pcm8sto", Preset.DEFAULT_CUSTOM),
    /**
     * Passes an explicit minimum version of 1.1; constants built without a Version argument get
     * 1.0 from the delegating constructors.
     */
    PCM85_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Extended Storage test 1.1", "Pcm85ExpandedStorage", "pcm8est2", new Version("1.1"), Preset.DEFAULT_CUSTOM),
    PCM8_EXPANDED_STORAGE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Extended Storage test", "Pcm8ExpandedStorage", "pcm8est", Preset.DEFAULT_CUSTOM),
    /**
     * @deprecated PCMark 8
     */
    @Deprecated
    PCM8_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Battery Life", "Pcm8Battery", "pcm8bat", Preset.DEFAULT_CUSTOM),
    /**
     * The 2.0 and 3.0 variants below differ from their PCM8_ counterparts only by minimum version,
     * names and, for Work, the preset set.
     */
    PCM85_WORK_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work 2.0", "Pcm85Work", "pcm8wk2", new Version("2.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_WORK_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Work 2.0 Battery", "Pcm85WorkBattery", "pcm8wkb2", new Version("2.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_HOME_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home 3.0", "Pcm85Home", "pcm8hm3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_HOME_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Home 3.0 Battery", "Pcm85HomeBattery", "pcm8hmb3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_CREATIVE_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative 3.0", "Pcm85Creative", "pcm8cr3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
    PCM85_CREATIVE_BATTERY_TEST(Product.PCM8_ONLY_SET, "PCMark 8 Creative 3.0 Battery", "Pcm85CreativeBattery", "pcm8crb3", new Version("3.0"), Preset.ACC_CONV_CUSTOM),
    /**
     * Hosted only in Product.TEST, so it appears in BY_PRODUCT under that product and not under
     * Product.PCMARK_8.
     */
    PCM8_OPENCL_TEST(ImmutableSet.of(Product.TEST), "PCMark 8 Optimal OpenCL Selection", "Pcm8OpenCl", "pcm8ocl", Preset.ACC_CONV),

    DM06_TEST(Product.DM_06, Preset.DEFAULT_CUSTOM),
    DM05_TEST(Product.DM_05, Preset.DEFAULT_CUSTOM),

    DM03_TEST(Product.DM_03, Preset.DEFAULT_CUSTOM),

    /**
     * HIGH appears only in this family's preset set; getDefaultPreset returns PERFORMANCE.
     */
    DMV_TEST(Product.DM_VANTAGE, ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.HIGH, Preset.EXTREME, Preset.CUSTOM)),
    DM11_TEST(Product.DM_11, ImmutableSet.of(Preset.PERFORMANCE, Preset.ENTRY, Preset.EXTREME, Preset.CUSTOM)),
    FIRE_STRIKE(Product.DM_WINDOWS_ONLY_SET, "Fire Strike", "FireStrike", "fs", ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.ULTRA, Preset.CUSTOM)),
    SKY_DIVER(Product.DM_WINDOWS_ONLY_SET, "Sky Diver", "SkyDiver", "sd", ImmutableSet.of(Preset.PERFORMANCE, Preset.UNLIMITED, Preset.CUSTOM)),
    CLOUD_GATE(Product.DM_WINDOWS_ONLY_SET, "Cloud Gate", "CloudGate", "cg", ImmutableSet.of(Preset.PERFORMANCE, Preset.CUSTOM)),
    ICE_STORM(Product.DM_ALL_PLATFORMS_SET, "Ice Storm", "IceStorm", "is", ImmutableSet.of(Preset.PERFORMANCE, Preset.EXTREME, Preset.UNLIMITED, Preset.CUSTOM)),
    /**
     * CUSTOM is listed first, so getDefaultPreset returns CUSTOM; getNameWithPreset(CUSTOM)
     * therefore gives the plain name "Farandole" unless a host product is PCMARK_8, while
     * isMultiplePresetsSupported is false because only PERFORMANCE remains.
     */
    FARANDOLE(Product.DM_WINDOWS_ONLY_SET, "Farandole", "Farandole", "fa", ImmutableSet.of(Preset.CUSTOM, Preset.PERFORMANCE)),
    /**
     * Its constant name minus "_BATTERY" is ICE_STORM, which is how getBatteryTestToBaseTest pairs
     * the two.
     */
    ICE_STORM_BATTERY(Product.DM_ALL_PLATFORMS_SET, "Ice Storm Battery", "IceStormBattery", "isb", ImmutableSet.of(Preset.PERFORMANCE)),
    /**
     * Default preset is ES_30, the first entry; the four ES presets make
     * isMultiplePresetsSupported true.
     */
    SLING_SHOT(Product.DM_MOBILE_PLATFORMS_SET, "Sling Shot", "SlingShot", "ss", ImmutableSet.of(Preset.ES_30, Preset.ES_31, Preset.ES_30_UNLIMITED, Preset.ES_31_UNLIMITED, Preset.CUSTOM)),
    ICE_STORM_ULTRA(Product.DM_MOBILE_PLATFORMS_SET, "Ice Storm Ultra", "IceStormUltra", "isu", ImmutableSet.of(Preset.PERFORMANCE, Preset.UNLIMITED, Preset.CUSTOM)),

    PCMA_WORK(Product.PCMA_ONLY_SET, "PcmaWork", "PcmaWork", "pcmaw", Preset.DEFAULT),
    PCMA_WORK_BATTERY(Product.PCMA_ONLY_SET, "PcmaWorkBattery", "PcmaWorkBattery", "pcmawb", Preset.DEFAULT),

    /**
     * @deprecated Replaced by promo tests: {@link #PROMO_ICE_STORM} and {@link #PROMO_PCMA_WORK}.
     */
    @Deprecated
    PROMO(Product.DM_MOBILE_PLATFORMS_SET, "Promo", "Promo", "promo", ImmutableSet.of (Preset.DEFAULT, Preset.PCMARK)),

    PROMO_ICE_STORM(Product.DM_MOBILE_PLATFORMS_SET, "PromoIceStorm", "PromoIceStorm", "pr-is", ImmutableSet.of (Preset.DEFAULT)),
    PROMO_PCMA_WORK(Product.DM_MOBILE_PLATFORMS_SET, "PromoPcmaWork", "PromoPcmaWork", "pr-pcmaw", ImmutableSet.of (Preset.DEFAULT));


    /**
     * Subtracted from presets by getPresetsExcludingCustom; it is declared first so it is set
     * before any later initializer could use it.
     */
    private static final ImmutableSet<Preset> CUSTOM_PRESET_ONLY = ImmutableSet.of(Preset.CUSTOM);
    /**
     * Must come before PCM8_TESTS, which reads from it. Every Product value has a key, so get
     * never returns null for a non-null product; the list may be empty.
     */
    private static final ImmutableMap<Product, ImmutableList<BenchmarkTestFamily>> BY_PRODUCT = getByProductMap();
    /**
     * Contains the families whose host product set includes PCMARK_8, in declaration order; it is
     * empty if none does.
     */
    public static final ImmutableSet<BenchmarkTestFamily> PCM8_TESTS = ImmutableSet.copyOf(BY_PRODUCT.get(Product.PCMARK_8));
    public static final ImmutableSet<BenchmarkTestFamily> PCM8_BATTERY_TESTS = ImmutableSet.of(PCM8_WORK_BATTERY_TEST,
                                                                                               PCM8_HOME_BATTERY_TEST,
                                                                                               PCM8_CREATIVE_BATTERY_TEST,
                                                                                               PCM8_ADOBE_BATTERY_TEST,
                                                                                               PCM8_OFFICE_BATTERY_TEST,
                                                                                               PCM85_WORK_BATTERY_TEST,
                                                                                               PCM85_HOME_BATTERY_TEST,
                                                                                               PCM85_CREATIVE_BATTERY_TEST);
    public static final ImmutableSet<BenchmarkTestFamily> PCMA_BATTERY_TESTS = ImmutableSet.of(PCMA_WORK_BATTERY);
    /**
     * Must be initialized before BATTERY_TEST_TO_BASE_TEST, whose builder iterates it; with the
     * order swapped, class initialization would fail with a null pointer.
     */
    public static final ImmutableSet<BenchmarkTestFamily> BATTERY_TESTS = new ImmutableSet.Builder<BenchmarkTestFamily>()
            .addAll(PCMA_BATTERY_TESTS)
            .addAll(PCM8_BATTERY_TESTS)
            .add(ICE_STORM_BATTERY)
            .build();
    /**
     * Maps each battery family to its base; being a bimap, two battery families resolving to one
     * base would make build fail and class initialization abort.
     */
    private static final ImmutableBiMap<BenchmarkTestFamily, BenchmarkTestFamily> BATTERY_TEST_TO_BASE_TEST = getBatteryTestToBaseTest();
    /**
     * Multimap view of the same pairs; its inverse maps base families to battery families.
     */
    private static final ImmutableMultimap<BenchmarkTestFamily, BenchmarkTestFamily> COMPLEMENTARY_TEST_TO_BASE_TEST = BATTERY_TEST_TO_BASE_TEST.asMultimap();
    public static final ImmutableSet<BenchmarkTestFamily> MODERN_3DMARK_TEST =
            ImmutableSet.of(ICE_STORM, FIRE_STRIKE, CLOUD_GATE, SKY_DIVER, SLING_SHOT, ICE_STORM_ULTRA, FARANDOLE);

    /**
     * May name several products; isDmTest, the isOnly... checks and getByProductMap all read it.
     */
    private final ImmutableSet<Product> hostProducts;
    private final String testName;
    private final String camelCaseName;
    /**
     * At most eight characters; the last constructor rejects anything longer.
     */
    private final String testShortName;
    private final Version minimumVersion;
    /**
     * Iteration order matters: the first element is the default preset.
     */
    private final ImmutableSet<Preset> presets;

    /**
     * ImmutableSet keeps insertion order, so this returns the first preset passed to the
     * constructor; it throws if the set is empty.
     */
    public Preset getDefaultPreset() {
        return presets.asList().get(0);
    }
    
    /**
     * Sets.difference returns a live view rather than a copy; both inputs are immutable, so its
     * contents never change.
     */
    public Set<Preset> getPresetsExcludingCustom() {
        return Sets.difference(presets, CUSTOM_PRESET_ONLY);
    }

    /**
     * Derives all three names from the product: the product's name, its short name capitalized by
     * WordUtils, and the short name itself; the minimum version becomes 1.0.
     */
    BenchmarkTestFamily(Product hostProduct, ImmutableSet<Preset> presets) {
        this(ImmutableSet.of(hostProduct), hostProduct.getName(), WordUtils.capitalize(hostProduct.getShortName()), hostProduct.getShortName(), presets);
    }
    
    /**
     * Same derivation as above, wrapping the single preset in a one-element set.
     */
    BenchmarkTestFamily(Product hostProduct, Preset preset) {
        this(ImmutableSet.of(hostProduct), hostProduct.getName(),  WordUtils.capitalize(hostProduct.getShortName()), hostProduct.getShortName(), preset);
    }

    /**
     * Supplies the 1.0 minimum version for families without an explicit one.
     */
    BenchmarkTestFamily(ImmutableSet<Product> hostProducts, String testName, String camelCaseName, String testShortName, ImmutableSet<Preset> presets) {
        this(hostProducts, testName, camelCaseName, testShortName, new Version("1.0"), presets);
    }

    BenchmarkTestFamily(ImmutableSet<Product> hostProducts, String testName, String camelCaseName, String testShortName, Preset presets) {
        this(hostProducts, testName, camelCaseName, testShortName, new Version("1.0"), ImmutableSet.of(presets));
    }

    /**
     * Every other constructor delegates here, so the length check covers all constants; a
     * violation throws during enum initialization and the whole class fails to load. A null short
     * name would throw on length().
     */
    BenchmarkTestFamily(ImmutableSet<Product> hostProducts, String testName, String camelCaseName, String testShortName, Version minimumVersion, ImmutableSet<Preset> presets) {
        // Eight characters pass: "pcm8wkb2" and "pr-pcmaw" are both exactly eight.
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

    public String getTestName() { return this.testName; }
    
    public ImmutableSet<Product> getHostProducts() { return this.hostProducts; }

    public String getCamelCaseName() { return this.camelCaseName; }

    public String getShortName() { return this.testShortName; }

    /**
     * @deprecated For new code {@link #isInHostProduct(Product)} is cleaner and encapsulates the logic better.
     */
    @Deprecated
    public static ImmutableList<BenchmarkTestFamily> getByProduct(Product read) {
        // BY_PRODUCT holds a key for every Product value, so in practice only a null product
        // reaches this exception; a product with no families returns an empty list.
        if (! BY_PRODUCT.containsKey(read) ) {
            throw new IllegalArgumentException("No benchmark tests known for product " + read);
        }
        return BY_PRODUCT.get(read);
    }

    /**
     * @deprecated For new code use {@link ImmutableBiMap#inverse()} on {@link #BATTERY_TEST_TO_BASE_TEST} or {@link #COMPLEMENTARY_TEST_TO_BASE_TEST}.
     */
    @Deprecated
    static ImmutableSet<BenchmarkTestFamily> findComplementaryTests(BenchmarkTestFamily baseTest) {
        // Inverting turns base-to-battery lookup into a key lookup, e.g. ICE_STORM gives
        // {ICE_STORM_BATTERY} and a family with no battery variant gives an empty set.
        ImmutableMultimap<BenchmarkTestFamily, BenchmarkTestFamily> inverse = COMPLEMENTARY_TEST_TO_BASE_TEST.inverse();
        return (inverse.containsKey(baseTest)) ? ImmutableSet.copyOf(inverse.get(baseTest)) : ImmutableSet.<BenchmarkTestFamily>of();
    }

    /**
     * @deprecated Use {@link #BATTERY_TEST_TO_BASE_TEST} or {@link #COMPLEMENTARY_TEST_TO_BASE_TEST}.
     */
    @Deprecated
    static ImmutableSet<BenchmarkTestFamily> findComplementaryTestBaseTests(BenchmarkTestFamily complementaryTest) {
        // For example PCM85_WORK_BATTERY_TEST gives {PCM85_WORK_TEST}; a non-battery family gives
        // an empty set.
        return COMPLEMENTARY_TEST_TO_BASE_TEST.containsKey(complementaryTest) ? ImmutableSet.copyOf(COMPLEMENTARY_TEST_TO_BASE_TEST.get(complementaryTest)) : ImmutableSet.<BenchmarkTestFamily>of();
    }

    /**
     * False for a product with zero families as well as several; a null product throws through
     * getByProduct.
     */
    public static boolean isUniqueByProduct(Product read) {
        ImmutableList<BenchmarkTestFamily> list = getByProduct(read);
        return list.size() == 1;
    }

    public static BenchmarkTestFamily getUniqueByProduct(Product read) {
        ImmutableList<BenchmarkTestFamily> list = getByProduct(read);
        // Both zero and more than one family are rejected, with the count and list in the message.
        if (list.size() != 1) {
            throw new IllegalArgumentException("Getting single benchmark test for product " + read + " because there are " + list.size() + " tests defined for product. " + list);
        }

        return list.get(0);
    }

    public ImmutableSet<Preset> getPresets() { return presets; }

    /**
     * Exact, case-sensitive scan in declaration order, so if two constants shared a short name the
     * earlier one would win. A null argument never equals a name and yields UNKNOWN.
     */
    public static BenchmarkTestFamily parseShortName(String shortName) {
        for (BenchmarkTestFamily test : BenchmarkTestFamily.values()) {
            if (test.getShortName().equals(shortName)) {
                return test;
            }
        }
        return UNKNOWN;
    }

    public static BenchmarkTestFamily tryParseByShortName(String shortName) {
        if (shortName != null) {
            // Lower-cases with Locale.ROOT so input like "FS" matches FIRE_STRIKE's "fs"
            // regardless of the default locale; a stored short name containing uppercase letters
            // can never match here.
            shortName = shortName.toLowerCase(Locale.ROOT);
            for (BenchmarkTestFamily test : BenchmarkTestFamily.values()) {
                if (test.getShortName().equals(shortName)) {
                    return test;
                }
            }
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    /**
     * Unlike tryParseByShortName, the comparison is case-sensitive: "firestrike" does not match
     * "FireStrike".
     */
    public static BenchmarkTestFamily tryParseCamelCaseName(String camelCaseName) {

        if (camelCaseName != null) {
            for (BenchmarkTestFamily test : BenchmarkTestFamily.values()) {
                if (test.getCamelCaseName().equals(camelCaseName)) {
                    return test;
                }
            }
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    public String getNameWithPreset(Preset preset) {

        String name;
        // DEFAULT and UNKNOWN skip the membership check, so they return the plain name even for
        // families that do not list them.
        if (preset == Preset.DEFAULT || preset == Preset.UNKNOWN) {
            name = this.getTestName();
        } else {
            // Any other preset must belong to this family or an IllegalArgumentException is
            // thrown.
            if (!this.presets.contains(preset)) {
                throw new IllegalArgumentException("Test " + this + " does not have preset " + preset);
            }
            Set<Preset> presetsExcludingCustom = this.getPresetsExcludingCustom();
            // Counted without CUSTOM: ICE_STORM_BATTERY has only PERFORMANCE, so every valid
            // preset gives the plain "Ice Storm Battery".
            boolean isOnlySinglePreset = presetsExcludingCustom.size() == 1;
            boolean isDefaultPreset = false;
            if (!this.getHostProducts().contains(Product.PCMARK_8)) {
                // PCMark 8 test names keep the preset name even for the default preset.
                isDefaultPreset = this.getDefaultPreset() == preset;
            }
            // Suffix only when there is a real choice and this is not the default, e.g.
            // FIRE_STRIKE with EXTREME gives "Fire Strike " plus EXTREME's name, while
            // PERFORMANCE, its first preset, gives "Fire Strike" unless PCMARK_8 is a host
            // product.
            if (!isOnlySinglePreset && !isDefaultPreset) {
                name = this.getTestName() + " " + preset.getName();
            } else {
                name = this.getTestName();
            }
        }
        return name;
    }

    /**
     * CUSTOM is discounted: SKY_DIVER has three presets, one custom, so the count is 2 and the
     * result true; CLOUD_GATE drops to 1 and returns false.
     */
    public boolean isMultiplePresetsSupported() {
        int count = this.presets.size();
        if (this.presets.contains(Preset.CUSTOM)) {
            count--;
        }
        return count > 1;
    }

    /**
     * Called from the BY_PRODUCT initializer, after the enum constants exist, so values() is
     * complete. A family hosted by several products is listed under each, and lists keep
     * declaration order.
     */
    private static ImmutableMap<Product, ImmutableList<BenchmarkTestFamily>> getByProductMap() {
        final ImmutableMap.Builder<Product, ImmutableList<BenchmarkTestFamily>> byProductBuilder = new ImmutableMap.Builder<>();

        for (Product product : Product.values()) {
            ImmutableList.Builder<BenchmarkTestFamily> byProductListBuilder = new ImmutableList.Builder<>();
            for (BenchmarkTestFamily test : BenchmarkTestFamily.values()) {
                if (test.getHostProducts().contains(product)) {
                    byProductListBuilder.add(test);
                }
            }
            // Every product is put even when its list is empty, which is why getByProduct's key
            // check only fails for null.
            byProductBuilder.put(product, byProductListBuilder.build());
        }
        return byProductBuilder.build();
    }

    /**
     * Reads BATTERY_TESTS, so it relies on that field being initialized first.
     */
    private static ImmutableBiMap<BenchmarkTestFamily, BenchmarkTestFamily> getBatteryTestToBaseTest() {
        final ImmutableBiMap.Builder<BenchmarkTestFamily, BenchmarkTestFamily> builder = new ImmutableBiMap.Builder<>();

        for (BenchmarkTestFamily batteryTestCandidate : BATTERY_TESTS) {
            // Removes "_BATTERY" wherever it occurs: PCM8_HOME_BATTERY_TEST becomes
            // PCM8_HOME_TEST, and PCMA_WORK_BATTERY becomes PCMA_WORK.
            String expectedName = batteryTestCandidate.name().replace("_BATTERY", "");
            boolean found = false;
            for (BenchmarkTestFamily plainTestCandidate : BenchmarkTestFamily.values()) {
                if (plainTestCandidate.name().equals(expectedName)) {
                    builder.put(batteryTestCandidate, plainTestCandidate);
                    found = true;
                    break;
                }
            }
            // A battery family with no matching base name aborts class initialization instead of
            // leaving a gap in the map.
            if (!found) {
                throw new IllegalStateException("No base test for battery test " + batteryTestCandidate);
            }
        }
        return builder.build();
    }

    public boolean isDmTest() {
        // True when at least one host product is also in Product.DM_PRODUCTS.
        return Sets.intersection(Product.DM_PRODUCTS, this.getHostProducts()).size() > 0;
    }

    /**
     * @deprecated Mobile is deprecated key concept. Use {@link #getHostProducts()} instead.
     */
    @Deprecated
    public boolean isMobile() {
        // Decided by the constant alone, not by host products: only the two PCMA_WORK families are
        // treated as mobile.
        switch(this) {
            case PCMA_WORK:
            case PCMA_WORK_BATTERY:
                return true;
            default:
                return false;
        }
    }

    /**
     * An empty host product set returns true, since no product can be supported.
     */
    public boolean isOnlyInUnsupportedProducts() {
        for (Product product : this.getHostProducts()) {
            if (product.isSupported()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like the check above, an empty host product set returns true.
     */
    public boolean isOnlyInLegacyProducts() {
        for (Product product : this.getHostProducts()) {
            if (! product.isLegacy()) {
                return false;
            }
        }
        return true;
    }

    public boolean isInHostProduct(Product hostProduct) {
        return this.getHostProducts().contains(hostProduct);
    }

    /**
     * Unlike isMultiplePresetsSupported, this looks only at CUSTOM; FARANDOLE, for instance, is
     * true here and false there.
     */
    public boolean isCustomSupported() {
        return this.presets.contains(Preset.CUSTOM);
    }
}
