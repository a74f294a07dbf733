package com.nornetec.arielle.model.device;

import com.nornetec.arielle.model.systeminfo.SystemInfo;

/**
 * What a result package tells of the mobile device it was run on.
 */
public interface MobileSystemInfo {

  DeviceClassifier getDeviceClassifier();

  DeviceIdentifier getDeviceIdentifier();

  DeviceOs getDeviceOs();

  SystemInfo getSystemData();
}
