package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/**
 * Util class for operations related to result type.
 */
public class ResultTypeUtil {

	/**
	 * Gets all the result types for given test type and level.
	 *
	 * @param testType test type
	 * @param levelTypes levels
	 * @return list of result types for given test and level
	 */
	public static ImmutableList<ResultType> getByTestTypeAndLevel(BenchmarkTestFamily testType,
			ImmutableSet<ResultLevelType> levelTypes) {
		// Results keep enum declaration order. A type is included only if it lists testType and
		// its base type's score level is in levelTypes, so an empty levelTypes gives an empty
		// list.
		ImmutableList.Builder<ResultType> builder = ImmutableList.builder();
		for (ResultType result : ResultType.values()) {
			if (result.getBenchmarkTests().contains(testType)) {
				if (levelTypes.contains(result.getResultBaseType().getScoreLevel())) {
					builder.add(result);
				}
			}
		}
		return builder.build();
	}

}
