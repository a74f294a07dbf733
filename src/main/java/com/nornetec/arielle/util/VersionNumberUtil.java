/*
 * Turns version strings into a fixed-width normalized form in which plain string comparison orders
 * versions. There can be up to four dot-separated parts, each left-padded with zeros to six
 * characters, and an optional whitespace-separated flavor, padded with spaces. Every normalized
 * string is 34 characters long: the four number parts and their dots take 27 characters, then a
 * space and six flavor characters follow. The comparison methods normalize both sides with the lax
 * pattern. The file-name methods swap separators and padding spaces for underscores and back.
 */
package com.nornetec.arielle.util;

import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionNumberUtil {
  private static final String FLAVOR_PADDING = " ";
  private static final String FLAVOR_SEPARATOR = " ";
  private static final int FOURTH_PART_START_INDEX = 21;
  public static final String LAX_VERSION_NUMBER_REGEX = "\\s*([^\\.\\s]{1,6})?(?:\\.([^\\.\\s]{0,6}))?(?:\\.([^\\.\\s]{0,6}))?(?:\\.([^\\.\\s]{0,6}))?(?:\\s+([^\\.\\s]{0,6}))?\\s*";
  public static final int NORMALIZED_NUMBER_LENGTH = 34;
  public static final int NORMALIZED_NUMBER_LENGTH_NO_FLAVOR = 27;
  public static final int NORMALIZED_ZERO_COUNT = 6;
  private static final String NUMBER_PADDING = "0";
  public static final String SEPARATOR = ".";
  public static final String STRICTER_VERSION_NUMBER_REGEX = "\\s*([0-9][0-9a-z]{0,4})?(?:\\.([0-9a-z]{0,5}))?(?:\\.([0-9a-z]{0,5}))?(?:\\.([0-9a-z]{0,5}))?(?:\\s+([0-9a-z]{0,5}))?\\s*";
  private static final String STRICT_VERSION_NUMBER_REGEX = "\\s*([\\p{Alnum}]{0,5})?(?:\\.([\\p{Alnum}]{0,5}))?(?:\\.([\\p{Alnum}]{0,5}))?(?:\\.([\\p{Alnum}]{0,5}))?(?:\\s+([\\p{Alnum}]{0,5}))?\\s*";
  public static final int VERSION_NUMBER_PARTS = 5;
  public static final String ZERO = "000000.000000.000000.000000";

  public static final Pattern LAX_VERSION_NUMBER_PATTERN = Pattern.compile(LAX_VERSION_NUMBER_REGEX);
  public static final Pattern STRICTER_VERSION_NUMBER_PATTERN = Pattern.compile(STRICTER_VERSION_NUMBER_REGEX);
  public static final Pattern STRICT_VERSION_NUMBER_PATTERN = Pattern.compile(STRICT_VERSION_NUMBER_REGEX);
  public static final ImmutableList<String> SEPARATOR_PER_POSITION = ImmutableList.of("", SEPARATOR, SEPARATOR, SEPARATOR, FLAVOR_SEPARATOR);
  public static final ImmutableList<String> PADDING_CHAR_PER_POSITION = ImmutableList.of(NUMBER_PADDING, NUMBER_PADDING, NUMBER_PADDING, NUMBER_PADDING, FLAVOR_PADDING);

  public static String normalizeVersionNumber(String raw) {
    return normalizeVersionNumber(raw, LAX_VERSION_NUMBER_PATTERN);
  }

  public static String normalizeVersionNumberToFileName(String raw) {
    // Padding spaces become underscores too; for example "1.2 b" gives
    // "000001_000002_000000_000000______b".
    return normalizeVersionNumber(raw, LAX_VERSION_NUMBER_PATTERN).replace(FLAVOR_SEPARATOR, "_").replace(SEPARATOR, "_");
  }

  public static String normalizedVersionNumberFromFileName(String fileNamed) {
    // Only the 34-character file-name form is accepted; any other length throws
    // IllegalArgumentException.
    if (fileNamed.length() != NORMALIZED_NUMBER_LENGTH) {
      throw new IllegalArgumentException("Version " + fileNamed + " is wrong length. Expected "
          + NORMALIZED_NUMBER_LENGTH);
    }
    // The first 27 characters hold the number parts, so only their underscores become dots. The
    // rest becomes separator and padding spaces, and trim then drops an all-space flavor, giving a
    // 27-character result when there is no flavor.
    String withoutFlavor = fileNamed.substring(0, NORMALIZED_NUMBER_LENGTH_NO_FLAVOR).replace("_", SEPARATOR);
    String flavorPart = fileNamed.substring(NORMALIZED_NUMBER_LENGTH_NO_FLAVOR, NORMALIZED_NUMBER_LENGTH)
        .replace("_", FLAVOR_SEPARATOR);
    String normalizedVersion = withoutFlavor + flavorPart;
    return normalizedVersion.trim();
  }

  private static String normalizeVersionNumber(String raw, Pattern pattern) {

    if (raw == null) {
      throw new IllegalArgumentException("Input does not look like version number: null");
    }

    // Lowercasing first makes "1.0 RC" and "1.0 rc" normalize to the same string; Locale.ROOT
    // avoids locale-specific case rules.
    raw = raw.toLowerCase(Locale.ROOT);

    Matcher m = pattern.matcher(raw);

    if (!m.matches()) {
      throw new IllegalArgumentException("Input does not look like version number: " + raw);
    }

    StringBuilder normalized = new StringBuilder();
    // An absent group is null and is padded to six zeros (or six spaces for the flavor); for
    // example "1.2" gives "000001.000002.000000.000000" followed by seven spaces.
    for (int i = 0; i < VERSION_NUMBER_PARTS; ++i) {
      normalized.append(SEPARATOR_PER_POSITION.get(i));
      padWith(normalized, m.group(i + 1), NORMALIZED_ZERO_COUNT, PADDING_CHAR_PER_POSITION.get(i));
    }

    return normalized.toString();
  }


  /**
   * Fixed width makes string order numeric for digit parts: "1.10" gives "000001.000010...", which
   * sorts above "1.9"'s "000001.000009...". Letters in a part compare by character code.
   */
  public static boolean isGreaterThan(String first, String second) {
    return normalizeVersionNumber(first).compareTo(normalizeVersionNumber(second)) > 0;
  }
  
  public static boolean fourthComponentIsGreaterThan(String first, String second) {
    return getFourthComponent(first).compareTo(getFourthComponent(second)) > 0;
  }  

  public static boolean fourthComponentIsGreaterThanOrEqual(String first, String second) {
    return getFourthComponent(first).compareTo(getFourthComponent(second)) >= 0;
  }

  public static String getFourthComponent(String first) {
    return normalizeVersionNumber(first).substring(FOURTH_PART_START_INDEX, NORMALIZED_NUMBER_LENGTH_NO_FLAVOR);
  }

  public static boolean isGreaterThanOrEqual(String first, String second) {
    return normalizeVersionNumber(first).compareTo(normalizeVersionNumber(second)) >= 0;
  }

  public static boolean isEqual(String first, String second) {
    return normalizeVersionNumber(first).equals(normalizeVersionNumber(second));
  }

  /**
   * Left-pads field to count characters with pad. A null field yields count pad characters, and a
   * field already count or more characters long is appended without padding.
   */
  static void padWith(StringBuilder builder, String field, int count, String pad) {
    int fieldLength = 0;
    if (field != null) {
      fieldLength = field.length();
    }
    for (int i = 0; i < count - fieldLength; ++i) {
      builder.append(pad);
    }
    if (field != null) {
      builder.append(field);
    }
  }

  public static boolean isVersionNumber(String version) {
    boolean isVersionNumber = false;
    if (version != null) {
      String trimmedVersion = version.trim();
      // Blank input and a lone "0" are rejected before matching, even though the optional groups
      // would let them match.
      if (trimmedVersion.length() != 0 && !trimmedVersion.equals("0")) {
        try {
          // The stricter pattern requires the first part to start with a digit. Any
          // IllegalArgumentException from normalizing is caught and turned into false.
          final String normalizedVersion = normalizeVersionNumber(version, STRICTER_VERSION_NUMBER_PATTERN);
          isVersionNumber = normalizedVersion.compareTo(ZERO) >= 0;
        } catch (IllegalArgumentException e) {
          // not a version, return false
        }
      }
    }
    return isVersionNumber;
  }
}
