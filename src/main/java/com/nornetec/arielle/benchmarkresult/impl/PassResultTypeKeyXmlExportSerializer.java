/*
 * Writes a PassResultTypeKey as a JSON field name taken from its export name, so a map keyed by it
 * gets its export names as keys.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.nornetec.arielle.model.PassResultTypeKey;

import java.io.IOException;

final class PassResultTypeKeyXmlExportSerializer extends JsonSerializer<PassResultTypeKey> {

    public PassResultTypeKeyXmlExportSerializer() {
    }

    @Override
    public void serialize(PassResultTypeKey value, JsonGenerator jgen,
                          SerializerProvider provider)
            throws IOException {
        // Only writes a field name, which fits key-position use; the map value must be written by
        // another serializer.
        jgen.writeFieldName(value.getExportName());
    }

}
