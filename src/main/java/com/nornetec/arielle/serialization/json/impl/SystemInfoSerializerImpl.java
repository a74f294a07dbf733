package com.nornetec.arielle.serialization.json.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.device.MobileSystemInfoImpl;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.google.common.base.Charsets;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the benchmark state serializer, this class reports failures by logging them and returning
 * null instead of throwing.
 */
public class SystemInfoSerializerImpl implements SystemInfoSerializer {
    private static final Logger log = LoggerFactory.getLogger(SystemInfoSerializerImpl.class);

    /**
     * Each serializer instance has its own mapper with default Jackson settings, not the shared
     * common mapper.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * <p>Deserialize systeminfo from json string.</p>
     *
     * @param jsonString SystemInfo json string.
     * @return deserialized systeminfo, or null if deserialization failed.
     */
    @Override
    public MobileSystemInfo deserialize(String jsonString) {
        // Stays null when parsing fails, including for empty input, which Jackson rejects with an
        // IOException.
        MobileSystemInfo systemInfo = null;
        try {
            systemInfo = objectMapper.readValue(jsonString, MobileSystemInfoImpl.class);
        } catch (JsonParseException jpe) {
            log.error("Systeminfo deserializing failed: " + jpe.getMessage());
        } catch (IOException ioe) {
            log.error("Systeminfo deserializing failed: " + ioe.getMessage());
        }
        return systemInfo;
    }

    /**
     * <p>Deserialize systeminfo from json byte array.</p>
     *
     * @param jsonBytes Systeminfo json byte data.
     * @return deserialized systeminfo, or null if deserialization failed, bytes are null,
     * or bytes are empty or their string presentation is empty.
     */
    @Override
    public MobileSystemInfo deserialize(byte[] jsonBytes) {
        // Bytes are decoded as UTF-8 before parsing; null input short-circuits to null without
        // logging.
        return jsonBytes == null ? null :
                deserialize(new String(jsonBytes, Charsets.UTF_8));
    }


    /**
     * <p>Serialize systeminfo to json string.</p>
     *
     * @param systemInfo SystemInfo to serialize to json string.
     * @return Serialized systeminfo json string, or null if serialization failed.
     */
    @Override
    public String serialize(MobileSystemInfo systemInfo) {
        // Null is returned when Jackson cannot write the object; the error is logged only.
        String jsonString = null;
        try {
            jsonString = objectMapper.writeValueAsString(systemInfo);
        } catch (JsonProcessingException jpe) {
            log.error("Systeminfo serializing failed: " + jpe.getMessage());
        }
        return jsonString;
    }

}
