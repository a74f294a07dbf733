package com.nornetec.arielle.validation.model;

/**
 * One problem found in a model, with its severity and a readable description.
 */
public class ValidationProblem {

    private final ValidationProblemType type;
    private final String message;

    public ValidationProblem(ValidationProblemType type, String message) {
        this.type = type;
        this.message = message;
    }

    public ValidationProblemType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
