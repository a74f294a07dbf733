package com.nornetec.chops.clientmodel;

import com.nornetec.chops.model.ChopsEventSource;

/**
 * Trigger of the chops state machines. Implemented by enums, hence name().
 */
public interface ChopsTrigger {

  ChopsEventSource getEventSource();

  String name();
}
