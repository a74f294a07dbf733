/*
 * Immutable score of one result type for one pass, or for all passes when passIndex is -1, read
 * from JSON through the annotated constructor. The Score accessors derive name, unit, preset, base
 * type and level from the ResultType and report no sub-scores. A NaN residual means none was
 * provided.
 */
package com.nornetec.arielle.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * This class is used as JSON representation of results.
 *
 */
public class BenchmarkResult implements Score {


	/**
	 * -1 means the result covers all passes, as isOverAllPasses tests.
	 */
	private final int passIndex;
	private final ResultType resultType;
	private final double value;
	private final Status status;
	/**
	 * NaN means not provided; see isResidualProvided.
	 */
	private final double residual;

	

	public BenchmarkResult() {
		// The residual is 0.0 here, not NaN, so a default instance reports a provided residual.
		this(-1, ResultType.UNKNOWN, 0, Status.UNKNOWN, 0.0);
	}

	/**
	 * Jackson uses this constructor and matches each parameter to the named JSON property.
	 */
	@JsonCreator
	public BenchmarkResult(@JsonProperty("passIndex") int passIndex, @JsonProperty("resultType") ResultType resultType, @JsonProperty("value") double value, @JsonProperty("status") Status status, @JsonProperty("residual") double residual) {
		this.passIndex = passIndex;
		this.resultType = resultType;
		this.value = value;
		this.status = status;
		this.residual = residual;
	}

	/**
	 * Constructs benchmark result with an integer value.
	 * @param passIndex
	 * @param resultType
	 * @param value
	 * @param status
	 * @param residual
	 */
	public BenchmarkResult(int passIndex, ResultType resultType, int value, Status status, double residual) {
		// The int value is widened to double, so the state matches the double constructor; an int
		// argument picks this overload.
		this.passIndex = passIndex;
		this.resultType = resultType;
		this.value = value;
		this.status = status;
		this.residual = residual;
	}


	/**
	 * Creates benchmark result with zero value and unknown status.
	 * @param type result type
	 */
	public BenchmarkResult(int passIndex, ResultType type) {
		// A NaN residual marks it as not provided.
		this(passIndex, type, 0, Status.UNKNOWN, Double.NaN);
	}

	/**
	 * Creates benchmark result with unknown status.
	 * @param type result type
	 * @param firstValue
	 */
	public BenchmarkResult(int passIndex, ResultType type, int firstValue) {
		this(passIndex, type, firstValue, Status.UNKNOWN, Double.NaN);
	}

	/**
	 * @param resultType result type
	 * @param value
	 * @param status
	 */
	public BenchmarkResult(int passIndex, ResultType resultType, int value, Status status) {
		this(passIndex, resultType, value, status, Double.NaN);
	}


	public ResultType getResultType() {
		return resultType;
	}

	@Override
    public Status getStatus() {
		return status ;
	}

	/**
	 * Returns value as integer (ie. double value is rounded to nearest whole integer)
	 * @return value rounded to nearest integer when getting this value.
	 */
	@Override
	@JsonIgnore
	public int getIntValue() {
		// Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
		return (int)Math.round(value);
	}

	public int getPassIndex() {
		return passIndex;
	}

	@Override
    public double getValue() {
		return value;
	}

	public double getResidual() {
		return residual;
	}

	@JsonIgnore
	public boolean isResidualProvided() {
		// NaN never equals itself, so isNaN is needed rather than a comparison.
		return !Double.isNaN(residual);
	}

	@Override
	@JsonIgnore
	public String getStatusString() {
		return status.getName();
	}

	@Override
	@JsonIgnore
	public ResultType getScoreKey() {
		return resultType;
	}

	@Override
	@JsonIgnore
	public ResultBaseType getScoreType() {
		return resultType.getResultBaseType();
	}

	@Override
	@JsonIgnore
	public ResultLevelType getScoreLevel() {
		return resultType.getScoreLevel();
	}

	@Override
	@JsonIgnore
	public String getName() {
		return resultType.getUiName();
	}

	@Override
	@JsonIgnore
	public Preset getPreset() {
		return resultType.getPreset();
	}

	@Override
	@JsonIgnore
	public String getUnit() {
		return resultType.getEnglishUnit();
	}

	@Override
	@JsonIgnore
	public List<? extends Score> getSubScores() {
		// A result is a leaf score with no sub-scores.
		return ImmutableList.of();
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // The hash uses the same fields as equals; passIndex is left out of both.
        temp = Double.doubleToLongBits(residual);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((resultType != null) ? resultType.hashCode() : 0);
        // Rounding the value keeps hashes consistent with equals, since equal values round alike;
        // 2.0 and 2.4 share a hash but are unequal.
        int intValue = (int) Math.round(value);
        result = prime * result + intValue;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets subclass instances compare equal to this class.
        if (!(obj instanceof BenchmarkResult))
            return false;
        BenchmarkResult other = (BenchmarkResult) obj;
        // Comparing bits makes two NaN residuals equal, but 0.0 and -0.0 unequal.
        if (Double.doubleToLongBits(residual) != Double.doubleToLongBits(other.residual))
            return false;
        if (status != other.status)
            return false;
        if (resultType != other.resultType)
            return false;
        if (value != other.value)
            return false;
        return true;
    }

	@Override
	public String toString() {
		return "BenchmarkResult " +
				"[resultType=" + resultType +
				", status=" + status +
				", value=" + value +
				", residual=" + residual +
				']';
	}

	public boolean isOverAllPasses() {
		return this.passIndex == -1;
	}
}
