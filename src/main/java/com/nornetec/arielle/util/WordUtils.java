package com.nornetec.arielle.util;

import com.google.common.base.Splitter;

import java.util.Locale;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String utility class for doing case conversions and the like.
 * <p>
 * The methods provided assumes that the strings provided may contain a mixture
 * of white space separated words and/or camel cased words. The methods include
 * utilities for capitalization of words, as well as conversion of camel case
 * names to words.
 * 
 */
public final class WordUtils {

  /**
   * Zero-width lookahead, so the split happens before each uppercase letter without consuming it.
   */
  private static final String CAMEL_CASE_SEPARATOR_REGEX = "(?=\\p{javaUpperCase})";

  /**
   * Boundaries fall before every whitespace character and between whitespace and a letter or
   * digit. "ab cd" splits into "ab", " ", "cd". A word starting with punctuation stays inside a
   * piece that begins with whitespace, so it is not capitalized.
   */
  private static final String WORD_SEPARATOR_REGEX = "(?=[\\p{Space}])|((?<=\\p{Space})(?=\\p{Alnum}))";

  private static final Pattern WORD_SEPARATOR_PATTERN = Pattern
      .compile(WORD_SEPARATOR_REGEX);

  private static final Pattern CAMEL_CASE_SEPARATOR_PATTERN = Pattern
      .compile(CAMEL_CASE_SEPARATOR_REGEX);
  
  private static final Splitter CAMEL_CASE_SPLITTER = Splitter.on(CAMEL_CASE_SEPARATOR_PATTERN);


  /**
   * Converts the first character of the input string to its corresponding
   * upper case character.
   * <p>
   * An empty input returns the input String instance.
   * 
   * @param str
   *          input string
   * @return transformed string or original string instance
   */
  public static String capitalize(final String str) {
    String result = str;
    // Throws NullPointerException for null. Only the first character changes; Locale.ROOT avoids
    // locale-specific case rules.
    if (str.length() != 0) {
      String first = str.substring(0, 1);
      String rest = str.substring(1);
      result = first.toUpperCase(Locale.ROOT) + rest;
    }
    return result;
  }

  /**
   * Converts the first character of each word separated by blank space to its
   * corresponding upper case character.
   * 
   * @param inputString
   * @return transformed string
   */
  public static String capitalizeWords(String inputString) {
    StringBuilder strBuffer = new StringBuilder();

    Matcher matcher = WORD_SEPARATOR_PATTERN.matcher(inputString);
    int prevEnd = 0;
    // Each piece runs from the previous boundary to the next one. The tail after the last boundary
    // is handled below the loop.
    while (matcher.find()) {
      MatchResult matchResult = matcher.toMatchResult();
      int nextStart = matchResult.start();
      String subStr = inputString.substring(prevEnd, nextStart);
      strBuffer.append(capitalize(subStr));
      prevEnd = nextStart;
    }
    String subStr = inputString.substring(prevEnd, inputString.length());
    strBuffer.append(capitalize(subStr));

    return strBuffer.toString();
  }

  /**
   * Takes a camel case name and converts it to a space separated series of
   * words. camelCase -> camel Case, CamelCase -> Camel Case, camel1 -> camel1,
   * 
   * 
   * @param camelCaseName
   *          The camel case name to process.
   * @return The transformed name with each word separated by whitespace.
   */
  public static String camelCaseToWords(String camelCaseName) {

    StringBuilder strBuffer = new StringBuilder();
    // Digits do not split ("camel1" stays whole), while consecutive capitals do ("ABC" gives "A B
    // C").
    Iterable<String> split = CAMEL_CASE_SPLITTER.split(camelCaseName);

    int counter = 0;
    for (String word : split) {
      if (counter > 0) {
        strBuffer.append(" ");
      }
      // Trimming drops whitespace already next to a split point, so "camel Case" keeps one space.
      strBuffer.append(word.trim());
      counter++;
    }

    return strBuffer.toString();
  }
}
