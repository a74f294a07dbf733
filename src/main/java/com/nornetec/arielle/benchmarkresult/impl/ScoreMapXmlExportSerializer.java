/*
 * Writes a score map as a flat JSON object from each key's export name to the score's value
 * string, and refuses maps that span more than one pass index. ExportServiceImpl splits models per
 * pass before conversion to satisfy this.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.google.common.collect.ImmutableSortedSet;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreMapXmlExportSerializer extends
        JsonSerializer<Map<PassResultTypeKey, FormattedNameValueUnit>> {
    private static final Logger logger = LoggerFactory.getLogger(
            ScoreMapXmlExportSerializer.class);

    @Override
    public void serialize(Map<PassResultTypeKey, FormattedNameValueUnit> value,
                          JsonGenerator jgen,
                          SerializerProvider serializerProvider)
            throws IOException, JsonProcessingException {

        // Sanity check -- since this is for an XML export, we don't want any
        // tests with multiple passes.

        Set<Integer> passes = new LinkedHashSet<>();
        for (Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry :
                value.entrySet()) {
            passes.add(entry.getKey().getPassIndex());
        }
        // Keys from passes 0 and 1 throw IllegalArgumentException after logging both indices; a
        // map with a single pass, or an empty one, continues.
        if (passes.size() > 1) {
            logger.error("{}", passes);
            throw new IllegalArgumentException("not allowed to serialize " +
                    "multiple passes");
        }

        jgen.writeStartObject();
        // With at most one pass this runs once, or not at all for an empty map, which writes {}.
        // Entries follow the map's iteration order, and only the value string is written, not the
        // unit.
        for (Integer pass : ImmutableSortedSet.copyOf(passes)) {
            for (Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry :
                    value.entrySet()) {
                PassResultTypeKey key = entry.getKey();
                if (pass == key.getPassIndex()) {
                    String xmlExportName = key.getExportName();
                    jgen.writeStringField(xmlExportName, entry.getValue().getValue());
                }
            }
        }
        jgen.writeEndObject();
    }
}
