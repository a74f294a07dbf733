/*
 * Describes how a series was sampled as INTERVAL, SLEEP, EVENT or UNKNOWN, with an interval in
 * milliseconds where it applies, and round-trips through a short text code. The public
 * constructors check that only INTERVAL and SLEEP are built with an interval, and the string
 * constructor parses the code that toString produces.
 */
package com.nornetec.arielle.monitoring;

public class SamplingInfo {
  public final int intervalMs;
  public final SamplingInfoTypeEnum type;

  public SamplingInfo(int intervalMs) {
    // A bare interval always means INTERVAL.
    this(SamplingInfoTypeEnum.INTERVAL, intervalMs, true);
  }

  public SamplingInfo(SamplingInfoTypeEnum type) {
    this(type, 0, true);
    if (type == SamplingInfoTypeEnum.INTERVAL || type == SamplingInfoTypeEnum.SLEEP) {
      throw new IllegalArgumentException("Wrong constructor for using SamplingInfoTypeEnum.INTERVAL or SLEEP");
    }
  }

  public SamplingInfo(SamplingInfoTypeEnum type, int intervalMs) {
    this(type, intervalMs, true);
    if (type != SamplingInfoTypeEnum.INTERVAL && type != SamplingInfoTypeEnum.SLEEP) {
      throw new IllegalArgumentException("Wrong constructor for type " + type);
    }
  }

  private SamplingInfo(SamplingInfoTypeEnum type, int intervalMs, boolean setApartFromOtherConstructors) {
    this.intervalMs = intervalMs;
    this.type = type;
  }

  public SamplingInfo(String parse) {
    // Null or empty text gives UNKNOWN with 0 ms, matching the empty string toString writes for
    // UNKNOWN.
    if (parse == null || parse.length() == 0) {
      this.type = SamplingInfoTypeEnum.UNKNOWN;
      this.intervalMs = 0;
    } else {
      switch (parse.charAt(0)) {
        // The first letter picks the type and the rest is the interval, e.g. "I500" gives INTERVAL
        // with 500 ms and "S20" gives SLEEP with 20. A missing or non-numeric number makes
        // parseInt throw.
        case 'I':
          this.type = SamplingInfoTypeEnum.INTERVAL;
          this.intervalMs = Integer.parseInt(parse.substring(1));
          break;
        case 'S':
          this.type = SamplingInfoTypeEnum.SLEEP;
          this.intervalMs = Integer.parseInt(parse.substring(1));
          break;
        case 'E':
          this.type = SamplingInfoTypeEnum.EVENT;
          this.intervalMs = 0;
          break;
        default:
          throw new IllegalStateException("Unknown SamplingInfoType " + parse);
      }
    }
  }

  public String toString() {
    String s;
    switch (type) {
      case SLEEP:
        s = "S" + intervalMs;
        break;
      case INTERVAL:
        s = "I" + intervalMs;
        break;
      // EVENT writes only "E", so its interval is not kept; the string constructor sets it to 0.
      case EVENT:
        s = "E";
        break;
      case UNKNOWN:
        s = "";
        break;
      default:
        throw new IllegalStateException("Unknown SamplingInfoType " + type);
    }
    return  s;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SamplingInfo that = (SamplingInfo) o;
    if (intervalMs != that.intervalMs) return false;
    if (type != that.type) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = type != null ? type.hashCode() : 0;
    result = 31 * result + intervalMs;
    return result;
  }
}
