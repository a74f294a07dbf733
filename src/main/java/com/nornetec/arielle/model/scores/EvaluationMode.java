package com.nornetec.arielle.model.scores;

/**
 * How strictly a score script is evaluated: STRICT fails on what LOOSE only logs.
 */
public enum EvaluationMode {
    STRICT,
    LOOSE
}
