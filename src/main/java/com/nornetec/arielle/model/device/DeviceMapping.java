package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.primitives.Ints;

/**
 * Immutable data class for device mapping data.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceMapping {

  private final long mappingId;
  private final long deviceId;

  // Needed by reflection
  public DeviceMapping() {
    mappingId = 0L;
    deviceId = 0L;
  }


  public DeviceMapping(long deviceId, long mappingId) {
    this.deviceId = deviceId;
    this.mappingId = mappingId;
  }

  public long getDeviceId() {
    return deviceId;
  }

  public long getMappingId() {
    return mappingId;
  }

  @Override
  public boolean equals(Object object) {
    return object != null && object instanceof DeviceMapping ? deviceId == ((DeviceMapping) object)
        .getDeviceId() && mappingId == ((DeviceMapping) object).getMappingId() : false;
  }

  @Override
  public int hashCode() {
    // checkedCast throws IllegalArgumentException when an id is outside the int range, so both ids
    // must fit in an int for hashing to work. Example: deviceId 5 and mappingId 2 give 5 + 2 * 31
    // = 67.
    return Ints.checkedCast(deviceId) + Ints.checkedCast(mappingId) * 31;
  }

  @Override
  public String toString() {
    return "DeviceMapping [deviceId=" + deviceId + ", mappingId=" + mappingId + "]";
  }
}
