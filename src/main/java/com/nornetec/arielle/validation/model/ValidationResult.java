package com.nornetec.arielle.validation.model;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.google.common.collect.ImmutableMultimap;

/**
 * Problems found in one model, keyed by severity (the model itself is not kept). Warnings do not
 * make the model invalid.
 */
public class ValidationResult {

    private final ImmutableMultimap<ValidationProblemType, ValidationProblem> problems;

    public ValidationResult(BenchmarkRunState bmRunState,
            ImmutableMultimap<ValidationProblemType, ValidationProblem> problems) {
        this.problems = problems;
    }

    public boolean hasErrors() {
        return problems.containsKey(ValidationProblemType.ERROR);
    }

    @Override
    public String toString() {
        return "ValidationResult " + problems.values();
    }
}
