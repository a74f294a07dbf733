/*
 * Jackson module for the HTML report JSON, attaching annotations through mixins instead of editing
 * the model types. A Score is written as its integer value in string form, and a BenchmarkResult
 * gets a fixed order for its leading properties. Its scores map becomes a subScores array, and its
 * two system info properties are dropped.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

final class HtmlExportJacksonModule extends SimpleModule {
    private static final long serialVersionUID = -7023933588524631363L;

    public HtmlExportJacksonModule() {
        super(HtmlExportJacksonModule.class.getSimpleName(), new Version(1, 0, 0, "", "", ""));
    }

    @Override
    public void setupModule(SetupContext context) {
        // Each mixin applies its annotations to the target type's matching methods; the mixin
        // interfaces are never implemented.
        context.setMixInAnnotations(Score.class, OverallScoreMixin.class);
        context.setMixInAnnotations(BenchmarkResult.class, BenchmarkResultMixin.class);
    }

    private interface OverallScoreMixin extends Score {
        @JsonValue
        @JsonSerialize(using = ToStringSerializer.class)
        int getIntValue();
    }

    /**
     * Listed properties come first, in this order; any others follow after them.
     */
    @JsonPropertyOrder({"title", "header", "score", "gpu", "cpu", "name", "description", "scores"})
    private interface BenchmarkResultMixin extends BenchmarkResult {
        // Renames scores to subScores and writes the map as an array instead of a JSON object
        // keyed by PassResultTypeKey.
        @JsonSerialize(using = MapToValuesArraySerializer.class)
        @JsonProperty("subScores")
        ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores();

        @Override
        @JsonIgnore
        SystemInfo getSystemInfo();

        @Override
        @JsonIgnore
        MobileSystemInfo getMobileSystemInfo();
    }

    /**
     * Writes only the key's UI name plus the value's value and unit, in map iteration order. For
     * example, one entry whose key has UI name "Graphics test 1" and whose value is ("x", "1234",
     * "fps") becomes [{"name":"Graphics test 1","value":"1234","unit":"fps"}]; the value's own
     * name is not written.
     */
    private static class MapToValuesArraySerializer extends JsonSerializer<ImmutableMap<PassResultTypeKey, FormattedNameValueUnit>> {
        @Override
        public void serialize(ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> value,
                              JsonGenerator jgen, SerializerProvider provider) throws IOException {
            jgen.writeStartArray();
            for (Map.Entry<PassResultTypeKey, FormattedNameValueUnit> entry : value.entrySet()) {
                jgen.writeStartObject();
                jgen.writeStringField("name", entry.getKey().getUiName());
                jgen.writeStringField("value", entry.getValue().getValue());
                jgen.writeStringField("unit", entry.getValue().getUnit());
                jgen.writeEndObject();
            }
            jgen.writeEndArray();
        }
    }
}
