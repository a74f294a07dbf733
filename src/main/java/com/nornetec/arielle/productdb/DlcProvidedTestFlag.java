package com.nornetec.arielle.productdb;

/**
 * Flags for a single test within a DLC; DlcFlag holds the flags for the whole DLC.
 */
public enum DlcProvidedTestFlag {
  /**
   * The test is especially suitable or recommended to be run with the Dlc
   */
  RECOMMENDED,
  /**
   * Not offered to the user to load, though it can be forced
   */
  HIDDEN,
  /**
   * Appears to be provided already but in reality is not.
   */
  PROMO

}
