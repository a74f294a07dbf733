package com.nornetec.arielle.model.scores;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FmScoreMath {

	private static final Logger logger = LoggerFactory.getLogger(FmScoreMath.class);

	private FmScoreMath() {
	}

	public static FmVariable stagedPhysicsScore(
			final double stage0,
			final double stage1,
			final double stage2,
			final double norm0,
			final double norm1,
			final double norm2,
			final double feedbackLowFpsLimit,
			final double feedbackHighFpsLimit) {
		final double[] sectionResults = new double[3];
		sectionResults[0] = stage0;
		sectionResults[1] = stage1;
		sectionResults[2] = stage2;
		final double[] sectionFpsNormalizationConstants = new double[3];
		sectionFpsNormalizationConstants[0] = norm0;
		sectionFpsNormalizationConstants[1] = norm1;
		sectionFpsNormalizationConstants[2] = norm2;
		final double lowFpsLimit = feedbackLowFpsLimit;
		final double highFpsLimit = feedbackHighFpsLimit;
		double primaryResultValue = 0;

		// Go through sections and pick suitable sectionFps to produce the final primaryResultValue
		// The last section has highest priority.
		double prevNormalizedFps = 0;
		double prevFps = 0;
		// Stages run in order. A stage below the low limit, or the last stage, sets the result and
		// stops. A NaN stage stops the loop without setting the result, so the result is 0.
		for (int i = 0; i < sectionResults.length; ++i) {
			final boolean lastRound = (i == sectionResults.length - 1);
			final boolean firstRound = (i == 0);
			final double sectionScore = sectionResults[i];
			final double normalizationConstant = sectionFpsNormalizationConstants[i];
			final double fpsNormalized = sectionScore * normalizationConstant;
			if (Double.isNaN(sectionScore)) {
				// Skip incomplete rounds and stop evaluation. Last round is the one used.
				break;
			}
			// Check if subcase's FPS value is low enough so that the next scene is of any interest. If is, get the ratio of FPS value and feedbacklimit, from that get a weigted average from previous normalized results, and return that.
			// = Basically smoothly lowers contribution from the current section and ads to it the earlier sections as the section FPS value tends towards the low feedback limit fps value.

			final double weight = firstRound ? 0 : Math.max(0, (highFpsLimit - prevFps) / (highFpsLimit - lowFpsLimit));
			// Example: normalized 100, previous 80 and weight 0.5 give 90.
			final double weightedAverageFps = (1.0 - weight) * fpsNormalized + weight * prevNormalizedFps;
			// The limit test uses the raw stage fps, not the normalized value.
			final boolean fpsIsAboveLowLimit = sectionScore >= lowFpsLimit;
			final boolean fpsIsBelowLowLimit = !fpsIsAboveLowLimit;
			if (fpsIsBelowLowLimit || lastRound) {
				primaryResultValue = weightedAverageFps;
				break;
			} else {
				prevFps = sectionScore;
				prevNormalizedFps = fpsNormalized;
			}
		}

		return new FmVariable(primaryResultValue);
	}

	public static FmVariable arkanPhysicsScore(final double F1, final double F2, final double F3, final double LHigh) {
		final double N1 = 1.0, N2 = 3.26, N3 = 10.6;
		return threeStageScore(F1, F2, F3, N1, N2, N3, LHigh);
	}

	public static FmVariable arkanPhysicsScore(final double F1, final double F2, final double F3) {
		final double N1 = 1.0, N2 = 3.26, N3 = 10.6;
		// Passing -999.9 means no cap, since the cap applies only when LHigh > 0.
		return threeStageScore(F1, F2, F3, N1, N2, N3,-999.9);
	}

	public static FmVariable threeStageScore(final double F1, final double F2, final double F3, final double N1, final double N2, final double N3) {

		return threeStageScore(F1, F2, F3, N1, N2, N3,-999.9);
	}

    public static FmVariable threeStageScore(final double F1, final double F2, final double F3, final double N1, final double N2, final double N3, final double LHigh) {
        final double[] F = {F1, F2, F3};
        final double[] N = {N1, N2, N3};
        double score = 0;
        for (int i = 0; i < F.length; i++) {
            double points;
            // Negative fps counts as 0. Example: N=3.26, F=20, LHigh=15 gives 3.26*15 = 48.9.
            if (LHigh > 0) {
                points =  N[i] * Math.max(0, Math.min(LHigh, F[i]));
            } else {
                points =  N[i] * Math.max(0, F[i]);
            }
            score += points;
        }
        return new FmVariable(score);
    }

    public static FmVariable round(double v) {
        // Math.round(double) returns a long, so isInteger() is false on the result.
        return new FmVariable(Math.round(v));
    }


	/**
	 * An empty input gives NaN, and a NaN value makes the minimum NaN.
	 */
	public static FmVariable min(final double... values) {
		if (values.length == 0) {
			return new FmVariable(Double.NaN);
		}

		double min = values[0];

		for (int i = 1; i < values.length; ++i) {
			min = Math.min(min, values[i]);
		}

		logger.trace("min over {} is {}", values, min);

		return new FmVariable(min);
	}

	public static FmVariable max(final double... values) {
		if (values.length == 0) {
			return new FmVariable(Double.NaN);
		}

		double max = values[0];

		for (int i = 1; i < values.length; ++i) {
			max = Math.max(max, values[i]);
		}

		logger.trace("max over {} is {}", values, max);

		return new FmVariable(max);
	}

	public static FmVariable interval(final double v1, final double v2) {
		logger.trace("interval {} - {} is {}", v1, v2, Math.abs(v1 - v2));
		return new FmVariable(Math.abs(v1 - v2));
	}

	/**
	 * Unlike average, NaN and infinite values are included here. An empty input gives NaN, not 0.
	 */
	public static FmVariable sum(final double... values) {
		if (values.length == 0) {
			return new FmVariable(Double.NaN);
		}

		double sum = 0.0;

		for (final double value : values) {
			sum += value;
		}

		logger.trace("sum over {} is {}", values, sum);

		return new FmVariable(sum);
	}

	/**
	 * Example: 2 and 8 give exp((ln2+ln8)/2) = 4. A zero makes the result 0, and a negative value
	 * makes it NaN.
	 */
	public static FmVariable geomean(final double... values) {
		if (values.length == 0) {
			return new FmVariable(Double.NaN);
		}

		// sum of logs we need before making final value
		double sumOfLogs = 0.0d;

		// actual count
		int n = values.length;

		for (final double value : values) {
			sumOfLogs += Math.log(value);
		}

		if (n == 0) {
			return new FmVariable(Double.NaN);
		}

		final double geomean = Math.exp(sumOfLogs / n);

		logger.trace("geomean over {} is {}", values, geomean);

		return new FmVariable(geomean);
	}

	// NaN and infinite values are left out of the average
	public static FmVariable average(final double... values) {
		if (values.length == 0) {
			return new FmVariable(Double.NaN);
		}

		double average = 0.0;
		double nValues = 0;

		for (final double v : values) {

			if (Double.isNaN(v) || Double.isInfinite(v)) {
				continue;
			}

			nValues++;

			average += v;
		}

		if (nValues == 0.0) {
			return new FmVariable(Double.NaN);
		}

		logger.trace("average over {} is {}", values, average / nValues);

		return new FmVariable(average / nValues);
	}

	/**
	 * Empty input, and input with only NaN or infinite values, both give 0.
	 */
	public static FmVariable averageZero(final double... values) {
		final FmVariable result = average(values);

		if (Double.isNaN(result.doubleValue())) {
			return new FmVariable(0);
		} else {
			return result;
		}
	}

	// mean absolute deviation of the values from the given average
	public static FmVariable absoluteError(final double average, final double... values) {
		// Null or empty input gives 0, not NaN. Example: average 5 with values 3 and 7 gives 2.
		if (values == null || values.length < 1) {
			return new FmVariable(0);
		}

		final int nValues = values.length;
		double absError = 0.0f;
		for (final double v : values) {
			absError += Math.abs(v - average);
		}
		return new FmVariable(absError / nValues);
	}
}
