package com.nornetec.arielle.model.device;

/**
 * Immutable class containing device OS type and version.
 *
 */
public class DeviceOs {

  public static final DeviceOs EMPTY_DEVICEOS = new DeviceOs(DeviceOsType.UNKNOWN, "");

  private final DeviceOsType osType;
  private final String osVersion;

  // Needed by reflection
  public DeviceOs() {
    osType = DeviceOsType.UNKNOWN;
    osVersion = "";
  }

  /**
   * Construct a new instance.
   *
   * @param osType Enumeration indicating the OS type.
   * @param osVersion OS version, for example "9.2"
   */
  public DeviceOs(DeviceOsType osType, String osVersion) {
    this.osType = osType;
    this.osVersion = osVersion;
  }

  public String getOsType() {
    // Returns the enum constant's name, so equals compares OS types by name.
    return osType.name();
  }

  public String getOsVersion() {
    return osVersion;
  }

  @Override
  public String toString() {
    return "DeviceOs [" + osType.name() + ", " + osVersion + "]";
  }

  /**
   * Compares the OS types and versions.
   *
   * @param another other instance to compare this one with
   * @return true if both objects have same OS type and version, otherwise false.
   */
  @Override
  public boolean equals(Object another) {
    boolean result = false;
    if (another != null && another instanceof DeviceOs) {
      DeviceOs anotherOs = ((DeviceOs) another);
      // Versions must match as exact strings, so "9.2" and "9.2.0" count as different.
      result = anotherOs.getOsType().equals(this.getOsType()) && anotherOs.getOsVersion().equals(this.osVersion);
    }
    return result;
  }

  @Override
  public int hashCode() {
    // Null fields hash to 0. The enum hash is identity-based, so this value is only stable within
    // one run.
    return ((osVersion != null ? osVersion.hashCode() : 0) * 31 + (osType != null ? osType.hashCode() : 0));
  }
}
