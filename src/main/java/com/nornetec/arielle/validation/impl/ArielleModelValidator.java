package com.nornetec.arielle.validation.impl;

import com.nornetec.arielle.validation.model.ValidationResult;

/**
 * One validation pass over a model, done when the validator is built.
 */
interface ArielleModelValidator {

    ValidationResult getResult();
}
