package com.nornetec.arielle.util;

import com.google.common.base.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class DateUtils {

  /**
   * Non-ISO date format.
   */
  private static final String NORNETEC_DATE_FORMAT = "MMMMM d yyyy";

  /**
   * Creates a JDK base {@link Date} from the given parameters, in UTC timezone.
   *
   * @param year  4-digit year
   * @param month Month of year (starting from 1)
   * @param day   day of month (starting from 1)
   * @param hour  0..23
   * @param min   0..59
   * @param sec   seconds
   * @return Date-instance
   */
  public static Date getJavaUtilDateIso8601Utc(int year, int month, int day,
                                               int hour, int min,
                                               int sec) {
    // Only years 1970..2049 are accepted. Day is only checked against 1..31 and seconds not at
    // all, so Calendar's default lenient mode rolls over values such as February 31.
    Preconditions.checkArgument(year >= 1970);
    Preconditions.checkArgument(year < 2050);
    Preconditions.checkArgument(month >= 1);
    Preconditions.checkArgument(month <= 12);
    Preconditions.checkArgument(day >= 1);
    Preconditions.checkArgument(day <= 31);
    Preconditions.checkArgument(hour >= 0);
    Preconditions.checkArgument(hour < 24);
    Preconditions.checkArgument(min >= 0);
    Preconditions.checkArgument(min < 60);
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal.set(Calendar.YEAR, year);
    // Calendar months count from zero, so month 1 becomes January.
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, min);
    cal.set(Calendar.SECOND, sec);
    // Clears the milliseconds that getInstance took from the current time.
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  public static Date getJavaUtilDateEpochUtc() {
    return new Date(0l);
  }

  public static Date getJavaUtilDateMax() {
    return new Date(Long.MAX_VALUE);
  }

  /**
   * Full month name in the given locale, day without padding, then four-digit year.
   */
  public static String nornetecDateFormat(DateTime date, Locale locale) {

    return date.toString(NORNETEC_DATE_FORMAT, locale);
  }

  public static String nornetecDateFormat(Date date, Locale locale) {

    // A new formatter per call, because SimpleDateFormat is not thread-safe.
    SimpleDateFormat dateFormat = new SimpleDateFormat(NORNETEC_DATE_FORMAT, locale);
    return dateFormat.format(date);
  }
}
