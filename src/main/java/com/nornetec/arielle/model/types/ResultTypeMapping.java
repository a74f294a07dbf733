/*
 * Builds, once at class load, a frozen multimap from a (workload type, result position) key to the
 * result type a result in that slot has, and answers lookups in both directions. The static block
 * fills a builder through the PCMARK_8 and then the DM_ANDROID builder methods, both adding
 * entries via registerMapping, freezes it, and then rejects any key that maps to more than one
 * distinct result type. Forward lookups go through getMapping, and findResultType adds a fallback
 * to replacement types for deprecated workload types. getWorkloadType inverts the map and relies
 * on mappings being equal by result type alone.
 */
package com.nornetec.arielle.model.types;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableMultimap.Builder;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResultTypeMapping {

  private static final Logger log = LoggerFactory.getLogger(ResultTypeMapping.class);

  /**
   * Assigned once in the static block and only read afterwards; a key may hold the same result
   * type several times, but after the check there it never holds two different ones.
   */
  private static final ImmutableMultimap<ResultTypeMappingKey, ResultTypeMapping> instances;

  private final ResultTypeMappingKey key;
  private final ResultType resultType;

  static {
    Builder<ResultTypeMappingKey, ResultTypeMapping> instancesBuilder =
        ImmutableMultimap.builder();
    
    buildPcmark8CompoundAndPrimaryScoreMappings(instancesBuilder);
    build3DMarkAndroidScoreMappings(instancesBuilder);

    instances = instancesBuilder.build();

    // Check that there is 1 ResultType per each Key.
    for (ResultTypeMappingKey key : instances.keySet()) {
      ImmutableCollection<ResultTypeMapping> mapped = instances.get(key);
      HashSet<ResultType> mappingTargets = new HashSet<>();
      for (ResultTypeMapping mapping : mapped) {
        mappingTargets.add(mapping.getResultType());
      }

      if (mappingTargets.size() != 1) {
        throw new IllegalStateException("Conflicting mappings for key " + key + "\n" + mapped);
      }
    }
  }

  private ResultTypeMapping(ResultTypeMappingKey key, ResultType resultType) {
    this.key = key;
    this.resultType = resultType;

    // A null key is allowed for the probe built in getWorkloadType, and a key whose workload
    // preset is UNKNOWN skips the check; otherwise the workload's preset must equal the result
    // type's.
    if (key != null && key.getPreset() != Preset.UNKNOWN && (key.getPreset() != resultType.getPreset()))
        throw new IllegalArgumentException("Incompatible preset mapping key:" + key + " vs resultType:" + resultType);
  }

  /**
   * Equality and hash code ignore the key, so in the inverted multimap a probe with a null key
   * matches every mapping of that result type.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ResultTypeMapping that = (ResultTypeMapping) o;

    if (this.resultType != that.resultType) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return resultType.hashCode();
  }

  /**
   * For each DM_ANDROID test/preset entry, merges the TEST_PART result types of its family at that
   * preset and at DEFAULT into one set. Each result type goes to the workload type named by its
   * camel-case name without preset, and only as WORKLOAD_PRIMARY_RESULT. It is registered only
   * when the two presets match.
   */
  private static void build3DMarkAndroidScoreMappings(Builder<ResultTypeMappingKey, ResultTypeMapping> instances) {
    for (TestAndPresetType testAndPresetType : TestAndPresetType.getByProduct(Product.DM_ANDROID)) {
      ImmutableCollection<ResultType> possibleResultTypesWithExplicitPreset = ResultType.getByTestPresetAndLevel(testAndPresetType.getBenchmarkTestFamily(), testAndPresetType.getPreset(), ResultLevelType.TEST_PART);
      ImmutableCollection<ResultType> possibleResultTypesWithDefault = ResultType.getByTestPresetAndLevel(testAndPresetType.getBenchmarkTestFamily(), Preset.DEFAULT, ResultLevelType.TEST_PART);
      ImmutableSet<ResultType> possibleResultTypes = ImmutableSet.<ResultType>builder()
              .addAll(possibleResultTypesWithExplicitPreset)
              .addAll(possibleResultTypesWithDefault)
              .build();
      
      for (ResultType resultType : possibleResultTypes) {
        String nameWithoutPreset = resultType.getCamelCaseNameWithoutPreset();
        WorkloadType wlType = WorkloadType.findByName(nameWithoutPreset);
        if (resultType.getPreset() == wlType.getPreset()) {
          if (wlType.getProduct() != Product.DM_ANDROID) {
            throw new RuntimeException(resultType + " expected WorkloadType named " + nameWithoutPreset + " belonging to DM_ANDROID not " + wlType);
          }
            
          ResultTypeMappingKey newKey = new ResultTypeMappingKey(wlType, ResultPosition.WORKLOAD_PRIMARY_RESULT);
          registerMapping(instances, newKey, resultType);
        }
      }
    }
  }
  
  /**
   * Gathers candidates the same way as the DM_ANDROID builder, but registers every candidate, with
   * no preset filter, under both WORKLOAD_PRIMARY_RESULT and WORKLOAD_COMPOUND_RESULT; the
   * constructor still checks the presets.
   */
  private static void buildPcmark8CompoundAndPrimaryScoreMappings(Builder<ResultTypeMappingKey, ResultTypeMapping> instances) {
    for (TestAndPresetType testAndPresetType : TestAndPresetType.getByProduct(Product.PCMARK_8)) {
      ImmutableCollection<ResultType> possibleResultTypesWithExplicitPreset = ResultType.getByTestPresetAndLevel(testAndPresetType.getBenchmarkTestFamily(), testAndPresetType.getPreset(), ResultLevelType.TEST_PART);
      ImmutableCollection<ResultType> possibleResultTypesWithDefault = ResultType.getByTestPresetAndLevel(testAndPresetType.getBenchmarkTestFamily(), Preset.DEFAULT, ResultLevelType.TEST_PART);
      ImmutableSet<ResultType> possibleResultTypes = ImmutableSet.<ResultType>builder()
              .addAll(possibleResultTypesWithExplicitPreset)
              .addAll(possibleResultTypesWithDefault)
              .build();
      
      for (ResultType resultType : possibleResultTypes) {
        // PCMark names have preset subcode attached.
        String nameWithPreset = resultType.getCamelCaseNameWithoutPreset() + resultType.getPreset().getShortName();
        WorkloadType wlType = WorkloadType.findByName(nameWithPreset);
        // Assert
        if (wlType.getProduct() != Product.PCMARK_8) {
          throw new RuntimeException(resultType + " expected WorkloadType named " + nameWithPreset + " belonging to PCMark 8 not " + wlType);
        }

        ResultTypeMappingKey newKey = new ResultTypeMappingKey(wlType, ResultPosition.WORKLOAD_PRIMARY_RESULT);
        registerMapping(instances, newKey, resultType);
        ResultTypeMappingKey newKey1 = new ResultTypeMappingKey(wlType, ResultPosition.WORKLOAD_COMPOUND_RESULT);
        registerMapping(instances, newKey1, resultType);
      }
    }

  }

  public static synchronized ImmutableCollection<ResultTypeMapping> getAll() {
    return instances.values();
  }

  /**
   * Builds the mapping, running its preset check, and adds it only to the given builder, never to
   * the frozen multimap.
   */
  public static synchronized void registerMapping(Builder<ResultTypeMappingKey, ResultTypeMapping> instances, ResultTypeMappingKey key,
      ResultType resultType) {
    ResultTypeMapping newMapping = new ResultTypeMapping(key, resultType);
    instances.put(newMapping.key, newMapping);
  }

  @Override
  public String toString() {
    return "[key=" + key + ", resultType=" + resultType + "]";
  }


  public static synchronized ResultType getResultType(ResultTypeMappingKey key) {
    // Gives UNKNOWN instead of null on a miss; taking the first entry is enough because the static
    // check leaves one result type per key.
    return instances.containsKey(key) ? getMapping(key).resultType : ResultType.UNKNOWN;
  }

  private static ResultTypeMapping getMapping(ResultTypeMappingKey key) {
    ImmutableCollection<ResultTypeMapping> collection = instances.get(key);
    return (collection.size() == 0) ? null : collection.iterator().next();
  }

  public static synchronized ResultTypeMapping find(ResultTypeMappingKey key) {
    return getMapping(key);
  }

  public ResultType getResultType() {
    return resultType;
  }

  /**
   * Resolves the key from workload type and result position like getResultType(key), without the
   * deprecated-type fallback.
   */
  public static ResultType getResultType(Preset preset, WorkloadType wlType, ResultPosition resultPosition) {
    return getResultType(new ResultTypeMappingKey(wlType, resultPosition));
  }

  /**
   * On a miss, walks the replacements listed for the key's workload type in
   * DeprecatedWorkloadTypes. It returns the mapping of the first replacement whose preset equals
   * shouldBePresetIfUnknown and that has a result at the same position. Replacements with another
   * preset are skipped; if none fits, the result is UNKNOWN.
   */
  private static ResultType findResultType(Preset shouldBePresetIfUnknown, ResultTypeMappingKey key) {
    ResultType foundResultType = getResultType(key);
    if (foundResultType == ResultType.UNKNOWN) {
      for (WorkloadType candidateType : DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES.get(key.getWorkloadType())) {
        if (candidateType.getPreset() == shouldBePresetIfUnknown) {
          ResultTypeMappingKey keyWithFixedPreset = new ResultTypeMappingKey(candidateType, key.getResultPosition());
          ResultType foundResultType2 = getResultType(keyWithFixedPreset);
          if (foundResultType2 != ResultType.UNKNOWN) {
            foundResultType = foundResultType2;
            return foundResultType;
          }
        }
      }
      foundResultType = ResultType.UNKNOWN;
    }
    return foundResultType;
  }

  /**
   *
   * Get the result type from a WorkloadType. Throws if ResultType is unknown
   *
   * @param shouldBePresetIfUnknown the preset a replacement workload type must have if no direct mapping exists
   * @param wlType the workload type the result is part of
   * @param resultPosition is the result the whole workload, or a field
   * @return a valid ResultType, never UNKNOWN
   * @throws IllegalArgumentException if the ResultType is unknown
   *
   * If there is no mapping for a deprecated workload type, its replacement types
   * with the given preset are tried instead.
   *
   */
  public static ResultType getResultTypeOrThrow(Preset shouldBePresetIfUnknown, WorkloadType wlType, ResultPosition resultPosition) {
    ResultTypeMappingKey key = new ResultTypeMappingKey(wlType, resultPosition);
    ResultType foundResultType = findResultType(shouldBePresetIfUnknown, key);
    if (foundResultType == ResultType.UNKNOWN) {
      throw new IllegalArgumentException("Unknown result type " + key + ". shouldBePresetIfUnknown:" + shouldBePresetIfUnknown);
    }
    return foundResultType;
  }

  public static WorkloadType getWorkloadType(ResultType resultType) {
    ImmutableMultimap<ResultTypeMapping, ResultTypeMappingKey> inverse = instances.inverse();
    ResultTypeMapping inverseKey = new ResultTypeMapping(null, resultType);
    ImmutableCollection<ResultTypeMappingKey> result = inverse.get(inverseKey);
    // Now we need the unique workload type out of these.

    HashSet<WorkloadType> workloadTypes = new HashSet<>();
    // One result type can sit under several keys, such as the primary and compound keys of one
    // PCMARK_8 workload, so keys collapse to distinct workload types: more than one throws, none
    // gives UNKNOWN.
    for (ResultTypeMappingKey resultTypeMappingKey : result) {
      workloadTypes.add(resultTypeMappingKey.getWorkloadType());
    }

    if (workloadTypes.size() > 1) {
      throw new RuntimeException("Can't determine single " + result);
    }
    return workloadTypes.size() == 0 ? WorkloadType.UNKNOWN : workloadTypes.iterator().next();
  }

}
