/*
 * Catalogues the kinds of benchmark result as enum constants, each carrying a short key, a display
 * name, a value formatter, a result level and the set of hardware subsystems it targets. Lookups
 * by short key or by display name go through two static maps that are built from values() on the
 * first request and then cached. Both maps skip the unknown-preset variants, so the names those
 * variants share with their standard counterparts don't collide. A bidirectional map links five
 * standard types to their unknown-preset variants. Two fixed sets answer whether a type needs a
 * custom preset and whether it may repeat within one test.
 */
package com.nornetec.arielle.model.types;

import static com.nornetec.arielle.model.types.ResultLevelType.COMPLEMENTARY;
import static com.nornetec.arielle.model.types.ResultLevelType.COMPLEMENTARY_OVERALL;
import static com.nornetec.arielle.model.types.ResultLevelType.COMPONENT_TEST;
import static com.nornetec.arielle.model.types.ResultLevelType.COMPONENT_TEST_SINGLE_PASS;
import static com.nornetec.arielle.model.types.ResultLevelType.OVERALL;
import static com.nornetec.arielle.model.types.ResultLevelType.TEST_OVERALL_SINGLE_PASS;
import static com.nornetec.arielle.model.types.ResultLevelType.TEST_PART;
import static com.nornetec.arielle.model.types.ResultLevelType.TEST_PART_COMPLEMENTARY;
import static com.nornetec.arielle.model.types.ResultLevelType.TEST_SECONDARY;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.ALL;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.CPU;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.GPU;
import static com.nornetec.arielle.model.types.ResultTargetSubsystem.STORAGE;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.BYTES_PER_S_AS_MB_S_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.DRAW_CALLS_PER_S_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.FPS_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.MILLISECONDS_5DEC_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.PERCENTAGE_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.POINTS_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.SCORE_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.SECONDS_5DEC_FORMATTER;
import static com.nornetec.arielle.model.types.internal.ResultValueFormatters.SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER;
import static com.google.common.base.Preconditions.checkNotNull;

import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public enum ResultBaseType {
	/**
	 * UNKNOWN is an ordinary entry in both lookup maps under its short key. It passes an empty
	 * subsystem set, so getScoreTargetSubsystems returns nothing for it rather than the ALL set.
	 */
	UNKNOWN("unk", "", SCORE_FORMATTER, ResultLevelType.OVERALL, ImmutableSet.<ResultTargetSubsystem>of()),
	/* 3dm */
	DM_SCORE("3dm", "3DMark Score", SCORE_FORMATTER, OVERALL, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU)),
	DM_SCORE_FOR_PASS("3dm-pass", "3DMark Score for pass", SCORE_FORMATTER, TEST_OVERALL_SINGLE_PASS, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU)),
	GRAPHICS_SCORE("gfx", "Graphics Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	GRAPHICS_SCORE_FOR_PASS("gfx-pass", "Graphics Score for pass", SCORE_FORMATTER, COMPONENT_TEST_SINGLE_PASS, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	PHYSICS_SCORE("phys", "Physics Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS_SCORE_FOR_PASS("phys-pass", "Physics Score for pass", SCORE_FORMATTER, COMPONENT_TEST_SINGLE_PASS, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	CPU_SCORE("cpu", "CPU Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	/* PCMPack */
	PCMARK_FOR_PASS("pcmfp", "PCMarkForPass", SCORE_FORMATTER, TEST_OVERALL_SINGLE_PASS, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU, ResultTargetSubsystem.STORAGE)),
	PCMARK("pcm", "PCMark", SCORE_FORMATTER, OVERALL, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU, ResultTargetSubsystem.STORAGE)),

	COMBINED_SCORE("comb", "Combined Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU)),
	/**
	 * ImmutableSet keeps insertion order, so iterating this entry's subsystems yields GPU before
	 * CPU, the reverse of DM_SCORE and COMBINED_SCORE.
	 */
	SM2_SCORE("sm2", "SM2.0 Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(GPU, CPU)),
	SM3_SCORE("sm3", "HDR/SM3.0 Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(GPU, CPU)),

	GT_1("gt1", "Graphics Test 1", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	GT_2("gt2", "Graphics Test 2", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	GT_3("gt3", "Graphics Test 3", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	GT_4("gt4", "Graphics Test 4", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),

	FT_1 ("ft1", "Feature Test 1", DRAW_CALLS_PER_S_FORMATTER , TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	CPU_TEST("cput", "Cpu Test", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),

	CPU_TEST_1("cput1", "Cpu Test 1", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	CPU_TEST_2("cput2", "Cpu Test 2", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS_TEST("physt", "Physics Test", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),


	/**
	 * These four entries use thread counts as their UI names. Those strings become keys in the
	 * getByUiName map, so each must stay distinct from every other non-variant UI name or building
	 * that map throws.
	 */
	PHYSICS0_TEST("physt0", "8 threads", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS1_TEST("physt1", "24 threads", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS2_TEST("physt2", "48 threads", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS3_TEST("physt3", "96 threads", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),

	COMBINED_TEST("combt", "Combined Test", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU)),
	DEMO("demo", "Demo", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of()),
	GAME_SCORE("game", "Game", POINTS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of()),

	DX11_MULTI_THREADED_DRAW_CALLS_PER_SECOND_SCORE("dcs1", "DX11 Multi-threaded draw calls per frame", SCORE_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	DX11_SINGLE_THREADED_DRAW_CALLS_PER_SECOND_SCORE("dcs2", "DX11 Single-threaded draw calls per frame", SCORE_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	DX12_DRAW_CALLS_PER_SECOND_SCORE("dcs3", "DX12 draw calls per frame", SCORE_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	MANTLE_DRAW_CALLS_PER_SECOND_SCORE("dcs4", "Mantle draw calls per frame", SCORE_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(GPU)),

	DX11_MULTI_THREADED_DRAW_CALLS_PER_FRAME_SCORE("dcf1", "DX11 Multi-threaded draw calls per second", SCORE_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	DX11_SINGLE_THREADED_DRAW_CALLS_PER_FRAME_SCORE("dcf2", "DX11 Single-threaded draw calls per second", SCORE_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	DX12_DRAW_CALLS_PER_FRAME_SCORE("dcf3", "DX12 draw calls per second", SCORE_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	MANTLE_DRAW_CALLS_PER_FRAME_SCORE("dcf4", "Mantle draw calls per second", SCORE_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),

	DX11_MULTI_THREADED_FINAL_FPS_SCORE("ffps1", "DX11 Multi-threaded final fps", FPS_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	DX11_SINGLE_THREADED_FINAL_FPS_SCORE("ffps2", "DX11 Single-threaded final fps", FPS_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	DX12_FINAL_FPS_SCORE("ffps3", "DX12 final fps", FPS_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),
	MANTLE_FINAL_FPS_SCORE("ffps4", "Mantle final fps", FPS_FORMATTER, TEST_PART_COMPLEMENTARY, ImmutableSet.<ResultTargetSubsystem>of(GPU)),

	/**
	 * Entries with only four arguments, such as these, go through the delegating constructor and
	 * so target the ALL set of subsystems.
	 */
	WORK_OVERALL("work", "Work Score", SCORE_FORMATTER, OVERALL),
	HOME_OVERALL("home", "Home Score", SCORE_FORMATTER, OVERALL),
	CREATIVE_OVERALL("creative", "Creative Score", SCORE_FORMATTER, OVERALL),
	ADOBE_CREATIVE_SUITE_OVERALL("adobe", "Adobe Score", SCORE_FORMATTER, OVERALL),
	OFFICE_OVERALL("office", "Office Score", SCORE_FORMATTER, OVERALL),
	STORAGE_OVERALL("storage", "Storage Score", SCORE_FORMATTER, OVERALL),
	/**
	 * This entry sits at COMPLEMENTARY_OVERALL with a bytes-per-second formatter, yet it is listed
	 * in CUSTOM_PRESET_REQUIRED, unlike the other COMPLEMENTARY entries below it.
	 */
	STORAGE_BANDWIDTH_OVERALL("storagebw", "Storage Bandwidth", BYTES_PER_S_AS_MB_S_FORMATTER, COMPLEMENTARY_OVERALL),
	BATTERY_CHARGE_AT_BEGIN("batcbeg", "Battery charge at begin", PERCENTAGE_FORMATTER, COMPLEMENTARY),
	BATTERY_CHARGE_AT_END("batcend", "Battery charge at end", PERCENTAGE_FORMATTER, COMPLEMENTARY),
	BATTERY_CONSUMPTION("batcons", "Battery consumption", PERCENTAGE_FORMATTER, COMPLEMENTARY),
	BENCHMARK_DURATION("bmdur", "Benchmark duration", SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER, COMPLEMENTARY),
	ESTIMATED_BATTERY_LIFE("batelife", "Estimated battery life", SECONDS_5DEC_FORMATTER, OVERALL),

	THE_WEB_JUNGLE_PIN("webjp", "Web Browsing - JunglePin", SECONDS_5DEC_FORMATTER, TEST_PART),
	THE_WEB_AMAZONIA("webam", "Web Browsing - Amazonia", SECONDS_5DEC_FORMATTER, TEST_PART),
	/**
	 * WRITING and MUSIC_TO_GO name CPU, GPU and STORAGE explicitly instead of taking the ALL
	 * default that their four-argument neighbours get.
	 */
	WRITING("write", "Writing", SECONDS_5DEC_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU, STORAGE)),
	VIDEO_TO_GO_720P("vidtg720", "Video To Go part 1", SECONDS_5DEC_FORMATTER, TEST_PART),
	VIDEO_TO_GO_1080P("vidtg1080", "Video To Go part 2", SECONDS_5DEC_FORMATTER, TEST_PART),
	MUSIC_TO_GO("musictg", "Music To Go", SECONDS_5DEC_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU, GPU, STORAGE)),
	CASUAL_GAMING("cgaming", "Casual Gaming", FPS_FORMATTER, TEST_PART),
	INTERACTIVE_PHOTO_EDITING("iphotoe", "Photo Editing", SECONDS_5DEC_FORMATTER, TEST_PART),
	BATCH_PHOTO_EDITING("bphotoe", "Batch Photo Editing", SECONDS_5DEC_FORMATTER, TEST_PART),
	BATCH_VIDEO_EDITING1("bvide1", "Video Editing part 1", SECONDS_5DEC_FORMATTER, TEST_PART),
	BATCH_VIDEO_EDITING2("bvide2", "Video Editing part 2", SECONDS_5DEC_FORMATTER, TEST_PART),
	MAINSTREAM_GAMING1("mgaming1", "Mainstream Gaming part 1", SECONDS_5DEC_FORMATTER, TEST_PART),
	MAINSTREAM_GAMING2("mgaming2", "Mainstream Gaming part 2", SECONDS_5DEC_FORMATTER, TEST_PART),
	VIDEO_CHAT_VIDEO_PLAYBACK1("vchatp", "Video Chat playback 1", FPS_FORMATTER, TEST_PART),
	VIDEO_CHAT_VIDEO_ENCODING("vchate", "Video Chat encoding", MILLISECONDS_5DEC_FORMATTER, TEST_PART),
	VIDEO_GROUP_CHAT_VIDEO_PLAYBACK1("vgchatp1", "Video Group Chat playback 1", FPS_FORMATTER, TEST_PART),
	VIDEO_GROUP_CHAT_VIDEO_PLAYBACK2("vgchatp2", "Video Group Chat playback 2", FPS_FORMATTER, TEST_PART),
	VIDEO_GROUP_CHAT_VIDEO_PLAYBACK3("vgchatp3", "Video Group Chat playback 3", FPS_FORMATTER, TEST_PART),
	VIDEO_GROUP_CHAT_VIDEO_ENCODING("vgchate", "Video Group Chat encoding", MILLISECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_WORLD_OF_WARCRAFT("stobw_wow", "Storage - World of Warcraft", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_BATTLEFIELD3("stobw_bf3", "Storage - Battlefield 3", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_ADOBE_PHOTOSHOP_LIGHT("stobw_pshopl", "Storage - Adobe Photoshop light", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_ADOBE_PHOTOSHOP_HEAVY("stobw_pshoph", "Storage - Adobe Photoshop heavy", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_ADOBE_INDESIGN("stobw_indes", "Storage - Adobe InDesign", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_ADOBE_AFTER_EFFECTS("stobw_afteref", "Storage - Adobe After Effects", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_ADOBE_ILLUSTRATOR("stobw_illust", "Storage - Adobe Illustrator", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_MICROSOFT_WORD("stobw_msword", "Storage - Microsoft Word", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_MICROSOFT_EXCEL("stobw_excel", "Storage - Microsoft Excel", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_MICROSOFT_POWER_POINT("stobw_msppt", "Storage - Microsoft PowerPoint", SECONDS_5DEC_FORMATTER, TEST_PART),
	STORAGE_BANDWIDTH_WORLD_OF_WARCRAFT("sto_wow", "Storage Bandwidth - World of Warcraft", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_BATTLEFIELD3("sto_bf3", "Storage Bandwidth - Battlefield 3", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_LIGHT("sto_pshopl", "Storage Bandwidth - Adobe Photoshop light", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_ADOBE_PHOTOSHOP_HEAVY("sto_pshoph", "Storage Bandwidth - Adobe Photoshop heavy", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_ADOBE_INDESIGN("sto_indes", "Storage Bandwidth - Adobe InDesign", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_ADOBE_AFTER_EFFECTS("sto_afteref", "Storage Bandwidth - Adobe After Effects", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_ADOBE_ILLUSTRATOR("sto_illust", "Storage Bandwidth - Adobe Illustrator", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_MICROSOFT_WORD("sto_msword", "Storage Bandwidth - Microsoft Word", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_MICROSOFT_EXCEL("sto_excel", "Storage Bandwidth - Microsoft Excel", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	STORAGE_BANDWIDTH_MICROSOFT_POWER_POINT("sto_msppt", "Storage Bandwidth - Microsoft PowerPoint", BYTES_PER_S_AS_MB_S_FORMATTER, TEST_PART_COMPLEMENTARY),
	PHOTOSHOP_LIGHT("pshopl", "Adobe Photoshop light", SECONDS_5DEC_FORMATTER, TEST_PART),
	PHOTOSHOP_HEAVY("pshoph", "Adobe Photoshop heavy", SECONDS_5DEC_FORMATTER, TEST_PART),
	INDESIGN("indes", "Adobe InDesign", SECONDS_5DEC_FORMATTER, TEST_PART),
	AFTER_EFFECTS("afteref", "Adobe After Effects", SECONDS_5DEC_FORMATTER, TEST_PART),
	ILLUSTRATOR("illust", "Adobe Illustrator", SECONDS_5DEC_FORMATTER, TEST_PART),
	OFFICE_WORD("msword", "Microsoft Word", SECONDS_5DEC_FORMATTER, TEST_PART),
	OFFICE_EXCEL("excel", "Microsoft Excel", SECONDS_5DEC_FORMATTER, TEST_PART),
	OFFICE_POWER_POINT("msppt", "Microsoft PowerPoint", SECONDS_5DEC_FORMATTER, TEST_PART),
	LIBRE_OFFICE_CALC("libcalc", "Spreadsheet", SECONDS_5DEC_FORMATTER, TEST_PART),
	ADVANCED_PHOTO_EDITING1("aphotoe1", "Advanced Photo Editing part 1", SECONDS_5DEC_FORMATTER, TEST_PART),
	ADVANCED_PHOTO_EDITING2("aphotoe2", "Advanced Photo Editing part 2", SECONDS_5DEC_FORMATTER, TEST_PART),
	VIDEO_EDITING4K1("vide4k1", "Video Editing 4k part 1", SECONDS_5DEC_FORMATTER, TEST_PART),
	VIDEO_EDITING4K2("vide4k2", "Video Editing 4k part 2", SECONDS_5DEC_FORMATTER, TEST_PART),
	EXPANDED_STORAGE_ADAPTIVITY("expstoa", "Expanded Storage Adaptivity", SECONDS_5DEC_FORMATTER, TEST_PART),
	EXPANDED_STORAGE_CONSISTENCY("expstoc", "Expanded Storage Consistency", SECONDS_5DEC_FORMATTER, TEST_PART),
	/**
	 * TIME and the entries after it pass ALL explicitly, which gives the same subsystems as the
	 * four-argument constructor would.
	 */
	TIME("time", "Time", MILLISECONDS_5DEC_FORMATTER, TEST_SECONDARY, ALL),
	FPS("fps", "Frames per second", FPS_FORMATTER, TEST_SECONDARY, ALL),

	SUBTEST_PRIMARY_RESULT("stpr", "Subtest primary result", SCORE_FORMATTER, TEST_PART, ALL),
	SUBTEST_SCORE("sts", "Subtest score", SCORE_FORMATTER, COMPONENT_TEST, ALL),
	SUBTEST_SCORE_FOR_PASS("stsfp", "Subtest score for pass", SCORE_FORMATTER, COMPONENT_TEST_SINGLE_PASS, ALL),

	IN_DEVELOPMENT("indev", "In Development", SCORE_FORMATTER, TEST_SECONDARY, ALL),
	QUIRKS_HACK("quirksHack", "For Quirks only", SCORE_FORMATTER, OVERALL, ALL),

	// Variants of preset-specific keys, used for benchmarks run with a non-standard preset.
	// See MAP_TO_UNKNOWN_PRESET_VARIANT for the mapping from the standard keys.

	CPU_TEST_1_UNKNOWN_PRESET("cput1", "Cpu Test 1", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	/**
	 * Each variant repeats its standard counterpart's short name and UI name, so the two can't be
	 * told apart by name. The lookup maps skip the variants, and they are reached only through
	 * getUnknownPresetVariant.
	 */
	CPU_TEST_2_UNKNOWN_PRESET("cput2", "Cpu Test 2", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	CPU_SCORE_UNKNOWN_PRESET("cpu", "CPU Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS_SCORE_UNKNOWN_PRESET("phys", "Physics Score", SCORE_FORMATTER, COMPONENT_TEST, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	PHYSICS_TEST_UNKNOWN_PRESET("physt", "Physics Test", FPS_FORMATTER, TEST_PART, ImmutableSet.<ResultTargetSubsystem>of(CPU)),
	;

	/**
	 * Lazily filled caches for the two lookups. They are not final because the public getters
	 * assign them on first use, and null means the map has not been built yet.
	 */
	private static ImmutableMap<String, ResultBaseType> byShortName;
	private static ImmutableMap<String, ResultBaseType> byUiName;
	/**
	 * Read only by isNotUniqueInSingleTest. Besides FPS, TIME and the generic subtest types, it
	 * holds all five unknown-preset variants, while their standard counterparts are absent.
	 */
	private static final ImmutableSet<ResultBaseType> NOT_UNIQUE_INSIDE_SINGLE_TEST = ImmutableSet.of(FPS, TIME, IN_DEVELOPMENT, PCMARK_FOR_PASS, SUBTEST_SCORE_FOR_PASS,
			QUIRKS_HACK, CPU_TEST_1_UNKNOWN_PRESET, CPU_TEST_2_UNKNOWN_PRESET, CPU_SCORE_UNKNOWN_PRESET, PHYSICS_SCORE_UNKNOWN_PRESET, PHYSICS_TEST_UNKNOWN_PRESET,
			SUBTEST_PRIMARY_RESULT, SUBTEST_SCORE);
	/**
	 * Keys are standard types and values are their unknown-preset variants. The map builders use
	 * containsValue on it to recognise and skip variants. A new variant pair must therefore be
	 * added here, or its duplicated names would make building the lookup maps throw.
	 */
	private static final ImmutableBiMap<ResultBaseType, ResultBaseType> MAP_TO_UNKNOWN_PRESET_VARIANT = ImmutableBiMap.of(CPU_TEST_1, CPU_TEST_1_UNKNOWN_PRESET,
			CPU_TEST_2, CPU_TEST_2_UNKNOWN_PRESET, CPU_SCORE, CPU_SCORE_UNKNOWN_PRESET, PHYSICS_SCORE, PHYSICS_SCORE_UNKNOWN_PRESET, PHYSICS_TEST,
			PHYSICS_TEST_UNKNOWN_PRESET);
	/**
	 * Read only by isCustomPresetRequired. The unknown-preset variants are not listed, so
	 * PHYSICS_SCORE answers true while PHYSICS_SCORE_UNKNOWN_PRESET answers false.
	 */
	private static final ImmutableSet<ResultBaseType> CUSTOM_PRESET_REQUIRED = ImmutableSet.of(DM_SCORE, DM_SCORE_FOR_PASS, GRAPHICS_SCORE, GRAPHICS_SCORE_FOR_PASS,
			PHYSICS_SCORE, PHYSICS_SCORE_FOR_PASS, CPU_SCORE, PCMARK_FOR_PASS, PCMARK, COMBINED_SCORE, SM2_SCORE, SM3_SCORE, GT_1, GT_2, GT_3, GT_4, CPU_TEST,
			CPU_TEST_1, CPU_TEST_2, PHYSICS_TEST, PHYSICS0_TEST, PHYSICS1_TEST, PHYSICS2_TEST, PHYSICS3_TEST, COMBINED_TEST, DEMO, GAME_SCORE, WORK_OVERALL,
			HOME_OVERALL, CREATIVE_OVERALL, ADOBE_CREATIVE_SUITE_OVERALL, OFFICE_OVERALL, STORAGE_OVERALL, STORAGE_BANDWIDTH_OVERALL);

	private final String shortName;
	private final String uiName;
	private final ResultValueFormatter valueFormatter;
	private final ResultLevelType resultLevelType;
	/**
	 * Insertion-ordered and immutable. It may be empty, as for UNKNOWN, DEMO and GAME_SCORE.
	 */
	private final ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem;

	public boolean isCustomPresetRequired() {
		return CUSTOM_PRESET_REQUIRED.contains(this);
	}

	/**
	 * True only for the five standard keys. A variant answers false, because it appears in the map
	 * only as a value.
	 */
	public boolean hasUnknownPresetVariant() {
		return MAP_TO_UNKNOWN_PRESET_VARIANT.containsKey(this);
	}

	/**
	 * Returns null when no variant exists, for example for GT_1, so test hasUnknownPresetVariant
	 * first. CPU_SCORE yields CPU_SCORE_UNKNOWN_PRESET.
	 */
	public ResultBaseType getUnknownPresetVariant() {
		return MAP_TO_UNKNOWN_PRESET_VARIANT.get(this);
	}

	/**
	 * Delegates with the ALL set, so leaving out the subsystem argument means the type targets
	 * ALL, not nothing.
	 */
	private ResultBaseType(final String shortName, final String uiName, final ResultValueFormatter valueFormatter, final ResultLevelType resultLevelType) {
		this(shortName, uiName, valueFormatter, resultLevelType, ALL);
	}

	private ResultBaseType(final String shortName, final String uiName, final ResultValueFormatter valueFormatter, final ResultLevelType resultLevelType,
			final ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem) {
		// Guava's checkNotNull throws NullPointerException. Constants are built while the enum
		// class initialises, so a null in any constant declaration makes loading the enum fail
		// with ExceptionInInitializerError.
		checkNotNull(shortName);
		checkNotNull(uiName);
		checkNotNull(valueFormatter);
		checkNotNull(resultLevelType);
		checkNotNull(resultTargetSubsystem);

		this.shortName = shortName;
		this.uiName = uiName;
		this.valueFormatter = valueFormatter;
		this.resultLevelType = resultLevelType;
		this.resultTargetSubsystem = resultTargetSubsystem;
	}

	/**
	 * Builds the map on the first call; later calls return the same cached instance.
	 */
	public static ImmutableMap<String, ResultBaseType> getByShortName() {
		if (byShortName == null) {
			byShortName = buildByShortNameMap();
		}

		return byShortName;
	}

	public static ImmutableMap<String, ResultBaseType> getByUiName() {
		if (byUiName == null) {
			byUiName = buildByLongNameMap();
		}

		return byUiName;
	}

	/**
	 * Guava's ImmutableMap builder throws IllegalArgumentException from build on a duplicate key,
	 * so the variants, which repeat keys such as cput1, must be skipped. As a result
	 * getByShortName().get("cput1") yields CPU_TEST_1 and never CPU_TEST_1_UNKNOWN_PRESET.
	 */
	private static ImmutableMap<String, ResultBaseType> buildByShortNameMap() {
		final ImmutableMap.Builder<String, ResultBaseType> builder = new ImmutableMap.Builder<>();
		for (final ResultBaseType resultBaseType : values()) {
			if (MAP_TO_UNKNOWN_PRESET_VARIANT.containsValue(resultBaseType)) {
				continue;
			}
			builder.put(resultBaseType.getShortName(), resultBaseType);
		}
		return builder.build();
	}

	/**
	 * Applies the same filtering as buildByShortNameMap, keyed by UI name instead.
	 * CPU_TEST_1_UNKNOWN_PRESET shares the UI name "Cpu Test 1" with CPU_TEST_1, and without the
	 * skip the build would throw on that duplicate.
	 */
	private static ImmutableMap<String, ResultBaseType> buildByLongNameMap() {
		final ImmutableMap.Builder<String, ResultBaseType> builder = new ImmutableMap.Builder<>();
		for (final ResultBaseType resultBaseType : values()) {
			if (MAP_TO_UNKNOWN_PRESET_VARIANT.containsValue(resultBaseType)) {
				continue;
			}
			builder.put(resultBaseType.getUiName(), resultBaseType);
		}
		return builder.build();
	}

	public String getUiName() {
		return uiName;
	}

	/**
	 * Returns the stored immutable set as is. Its order follows the constant's declaration, for
	 * example GPU then CPU for SM2_SCORE.
	 */
	public ImmutableSet<ResultTargetSubsystem> getScoreTargetSubsystems() {
		return resultTargetSubsystem;
	}

	/**
	 * The unit text comes from the formatter's unit, so all entries that share a formatter, such
	 * as every SCORE_FORMATTER entry, report the same unit.
	 */
	public String getEnglishUnit() {
		return valueFormatter.getUnit().getEnglishUnit();
	}

	public ResultLevelType getScoreLevel() {
		return resultLevelType;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Unlike a plain get on the map, this throws IllegalArgumentException instead of returning
	 * null. That happens for an unknown key, and a variant-only lookup always resolves to the
	 * standard type. The result does not depend on which constant the method is called on.
	 */
	public ResultBaseType getByShortName(final String shortName) {
		final ResultBaseType value = getByShortName().get(shortName);
		if (value == null) {
			throw new IllegalArgumentException("No ResultBaseType with short name " + shortName);
		}
		return value;
	}

	@Deprecated
	public static ResultBaseType getByUiName(final String uiName) {
		// Matching uses String equality, so it is exact and case-sensitive: "cpu test 1" fails
		// while "Cpu Test 1" returns CPU_TEST_1.
		final ResultBaseType value = getByUiName().get(uiName);
		if (value == null) {
			throw new IllegalArgumentException("No ResultBaseType with long name " + uiName);
		}
		return value;
	}

	// Types that may occur more than once within a single test.
	public boolean isNotUniqueInSingleTest() {
		// Membership test only. For example FPS, SUBTEST_SCORE and CPU_SCORE_UNKNOWN_PRESET answer
		// true, while GT_1 and CPU_SCORE answer false.
		return NOT_UNIQUE_INSIDE_SINGLE_TEST.contains(this);
	}

	/**
	 * Never null, because the constructor rejects a null formatter.
	 */
	public ResultValueFormatter getFormatter() {
		return valueFormatter;
	}
}
