package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
    // Each id is folded into an int with Long.hashCode, so any long id can be hashed. Example:
    // deviceId 5 and mappingId 2 give 5 + 2 * 31
    // = 67.
    return Long.hashCode(deviceId) + Long.hashCode(mappingId) * 31;
  }

  @Override
  public String toString() {
    return "DeviceMapping [deviceId=" + deviceId + ", mappingId=" + mappingId + "]";
  }
}
