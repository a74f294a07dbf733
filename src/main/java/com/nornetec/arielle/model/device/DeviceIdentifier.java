/*
 * Holds a device's board, hardware and fingerprint strings in final fields. equals, hashCode and
 * toString pass each field through getValue, so a null field and an empty field are treated alike.
 */
package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Immutable data class for device identifier data.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceIdentifier {

  private static final String EMPTY_VALUE = "";
  /**
   * Equals an instance made by the no-argument constructor, since both hold empty values in every
   * field.
   */
  public static final DeviceIdentifier EMPTY_IDENTIFIER =
      new DeviceIdentifier(EMPTY_VALUE, EMPTY_VALUE, EMPTY_VALUE);
  private final String fingerprint;
  private final String hardware;
  private final String board;

  // Needed by reflection
  public DeviceIdentifier() {
    fingerprint = EMPTY_VALUE;
    hardware = EMPTY_VALUE;
    board = EMPTY_VALUE;
  }

  /**
   * The argument order is board, hardware, fingerprint; passing them in another order builds a
   * different identifier without any error.
   */
  public DeviceIdentifier(String board, String hardware, String fingerprint) {
    this.board = board;
    this.hardware = hardware;
    this.fingerprint = fingerprint;
  }

  public String getBoard() {
    return board;
  }

  public String getHardware() {
    return hardware;
  }

  public String getFingerprint() {
    return fingerprint;
  }


  @Override
  public String toString() {
    return "DeviceIdentifier [board=" + getValue(board) + ", hardware=" + getValue(hardware)
        + ", fingerprint=" + getValue(fingerprint) + "]";
  }

  @Override
  public int hashCode() {
    // Hashes the concatenation of the normalized strings. This is consistent with equals, which
    // compares the same normalized values field by field.
    return (getValue(board) + getValue(hardware) + getValue(fingerprint)).hashCode();
  }

  @Override
  public boolean equals(Object object) {
    boolean result = false;
    if (object != null && object instanceof DeviceIdentifier) {
      DeviceIdentifier another = (DeviceIdentifier) object;
      result =
          valuesAreEqual(board, another.getBoard()) && valuesAreEqual(hardware,
              another.getHardware()) && valuesAreEqual(fingerprint, another.getFingerprint());
    }
    return result;
  }

  private boolean valuesAreEqual(String key1, String key2) {
    return getValue(key1).equals(getValue(key2));
  }

  private String getValue(String value) {
    // Normalizing here keeps equals and hashCode in step for null fields.
    return value == null ? EMPTY_VALUE : value;
  }


}
