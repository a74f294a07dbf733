package com.nornetec.arielle.model.device;

/**
 * Operating system families of a device.
 */
public enum DeviceOsType {
  UNKNOWN,
  ANDROID,
}
