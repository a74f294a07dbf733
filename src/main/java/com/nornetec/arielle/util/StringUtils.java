/*
 * Provides null-tolerant string helpers: emptiness tests, printing null as the text "null", and
 * joining. Every join overload forwards to the List form with a skip offset and a count.
 */
package com.nornetec.arielle.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class StringUtils {
  public static boolean isNotEmpty(String s) {
    return s != null && s.length() > 0;
  }

  public static boolean isEmptyOrNull(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Gives the element count as text, or the literal "null" for a null collection, which suits log
   * messages.
   */
  public static <T> String countOrNull(Collection<T> collection) {
    return collection == null ? "null" : String.valueOf(collection.size());
  }

  public static String nullOrToString(Object object) {
    return object == null ? "null" : object.toString();
  }

  public static String join(String separator, String[] pieces) {
    return join(separator, pieces, 0);
  }

  public static String join(String separator, String[] pieces, int skip) {
    return join(separator, Arrays.asList(pieces), skip);
  }

  public static String join(String separator, String[] pieces, int skip, int count) {
    return join(separator, Arrays.asList(pieces), skip, count);
  }

  public static String join(String separator, List<String> pieces) {
    return join(separator, pieces, 0);
  }

  public static String join(String separator, List<String> pieces, int skip) {
    // Joins everything after skip; if skip exceeds the size, count is negative and the result is
    // empty.
    return join(separator, pieces, skip, pieces.size() - skip);
  }

  /**
   * Takes count pieces starting at index skip; for example join(",", [a,b,c,d], 1, 2) gives "b,c".
   * A skip at or past the end, or a count of zero or less, gives "". A skip + count beyond the
   * list size throws IndexOutOfBoundsException from get.
   */
  public static String join(String separator, List<String> pieces, int skip, int count) {
    final StringBuilder out = new StringBuilder();
    if (pieces.size() > skip && count > 0) {
      out.append(pieces.get(skip));
      for (int i = skip + 1; i < skip + count; i++) {
        out.append(separator);
        out.append(pieces.get(i));
      }
    }
    return out.toString();
  }
}
