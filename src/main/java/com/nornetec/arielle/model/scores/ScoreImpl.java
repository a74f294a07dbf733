/*
 * Holds one immutable score made of a result key, a numeric value, a status with its text, and a
 * list of child scores. Name, unit, base type, level and preset are read from the key on each call
 * and are ignored for JSON. Only key, value, status, status text and sub-scores are therefore
 * written out and read back through the annotated constructor. Sub-scores are held as an
 * ImmutableList in every constructor, and the list is empty when none are given. Equality and
 * hashing cover the same five stored fields, so scores built from identical data compare equal.
 */
package com.nornetec.arielle.model.scores;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/**
 * Score type, level and preset are not stored; they are derived from scoreKey.
 */
public class ScoreImpl implements Score {
    
    private final ResultType scoreKey;
    
    private final double value;

    private final Status status;

    /**
     * Free text that accompanies the status: the four-argument constructor fills it from its
     * errorString parameter, and the two-argument one sets it to "OK".
     */
    private final String statusString;

    /**
     * Because this is an ImmutableList, the list that getSubScores returns cannot be changed by
     * callers.
     */
    private final ImmutableList<? extends Score> subScores;
    
    /**
     * Placeholder score: UNKNOWN key and status, zero value, empty text and no sub-scores.
     */
    public ScoreImpl() {
        this.scoreKey = ResultType.UNKNOWN;
        this.value = 0;
        this.status = Status.UNKNOWN;
        this.statusString = "";
        this.subScores = ImmutableList.of();
    }
    
    /**
     * Builds a leaf score with no sub-scores; a null key, status or text fails with
     * NullPointerException before any field is assigned.
     */
    public ScoreImpl(ResultType scoreKey,
                     double value,
                     Status status,
                     String errorString) {
        Preconditions.checkNotNull(status);
        Preconditions.checkNotNull(errorString);
        Preconditions.checkNotNull(scoreKey);
        this.scoreKey = scoreKey;
        this.value = value;
        this.status = status;
        this.statusString = errorString;
        this.subScores = ImmutableList.of();
    }
    
    /**
     * Jackson entry point that matches the non-ignored getters, so serialised scores round-trip
     * through it. A missing or null subScores property gives an empty list; otherwise the
     * collection is copied, so later changes to the caller's collection do not reach this score.
     */
    @JsonCreator
    public ScoreImpl(@JsonProperty("scoreKey") ResultType scoreKey,
                     @JsonProperty("value") double value,
                     @JsonProperty("status") Status status,
                     @JsonProperty("statusString") String statusString,
                     @JsonProperty("subScores") Collection<? extends Score> subScores) {
        Preconditions.checkNotNull(status);
        Preconditions.checkNotNull(statusString);
        Preconditions.checkNotNull(scoreKey);
        this.scoreKey = scoreKey;
        this.value = value;
        this.status = status;
        this.statusString = statusString;
        if (subScores == null) {
            this.subScores = ImmutableList.of();
        } else {
            this.subScores = ImmutableList.copyOf(subScores);
        }
    }

    /**
     * Re-keys an existing score by taking value, status and text from other and dropping its
     * sub-scores; other must be non-null because its getters are called.
     */
    public ScoreImpl(ResultType newKey, Score other) {
        this.scoreKey = newKey;
        this.value = other.getValue();
        this.status = other.getStatus();
        this.statusString = other.getStatusString();
        this.subScores = ImmutableList.of();
    }

    /**
     * Shortcut for a successful score: status OK, the literal text "OK", and no sub-scores.
     */
    public ScoreImpl(ResultType resultType, double value) {
        this.scoreKey = resultType;
        this.value = value;
        this.status = Status.OK;
        this.statusString = "OK";
        this.subScores = ImmutableList.of();
    }

    @Override
    @JsonIgnore
    public String getName() {
        return scoreKey.getUiName();
    }

    @Override
    @JsonIgnore
    public String getUnit() {
        return scoreKey.getEnglishUnit();
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    @JsonIgnore
    public int getIntValue() {
        // Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and values outside
        // the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return Double.valueOf(value).intValue();
    }

    @Override
    public List<? extends Score> getSubScores() {
        return subScores;
    }

    @Override
    @JsonIgnore
    public ResultBaseType getScoreType() {
        return scoreKey.getResultBaseType();
    }

    @Override
    public ResultType getScoreKey() {
        return scoreKey;
    }

    @Override
    @JsonIgnore
    public ResultLevelType getScoreLevel() {
        return scoreKey.getScoreLevel();
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getStatusString() {
        return statusString;
    }

    @Override
    @JsonIgnore
    public Preset getPreset() { return this.scoreKey.getPreset(); }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 mix of the five fields that equals compares. The value is
        // folded from its 64-bit pattern, so 0.0 and -0.0 hash differently, just as equals treats
        // them.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((scoreKey == null) ? 0 : scoreKey.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((statusString == null) ? 0 : statusString.hashCode());
        result = prime * result + ((subScores == null) ? 0 : subScores.hashCode());
        long temp;
        temp = Double.doubleToLongBits(value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ScoreImpl other = (ScoreImpl) obj;
        // Keys and statuses are compared with != rather than equals, so they count as equal only
        // when they are the same object.
        if (scoreKey != other.scoreKey)
            return false;
        if (status != other.status)
            return false;
        if (statusString == null) {
            if (other.statusString != null)
                return false;
        } else if (!statusString.equals(other.statusString))
            return false;
        if (subScores == null) {
            if (other.subScores != null)
                return false;
        } else if (!subScores.equals(other.subScores))
            return false;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 distinct from -0.0, which is
        // consistent with hashCode.
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ScoreImpl [scoreKey=" + scoreKey + ", status=" + status + ", statusString=" + statusString + ", value=" + value
                + ", subScores=" + subScores + "]";
    }


}
