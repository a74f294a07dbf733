package com.nornetec.chops.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Lenient deserializer for the compressed length: any value that cannot be parsed
 * as an integer is read as 0.
 */
public class CompressedLengthDeserializer extends JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // For input such as "abc", "1.5" or "3000000000" (above Integer.MAX_VALUE), parseInt fails
        // and the result is 0.
        String value = p.getText();
        try {
            return Integer.parseInt(value);
        }
        catch (Exception e) {
            return 0;
        }
    }
}
