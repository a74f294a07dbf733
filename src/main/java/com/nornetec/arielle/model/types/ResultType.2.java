package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.types.internal.BenchmarkTestAndBaseTypeKey;
import com.nornetec.arielle.model.types.internal.TestAndPresetKey;
import com.nornetec.arielle.util.WordUtils;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public enum ResultType {
  ;

  private static volatile ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
      byBenchmarkTestAndBaseType;
  private static volatile ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>>
      byBenchmarkTestMap;
  private static volatile ImmutableMap<String, ResultType> byShortName;
  private static volatile ImmutableMultimap<ResultType, ResultType>
      fromSuperficialPresetToUnknownPreset;
  private static volatile ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
      resultTypesByLevel;

  private static final Pattern urlNameCleanupPattern = Pattern.compile("[^a-z0-9.+]+");

  private static final ConcurrentHashMap<TestAndPresetKey, ImmutableMap<ResultBaseType,
      ResultType>>
      byTypeMapCache = new ConcurrentHashMap<>();

  private static volatile ImmutableMap<String, ResultType> byCamelCaseName;

  private final String shortName;
  private final String uiName;
  private final ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies;

  private final ImmutableSet<ResultTargetSubsystem> resultTargetSubsystem;
  private final ResultBaseType resultBaseType;
  private final Preset preset;

  private static final ConcurrentHashMap<ResultType, ImmutableSet<TestAndPresetType>>
      testAndPresetTypesCache =
      new ConcurrentHashMap<>();

  private static final ConcurrentHashMap<String, ResultType>
      byJavaConstantName = new ConcurrentHashMap<>();


  /**
   * The UI name defaults to the base type's UI name, and a single family is wrapped into a
   * one-element set.
   */
  ResultType(String shortName, BenchmarkTestFamily benchmarkTestFamily, ResultBaseType
      resultBaseType) {
    this(shortName, resultBaseType.getUiName(), ImmutableSet.of(benchmarkTestFamily),
        resultBaseType, Preset.DEFAULT);
  }

  ResultType(String shortName, BenchmarkTestFamily benchmarkTestFamily,
      ResultBaseType resultBaseType, Preset preset) {
    this(shortName, resultBaseType.getUiName(), ImmutableSet.of(benchmarkTestFamily),
        resultBaseType, preset);
  }

  ResultType(String shortName, ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies,
      ResultBaseType resultBaseType, Preset preset) {
    this(shortName, resultBaseType.getUiName(), benchmarkTestFamilies, resultBaseType, preset);
  }

  /**
   * Target subsystems are taken from the base type when the constant is created, so they always
   * match resultBaseType.
   */
  ResultType(String shortName, String uiName,
      ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies, ResultBaseType resultBaseType,
      Preset preset) {
    this.shortName = shortName;
    this.uiName = uiName;
    this.benchmarkTestFamilies = benchmarkTestFamilies;
    this.resultBaseType = resultBaseType;
    this.resultTargetSubsystem = resultBaseType.getScoreTargetSubsystems();
    this.preset = preset;
  }

  /**
   * Lazy build without locking: two threads may both see null and both build, and the later write
   * wins. Every build reads only values(), so each yields the same entries.
   */
  static ImmutableMap<String, ResultType> getByShortName() {
    if (byShortName == null) {
      byShortName = buildByShortNameMap();
    }
    return byShortName;
  }

  static ImmutableMap<String, ResultType> getByCamelCaseName() {
    if (byCamelCaseName == null) {
      byCamelCaseName = buildByCamelCaseMap();
    }
    return byCamelCaseName;
  }


  static ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
    getResultTypesByLevelMultimap() {
    if (resultTypesByLevel == null) {
      resultTypesByLevel = buildResultTypesByLevelMultimap();
    }
    return resultTypesByLevel;
  }

  static ImmutableMultimap<ResultType, ResultType> getFromSuperficialPresetToUnknownPreset() {
    if (fromSuperficialPresetToUnknownPreset == null) {
      fromSuperficialPresetToUnknownPreset = buildFromSuperficialPresetToUnknownPreset();
    }
    return fromSuperficialPresetToUnknownPreset;
  }


  static ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
      getByBenchmarkTestAndBaseType() {
    if (byBenchmarkTestAndBaseType == null) {
      byBenchmarkTestAndBaseType = buildByBenchmarkTestAndBaseType();
    }
    return byBenchmarkTestAndBaseType;
  }

  public static ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>>
      getByBenchmarkTestMap() {
    if (byBenchmarkTestMap == null) {
      byBenchmarkTestMap = buildByBenchmarkTestMap();
    }
    return byBenchmarkTestMap;
  }

  /**
   * A result type is listed under every key that forKey reports for it. Per key, the list keeps
   * the order of values() because the outer loop walks constants in that order.
   */
  private static ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>>
      buildByBenchmarkTestAndBaseType() {
    HashMap<BenchmarkTestAndBaseTypeKey, ArrayList<ResultType>> builder = new HashMap<>();
    for (ResultType resultType : ResultType.values()) {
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
      byTestAndTypeAndPresetBuilder.put(entry.getKey(), ImmutableList.copyOf(entry.getValue()));
    }
    return byTestAndTypeAndPresetBuilder.build();
  }


  /**
   * Maps each result type whose base type has an unknown-preset variant to the result types that
   * use that variant and have exactly the same set of test families.
   */
  private static ImmutableMultimap<ResultType, ResultType>
      buildFromSuperficialPresetToUnknownPreset() {
    ImmutableMultimap.Builder<ResultType, ResultType> builder = new ImmutableMultimap.Builder<>();

    for (ResultType scoreFrom : ResultType.values()) {
      int found = 0;
      ResultBaseType baseTypeFrom = scoreFrom.resultBaseType;
      if (baseTypeFrom.hasUnknownPresetVariant()) {
        ResultBaseType noPresetBaseType = baseTypeFrom.getUnknownPresetVariant();
        for (ResultType scoreTo : ResultType.values()) {
          ResultBaseType baseTypeTo = scoreTo.resultBaseType;
          if (baseTypeTo == noPresetBaseType) {
            if (scoreFrom.getBenchmarkTests().equals(scoreTo.getBenchmarkTests())) {
              builder.put(scoreFrom, scoreTo);
              found++;
            }
          }
        }
      }
      // The zero-match case falls through here, so a type without an unknown-preset counterpart
      // simply gets no entry; only two or more counterparts with the same test families throw.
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
    HashMap<String, ResultType> check = new HashMap<>();

    for (ResultType score : ResultType.values()) {
      String shortName = score.getShortName();
      // Checked by hand so the error names both clashing constants; the builder alone would fail
      // at build() with a less specific message.
      if (check.containsKey(shortName)) {
        throw new RuntimeException(
            "Duplicate short name " + shortName + " " + score + " " + check.get(shortName));
      }
      check.put(shortName, score);
      builder.put(shortName, score);
    }
    return builder.build();
  }

  /**
   * Groups result types under every test-family and preset pair they support, so one type can
   * appear under several keys. The map's key order follows HashMap iteration, not declaration
   * order.
   */
  private static ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>> buildByBenchmarkTestMap
      () {
    HashMap<TestAndPresetKey, ImmutableList.Builder<ResultType>> byTypeBuilder = new HashMap<>();

    for (ResultType resultType : ResultType.values()) {
      for (TestAndPresetType tap : resultType.getTestAndPresetTypes()) {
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

  /**
   * Reuses getByBenchmarkTestMap, so it has the same keys; within each key the types are grouped
   * by score level.
   */
  private static ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
      buildResultTypesByLevelMultimap() {
    ImmutableMap<TestAndPresetKey, ImmutableList<ResultType>> map = getByBenchmarkTestMap();

    ImmutableMap.Builder<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
        outerBuilder =
        new ImmutableMap.Builder<>();

    for (Map.Entry<TestAndPresetKey, ImmutableList<ResultType>> outerEntry : map.entrySet()) {
      ImmutableMultimap.Builder<ResultLevelType, ResultType> innerBuilder =
          new ImmutableMultimap.Builder<>();
      for (ResultType resultType : outerEntry.getValue()) {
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

    // ImmutableMap.Builder.build() throws on duplicate keys, so two constants with the same
    // camel-case name make the first call of getByCamelCaseName fail.
    for (ResultType score : ResultType.values()) {
      String name = score.getCamelCaseName();
      byCamelCaseNameBuilder.put(name, score);
      for (BenchmarkTestAndBaseTypeKey key : BenchmarkTestAndBaseTypeKey.forResultType(score)) {
        byTestAndTypeAndPresetBuilder.put(key, score);
      }
    }

    return byCamelCaseNameBuilder.build();
  }

  public ImmutableSet<BenchmarkTestFamily> getBenchmarkTests() {
    return benchmarkTestFamilies;
  }

  public String getUiName() {
    return uiName;
  }

  public String getScoreUnit() {
    return resultBaseType.getEnglishUnit();
  }

  public ImmutableSet<ResultTargetSubsystem> getScoreTargetSubsystem() {
    return resultTargetSubsystem;
  }


  /**
   * Splits the constant name on underscores, lower-cases each word in the root locale and runs it
   * through WordUtils.capitalize, then joins the words with no separator. The word INDESIGN is
   * spelled out as InDesign instead.
   */
  public String getCamelCaseName() {
    StringBuilder builder = new StringBuilder();

    for (String word : Splitter.on("_").split(name())) {
      if (word.equals("INDESIGN")) {
        word = "InDesign";
      } else {
        word = WordUtils.capitalize(word.toLowerCase(Locale.ROOT));
      }

      builder.append(word);
    }

    return builder.toString();
  }

  /**
   * Drops the capitalized preset name only when it is the exact trailing text; otherwise the full
   * camel-case name is returned unchanged.
   */
  public String getCamelCaseNameWithoutPreset() {
    String resultTypeName = getCamelCaseName();
    String presetNameSuffix = WordUtils.capitalize(this.getPreset().getName());
    String nameWithoutPreset;
    if (resultTypeName.endsWith(presetNameSuffix)) {
      nameWithoutPreset =
          resultTypeName.substring(0, resultTypeName.length() - presetNameSuffix.length());
    } else {
      nameWithoutPreset = resultTypeName;
    }
    return nameWithoutPreset;
  }


  /**
   * True if any of the families supports multiple presets; an empty family set gives false.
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
   * Lenient lookup: no match gives UNKNOWN instead of an exception, but more than one match still
   * throws.
   */
  public static ResultType findByTestTypeAndPreset(BenchmarkTestFamily test, ResultBaseType
      resultBaseType, Preset preset) {
    ResultType type;
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(test, resultBaseType, preset);
    ImmutableList<ResultType> list = findAllByTestTypeAndPreset(key);
    if (list.size() == 0) {
      type = ResultType.UNKNOWN;
    } else if (list.size() > 1) {
      throw new IllegalArgumentException("More than 1 resultType not defined for: "
          + key + " " + list);
    } else {
      type = list.get(0);
    }
    return type;
  }

  /**
   * Never returns null; a key with no result types gives an empty list.
   */
  public static ImmutableList<ResultType> findAllByTestTypeAndPreset(BenchmarkTestAndBaseTypeKey key) {
    ImmutableMap<BenchmarkTestAndBaseTypeKey, ImmutableList<ResultType>> byTestAndTypeAndPreset =
        getByBenchmarkTestAndBaseType();

    return byTestAndTypeAndPreset.containsKey(key)
        ? byTestAndTypeAndPreset.get(key)
        : ImmutableList.of();
  }

  public static ResultType getByTestTypeAndPreset(BenchmarkTestFamily test, ResultBaseType
      resultBaseType, Preset preset) {
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(test, resultBaseType, preset);
    return getByTestPresetAndBaseType(key);
  }

  public static ResultType getByTestPresetAndBaseType(
      TestAndPresetType testAndPresetType,
      ResultBaseType resultBaseType) {
    BenchmarkTestAndBaseTypeKey key =
        new BenchmarkTestAndBaseTypeKey(testAndPresetType.getBenchmarkTestFamily(),
            resultBaseType, testAndPresetType.getPreset());
    return getByTestPresetAndBaseType(key);
  }
  
  /**
   * Strict lookup: throws both when nothing matches and when the key is ambiguous, so callers
   * always get exactly one type.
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

}
