package com.nornetec.arielle.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Utility class for formatting dates and their subclasses to and from strings.
 */
public final class DateTimeConverter {

  /**
   * Formatter thread-safe, and predefined to the following pattern: <tt>yyyy-MM-dd'T'HH:mm:ss.SSSZZ</tt>
   */
  private static final DateTimeFormatter FORMATTER = ISODateTimeFormat.dateTime().withZoneUTC();
  
  /**
   * The parsed value is in UTC whatever offset the string carried.
   */
  public static DateTime deserialize(String dateTime) {
    return DateTime.parse(dateTime, FORMATTER);
  }

  /**
   * A value from another zone is shifted to UTC before printing.
   */
  public static String serialize(DateTime dateTime) {
    return dateTime.toString(FORMATTER);
  }
}
