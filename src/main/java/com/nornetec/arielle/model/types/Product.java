/*
 * Catalogues benchmark products, each with an id, display and short names, desktop and
 * command-line executable names, a publication status, a Steam app id, and development and legacy
 * flags. Lookups scan values() in declaration order and differ in what they match: id, exact or
 * lowercased short name, constant name, or executable name. They also differ in whether a miss
 * returns UNKNOWN or throws IllegalArgumentException. Derived sets are built once at class
 * initialization from each constant's status, and JSON uses the short name in both directions.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;

/***
 * All the products we have results from.
 */
public enum Product {
    DM(27, "3DMark", "3dm", "3DMark.exe", "", Status.ONLINE_RESULTS, 223850, false),
    DM_ANDROID(50, "3DMarkAndroid", "dma", "", "", Status.ONLINE_RESULTS, 0, true),
    DM_11(23, "3DMark 11", "3dm11", "3DMark11.exe", "3DMark11Cmd.exe", Status.ONLINE_RESULTS, 205270, false),
    DM_VANTAGE(19, "3DMark Vantage", "3dmv", "3DMarkVantage.exe", "3DMarkVantageCmd.exe", Status.ONLINE_RESULTS, 205250, false, true),
    DM_06(14, "3DMark06", "3dm06", "3DMark06.exe", "", Status.ONLINE_RESULTS, 0, false, true),
    DM_05(12, "3DMark05", "3dm05", "3DMark05.exe", "", Status.ONLINE_RESULTS, 0, false, true),
    DM_03(10, "3DMark03", "3dm03", "3DMark03.exe", "", Status.ONLINE_RESULTS, 0, false, true),
    /**
     * Shares id 0 with PCM_04, and getProductById(0) returns this constant because it is declared
     * first.
     */
    DM_01(0, "3DMark2001", "3dm01", "", "", Status.RETIRED, 0, false),

    PCMARK_8(25, "PCMark 8", "pcm8", "PCMark8.exe", "PCMark8Cmd.exe", Status.ONLINE_RESULTS, 236890, false),
    PCM_ANDROID(51, "PCMark for Android", "pcma", "", "", Status.ONLINE_RESULTS, 0, true),
    PCMARK_7(24, "PCMark 7", "pcm7", "PCMark7.exe", "PCMark7Cmd.exe", Status.ONLINE_RESULTS, 0, false),
    PCMARK_VANTAGE(18, "PCMark Vantage", "pcmv", "PCMark.exe", "", Status.ONLINE_RESULTS, 0, false, true),
    PCMARK_05(13, "PCMark05", "pcm05", "PCMark05.exe", "", Status.ONLINE_RESULTS, 0, false, true),
    PCM_04(0, "PCMark2004", "pcm04", "", "", Status.RETIRED, 0, false),

    POWER_MARK(30, "PowerMark", "pwrm", "PowerMark.exe", "PowermarkCmd.exe", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false),
    SYSTEM_INFO(100, "Nornetec SystemInfo", "si", "EasyFMSI.exe", "", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false),
    VIRTUAL_MARK(22, "VirtualMark", "vm", "fmsi.exe", "", Status.RETIRED, 0, false),
    DM_ANDROID_SLING_SHOT(52, "3DMarkAndroidSlingshot", "dmass", "", "", Status.NO_PUBLIC_ONLINE_RESULTS, 0, true),

    TEST(-2, "Tests", "test", "test", "", Status.UNKNOWN, 0, false),
    UNSTOPPABLE_GORG(500, "Unstoppable Gorg", "ug", "", "", Status.NO_PUBLIC_ONLINE_RESULTS, 0, false),
    UNKNOWN(-1, "Unknown", "unknown", "unknown", "unknown", Status.UNKNOWN, 0, false);


	/**
	 * Drives isSupported, getByStatus and the derived sets. Only ONLINE_RESULTS and
	 * NO_PUBLIC_ONLINE_RESULTS count as supported.
	 */
	public enum Status {UNKNOWN, ONLINE_RESULTS, NO_PUBLIC_ONLINE_RESULTS, RETIRED}

    /**
     * Matches every character that is not both ASCII and a letter or digit, so non-ASCII letters
     * are treated as separators too.
     */
    private static final CharMatcher matchNonAsciiDigitsAndLetters = CharMatcher.ascii().and(CharMatcher.javaLetterOrDigit()).negate();

    public static final ImmutableSet<Product> WITH_MULTIPLE_RESULTS_PER_RUN_SUPPORT = ImmutableSet.of(DM, PCMARK_8, PCM_ANDROID, DM_ANDROID);
    public static final ImmutableSet<Product> DM_PRODUCTS = ImmutableSet.of(DM, DM_ANDROID, DM_11, DM_VANTAGE, DM_06, DM_03, DM_05, DM_01);
    public static final ImmutableSet<Product> DM_WINDOWS_ONLY_SET = ImmutableSet.of(DM);
    public static final ImmutableSet<Product> PCM8_ONLY_SET = ImmutableSet.of(PCMARK_8);
    public static final ImmutableSet<Product> PCMA_ONLY_SET = ImmutableSet.of(PCM_ANDROID);
    public static final ImmutableSet<Product> DM_ALL_PLATFORMS_SET = ImmutableSet.of(DM, DM_ANDROID, DM_ANDROID_SLING_SHOT);
    public static final ImmutableSet<Product> DM_MOBILE_PLATFORMS_SET = ImmutableSet.of(DM_ANDROID);

    /**
     * Both sets are filled during class initialization, after the constants exist, so their
     * helpers can iterate values(). For example, SUPPORTED leaves out DM_01, PCM_04, VIRTUAL_MARK,
     * TEST and UNKNOWN.
     */
    public static final ImmutableSet<Product> WITH_ONLINE_RESULTS = getHasOnlineResultsSet();
    public static final ImmutableSet<Product> SUPPORTED = getSupported();

    private final int id;
    private final String name;
    private final String shortName;
    private final String exeName;
    private final String cmdLineExeName;
    private final Status status;
    /**
     * Zero for products declared without a Steam app id.
     */
    private final int steamAppId;

    private final boolean isInDevelopment;
    private final boolean isLegacy;


    private static ImmutableSet<Product> getSupported() {
        ImmutableSet.Builder<Product> builder = new ImmutableSet.Builder<>();
        for (Product product : Product.values()) {
            if (product.isSupported()) {
                builder.add(product);
            }
        }

        return builder.build();
    }

    private static ImmutableSet<Product> getHasOnlineResultsSet() {
        ImmutableSet.Builder<Product> builder = new ImmutableSet.Builder<>();
        for (Product product : Product.values()) {
            if (product.getStatus() == Status.ONLINE_RESULTS) {
                builder.add(product);
            }
        }
        return builder.build();
    }


    /**
     * Only constants that pass a ninth argument use this constructor, and each of them passes
     * true.
     */
    private Product(int id, String name, String shortName, String exeName, String cmdLineExeName, Status status, int steamAppId,
                    boolean isInDevelopment, boolean isLegacy) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.exeName = exeName;
        this.cmdLineExeName = cmdLineExeName;
        this.status = status;
        this.steamAppId = steamAppId;
        this.isInDevelopment = isInDevelopment;
        this.isLegacy = isLegacy;
    }

    /**
     * Every other constant goes through here and is therefore not legacy.
     */
    private Product(int id, String name, String shortName, String exeName, String cmdLineExeName, Status status, int steamAppId,
                    boolean isInDevelopment) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.exeName = exeName;
        this.cmdLineExeName = cmdLineExeName;
        this.status = status;
        this.steamAppId = steamAppId;
        this.isInDevelopment = isInDevelopment;
        this.isLegacy = false;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @JsonValue
    public String getShortName() {
        return shortName;
    }

    public String getExeName() {
        return exeName;
    }

    public static Product getProductById(int id) {
        for (Product product : Product.values()) {
            if (product.getId() == id) {
                return product;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares exactly and case-sensitively, with no skip for empty names, so an empty string
     * returns DM_ANDROID, the first constant declared with no executable. findByExeName instead
     * ignores case and skips empty names.
     */
    public static Product getProductByExeName(String exeName) {
        for (Product product : Product.values()) {
            if (product.getExeName().equals(exeName)) {
                return product;
            }
        }
        return UNKNOWN;
    }

    /**
     * Used for JSON input, so an unrecognised short name deserializes to UNKNOWN rather than
     * failing. A null name matches nothing and also gives UNKNOWN.
     */
    @JsonCreator
    public static Product parseShortName(String name) {
        for (Product product : Product.values()) {
            if (product.getShortName().equals(name)) {
                return product;
            }
        }
        return UNKNOWN;
    }

    @JsonIgnore
    public static Product getByShortName(String name) {
        for (Product type : Product.values()) {
            if (type.getShortName().equals(name))
                return type;
        }

        // Strict counterpart of parseShortName: any miss, including null, throws instead of
        // returning UNKNOWN.
        throw new IllegalArgumentException("No product short name for: '" + name + "'");
    }

    /***
     * Allows to parse both short names (like "3dmv") and enum constant names (like "DM_VANTAGE")
     */
    public static Product parseNameOrShortName(String name) {
        // A short-name miss yields UNKNOWN, which triggers the constant-name scan. "DM_VANTAGE"
        // resolves in that loop, and "unknown" still ends in UNKNOWN through the loop's fallback.
        Product p = parseShortName(name);
        if (p == UNKNOWN) {
            for (Product product : Product.values()) {
                if (product.name().equals(name)) {
                    return product;
                }
            }
            return UNKNOWN;
        } else {
            return p;
        }
    }

    public static Product tryParseProductByShortName(final String name) {
        if (name == null) {
            return UNKNOWN;
        }
        // Lowercasing with Locale.ROOT lets "3DMV" match "3dmv" whatever the default locale is.
        // This relies on every declared short name being lowercase.
        String workName = name.toLowerCase(Locale.ROOT);
        for (Product product : Product.values()) {
            if (product.getShortName().equals(workName)) {
                return product;
            }
        }
        return UNKNOWN;
    }

    /**
     * Expects the lowercased constant name, e.g. "dm_vantage" for DM_VANTAGE. The input itself is
     * not lowercased, so "DM_VANTAGE" throws, and null fails the precondition with
     * NullPointerException.
     */
    public static Product parseProductByLowerCaseName(final String name) {
        Preconditions.checkNotNull(name);
        for (Product type : Product.values()) {
            if (type.getLowerCaseName().equals(name))
                return type;
        }
        throw new IllegalArgumentException("No product for lower case name " + name);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSupported() {
        return (getStatus() == Status.ONLINE_RESULTS || getStatus() == Status.NO_PUBLIC_ONLINE_RESULTS);
    }

    /**
     * Returns an immutable list in declaration order. For example, getByStatus(Status.RETIRED)
     * gives DM_01, PCM_04 and VIRTUAL_MARK.
     */
    public static List<Product> getByStatus(Status status) {
        ImmutableList.Builder<Product> builder = new ImmutableList.Builder<>();
        for (Product type : Product.values()) {
            if (type.getStatus() == status) {
                builder.add(type);
            }
        }
        return builder.build();
    }

    public int getSteamAppId() {
        return steamAppId;
    }

	/**
	 * Accepts either the executable name or the command line executable name. Matches in case-insensitive manner.
	 *
	 * @param name Executable name to find product
	 * @return Product that matches exeName or cmdLineExeName, otherwise UNKNOWN
	 */
	public static Product findByExeName(String name) {
		if (name == null) {
			return UNKNOWN;
		}
		String workName = name.toLowerCase(Locale.ROOT);
		for (Product product : Product.values()) {
			// Empty names are skipped so an empty input cannot match products that have no
			// executable. For each product the command-line name is tried first, e.g.
			// "3dmark11cmd.exe" gives DM_11.
			if ( (product.getCmdLineExeName().length() > 0 && product.getCmdLineExeName().toLowerCase(Locale.ROOT).equals(workName)) ||
				 (product.getExeName().length() > 0 && product.getExeName().toLowerCase(Locale.ROOT).equals(workName))
			) {
				return product;
			}
		}
		return UNKNOWN;
	}

    /**
     * Private, and findByExeName is its only caller.
     */
    private String getCmdLineExeName() {
        return cmdLineExeName;
    }

    public boolean isInDevelopment() {
        return isInDevelopment;
    }

    public boolean isLegacy() {
        return isLegacy;
    }

	public String getLowerCaseName() {
		// Uses the constant name rather than the display name, and this is the value
		// parseProductByLowerCaseName compares against.
		return name().toLowerCase(Locale.ROOT);
	}


    /**
     * Lowers the display name, trims non-alphanumerics from both ends and turns each run of them
     * into one '-'. For example, "3DMark Vantage" gives "3dmark-vantage" and "Nornetec
     * SystemInfo" gives "nornetec-systeminfo".
     */
    public String getFilePackageName() {
        return matchNonAsciiDigitsAndLetters.trimAndCollapseFrom(getName().toLowerCase(Locale.ROOT), '-');
    }

}
