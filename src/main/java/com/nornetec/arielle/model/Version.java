/*
 * Models a product version as four numbers (major, minor, build number, micro) plus a flavor that
 * ties it to a platform and bitness. A string is parsed through one regular expression whose five
 * groups fill the numbers and the flavor code. toString joins the numbers that were given with
 * dots and appends the flavor code after a space, and Jackson writes and reads a version as that
 * string. numericComponents only affects formatting: ordering uses the four numbers, while
 * equality and hashing use the numbers and flavor.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
    /**
     * Largest value a six-digit group of the pattern can hold; max() uses it for every number.
     */
    public static final int MAX_NUMERIC_PART = 999999;
    public static final String SEPARATOR = ".";
    /**
     * Up to four dot-separated groups of up to six digits, then an optional group of up to six
     * lowercase letters or digits for the flavor code. Any group may be empty, so even "" matches.
     * For example "2.1.5 s64" gives groups "2", "1", "5", null and "s64".
     */
    public static final String ONLY_DIGITS_VERSION_NUMBER_REGEX = "\\s*([0-9]{0,6})?(?:\\.([0-9]{0,6}))?(?:\\.([0-9]{0,6}))?(?:\\.([0-9]{0,6}))?(?:\\s*([0-9a-z]{0,6}))?\\s*";
    public static final Pattern ONLY_DIGITS_VERSION_NUMBER_PATTERN = Pattern.compile(ONLY_DIGITS_VERSION_NUMBER_REGEX);
    public static final int VERSION_NUMBER_NUMERIC_PARTS = 4;
    public static final int VERSION_NUMBER_PARTS = VERSION_NUMBER_NUMERIC_PARTS + 1;
    public static final int FLAVOR_POSITION = VERSION_NUMBER_NUMERIC_PARTS;
    /**
     * Matches every character that is not an ASCII letter or digit; getPackageFileString collapses
     * each run of them into one dash.
     */
    private static final CharMatcher matchNonAsciiDigitsAndLetters = CharMatcher.ascii().and(CharMatcher.javaLetterOrDigit()).negate();

    public Version() {
    }

    public Version(int major, int minor, int build, int micro) {
        setNumbers(major, minor, build, micro);
    }

    public Version(int major, int minor, int build, int micro, Version.Flavor flavor) {
        setNumbers(major, minor, build, micro);
        this.flavor = flavor;
    }

    /**
     * Takes the numbers and component count from another version with a new flavor; the Integer
     * elements are immutable, so the two versions stay independent.
     */
    public Version(Version version, Version.Flavor flavor) {
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = version.numbers[i];
        }
        this.numericComponents = version.numericComponents;
        this.flavor = flavor;
    }

    /**
     * Jackson builds a version from a JSON string through this constructor; a string the pattern
     * rejects, or an unknown flavor code, throws IllegalArgumentException.
     */
    @JsonCreator
    public Version(final String productVersion) {
        parseVersion(this, productVersion);
    }

    public Version(int... numbers) {
        setNumbers(numbers);
    }

    /**
     * All numbers zero, one component and the default flavor, which formats as "0".
     */
    public static Version min() {
        return new Version();
    }

    public static Version max() {
        return new Version(MAX_NUMERIC_PART, MAX_NUMERIC_PART, MAX_NUMERIC_PART, MAX_NUMERIC_PART);
    }

    private void setNumbers(int... numbers) {
        if (numbers.length == 0) {
            throw new IllegalArgumentException("Too few components");
        }

        if (numbers.length > VERSION_NUMBER_NUMERIC_PARTS) {
            throw new IllegalArgumentException("Too many components");
        }
        numericComponents = numbers.length;
        for (int i = 0; i < VERSION_NUMBER_NUMERIC_PARTS; i++) {
            if (i < numbers.length) {
                this.numbers[i] = numbers[i];
            } else {
                this.numbers[i] = 0;
            }
        }
    }

    /*
     * If adding more values to NumberNames, add those at the end and modify VERSION_NUMBER_NUMERIC_PARTS accordingly
     */
    public enum NumberNames {
        MAJOR, MINOR, BUILD_NUMBER, MICRO
    }

    /**
     * Number of leading numbers that toString shows. It starts at 1 and no path sets it below 1,
     * so major is always shown.
     */
    private int numericComponents = 1;
    private final Integer[] numbers = new Integer[] {0, 0, 0, 0};
    private Flavor flavor = Flavor.DEFAULT;

    public int getMajor() {
        return numbers[NumberNames.MAJOR.ordinal()];
    }

    public int getMinor() {
        return numbers[NumberNames.MINOR.ordinal()];
    }

    public int getBuildNumber() {
        return numbers[NumberNames.BUILD_NUMBER.ordinal()];
    }

    public int getMicro() {
        return numbers[NumberNames.MICRO.ordinal()];
    }

    /**
     * True when any number is above zero, so min() and a parse of "" are both invalid.
     */
    public boolean isValid() {
        for (int i = 0; i < VERSION_NUMBER_NUMERIC_PARTS; i++) {
            if (numbers[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public static Version parseVersion(String versionString) {
        Version version = new Version();
        parseVersion(version, versionString);
        return version;
    }

    /**
     * Checks only the shape of the string. A flavor part that fits the pattern but is no known
     * code, such as "1.0 x", passes here yet makes parseVersion throw.
     */
    public static boolean isValid(String versionString) {
        Matcher m = ONLY_DIGITS_VERSION_NUMBER_PATTERN.matcher(versionString);
        return m.matches();
    }

    /**
     * The component count, numbers and flavor are reset here. Numbers and flavor absent from the
     * new string read as zero and the default flavor. Input that does not match the pattern throws
     * IllegalArgumentException.
     */
    static void parseVersion(Version version, String versionString) {
        version.numericComponents = 1;
        Arrays.fill(version.numbers, 0);
        version.flavor = Flavor.DEFAULT;
        // A null string keeps the reset state, giving version "0" with the default flavor.
        if (versionString != null) {
            Matcher m = ONLY_DIGITS_VERSION_NUMBER_PATTERN.matcher(versionString);
            if (!m.matches()) {
                throw new IllegalArgumentException("Version " + versionString + " does not match pattern");
            }
            parseRegexMatches(version, m);
        }
    }

    private static void parseRegexMatches(Version version, Matcher m) {
        for (int i = 0; i < Version.VERSION_NUMBER_PARTS; i++) {
            final String match = m.group(i + 1);
            parsePosition(version, i, match);
        }
    }

    private static void parsePosition(Version version, int position, final String value) {
        // Empty groups are skipped. The component count follows the last non-empty numeric group,
        // so "1..3" gives count 3 and leaves minor at 0.
        if (value != null && value.length() > 0) {
            if (position < Version.VERSION_NUMBER_NUMERIC_PARTS) {
                version.numericComponents = position + 1;
                version.numbers[position] = parseInt(value);
            } else if (position == Version.FLAVOR_POSITION) {
                version.flavor = Version.Flavor.parseCode(value);
            } else {
                throw new IllegalArgumentException("Invalid position index");
            }
        }
    }

    /**
     * A group holds at most six digits, so its value fits an int; anything Integer.parseInt
     * rejects becomes 0.
     */
    private static int parseInt(String string) {
        int i = 0;
        try {
            i = Integer.parseInt(string);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    @Override
    public int compareTo(Version otherVersion) {
        if (otherVersion == null) {
            return 1;
        }

        ComparisonChain chain = ComparisonChain.start();
        for (int index = 0; index < VERSION_NUMBER_NUMERIC_PARTS; index++) {
            chain = chain.compare(numbers[index], otherVersion.numbers[index]);
        }

        return chain.result();
    }

    @Override
    @JsonValue
    public String toString() {
        String version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, numericComponents));
        if (flavor.getCode().length() > 0) {
            version += " " + flavor.getCode();
        }
        return version;
    }

    /**
     * Uses componentCount numbers, capped at four, however many were given, so a version "3.1"
     * asked for 3 components yields "3.1.0".
     */
    public String getVersionString(int componentCount) {
        String version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, Math.min(numbers.length, componentCount)));
        if (flavor.getCode().length() > 0) {
            version += " " + flavor.getCode();
        }
        return version;
    }

    public void setVersionString(String versionString) {
        parseVersion(this, versionString);
    }

    public String getVersionString() {
        return toString();
    }

    /**
     * Leaves the component count alone because the count is at least 1 and major is always shown.
     */
    public void setMajor(int major) {
        numbers[NumberNames.MAJOR.ordinal()] = major;
    }

    public void setMinor(int minor) {
        // Raises the component count so the new value is shown, and never lowers it: setMinor on
        // "3.1.4" keeps count 3.
        int pos = NumberNames.MINOR.ordinal();
        numbers[pos] = minor;
        numericComponents = Math.max(pos + 1, numericComponents);
    }

    public void setBuildNumber(int build) {
        int pos = NumberNames.BUILD_NUMBER.ordinal();
        numbers[pos] = build;
        numericComponents = Math.max(pos + 1, numericComponents);
    }

    public void setMicro(int micro) {
        int pos = NumberNames.MICRO.ordinal();
        numbers[pos] = micro;
        numericComponents = Math.max(pos + 1, numericComponents);
    }

    public String getWithoutExtraZeroes() {
        int lastNonZero = getLastNonzeroPosition();
        String version = Joiner.on(SEPARATOR).join(Arrays.copyOf(numbers, lastNonZero + 1));
        if (flavor.getCode().length() > 0) {
            version += " " + flavor.getCode();
        }
        return version;
    }

    public Version getWithoutFlavor() {
        return new Version(this, Version.Flavor.DEFAULT);
    }

    public int getLastNonzeroPosition() {
        int lastNonZero = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != 0) lastNonZero = i;
        }
        return lastNonZero;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (flavor == null ? 0 : flavor.hashCode());
        result = prime * result + Arrays.hashCode(numbers);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            Version other = (Version) obj;
            if (flavor != other.flavor) {
                result = false;
            } else if (!Arrays.equals(numbers, other.numbers)) {
                result = false;
            }
        }
        return result;
    }

    public boolean isGreaterThan(Version version) {
        return compareTo(version) > 0;
    }

    public boolean isGreaterThanOrEquals(Version version) {
        return compareTo(version) >= 0;
    }

    public enum Platform {
        WINDOWS_DESKTOP, STEAM, ANDROID, IOS
    }

    ;

    public enum Bitness {
        UNKNOWN, BIT64, BIT32
    }

    /**
     * Each flavor pairs the code written after the numbers with a platform and bitness; the codes
     * are distinct, and the empty code belongs to the default.
     */
    public enum Flavor {
        WINDOWS_DESKTOP("", Platform.WINDOWS_DESKTOP, Bitness.UNKNOWN), WINDOWS_DESKTOP_32BIT("32", Platform.WINDOWS_DESKTOP, Bitness.BIT32), WINDOWS_DESKTOP_64BIT("64", Platform
            .WINDOWS_DESKTOP, Bitness.BIT64), STEAM_32BIT("s32", Platform.STEAM, Bitness.BIT32), STEAM_64BIT("s64", Platform.STEAM, Bitness.BIT64), STEAM("s", Platform.STEAM, Bitness
            .UNKNOWN), DMA_IOS_VOL1("ios1", Platform.IOS, Bitness.UNKNOWN), DMA_IOS_VOL2("ios2", Platform.IOS, Bitness.UNKNOWN), DMA_IOS_VOL3("ios3", Platform.IOS, Bitness
            .UNKNOWN), DMA_ANDROID_VOL1("a1", Platform.ANDROID, Bitness.UNKNOWN), DMA_ANDROID_VOL2("a2", Platform.ANDROID, Bitness.UNKNOWN);

        public static final Flavor DEFAULT = WINDOWS_DESKTOP;

        private final String code;
        private final Platform platform;
        private final Bitness bitness;

        private Flavor(String conde, Platform platform, Bitness bitness) {
            this.code = conde;
            this.platform = platform;
            this.bitness = bitness;
        }

        private String getCode() {
            return code;
        }

        /**
         * Matches the code exactly against each flavor in declaration order, and an unknown code
         * throws IllegalArgumentException. parsePosition never passes an empty code, so the
         * default flavor comes from the reset in parseVersion.
         */
        public static Flavor parseCode(final String match) {
            for (Flavor flavor : Flavor.values()) {
                if (flavor.getCode().equals(match)) {
                    return flavor;
                }
            }

            throw new IllegalArgumentException("Uknown version flavor " + match);
        }

        public Platform getPlatform() {
            return platform;
        }

        public Bitness getBitness() {
            return bitness;
        }

    }

    public Flavor getFlavor() {
        return flavor;
    }

    public Bitness getBitness() {
        return flavor.getBitness();
    }

    public Platform getPlatform() {
        return flavor.getPlatform();
    }

    public void setFlavor(Flavor flavor) {
        this.flavor = flavor;
    }

    public int getNumericComponentCount() {
        return numericComponents;
    }

    /**
     * Takes the three-number form with its flavor and turns each run of other characters into a
     * dash: "3.1 s64" becomes "v3-1-0-s64".
     */
    public String getPackageFileString() {
        return "v" + matchNonAsciiDigitsAndLetters.collapseFrom(getVersionString(3), '-');
    }
}
