package com.nornetec.arielle.validation;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.validation.model.ValidationResult;

/**
 * Checks a benchmark run model before it is written or after it is read.
 */
public interface ArielleModelValidatorService {

    ValidationResult getResult(BenchmarkRunState bmRunState);
}
