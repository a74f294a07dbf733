/*
 * Carries only a score's result type and numeric value for JSON, so the receiving side must
 * already know the score's name and unit. Full scores come in through the checking constructor or
 * the list converter, which refuse an UNKNOWN key, a status other than OK, or any subscores.
 * getFullBlownScore rebuilds a ScoreImpl with status OK. The JSON creator constructor does no
 * checking.
 */
package com.nornetec.arielle.model.scores;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/*
 * This class is used for json only, it omits entire field from scores including unit, name
 * so you must have score already defined on other side for this to make any sense
 *
 */
public class CompactJsonScore {

	
	private final ResultType scoreKey;
	private final double value;
	
	/**
	 * Builds a placeholder with key UNKNOWN and value 0, which is the key the checking constructor
	 * refuses.
	 */
	public CompactJsonScore() {
		scoreKey = ResultType.UNKNOWN;
		value = 0;
	}

	public CompactJsonScore(Score fullBlownScore) {
		// The check runs before any field is assigned, so a refused score throws RuntimeException
		// and no instance is created.
		ensureCompactJsonScoreCompatible(fullBlownScore);
		scoreKey = fullBlownScore.getScoreKey();
		value = fullBlownScore.getValue();
	}
	
	/**
	 * Converts in iteration order, and an empty collection gives an empty list. The first
	 * incompatible score throws, and the whole list built so far is discarded.
	 */
	public static ImmutableList<CompactJsonScore> convertFromFullBlownScores(Collection<Score> fullBlownScores) {
		ImmutableList.Builder<CompactJsonScore> builder = ImmutableList.builder();
		for (Score fullBlownScore : fullBlownScores) {
			builder.add(new CompactJsonScore(fullBlownScore));
		}
		return builder.build();
	}

	private void ensureCompactJsonScoreCompatible(Score fullBlownScore) {
		if (fullBlownScore.getScoreKey() == ResultType.UNKNOWN) {
			throw new RuntimeException("Only scores with specified result types can be converted to CompactJsonScore (not UNKNOWN) "
					+ fullBlownScore);
		}
		if (fullBlownScore.getStatus() != Status.OK) {
			throw new RuntimeException("Only scores with OK status can be converted to CompactJsonScore: " + fullBlownScore);
		}
		List<? extends Score> subScores = fullBlownScore.getSubScores();
		// A null subscore list and an empty one both count as having no subscores.
		if (subScores != null && subScores.size() > 0) {
			throw new RuntimeException("Only scores with no subscores can be converted to CompactJsonScore" + fullBlownScore);
		}
	}
	
	/**
	 * Excluding this derived view from JSON keeps the serialized form to scoreKey and value only.
	 */
	@JsonIgnore
	public ScoreImpl getFullBlownScore() {
		return new ScoreImpl(getScoreKey(), getValue(), Status.OK, "OK");
	}
	
	/**
	 * Deserialization skips ensureCompactJsonScoreCompatible, so an UNKNOWN or null key from the
	 * input is kept as given.
	 */
	@JsonCreator
	public CompactJsonScore(@JsonProperty("scoreKey") ResultType scoreKey, @JsonProperty("value") double value) {
		super();
		this.scoreKey = scoreKey;
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public ResultType getScoreKey() {
		return scoreKey;
	}
	
}
