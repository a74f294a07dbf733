/*
 * Immutable copy of a Score for JSON output. The copy constructor strips the superficial preset
 * from the key and copies sub scores recursively through copyOf. The ResultType constructor builds
 * an empty ERROR placeholder. Jackson serializes only getters without @JsonIgnore, so the JSON
 * carries scoreKey, value and subScores, while status, name, unit and formatted value stay out.
 */
package com.nornetec.arielle.model.scores;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.util.ScoreUtility;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ScoreFrontendJsonImpl implements Score {

    private final ResultType scoreKey;
    private final double value;
    private final Status status;
    private final ImmutableList<ScoreFrontendJsonImpl> subScores;

    /**
     * Deep copy: every sub score at every depth is rebuilt as this type, each with its preset
     * stripped.
     */
    public ScoreFrontendJsonImpl(Score other) {
        scoreKey = other.getScoreKey().withSuperficialPresetRemoved();
        value = other.getValue();
        status = other.getStatus();
        subScores = ScoreFrontendJsonImpl.copyOf(other.getSubScores());
    }

    /**
     * Placeholder for a result type with no score: value 0, status ERROR and no sub scores.
     */
    public ScoreFrontendJsonImpl(ResultType resultType) {
        scoreKey = resultType.withSuperficialPresetRemoved();
        value = 0;
        status = Status.ERROR;
        subScores = ImmutableList.of();
    }

    /**
     * Keeps the input's iteration order; an empty collection gives an empty list.
     */
    public static ImmutableList<ScoreFrontendJsonImpl> copyOf(Collection<? extends Score> scores) {
        ImmutableList.Builder<ScoreFrontendJsonImpl> subScoresBuilder = new ImmutableList.Builder<>();
        for (Score subScore : scores) {
            subScoresBuilder.add(new ScoreFrontendJsonImpl(subScore));
        }
        return subScoresBuilder.build();
    }

    @JsonIgnore
    @Override
    public Status getStatus() {
        return status;
    }

    @JsonIgnore
    @Override
    public String getStatusString() {
        return status.name();
    }

    @Override
    public ResultType getScoreKey() {
        return scoreKey;
    }

    @JsonIgnore
    @Override
    public ResultBaseType getScoreType() {
        return scoreKey.getResultBaseType();
    }

    @JsonIgnore
    @Override
    public ResultLevelType getScoreLevel() {
        return scoreKey.getScoreLevel();
    }

    @JsonIgnore
    @Override
    public Preset getPreset() {
        return scoreKey.getPreset();
    }

    /**
     * Chooses the format from the key: the storage bandwidth key in MB/s, e.g. 52428800 gives 50
     * before rounding to two places. A key whose single test family is in BATTERY_TESTS is shown
     * as a time from seconds, and anything else as a plain number.
     */
    @JsonIgnore
    public String getFormattedValue() {
        String formattedValue;

        BenchmarkTestFamily testType = null;
        // A test family is taken only when the key names exactly one test. With none or several it
        // stays null, and the value is formatted as a plain number.
        if (getScoreKey().getBenchmarkTests().size() == 1) {
            testType = getScoreKey().getBenchmarkTests().iterator().next();
        }

        if (getScoreKey().equals(ResultType.PCM8_STORAGE_BANDWIDTH)) {
            // bytes per second shown as MB/s
            formattedValue = ScoreUtility.roundScoreValue((getValue() / (1024.0 * 1024)), 2) + " MB/s";

        } else if (BenchmarkTestFamily.BATTERY_TESTS.contains(testType)) {
            formattedValue = ScoreUtility.getFormattedTimeFromSeconds(true, getValue());
        } else {
            formattedValue = ScoreUtility.getFormattedValue(getValue());
        }
        return formattedValue;
    }

    @JsonIgnore
    @Override
    public String getName() {
        return scoreKey.getUiName();
    }

    @JsonIgnore
    @Override
    public String getUnit() {
        return scoreKey.getEnglishUnit();
    }

    @Override
    public double getValue() {
        return value;
    }

    @JsonIgnore
    @Override
    public int getIntValue() {
        // Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond int range clamp
        // to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return Double.valueOf(value).intValue();
    }

    @Override
    public ImmutableList<? extends Score> getSubScores() {
        return subScores;
    }

    @Override
    public String toString() {
        return "[" + scoreKey + ", " + value + ", " + status + ", " + subScores + "]";
    }

}
