package com.nornetec.arielle.productdb;

/**
 * Describes various DLC states.
 */
public enum DlcFlag {
  /**
   * Installed automatically
   */
  ONLINE_AUTOINSTALL,
  /**
   * Must be sideloaded, but installed automatically once present
   */
  SIDELOADABLE_AUTOINSTALL,
  /**
   * Not offered to the user to load, though it can be forced
   */
  HIDDEN,
  /**
   * Appears to be released already but in reality has not reached the user base yet
   */
  PROMO
}
