package com.nornetec.arielle.scoreformula;

import com.google.common.collect.ImmutableMap;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;

/**
 * Scores computed in Java from a run's workload results.
 */
public interface ScoreFormula {

    /**
     * The result of the given base type, or null when the run produced none.
     */
    BenchmarkResult getResult(ResultBaseType resultBaseType);

    ImmutableMap<ResultType, BenchmarkResult> getResults();
}
