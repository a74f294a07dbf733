/*
 * Holds one named sub-score as a result type and a double value, with value-based equality and
 * hash code; listOf turns a Guava score map into an immutable list of these entries.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubScoreJson {
	private ResultType resultType;
	private double score;

	public SubScoreJson(){}

	public SubScoreJson(final ResultType resultType, final double score) {
		this.resultType = resultType;
		this.score = score;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(final ResultType resultType) {
		this.resultType = resultType;
	}

	public double getScore() {
		return score;
	}

	public void setScore(final double score) {
		this.score = score;
	}

	@Override
	public String toString() {
		return "SubScoreJson{" +
				"resultType=" + resultType +
				", score=" + score +
				'}';
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SubScoreJson that = (SubScoreJson) o;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// the doubleToLongBits-based hashCode.
		if (Double.compare(that.score, score) != 0) return false;
		// Result types are compared by reference (!=), not with equals.
		if (resultType != that.resultType) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = resultType != null ? resultType.hashCode() : 0;
		temp = Double.doubleToLongBits(score);
		// Folds the 64-bit pattern of the score into 32 bits by XOR-ing its upper half into its
		// lower half.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * One entry per map value in the map's iteration order; each entry's type comes from the
	 * Score's own key, not from the map key.
	 */
	public static ImmutableList<SubScoreJson> listOf(final ImmutableMap<ResultType, Score> subScoreMap) {
		ImmutableList.Builder<SubScoreJson> builder = ImmutableList.builder();

		for (Score score : subScoreMap.values()) {
			builder.add(new SubScoreJson(score.getScoreKey(), score.getValue()));
		}

		return builder.build();
	}
}
