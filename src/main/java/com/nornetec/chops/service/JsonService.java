/*
 * Converts chops manifests to and from JSON through two mapper fields, each obtained from
 * JsonUtil.getCommonMapper(). Both follow the config's strict flag for unknown properties, and the
 * versions mapper also registers a module that hides DLC manifests' file lists. Writing picks the
 * versions mapper only for VERSIONS manifests. Reading always uses the common mapper, dispatches
 * on the manifest key type, and wraps any IOException in a RuntimeException whose message, for
 * byte-array input, includes the payload text.
 */
package com.nornetec.chops.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.util.JacksonPrettyPrintingGenerator;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class JsonService {

  private final ObjectMapper commonMapper = JsonUtil.getCommonMapper();
  private final ChopsServiceConfig config;
  private final ObjectMapper versionsMapper = JsonUtil.getCommonMapper();

  public JsonService(ChopsServiceConfig config) {
    this.config = config;
    configureMappers();
  }

  /**
   * Runs from the constructor, so the strict flag is read only at construction and later changes
   * to it are not seen.
   */
  private void configureMappers() {
    DeserializationFeature failOnUnknownProperties = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
    // With strict JSON on, unknown properties make deserialization fail; with it off, Jackson
    // skips them.
    commonMapper.configure(failOnUnknownProperties, config.getStrictJson());
    versionsMapper.registerModule(new VersionsModule());
    versionsMapper.configure(failOnUnknownProperties, config.getStrictJson());
  }

  public byte[] convertChopsManifestToJson(ChopsManifest chopsManifest) {
    ObjectMapper selectedMapper;
    // Only VERSIONS manifests are written through the versions mapper, so any ChopsDlcManifest
    // reached from them omits its chops files, while other manifest types keep them.
    if (chopsManifest.getKey().getType() == ChopsManifestKeyType.VERSIONS) {
      selectedMapper = versionsMapper;
    } else {
      selectedMapper = commonMapper;
    }
    JacksonPrettyPrintingGenerator generator = new JacksonPrettyPrintingGenerator(selectedMapper);
    generator.writeValue(chopsManifest);
    return generator.toByteArray();
  }

  public ChopsProductManifest deserializeChopsProductManifest(byte[] payload) {
    try {
      return commonMapper.readValue(payload, ChopsProductManifest.class);
    } catch (IOException e) {
      try {
        // The payload text goes into the message for diagnosis; every Java platform supports
        // UTF-8, so the inner catch exists only to satisfy the checked exception.
        throw new RuntimeException("Failed to deserialize ChopsManifest " + new String(payload, "UTF-8"), e);
      } catch (UnsupportedEncodingException e1) {
        throw new RuntimeException(e);
      }
    }
  }

  public ChopsProductManifest deserializeChopsProductManifest(InputStream inputStream) {
    try {
      return commonMapper.readValue(inputStream, ChopsProductManifest.class);
    } catch (IOException e) {
      // The stream has already been consumed, so this message carries no payload text.
      throw new RuntimeException("Failed to deserialize ChopsManifest", e);
    }
  }

  public ChopsVersions deserializeChopsVersions(byte[] payload) {
    try {
      // Reads with the common mapper; the versions module takes part only when writing.
      return commonMapper.readValue(payload, ChopsVersions.class);
    } catch (IOException e) {
      try {
        throw new RuntimeException("Failed to deserialize ChopsVersions " + new String(payload, "UTF-8"), e);
      } catch (UnsupportedEncodingException e1) {
        throw new RuntimeException(e);
      }
    }
  }

  public ChopsDlcManifest<DisembodiedChunk> deserializeChopsDlcManifest(byte[] payload) {
    try {
      // The parametric type keeps the DisembodiedChunk argument that erasure would otherwise lose,
      // so chunks deserialize as that class.
      JavaType type = commonMapper.getTypeFactory().constructParametricType(ChopsDlcManifest.class, DisembodiedChunk.class);
      return commonMapper.readValue(payload, type);
    } catch (IOException e) {
      try {
        String message = "Failed to deserialize ChopsDlc " + new String(payload, "UTF-8");
        throw new RuntimeException(message, e);
      } catch (UnsupportedEncodingException e1) {
        throw new RuntimeException(e);
      }
    }
  }

  public ChopsDlcManifest<DisembodiedChunk> deserializeChopsDlcManifest(InputStream inputStream) {
    try {
      JavaType type = commonMapper.getTypeFactory().constructParametricType(ChopsDlcManifest.class, DisembodiedChunk.class);
      return commonMapper.readValue(inputStream, type);
    } catch (IOException e) {
      throw new RuntimeException("Failed to deserialize ChopsDlc", e);
    }
  }

  public <T extends ChopsManifest> T deserializeChopsManifest(ChopsManifestKeyType manifestType, byte[] payload) {
    ChopsManifest chopsManifest;
    switch (manifestType) {
      case DLC:
        chopsManifest = deserializeChopsDlcManifest(payload);
        break;
      case VERSIONS:
        chopsManifest = deserializeChopsVersions(payload);
        break;
      case PRODUCT:
        chopsManifest = deserializeChopsProductManifest(payload);
        break;
      default:
        throw new IllegalArgumentException("Unknown manifest type " + manifestType);
    }
    // Unchecked cast: the caller's T must match the chosen type, for example ChopsProductManifest
    // for PRODUCT, or a ClassCastException occurs where the result is used.
    return (T) chopsManifest;
  }

  /**
   * Hides the chops files of DLC manifests when serializing versions.
   */
  private static class VersionsModule extends SimpleModule {

    private static final long serialVersionUID = -4244059568744704703L;

    public VersionsModule() {
      super("JacksonChopsVersionsModule", new Version(1, 0, 0, "", "", ""));
    }

    @Override
    public void setupModule(SetupContext context) {
      // A mix-in adds annotations to ChopsDlcManifest without changing that class, and applies
      // only to mappers that register this module.
      context.setMixInAnnotations(ChopsDlcManifest.class, ChopsDlcManifestMixin.class);
    }

    private class ChopsDlcManifestMixin {

      @JsonIgnore
      public ImmutableList<ChopsFile<?>> getChopsFiles() {
        return null;
      }

    }

  }

}
