/*
 * Holds one locally stored benchmark run: database id, UTC time, result file path, test and
 * Android versions, a default-settings flag and the full ResultJson. ResultsDataSource fills it
 * from a table row and writes it back as columns, with the ResultJson serialized to JSON text. For
 * Jackson, the local time string is computed from the UTC instant, and the old per-score accessors
 * are derived from the ResultJson sub-scores, with setters that discard their input.
 */
package com.nornetec.booga.application.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.model.SubScoreJson;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

public class BenchmarkResultDbEntry  {

    private long id;
    /**
     * Defaults to the moment of construction; ResultsDataSource stores its epoch milliseconds in
     * the date column and rebuilds it from them when reading.
     */
    private Instant utcDate = new Instant();
    private String resultFilePath;
    private String testVersion;
    private String androidVersion;
    private boolean defaultSettingsUsed;
    /**
     * Has no default, and the score getters below dereference it, so they throw
     * NullPointerException while it is unset.
     */
    private ResultJson result;

    public String getResultFilePath() {
        return resultFilePath;
    }

    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUtcDate(Instant utcDate) {
        this.utcDate = utcDate;
    }

    public Instant getUtcDate() {
        return utcDate;
    }

    /**
     * Does nothing, so a localDateTime in incoming JSON is dropped and the value is always
     * recomputed from utcDate.
     */
    @JsonIgnore
    public void setLocalDateTime(String localDateTime) {
    }

    @JsonProperty
    public String getLocalDateTime() {
        // Renders in the default zone and locale of the device; for example, the epoch instant in
        // a UTC zone with an English locale gives "Jan 1 1970 00:00".
        DateTime zoneDate = new DateTime(utcDate, DateTimeZone.getDefault());
        return zoneDate.toString("MMM d yyyy HH:mm");
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public boolean isDefaultSettingsUsed() {
        return defaultSettingsUsed;
    }

    public void setDefaultSettingsUsed(boolean defaultSettingsUse) {
        defaultSettingsUsed = defaultSettingsUse;
    }

    public void setResult(ResultJson result) {
        this.result = result;
    }

    public ResultJson getResult() {
        return result;
    }

    /**
     * Scans the sub-scores in order and returns the first whose result type has the given base
     * type, so later duplicates are never seen; with no match it returns 0, which callers cannot
     * tell apart from a real zero score.
     */
    private float getScoreWithBaseType(ResultBaseType resultBaseType){
        for (SubScoreJson subScore : result.getSubScores()) {
            if (subScore.getResultType().getResultBaseType().equals(resultBaseType)){
                return (float)subScore.getScore();
            }
        }
        return 0;
    }

    @JsonIgnore
    @Deprecated
    public float getDemoFps() {
        return getScoreWithBaseType(ResultBaseType.DEMO);
    }

    @JsonIgnore
    @Deprecated
    public void setDemoFps(float demoFps) {
    }

    @JsonIgnore
    @Deprecated
    public float getGt1Fps() {
        return getScoreWithBaseType(ResultBaseType.GT_1);
    }

    @JsonIgnore
    @Deprecated
    public void setGt1Fps(float gt1Fps) {
    }

    @JsonIgnore
    @Deprecated
    public float getGt2Fps() {
        return getScoreWithBaseType(ResultBaseType.GT_2);
    }

    @JsonIgnore
    @Deprecated
    public void setGt2Fps(float gt2Fps) {
    }

    @JsonIgnore
    @Deprecated
    public float getPhysicsFps() {
        return getScoreWithBaseType(ResultBaseType.PHYSICS_TEST);
    }

    @JsonIgnore
    @Deprecated
    public void setPhysicsFps(float physicsFps) {
    }

    @JsonIgnore
    @Deprecated
    public float getMarkScore() {
        return getScoreWithBaseType(ResultBaseType.DM_SCORE);
    }

    @JsonIgnore
    @Deprecated
    public void setMarkScore(float markScore) {
    }

    @JsonIgnore
    @Deprecated
    public float getGraphicsScore() {
        return getScoreWithBaseType(ResultBaseType.GRAPHICS_SCORE);
    }

    @JsonIgnore
    @Deprecated
    public void setGraphicsScore(float graphicsScore) {
    }

    @JsonIgnore
    @Deprecated
    public float getPhysicsScore() {
        return getScoreWithBaseType(ResultBaseType.PHYSICS_SCORE);
    }

    @JsonIgnore
    @Deprecated
    public void setPhysicsScore(float physicsScore) {
    }

    public void setTestVersion(String version) {
        testVersion = version;
    }

    public String getTestVersion() {
        return testVersion;
    }

    /**
     * Compares all seven fields with null-safe checks and requires the exact same class, so a
     * subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BenchmarkResultDbEntry that = (BenchmarkResultDbEntry) o;

        return defaultSettingsUsed == that.defaultSettingsUsed
                && id == that.id
                && !(androidVersion != null ?
                !androidVersion.equals(that.androidVersion) :
                that.androidVersion != null)
                && !(result != null ?
                !result.equals(that.result) :
                that.result != null)
                && !(resultFilePath != null ?
                !resultFilePath.equals(that.resultFilePath) :
                that.resultFilePath != null)
                && !(testVersion != null ?
                !testVersion.equals(that.testVersion) :
                that.testVersion != null)
                && !(utcDate != null ? !utcDate.equals(that.utcDate) : that.utcDate != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its halves: id 5 gives 5, while id 4294967297
        // (2^32 + 1) gives 0, the same as id 0.
        int result1 = (int) (id ^ (id >>> 32));
        // Uses the same seven fields as equals, so equal entries always get equal hashes.
        result1 = 31 * result1 + (utcDate != null ? utcDate.hashCode() : 0);
        result1 = 31 * result1 + (resultFilePath != null ? resultFilePath.hashCode() : 0);
        result1 = 31 * result1 + (testVersion != null ? testVersion.hashCode() : 0);
        result1 = 31 * result1 + (androidVersion != null ? androidVersion.hashCode() : 0);
        result1 = 31 * result1 + (defaultSettingsUsed ? 1 : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        return result1;
    }

    @Override
    public String toString() {
        return "BenchmarkResultDbEntry{" +
                "id=" + id +
                ", utcDate=" + utcDate +
                ", resultFilePath='" + resultFilePath + '\'' +
                ", testVersion='" + testVersion + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", defaultSettingsUsed=" + defaultSettingsUsed +
                ", result=" + result +
                '}';
    }
}
