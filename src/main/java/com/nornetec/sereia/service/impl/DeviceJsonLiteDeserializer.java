/*
 * Deserializes a device JSON value as DeviceJsonLite by passing the parser's current content to
 * Jackson's own binding for that class, so code expecting a DeviceJson receives the lite subtype.
 */
package com.nornetec.sereia.service.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.nornetec.sereia.model.DeviceJson;
import com.nornetec.sereia.model.DeviceJsonLite;

import java.io.IOException;

public class DeviceJsonLiteDeserializer extends JsonDeserializer<DeviceJson> {

	@Override
	public DeviceJson deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {
		Class<DeviceJsonLite> targetClass = DeviceJsonLite.class;

		return jp.readValueAs(targetClass);
	}
}
