package com.nornetec.arielle.license.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * Reads a licence date given as epoch milliseconds or as a date string in Jackson's standard
 * (ISO-8601) form.
 */
public class JsonDateDeserializer extends JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		if (parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			return new Date(parser.getLongValue());
		}
		return context.parseDate(parser.getText().trim());
	}
}
