/*
 * Maps benchmark presets to a numeric id, a display name and a short code, and converts between
 * them. The JSON form is the short code, with DEFAULT written as "D" and read back from "D".
 * Lookups scan values() in declaration order, so where two constants share an id, the one declared
 * first wins.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

public enum Preset {
    UNKNOWN(0, "Unknown", "*"), ENTRY(1, "Entry", "E"), PERFORMANCE(2, "Performance", "P"), HIGH(3, "High", "H"), EXTREME(4, "Extreme",
            "X"), UNLIMITED(5, "Unlimited", "U"), ENTRY_UNLIMITED(7, "Entry Unlimited", "Y"), ULTRA(6, "Ultra", "R"), ES_30(11,
            "Open GL ES 3.0", "I"), ES_31(12, "Open GL ES 3.1", "J"), ES_30_UNLIMITED(13, "Open GL ES 3.0 Unlimited", "K"), ES_31_UNLIMITED(14,
            "Open GL ES 3.1 Unlimited", "L"),

    CUSTOM(99, "Custom", "C"), CONVENTIONAL(21, "Conventional", "O"), ACCELERATED(22, "Accelerated", "A"),

    PCMARK(999, "PCMARK", "PCMARK"),
    /**
     * Shares id 0 with UNKNOWN, so getPreset(0) returns UNKNOWN. Its short code is empty, and
     * getPresetByShortName("") also matches it through the loop.
     */
    DEFAULT(0,"Default","");

    public static final ImmutableSet<Preset> DEFAULT_CUSTOM = ImmutableSet.of(DEFAULT, CUSTOM);
    public static final ImmutableSet<Preset> ACC_CONV_CUSTOM = ImmutableSet.of(ACCELERATED, CONVENTIONAL, CUSTOM);
    public static final ImmutableSet<Preset> ACC_CONV = ImmutableSet.of(ACCELERATED, CONVENTIONAL);

    public static final ImmutableSet<Preset> DEFAULT_ONLY_SET = ImmutableSet.of(DEFAULT);

    /**
     * Backs isCustom. Unlike getSensibleNameOrEmpty, this set leaves DEFAULT out.
     */
    private static final ImmutableSet<Preset> CUSTOM_PRESETS = ImmutableSet.of(UNKNOWN, CUSTOM);

    private final int id;
    private final String name;
    private final String shortName;

    private Preset(int id, String name, String shortName) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSensibleNameOrEmpty() {
        switch (this) {
            case UNKNOWN:
            case CUSTOM:
            case DEFAULT:
                return "";
            default:
                return name;
        }
    }

    public String getShortName() {
        return shortName;
    }

    @JsonValue
    public String getShortNameOrDefaultD() {
        return (this == DEFAULT) ? "D" : shortName;
    }

    @JsonCreator
    public static Preset getPresetByShortName(String shortName) {
        // Checked before the loop because no constant stores "D" as its short code. A null
        // argument throws NullPointerException here.
        if(shortName.equals("D"))
            return DEFAULT;

        for (Preset preset : Preset.values()) {
            if (preset.getShortName().equals(shortName)) {
                return preset;
            }
        }
        // Unlike the other lookups, an unmatched code is an error here, so JSON holding an unknown
        // preset code fails to deserialize.
        throw new IllegalArgumentException("Failed to parse Preset short name: " + shortName);
    }

    /**
     * Never throws: null, empty and unmatched codes all give DEFAULT. "D" also ends at DEFAULT
     * through the fallback because no constant stores it, while "*" gives UNKNOWN.
     */
    public static Preset tryParseByShortNameOrDefault(String shortName) {
        if (Strings.isNullOrEmpty(shortName))
            return DEFAULT;

        for (Preset preset : Preset.values()) {
            if (shortName.equals(preset.shortName)) {
                return preset;
            }
        }
        return DEFAULT;
    }

    public static Preset getPreset(int id) {
        for (Preset preset : Preset.values()) {
            if (id == preset.getId()) {
                return preset;
            }
        }
        // Unmatched ids fall back to DEFAULT. For example, getPreset(8) returns DEFAULT while
        // getPreset(7) returns ENTRY_UNLIMITED.
        return DEFAULT;
    }

    public boolean isCustom() {
        return CUSTOM_PRESETS.contains(this);
    }
}
