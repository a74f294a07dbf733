/*
 * Turns ResultType values into readable UI names and XML element names. getXmlExportName drives
 * the pipeline: getUiName picks a base name from a patched-name table, the workload type or the
 * result type itself, optionally adds a prefix, and normalizes product spellings with
 * sanitizeUiName. sanitizeUiNameForXmlElementName then reduces that name to one letter-led token,
 * and tuneXmlExportNameProductPrefix fixes the product prefix on the token. The compiled patterns
 * are static and shared by all calls.
 */
package com.nornetec.arielle.util;

import static com.nornetec.arielle.model.types.ResultType.*;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.ResultTypeMapping;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.google.common.collect.ImmutableMap;

import java.util.regex.Pattern;

public class ExportUtil {
  /**
   * Regex sources; each is compiled once into the matching pattern below, and only the compiled
   * forms are used in this class.
   */
  public static final String REMOVE_LEADING_NON_LETTER_REGEX =
      "^[^\\p{Alpha}]+";
  /**
   * Matches any run of one or more whitespace characters, so replacing with a space collapses each
   * run to one space.
   */
  public static final String REMOVE_MULTIPLE_SPACES_REGEX = "\\s{1,}";
  public static final String REMOVE_SPACES_REGEX = "\\s+";
  public static final String REPLACE_NON_ALNUM_WITH_SPACE_REGEX =
      "[^\\p{Alnum}]+";
  /**
   * A run of question marks is replaced as one match, so "??" turns into a single "Unknown".
   */
  public static final String REPLACE_WITH_UNKNOWN_REGEX = "\\?+";
  public static final Pattern REMOVE_SPACES_PATTERN = Pattern
      .compile(REMOVE_SPACES_REGEX);
  public static final Pattern REMOVE_MULTIPLE_SPACES_PATTERN = Pattern
      .compile(REMOVE_MULTIPLE_SPACES_REGEX);
  public static final Pattern REPLACE_WITH_UNKNOWN_PATTERN = Pattern
      .compile(REPLACE_WITH_UNKNOWN_REGEX);
  public static final Pattern REPLACE_NON_ALNUM_WITH_SPACE_PATTERN = Pattern
      .compile(REPLACE_NON_ALNUM_WITH_SPACE_REGEX);
  /**
   * XML element names may not begin with a digit or punctuation, so any leading run of non-letters
   * is stripped; "3DMark" loses its "3".
   */
  public static final Pattern REMOVE_LEADING_NON_LETTER_PATTERN = Pattern
      .compile
          (REMOVE_LEADING_NON_LETTER_REGEX);
  public static final Pattern INDESIGN_PATTERN = Pattern
      .compile("(?i)in\\s?design");
  /**
   * The lookahead rejects "pcm" followed by "a", so "Pcma" and an already expanded "PCMark" are
   * left alone, while a bare "pcm" or the "Pcm" in "Pcm7" is expanded.
   */
  public static final Pattern PCMARK_PATTERN = Pattern
      .compile("(?i)(?!pcma)pcm(ark)?");
  /**
   * Matches "pcm" or "pcmark", optional spaces and an 8, so "pcm8" and "PCMark  8" both become
   * "PCMark 8".
   */
  public static final Pattern PCMARK8_PATTERN = Pattern
      .compile("(?i)pcm(ark)?\\s*8");
  public static final Pattern PCMARK_VANTAGE_PATTERN = Pattern
      .compile("(?i)pcm(ark)?\\s*v(antage)?");
  /**
   * The longer alternative is tried first, so "3dmark" is replaced whole and does not become
   * "3DMarkark".
   */
  public static final Pattern DMARK_PATTERN = Pattern
      .compile("(?i)(3dmark)|(3dm)");
  public static final Pattern OPENCL_PATTERN = Pattern
      .compile("(?i)open\\s?cl");
  /**
   * Allows space, because camelCase is made into words before being processed
   */
  public static final Pattern SPECIAL_CHAR_PATTERN = Pattern
      .compile("[^A-Za-z0-9 ]\\s*");

  /**
   * Overrides used by getUiName when its map argument is null; a result type found here takes its
   * name from this table instead of from its workload type or its own name. Guava's builder
   * rejects a repeated key when built.
   */
  static final ImmutableMap<ResultType, String> PATCHED_RESULT_UI_NAMES = new ImmutableMap.Builder<ResultType, String>()
      .put(PCM85_CREATIVE_SCORE_CONVENTIONAL, "Creative 2.0 Score Conventional")
      .put(PCM85_CREATIVE_BATTERY_SCORE_CONVENTIONAL,
           "Creative 2.0 Battery Score Conventional")
      .put(PCM85_CREATIVE_SCORE_ACCELERATED, "Creative 2.0 Score Accelerated")
      .put(PCM85_CREATIVE_BATTERY_SCORE_ACCELERATED,
           "Creative 2.0 Battery Score Accelerated")
      .put(PCM85_HOME_SCORE_CONVENTIONAL, "Home 2.0 Score Conventional")
      .put(PCM85_HOME_BATTERY_SCORE_CONVENTIONAL,
           "Home 2.0 Battery Score Conventional")
      .put(PCM85_HOME_SCORE_ACCELERATED, "Home 2.0 Score Accelerated")
      .put(PCM85_HOME_BATTERY_SCORE_ACCELERATED,
           "Home 2.0 Battery Score Accelerated")
      .put(PCM85_WORK_SCORE_CONVENTIONAL, "Work 2.0 Score Conventional")
      .put(PCM85_WORK_BATTERY_SCORE_CONVENTIONAL,
           "Work 2.0 Battery Score Conventional")
      .put(PCM85_WORK_SCORE_ACCELERATED, "Work 2.0 Score Accelerated")
      .put(PCM85_WORK_BATTERY_SCORE_ACCELERATED,
           "Work 2.0 Battery Score Accelerated")
      .put(PCM85_WORK_BATTERY_SCORE_CUSTOM, "Work 2.0 Battery Score Custom")
      .put(PCM85_CREATIVE_SCORE, "Creative 2.0 Score")
      .put(PCM85_HOME_SCORE, "Home 2.0 Score")
      .put(PCM85_WORK_SCORE, "Work 2.0 Score")
      .put(
          PCM85_CREATIVE_SCORE_CUSTOM,
          "Creative 2.0 Score Custom")
      .put(PCM85_CREATIVE_BATTERY_SCORE_CUSTOM, "Creative 2.0 Battery Score Custom")
      .put(PCM85_HOME_SCORE_CUSTOM, "Home 2.0 core Custom")
      .put(PCM85_HOME_BATTERY_SCORE_CUSTOM, "Home 2.0 Battery Score Custom")
      .put(
          PCM85_WORK_SCORE_CUSTOM,
          "Work 2.0 Score Custom")
      .put(PCM85_LIBRE_OFFICE_CALC, "Libre Office Calc")
      .put(PCM8_STORAGE_BATTLEFIELD3, "Storage - Battlefield 3")
      .put(PCM8_STORAGE_BANDWIDTH_BATTLEFIELD3, "Storage Bandwidth - Battlefield 3")
      .build();

  /**
   * Example: "Score (?)" becomes "Score (Unknown)". The brackets and their trailing spaces turn
   * into spaces, and runs of non-alphanumerics shrink to single spaces. Leading non-letters go,
   * and after WordUtils.capitalizeWords all whitespace is removed, joining the words into one
   * token.
   */
  public static String sanitizeUiNameForXmlElementName(
      String uiName) {
    // Kept unchanged for the error message, since uiName is reassigned step by step.
    String input = uiName;

    uiName = REPLACE_WITH_UNKNOWN_PATTERN.matcher(uiName)
        .replaceAll("Unknown");
    uiName = SPECIAL_CHAR_PATTERN.matcher(uiName).replaceAll(" ");
    uiName = REPLACE_NON_ALNUM_WITH_SPACE_PATTERN.matcher(
        uiName).replaceAll(" ");
    uiName = WordUtils
        .capitalizeWords(REMOVE_LEADING_NON_LETTER_PATTERN.matcher(uiName).replaceAll(""));
    uiName = REMOVE_SPACES_PATTERN.matcher(uiName).replaceAll("");

    // Input with no letters after the leading strip can reduce to nothing, which is reported
    // instead of returning an empty element name.
    if (uiName.length() == 0) {
      throw new IllegalArgumentException(
          "Nothing left after sanitizing input:"
          + input);
    }

    return uiName;
  }

  /**
   * Tries the prefix with a trailing space first so the separator goes with it: "Pcm85 Work" and
   * "Pcm85Work" both give "Work". The match is case-sensitive, and the name is returned as is when
   * neither form matches.
   */
  private static String removeMatchingPrefixAndPossibleSpace(String name,
                                                             String prefix) {
    if (name.startsWith(prefix + " ")) {
      name = name.substring((prefix + " ").length());
    } else if (name.startsWith(prefix)) {
      name = name.substring((prefix).length());
    }
    return name;
  }

  @Deprecated
  public static String removeProductPrefix(
      String nameWithPossibleProductPrefix) {
    String name = nameWithPossibleProductPrefix;

    // Each call works on the previous result, so more than one of these prefixes can be stripped
    // in turn.
    name = removeMatchingPrefixAndPossibleSpace(name, "PCMark for Android");
    name = removeMatchingPrefixAndPossibleSpace(name, "Pcma");
    name = removeMatchingPrefixAndPossibleSpace(name, "Pcm85");
    name = removeMatchingPrefixAndPossibleSpace(name, "Pcm07");
    name = removeMatchingPrefixAndPossibleSpace(name, "Pcm7");

    // remove product prefix
    for (Product product : Product.SUPPORTED) {

      // Compared case-insensitively with the short name plus a space; the first product that
      // matches ends the loop, so at most one product prefix is cut.
      String shortName = product.getShortName() + " ";
      if (name.toLowerCase().startsWith(shortName.toLowerCase())) {
        name = name.substring(shortName.length());

        break;
      } else {
        // Second try with the short name minus its first character plus a space: a short name
        // "XAB" also matches a name starting with "ab ".
        shortName = product.getShortName().substring(1) + " ";

        if (name.toLowerCase().startsWith(shortName.toLowerCase())) {
          name = name.substring(shortName.length());

          break;
        }
      }
    }

    return name;
  }

  /**
   * Tries to create a unique prefix for a result, for example "PCMark Vantage" or "3DMark
   * Fire Strike".
   *
   * @param resultType ResultType to get the prefix for.
   */
  @Deprecated
  public static String getUniquifyingPrefix(ResultType resultType) {
    // A result type that cannot yield a single test-and-preset type throws here, and any exception
    // is treated as UNKNOWN.
    TestAndPresetType tap;
    try {
      tap = resultType.pickSingleTestAndPreseType();
    } catch (Exception e) {
      tap = TestAndPresetType.UNKNOWN;
    }

    BenchmarkTestFamily family = tap.getBenchmarkTestFamily();
    // When the tap yields no known family, the result type is asked for a single family directly.
    if (family == BenchmarkTestFamily.UNKNOWN) {
      family = resultType.tryGetSingleBenchmarkTestFamily();
    }
    // Modern 3DMark families use the tap's UI name. Enum names starting "DM" use the family test
    // name plus the preset name unless the preset is DEFAULT or UNKNOWN. Everything else uses the
    // first host product's name, so the family must list at least one host product.
    if (BenchmarkTestFamily.MODERN_3DMARK_TEST.contains(
        family)) {
      return tap.getUiName();
    } else if (resultType.name().startsWith("DM")) {

      if (resultType.getPreset() != Preset.DEFAULT
          && resultType.getPreset() != Preset.UNKNOWN) {
        return family.getTestName()
               + " "
               + resultType.getPreset().getName();
      } else {
        return family.getTestName();
      }
    } else {
      return family.getHostProducts().iterator()
          .next().getName();
    }
  }

  /**
   * Tries to get a nice, human-readable UI name for the result.
   */
  @Deprecated
  public static String getUiName(boolean withUniquifyingPrefix,
                                 ResultType resultType,
                                 ImmutableMap<ResultType, String> patchedUiNames) {
    String uiName;

    // A null map selects the built-in PATCHED_RESULT_UI_NAMES table.
    if (patchedUiNames == null) {
      patchedUiNames = PATCHED_RESULT_UI_NAMES;
    }

    TestAndPresetType tap;
    try {
      tap = resultType.pickSingleTestAndPreseType();
    } catch (Exception e) {
      tap = TestAndPresetType.UNKNOWN;
    }

    // Unlike getUniquifyingPrefix, there is no fallback to the result type's own family here, so
    // the modern 3DMark checks below use only the tap's family.
    BenchmarkTestFamily family = tap.getBenchmarkTestFamily();
    // Name source order: a patched name if the map has one, else the workload type's UI name when
    // the result maps to a known workload type, else the result type's UI name or its camel-case
    // name split into words.
    if (patchedUiNames.containsKey(resultType)) {
      if (withUniquifyingPrefix) {
        // Modern 3DMark patched names get no prefix even when one is requested.
        if (BenchmarkTestFamily.MODERN_3DMARK_TEST.contains(family)) {
          uiName = sanitizeUiName(
              patchedUiNames.get(resultType));
        } else {
          uiName = sanitizeUiName(
              getUniquifyingPrefix(resultType)
              + " "
              + patchedUiNames
                  .get(resultType));
        }
      } else {
        uiName = sanitizeUiName(
            patchedUiNames.get(resultType));
      }
    } else {
      WorkloadType wlType = ResultTypeMapping
          .getWorkloadType(resultType);
      if (wlType == WorkloadType.UNKNOWN) {
        if (BenchmarkTestFamily.MODERN_3DMARK_TEST.contains(family)) {
          if (withUniquifyingPrefix) {
            uiName = sanitizeUiName(
                getUniquifyingPrefix(resultType)
                + " "
                + resultType.getUiName());
          } else {
            uiName = sanitizeUiName(
                resultType.getUiName());
          }
        } else if (resultType.name().startsWith("DM")) {
          if (withUniquifyingPrefix) {
            uiName = sanitizeUiName(
                getUniquifyingPrefix(resultType)
                + " "
                + resultType.getUiName());
          } else {
            uiName = sanitizeUiName(
                resultType.getUiName());
          }
        } else {
          // The split words either get a clean product prefix from tuneUiNameProductPrefix or have
          // any product prefix cut by removeProductPrefix.
          String nameWithPossibleProductPrefix = WordUtils
              .camelCaseToWords(
                  resultType
                      .getCamelCaseName());
          // remove product prefix
          if (withUniquifyingPrefix) {
            nameWithPossibleProductPrefix = tuneUiNameProductPrefix(resultType,
                                                                    nameWithPossibleProductPrefix);
            uiName = sanitizeUiName(
                nameWithPossibleProductPrefix);
          } else {
            String uiNameWithoutPrefix = removeProductPrefix(
                nameWithPossibleProductPrefix);
            uiName = sanitizeUiName(
                uiNameWithoutPrefix);
          }

        }

      } else {
        String uiNameWithoutProductPrefix = wlType.getUiName();
        if (withUniquifyingPrefix) {
          uiName = sanitizeUiName(
              tuneUiNameProductPrefix(resultType, uiNameWithoutProductPrefix));
        } else {
          uiName = sanitizeUiName(
              uiNameWithoutProductPrefix);
        }
      }
    }

    return uiName;
  }

  /**
   * The PCMark 8 and Vantage forms are expanded before the generic pcm rule, which then skips the
   * expanded "PCMark" through its lookahead; whitespace runs are collapsed last. Example: "pcm8
   * in design" becomes "PCMark 8 InDesign".
   */
  public static String sanitizeUiName(String uiName) {
    uiName = INDESIGN_PATTERN.matcher(uiName).replaceAll("InDesign");
    uiName = PCMARK8_PATTERN.matcher(uiName).replaceAll("PCMark 8");
    uiName = PCMARK_VANTAGE_PATTERN.matcher(uiName).replaceAll("PCMark Vantage");
    uiName = PCMARK_PATTERN.matcher(uiName).replaceAll("PCMark");
    uiName = DMARK_PATTERN.matcher(uiName).replaceAll("3DMark");
    uiName = OPENCL_PATTERN.matcher(uiName).replaceAll("OpenCL");
    uiName = REMOVE_MULTIPLE_SPACES_PATTERN.matcher(uiName).replaceAll(" ");
    return uiName;
  }

  /**
   * Example: a PCM85_ type with "Pcm85 Work Score" drops "Pcm85" and the character after it,
   * giving "PCMark 8 Work Score". Result types with none of the listed enum prefixes are returned
   * unchanged.
   */
  private static String tuneUiNameProductPrefix(ResultType resultType,
                                                String uiName) {
    String cleanPrefix;
    String possibleUglyPrefix;

    if (resultType.name().startsWith("PCM85_")) {
      cleanPrefix = "PCMark 8";
      possibleUglyPrefix = "Pcm85";
    } else if (resultType.name().startsWith("PCM8_")) {
      cleanPrefix = "PCMark 8";
      possibleUglyPrefix = "Pcm8";
    } else if (resultType.name().startsWith("PCM7_")) {
      cleanPrefix = "PCMark 7";
      possibleUglyPrefix = "Pcm7";
    } else if (resultType.name().startsWith("PCM07_")) {
      cleanPrefix = "PCMark 7";
      possibleUglyPrefix = "Pcm07";
    } else if (resultType.name().startsWith("PCMA_")) {
      cleanPrefix = "PCMark for Android";
      possibleUglyPrefix = "Pcma";
    } else {
      return uiName;
    }

    // The ugly prefix is taken to be followed by one separator character, which is cut along with
    // it.
    if (uiName.startsWith(possibleUglyPrefix)) {
      uiName = uiName
          .substring(possibleUglyPrefix.length() + 1); // remove ugly prefix
    }
    // Every branch that reaches here sets a non-empty clean prefix, so the prefix is always added.
    if (cleanPrefix.length() > 0)
      uiName = cleanPrefix + " " + uiName; // add nice prefix

    return uiName;
  }

  /**
   * Works on the spaceless XML token. A PCM85_ token already starting with "PCMark8" keeps its
   * form, because the clean prefix is added only when missing. When no branch matches, both
   * prefixes are empty and the token passes through unchanged.
   */
  private static String tuneXmlExportNameProductPrefix(ResultType resultType,
                                                       String uiName) {
    String cleanPrefix;
    String possibleUglyPrefix;

    if (resultType.name().startsWith("PCM85_")) {
      cleanPrefix = "PCMark8";
      possibleUglyPrefix = "Pcm85";
    } else if (resultType.name().startsWith("PCM7_")) {
      cleanPrefix = "PCMark7";
      possibleUglyPrefix = "Pcm7";
    } else if (resultType.name().startsWith("PCM07_")) {
      cleanPrefix = "PCMark7";
      possibleUglyPrefix = "Pcm07";
    } else if (resultType.name().startsWith("PCM8_")) {
      cleanPrefix = "PCMark8";
      possibleUglyPrefix = "Pcm7";
    } else if (resultType.name().startsWith("PCMA_")) {
      cleanPrefix = "PCMarkForAndroid";
      possibleUglyPrefix = "Pcma";
    } else if (uiName.startsWith("3DMark")) {
      cleanPrefix = "DMark";
      possibleUglyPrefix = "3DMark";
    } else if (uiName.startsWith("dm")) {
      cleanPrefix = "DMark";
      possibleUglyPrefix = "dm";
    } else {
      cleanPrefix = "";
      possibleUglyPrefix = "";
    }

    if (uiName.startsWith(possibleUglyPrefix)) {
      uiName = uiName.substring(possibleUglyPrefix.length()); // remove ugly prefix
    }
    if (cleanPrefix.length() > 0 && !uiName.startsWith(cleanPrefix))
      uiName = cleanPrefix + uiName; // add nice prefix

    return uiName;
  }

  /**
   * Chains getUiName with the uniquifying prefix, the XML sanitizer and the XML prefix tuning; the
   * sanitizer throws IllegalArgumentException when nothing usable is left.
   */
  @Deprecated
  public static String getXmlExportName(ResultType resultType,
                                        ImmutableMap<ResultType, String> patchedUiNames) {
    String uiName = getUiName(true, resultType, patchedUiNames);
    String xmlName = sanitizeUiNameForXmlElementName(uiName);
    xmlName = tuneXmlExportNameProductPrefix(resultType, xmlName);
    return xmlName;
  }
}
