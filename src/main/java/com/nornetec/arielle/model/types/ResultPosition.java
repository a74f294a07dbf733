package com.nornetec.arielle.model.types;

/**
 * Where in a workload result a result type is found.
 */
public enum ResultPosition {
  WORKLOAD_PRIMARY_RESULT,
  WORKLOAD_COMPOUND_RESULT,
}
