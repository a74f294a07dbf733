package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.systeminfo.SystemInfo;

/**
 * Default implementation of MobileSystemInfo
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileSystemInfoImpl implements MobileSystemInfo {

  /**
   * Holds the empty classifier, identifier and OS but no system data, so getSystemData returns
   * null on it.
   */
  public static final MobileSystemInfo EMPTY_SYSTEMINFO =
      new MobileSystemInfoImpl(DeviceClassifier.EMPTY_CLASSIFIER,
          DeviceIdentifier.EMPTY_IDENTIFIER, DeviceOs.EMPTY_DEVICEOS, null);

  private final DeviceClassifier deviceClassifier;
  private final DeviceIdentifier deviceIdentifier;
  private final DeviceOs deviceOs;
  private final SystemInfo systemData;

  // Needed by reflection
  public MobileSystemInfoImpl() {
    // All fields stay null here, unlike in EMPTY_SYSTEMINFO. equals and hashCode accept null
    // fields.
    deviceClassifier = null;
    deviceIdentifier = null;
    deviceOs = null;
    systemData = null;
  }

  /**
   * Constructs new instance.
   *
   * @param deviceClassifier device classifier data
   * @param deviceIdentifier device identifier data
   * @param deviceOs device OS type and version information
   * @param systemData system information
   */
  public MobileSystemInfoImpl(DeviceClassifier deviceClassifier,
      DeviceIdentifier deviceIdentifier, DeviceOs deviceOs, SystemInfo systemData) {
    this.deviceClassifier = deviceClassifier;
    this.deviceIdentifier = deviceIdentifier;
    this.deviceOs = deviceOs;
    this.systemData = systemData;
  }

  @Override
  public DeviceClassifier getDeviceClassifier() {
    return this.deviceClassifier;
  }

  @Override
  public DeviceIdentifier getDeviceIdentifier() {
    return this.deviceIdentifier;
  }

  @Override
  public DeviceOs getDeviceOs() {
    return this.deviceOs;
  }

  @Override
  public SystemInfo getSystemData() {
    return systemData;
  }

  @Override
  public String toString() {
    return "MobileSystemInfoImpl [" + deviceClassifier + ", " + deviceIdentifier + ", " + deviceOs
      + "]";
  }

  /**
   * Compares the device classifiers, identifiers, OS data and system data. Fields can be null.
   *
   * @param o instance to compare this with
   * @return true if both instances have same classifier, identifier, OS and system data, otherwise
   * false.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class must match, so an instance never equals a subclass instance or another
    // MobileSystemInfo implementation.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    MobileSystemInfoImpl that = (MobileSystemInfoImpl) o;

    if (deviceClassifier != null ? !deviceClassifier.equals(that.deviceClassifier)
        : that.deviceClassifier != null) {
      return false;
    }
    if (deviceIdentifier != null ? !deviceIdentifier.equals(that.deviceIdentifier)
        : that.deviceIdentifier != null) {
      return false;
    }
    if (deviceOs != null ? !deviceOs.equals(that.deviceOs) : that.deviceOs != null) {
      return false;
    }
    // System data equality is left to SystemInfo.equals. Two nulls count as equal.
    return systemData != null ? systemData.equals(that.systemData) : that.systemData == null;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields that equals compares, each null counting as 0, so equal
    // instances get equal hashes.
    int result = deviceClassifier != null ? deviceClassifier.hashCode() : 0;
    result = 31 * result + (deviceIdentifier != null ? deviceIdentifier.hashCode() : 0);
    result = 31 * result + (deviceOs != null ? deviceOs.hashCode() : 0);
    result = 31 * result + (systemData != null ? systemData.hashCode() : 0);
    return result;
  }
}
