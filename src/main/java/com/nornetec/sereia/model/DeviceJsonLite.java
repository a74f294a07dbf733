package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Device read by DeviceJsonLiteDeserializer. Read with the default bean deserializer, so a
 * deserializer bound to DeviceJson does not recurse into it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = JsonDeserializer.None.class)
public class DeviceJsonLite extends DeviceJson {

	public DeviceJsonLite() {
	}
}
