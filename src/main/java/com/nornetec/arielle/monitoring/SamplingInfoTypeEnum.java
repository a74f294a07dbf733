package com.nornetec.arielle.monitoring;

/**
 * How a monitoring series was sampled: at a fixed interval, with a sleep between samples, at
 * events, or unknown.
 */
public enum SamplingInfoTypeEnum {
  INTERVAL,
  SLEEP,
  EVENT,
  UNKNOWN
}
