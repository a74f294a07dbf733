/*
 * Converts a BenchmarkRunState to and from JSON with one mapper shared by all instances. Each
 * Jackson failure becomes an unchecked SerializationException rather than a null return.
 */
package com.nornetec.arielle.serialization.json.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.JsonUtil;

import java.io.IOException;

public class JacksonResultSerializerImpl {

  private static final ObjectMapper mapper = JsonUtil.getCommonMapper();

  public String serializeJson(BenchmarkRunState bmRunState) {
    try {
      return mapper.writeValueAsString(bmRunState);
    } catch (JsonProcessingException e) {
      throw new SerializationException("Could not serialize BenchmarkRunState to JSON.", e);
      }
  }

  public BenchmarkRunState deserializeJson(String jsonString) {
    try {
      // JsonProcessingException is a subclass of IOException, so this catch wraps both malformed
      // JSON and mapping errors.
      return mapper.readValue(jsonString, BenchmarkRunState.class);
    } catch (IOException e) {
      throw new SerializationException("Could not deserialize BenchmarkRunState from JSON",e);
    }
  }
}
