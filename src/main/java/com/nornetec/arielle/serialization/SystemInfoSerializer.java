package com.nornetec.arielle.serialization;

import com.nornetec.arielle.model.device.MobileSystemInfo;

/**
 * Mobile system info as JSON. Failures give null rather than an exception.
 */
public interface SystemInfoSerializer {

    MobileSystemInfo deserialize(String jsonString);

    MobileSystemInfo deserialize(byte[] jsonBytes);

    String serialize(MobileSystemInfo systemInfo);
}
