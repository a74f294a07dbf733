/*
 * Validates benchmark run models by building a new strict validator for each call, so no validator
 * state is shared between calls.
 */
package com.nornetec.arielle.validation.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.validation.ArielleModelValidatorService;
import com.nornetec.arielle.validation.model.ValidationResult;

import javax.inject.Named;

/**
 * Runs the strict validator over each model it is given.
 */
@Named
public class ArielleModelValidatorServiceImpl implements ArielleModelValidatorService {

    @Override
    public ValidationResult getResult(BenchmarkRunState bmRunState) {
        // The validator is built only to read its result and is then dropped.
        return new StrictArielleModelValidator(bmRunState).getResult();
    }
}
