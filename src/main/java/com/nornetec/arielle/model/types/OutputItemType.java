/*
 * Resolves an output item's string name to a constant by an exact, case-sensitive scan of all
 * values, returning UNKNOWN for anything unmatched, null included, so lookups never throw.
 */
package com.nornetec.arielle.model.types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum OutputItemType {

  UNKNOWN("unknown"),
  OPENCL_DEVICE("opencl_device"),
  /**
   * The lone semicolon lets new constants be appended without editing the previous line.
   */
  ;

  private static final Logger log = LoggerFactory.getLogger(OutputItemType.class);
  private final String name;

  private OutputItemType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public static OutputItemType get(String name) {
    for (OutputItemType type : values()) {
      if (type.getName().equals(name)) {
        return type;
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("InfoItemType not found with name: {}", name);
    }
    return UNKNOWN;
  }
}
