/*
 * Formats a trigger as its event source, a colon, and its name.
 */
package com.nornetec.chops.clientmodel;

public final class ChopsTriggerCommon {

  public static String toString(ChopsTrigger t) {
    return t.getEventSource() + ":" + t.name();
  }

}
