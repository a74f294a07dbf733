/*
 * Immutable value that pairs a run Status with a message; equality and hashing use both fields,
 * and either field may be null.
 */
package com.nornetec.arielle.model;

import com.google.common.base.MoreObjects;

public class BenchmarkRunError {
    private final Status status;
    private final String message;

    public Status getStatus() {
        return status;
    }

    public BenchmarkRunError(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("status", status)
                .add("message", message)
                .toString();
    }

    @Override public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof BenchmarkRunError)) { return false; }

        BenchmarkRunError that = (BenchmarkRunError) o;

        // The message is compared null-safely with equals, and the status by identity, so two
        // errors with the same status and null messages are equal.
        return (message != null ? message.equals(that.message) : that.message == null) && status == that.status;
    }

    @Override public int hashCode() {
        // Hashes the same two fields that equals compares, so equal errors hash alike; a null
        // field contributes 0.
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
