package com.nornetec.arielle.serialization;

/**
 * Thrown when a model cannot be written or read. Unchecked, so callers catch it only where they
 * can recover.
 */
public class SerializationException extends RuntimeException {

    private static final long serialVersionUID = -2473145360617425412L;

    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
