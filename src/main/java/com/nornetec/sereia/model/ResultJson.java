/*
 * Holds one benchmark result: an overall score, the sub-scores, the test and preset it belongs to,
 * and a capped flag. Equality and hash code use all four fields. The static of methods build it
 * from a BenchmarkRunState: they take the full score map, choose sub-scores by test family, and
 * look up the single overall score for the test's family and preset.
 */
package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.ScoreUtility;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultJson {

	private int overallScore;
	/**
	 * Starts as an empty list, so results built without sub-scores serialize an empty array rather
	 * than null.
	 */
	private List<SubScoreJson> subScores = new ArrayList<SubScoreJson>();

	private TestAndPresetType testAndPresetType;
	private boolean capped;

	public ResultJson(){}

	/**
	 * Leaves subScores as the empty default list.
	 */
	public ResultJson(final int overallScore, final TestAndPresetType testAndPresetType, final boolean capped) {
		this.overallScore = overallScore;
		this.testAndPresetType = testAndPresetType;
		this.capped = capped;
	}

	public ResultJson(final int overallScore, final List<SubScoreJson> subScores,
					  final TestAndPresetType testAndPresetType, final boolean capped) {
		this.overallScore = overallScore;
		// The given list is stored by reference, not copied.
		this.subScores = subScores;
		this.testAndPresetType = testAndPresetType;
		this.capped = capped;
	}


	public int getOverallScore() {
		return overallScore;
	}

	public void setOverallScore(int overallScore) {
		this.overallScore = overallScore;
	}

	public List<SubScoreJson> getSubScores() {
		return subScores;
	}

	public void setSubScores(List<SubScoreJson> subScores) {
		this.subScores = subScores;
	}

	public TestAndPresetType getTestAndPresetType() {
		return testAndPresetType;
	}

	public void setTestAndPresetType(TestAndPresetType testAndPresetType) {
		this.testAndPresetType = testAndPresetType;
	}

	public boolean isCapped() {
		return capped;
	}

	public void setCapped(final boolean capped) {
		this.capped = capped;
	}


	@Override
	public String toString() {
		return "ResultJson{" +
				"overallScore=" + overallScore +
				", subScores=" + subScores +
				", testAndPresetType=" + testAndPresetType +
				", capped=" + capped +
				'}';
	}

	/**
	 * Compares all four fields, the same ones that hashCode combines, so equal objects always have
	 * equal hash codes.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ResultJson that = (ResultJson) o;

		if (capped != that.capped) return false;
		if (overallScore != that.overallScore) return false;
		if (subScores != null ? !subScores.equals(that.subScores) : that.subScores != null) return false;
		if (testAndPresetType != null ? !testAndPresetType.equals(that.testAndPresetType) : that.testAndPresetType != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = overallScore;
		result = 31 * result + (subScores != null ? subScores.hashCode() : 0);
		result = 31 * result + (testAndPresetType != null ? testAndPresetType.hashCode() : 0);
		result = 31 * result + (capped ? 1 : 0);
		return result;
	}

	/**
	 * Builds a result for the given test from the run state; the capped flag is always false here.
	 */
	public static ResultJson of(final TestAndPresetType test, final BenchmarkRunState bmRunState) {

		// Building subscore data
		// Component/subtest subscores first
		final ImmutableMap<ResultType, Score> fullScoreMap = bmRunState.getScoresForPassIndex(-1);

		ImmutableMap<ResultType, Score> subScoreMap;

		// For the default PCMA work and work-battery tests, only component-level scores become
		// sub-scores.
		if (test.equals(TestAndPresetType.find(BenchmarkTestFamily.PCMA_WORK, Preset.DEFAULT)) ||
				test.equals(TestAndPresetType.find(BenchmarkTestFamily.PCMA_WORK_BATTERY, Preset.DEFAULT))) {

			// Filter out only component test subscores
			subScoreMap = ScoreUtility.filterByLevel(fullScoreMap, ResultLevelType.COMPONENT_TEST);

			// The battery test also gets a PCMA_WORK_SCORE entry taken from the single PCMARK
			// base-type score; Guava's build() throws IllegalArgumentException if that key is
			// already among the component scores.
			if (test.equals(TestAndPresetType.find(BenchmarkTestFamily.PCMA_WORK_BATTERY, Preset.DEFAULT))) {
				// Including alternative PCMA score item
				subScoreMap = ImmutableMap.<ResultType, Score>builder()
						.putAll(subScoreMap)
						.put(ResultType.PCMA_WORK_SCORE, ScoreUtility.findSingleScoreByType(fullScoreMap, ResultBaseType.PCMARK))
						.build();
			}
		} else {
			// Component test scores combined with the test part scores of every workload result
			final ImmutableMap<ResultType, Score> componentScoreMap = ScoreUtility.filterByLevel(fullScoreMap, ResultLevelType.COMPONENT_TEST);

			ImmutableMap.Builder<ResultType, Score> itemScoreMapBuilder = new ImmutableMap.Builder<ResultType, Score>();

			// Every result of every workload is visited: the primary item is always added whatever
			// its level, and secondary items only when they are at TEST_PART level.
			for (Workload workload : bmRunState.getAllWorkloads()) {
				for (WorkloadResult wlResult : workload.getResults()) {
					if (wlResult.getPrimaryResultItem() != null) {
						itemScoreMapBuilder.put(wlResult.getPrimaryResultItem().getResultType(), wlResult.getPrimaryResultItem().getAsScore());
					}
					if (wlResult.getSecondaryResultItems() != null) {
						for (WorkloadResultItem item : wlResult.getSecondaryResultItems()) {
							if (item.getResultType().getScoreLevel() == ResultLevelType.TEST_PART) {
								itemScoreMapBuilder.put(item.getResultType(), item.getAsScore());
							}
						}
					}
				}
			}

			// Guava's build() throws IllegalArgumentException if the same result type was added
			// twice, for example by two workloads reporting the same type.
			final ImmutableMap<ResultType, Score> itemScoreMap = itemScoreMapBuilder.build();

			// Component scores come first and workload item scores after them; a key present in
			// both maps also makes build() throw.
			subScoreMap = new ImmutableMap.Builder<ResultType, Score>()
					.putAll(componentScoreMap)
					.putAll(itemScoreMap)
					.build();
		}	// if (test.equals... - else

		// The sub-score order follows the map's insertion order, which Guava's ImmutableMap
		// preserves.
		final ImmutableList<SubScoreJson> subScores = SubScoreJson.listOf(subScoreMap);
		final ResultType singleOverallScoreResultType = ResultType.getSingleScore(test.getBenchmarkTestFamily(), test.getPreset(), ResultLevelType.OVERALL);
		final Score testSingleOverallScore = fullScoreMap.get(singleOverallScoreResultType);
		// A missing overall score yields 0 instead of failing.
		final int overallValue = testSingleOverallScore == null ? 0 : testSingleOverallScore.getIntValue();

		return new ResultJson(overallValue, subScores, test, false);
	}

	/**
	 * Generate <code>ResultJson</code> item out of conversion from <code>BenchmarkRunState</code>,
	 * using the test and preset type of the first explicit benchmark test in the run.
	 *
	 * @param bmRunState BenchmarkRunState information gained through doing run to test
	 * @return Generated <code>ResultJson</code> item
	 */
	public static ResultJson of(final BenchmarkRunState bmRunState) {
		// The test comes from the first explicit benchmark test found in the run, and the result
		// is built by the two-argument of.
		final TestAndPresetType randomlyPickedTest = bmRunState.findFirstExplicitBenchmarkTestInfoitem()
				.getTestAndPresetType();
		return of(randomlyPickedTest, bmRunState);
	}
}
