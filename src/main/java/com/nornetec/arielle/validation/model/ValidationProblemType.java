package com.nornetec.arielle.validation.model;

/**
 * Severity of a validation problem. Only ERROR makes a model invalid.
 */
public enum ValidationProblemType {
    ERROR,
    WARNING
}
