/*
 * Writes a list of name/value pairs as one JSON object, using each name with spaces removed as the
 * key and the value as its value.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInfoXmlExportSerializer extends JsonSerializer<List<FormattedNameValue>> {

    @Override
    public void serialize(List<FormattedNameValue> formattedNameValues, JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {
        // HashMap keeps no order, so the object's field order need not follow the list. Names that
        // are equal after sanitizing collapse to one key, and the later entry wins.
        Map<String, Object> valueMap = new HashMap<>();
        for (FormattedNameValue formattedNameValue : formattedNameValues) {
            valueMap.put(sanitize(formattedNameValue.getName()), formattedNameValue.getValue());
        }
        jsonGenerator.writeObject(valueMap);
    }

    private String sanitize(String s) {
        // Only plain space characters are removed: "Total memory" becomes "Totalmemory", but tabs
        // and other whitespace are kept.
        return s.replace(" ", "");
    }

}
