package com.nornetec.arielle.model.structure;

import com.google.common.collect.ImmutableSet;

/**
 * Who decides a setting's value. The names are the "classifier" values of the product DB.
 */
public enum SettingClassifier
{
  /**
   * Fixed by the test definition.
   */
  CONSTANT_FOR_WORKLOAD,
  /**
   * Filled in by the application from the device it runs on.
   */
  DEPENDS_ON_HW_INTERNAL,
  /**
   * The user may change it; a changed value makes the run a custom one.
   */
  USER_CHANGEABLE;

  /**
   * Classifiers whose settings keep their default value in a run that is not custom.
   */
  public static final ImmutableSet<SettingClassifier> NEVER_IN_NON_CUSTOM_XML =
      ImmutableSet.of(USER_CHANGEABLE);
}
