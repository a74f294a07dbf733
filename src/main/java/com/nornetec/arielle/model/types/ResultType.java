/*
 * Catalogs every benchmark result as a constant that ties a unique short code to one or more test
 * families, a base result type and a preset, and derives names, URL slugs, units, formatters and
 * target subsystems from those. Static lookups answer which result belongs to a family, base type
 * and preset, which results a family and preset produce grouped by level, and which short,
 * camel-case or constant name maps to which result. These indexes sit in static fields that are
 * built from values() on first request and then reused. Some indexes are built from others: the
 * base-type map reads the level multimap, which reads the family-and-preset map. Preset changes
 * and the mapping to unknown-preset variants are resolved through these same indexes. Depending on
 * the method, a lookup that finds nothing, or finds several results, either falls back to UNKNOWN
 * or throws.
 */
package com.nornetec.arielle.model.types;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.nornetec.arielle.model.types.internal.BenchmarkTestAndBaseTypeKey;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.nornetec.arielle.model.types.internal.TestAndPresetKey;
import com.nornetec.arielle.util.WordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Benchmark result types, each paired with its result code, its test family, its base result type
 * and an optional preset.
 */
public enum ResultType {
    /**
     * Fallback returned by findByTestTypeAndPreset, getByJavaConstantName and getByCamelCaseName
     * when nothing matches. It still has its own short name, so getByShortName("unknown") resolves
     * to it instead of throwing.
     */
    UNKNOWN("unknown", BenchmarkTestFamily.UNKNOWN, ResultBaseType.UNKNOWN),
    PCM05_SCORE("pcm05-pcm-", BenchmarkTestFamily.PCM05_TEST, ResultBaseType.PCMARK),
    /**
     * Same family and base type as PCM05_SCORE, but with the CUSTOM preset, so the two are told
     * apart only by preset. tryChangePreset(PCM05_TEST, PCM05_SCORE, Preset.CUSTOM) looks up
     * exactly this combination.
     */
    PCM05_SCORE_CUSTOM("pcm05-pcm-C", BenchmarkTestFamily.PCM05_TEST, ResultBaseType.PCMARK, Preset.CUSTOM),
    PCMV_SCORE("pcmv-pcm-", BenchmarkTestFamily.PCMV_TEST, ResultBaseType.PCMARK),
    PCMV_SCORE_CUSTOM("pcmv-pcm-C", BenchmarkTestFamily.PCMV_TEST, ResultBaseType.PCMARK, Preset.CUSTOM),
    PCM07_SCORE("pcm7-pcm-", BenchmarkTestFamily.PCM7_TEST, ResultBaseType.PCMARK),
    PCM07_SCORE_CUSTOM("pcm7-pcm-C", BenchmarkTestFamily.PCM7_TEST, ResultBaseType.PCMARK, Preset.CUSTOM),
    /**
     * The storage score and storage bandwidth share PCM8_STORAGE_TEST and the default preset but
     * carry different base types. That keeps their family, base type and preset combinations
     * distinct in byBenchmarkTestAndBaseType.
     */
    PCM8_STORAGE_SCORE("pcm8sto-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_OVERALL),
    PCM8_STORAGE_BANDWIDTH("pcm-storagebw-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_OVERALL),
    PCM8_ADOBE_CREATIVE_SUITE_SCORE("pcm8adb-", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.ADOBE_CREATIVE_SUITE_OVERALL),
    /**
     * ESTIMATED_BATTERY_LIFE is the base type of many battery constants. Each of them sits in its
     * own battery family or preset, so no two share the same family, base type and preset
     * combination. A keyed lookup for battery life therefore resolves to one constant.
     */
    PCM8_ADOBE_CREATIVE_SUITE_BATTERY_SCORE("pcm8adbb-", BenchmarkTestFamily.PCM8_ADOBE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE),
    PCM8_ADOBE_CREATIVE_SUITE_SCORE_CUSTOM("pcm8adb-C", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.ADOBE_CREATIVE_SUITE_OVERALL, Preset.CUSTOM),
    PCM8_ADOBE_CREATIVE_SUITE_BATTERY_SCORE_CUSTOM("pcm8adbb-C", BenchmarkTestFamily.PCM8_ADOBE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    PCM8_MICROSOFT_OFFICE_SCORE("pcm8off-", BenchmarkTestFamily.PCM8_OFFICE_TEST, ResultBaseType.OFFICE_OVERALL),
    PCM8_MICROSOFT_OFFICE_BATTERY_SCORE("pcm8offb-", BenchmarkTestFamily.PCM8_OFFICE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE),
    PCM8_MICROSOFT_OFFICE_SCORE_CUSTOM("pcm8off-C", BenchmarkTestFamily.PCM8_OFFICE_TEST, ResultBaseType.OFFICE_OVERALL, Preset.CUSTOM),
    PCM8_MICROSOFT_OFFICE_BATTERY_SCORE_CUSTOM("pcm8offb-C", BenchmarkTestFamily.PCM8_OFFICE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    /**
     * Creative, home and work pairs from here on differ only by CONVENTIONAL versus ACCELERATED.
     * getCamelCaseNameWithoutPreset and getUrlName strip that trailing word when it matches the
     * preset.
     */
    PCM8_CREATIVE_SCORE_CONVENTIONAL("pcm8cre-O", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.CREATIVE_OVERALL, Preset.CONVENTIONAL),
    PCM8_CREATIVE_BATTERY_SCORE_CONVENTIONAL("pcm8creb-O", BenchmarkTestFamily.PCM8_CREATIVE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CONVENTIONAL),
    PCM8_CREATIVE_SCORE_ACCELERATED("pcm8cre-A", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.CREATIVE_OVERALL, Preset.ACCELERATED),
    PCM8_CREATIVE_BATTERY_SCORE_ACCELERATED("pcm8creb-A", BenchmarkTestFamily.PCM8_CREATIVE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.ACCELERATED),
    PCM8_HOME_SCORE_CONVENTIONAL("pcm8hme-O", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.HOME_OVERALL, Preset.CONVENTIONAL),
    PCM8_HOME_BATTERY_SCORE_CONVENTIONAL("pcm8hmeb-O", BenchmarkTestFamily.PCM8_HOME_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CONVENTIONAL),
    PCM8_HOME_SCORE_ACCELERATED("pcm8hme-A", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.HOME_OVERALL, Preset.ACCELERATED),
    PCM8_HOME_BATTERY_SCORE_ACCELERATED("pcm8hmeb-A", BenchmarkTestFamily.PCM8_HOME_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.ACCELERATED),
    PCM8_WORK_SCORE("pcm8wrk-", BenchmarkTestFamily.PCM8_WORK_TEST, ResultBaseType.WORK_OVERALL),
    PCM8_WORK_BATTERY_SCORE("pcm8wrkb-", BenchmarkTestFamily.PCM8_WORK_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE),
    PCM85_CREATIVE_SCORE_CONVENTIONAL("pcm8cr3-O", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.CREATIVE_OVERALL, Preset.CONVENTIONAL),
    PCM85_CREATIVE_BATTERY_SCORE_CONVENTIONAL("pcm8crb3-O", BenchmarkTestFamily.PCM85_CREATIVE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CONVENTIONAL),
    PCM85_CREATIVE_SCORE_ACCELERATED("pcm8cr3-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.CREATIVE_OVERALL, Preset.ACCELERATED),
    PCM85_CREATIVE_BATTERY_SCORE_ACCELERATED("pcm8crb3-A", BenchmarkTestFamily.PCM85_CREATIVE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.ACCELERATED),
    PCM85_HOME_SCORE_CONVENTIONAL("pcm8hm3-O", BenchmarkTestFamily.PCM85_HOME_TEST, ResultBaseType.HOME_OVERALL, Preset.CONVENTIONAL),
    PCM85_HOME_BATTERY_SCORE_CONVENTIONAL("pcm8hmb3-O", BenchmarkTestFamily.PCM85_HOME_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CONVENTIONAL),
    PCM85_HOME_SCORE_ACCELERATED("pcm8hm3-A", BenchmarkTestFamily.PCM85_HOME_TEST, ResultBaseType.HOME_OVERALL, Preset.ACCELERATED),
    PCM85_HOME_BATTERY_SCORE_ACCELERATED("pcm8hmb3-A", BenchmarkTestFamily.PCM85_HOME_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.ACCELERATED),
    PCM85_WORK_SCORE_CONVENTIONAL("pcm8wk2-O", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.WORK_OVERALL, Preset.CONVENTIONAL),
    PCM85_WORK_BATTERY_SCORE_CONVENTIONAL("pcm8wkb2-O", BenchmarkTestFamily.PCM85_WORK_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CONVENTIONAL),
    PCM85_WORK_SCORE_ACCELERATED("pcm8wk2-A", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.WORK_OVERALL, Preset.ACCELERATED),
    PCM85_WORK_BATTERY_SCORE_ACCELERATED("pcm8wkb2-A", BenchmarkTestFamily.PCM85_WORK_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.ACCELERATED),
    /**
     * These deprecated entries carry Preset.UNKNOWN. getTestAndPresetTypes therefore files each of
     * them under every preset its family reports, so they show up in getByTestAndPreset for each
     * of those presets. The shared QUIRKS_HACK base type means several of them can meet under one
     * key when the family matches.
     */
    @Deprecated PCM8_CREATIVE_SCORE("pcm8cre-*", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.QUIRKS_HACK, Preset.UNKNOWN),
    @Deprecated PCM8_HOME_SCORE("pcm8hme-*", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.QUIRKS_HACK, Preset.UNKNOWN),
    @Deprecated PCM85_CREATIVE_SCORE("pcm8cr3-*", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.QUIRKS_HACK, Preset.UNKNOWN),
    @Deprecated PCM85_HOME_SCORE("pcm8hm3-*", BenchmarkTestFamily.PCM85_HOME_TEST, ResultBaseType.QUIRKS_HACK, Preset.UNKNOWN),
    @Deprecated PCM85_WORK_SCORE("pcm8wk2-*", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.QUIRKS_HACK, Preset.UNKNOWN),
    @Deprecated PCM8_ESTIMATED_BATTERY_LIFE("pcm8bat-*", BenchmarkTestFamily.PCM8_BATTERY_TEST, ResultBaseType.QUIRKS_HACK, Preset.UNKNOWN),
    /**
     * Declaration order matters beyond readability. Every index builder walks values(), so the
     * lists in byBenchmarkTestMap and byBenchmarkTestAndBaseType keep this order, and so do the
     * candidates reported by getSingleScore.
     */
    PCM8_STORAGE_SCORE_CUSTOM("pcm8sto-C", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_OVERALL, Preset.CUSTOM),
    PCM8_STORAGE_BANDWIDTH_CUSTOM("pcm-storagebw-C", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_OVERALL, Preset.CUSTOM),
    PCM8_CREATIVE_SCORE_CUSTOM("pcm8cre-C", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.CREATIVE_OVERALL, Preset.CUSTOM),
    PCM8_CREATIVE_BATTERY_SCORE_CUSTOM("pcm8creb-C", BenchmarkTestFamily.PCM8_CREATIVE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    PCM8_HOME_SCORE_CUSTOM("pcm8hme-C", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.HOME_OVERALL, Preset.CUSTOM),
    PCM8_HOME_BATTERY_SCORE_CUSTOM("pcm8hmeb-C", BenchmarkTestFamily.PCM8_HOME_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    PCM8_WORK_SCORE_CUSTOM("pcm8wrk-C", BenchmarkTestFamily.PCM8_WORK_TEST, ResultBaseType.WORK_OVERALL, Preset.CUSTOM),
    PCM8_WORK_BATTERY_SCORE_CUSTOM("pcm8wrkb-C", BenchmarkTestFamily.PCM8_WORK_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    PCM85_CREATIVE_SCORE_CUSTOM("pcm8cr3-C", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.CREATIVE_OVERALL, Preset.CUSTOM),
    PCM85_CREATIVE_BATTERY_SCORE_CUSTOM("pcm8crb3-C", BenchmarkTestFamily.PCM85_CREATIVE_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    PCM85_HOME_SCORE_CUSTOM("pcm8hm3-C", BenchmarkTestFamily.PCM85_HOME_TEST, ResultBaseType.HOME_OVERALL, Preset.CUSTOM),
    PCM85_HOME_BATTERY_SCORE_CUSTOM("pcm8hmb3-C", BenchmarkTestFamily.PCM85_HOME_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    PCM85_WORK_SCORE_CUSTOM("pcm8wk2-C", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.WORK_OVERALL, Preset.CUSTOM),
    PCM85_WORK_BATTERY_SCORE_CUSTOM("pcm8wkb2-C", BenchmarkTestFamily.PCM85_WORK_BATTERY_TEST, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.CUSTOM),
    /**
     * An explicit Preset.DEFAULT gives the same result as the three-argument constructor. These
     * battery and duration entries sit under the PCM8_BATTERY_TESTS and PCM8_TESTS families rather
     * than under a single workload family.
     */
    PCM8_BATTERY_CHARGE_AT_BEGIN("pcm-batcbeg-", BenchmarkTestFamily.PCM8_BATTERY_TESTS, ResultBaseType.BATTERY_CHARGE_AT_BEGIN, Preset.DEFAULT),
    PCM8_BATTERY_CHARGE_AT_END("pcm-batcend-", BenchmarkTestFamily.PCM8_BATTERY_TESTS, ResultBaseType.BATTERY_CHARGE_AT_END, Preset.DEFAULT),
    PCM8_BATTERY_CONSUMPTION("pcm-batcons-", BenchmarkTestFamily.PCM8_BATTERY_TESTS, ResultBaseType.BATTERY_CONSUMPTION, Preset.DEFAULT),
    PCM8_BENCHMARK_DURATION("pcm-bmdur-", BenchmarkTestFamily.PCM8_TESTS, ResultBaseType.BENCHMARK_DURATION, Preset.DEFAULT),

    // PCM storage
    PCM8_STORAGE_ADOBE_PHOTOSHOP_LIGHT("pcm-stobw_pshopl-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_ADOBE_PHOTOSHOP_LIGHT),
    /**
     * Per-application storage entries all share PCM8_STORAGE_TEST and the default preset. Each one
     * has its own base type, which keeps keyed lookups unique. The bandwidth counterparts further
     * down follow the same scheme with separate base types.
     */
    PCM8_STORAGE_ADOBE_PHOTOSHOP_HEAVY("pcm-stobw_pshoph-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_ADOBE_PHOTOSHOP_HEAVY),
    PCM8_STORAGE_ADOBE_INDESIGN("pcm-stobw_indes-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_ADOBE_INDESIGN),
    PCM8_STORAGE_ADOBE_AFTER_EFFECTS("pcm-stobw_afteref-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_ADOBE_AFTER_EFFECTS),
    PCM8_STORAGE_ADOBE_ILLUSTRATOR("pcm-stobw_illust-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_ADOBE_ILLUSTRATOR),
    PCM8_STORAGE_BATTLEFIELD3("pcm-stobw_bf3-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BATTLEFIELD3),
    PCM8_STORAGE_MICROSOFT_EXCEL("pcm-stobw_excel-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_MICROSOFT_EXCEL),
    PCM8_STORAGE_MICROSOFT_WORD("pcm-stobw_msword-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_MICROSOFT_WORD),
    PCM8_STORAGE_MICROSOFT_POWER_POINT("pcm-stobw_msppt-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_MICROSOFT_POWER_POINT),
    PCM8_STORAGE_WORLD_OF_WARCRAFT("pcm-stobw_wow-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_WORLD_OF_WARCRAFT),
    /**
     * Passing Preset.DEFAULT explicitly here is equivalent to leaving the preset out, as the
     * storage entries just above do.
     */
    PCM8_STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_LIGHT("pcm-sto_pshopl-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_LIGHT, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_HEAVY("pcm-sto_pshoph-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_HEAVY, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_ADOBE_INDESIGN("pcm-sto_indes-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_ADOBE_INDESIGN, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_ADOBE_AFTER_EFFECTS("pcm-sto_afteref-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_ADOBE_AFTER_EFFECTS, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_ADOBE_ILLUSTRATOR("pcm-sto_illust-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_ADOBE_ILLUSTRATOR, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_BATTLEFIELD3("pcm-sto_bf3-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_BATTLEFIELD3, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_MICROSOFT_EXCEL("pcm-sto_excel-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_MICROSOFT_EXCEL, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_MICROSOFT_WORD("pcm-sto_msword-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST,ResultBaseType.STORAGE_BANDWIDTH_MICROSOFT_WORD, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_MICROSOFT_POWER_POINT("pcm-sto_msppt-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST, ResultBaseType.STORAGE_BANDWIDTH_MICROSOFT_POWER_POINT, Preset.DEFAULT),
    PCM8_STORAGE_BANDWIDTH_WORLD_OF_WARCRAFT("pcm-sto_wow-v1-", BenchmarkTestFamily.PCM8_STORAGE_TEST,ResultBaseType.STORAGE_BANDWIDTH_WORLD_OF_WARCRAFT, Preset.DEFAULT),

    // Adobe Creative Suite
    PCM8_ADOBE_PHOTOSHOP_LIGHT("pcm-pshopl-v1-", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.PHOTOSHOP_LIGHT),
    /**
     * The Adobe workloads use the three-argument constructor. They get the default preset, one
     * family (PCM8_ADOBE_TEST) and the UI name of their base type.
     */
    PCM8_ADOBE_PHOTOSHOP_HEAVY("pcm-pshoph-v1-", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.PHOTOSHOP_HEAVY),
    PCM8_ADOBE_INDESIGN("pcm-indes-v1-", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.INDESIGN),
    PCM8_ADOBE_AFTER_EFFECTS("pcm-afteref-v1-", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.AFTER_EFFECTS),
    PCM8_ADOBE_ILLUSTRATOR("pcm-illust-v1-", BenchmarkTestFamily.PCM8_ADOBE_TEST, ResultBaseType.ILLUSTRATOR),

    // Microsoft Office
    PCM8_MICROSOFT_EXCEL("pcm-excel-v1-", BenchmarkTestFamily.PCM8_OFFICE_TEST, ResultBaseType.OFFICE_EXCEL),
    PCM8_MICROSOFT_WORD("pcm-msword-v1-", BenchmarkTestFamily.PCM8_OFFICE_TEST, ResultBaseType.OFFICE_WORD),
    PCM8_MICROSOFT_POWER_POINT("pcm-msppt-v1-", BenchmarkTestFamily.PCM8_OFFICE_TEST, ResultBaseType.OFFICE_POWER_POINT),

    // PCMark 8 workloads
    PCM8_VIDEO_TO_GO_720P("pcm-vidtg720-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM8_WORK_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.VIDEO_TO_GO_720P, Preset.DEFAULT),
    /**
     * This constant takes an explicit family set, so each listed family indexes it.
     * pickSingleTestAndPreseType throws for it because it yields more than one pair.
     * changePresetToCustom picks PCM8_CREATIVE_TEST, the first family written in the set, since
     * ImmutableSet keeps insertion order.
     */
    PCM8_VIDEO_TO_GO_1080P("pcm-vidtg1080-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM8_WORK_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.VIDEO_TO_GO_1080P, Preset.DEFAULT),
    /**
     * Six families share this workload. buildFromSuperficialPresetToUnknownPreset compares family
     * sets with Set equality, so the order written here does not affect that matching. Order only
     * affects which family changePresetToCustom picks.
     */
    PCM8_THE_WEB_JUNGLE_PIN("pcm-webjp-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_WORK_TEST, BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM85_WORK_TEST, BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM8_HOME_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.THE_WEB_JUNGLE_PIN, Preset.DEFAULT),
    PCM8_THE_WEB_AMAZONIA("pcm-webam-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_WORK_TEST, BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM85_WORK_TEST, BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM8_HOME_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.THE_WEB_AMAZONIA, Preset.DEFAULT),
    PCM8_MUSIC_TO_GO("pcm-musictg-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.MUSIC_TO_GO, Preset.DEFAULT),
    PCM8_INTERACTIVE_PHOTO_EDITING("pcm-iphotoe-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM8_HOME_TEST), ResultBaseType.INTERACTIVE_PHOTO_EDITING, Preset.DEFAULT),
    PCM8_BATCH_PHOTO_EDITING("pcm-bphotoe-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST), ResultBaseType.BATCH_PHOTO_EDITING, Preset.DEFAULT),
    PCM8_BATCH_VIDEO_EDITING1("pcm-bvide1-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST), ResultBaseType.BATCH_VIDEO_EDITING1, Preset.DEFAULT),
    /**
     * Both Batch Video Editing 2 variants share BATCH_VIDEO_EDITING2 and PCM8_CREATIVE_TEST. The
     * preset alone keeps them apart, and getUrlName drops the trailing CONVENTIONAL or ACCELERATED
     * word when it matches preset.name().
     */
    PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL("pcm-bvide2-v1-O", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST), ResultBaseType.BATCH_VIDEO_EDITING2, Preset.CONVENTIONAL),
    PCM8_BATCH_VIDEO_EDITING2_ACCELERATED("pcm-bvide2-v1-A", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST), ResultBaseType.BATCH_VIDEO_EDITING2, Preset.ACCELERATED),
    PCM8_MAINSTREAM_GAMING1("pcm-mgaming1-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.MAINSTREAM_GAMING1, Preset.DEFAULT),
    PCM8_MAINSTREAM_GAMING2("pcm-mgaming2-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_CREATIVE_TEST, BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.MAINSTREAM_GAMING2, Preset.DEFAULT),
    /**
     * Version-one group chat entries belong only to PCM8_CREATIVE_TEST. The v2 entries with the
     * same base types further down belong to PCM85_CREATIVE_TEST, so the family keeps them from
     * colliding.
     */
    PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL("pcm-vgchatp1-v1-O", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1, Preset.CONVENTIONAL),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED("pcm-vgchatp1-v1-A", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1, Preset.ACCELERATED),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL("pcm-vgchatp2-v1-O", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2, Preset.CONVENTIONAL),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED("pcm-vgchatp2-v1-A", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2, Preset.ACCELERATED),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL("pcm-vgchatp3-v1-O", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3, Preset.CONVENTIONAL),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED("pcm-vgchatp3-v1-A", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3, Preset.ACCELERATED),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL("pcm-vgchate-v1-O", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_ENCODING, Preset.CONVENTIONAL),
    PCM8_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED("pcm-vgchate-v1-A", BenchmarkTestFamily.PCM8_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_ENCODING, Preset.ACCELERATED),
    /**
     * Writing is shared by four families with the DEFAULT preset. For each family,
     * getTestAndPresetTypes uses that family's DEFAULT pair when TestAndPresetType.find returns
     * one. Otherwise it falls back to every preset the family reports, so this constant can appear
     * under several presets.
     */
    PCM8_WRITING("pcm-write-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_WORK_TEST, BenchmarkTestFamily.PCM85_WORK_TEST, BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM8_HOME_TEST), ResultBaseType.WRITING, Preset.DEFAULT),
    PCM8_VIDEO_CHAT_VIDEO_ENCODING_CONVENTIONAL("pcm-vchate-v1-O", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.VIDEO_CHAT_VIDEO_ENCODING, Preset.CONVENTIONAL),
    PCM8_VIDEO_CHAT_VIDEO_ENCODING_ACCELERATED("pcm-vchate-v1-A", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.VIDEO_CHAT_VIDEO_ENCODING, Preset.ACCELERATED),
    PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL("pcm-vchatp-v1-O", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.VIDEO_CHAT_VIDEO_PLAYBACK1, Preset.CONVENTIONAL),
    PCM8_VIDEO_CHAT_VIDEO_PLAYBACK1_ACCELERATED("pcm-vchatp-v1-A", BenchmarkTestFamily.PCM8_HOME_TEST, ResultBaseType.VIDEO_CHAT_VIDEO_PLAYBACK1, Preset.ACCELERATED),
    /**
     * Casual Gaming is listed in two home families. It is indexed under each family's pairs just
     * like the other multi-family workloads.
     */
    PCM8_CASUAL_GAMING("pcm-cgaming-v1-", ImmutableSet.of(BenchmarkTestFamily.PCM8_HOME_TEST, BenchmarkTestFamily.PCM85_HOME_TEST), ResultBaseType.CASUAL_GAMING, Preset.DEFAULT),

    /**
     * These four constants use the five-argument constructor with an explicit UI name instead of
     * the base type's. That name also feeds the non-PCM branch of getUrlName, although these
     * PCM85_ constants take the PCM branch.
     */
    PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL("pcm-vchatp-v2-O", "Video Chat v2 / Video Chat playback 1 v2", ImmutableSet.of(BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM85_WORK_TEST), ResultBaseType.VIDEO_CHAT_VIDEO_PLAYBACK1, Preset.CONVENTIONAL),
    PCM85_VIDEO_CHAT_VIDEO_PLAYBACK1_ACCELERATED("pcm-vchatp-v2-A", "Video Chat v2 / Video Chat playback 1 v2", ImmutableSet.of(BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM85_WORK_TEST), ResultBaseType.VIDEO_CHAT_VIDEO_PLAYBACK1, Preset.ACCELERATED),
    PCM85_VIDEO_CHAT_VIDEO_ENCODING_CONVENTIONAL("pcm-vchate-v2-O", "Video Chat v2 / Video Chat encoding v2", ImmutableSet.of(BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM85_WORK_TEST), ResultBaseType.VIDEO_CHAT_VIDEO_ENCODING, Preset.CONVENTIONAL),
    PCM85_VIDEO_CHAT_VIDEO_ENCODING_ACCELERATED("pcm-vchate-v2-A", "Video Chat v2 / Video Chat encoding v2", ImmutableSet.of(BenchmarkTestFamily.PCM85_HOME_TEST, BenchmarkTestFamily.PCM85_WORK_TEST), ResultBaseType.VIDEO_CHAT_VIDEO_ENCODING, Preset.ACCELERATED),

    /**
     * Version-two group chat entries mirror the PCM8 ones above but live in PCM85_CREATIVE_TEST.
     * Their short codes use "v2" where the PCM8 entries use "v1", so short names stay unique.
     */
    PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL("pcm-vgchatp1-v2-O", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1, Preset.CONVENTIONAL),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED("pcm-vgchatp1-v2-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1, Preset.ACCELERATED),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL("pcm-vgchatp2-v2-O", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2, Preset.CONVENTIONAL),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED("pcm-vgchatp2-v2-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2, Preset.ACCELERATED),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL("pcm-vgchatp3-v2-O", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3, Preset.CONVENTIONAL),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED("pcm-vgchatp3-v2-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3, Preset.ACCELERATED),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL("pcm-vgchate-v2-O", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_ENCODING, Preset.CONVENTIONAL),
    PCM85_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED("pcm-vgchate-v2-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_ENCODING, Preset.ACCELERATED),
    /**
     * Deprecated LibreOffice Calc carries the DEFAULT preset and the QUIRKS_HACK base type. Its
     * short code also has no preset letter, unlike the A and O entries below. Because the base
     * types differ, keyed lookups for LIBRE_OFFICE_CALC never hit this entry.
     */
    @Deprecated PCM85_LIBRE_OFFICE_CALC("pcm-libcalc-v2-", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.QUIRKS_HACK, Preset.DEFAULT),
    @Deprecated PCM85_ADVANCED_PHOTO_EDITING1("pcm-aphotoe1-v2-", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST, BenchmarkTestFamily.PCM85_HOME_TEST), ResultBaseType.QUIRKS_HACK, Preset.DEFAULT),
    @Deprecated PCM85_ADVANCED_PHOTO_EDITING2("pcm-aphotoe2-v2-", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.QUIRKS_HACK, Preset.DEFAULT),
    PCM85_LIBRE_OFFICE_CALC_ACCELERATED("pcm-libcalc-v2-A", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.LIBRE_OFFICE_CALC, Preset.ACCELERATED),
    PCM85_LIBRE_OFFICE_CALC_CONVENTIONAL("pcm-libcalc-v2-O", BenchmarkTestFamily.PCM85_WORK_TEST, ResultBaseType.LIBRE_OFFICE_CALC, Preset.CONVENTIONAL),
    PCM85_ADVANCED_PHOTO_EDITING1_CONVENTIONAL("pcm-aphotoe1-v2-O", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST, BenchmarkTestFamily.PCM85_HOME_TEST), ResultBaseType.ADVANCED_PHOTO_EDITING1, Preset.CONVENTIONAL),
    PCM85_ADVANCED_PHOTO_EDITING1_ACCELERATED("pcm-aphotoe1-v2-A", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST, BenchmarkTestFamily.PCM85_HOME_TEST), ResultBaseType.ADVANCED_PHOTO_EDITING1, Preset.ACCELERATED),
    PCM85_ADVANCED_PHOTO_EDITING2_CONVENTIONAL("pcm-aphotoe2-v2-O", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST, BenchmarkTestFamily.PCM85_HOME_TEST), ResultBaseType.ADVANCED_PHOTO_EDITING2, Preset.CONVENTIONAL),
    PCM85_ADVANCED_PHOTO_EDITING2_ACCELERATED("pcm-aphotoe2-v2-A", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST, BenchmarkTestFamily.PCM85_HOME_TEST), ResultBaseType.ADVANCED_PHOTO_EDITING2, Preset.ACCELERATED),
    /**
     * The conventional variant wraps its single family in ImmutableSet.of while the accelerated
     * one passes the family directly. The two forms end in the same constructor with a one-element
     * set, so they behave identically.
     */
    PCM85_VIDEO_EDITING4K1_CONVENTIONAL("pcm-vide4k1-v2-O", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.VIDEO_EDITING4K1, Preset.CONVENTIONAL),
    PCM85_VIDEO_EDITING4K1_ACCELERATED("pcm-vide4k1-v2-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_EDITING4K1, Preset.ACCELERATED),
    PCM85_VIDEO_EDITING4K2_CONVENTIONAL("pcm-vide4k2-v2-O", ImmutableSet.of(BenchmarkTestFamily.PCM85_CREATIVE_TEST), ResultBaseType.VIDEO_EDITING4K2, Preset.CONVENTIONAL),
    PCM85_VIDEO_EDITING4K2_ACCELERATED("pcm-vide4k2-v2-A", BenchmarkTestFamily.PCM85_CREATIVE_TEST, ResultBaseType.VIDEO_EDITING4K2, Preset.ACCELERATED),

    // OpenCL Test
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_CONVENTIONAL("pcm8ocl-vgchatp1-O", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1, Preset.CONVENTIONAL),
    /**
     * The OpenCL group chat entries reuse the PCM8 group chat base types under PCM8_OPENCL_TEST.
     * The family alone separates them from the creative-test entries with the same base type and
     * preset.
     */
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1_ACCELERATED("pcm8ocl-vgchatp1-A", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1, Preset.ACCELERATED),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_CONVENTIONAL("pcm8ocl-vgchatp2-O", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2, Preset.CONVENTIONAL),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2_ACCELERATED("pcm8ocl-vgchatp2-A", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2, Preset.ACCELERATED),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_CONVENTIONAL("pcm8ocl-vgchatp3-O", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3, Preset.CONVENTIONAL),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3_ACCELERATED("pcm8ocl-vgchatp3-A", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3, Preset.ACCELERATED),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_ENCODING_CONVENTIONAL("pcm8ocl-vgchate-O", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_ENCODING, Preset.CONVENTIONAL),
    PCM8_OPENCL_VIDEO_GROUP_CHAT_VIDEO_ENCODING_ACCELERATED("pcm8ocl-vgchate-A", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.VIDEO_GROUP_CHAT_VIDEO_ENCODING, Preset.ACCELERATED),
    /**
     * Built with three arguments, so its preset is DEFAULT. It shares BATCH_VIDEO_EDITING2 with
     * the creative-test conventional and accelerated entries but not their family, so keyed
     * lookups do not collide.
     */
    PCM8_OPENCL_BATCH_VIDEO_EDITING2("pcm8ocl-bvide2-", BenchmarkTestFamily.PCM8_OPENCL_TEST, ResultBaseType.BATCH_VIDEO_EDITING2),

    // 3DMark03
    DM03_OVERALL_SCORE("3dm03-3dm-", BenchmarkTestFamily.DM03_TEST, ResultBaseType.DM_SCORE),
    /**
     * 3DMark03 entries take the default preset. Only their CUSTOM siblings below carry an explicit
     * preset, and both forms share the DM03_TEST family.
     */
    DM03_CPU_SCORE("3dm03-cpu-", BenchmarkTestFamily.DM03_TEST, ResultBaseType.CPU_SCORE),
    DM03_OVERALL_SCORE_CUSTOM("3dm03-3dm-C", BenchmarkTestFamily.DM03_TEST, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    DM03_CPU_SCORE_CUSTOM("3dm03-cpu-C", BenchmarkTestFamily.DM03_TEST, ResultBaseType.CPU_SCORE, Preset.CUSTOM),

    // 3DMark05
    DM05_OVERALL_SCORE("3dm05-3dm-", BenchmarkTestFamily.DM05_TEST, ResultBaseType.DM_SCORE),
    DM05_CPU_SCORE("3dm05-cpu-", BenchmarkTestFamily.DM05_TEST, ResultBaseType.CPU_SCORE),
    DM05_OVERALL_SCORE_CUSTOM("3dm05-3dm-C", BenchmarkTestFamily.DM05_TEST, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    DM05_CPU_SCORE_CUSTOM("3dm05-cpu-C", BenchmarkTestFamily.DM05_TEST, ResultBaseType.CPU_SCORE, Preset.CUSTOM),

    // 3DMark06
    DM06_OVERALL_SCORE("3dm06-3dm-", BenchmarkTestFamily.DM06_TEST, ResultBaseType.DM_SCORE),
    /**
     * SM2 and SM3 base types appear only in this test's entries. The default and CUSTOM rows
     * differ by preset alone.
     */
    DM06_SM2_SCORE("3dm06-sm2-", BenchmarkTestFamily.DM06_TEST, ResultBaseType.SM2_SCORE),
    DM06_SM3_SCORE("3dm06-sm3-", BenchmarkTestFamily.DM06_TEST, ResultBaseType.SM3_SCORE),
    DM06_CPU_SCORE("3dm06-cpu-", BenchmarkTestFamily.DM06_TEST, ResultBaseType.CPU_SCORE),
    DM06_GAME_SCORE("3dm06-game-", BenchmarkTestFamily.DM06_TEST, ResultBaseType.GAME_SCORE),
    DM06_OVERALL_SCORE_CUSTOM("3dm06-3dm-C", BenchmarkTestFamily.DM06_TEST, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    DM06_SM2_SCORE_CUSTOM("3dm06-sm2-C", BenchmarkTestFamily.DM06_TEST, ResultBaseType.SM2_SCORE, Preset.CUSTOM),
    DM06_SM3_SCORE_CUSTOM("3dm06-sm3-C", BenchmarkTestFamily.DM06_TEST, ResultBaseType.SM3_SCORE, Preset.CUSTOM),
    DM06_CPU_SCORE_CUSTOM("3dm06-cpu-C", BenchmarkTestFamily.DM06_TEST, ResultBaseType.CPU_SCORE, Preset.CUSTOM),
    DM06_GAME_SCORE_CUSTOM("3dm06-game-C", BenchmarkTestFamily.DM06_TEST, ResultBaseType.GAME_SCORE, Preset.CUSTOM),

    // 3DMarkVantage
    DMV_OVERALL_SCORE_E("3dmv-3dm-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.DM_SCORE, Preset.ENTRY),
    /**
     * Vantage scores are declared once per preset (ENTRY, PERFORMANCE, HIGH, EXTREME, CUSTOM) with
     * identical base types. Only the preset and its short-code letter change between the blocks.
     */
    DMV_GRAPHICS_SCORE_E("3dmv-gfx-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.ENTRY),
    DMV_CPU_SCORE_E("3dmv-cpu-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_SCORE, Preset.ENTRY),
    DMV_GT1_E("3dmv-gt1-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_1, Preset.ENTRY),
    DMV_GT2_E("3dmv-gt2-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_2, Preset.ENTRY),
    /**
     * The CPU test entries use CPU_TEST_1 and CPU_TEST_2. When those base types report an
     * unknown-preset variant, buildFromSuperficialPresetToUnknownPreset maps them to DMV_AI or
     * DMV_PHYSICS further down, whose family set is also exactly DMV_TEST.
     */
    DMV_AI_E("3dmv-cput1-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_1, Preset.ENTRY),
    DMV_PHYSICS_E("3dmv-cput2-E", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_2, Preset.ENTRY),

    /**
     * The PERFORMANCE block repeats the ENTRY block's base types. getSingleScore(DMV_TEST,
     * Preset.PERFORMANCE, level) searches this block for a level when the caller names this preset
     * explicitly.
     */
    DMV_OVERALL_SCORE_P("3dmv-3dm-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    DMV_GRAPHICS_SCORE_P("3dmv-gfx-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    DMV_CPU_SCORE_P("3dmv-cpu-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_SCORE, Preset.PERFORMANCE),
    DMV_GT1_P("3dmv-gt1-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_1, Preset.PERFORMANCE),
    DMV_GT2_P("3dmv-gt2-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_2, Preset.PERFORMANCE),
    DMV_AI_P("3dmv-cput1-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_1, Preset.PERFORMANCE),
    DMV_PHYSICS_P("3dmv-cput2-P", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_2, Preset.PERFORMANCE),

    DMV_OVERALL_SCORE_H("3dmv-3dm-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.DM_SCORE, Preset.HIGH),
    DMV_GRAPHICS_SCORE_H("3dmv-gfx-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.HIGH),
    DMV_CPU_SCORE_H("3dmv-cpu-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_SCORE, Preset.HIGH),
    DMV_GT1_H("3dmv-gt1-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_1, Preset.HIGH),
    DMV_GT2_H("3dmv-gt2-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_2, Preset.HIGH),
    DMV_AI_H("3dmv-cput1-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_1, Preset.HIGH),
    DMV_PHYSICS_H("3dmv-cput2-H", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_2, Preset.HIGH),

    DMV_OVERALL_SCORE_X("3dmv-3dm-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.DM_SCORE, Preset.EXTREME),
    DMV_GRAPHICS_SCORE_X("3dmv-gfx-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.EXTREME),
    DMV_CPU_SCORE_X("3dmv-cpu-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_SCORE, Preset.EXTREME),
    DMV_GT1_X("3dmv-gt1-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_1, Preset.EXTREME),
    DMV_GT2_X("3dmv-gt2-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_2, Preset.EXTREME),
    DMV_AI_X("3dmv-cput1-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_1, Preset.EXTREME),
    DMV_PHYSICS_X("3dmv-cput2-X", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_2, Preset.EXTREME),

    DMV_OVERALL_SCORE_CUSTOM("3dmv-3dm-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    DMV_GRAPHICS_SCORE_CUSTOM("3dmv-gfx-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    DMV_CPU_SCORE_CUSTOM("3dmv-cpu-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_SCORE, Preset.CUSTOM),
    DMV_GT1_CUSTOM("3dmv-gt1-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_1, Preset.CUSTOM),
    DMV_GT2_CUSTOM("3dmv-gt2-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.GT_2, Preset.CUSTOM),
    DMV_AI_CUSTOM("3dmv-cput1-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_1, Preset.CUSTOM),
    DMV_PHYSICS_CUSTOM("3dmv-cput2-C", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_2, Preset.CUSTOM),

    // 3DMark11
    DM11_OVERALL_SCORE_E("3dm11-3dm-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.DM_SCORE, Preset.ENTRY),
    /**
     * 3DMark11 adds physics and combined scores next to graphics tests GT_1 to GT_4. Each preset
     * block repeats the same ten base types.
     */
    DM11_GRAPHICS_SCORE_E("3dm11-gfx-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.ENTRY),
    DM11_PHYSICS_SCORE_E("3dm11-phys-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_SCORE, Preset.ENTRY),
    DM11_COMBINED_SCORE_E("3dm11-comb-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_SCORE, Preset.ENTRY),
    DM11_GT1_E("3dm11-gt1-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_1, Preset.ENTRY),
    DM11_GT2_E("3dm11-gt2-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_2, Preset.ENTRY),
    DM11_GT3_E("3dm11-gt3-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_3, Preset.ENTRY),
    DM11_GT4_E("3dm11-gt4-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_4, Preset.ENTRY),
    /**
     * PHYSICS_TEST here, together with PHYSICS_SCORE above, pairs with DM11_PHYSICS and
     * DM11_PHYSICS_SCORE further down through their unknown-preset variants. The family set
     * DM11_TEST separates those targets from the Ice Storm and Fire Strike ones.
     */
    DM11_PHYSICS_E("3dm11-physt-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_TEST, Preset.ENTRY),
    DM11_COMBINED_E("3dm11-combt-E", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_TEST, Preset.ENTRY),

    DM11_OVERALL_SCORE_P("3dm11-3dm-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    DM11_GRAPHICS_SCORE_P("3dm11-gfx-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    DM11_PHYSICS_SCORE_P("3dm11-phys-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_SCORE, Preset.PERFORMANCE),
    DM11_COMBINED_SCORE_P("3dm11-comb-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_SCORE, Preset.PERFORMANCE),
    DM11_GT1_P("3dm11-gt1-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_1, Preset.PERFORMANCE),
    DM11_GT2_P("3dm11-gt2-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_2, Preset.PERFORMANCE),
    DM11_GT3_P("3dm11-gt3-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_3, Preset.PERFORMANCE),
    DM11_GT4_P("3dm11-gt4-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_4, Preset.PERFORMANCE),
    DM11_PHYSICS_P("3dm11-physt-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_TEST, Preset.PERFORMANCE),
    DM11_COMBINED_P("3dm11-combt-P", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_TEST, Preset.PERFORMANCE),

    DM11_OVERALL_SCORE_X("3dm11-3dm-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.DM_SCORE, Preset.EXTREME),
    DM11_GRAPHICS_SCORE_X("3dm11-gfx-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.EXTREME),
    DM11_PHYSICS_SCORE_X("3dm11-phys-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_SCORE, Preset.EXTREME),
    DM11_COMBINED_SCORE_X("3dm11-comb-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_SCORE, Preset.EXTREME),
    DM11_GT1_X("3dm11-gt1-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_1, Preset.EXTREME),
    DM11_GT2_X("3dm11-gt2-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_2, Preset.EXTREME),
    DM11_GT3_X("3dm11-gt3-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_3, Preset.EXTREME),
    DM11_GT4_X("3dm11-gt4-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_4, Preset.EXTREME),
    DM11_PHYSICS_X("3dm11-physt-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_TEST, Preset.EXTREME),
    DM11_COMBINED_X("3dm11-combt-X", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_TEST, Preset.EXTREME),

    DM11_OVERALL_SCORE_CUSTOM("3dm11-3dm-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    DM11_GRAPHICS_SCORE_CUSTOM("3dm11-gfx-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    DM11_PHYSICS_SCORE_CUSTOM("3dm11-phys-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),
    DM11_COMBINED_SCORE_CUSTOM("3dm11-comb-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_SCORE, Preset.CUSTOM),
    DM11_GT1_CUSTOM("3dm11-gt1-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_1, Preset.CUSTOM),
    DM11_GT2_CUSTOM("3dm11-gt2-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_2, Preset.CUSTOM),
    DM11_GT3_CUSTOM("3dm11-gt3-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_3, Preset.CUSTOM),
    DM11_GT4_CUSTOM("3dm11-gt4-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.GT_4, Preset.CUSTOM),
    DM11_PHYSICS_CUSTOM("3dm11-physt-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_TEST, Preset.CUSTOM),
    DM11_COMBINED_CUSTOM("3dm11-combt-C", BenchmarkTestFamily.DM11_TEST, ResultBaseType.COMBINED_TEST, Preset.CUSTOM),

    // Ice Storm performance presets
    ICE_STORM_OVERALL_SCORE("is-3dm-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    /**
     * Ice Storm blocks run per preset: PERFORMANCE, CUSTOM, EXTREME and UNLIMITED. Each block has
     * the same ten base types, so a preset change through the keyed lookups finds exactly one
     * match per base type.
     */
    ICE_STORM_GRAPHICS_SCORE("is-gfx-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    ICE_STORM_PHYSICS_SCORE("is-phys-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE, Preset.PERFORMANCE),
    /**
     * The FOR_PASS entries use their own base types, separate from the overall, graphics and
     * physics scores. That keeps them distinct under the same family and preset.
     */
    ICE_STORM_OVERALL_SCORE_FOR_PASS("is-3dm-pass-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE_FOR_PASS, Preset.PERFORMANCE),
    ICE_STORM_GRAPHICS_SCORE_FOR_PASS("is-gfx-pass-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.PERFORMANCE),
    ICE_STORM_PHYSICS_SCORE_FOR_PASS("is-phys-pass-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.PERFORMANCE),
    ICE_STORM_GT1("is-gt1-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_1, Preset.PERFORMANCE),
    ICE_STORM_GT2("is-gt2-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_2, Preset.PERFORMANCE),
    ICE_STORM_PHYSICS("is-physt-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_TEST, Preset.PERFORMANCE),
    ICE_STORM_DEMO("is-demo-P", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DEMO, Preset.PERFORMANCE),

    /**
     * Ice Storm battery entries live in their own ICE_STORM_BATTERY family with the PERFORMANCE
     * preset, not DEFAULT. getSingleScore for that family only finds them when the family's
     * default preset is PERFORMANCE.
     */
    ICE_STORM_BATTERY_CHARGE_AT_BEGIN("isb-batcbeg-P", BenchmarkTestFamily.ICE_STORM_BATTERY, ResultBaseType.BATTERY_CHARGE_AT_BEGIN, Preset.PERFORMANCE),
    ICE_STORM_BATTERY_CHARGE_AT_END("isb-batcend-P", BenchmarkTestFamily.ICE_STORM_BATTERY, ResultBaseType.BATTERY_CHARGE_AT_END, Preset.PERFORMANCE),
    ICE_STORM_BATTERY_CONSUMPTION("isb-batcons-P", BenchmarkTestFamily.ICE_STORM_BATTERY, ResultBaseType.BATTERY_CONSUMPTION, Preset.PERFORMANCE),
    ICE_STORM_BATTERY_BENCHMARK_DURATION("isb-bmdur-P", BenchmarkTestFamily.ICE_STORM_BATTERY, ResultBaseType.BENCHMARK_DURATION, Preset.PERFORMANCE),
    ICE_STORM_BATTERY_LIFE("isb-batelife-P", BenchmarkTestFamily.ICE_STORM_BATTERY, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.PERFORMANCE),

    // Ice Storm custom presets
    ICE_STORM_OVERALL_SCORE_CUSTOM("is-3dm-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    /**
     * The custom block uses the CUSTOM preset for every Ice Storm base type. changePreset reaches
     * these entries only when the input's base type requires a custom preset, because CUSTOM is
     * otherwise skipped there.
     */
    ICE_STORM_GRAPHICS_SCORE_CUSTOM("is-gfx-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    ICE_STORM_PHYSICS_SCORE_CUSTOM("is-phys-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),
    ICE_STORM_OVERALL_SCORE_CUSTOM_FOR_PASS("is-3dm-pass-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE_FOR_PASS, Preset.CUSTOM),
    ICE_STORM_GRAPHICS_SCORE_CUSTOM_FOR_PASS("is-gfx-pass-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.CUSTOM),
    ICE_STORM_PHYSICS_SCORE_CUSTOM_FOR_PASS("is-phys-pass-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.CUSTOM),
    ICE_STORM_GT1_CUSTOM("is-gt1-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_1, Preset.CUSTOM),
    ICE_STORM_GT2_CUSTOM("is-gt2-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_2, Preset.CUSTOM),
    ICE_STORM_PHYSICS_CUSTOM("is-physt-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_TEST, Preset.CUSTOM),
    ICE_STORM_DEMO_CUSTOM("is-demo-C", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DEMO, Preset.CUSTOM),

    // Ice Storm extreme presets
    ICE_STORM_OVERALL_SCORE_X("is-3dm-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE, Preset.EXTREME),
    /**
     * The extreme block mirrors the performance block under Preset.EXTREME and the X letter.
     */
    ICE_STORM_GRAPHICS_SCORE_X("is-gfx-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE, Preset.EXTREME),
    ICE_STORM_PHYSICS_SCORE_X("is-phys-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE, Preset.EXTREME),
    ICE_STORM_OVERALL_SCORE_X_FOR_PASS("is-3dm-pass-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE_FOR_PASS, Preset.EXTREME),
    ICE_STORM_GRAPHICS_SCORE_X_FOR_PASS("is-gfx-pass-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.EXTREME),
    ICE_STORM_PHYSICS_SCORE_X_FOR_PASS("is-phys-pass-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.EXTREME),
    ICE_STORM_GT1_X("is-gt1-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_1, Preset.EXTREME),
    ICE_STORM_GT2_X("is-gt2-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_2, Preset.EXTREME),
    ICE_STORM_PHYSICS_X("is-physt-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_TEST, Preset.EXTREME),
    ICE_STORM_DEMO_X("is-demo-X", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DEMO, Preset.EXTREME),

    // Ice Storm unlimited presets
    ICE_STORM_OVERALL_SCORE_U("is-3dm-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE, Preset.UNLIMITED),
    /**
     * The unlimited block mirrors the performance block under Preset.UNLIMITED and the U letter.
     */
    ICE_STORM_GRAPHICS_SCORE_U("is-gfx-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE, Preset.UNLIMITED),
    ICE_STORM_PHYSICS_SCORE_U("is-phys-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE, Preset.UNLIMITED),
    ICE_STORM_OVERALL_SCORE_U_FOR_PASS("is-3dm-pass-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DM_SCORE_FOR_PASS, Preset.UNLIMITED),
    ICE_STORM_GRAPHICS_SCORE_U_FOR_PASS("is-gfx-pass-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.UNLIMITED),
    ICE_STORM_PHYSICS_SCORE_U_FOR_PASS("is-phys-pass-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.UNLIMITED),
    ICE_STORM_GT1_U("is-gt1-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_1, Preset.UNLIMITED),
    ICE_STORM_GT2_U("is-gt2-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.GT_2, Preset.UNLIMITED),
    ICE_STORM_PHYSICS_U("is-physt-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_TEST, Preset.UNLIMITED),
    ICE_STORM_DEMO_U("is-demo-U", BenchmarkTestFamily.ICE_STORM, ResultBaseType.DEMO, Preset.UNLIMITED),

    // Ice Storm Ultra performance presets
    ICE_STORM_ULTRA_OVERALL_SCORE("isu-3dm-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    /**
     * Ice Storm Ultra repeats the Ice Storm layout under its own family, ICE_STORM_ULTRA, with
     * "isu-" codes so short names stay unique.
     */
    ICE_STORM_ULTRA_GRAPHICS_SCORE("isu-gfx-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_PHYSICS_SCORE("isu-phys-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_SCORE, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_OVERALL_SCORE_FOR_PASS("isu-3dm-pass-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DM_SCORE_FOR_PASS, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_GRAPHICS_SCORE_FOR_PASS("isu-gfx-pass-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_PHYSICS_SCORE_FOR_PASS("isu-phys-pass-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_GT1("isu-gt1-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GT_1, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_GT2("isu-gt2-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GT_2, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_PHYSICS("isu-physt-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_TEST, Preset.PERFORMANCE),
    ICE_STORM_ULTRA_DEMO("isu-demo-P", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DEMO, Preset.PERFORMANCE),

    // Ice Storm Ultra custom presets
    ICE_STORM_ULTRA_OVERALL_SCORE_CUSTOM("isu-3dm-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    /**
     * The Ultra custom block holds the same ten base types under Preset.CUSTOM.
     */
    ICE_STORM_ULTRA_GRAPHICS_SCORE_CUSTOM("isu-gfx-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    ICE_STORM_ULTRA_PHYSICS_SCORE_CUSTOM("isu-phys-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),
    ICE_STORM_ULTRA_OVERALL_SCORE_CUSTOM_FOR_PASS("isu-3dm-pass-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DM_SCORE_FOR_PASS, Preset.CUSTOM),
    ICE_STORM_ULTRA_GRAPHICS_SCORE_CUSTOM_FOR_PASS("isu-gfx-pass-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.CUSTOM),
    ICE_STORM_ULTRA_PHYSICS_SCORE_CUSTOM_FOR_PASS("isu-phys-pass-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.CUSTOM),
    ICE_STORM_ULTRA_GT1_CUSTOM("isu-gt1-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GT_1, Preset.CUSTOM),
    ICE_STORM_ULTRA_GT2_CUSTOM("isu-gt2-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GT_2, Preset.CUSTOM),
    ICE_STORM_ULTRA_PHYSICS_CUSTOM("isu-physt-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_TEST, Preset.CUSTOM),
    ICE_STORM_ULTRA_DEMO_CUSTOM("isu-demo-C", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DEMO, Preset.CUSTOM),

    // Ice Storm Ultra unlimited presets
    ICE_STORM_ULTRA_OVERALL_SCORE_U("isu-3dm-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DM_SCORE, Preset.UNLIMITED),
    /**
     * The Ultra unlimited block holds the same ten base types under Preset.UNLIMITED.
     */
    ICE_STORM_ULTRA_GRAPHICS_SCORE_U("isu-gfx-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GRAPHICS_SCORE, Preset.UNLIMITED),
    ICE_STORM_ULTRA_PHYSICS_SCORE_U("isu-phys-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_SCORE, Preset.UNLIMITED),
    ICE_STORM_ULTRA_OVERALL_SCORE_U_FOR_PASS("isu-3dm-pass-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DM_SCORE_FOR_PASS, Preset.UNLIMITED),
    ICE_STORM_ULTRA_GRAPHICS_SCORE_U_FOR_PASS("isu-gfx-pass-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.UNLIMITED),
    ICE_STORM_ULTRA_PHYSICS_SCORE_U_FOR_PASS("isu-phys-pass-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.UNLIMITED),
    ICE_STORM_ULTRA_GT1_U("isu-gt1-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GT_1, Preset.UNLIMITED),
    ICE_STORM_ULTRA_GT2_U("isu-gt2-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.GT_2, Preset.UNLIMITED),
    ICE_STORM_ULTRA_PHYSICS_U("isu-physt-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.PHYSICS_TEST, Preset.UNLIMITED),
    ICE_STORM_ULTRA_DEMO_U("isu-demo-U", BenchmarkTestFamily.ICE_STORM_ULTRA, ResultBaseType.DEMO, Preset.UNLIMITED),

    // Cloud Gate
    CLOUD_GATE_OVERALL_SCORE("cg-3dm-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    /**
     * Cloud Gate has only a performance block and a custom block. The same seven base types appear
     * in each.
     */
    CLOUD_GATE_GRAPHICS_SCORE("cg-gfx-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    CLOUD_GATE_PHYSICS_SCORE("cg-phys-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.PHYSICS_SCORE, Preset.PERFORMANCE),
    CLOUD_GATE_GT1("cg-gt1-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.GT_1, Preset.PERFORMANCE),
    CLOUD_GATE_GT2("cg-gt2-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.GT_2, Preset.PERFORMANCE),
    CLOUD_GATE_PHYSICS("cg-physt-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.PHYSICS_TEST, Preset.PERFORMANCE),
    CLOUD_GATE_DEMO("cg-demo-P", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.DEMO, Preset.PERFORMANCE),
    CLOUD_GATE_OVERALL_SCORE_CUSTOM("cg-3dm-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    CLOUD_GATE_GRAPHICS_SCORE_CUSTOM("cg-gfx-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    CLOUD_GATE_PHYSICS_SCORE_CUSTOM("cg-phys-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),
    CLOUD_GATE_GT1_CUSTOM("cg-gt1-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.GT_1, Preset.CUSTOM),
    CLOUD_GATE_GT2_CUSTOM("cg-gt2-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.GT_2, Preset.CUSTOM),
    CLOUD_GATE_PHYSICS_CUSTOM("cg-physt-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.PHYSICS_TEST, Preset.CUSTOM),
    CLOUD_GATE_DEMO_CUSTOM("cg-demo-C", BenchmarkTestFamily.CLOUD_GATE, ResultBaseType.DEMO, Preset.CUSTOM),

    // Sling Shot scores
    SLING_SHOT_OVERALL_SCORE_I("ss-3dm-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE, Preset.ES_30),
    /**
     * Sling Shot uses four ES presets, lettered I, J, K and L in the short codes, plus CUSTOM
     * further down. Overall, graphics and physics scores are declared per preset.
     */
    SLING_SHOT_GRAPHICS_SCORE_I("ss-gfx-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE, Preset.ES_30),
    SLING_SHOT_PHYSICS_SCORE_I("ss-phys-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE, Preset.ES_30),
    SLING_SHOT_OVERALL_SCORE_J("ss-3dm-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE, Preset.ES_31),
    SLING_SHOT_GRAPHICS_SCORE_J("ss-gfx-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE, Preset.ES_31),
    SLING_SHOT_PHYSICS_SCORE_J("ss-phys-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE, Preset.ES_31),
    SLING_SHOT_OVERALL_SCORE_K("ss-3dm-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE, Preset.ES_30_UNLIMITED),
    SLING_SHOT_GRAPHICS_SCORE_K("ss-gfx-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE, Preset.ES_30_UNLIMITED),
    SLING_SHOT_PHYSICS_SCORE_K("ss-phys-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE, Preset.ES_30_UNLIMITED),
    SLING_SHOT_OVERALL_SCORE_L("ss-3dm-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE, Preset.ES_31_UNLIMITED),
    SLING_SHOT_GRAPHICS_SCORE_L("ss-gfx-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE, Preset.ES_31_UNLIMITED),
    SLING_SHOT_PHYSICS_SCORE_L("ss-phys-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE, Preset.ES_31_UNLIMITED),

    // Sling Shot pass scores
    SLING_SHOT_OVERALL_SCORE_I_FOR_PASS("ss-3dm-pass-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE_FOR_PASS, Preset.ES_30),
    /**
     * Pass scores use the FOR_PASS base types for each ES preset, separate from the plain scores
     * above.
     */
    SLING_SHOT_GRAPHICS_SCORE_I_FOR_PASS("ss-gfx-pass-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.ES_30),
    SLING_SHOT_PHYSICS_SCORE_I_FOR_PASS("ss-phys-pass-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.ES_30),

    SLING_SHOT_OVERALL_SCORE_J_FOR_PASS("ss-3dm-pass-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE_FOR_PASS, Preset.ES_31),
    SLING_SHOT_GRAPHICS_SCORE_J_FOR_PASS("ss-gfx-pass-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.ES_31),
    SLING_SHOT_PHYSICS_SCORE_J_FOR_PASS("ss-phys-pass-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.ES_31),

    SLING_SHOT_OVERALL_SCORE_K_FOR_PASS("ss-3dm-pass-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE_FOR_PASS, Preset.ES_30_UNLIMITED),
    SLING_SHOT_GRAPHICS_SCORE_K_FOR_PASS("ss-gfx-pass-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.ES_30_UNLIMITED),
    SLING_SHOT_PHYSICS_SCORE_K_FOR_PASS("ss-phys-pass-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.ES_30_UNLIMITED),

    SLING_SHOT_OVERALL_SCORE_L_FOR_PASS("ss-3dm-pass-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE_FOR_PASS, Preset.ES_31_UNLIMITED),
    SLING_SHOT_GRAPHICS_SCORE_L_FOR_PASS("ss-gfx-pass-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.ES_31_UNLIMITED),
    SLING_SHOT_PHYSICS_SCORE_L_FOR_PASS("ss-phys-pass-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.ES_31_UNLIMITED),

    // Sling Shot graphics tests
    SLING_SHOT_GT1_I("ss-gt1-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_1, Preset.ES_30),
    /**
     * Graphics tests GT_1 and GT_2 are declared for each of the four ES presets.
     */
    SLING_SHOT_GT2_I("ss-gt2-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_2, Preset.ES_30),
    SLING_SHOT_GT1_J("ss-gt1-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_1, Preset.ES_31),
    SLING_SHOT_GT2_J("ss-gt2-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_2, Preset.ES_31),
    SLING_SHOT_GT1_K("ss-gt1-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_1, Preset.ES_30_UNLIMITED),
    SLING_SHOT_GT2_K("ss-gt2-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_2, Preset.ES_30_UNLIMITED),
    SLING_SHOT_GT1_L("ss-gt1-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_1, Preset.ES_31_UNLIMITED),
    SLING_SHOT_GT2_L("ss-gt2-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_2, Preset.ES_31_UNLIMITED),

    // Sling Shot physics tests
    SLING_SHOT_PHYSICS_I("ss-physt-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_TEST, Preset.ES_30),
    /**
     * Physics sections 0 to 2 have their own base types, so they stay unique next to the aggregate
     * PHYSICS_TEST entry for the same preset.
     */
    SLING_SHOT_PHYSICS_SECTION0_I("ss-physt0-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS0_TEST, Preset.ES_30),
    SLING_SHOT_PHYSICS_SECTION1_I("ss-physt1-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS1_TEST, Preset.ES_30),
    SLING_SHOT_PHYSICS_SECTION2_I("ss-physt2-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS2_TEST, Preset.ES_30),
    SLING_SHOT_DEMO_I("ss-demo-I", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DEMO, Preset.ES_30),

    /**
     * The same physics and demo layout is repeated for ES_31.
     */
    SLING_SHOT_PHYSICS_J("ss-physt-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_TEST, Preset.ES_31),
    SLING_SHOT_PHYSICS_SECTION0_J("ss-physt0-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS0_TEST, Preset.ES_31),
    SLING_SHOT_PHYSICS_SECTION1_J("ss-physt1-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS1_TEST, Preset.ES_31),
    SLING_SHOT_PHYSICS_SECTION2_J("ss-physt2-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS2_TEST, Preset.ES_31),
    SLING_SHOT_DEMO_J("ss-demo-J", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DEMO, Preset.ES_31),

    SLING_SHOT_PHYSICS_K("ss-physt-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_TEST, Preset.ES_30_UNLIMITED),
    SLING_SHOT_PHYSICS_SECTION0_K("ss-physt0-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS0_TEST, Preset.ES_30_UNLIMITED),
    SLING_SHOT_PHYSICS_SECTION1_K("ss-physt1-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS1_TEST, Preset.ES_30_UNLIMITED),
    SLING_SHOT_PHYSICS_SECTION2_K("ss-physt2-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS2_TEST, Preset.ES_30_UNLIMITED),
    SLING_SHOT_DEMO_K("ss-demo-K", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DEMO, Preset.ES_30_UNLIMITED),

    SLING_SHOT_PHYSICS_L("ss-physt-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_TEST, Preset.ES_31_UNLIMITED),
    SLING_SHOT_PHYSICS_SECTION0_L("ss-physt0-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS0_TEST, Preset.ES_31_UNLIMITED),
    SLING_SHOT_PHYSICS_SECTION1_L("ss-physt1-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS1_TEST, Preset.ES_31_UNLIMITED),
    SLING_SHOT_PHYSICS_SECTION2_L("ss-physt2-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS2_TEST, Preset.ES_31_UNLIMITED),
    SLING_SHOT_DEMO_L("ss-demo-L", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DEMO, Preset.ES_31_UNLIMITED),

    // Sling Shot custom scores
    SLING_SHOT_OVERALL_SCORE_CUSTOM("ss-3dm-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    /**
     * Custom Sling Shot scores come in their own blocks per kind, all under Preset.CUSTOM.
     */
    SLING_SHOT_GRAPHICS_SCORE_CUSTOM("ss-gfx-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    SLING_SHOT_PHYSICS_SCORE_CUSTOM("ss-phys-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),

    // Sling Shot custom pass scores
    SLING_SHOT_OVERALL_SCORE_CUSTOM_FOR_PASS("ss-3dm-pass-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DM_SCORE_FOR_PASS, Preset.CUSTOM),
    SLING_SHOT_GRAPHICS_SCORE_CUSTOM_FOR_PASS("ss-gfx-pass-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GRAPHICS_SCORE_FOR_PASS, Preset.CUSTOM),
    SLING_SHOT_PHYSICS_SCORE_CUSTOM_FOR_PASS("ss-phys-pass-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_SCORE_FOR_PASS, Preset.CUSTOM),

    // Sling Shot custom graphics tests
    SLING_SHOT_GT1_CUSTOM("ss-gt1-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_1, Preset.CUSTOM),
    SLING_SHOT_GT2_CUSTOM("ss-gt2-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.GT_2, Preset.CUSTOM),

    // Sling Shot custom physics tests
    SLING_SHOT_PHYSICS_CUSTOM("ss-physt-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS_TEST, Preset.CUSTOM),
    SLING_SHOT_PHYSICS_SECTION0_CUSTOM("ss-physt0-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS0_TEST, Preset.CUSTOM),
    SLING_SHOT_PHYSICS_SECTION1_CUSTOM("ss-physt1-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS1_TEST, Preset.CUSTOM),
    SLING_SHOT_PHYSICS_SECTION2_CUSTOM("ss-physt2-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.PHYSICS2_TEST, Preset.CUSTOM),
    SLING_SHOT_DEMO_CUSTOM("ss-demo-C", BenchmarkTestFamily.SLING_SHOT, ResultBaseType.DEMO, Preset.CUSTOM),

    // Sky Diver performance presets
    SKY_DIVER_OVERALL_SCORE_P("sd-3dm-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    /**
     * Sky Diver adds a fourth physics section and a combined test to the usual layout. It is
     * declared for PERFORMANCE, UNLIMITED and CUSTOM.
     */
    SKY_DIVER_GRAPHICS_SCORE_P("sd-gfx-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    SKY_DIVER_PHYSICS_SCORE_P("sd-phys-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS_SCORE, Preset.PERFORMANCE),
    SKY_DIVER_COMBINED_SCORE_P("sd-comb-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.COMBINED_SCORE, Preset.PERFORMANCE),
    SKY_DIVER_GT1_P("sd-gt1-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GT_1, Preset.PERFORMANCE),
    SKY_DIVER_GT2_P("sd-gt2-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GT_2, Preset.PERFORMANCE),
    SKY_DIVER_PHYSICS_SECTION0_P("sd-physt0-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS0_TEST, Preset.PERFORMANCE),
    SKY_DIVER_PHYSICS_SECTION1_P("sd-physt1-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS1_TEST, Preset.PERFORMANCE),
    SKY_DIVER_PHYSICS_SECTION2_P("sd-physt2-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS2_TEST, Preset.PERFORMANCE),
    /**
     * PHYSICS3_TEST appears only in Sky Diver among these constants, once per Sky Diver preset.
     */
    SKY_DIVER_PHYSICS_SECTION3_P("sd-physt3-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS3_TEST, Preset.PERFORMANCE),
    SKY_DIVER_COMBINED_P("sd-combt-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.COMBINED_TEST, Preset.PERFORMANCE),
    SKY_DIVER_DEMO_P("sd-demo-P", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.DEMO, Preset.PERFORMANCE),
    // Sky Diver unlimited presets
    SKY_DIVER_OVERALL_SCORE_U("sd-3dm-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.DM_SCORE, Preset.UNLIMITED),
    /**
     * The unlimited block mirrors the performance block with the U letter.
     */
    SKY_DIVER_GRAPHICS_SCORE_U("sd-gfx-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GRAPHICS_SCORE, Preset.UNLIMITED),
    SKY_DIVER_PHYSICS_SCORE_U("sd-phys-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS_SCORE, Preset.UNLIMITED),
    SKY_DIVER_COMBINED_SCORE_U("sd-comb-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.COMBINED_SCORE, Preset.UNLIMITED),
    SKY_DIVER_GT1_U("sd-gt1-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GT_1, Preset.UNLIMITED),
    SKY_DIVER_GT2_U("sd-gt2-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GT_2, Preset.UNLIMITED),
    SKY_DIVER_PHYSICS_SECTION0_U("sd-physt0-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS0_TEST, Preset.UNLIMITED),
    SKY_DIVER_PHYSICS_SECTION1_U("sd-physt1-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS1_TEST, Preset.UNLIMITED),
    SKY_DIVER_PHYSICS_SECTION2_U("sd-physt2-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS2_TEST, Preset.UNLIMITED),
    SKY_DIVER_PHYSICS_SECTION3_U("sd-physt3-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS3_TEST, Preset.UNLIMITED),
    SKY_DIVER_COMBINED_U("sd-combt-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.COMBINED_TEST, Preset.UNLIMITED),
    SKY_DIVER_DEMO_U("sd-demo-U", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.DEMO, Preset.UNLIMITED),
    // Sky Diver custom presets
    SKY_DIVER_OVERALL_SCORE_CUSTOM("sd-3dm-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    /**
     * The custom block mirrors the performance block with the C letter.
     */
    SKY_DIVER_GRAPHICS_SCORE_CUSTOM("sd-gfx-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    SKY_DIVER_PHYSICS_SCORE_CUSTOM("sd-phys-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),
    SKY_DIVER_COMBINED_SCORE_CUSTOM("sd-comb-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.COMBINED_SCORE, Preset.CUSTOM),
    SKY_DIVER_GT1_CUSTOM("sd-gt1-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GT_1, Preset.CUSTOM),
    SKY_DIVER_GT2_CUSTOM("sd-gt2-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.GT_2, Preset.CUSTOM),
    SKY_DIVER_PHYSICS_SECTION0_CUSTOM("sd-physt0-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS0_TEST, Preset.CUSTOM),
    SKY_DIVER_PHYSICS_SECTION1_CUSTOM("sd-physt1-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS1_TEST, Preset.CUSTOM),
    SKY_DIVER_PHYSICS_SECTION2_CUSTOM("sd-physt2-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS2_TEST, Preset.CUSTOM),
    SKY_DIVER_PHYSICS_SECTION3_CUSTOM("sd-physt3-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.PHYSICS3_TEST, Preset.CUSTOM),
    SKY_DIVER_COMBINED_CUSTOM("sd-combt-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.COMBINED_TEST, Preset.CUSTOM),
    SKY_DIVER_DEMO_CUSTOM("sd-demo-C", BenchmarkTestFamily.SKY_DIVER, ResultBaseType.DEMO, Preset.CUSTOM),

    // Fire Strike performance presets
    FIRE_STRIKE_OVERALL_SCORE_P("fs-3dm-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DM_SCORE, Preset.PERFORMANCE),
    /**
     * Fire Strike blocks run per preset: PERFORMANCE, EXTREME, ULTRA (letter R) and CUSTOM. Each
     * block holds nine base types.
     */
    FIRE_STRIKE_GRAPHICS_SCORE_P("fs-gfx-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GRAPHICS_SCORE, Preset.PERFORMANCE),
    FIRE_STRIKE_PHYSICS_SCORE_P("fs-phys-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_SCORE, Preset.PERFORMANCE),
    FIRE_STRIKE_COMBINED_SCORE_P("fs-comb-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_SCORE, Preset.PERFORMANCE),
    FIRE_STRIKE_GT1_P("fs-gt1-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_1, Preset.PERFORMANCE),
    FIRE_STRIKE_GT2_P("fs-gt2-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_2, Preset.PERFORMANCE),
    /**
     * The physics test and physics score of each Fire Strike preset can map to FIRE_STRIKE_PHYSICS
     * and FIRE_STRIKE_PHYSICS_SCORE, whose family set is also exactly FIRE_STRIKE. This happens
     * when their base types' unknown-preset variants match.
     */
    FIRE_STRIKE_PHYSICS_P("fs-physt-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_TEST, Preset.PERFORMANCE),
    FIRE_STRIKE_COMBINED_P("fs-combt-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_TEST, Preset.PERFORMANCE),
    FIRE_STRIKE_DEMO_P("fs-demo-P", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DEMO, Preset.PERFORMANCE),

    // Fire Strike extreme presets
    FIRE_STRIKE_OVERALL_SCORE_X("fs-3dm-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DM_SCORE, Preset.EXTREME),
    FIRE_STRIKE_GRAPHICS_SCORE_X("fs-gfx-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GRAPHICS_SCORE, Preset.EXTREME),
    FIRE_STRIKE_PHYSICS_SCORE_X("fs-phys-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_SCORE, Preset.EXTREME),
    FIRE_STRIKE_COMBINED_SCORE_X("fs-comb-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_SCORE, Preset.EXTREME),
    FIRE_STRIKE_GT1_X("fs-gt1-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_1, Preset.EXTREME),
    FIRE_STRIKE_GT2_X("fs-gt2-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_2, Preset.EXTREME),
    FIRE_STRIKE_PHYSICS_X("fs-physt-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_TEST, Preset.EXTREME),
    FIRE_STRIKE_COMBINED_X("fs-combt-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_TEST, Preset.EXTREME),
    FIRE_STRIKE_DEMO_X("fs-demo-X", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DEMO, Preset.EXTREME),

    // Fire Strike ultra presets
    FIRE_STRIKE_OVERALL_SCORE_R("fs-3dm-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DM_SCORE, Preset.ULTRA),
    /**
     * The ULTRA preset uses the letter R in short codes, because U is already taken by UNLIMITED
     * elsewhere in this enum.
     */
    FIRE_STRIKE_GRAPHICS_SCORE_R("fs-gfx-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GRAPHICS_SCORE, Preset.ULTRA),
    FIRE_STRIKE_PHYSICS_SCORE_R("fs-phys-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_SCORE, Preset.ULTRA),
    FIRE_STRIKE_COMBINED_SCORE_R("fs-comb-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_SCORE, Preset.ULTRA),
    FIRE_STRIKE_GT1_R("fs-gt1-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_1, Preset.ULTRA),
    FIRE_STRIKE_GT2_R("fs-gt2-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_2, Preset.ULTRA),
    FIRE_STRIKE_PHYSICS_R("fs-physt-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_TEST, Preset.ULTRA),
    FIRE_STRIKE_COMBINED_R("fs-combt-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_TEST, Preset.ULTRA),
    FIRE_STRIKE_DEMO_R("fs-demo-R", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DEMO, Preset.ULTRA),

    // Fire Strike custom presets
    FIRE_STRIKE_OVERALL_SCORE_CUSTOM("fs-3dm-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    /**
     * The custom Fire Strike block holds the same nine base types under Preset.CUSTOM.
     */
    FIRE_STRIKE_GRAPHICS_SCORE_CUSTOM("fs-gfx-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GRAPHICS_SCORE, Preset.CUSTOM),
    FIRE_STRIKE_PHYSICS_SCORE_CUSTOM("fs-phys-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_SCORE, Preset.CUSTOM),
    FIRE_STRIKE_COMBINED_SCORE_CUSTOM("fs-comb-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_SCORE, Preset.CUSTOM),
    FIRE_STRIKE_GT1_CUSTOM("fs-gt1-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_1, Preset.CUSTOM),
    FIRE_STRIKE_GT2_CUSTOM("fs-gt2-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.GT_2, Preset.CUSTOM),
    FIRE_STRIKE_PHYSICS_CUSTOM("fs-physt-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_TEST, Preset.CUSTOM),
    FIRE_STRIKE_COMBINED_CUSTOM("fs-combt-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.COMBINED_TEST, Preset.CUSTOM),
    FIRE_STRIKE_DEMO_CUSTOM("fs-demo-C", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.DEMO, Preset.CUSTOM),

    // 3DMark Farandole custom presets
    FARANDOLE_OVERALL_SCORE_CUSTOM("fa-3dm-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DM_SCORE, Preset.CUSTOM),
    /**
     * Farandole draw-call and final-fps entries exist only under CUSTOM, each with a distinct base
     * type. FARANDOLE_FT1 near the end is the only Farandole constant with a PERFORMANCE
     * counterpart.
     */
    FARANDOLE_DX11_MULTI_THREADED_DRAWCALLS_PER_SECOND_CUSTOM("fa-dcs1-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX11_MULTI_THREADED_DRAW_CALLS_PER_SECOND_SCORE, Preset.CUSTOM),
    FARANDOLE_DX11_SINGLE_THREADED_DRAWCALLS_PER_SECOND_CUSTOM("fa-dcs2-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX11_SINGLE_THREADED_DRAW_CALLS_PER_SECOND_SCORE, Preset.CUSTOM),
    FARANDOLE_DX12_DRAWCALLS_PER_SECOND_CUSTOM("fa-dcs3-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX12_DRAW_CALLS_PER_SECOND_SCORE, Preset.CUSTOM),
    FARANDOLE_MANTLE_DRAWCALLS_PER_SECOND_CUSTOM("fa-dcs4-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.MANTLE_DRAW_CALLS_PER_SECOND_SCORE, Preset.CUSTOM),
    FARANDOLE_DX11_MULTI_THREADED_DRAWCALLS_PER_FRAME_CUSTOM("fa-dcf1-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX11_MULTI_THREADED_DRAW_CALLS_PER_FRAME_SCORE, Preset.CUSTOM),
    FARANDOLE_DX11_SINGLE_THREADED_DRAWCALLS_PER_FRAME_CUSTOM("fa-dcf2-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX11_SINGLE_THREADED_DRAW_CALLS_PER_FRAME_SCORE, Preset.CUSTOM),
    FARANDOLE_DX12_DRAWCALLS_PER_FRAME_CUSTOM("fa-dcf3-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX12_DRAW_CALLS_PER_FRAME_SCORE, Preset.CUSTOM),
    FARANDOLE_MANTLE_DRAWCALLS_PER_FRAME_CUSTOM("fa-dcf4-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.MANTLE_DRAW_CALLS_PER_FRAME_SCORE, Preset.CUSTOM),
    FARANDOLE_DX11_MULTI_THREADED_FINAL_FPS_CUSTOM("fa-ffps1-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX11_MULTI_THREADED_FINAL_FPS_SCORE, Preset.CUSTOM),
    FARANDOLE_DX11_SINGLE_THREADED_FINAL_FPS_CUSTOM("fa-ffps2-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX11_SINGLE_THREADED_FINAL_FPS_SCORE, Preset.CUSTOM),
    FARANDOLE_DX12_FINAL_FPS_CUSTOM("fa-ffps3-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.DX12_FINAL_FPS_SCORE, Preset.CUSTOM),
    FARANDOLE_MANTLE_FINAL_FPS_CUSTOM("fa-ffps4-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.MANTLE_FINAL_FPS_SCORE, Preset.CUSTOM),

    // 3DMark Vantage results with an unknown preset
    DMV_AI("3dmv-cput1-*", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_1_UNKNOWN_PRESET, Preset.UNKNOWN),
    /**
     * Vantage CPU results with an unknown preset use the *_UNKNOWN_PRESET base types and
     * Preset.UNKNOWN. getTestAndPresetTypes therefore lists them under every preset DMV_TEST
     * reports.
     */
    DMV_PHYSICS("3dmv-cput2-*", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_TEST_2_UNKNOWN_PRESET, Preset.UNKNOWN),
    DMV_CPU_SCORE("3dmv-cpu-*", BenchmarkTestFamily.DMV_TEST, ResultBaseType.CPU_SCORE_UNKNOWN_PRESET, Preset.UNKNOWN),
    // 3DMark11 results with an unknown preset
    DM11_PHYSICS("3dm11-physt-*", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_TEST_UNKNOWN_PRESET, Preset.UNKNOWN),
    /**
     * 3DMark11 physics results with an unknown preset are told apart from the Ice Storm and Fire
     * Strike ones, which share base types with them, only by their family set.
     */
    DM11_PHYSICS_SCORE("3dm11-phys-*", BenchmarkTestFamily.DM11_TEST, ResultBaseType.PHYSICS_SCORE_UNKNOWN_PRESET, Preset.UNKNOWN),
    // Ice Storm and Fire Strike results with an unknown preset
    ICE_STORM_PHYSICS_UNKNOWN("is-physt-*", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_TEST_UNKNOWN_PRESET, Preset.UNKNOWN),
    /**
     * Ice Storm's unknown-preset physics entries use the same two base types as the 3DMark11 and
     * Fire Strike ones. Matching family sets is what lets
     * buildFromSuperficialPresetToUnknownPreset find exactly one target.
     */
    ICE_STORM_PHYSICS_SCORE_UNKNOWN("is-phys-*", BenchmarkTestFamily.ICE_STORM, ResultBaseType.PHYSICS_SCORE_UNKNOWN_PRESET, Preset.UNKNOWN),

    /**
     * Worked case: three constants carry PHYSICS_TEST_UNKNOWN_PRESET, in DM11_TEST, ICE_STORM and
     * FIRE_STRIKE. Take a Fire Strike physics test whose base type's unknown-preset variant is
     * PHYSICS_TEST_UNKNOWN_PRESET. Only this entry has the equal family set {FIRE_STRIKE}, so
     * found ends at 1 and nothing is thrown.
     */
    FIRE_STRIKE_PHYSICS("fs-physt-*", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_TEST_UNKNOWN_PRESET, Preset.UNKNOWN),
    FIRE_STRIKE_PHYSICS_SCORE("fs-phys-*", BenchmarkTestFamily.FIRE_STRIKE, ResultBaseType.PHYSICS_SCORE_UNKNOWN_PRESET, Preset.UNKNOWN),

    // PCMark Advanced Work Battery Tests
    PCMA_BATTERY_CHARGE_AT_BEGIN("pcma-batcbeg-*", BenchmarkTestFamily.PCMA_WORK_BATTERY, ResultBaseType.BATTERY_CHARGE_AT_BEGIN, Preset.DEFAULT),
    /**
     * The PCMA battery codes end in * yet carry DEFAULT rather than UNKNOWN. getTestAndPresetTypes
     * handles them through the DEFAULT branch, not the all-presets branch.
     */
    PCMA_BATTERY_CHARGE_AT_END("pcma-batcend-*", BenchmarkTestFamily.PCMA_WORK_BATTERY, ResultBaseType.BATTERY_CHARGE_AT_END, Preset.DEFAULT),
    PCMA_BATTERY_CONSUMPTION("pcma-batcons-*", BenchmarkTestFamily.PCMA_WORK_BATTERY, ResultBaseType.BATTERY_CONSUMPTION, Preset.DEFAULT),

    // PCMark Advanced Work results
    PCMA_VIDEO_CHAT_FPS("pcmaw-video_chat_fps-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    /**
     * Many PCMA_WORK entries share FPS or TIME with the DEFAULT preset. A keyed lookup by family,
     * base type and preset can therefore return several constants. findByTestTypeAndPreset and
     * getByTestPresetAndBaseType throw when that happens. buildByBaseTypeMap only tolerates the
     * duplicates when the base type reports isNotUniqueInSingleTest.
     */
    PCMA_VIDEO_CHAT_ENCODING_FPS("pcmaw-video_chat_encoding_fps-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    PCMA_VIDEO_CHAT_DECODING("pcmaw-video_chat_decoding-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_VIDEO_CHAT_ENCODING("pcmaw-video_chat_encoding-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WEB_FROSTYMART_ITEM_ANIMATION_FRAMERATE("pcmaw-web_frostymart_add-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    PCMA_WEB_FROSTYMART_ITEM_CAROUSEL_FRAMERATE("pcmaw-web_frostymart_carousel-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    PCMA_WEB_FROSTYMART_ITEM_SCROLL_FRAMERATE("pcmaw-web_frostymart_scroll-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),

    /**
     * More FPS entries in the same family and preset, adding to the shared-base-type case
     * described above.
     */
    PCMA_WEB_FROSTYPIN_ADD_ANIMATION_FRAMERATE("pcmaw-web_frostypin_add-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    PCMA_WEB_FROSTYPIN_OPEN_ITEM_FRAMERATE("pcmaw-web_frostypin_open-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    PCMA_WEB_FROSTYPIN_ITEM_SCROLL_FRAMERATE("pcmaw-web_frostypin_scroll-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),

    PCMA_WEB_FROSTYPIN_WRITE_SEARCH_TIME("pcmaw-web_frostypin_write-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WEB_FROSTYPIN_RENDER_ITEMS_TIME("pcmaw-web_frostypin_render_items-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WEB_FROSTYPIN_OPEN_SEARCH_TIME("pcmaw-web_frostypin_open_search-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WEB_FROSTYPIN_ADD_ITEM_TIME("pcmaw-web_frostypin_add_item-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),

    /**
     * The web totals also use TIME, so they are not separated from the step timings by base type.
     */
    PCMA_WEB_FROSTYMART("pcmaw-web_frostymart-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WEB_FROSTYPIN("pcmaw-web_frostypin-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),

    PCMA_WRITING_LOAD("pcmaw-writing_load-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WRITING_COPY_PASTE("pcmaw-writing_copy_paste-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WRITING_SAVE("pcmaw-writing_save-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WRITING_CUT_PASTE("pcmaw-writing_cut_paste-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WRITING_TYPE_TEXT("pcmaw-writing_type_text-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_WRITING_INSERT_PICTURES("pcmaw-writing_insert_pictures-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),

    PCMA_PHOTO_EDITING_AUTOFIX("pcmaw-photo_autofix-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_CONTRAST("pcmaw-photo_contrast-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_CROSSPROCESS("pcmaw-photo_crossprocess-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_DOCUMENTARY("pcmaw-photo_documentary-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_FILLLIGHT("pcmaw-photo_fill_light-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_FISHEYE("pcmaw-photo_fish_eye-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_FLIP("pcmaw-photo_flip-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_GRAIN("pcmaw-photo_grain-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_GRAYSCALE("pcmaw-photo_grayscale-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_LOMOISH("pcmaw-photo_lomoish-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_ROTATE("pcmaw-photo_rotate-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_SATURATE("pcmaw-photo_saturate-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_SHARPEN("pcmaw-photo_sharpen-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_TEMPERATURE("pcmaw-photo_temperature-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_RED_EYE_FACE_DETECT("pcmaw-photo_red_eye_face-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_RED_EYE("pcmaw-photo_red_eye_filter-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),

    PCMA_PHOTO_EDITING_LOAD("pcmaw-photo_ld-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_SAVE("pcmaw-photo_save_img-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_DISPLAY("pcmaw-photo_display-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_FETCH("pcmaw-photo_fetch-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_EXPOSURE_JAVA("pcmaw-photo_exposure_java-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_CONTRAST_JAVA("pcmaw-photo_contrast_java-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_CROP_JAVA("pcmaw-photo_crop_java-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_FLIP_JAVA("pcmaw-photo_flip_java-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_RGBADJUST_JAVA("pcmaw-photo_rgbadjust_java-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_ROTATE_JAVA("pcmaw-photo_rotate_java-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_BLUR_RS("pcmaw-photo_blur_rs-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_SHARPEN_RS("pcmaw-photo_sharpen_rs-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_EMBOSS_RS("pcmaw-photo_emboss_rs-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),

    PCMA_VIDEO_PLAYBACK_LOADING_TIME("pcmaw-video_playback_loading_time-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),
    PCMA_VIDEO_PLAYBACK_FRAMERATE("pcmaw-video_playback_framerate-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.FPS, Preset.DEFAULT),
    PCMA_VIDEO_PLAYBACK_SEEK_TIME("pcmaw-video_playback_seek_time-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.TIME, Preset.DEFAULT),

    /**
     * The deprecated primary-result entries all share SUBTEST_PRIMARY_RESULT within PCMA_WORK and
     * DEFAULT, so only their short names and constant names tell them apart.
     */
    @Deprecated PCMA_VIDEO_CHAT_PRIMARY_RESULT("pcmaw-video_chat_primary_result-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_PRIMARY_RESULT, Preset.DEFAULT),
    @Deprecated PCMA_WEB_PRIMARY_RESULT("pcmaw-web_primary_result-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_PRIMARY_RESULT, Preset.DEFAULT),
    @Deprecated PCMA_VIDEO_PLAYBACK_PRIMARY_RESULT("pcmaw-video_playback_primary_result-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_PRIMARY_RESULT, Preset.DEFAULT),
    @Deprecated PCMA_WRITING_PRIMARY_RESULT("pcmaw-writing_primary_result-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_PRIMARY_RESULT, Preset.DEFAULT),
    @Deprecated PCMA_PHOTO_EDITING_PRIMARY_RESULT("pcmaw-photo_primary_result-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_PRIMARY_RESULT, Preset.DEFAULT),

    /**
     * These pass codes end in "-pass" rather than a dash, which keeps them distinct from the
     * "pcmaw-…_score-" entries further down.
     */
    PCMA_VIDEO_CHAT_SCORE_FOR_PASS("pcmaw-video_chat_score-pass", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE_FOR_PASS, Preset.DEFAULT),
    PCMA_WEB_SCORE_FOR_PASS("pcmaw-web_score-pass", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE_FOR_PASS, Preset.DEFAULT),
    PCMA_VIDEO_PLAYBACK_SCORE_FOR_PASS("pcmaw-video_playback_score-pass", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE_FOR_PASS, Preset.DEFAULT),
    PCMA_WRITING_SCORE_FOR_PASS("pcmaw-writing_score-pass", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE_FOR_PASS, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_SCORE_FOR_PASS("pcmaw-photo_score-pass", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE_FOR_PASS, Preset.DEFAULT),
    /**
     * "pcmaw-pass" is the PCMA_WORK overall pass score, with base type PCMARK_FOR_PASS. "pcmaw-"
     * at PCMA_WORK_SCORE is the overall score with base type PCMARK.
     */
    PCMA_WORK_SCORE_FOR_PASS("pcmaw-pass", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.PCMARK_FOR_PASS, Preset.DEFAULT),

    PCMA_VIDEO_CHAT_SCORE("pcmaw-video_chat_score-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE, Preset.DEFAULT),
    PCMA_WEB_SCORE("pcmaw-web_score-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE, Preset.DEFAULT),
    PCMA_VIDEO_PLAYBACK_SCORE("pcmaw-video_playback_score-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE, Preset.DEFAULT),
    PCMA_WRITING_SCORE("pcmaw-writing_score-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE, Preset.DEFAULT),
    PCMA_PHOTO_EDITING_SCORE("pcmaw-photo_score-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.SUBTEST_SCORE, Preset.DEFAULT),
    /**
     * The bare prefix "pcmaw-" is still a unique short name, because every other PCMA_WORK code
     * extends it.
     */
    PCMA_WORK_SCORE("pcmaw-", BenchmarkTestFamily.PCMA_WORK, ResultBaseType.PCMARK, Preset.DEFAULT),
    /**
     * Battery life and benchmark duration for PCMA sit in PCMA_WORK_BATTERY, the family that also
     * holds the battery charge entries above.
     */
    PCMA_WORK_BATTERY_LIFE("pcmawb-", BenchmarkTestFamily.PCMA_WORK_BATTERY, ResultBaseType.ESTIMATED_BATTERY_LIFE, Preset.DEFAULT),
    PCMA_WORK_BATTERY_BENCHMARK_DURATION("pcmawb-bmdur-", BenchmarkTestFamily.PCMA_WORK_BATTERY, ResultBaseType.BENCHMARK_DURATION, Preset.DEFAULT),

    // PCMA in-development workloads
    PCMA_IN_DEVELOPMENT_1("indev-indev1-", BenchmarkTestFamily.IN_DEV_WORKLOADS, ResultBaseType.IN_DEVELOPMENT, Preset.DEFAULT),
    /**
     * Both in-development entries share IN_DEVELOPMENT within IN_DEV_WORKLOADS and DEFAULT. Keyed
     * lookups by base type therefore see two matches.
     */
    PCMA_IN_DEVELOPMENT_2("indev-indev2-", BenchmarkTestFamily.IN_DEV_WORKLOADS, ResultBaseType.IN_DEVELOPMENT, Preset.DEFAULT),

    // 3DMark Farandole
    FARANDOLE_FT1_PERFORMANCE("fa-ft1-P", BenchmarkTestFamily.FARANDOLE, ResultBaseType.FT_1, Preset.PERFORMANCE),
    /**
     * The trailing comma before the semicolon is legal and ends the constant list. FT_1 here has
     * both a PERFORMANCE and a CUSTOM entry.
     */
    FARANDOLE_FT1_CUSTOM("fa-ft1-C", BenchmarkTestFamily.FARANDOLE, ResultBaseType.FT_1, Preset.CUSTOM),;

  /**
   * Index from family, base type and preset keys to every constant filed under them. It is filled
   * on the first getByBenchmarkTestAndBaseType call. Volatile makes a map stored by one thread
   * fully visible to others.
   */
  private static volatile ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
      byBenchmarkTestAndBaseType;
  /**
   * Index from family and preset to the constants that apply there, in declaration order. It also
   * feeds the level multimap.
   */
  private static volatile ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>>
      byBenchmarkTestMap;
  /**
   * Short name to constant. It is built once with a duplicate check.
   */
  private static volatile ImmutableMap<String, ResultType> byShortName;
  /**
   * Each constant with a preset to the unknown-preset constant that has the same family set.
   * Constants without such a partner have no entry.
   */
  private static volatile ImmutableMultimap<ResultType, ResultType>
      fromSuperficialPresetToUnknownPreset;
  /**
   * Per family and preset, the applicable constants grouped by their score level.
   */
  private static volatile ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
      resultTypesByLevel;

  /**
   * Matches any run of characters other than lowercase letters, digits, dots and plus signs.
   * doUrlNameCleanup turns each run into a single "+".
   */
  private static final Pattern urlNameCleanupPattern = Pattern.compile("[^a-z0-9.+]+");

  /**
   * Per family and preset, a map from base type to its single constant. It is filled on demand and
   * keeps even empty maps for keys with no results.
   */
  private static final ConcurrentHashMap<TestAndPresetKey, ImmutableMap<ResultBaseType,
      ResultType>>
      byTypeMapCache = new ConcurrentHashMap<>();

  /**
   * Camel-case name to constant. It is built once from getCamelCaseName.
   */
  private static volatile ImmutableMap<String, ResultType> byCamelCaseName;

  /**
   * Unique result code. The short-name index is keyed by it.
   */
  private final String shortName;
  /**
   * Display name, taken from the base type unless the five-argument constructor supplied one.
   */
  private final String uiName;
  /**
   * Always non-empty for the constants declared here. Insertion order decides which family
   * changePresetToCustom uses.
   */
  private final ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies;

  /**
   * Taken once from the base type at construction and returned by getScoreTargetSubsystem and
   * isDependentOn.
   */
  private final ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem;
  private final ResultBaseType resultBaseType;
  private final Preset preset;

  /**
   * Memoized result of the static getTestAndPresetTypes, per constant.
   */
  private static final ConcurrentHashMap<ResultType, ImmutableSet<TestAndPresetType>>
      testAndPresetTypesCache =
      new ConcurrentHashMap<>();

  /**
   * Holds only names that matched a constant. Misses are not stored and fall back to UNKNOWN on
   * every call.
   */
  private static final ConcurrentHashMap<String, ResultType>
      byJavaConstantName = new ConcurrentHashMap<>();


  /**
   * Shortest form: one family, DEFAULT preset, UI name from the base type. Every constructor ends
   * in the five-argument one.
   */
  ResultType(String shortName, BenchmarkTestFamily benchmarkTestFamily, ResultBaseType
      resultBaseType) {
    this(shortName, resultBaseType.getUiName(), ImmutableSet.of(benchmarkTestFamily),
        resultBaseType, Preset.DEFAULT);
  }

  /**
   * One family with an explicit preset. The family is wrapped into a one-element set.
   */
  ResultType(String shortName, BenchmarkTestFamily benchmarkTestFamily,
      ResultBaseType resultBaseType, Preset preset) {
    this(shortName, resultBaseType.getUiName(), ImmutableSet.of(benchmarkTestFamily),
        resultBaseType, preset);
  }

  /**
   * Several families with an explicit preset. The UI name still comes from the base type.
   */
  ResultType(String shortName, ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies,
      ResultBaseType resultBaseType, Preset preset) {
    this(shortName, resultBaseType.getUiName(), benchmarkTestFamilies, resultBaseType, preset);
  }

  /**
   * The only constructor that stores fields. It is the sole place where a UI name other than the
   * base type's can enter.
   */
  ResultType(String shortName, String uiName,
      ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies, ResultBaseType resultBaseType,
      Preset preset) {
    this.shortName = shortName;
    this.uiName = uiName;
    this.benchmarkTestFamilies = benchmarkTestFamilies;
    this.resultBaseType = resultBaseType;
    // Reads the subsystems from the base type during constant construction. ResultBaseType must
    // already be able to answer this at that point.
    this.resultTargetSubsystem = resultBaseType.getScoreTargetSubsystems();
    this.preset = preset;
  }

  static ImmutableMap<String, ResultType> getByShortName() {
    // Built on the first call and kept in the volatile field for all later calls. Concurrent first
    // callers may each build a map, and whichever assignment happens last is kept.
    if (byShortName == null) {
      byShortName = buildByShortNameMap();
    }
    return byShortName;
  }

  static ImmutableMap<String, ResultType> getByCamelCaseName() {
    // Same lazy pattern. buildByCamelCaseMap throws if two constants produce the same camel-case
    // name.
    if (byCamelCaseName == null) {
      byCamelCaseName = buildByCamelCaseMap();
    }
    return byCamelCaseName;
  }


  static ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
    getResultTypesByLevelMultimap() {
    // Building this also triggers getByBenchmarkTestMap if that index does not exist yet.
    if (resultTypesByLevel == null) {
      resultTypesByLevel = buildResultTypesByLevelMultimap();
    }
    return resultTypesByLevel;
  }

  static ImmutableMultimap<ResultType, ResultType> getFromSuperficialPresetToUnknownPreset() {
    // Same lazy pattern. A family clash found during the build surfaces here as a
    // RuntimeException.
    if (fromSuperficialPresetToUnknownPreset == null) {
      fromSuperficialPresetToUnknownPreset = buildFromSuperficialPresetToUnknownPreset();
    }
    return fromSuperficialPresetToUnknownPreset;
  }


  static ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
      getByBenchmarkTestAndBaseType() {
    // Same lazy pattern. It backs findAllByTestTypeAndPreset and every keyed preset change.
    if (byBenchmarkTestAndBaseType == null) {
      byBenchmarkTestAndBaseType = buildByBenchmarkTestAndBaseType();
    }
    return byBenchmarkTestAndBaseType;
  }

  public static ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>>
      getByBenchmarkTestMap() {
    // Public entry to the family-and-preset index. buildResultTypesByLevelMultimap reads it too.
    if (byBenchmarkTestMap == null) {
      byBenchmarkTestMap = buildByBenchmarkTestMap();
    }
    return byBenchmarkTestMap;
  }

  private static ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
      buildByBenchmarkTestAndBaseType() {
    // Mutable grouping first, since a key's list grows as constants are visited. The order of keys
    // in the HashMap does not matter for lookups.
    HashMap<BenchmarkTestAndBaseTypeKey, ArrayList<ResultType>> builder = new HashMap<>();
    for (ResultType resultType : ResultType.values()) {
      // A constant is added under every key forResultType yields for it. One key can therefore
      // collect several constants, which the lookups report as ambiguous.
      for (BenchmarkTestAndBaseTypeKey key : BenchmarkTestAndBaseTypeKey.forResultType(resultType)) {
        if (!builder.containsKey(key)) {
          builder.put(key, new ArrayList<>());
        }
        builder.get(key).add(resultType);
      }
    }
    ImmutableMap.Builder<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
        byTestAndTypeAndPresetBuilder =
        new ImmutableMap.Builder<>();
    for (Map.Entry<BenchmarkTestAndBaseTypeKey, ArrayList<ResultType>> entry : builder.entrySet()) {
      // Each list is frozen into an ImmutableList, so the shared index handed to callers cannot be
      // modified.
      byTestAndTypeAndPresetBuilder.put(entry.getKey(), ImmutableList.copyOf(entry.getValue()));
    }
    return byTestAndTypeAndPresetBuilder.build();
  }


  private static ImmutableMultimap<ResultType, ResultType>
      buildFromSuperficialPresetToUnknownPreset() {
    ImmutableMultimap.Builder<ResultType, ResultType> builder = new ImmutableMultimap.Builder<>();

    // Quadratic pass over all constants. That is acceptable because the multimap is built once and
    // cached.
    for (ResultType scoreFrom : ResultType.values()) {
      int found = 0;
      ResultBaseType baseTypeFrom = scoreFrom.resultBaseType;
      // Only base types that report an unknown-preset variant are considered. All other constants
      // get no entry, and withSuperficialPresetRemoved returns them unchanged.
      if (baseTypeFrom.hasUnknownPresetVariant()) {
        ResultBaseType noPresetBaseType = baseTypeFrom.getUnknownPresetVariant();
        for (ResultType scoreTo : ResultType.values()) {
          ResultBaseType baseTypeTo = scoreTo.resultBaseType;
          if (baseTypeTo == noPresetBaseType) {
            // Family sets are compared with Set equality, so order does not matter. This is what
            // separates same-base-type targets in different families, such as the Ice Storm and
            // Fire Strike unknown-preset physics entries.
            if (scoreFrom.getBenchmarkTests().equals(scoreTo.getBenchmarkTests())) {
              builder.put(scoreFrom, scoreTo);
              found++;
            }
          }
        }
      }
      // The check amounts to found > 1. Zero partners is allowed, but two or more aborts the
      // build, and the error lists every partner already collected for this constant.
      if (found != 0 && found > 1) {
        throw new RuntimeException("Can't find non unique no preset variant for "
            + scoreFrom
            + ". Found these "
            + builder.build().get(scoreFrom));
      }
    }
    return builder.build();
  }

  private static ImmutableMap<String, ResultType> buildByShortNameMap() {
    ImmutableMap.Builder<String, ResultType> builder = new ImmutableMap.Builder<>();
    // The check map reports a duplicate while it is being added, naming both constants.
    // ImmutableMap.Builder would only fail later at build() with a less specific message.
    HashMap<String, ResultType> check = new HashMap<>();

    for (ResultType score : ResultType.values()) {
      String shortName = score.getShortName();
      if (check.containsKey(shortName)) {
        throw new RuntimeException(
            "Duplicate short name " + shortName + " " + score + " " + check.get(shortName));
      }
      check.put(shortName, score);
      builder.put(shortName, score);
    }
    return builder.build();
  }

  private static ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>> buildByBenchmarkTestMap
      () {
    // ImmutableList.Builder per key collects constants in declaration order, as values() returns
    // them.
    HashMap<TestAndPresetKey, ImmutableList.Builder<ResultType>> byTypeBuilder = new HashMap<>();

    for (ResultType resultType : ResultType.values()) {
      // Each family and preset pair a constant supports becomes a key. Multi-family constants and
      // UNKNOWN-preset constants therefore land in several lists. For example,
      // PCM8_INTERACTIVE_PHOTO_EDITING is indexed under at least one pair for PCM8_CREATIVE_TEST
      // and one for PCM8_HOME_TEST.
      for (TestAndPresetType tap : resultType.getTestAndPresetTypes()) {
        // Only the family and preset of the TestAndPresetType are kept in the key.
        TestAndPresetKey key = new TestAndPresetKey(tap.getBenchmarkTestFamily(), tap.getPreset());
        if (!byTypeBuilder.containsKey(key)) {
          byTypeBuilder.put(key, new ImmutableList.Builder<>());
        }
        ImmutableList.Builder<ResultType> innerBuilder = byTypeBuilder.get(key);
        innerBuilder.add(resultType);
      }
    }

    ImmutableMap.Builder<TestAndPresetKey, ImmutableList<ResultType>>
        outerImmutableBuilder =
        new ImmutableMap.Builder<>();
    for (Map.Entry<TestAndPresetKey, ImmutableList.Builder<ResultType>> outer : byTypeBuilder
        .entrySet()) {
      outerImmutableBuilder.put(outer.getKey(), outer.getValue().build());
    }
    return outerImmutableBuilder.build();
  }

  private static ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
      buildResultTypesByLevelMultimap() {
    // Reuses the family-and-preset index, so both indexes always agree on which constants apply to
    // a key.
    ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>> map = getByBenchmarkTestMap();

    ImmutableMap.Builder<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
        outerBuilder =
        new ImmutableMap.Builder<>();

    for (Map.Entry<TestAndPresetKey, ImmutableList<ResultType>> outerEntry : map.entrySet()) {
      ImmutableMultimap.Builder<ResultLevelType, ResultType> innerBuilder =
          new ImmutableMultimap.Builder<>();
      for (ResultType resultType : outerEntry.getValue()) {
        // Groups by the base type's score level. Within a level, constants keep the order of the
        // list, which follows declaration order.
        innerBuilder.put(resultType.getScoreLevel(), resultType);
      }
      TestAndPresetKey key = outerEntry.getKey();
      outerBuilder.put(key, innerBuilder.build());
    }
    return outerBuilder.build();
  }

  private static ImmutableMap<String, ResultType> buildByCamelCaseMap() {
    ImmutableMap.Builder<String, ResultType> byCamelCaseNameBuilder =
        new ImmutableMap.Builder<>();

    ImmutableMap.Builder<BenchmarkTestAndBaseTypeKey, ResultType>
        byTestAndTypeAndPresetBuilder =
        new ImmutableMap.Builder<>();

    for (ResultType score : ResultType.values()) {
      // The keys come straight from getCamelCaseName. If two constants collide, build() below
      // throws IllegalArgumentException, and getByCamelCaseName fails on its first use.
      String name = score.getCamelCaseName();
      byCamelCaseNameBuilder.put(name, score);
      for (BenchmarkTestAndBaseTypeKey key : BenchmarkTestAndBaseTypeKey.forResultType(score)) {
        byTestAndTypeAndPresetBuilder.put(key, score);
      }
    }

    return byCamelCaseNameBuilder.build();
  }

  /**
   * Returns the stored set itself. It always holds at least one family for the constants declared
   * here.
   */
  public ImmutableSet<BenchmarkTestFamily> getBenchmarkTests() {
    return benchmarkTestFamilies;
  }

  public String getUiName() {
    return uiName;
  }

  /**
   * The unit is owned by the base type. getEnglishUnit returns the same value.
   */
  public String getScoreUnit() {
    return resultBaseType.getEnglishUnit();
  }

  /**
   * Returns the subsystems stored at construction.
   */
  public ImmutableSet<ResultTargetSubsystem> getScoreTargetSubsystem() {
    return resultTargetSubsystem;
  }


  /**
   * Recomputed on every call from the enum name. For DM11_GT1_E the words DM11, GT1 and E are
   * lowercased to dm11, gt1 and e, and each is passed through WordUtils.capitalize before being
   * joined with no separator.
   */
  public String getCamelCaseName() {
    StringBuilder builder = new StringBuilder();

    for (String word : Splitter.on("_").split(name())) {
      // INDESIGN is written directly as InDesign instead of going through the
      // lowercase-and-capitalize path. Changing this would change the camel names of the three
      // INDESIGN constants and break getByCamelCaseName lookups for their stored names.
      if (word.equals("INDESIGN")) {
        word = "InDesign";
      } else {
        word = WordUtils.capitalize(word.toLowerCase(Locale.ROOT));
      }

      builder.append(word);
    }

    return builder.toString();
  }

  public String getCamelCaseNameWithoutPreset() {
    String resultTypeName = getCamelCaseName();
    // The suffix is built from the preset's own name rather than from the constant's last word, so
    // the two must agree for stripping to happen.
    String presetNameSuffix = WordUtils.capitalize(this.getPreset().getName());
    String nameWithoutPreset;
    // Only a literal suffix match is removed. A constant whose camel name does not end with the
    // capitalized preset name, including one with the DEFAULT preset, comes back unchanged.
    if (resultTypeName.endsWith(presetNameSuffix)) {
      nameWithoutPreset =
          resultTypeName.substring(0, resultTypeName.length() - presetNameSuffix.length());
    } else {
      nameWithoutPreset = resultTypeName;
    }
    return nameWithoutPreset;
  }


  /**
   * True as soon as any of the constant's families supports multiple presets. getUrlName uses it
   * to decide whether a trailing preset word may be dropped.
   */
  private boolean isMultiplePresetsSupported() {
    for (BenchmarkTestFamily test : getBenchmarkTests()) {
      if (test.isMultiplePresetsSupported()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Lenient lookup: no match gives UNKNOWN, but more than one match still throws.
   * getByTestTypeAndPreset is the variant that throws on both.
   */
  public static ResultType findByTestTypeAndPreset(BenchmarkTestFamily test, ResultBaseType
      resultBaseType, Preset preset) {
    ResultType type;
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(test, resultBaseType, preset);
    ImmutableList<ResultType> list = findAllByTestTypeAndPreset(key);
    // An empty list means no constant is filed under this family, base type and preset. UNKNOWN is
    // returned so callers can continue.
    if (list.size() == 0) {
      type = ResultType.UNKNOWN;
    } else if (list.size() > 1) {
      // Several constants under one key mean the base type alone cannot pick the result, as with
      // the PCMA TIME and FPS entries.
      throw new IllegalArgumentException("More than 1 resultType not defined for: "
          + key + " " + list);
    } else {
      type = list.get(0);
    }
    return type;
  }

  /**
   * Never returns null. A missing key gives an empty immutable list.
   */
  public static ImmutableList<ResultType> findAllByTestTypeAndPreset(BenchmarkTestAndBaseTypeKey key) {
    ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>> byTestAndTypeAndPreset =
        getByBenchmarkTestAndBaseType();

    // Returns the shared immutable list from the index. Callers receive the same instance on every
    // call.
    return byTestAndTypeAndPreset.containsKey(key)
        ? byTestAndTypeAndPreset.get(key)
        : ImmutableList.of();
  }

  /**
   * Strict lookup that delegates to the private key-based method. Both a missing result and an
   * ambiguous one throw.
   */
  public static ResultType getByTestTypeAndPreset(BenchmarkTestFamily test, ResultBaseType
      resultBaseType, Preset preset) {
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(test, resultBaseType, preset);
    return getByTestPresetAndBaseType(key);
  }

  /**
   * Takes the family and preset from a TestAndPresetType and combines them with the requested base
   * type.
   */
  public static ResultType getByTestPresetAndBaseType(
      TestAndPresetType testAndPresetType,
      ResultBaseType resultBaseType) {
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(testAndPresetType.getBenchmarkTestFamily(),
            resultBaseType, testAndPresetType.getPreset());
    return getByTestPresetAndBaseType(key);
  }
  
  /**
   * Shared strict path for both public overloads. It fails with IllegalArgumentException whenever
   * the list size is not exactly one.
   */
  private static ResultType getByTestPresetAndBaseType(BenchmarkTestAndBaseTypeKey key) {
    ImmutableList<ResultType> list = findAllByTestTypeAndPreset(key);
    if (list.size() == 0) {
      throw new IllegalArgumentException("ResultType not defined for: " + key);
    } else if (list.size() > 1) {
      throw new IllegalArgumentException("More than 1 resultType not defined for: "
          + key + " " + list);
    }
    return list.get(0);
  }



  /**
   * Derives the family and preset pairs a constant applies to. Which branch runs depends on
   * whether its preset is UNKNOWN, DEFAULT or specific.
   */
  private static ImmutableSet<TestAndPresetType> getTestAndPresetTypes(ResultType resultType) {
    ImmutableSet.Builder<TestAndPresetType> builder = ImmutableSet.builder();
    try {
      Preset thisPreset = resultType.preset;
      for (BenchmarkTestFamily test : resultType.getBenchmarkTests()) {
        // UNKNOWN spreads the constant over every preset its family reports. DMV_AI, for instance,
        // is listed under each preset DMV_TEST supports.
        if (thisPreset == Preset.UNKNOWN) {
          for (Preset preset : test.getPresets()) {
            builder.add(TestAndPresetType.get(test, preset));
          }
        } else if (thisPreset == Preset.DEFAULT) {
          // For DEFAULT, an existing DEFAULT pair for the family is used alone. If find returns
          // null, the constant applies to all presets of that family.
          TestAndPresetType found = TestAndPresetType.find(test, thisPreset);
          if (found == null) {
            for (Preset preset : test.getPresets()) {
              builder.add(TestAndPresetType.get(test, preset));
            }
          } else {
            builder.add(found);
          }
        } else {
          // A specific preset is paired as-is through TestAndPresetType.get. Whatever get does
          // with a combination the family does not support surfaces through the catch below.
          builder.add(TestAndPresetType.get(test, thisPreset));
        }
      }
    } catch (Exception e) {
      // Wrapping adds the failing constant's name, so a bad family or preset combination can be
      // traced to its declaration.
      throw new RuntimeException("getTestAndPresetTypes for " + resultType, e);
    }
    return builder.build();
  }

  /**
   * Looks up a score by Java constant name. Returns UNKNOWN if no constant has that name.
   */
  public static ResultType getByJavaConstantName(String javaConstantName) {
    // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here before
    // any scan runs.
    ResultType cached = byJavaConstantName.get(javaConstantName);
    if (cached == null) {
      // Linear scan over values() on a cache miss. Unlike Enum.valueOf, an unknown name yields
      // UNKNOWN rather than an exception.
      for (ResultType iterating : values()) {
        if (iterating.name().equals(javaConstantName)) {
          // putIfAbsent keeps the first stored entry if two threads race. Both would store the
          // same constant anyway.
          byJavaConstantName.putIfAbsent(javaConstantName, iterating);
          cached = iterating;
          break;
        }
      }
      if (cached == null) {
        cached = ResultType.UNKNOWN;
      }
    }
    return cached;
  }

  /**
   * Lenient camel-case lookup returning UNKNOWN on a miss. The first call builds the camel-case
   * index.
   */
  public static ResultType getByCamelCaseName(String camelCaseName) {
    ImmutableMap<String, ResultType> byCamelCaseName = getByCamelCaseName();
    return byCamelCaseName.containsKey(camelCaseName)
        ? byCamelCaseName.get(camelCaseName)
        : ResultType.UNKNOWN;
  }

  /**
   * Strict camel-case lookup for callers that must not continue with UNKNOWN.
   */
  public static ResultType getByCamelCaseNameOrThrow(String camelCaseName) {
    ImmutableMap<String, ResultType> byCamelCaseName = getByCamelCaseName();
    if (byCamelCaseName.containsKey(camelCaseName)) {
      return byCamelCaseName.get(camelCaseName);
    } else {
      throw new IllegalArgumentException("No score found by name " + camelCaseName);
    }
  }

  public Preset getPreset() {
    return preset;
  }

  /**
   * Builds one family-and-preset entry for byTypeMapCache. It holds base type to constant for base
   * types that are unique within a test.
   */
  private static ImmutableMap<ResultBaseType, ResultType> buildByBaseTypeMap(
      TestAndPresetKey key) {
    ImmutableMap.Builder<ResultBaseType, ResultType> innerMapBuilder =
        new ImmutableMap.Builder<>();
    // Reads through the level multimap, so constants arrive grouped by score level rather than
    // strictly in declaration order.
    for (ResultType resultType : getByTestAndPreset(key)) {
      // Base types that may occur more than once in a single test can't serve as unique keys.
      if (!resultType.getResultBaseType().isNotUniqueInSingleTest()) {
        // If two constants with the same base type pass this filter, build() throws
        // IllegalArgumentException, and that failure surfaces from
        // getByBenchmarkTestAsBaseTypeMap.
        innerMapBuilder.put(resultType.getResultBaseType(), resultType);
      }
    }
    return innerMapBuilder.build();
  }

  public static ImmutableMap<ResultBaseType, ResultType> getByTestAndPresetAsBaseTypeMap(
      BenchmarkTestFamily bmTest, Preset preset) {
    // Wraps the family and preset into a key so the result is shared through byTypeMapCache.
    TestAndPresetKey key = new TestAndPresetKey(bmTest, preset);
    return getByBenchmarkTestAsBaseTypeMap(key);
  }

  public static ImmutableMultimap<ResultLevelType, ResultType> getResultTypesByLevelMap(
      BenchmarkTestFamily bmTestType, Preset preset) {
    // Convenience overload that builds the key and reuses the cached level multimap.
    TestAndPresetKey key = new TestAndPresetKey(bmTestType, preset);
    return getResultTypesByLevelMultimap(key);
  }

  private static ImmutableMultimap<ResultLevelType, ResultType> getResultTypesByLevelMultimap(
      TestAndPresetKey key) {
    ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
        resultTypesByLevelMultimap = getResultTypesByLevelMultimap();
    // A family and preset pair with no constants is absent from the index. It is answered with an
    // empty multimap instead of null.
    ImmutableMultimap<ResultLevelType, ResultType> result = resultTypesByLevelMultimap.get(key);
    if (result == null) {
      result = ImmutableMultimap.of();
    }
    return result;
  }

  public static ImmutableCollection<ResultType> getByTestAndPreset(TestAndPresetKey key) {
    // values() iterates level by level. Constants of the same level keep declaration order.
    return getResultTypesByLevelMultimap(key).values();
  }

  public static ImmutableCollection<ResultType> getByTestAndPreset(
      BenchmarkTestFamily bmTest, Preset preset) {
    TestAndPresetKey key = new TestAndPresetKey(bmTest, preset);
    // Same as the key overload. The result is empty for unknown pairs.
    return getResultTypesByLevelMultimap(key).values();
  }

  public ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
    // Computed once per constant. Concurrent first calls may both compute, and putIfAbsent keeps
    // the first. An exception from the helper propagates and nothing is cached, so the next call
    // retries.
    if (!testAndPresetTypesCache.containsKey(this)) {
      testAndPresetTypesCache.putIfAbsent(this, getTestAndPresetTypes(this));
    }
    return testAndPresetTypesCache.get(this);
  }

  /** Returns the scores of the given test and preset, mapped by their base type. */
  public static ImmutableMap<ResultBaseType, ResultType> getByBenchmarkTestAsBaseTypeMap(
      TestAndPresetKey key) {
    // Same check-then-putIfAbsent caching per key. Keys with no constants cache an empty map.
    if (!byTypeMapCache.containsKey(key)) {
      byTypeMapCache.putIfAbsent(key, buildByBaseTypeMap(key));
    }
    return byTypeMapCache.get(key);
  }

  public ResultLevelType getScoreLevel() {
    // The level comes from the base type. It decides which group of the level multimap the
    // constant falls into.
    return getResultBaseType().getScoreLevel();
  }

  public String getEnglishUnit() {
    // Delegates to the base type, as getScoreUnit does.
    return getResultBaseType().getEnglishUnit();
  }

  /**
   * Maps a ResultType to the corresponding one with the same base type in the given test family
   * and preset.
   */
  public static ResultType changePreset(
      BenchmarkTestFamily testFamily, ResultType inputScore, Preset preset) {
    // The target family must already be one of the constant's families. Any other family throws
    // before any lookup.
    if (!inputScore.getBenchmarkTests().contains(testFamily)) {
      throw new IllegalArgumentException(
          "ResultType "
              + inputScore
              + " can't be changed to unsupported testFamily "
              + testFamily
              + " and preset "
              + preset
              + " . Supported tests:"
              + inputScore.getBenchmarkTests());
    }
    // A lookup happens only when the preset actually differs. It is also skipped for a custom
    // target unless the base type requires custom presets, in which case the input is returned
    // unchanged. Example: changePreset(DM11_TEST, DM11_GT1_E, Preset.PERFORMANCE) searches
    // DM11_TEST, GT_1 and PERFORMANCE, where DM11_GT1_P is declared.
    if ((inputScore.isCustomPresetRequired() || !preset.isCustom())
        && inputScore.getPreset() != preset) {
      BenchmarkTestAndBaseTypeKey key =
          new BenchmarkTestAndBaseTypeKey(testFamily, inputScore.getResultBaseType(), preset);
      ImmutableList<ResultType> replacement = findAllByTestTypeAndPreset(key);
      // Unlike tryChangePreset, a missing counterpart is an error here, and the message names
      // family, constant and preset.
      if (replacement.size() == 0) {
        throw new IllegalArgumentException(
            "ResultType in testFamily "
                + testFamily
                + " corresponding to "
                + inputScore
                + " with preset "
                + preset
                + " not defined."
        );
      }
      // An ambiguous counterpart also throws. This happens when several workloads share one base
      // type in the target family and preset.
      if (replacement.size() > 1) {
        throw new IllegalArgumentException(
            "ResultType with testFamily "
                + testFamily
                + " corresponding to "
                + inputScore
                + " with preset "
                + preset
                + " matched multiple: "
                + replacement
                + ". The mapping currently uses ResultBaseType which then needs to be unique for"
                + " different workloads."
        );
      }
      // Only the replacement is returned. The input constant is not modified, since enum constants
      // are fixed.
      inputScore = replacement.get(0);
    }
    return inputScore;
  }

  public static ResultType tryChangePreset(
      BenchmarkTestFamily test, ResultType inputScore, Preset preset) {
    // Same family precondition as changePreset. There is no custom-preset or same-preset
    // short-circuit, so a lookup always runs.
    if (!inputScore.getBenchmarkTests().contains(test)) {
      throw new IllegalArgumentException(
          "ResultType "
              + inputScore
              + " can't be changed to unsupported test "
              + test
              + " and preset "
              + preset
              + " . Supported tests:"
              + inputScore.getBenchmarkTests());
    }
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(test, inputScore.getResultBaseType(), preset);
    ImmutableList<ResultType> replacement = findAllByTestTypeAndPreset(key);
    // An empty result leaves the input unchanged instead of throwing. Only an ambiguous match is
    // treated as an error.
    if (replacement.size() != 0) {
      if (replacement.size() > 1) {
        throw new IllegalArgumentException(
            "ResultType with test "
                + test
                + " corresponding to "
                + inputScore
                + " with preset "
                + preset
                + " matched multiple: "
                + replacement
                + ". The mapping currently uses ResultBaseType which then needs to be unique for"
                + " different workloads."
        );
      }
      inputScore = replacement.get(0);
    }
    return inputScore;
  }

  /**
   * Maps the score to its custom preset version, using the first of its benchmark tests.
   */
  public static ResultType changePresetToCustom(ResultType inputResultType) {
    // Takes the first family in the set's insertion order. For PCM8_WRITING that is
    // PCM8_WORK_TEST, so the custom counterpart is searched there.
    BenchmarkTestFamily anyTest = inputResultType.getBenchmarkTests().iterator().next();
    return changePreset(anyTest, inputResultType, Preset.CUSTOM);
  }

  public static boolean isDependentOn(
      BenchmarkTestFamily test, ResultTargetSubsystem subsystem) {
    // Uses the family's default preset and the OVERALL level. It throws unless exactly one
    // constant qualifies.
    ResultType score = getSingleScore(test, ResultLevelType.OVERALL);
    return score.getScoreTargetSubsystem().contains(subsystem);
  }

  public static ResultType getSingleScore(
      BenchmarkTestFamily test, Preset preset, ResultLevelType level) {
    // A fresh linear scan over values() per call. The cached indexes are not used.
    ArrayList<ResultType> candidates = new ArrayList<>();
    for (ResultType type : values()) {
      // The preset must match exactly. UNKNOWN-preset constants are not spread over presets as in
      // getTestAndPresetTypes, so they match only when UNKNOWN itself is requested.
      if (type.getBenchmarkTests().contains(test)
          && type.getPreset() == preset
          && type.getScoreLevel() == level) {
        candidates.add(type);
      }
    }
    // Both no candidate and several candidates throw. The second message lists every candidate
    // joined by commas.
    if (candidates.size() == 0) {
      throw new IllegalArgumentException(
          "Nothing found for test:" + test + " preset:" + preset + " level:" + level);
    } else if (candidates.size() > 1) {
      throw new IllegalArgumentException(
          "More than 1 found for test:"
              + test
              + " preset:"
              + preset
              + " level:"
              + level
              + " "
              + Joiner.on(", ").join(candidates));
    }
    return candidates.get(0);
  }

  public static ResultType getSingleScore(BenchmarkTestFamily test, ResultLevelType level) {
    // The preset comes from the family's getDefaultPreset.
    return getSingleScore(test, test.getDefaultPreset(), level);
  }

  public String getShortName() {
    return shortName;
  }

  public static ResultType getByShortName(String shortName) {
    // Strict: a code not declared in any constant throws IllegalArgumentException rather than
    // returning UNKNOWN.
    ResultType value = getByShortName().get(shortName);
    if (value == null) {
      throw new IllegalArgumentException("No ResultType with short name " + shortName);
    }
    return value;
  }

  /**
   * Returns the subsystems that the score is targeted at. If you need just check that a score is
   * dependent on a certain subsystem, use {@link #isDependentOn}.
   */
  public ImmutableSet<ResultTargetSubsystem> getScoreTargetSubsystems() {
    // Asks the base type on every call, whereas getScoreTargetSubsystem returns the value stored
    // at construction.
    return resultBaseType.getScoreTargetSubsystems();
  }

  private static String doUrlNameCleanup(String input) {
    // Lowercases first, then turns each run of characters other than a-z, 0-9, dot and plus into
    // one "+". For example, "Graphics test 1" becomes "graphics+test+1".
    return urlNameCleanupPattern.matcher(input.toLowerCase(Locale.ROOT)).replaceAll("+");
  }

  public String getUrlName() {
    String s;
    // "PCM85_" is tested separately because "PCM85_…" does not start with "PCM8_"; its fifth
    // character is 5. Other PCM-like names such as PCMV_ and PCM05_ take the else branch.
    if (name().startsWith("PCMA_")
        || name().startsWith("PCM8_") || name().startsWith("PCM85_")) {
      ImmutableList<String> split = ImmutableList.copyOf(Splitter.on("_").split(name()));
      // The trailing word is dropped only when a family supports multiple presets and that word
      // equals preset.name(). For PCM8_BATCH_VIDEO_EDITING2_CONVENTIONAL under such a family,
      // CONVENTIONAL goes and the preset is appended again below.
      if (isMultiplePresetsSupported()
          && split.get(split.size() - 1).equals(preset.name())) {
        split = split.subList(0, split.size() - 1);
      }
      ImmutableList.Builder<String> lowerCasedBuilder = ImmutableList.builder();
      for (String word : split) {
        lowerCasedBuilder.add(word.toLowerCase(Locale.ROOT));
      }
      // The words are joined with spaces, which doUrlNameCleanup turns into "+". PCM8_WRITING with
      // DEFAULT therefore becomes "pcm8+writing".
      String name = Joiner.on(" ").join(lowerCasedBuilder.build());
      // DEFAULT and UNKNOWN add no preset part. Any other preset appends "+", its getName() and
      // "+preset" before cleanup.
      if (preset != Preset.DEFAULT && preset != Preset.UNKNOWN) {
        name += "+" + preset.getName() + "+preset";
      }
      s = doUrlNameCleanup(name);
    } else {
      // This branch needs exactly one family, and tryGetSingleBenchmarkTestFamily throws
      // otherwise. Every multi-family constant declared here starts with PCM8_ or PCM85_, so they
      // all take the first branch.
      String baseName = tryGetSingleBenchmarkTestFamily().getTestName();
      String name = baseName + "+" + getUiName();
      if (preset != Preset.DEFAULT && preset != Preset.UNKNOWN) {
        name += "+" + preset.getName() + "+preset";
      }
      s = doUrlNameCleanup(name);
    }
    return s;
  }

  private boolean isSingleBenchmarkTestFamily() {
    // True only for a one-element set. This is the precondition of
    // tryGetSingleBenchmarkTestFamily.
    return benchmarkTestFamilies.size() == 1;
  }

  public boolean isDependentOn(ResultTargetSubsystem subsystem) {
    // Instance check against the subsystems stored at construction. The static overload instead
    // checks a family's overall score.
    return getScoreTargetSubsystem().contains(subsystem);
  }

  /**
   * Maps the score to the version that has its superficial preset removed. If no such mapping
   * exists, the score is returned unchanged.
   */
  public ResultType withSuperficialPresetRemoved() {
    // Starts from the constant itself, so scores without an unknown-preset partner come back
    // unchanged.
    ResultType type = this;
    ImmutableCollection<ResultType> shouldBe1 =
        getFromSuperficialPresetToUnknownPreset().get(this);
    // No entry means no partner. More than one cannot come out of the builder, which already
    // throws in that case, but it is rejected here as well.
    if (shouldBe1.size() != 0) {
      if (shouldBe1.size() != 1) {
        throw new IllegalStateException("No unique mapping for " + this + " got " + shouldBe1);
      }
      type = shouldBe1.iterator().next();
    }
    return type;
  }

  public ImmutableSet<ResultType> withSpecificPresets() {
    // Inverting turns "specific to unknown" into "unknown to all of its specific variants".
    ImmutableMultimap<ResultType, ResultType> inverse =
        getFromSuperficialPresetToUnknownPreset().inverse();
    ImmutableCollection<ResultType> result = inverse.get(this);
    // A constant that no other constant maps to is returned as a one-element set of itself. For
    // FIRE_STRIKE_PHYSICS, the result is every Fire Strike physics test mapped onto it.
    if (result.size() == 0) {
      return ImmutableSet.of(this);
    }
    return ImmutableSet.copyOf(result);
  }

  public ResultBaseType getResultBaseType() {
    return resultBaseType;
  }

  public static ImmutableCollection<ResultType> getByTestPresetAndLevel(
      BenchmarkTestFamily bmTestType, Preset preset, ResultLevelType level) {
    // A level that is absent for this family and preset yields an empty collection, not null.
    return getResultTypesByLevelMap(bmTestType, preset).get(level);
  }

  public TestAndPresetType pickSingleTestAndPreseType() {
    ImmutableSet<TestAndPresetType> testAndPresetTypes = getTestAndPresetTypes();
    // Requires exactly one pair. Multi-family constants and UNKNOWN- or DEFAULT-preset constants
    // that spread over several presets throw here.
    if (testAndPresetTypes.size() != 1) {
      throw new IllegalStateException(
          toString()
              + ": Can't choose 1 test and preset type. Defined possibilities: "
              + testAndPresetTypes);
    }
    return testAndPresetTypes.iterator().next();
  }

  @Deprecated
  public BenchmarkTestFamily tryGetSingleBenchmarkTestFamily() {
    // Multi-family constants throw IllegalStateException, whose message lists every family.
    if (!isSingleBenchmarkTestFamily()) {
      throw new IllegalStateException(
          "ResultType "
              + this
              + " is used in multiple benchmark tests "
              + getBenchmarkTests());
    }
    return benchmarkTestFamilies.iterator().next();
  }

  public boolean isCustom() {
    // Delegates to the preset, so the result follows the preset's own definition of custom.
    return preset.isCustom();
  }

  public static ImmutableCollection<ResultType> getByTestAndPreset(TestAndPresetType tap) {
    // Drops the TestAndPresetType down to a family and preset key and reads the cached level
    // multimap.
    return getByTestAndPreset(new TestAndPresetKey(tap.getBenchmarkTestFamily(), tap.getPreset()));
  }

  public boolean isCustomPresetRequired() {
    // changePreset consults this to decide whether a custom target preset may be looked up.
    return resultBaseType.isCustomPresetRequired();
  }

  public ResultValueFormatter getFormatter() {
    // Formatting is owned by the base type, so every constant with the same base type shares one
    // formatter.
    return resultBaseType.getFormatter();
  }
}
