/*
 * Shared formatter instances, created once as static constants and picked by unit and precision.
 * Each SimpleDecimalFormatter takes a unit and the number of fraction digits passed to its
 * DecimalFormat, so SECONDS and MILLISECONDS each appear at two precisions.
 */
package com.nornetec.arielle.model.types.internal;

public class ResultValueFormatters {
  public final static ResultValueFormatter FPS_FORMATTER = new SimpleDecimalFormatter(Unit.FPS, 2);
  public final static ResultValueFormatter SCORE_FORMATTER = new SimpleDecimalFormatter(Unit.UNITLESS, 0);
  public final static ResultValueFormatter POINTS_FORMATTER = new SimpleDecimalFormatter(Unit.POINTS, 0);
  public final static ResultValueFormatter MB_S_FORMATTER = new SimpleDecimalFormatter(Unit.MB_S, 2);
  public final static ResultValueFormatter DRAW_CALLS_PER_S_FORMATTER = new SimpleDecimalFormatter(Unit.DCPS, 0);
  public final static ResultValueFormatter SECONDS_FORMATTER = new SimpleDecimalFormatter(Unit.SECONDS, 3);
  public final static ResultValueFormatter MILLISECONDS_FORMATTER = new SimpleDecimalFormatter(Unit.MILLISECONDS, 1);
  public final static ResultValueFormatter SECONDS_5DEC_FORMATTER = new SimpleDecimalFormatter(Unit.SECONDS, 5);
  public final static ResultValueFormatter MILLISECONDS_5DEC_FORMATTER = new SimpleDecimalFormatter(Unit.MILLISECONDS, 5);
  public final static ResultValueFormatter BYTES_PER_S_FORMATTER = new SimpleDecimalFormatter(Unit.BYTES_PER_S, 0);
  public final static ResultValueFormatter PERCENTAGE_FORMATTER = new SimpleDecimalFormatter(Unit.PERCENTAGE, 1);
  /**
   * Prints whole hours, minutes and seconds instead of a decimal number.
   */
  public final static ResultValueFormatter SECONDS_TO_HOUR_MINUTE_SECOND_FORMATTER = new SecondsToHmsFormatter();
  /**
   * Expects bytes per second and divides by 1048576 before printing, so 2097152 is formatted as 2
   * with the MB/s suffix.
   */
  public final static ResultValueFormatter BYTES_PER_S_AS_MB_S_FORMATTER = new ScalingDecimalFormatter(Unit.MB_S, 2, Scaling.BYTES_TO_MBS);
}
