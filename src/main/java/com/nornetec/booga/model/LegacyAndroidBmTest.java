/*
 * Maps legacy test identifiers to a test and preset type plus a version. Custom entries also carry
 * the base preset they derive from. There are three lookups: exact constant name, camel-case or
 * composite custom name, and a case-insensitive form with two extra aliases. Each lookup scans
 * values() in declaration order and falls back to UNKNOWN when nothing matches.
 */
package com.nornetec.booga.model;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.DmTestConstants;
import com.nornetec.arielle.model.types.PcmaTestConstants;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

@Deprecated
public enum LegacyAndroidBmTest
{
    UNKNOWN(TestAndPresetType.UNKNOWN, new Version("0")),
    ICE_STORM_PERFORMANCE(DmTestConstants.ICE_STORM_PERFORMANCE, new Version("1.2")),
    ICE_STORM_EXTREME(DmTestConstants.ICE_STORM_EXTREME, new Version("1.2")),
    ICE_STORM_UNLIMITED(DmTestConstants.ICE_STORM_UNLIMITED, new Version("1.2")),
    /**
     * Custom entries share one type and differ only by base preset, which the three-argument
     * constructor stores.
     */
    ICE_STORM_PERFORMANCE_CUSTOM(DmTestConstants.ICE_STORM_CUSTOM, Preset.PERFORMANCE, new Version("0")),
    ICE_STORM_EXTREME_CUSTOM(DmTestConstants.ICE_STORM_CUSTOM, Preset.EXTREME, new Version("")),
    ICE_STORM_UNLIMITED_CUSTOM(DmTestConstants.ICE_STORM_CUSTOM, Preset.UNLIMITED, new Version("")),
    PCMA_WORK(PcmaTestConstants.PCMA_WORK_DEFAULT, new Version("1.0"));

    public static final ImmutableList<LegacyAndroidBmTest> ICE_STORM_CUSTOM_TESTS = ImmutableList.of(ICE_STORM_PERFORMANCE_CUSTOM, ICE_STORM_EXTREME_CUSTOM);
    public static final ImmutableList<LegacyAndroidBmTest> PROPER_TESTS = ImmutableList.of(ICE_STORM_PERFORMANCE, ICE_STORM_EXTREME, ICE_STORM_UNLIMITED);

    private final TestAndPresetType testAndPresetType;
    private final Version version;

    // Only set for the custom tests
    private final Preset customBasePreset;

    LegacyAndroidBmTest(TestAndPresetType testAndPresetType, Version version)
    {
        this.testAndPresetType = testAndPresetType;
        this.version = version;
        // Non-custom entries have no base preset.
        this.customBasePreset = null;
    }

    LegacyAndroidBmTest(TestAndPresetType testAndPresetType, Preset customBasePreset, Version version)
    {
        this.testAndPresetType = testAndPresetType;
        this.version = version;
        this.customBasePreset = customBasePreset;
    }

    /**
     * Compares by identity, so a non-custom entry returns true for null.
     */
    public boolean isPreset(Preset preset)
    {
        return this.customBasePreset == preset;
    }

    public Preset getPreset()
    {
        return this.customBasePreset;
    }

    /**
     * Decided by the type's own preset, not by whether customBasePreset is set.
     */
    public boolean isCustom() {
        return testAndPresetType.getPreset().isCustom();
    }

    public String getAllCapsUnderscoreName()
    {
        return name();
    }

    public String getCustomBasePresetName() {
        // For custom types other than UNKNOWN, the name is the family's camel-case name, then the
        // base preset's short name, then the type preset's short name. The base preset is what
        // tells the shared-type custom entries apart. Other entries use the type's camel-case
        // name.
        return isCustom() && testAndPresetType != TestAndPresetType.UNKNOWN ?
                testAndPresetType.getBenchmarkTestFamily().getCamelCaseName() + customBasePreset.getShortName() + testAndPresetType.getPreset().getShortName()
                : testAndPresetType.getCamelCaseName();
    }

    public String getPresetLetterName() {
        return testAndPresetType.getCamelCaseName();
    }

    public Version getVersion()
    {
        return this.version;
    }

    /**
     * Exact, case-sensitive match: "ICE_STORM_EXTREME" finds ICE_STORM_EXTREME, and
     * "ice_storm_extreme" gives UNKNOWN.
     */
    public static LegacyAndroidBmTest getByAllCapsUnderscoreName(String matchToName)
    {
        for (LegacyAndroidBmTest test : LegacyAndroidBmTest.values())
        {
            if (test.getAllCapsUnderscoreName().equals(matchToName))
            {
                return test;
            }
        }
        return UNKNOWN;
    }

    public static LegacyAndroidBmTest getByName(String matchToName)
    {
        for (LegacyAndroidBmTest test : LegacyAndroidBmTest.values())
        {
            // The first match in declaration order wins. The custom entries share one camel-case
            // name, so that plain name returns the earliest of them, and only the composite name
            // picks a specific one.
            if (test.testAndPresetType.getCamelCaseName().equals(matchToName) || test.getCustomBasePresetName().equals(matchToName))
            {
                return test;
            }
        }
        return UNKNOWN;
    }

    public BenchmarkTestFamily getBenchmarkTestFamily() {
        return testAndPresetType.getBenchmarkTestFamily();
    }

    public TestAndPresetType getTestAndPresetType() {
        return testAndPresetType;
    }

    /**
     * Case-insensitive lookup that also maps the legacy names "icestorm" and "icestormp" to ICE_STORM_PERFORMANCE.
     * */
    public static LegacyAndroidBmTest getByNameWithLegacySupport(String name) {
        // ROOT locale keeps lowercasing independent of the device language. A null name throws
        // here.
        String nameLowerCased = name.toLowerCase(Locale.ROOT);

        // These aliases are checked before the scan, so they win over any other match.
        if(nameLowerCased.equals("icestorm") || nameLowerCased.equals("icestormp"))
            return ICE_STORM_PERFORMANCE;

        for (LegacyAndroidBmTest test : LegacyAndroidBmTest.values())
        {
            if (test.testAndPresetType.getCamelCaseName().toLowerCase(Locale.ROOT).equals(nameLowerCased)
            || test.getCustomBasePresetName().toLowerCase(Locale.ROOT).equals(nameLowerCased))
            {
                return test;
            }
        }
        return UNKNOWN;
    }
}
