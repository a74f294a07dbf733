package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.types.internal.BenchmarkTestAndBaseTypeKey;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.nornetec.arielle.model.types.internal.TestAndPresetKey;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Each constant ties a short name, a set of benchmark test families, a base type and a preset.
 * Lookups build their tables on first use and keep them in static caches.
 */
public enum ResultType {

  ;

  private static final ConcurrentHashMap<TestAndPresetKey, ImmutableMap<ResultBaseType, ResultType>> byTypeMapCache =
      new ConcurrentHashMap<>();
  private static final ConcurrentHashMap<ResultType, ImmutableSet<TestAndPresetType>> testAndPresetTypesCache =
      new ConcurrentHashMap<>();

  private static final ConcurrentHashMap<String, ResultType> byJavaConstantName =
      new ConcurrentHashMap<>();

  private static volatile ImmutableMap<String, ResultType> byCamelCaseName;

  /**
   * Any run of characters other than lowercase letters, digits, '.' and '+' collapses into one
   * '+'. Example: "pcm8 x" becomes "pcm8+x".
   */
  private static final Pattern urlNameCleanupPattern = Pattern.compile("[^a-z0-9.+]+");

  private final String shortName;
  private final ImmutableSet<BenchmarkTestFamily> benchmarkTestFamilies;
  private final ResultBaseType resultBaseType;
  private final Preset preset;

  /**
   * UNKNOWN expands to every preset the test declares. DEFAULT uses the test's DEFAULT entry if
   * find returns one, else it also expands to all presets. Any other preset maps one to one.
   */
  private static ImmutableSet<TestAndPresetType> getTestAndPresetTypes(ResultType resultType) {
    ImmutableSet.Builder<TestAndPresetType> builder = ImmutableSet.builder();
    try {
      Preset thisPreset = resultType.preset;
      for (BenchmarkTestFamily test : resultType.getBenchmarkTests()) {
        if (thisPreset == Preset.UNKNOWN) {
          for (Preset preset : test.getPresets()) {
            builder.add(TestAndPresetType.get(test, preset));
          }
        } else if (thisPreset == Preset.DEFAULT) {
          TestAndPresetType found = TestAndPresetType.find(test, thisPreset);
          if (found == null) {
            for (Preset preset : test.getPresets()) {
              builder.add(TestAndPresetType.get(test, preset));
            }
          } else {
            builder.add(found);
          }
        } else {
          builder.add(TestAndPresetType.get(test, thisPreset));
        }
      }
    } catch (Exception e) {
      // Wraps any failure so the message names the result type being resolved.
      throw new RuntimeException("getTestAndPresetTypes for " + resultType, e);
    }
    return builder.build();
  }

  /**
   * Looks up a score by Java constant name. Returns UNKNOWN if no constant has that name.
   */
  public static ResultType getByJavaConstantName(String javaConstantName) {
    // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException here.
    ResultType cached = byJavaConstantName.get(javaConstantName);
    if (cached == null) {
      for (ResultType iterating : values()) {
        if (iterating.name().equals(javaConstantName)) {
          byJavaConstantName.putIfAbsent(javaConstantName, iterating);
          cached = iterating;
          break;
        }
      }
      // Misses are not cached, so each lookup of an unknown name scans all constants again.
      if (cached == null) {
        cached = ResultType.UNKNOWN;
      }
    }
    return cached;
  }

  public static ResultType getByCamelCaseName(String camelCaseName) {
    ImmutableMap<String, ResultType> byCamelCaseName = getByCamelCaseName();
    // Unknown names yield UNKNOWN. Use getByCamelCaseNameOrThrow to fail instead.
    return byCamelCaseName.containsKey(camelCaseName)
        ? byCamelCaseName.get(camelCaseName)
        : ResultType.UNKNOWN;
  }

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

  private static ImmutableMap<ResultBaseType, ResultType> buildByBaseTypeMap(
      TestAndPresetKey key) {
    ImmutableMap.Builder<ResultBaseType, ResultType> innerMapBuilder =
        new ImmutableMap.Builder<>();
    for (ResultType resultType : getByTestAndPreset(key)) {
      // Base types that may occur more than once in a single test can't serve as unique keys.
      if (!resultType.getResultBaseType().isNotUniqueInSingleTest()) {
        innerMapBuilder.put(resultType.getResultBaseType(), resultType);
      }
    }
    return innerMapBuilder.build();
  }

  public static ImmutableMap<ResultBaseType, ResultType> getByTestAndPresetAsBaseTypeMap(
      BenchmarkTestFamily bmTest, Preset preset) {
    TestAndPresetKey key = new TestAndPresetKey(bmTest, preset);
    return getByBenchmarkTestAsBaseTypeMap(key);
  }

  public static ImmutableMultimap<ResultLevelType, ResultType> getResultTypesByLevelMap(
      BenchmarkTestFamily bmTestType, Preset preset) {
    TestAndPresetKey key = new TestAndPresetKey(bmTestType, preset);
    return getResultTypesByLevelMultimap(key);
  }

  private static ImmutableMultimap<ResultLevelType, ResultType> getResultTypesByLevelMultimap(
      TestAndPresetKey key) {
    ImmutableMap<TestAndPresetKey, ImmutableMultimap<ResultLevelType, ResultType>>
        resultTypesByLevelMultimap = getResultTypesByLevelMultimap();
    ImmutableMultimap<ResultLevelType, ResultType> result = resultTypesByLevelMultimap.get(key);
    // A test and preset with no scores gives an empty multimap, so callers get an empty
    // collection, never null.
    if (result == null) {
      result = ImmutableMultimap.of();
    }
    return result;
  }

  public static ImmutableCollection<ResultType> getByTestAndPreset(TestAndPresetKey key) {
    return getResultTypesByLevelMultimap(key).values();
  }

  public static ImmutableCollection<ResultType> getByTestAndPreset(
      BenchmarkTestFamily bmTest, Preset preset) {
    TestAndPresetKey key = new TestAndPresetKey(bmTest, preset);
    return getResultTypesByLevelMultimap(key).values();
  }

  public ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
    // Check-then-put is not atomic. Concurrent first calls may both compute the set, but
    // putIfAbsent keeps the first, and every caller reads the stored value.
    if (!testAndPresetTypesCache.containsKey(this)) {
      testAndPresetTypesCache.putIfAbsent(this, getTestAndPresetTypes(this));
    }
    return testAndPresetTypesCache.get(this);
  }

  /** Returns the scores of the given test and preset, mapped by their base type. */
  public static ImmutableMap<ResultBaseType, ResultType> getByBenchmarkTestAsBaseTypeMap(
      TestAndPresetKey key) {
    // Same race as the test-and-preset cache. The map may be built twice, but only the first one
    // stored is returned.
    if (!byTypeMapCache.containsKey(key)) {
      byTypeMapCache.putIfAbsent(key, buildByBaseTypeMap(key));
    }
    return byTypeMapCache.get(key);
  }

  public ResultLevelType getScoreLevel() {
    return getResultBaseType().getScoreLevel();
  }

  public String getEnglishUnit() {
    return getResultBaseType().getEnglishUnit();
  }

  /**
   * Maps a ResultType to the corresponding one with the same base type in the given test family
   * and preset.
   */
  public static ResultType changePreset(
      BenchmarkTestFamily testFamily, ResultType inputScore, Preset preset) {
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
    // A score moves only when the target preset differs from its own. For a custom target, it
    // moves only if its base type requires a custom preset. Example: a DEFAULT score whose base
    // type does not require custom, asked for CUSTOM, comes back unchanged.
    if ((inputScore.isCustomPresetRequired() || !preset.isCustom())
        && inputScore.getPreset() != preset) {
      BenchmarkTestAndBaseTypeKey key =
          new BenchmarkTestAndBaseTypeKey(testFamily, inputScore.getResultBaseType(), preset);
      // The base type must pick out exactly one score for the test and preset. Zero or several
      // matches throw rather than guess.
      ImmutableList<ResultType> replacement = findAllByTestTypeAndPreset(key);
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
      inputScore = replacement.get(0);
    }
    return inputScore;
  }

  /**
   * Unlike changePreset, there is no custom or equal-preset check, and no match returns the input
   * unchanged. The test must still be one of the score's tests, and several matches still throw.
   */
  public static ResultType tryChangePreset(
      BenchmarkTestFamily test, ResultType inputScore, Preset preset) {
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
    // If the score has no tests, next() throws NoSuchElementException.
    BenchmarkTestFamily anyTest = inputResultType.getBenchmarkTests().iterator().next();
    return changePreset(anyTest, inputResultType, Preset.CUSTOM);
  }

  public static boolean isDependentOn(
      BenchmarkTestFamily test, ResultTargetSubsystem subsystem) {
    // Uses the test's default preset. It throws IllegalArgumentException unless exactly one
    // overall score exists there.
    ResultType score = getSingleScore(test, ResultLevelType.OVERALL);
    return score.getScoreTargetSubsystem().contains(subsystem);
  }

  public static ResultType getSingleScore(
      BenchmarkTestFamily test, Preset preset, ResultLevelType level) {
    // Scans every constant on each call. Nothing is cached.
    ArrayList<ResultType> candidates = new ArrayList<>();
    for (ResultType type : values()) {
      if (type.getBenchmarkTests().contains(test)
          && type.getPreset() == preset
          && type.getScoreLevel() == level) {
        candidates.add(type);
      }
    }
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
    return getSingleScore(test, test.getDefaultPreset(), level);
  }

  public String getShortName() {
    return shortName;
  }

  public static ResultType getByShortName(String shortName) {
    // Unlike the camel-case lookup, an unknown short name throws instead of returning UNKNOWN.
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
    return resultBaseType.getScoreTargetSubsystems();
  }

  private static String doUrlNameCleanup(String input) {
    return urlNameCleanupPattern.matcher(input.toLowerCase(Locale.ROOT)).replaceAll("+");
  }

  public String getUrlName() {
    String s;
    // These names are built from the constant name itself rather than from the test and UI names.
    if (name().startsWith("PCMA_")
        || name().startsWith("PCM8_") || name().startsWith("PCM85_")) {
      ImmutableList<String> split = ImmutableList.copyOf(Splitter.on("_").split(name()));
      // The trailing part is dropped only when it equals the preset's constant name. Example:
      // PCM8_X_Y with preset Y gives "pcm8 x".
      if (isMultiplePresetsSupported()
          && split.get(split.size() - 1).equals(preset.name())) {
        split = split.subList(0, split.size() - 1);
      }
      ImmutableList.Builder<String> lowerCasedBuilder = ImmutableList.builder();
      for (String word : split) {
        lowerCasedBuilder.add(word.toLowerCase(Locale.ROOT));
      }
      String name = Joiner.on(" ").join(lowerCasedBuilder.build());
      // DEFAULT and UNKNOWN presets add no suffix. Others append "+<name>+preset" before cleanup.
      if (preset != Preset.DEFAULT && preset != Preset.UNKNOWN) {
        name += "+" + preset.getName() + "+preset";
      }
      s = doUrlNameCleanup(name);
    } else {
      // Throws IllegalStateException if the score belongs to more than one test family.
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
    return benchmarkTestFamilies.size() == 1;
  }

  public boolean isDependentOn(ResultTargetSubsystem subsystem) {
    return getScoreTargetSubsystem().contains(subsystem);
  }

  /**
   * Maps the score to the version that has its superficial preset removed. If no such mapping
   * exists, the score is returned unchanged.
   */
  public ResultType withSuperficialPresetRemoved() {
    ResultType type = this;
    ImmutableCollection<ResultType> shouldBe1 =
        getFromSuperficialPresetToUnknownPreset().get(this);
    if (shouldBe1.size() != 0) {
      // Several targets mean the mapping is ambiguous. That counts as a broken definition, not a
      // caller error.
      if (shouldBe1.size() != 1) {
        throw new IllegalStateException("No unique mapping for " + this + " got " + shouldBe1);
      }
      type = shouldBe1.iterator().next();
    }
    return type;
  }

  public ImmutableSet<ResultType> withSpecificPresets() {
    // The inverse collects every specific-preset score that maps to this one. If there are none,
    // the result is just this score.
    ImmutableMultimap<ResultType, ResultType> inverse =
        getFromSuperficialPresetToUnknownPreset().inverse();
    ImmutableCollection<ResultType> result = inverse.get(this);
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
    // An absent level gives an empty collection, not null.
    return getResultTypesByLevelMap(bmTestType, preset).get(level);
  }

  public TestAndPresetType pickSingleTestAndPreseType() {
    ImmutableSet<TestAndPresetType> testAndPresetTypes = getTestAndPresetTypes();
    // Exactly one test and preset pair is required. A score spanning several tests or presets
    // throws IllegalStateException.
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
    return preset.isCustom();
  }

  public static ImmutableCollection<ResultType> getByTestAndPreset(TestAndPresetType tap) {
    return getByTestAndPreset(new TestAndPresetKey(tap.getBenchmarkTestFamily(), tap.getPreset()));
  }

  public boolean isCustomPresetRequired() {
    return resultBaseType.isCustomPresetRequired();
  }

  public ResultValueFormatter getFormatter() {
    return resultBaseType.getFormatter();
  }
}
