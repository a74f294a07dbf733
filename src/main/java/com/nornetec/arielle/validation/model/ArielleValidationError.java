/*
 * Unchecked exception carrying a validation result; its message is the given text, then a space,
 * then the result's string form.
 */
package com.nornetec.arielle.validation.model;

public class ArielleValidationError extends RuntimeException {

    private static final long serialVersionUID = 3583683616345759869L;
    private final ValidationResult result;

    public ArielleValidationError(ValidationResult result, String message) {
        super(message + " " + result.toString());
        this.result = result;
    }

    public ValidationResult getResult() {
        return result;
    }

}
