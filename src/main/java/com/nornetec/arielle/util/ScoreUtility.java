/*
 * Static helpers over benchmark scores keyed by ResultType: they filter score maps and lists by
 * test family, preset, status, level or base type, pick out one score by level or type, rekey
 * scores to another preset, group scores by test-and-preset type, round values for display, and
 * format durations and numbers. Most methods make one pass over the input and copy the matching
 * entries into a Guava immutable builder, so results keep the input's iteration order and cannot
 * be modified. Rounding recurses through sub scores via roundValues. No state is shared between
 * calls beyond constants, and no call order is required.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.scores.ScoreCustomImpl;
import com.nornetec.arielle.model.scores.ScoreImpl;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every method is static and the only fields are constants, so callers use the class without
 * creating an instance.
 */
public class ScoreUtility
{
    /**
     * Compared against each score's unit in round3DMarkValues; a match selects two-decimal
     * rounding ahead of every other rule.
     */
    private static final String UNIT_FPS = "fps";

    /**
     * Replaces the original unit once roundValues has converted the storage bandwidth score from
     * bytes to mebibytes.
     */
    private static final String UNIT_MBS = "MB/s";

    // bytes per mebibyte
    private static final double MEGA_BINARY = 1024. * 1024.;

    /**
     * Linear scan where the first score with an equal name wins. Scores with a null name are
     * skipped. The result is 0 when nothing matches, so a missing score cannot be told apart from
     * one whose value is zero.
     */
    public static double getValue(String name, List<Score> scores)
    {
        for (Score score : scores)
        {
            if (score.getName() != null && score.getName().equals(name))
            {
                return score.getValue();
            }
        }
        return 0;
    }

    /**
     * Keeps an entry only when the key's benchmark test collection contains the given family. The
     * test is made on the map key, not on the score.
     */
    public static ImmutableMap<ResultType, Score> filterByBenchmarkTest(Map<ResultType, Score> inputScores,
                                                                        BenchmarkTestFamily test)
    {
        final ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet())
        {
            if (inputScore.getKey().getBenchmarkTests().contains(test))
            {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    /**
     * The status is read from the score value, so the map key plays no part in the decision.
     */
    public static ImmutableMap<ResultType, Score> filterByStatus(Map<ResultType, Score> inputScores, ImmutableSet<Status> statuses)
    {
        final ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet())
        {
            if (statuses.contains(inputScore.getValue().getStatus()))
            {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    /**
     *
     * Filter scores by accepted status and remove generated sub scores. This method is build to answer cases like: filter the subsets out from
     * critical scores. See also #ScoreUtility.removeSubScores
     *
     * @param inputScores
     *            score map
     * @param acceptedStatusSet
     *            accepted statuses
     * @return filtered map of score keys to scores without sub scores. This does not have ensure the map content is different from input score
     *         map e.g. if no sub scores are generated.
     */
    public static ImmutableMap<ResultType, Score> filterByStatusAndRemoveSubScores(Map<ResultType, Score> inputScores,
                                                                                   ImmutableSet<Status> acceptedStatusSet)
    {
        final ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScoreEntry : inputScores.entrySet())
        {
            Score inputScore = inputScoreEntry.getValue();
            // Only scores with an accepted status are copied. Each output key is taken from the
            // score's own getScoreKey rather than from the entry key, so two scores with the same
            // score key make build throw.
            if (acceptedStatusSet.contains(inputScore.getStatus()))
            {
                scores.put(inputScore.getScoreKey(), removeSubScores(inputScore));
            }
        }
        return scores.build();
    }

    /**
     * Generate #ScoreImpl of the provided #Score without its sub scores; a score with no sub scores is returned as is
     *
     * @param inputScore
     *            score input
     * @return provided score without sub scores
     */
    private static Score removeSubScores(Score inputScore)
    {
        // A score with an empty sub score collection is returned as the same object; otherwise a
        // new ScoreImpl is built from its key and the score.
        return inputScore.getSubScores().size() == 0 ? inputScore : new ScoreImpl(inputScore.getScoreKey(), inputScore);
    }

    /**
     * List overload: the family is checked against each score's own key, and list order is kept.
     */
    public static ImmutableList<Score> filterByBenchmarkTest(List<Score> inputScores, BenchmarkTestFamily test)
    {
        final ImmutableList.Builder<Score> scores = new ImmutableList.Builder<Score>();
        for (Score inputScore : inputScores)
        {
            if (inputScore.getScoreKey().getBenchmarkTests().contains(test))
            {
                scores.add(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByBenchmarkTestAndPreset(Map<ResultType, Score> inputScores,
                                                                                 BenchmarkTestFamily test,
                                                                                 Preset preset)
    {
        ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet())
        {
            final ResultType benchmarkScoreEnum = inputScore.getKey();
            // Both conditions must hold. The preset is compared by identity, so it must be the
            // same Preset constant.
            if (benchmarkScoreEnum.getBenchmarkTests().contains(test) && benchmarkScoreEnum.getPreset() == preset)
            {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    /**
     * The level is read from the score value, unlike the collection overload of
     * getSingleScoreByLevel, which reads it from each ResultType.
     */
    public static ImmutableMap<ResultType, Score> filterByLevel(Map<ResultType, ? extends Score> inputScores, ResultLevelType level)
    {
        final ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> inputScore : inputScores.entrySet())
        {
            if (inputScore.getValue().getScoreLevel() == level)
            {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByLevels(Map<ResultType, ? extends Score> inputScores,
                                                                 Set<ResultLevelType> levels)
    {
        final ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> inputScore : inputScores.entrySet())
        {
            if (levels.contains(inputScore.getValue().getScoreLevel()))
            {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    public static ImmutableMap<ResultType, Score> filterByBaseTypes(ImmutableMap<ResultType, ? extends Score> inputScores,
                                                                    ImmutableSet<ResultBaseType> baseTypes)
    {
        final ImmutableMap.Builder<ResultType, Score> scores = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, ? extends Score> inputScore : inputScores.entrySet())
        {
            if (baseTypes.contains(inputScore.getValue().getScoreType()))
            {
                scores.put(inputScore);
            }
        }
        return scores.build();
    }

    /**
     * Lenient lookup: returns null when no score has the level and throws IllegalArgumentException
     * when two or more do. For example, two matches produce an exception that lists both.
     */
    public static Score findSingleScoreByLevel(Map<ResultType, ? extends Score> inputScores, ResultLevelType level)
    {
        final ImmutableMap<ResultType, Score> filtered = filterByLevel(inputScores, level);
        if (filtered.size() == 0)
        {
            return null;
        }
        if (filtered.size() != 1)
        {
            throw new IllegalArgumentException("Expected 1 score of level " + level + " but got " + filtered);
        }
        return filtered.values().iterator().next();
    }

    /**
     * Strict form of findSingleScoreByLevel: zero matches also throw, so a non-null result is
     * guaranteed.
     */
    public static Score getSingleScoreByLevel(Map<ResultType, ? extends Score> inputScores, ResultLevelType level)
    {
        final ImmutableMap<ResultType, Score> filtered = filterByLevel(inputScores, level);
        if (filtered.size() != 1)
        {
            throw new IllegalArgumentException("Expected 1 score of level " + level + " but got " + filtered);
        }
        return filtered.values().iterator().next();
    }

    /**
     * The type is read from the entry key. A second match throws at once, and no match leaves the
     * result null.
     */
    public static Score findSingleScoreByType(Map<ResultType, Score> inputScores, ResultBaseType type)
    {
        Score result = null;
        for (Entry<ResultType, Score> inputScore : inputScores.entrySet())
        {
            if (inputScore.getKey().getResultBaseType() == type)
            {
                if (result != null)
                {
                    throw new IllegalArgumentException("List must contain exactly 1 score with type " + type);
                }
                result = inputScore.getValue();
            }
        }

        return result;
    }

    /**
     * An absent type gives 0, but a duplicate type still throws from findSingleScoreByType.
     */
    public static double getScoreValueByTypeOrZero(Map<ResultType, Score> inputScores, ResultBaseType type)
    {
        final Score score = findSingleScoreByType(inputScores, type);

        return score == null ? 0 : score.getValue();
    }

    /**
     * Same rule as getScoreValueByTypeOrZero, but the result comes from the score's int value.
     */
    public static int getScoreValueAsIntByTypeOrZero(Map<ResultType, Score> inputScores, ResultBaseType type)
    {
        final Score score = findSingleScoreByType(inputScores, type);

        return score == null ? 0 : score.getIntValue();
    }

    /**
     * Works on keys alone and reads the level from each ResultType. It returns null when none
     * match and throws on the second match.
     */
    public static ResultType getSingleScoreByLevel(ImmutableCollection<ResultType> scores, ResultLevelType resultLevelType)
    {
        ResultType result = null;
        for (ResultType score : scores)
        {
            if (score.getScoreLevel() == resultLevelType)
            {
                if (result != null)
                {
                    throw new IllegalArgumentException("List must contain exactly 1 score with level " + resultLevelType);
                }
                result = score;
            }
        }
        return result;
    }

    /**
     * Each entry is rekeyed through ResultType.changePreset and wrapped in a new ScoreImpl under
     * the new key. If two old keys map to the same new key, build throws.
     */
    public static ImmutableMap<ResultType, Score> changePreset(BenchmarkTestFamily bmTestType,
                                                               Map<ResultType, ? extends Score> input,
                                                               Preset preset)
    {
        final ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (final Entry<ResultType, ? extends Score> scoreEntry : input.entrySet())
        {
            final Score score = scoreEntry.getValue();
            final ResultType key = scoreEntry.getKey();
            // Any score that has sub scores fails with IllegalArgumentException before a single
            // entry is built.
            Preconditions.checkArgument(score.getSubScores().size() == 0);
            final ResultType newKey = ResultType.changePreset(bmTestType, key, preset);
            builder.put(newKey, new ScoreImpl(newKey, score));
        }
        return builder.build();
    }

    /**
     * Same flow as the Map form of changePreset, except that keys are converted with
     * ResultType.changePresetToCustom and no test family is needed.
     */
    public static ImmutableMap<ResultType, Score> changePresetToCustom(ImmutableMap<ResultType, ? extends Score> input)
    {
        final ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (final Entry<ResultType, ? extends Score> scoreEntry : input.entrySet())
        {
            final Score score = scoreEntry.getValue();
            final ResultType key = scoreEntry.getKey();
            Preconditions.checkArgument(score.getSubScores().size() == 0);
            final ResultType newKey = ResultType.changePresetToCustom(key);
            builder.put(newKey, new ScoreImpl(newKey, score));
        }
        return builder.build();
    }

    /**
     * Groups scores by their {@link com.nornetec.arielle.model.types.TestAndPresetType}.
     *
     * @param input
     *            The collection of scores to group.
     * @param <T>
     *            Specific type of the scores.
     * @return The input grouped by the tests they can be run as.
     */
    public static <T extends Score> ImmutableMap<TestAndPresetType, ImmutableMap<ResultType, T>> groupByTestAndPresetKey(
            ImmutableMap<ResultType, T> input)
    {
        // A score whose key lists several test-and-preset types is added under each of them. For
        // example, a key with types A and B appears in both inner maps.
        final ArrayListMultimap<TestAndPresetType, T> byTestAndPresetKey = ArrayListMultimap.create();
        for (Entry<ResultType, T> entry : input.entrySet())
        {
            for (TestAndPresetType testAndPresetType : entry.getKey().getTestAndPresetTypes())
            {
                byTestAndPresetKey.put(testAndPresetType, entry.getValue());
            }
        }

        final ImmutableMap.Builder<TestAndPresetType, ImmutableMap<ResultType, T>> keyMapBuilder =
                new ImmutableMap.Builder<TestAndPresetType, ImmutableMap<ResultType, T>>();

        // The outer map follows the multimap's key set order, not the input order. Inner maps keep
        // insertion order per key.
        for (TestAndPresetType key : byTestAndPresetKey.keySet())
        {
            final ImmutableMap.Builder<ResultType, T> innerMapBuilder = new ImmutableMap.Builder<ResultType, T>();
            for (T score : byTestAndPresetKey.get(key))
            {
                // Inner keys come from each score's getScoreKey, so two scores with the same key
                // under one group make the inner build throw.
                innerMapBuilder.put(score.getScoreKey(), score);
            }
            keyMapBuilder.put(key, innerMapBuilder.build());
        }
        return keyMapBuilder.build();
    }

    public static ImmutableMap<ResultType, Score> filterOutScoreType(ImmutableMap<ResultType, Score> input, ResultBaseType resultBaseType)
    {
        final ImmutableMap.Builder<ResultType, Score> output = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> entry : input.entrySet())
        {
            // Drops every entry whose key has the given base type and keeps all others in their
            // original order.
            if (entry.getKey().getResultBaseType() != resultBaseType)
            {
                output.put(entry);
            }
        }
        return output.build();
    }

    /**
     * Two passes: the first collects the test-and-preset types of every TEST_PART key whose score
     * status is OK, and the second keeps entries of any level that share at least one of those
     * types. Entries of a test whose parts all failed are dropped, including the failed parts
     * themselves.
     */
    public static ImmutableMap<ResultType, Score> filterOutTestsWithNoComponentTests(ImmutableMap<ResultType, Score> input)
    {
        final Set<TestAndPresetType> testsWithTestPartsPresent = new HashSet<TestAndPresetType>();
        for (final Entry<ResultType, Score> scoreEntry : input.entrySet())
        {
            if ((scoreEntry.getKey().getScoreLevel() == ResultLevelType.TEST_PART) &&
                (scoreEntry.getValue().getStatus() == Status.OK))
            {
                testsWithTestPartsPresent.addAll(scoreEntry.getKey().getTestAndPresetTypes());
            }
        }
        final ImmutableMap.Builder<ResultType, Score> output = new ImmutableMap.Builder<ResultType, Score>();
        for (Entry<ResultType, Score> entry : input.entrySet())
        {
            if (Sets.intersection(testsWithTestPartsPresent, entry.getKey().getTestAndPresetTypes()).size() > 0)
            {
                output.put(entry);
            }
        }
        return output.build();
    }

    /**
     * Unlike the Map overload, this one does not reject sub scores, and it builds each key from
     * the score's getScoreKey rather than the entry key. Java picks this overload for an
     * ImmutableMap<ResultType, Score> argument because its parameter type is more specific.
     */
    public static ImmutableMap<ResultType, Score> changePreset(BenchmarkTestFamily bmTestType,
                                                               ImmutableMap<ResultType, Score> scores,
                                                               Preset custom)
    {
        final ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (Score score : scores.values())
        {
            final ResultType scoreKeyChangedPreset =
                    ResultType.changePreset(bmTestType, score.getScoreKey(), custom);
            final ScoreImpl changedPreset = new ScoreImpl(scoreKeyChangedPreset, score);
            builder.put(changedPreset.getScoreKey(), changedPreset);
        }
        return builder.build();
    }

    /**
     * Sorts by score level first, with ties broken by score key. Both are compared through their
     * natural compareTo order.
     */
    public static ImmutableList<Score> sortByLevel(Collection<Score> input)
    {
        final Ordering<Score> ordering = new Ordering<Score>()
        {
            @Override
            public int compare(final Score left, final Score right)
            {
                return (left == null && right == null) ? 0 :
                       (left == null ? -1 :
                        (right == null ? 1 :
                         ComparisonChain.start()
                                        .compare(left.getScoreLevel(), right.getScoreLevel())
                                        .compare(left.getScoreKey(), right.getScoreKey())
                                        .result()));
            }
        };
        return ordering.immutableSortedCopy(input);
    }

    /**
     * A null decimal count means sub-main values are rounded by magnitude rather than to a fixed
     * precision.
     */
    public static ImmutableList<Score> round3DMarkValues(Collection<? extends Score> input)
    {
        return round3DMarkValues(input, null);
    }

    /**
     * A null decimal count makes rounding depend on magnitude: two decimals below 10 and one
     * decimal otherwise.
     */
    public static ImmutableList<Score> roundValues(Collection<? extends Score> input)
    {
        return roundValues(input, null);
    }

    /**
     * Each score becomes a new ScoreCustomImpl with 0 as its first argument, its name, a rounded
     * value and its unit, and input order is kept. The fps unit is checked first, then the five
     * main score types, then the magnitude or fixed-count rule.
     */
    public static ImmutableList<Score> round3DMarkValues(Collection<? extends Score> input, Integer subScoreDecimalCount)
    {
        final ImmutableList.Builder<Score> builder = new ImmutableList.Builder<Score>();
        for (final Score score : input)
        {
            Score newScore;

            // main scores are kept unrounded and stored as integers
            boolean useIntegerScore = false;

            double value;
            String unit = score.getUnit();
            if (score.getUnit().equals(UNIT_FPS))
            {
                // Frame rates keep two decimals, so 59.8765 fps becomes 59.88.
                value = roundScoreValue(score.getValue(), 2);
            }
            else if (score.getScoreType().equals(ResultBaseType.GRAPHICS_SCORE) ||
                     score.getScoreType().equals(ResultBaseType.CPU_SCORE) ||
                     score.getScoreType().equals(ResultBaseType.PHYSICS_SCORE) ||
                     score.getScoreType().equals(ResultBaseType.COMBINED_SCORE) ||
                     score.getScoreType().equals(ResultBaseType.DM_SCORE))
            {
                value = score.getValue();
                useIntegerScore = true;
            }
            else
            {
                if (subScoreDecimalCount != null)
                {
                    value = roundScoreValue(score.getValue(), subScoreDecimalCount);
                }
                else if (Math.abs(score.getValue()) < 10)
                {
                    value = roundScoreValue(score.getValue(), 2);
                }
                else
                {
                    value = roundScoreValue(score.getValue(), 1);
                }
            }
            if (useIntegerScore)
            {
                // Main scores are floored, not rounded: 4567.9 becomes 4567, and -1.5 becomes -2.
                newScore =
                        new ScoreCustomImpl(
                                0,
                                score.getName(), (int) Math.floor(
                                value),
                                unit,
                                roundValues(score.getSubScores(),
                                        Integer.valueOf(5)));
            }
            else
            {
                newScore =
                        new ScoreCustomImpl(
                                0,
                                score.getName(),
                                value,
                                unit,
                                roundValues(score.getSubScores(),
                                        Integer.valueOf(5)));
            }
            builder.add(newScore);
        }
        return builder.build();
    }

    /**
     * Same rounding rules as round3DMarkValues without the fps and main score cases. The storage
     * bandwidth key is handled first, and sub scores again recurse with five decimals.
     */
    public static ImmutableList<Score> roundValues(Collection<? extends Score> input, Integer subScoreDecimalCount)
    {
        final ImmutableList.Builder<Score> builder = new ImmutableList.Builder<Score>();
        for (final Score score : input)
        {
            double value;
            String unit = score.getUnit();
            if (score.getScoreKey().equals(ResultType.PCM8_STORAGE_BANDWIDTH))
            {
                // Bytes per second become mebibytes per second with two decimals; for example,
                // 524288000 / 1048576 gives 500.0 MB/s.
                value = roundScoreValue(score.getValue() / MEGA_BINARY, 2);
                unit = UNIT_MBS;
            }
            else if (subScoreDecimalCount != null)
            {
                value = roundScoreValue(score.getValue(), subScoreDecimalCount);
            }
            else if (Math.abs(score.getValue()) < 10)
            {
                value = roundScoreValue(score.getValue(), 2);
            }
            else
            {
                value = roundScoreValue(score.getValue(), 1);
            }
            final Score newScore =
                    new ScoreCustomImpl(
                            0,
                            score.getName(),
                            value,
                            unit,
                            roundValues(score.getSubScores(),
                                    Integer.valueOf(5)));
            builder.add(newScore);
        }
        return builder.build();
    }

    public static double roundScoreValue(double sourceValue, final int decimalCount)
    {
        // Scales by 10 to the decimal count, rounds half up with Math.round and scales back. With
        // 3.14159 and 2 decimals: 314.159 rounds to 314, giving 3.14. Math.round rounds -2.5 to
        // -2, and a negative count rounds to tens, so 1234 with -1 gives 1230.
        return Math.round(Math.pow(10, decimalCount) * sourceValue) / Math.pow(10, decimalCount);
    }

    /**
     * With showHours false, hours stay 0 and minutes may pass 59. For 3725 s that gives "62 min 05
     * s"; with showHours it gives "1 h 02 min 05 s". Fractions of a second are dropped by the int
     * casts, and the hours part is left out when it is zero.
     */
    public static String getFormattedTimeFromSeconds(boolean showHours, double duration)
    {
        final int hours = showHours ? (int) duration / 3600 : 0;
        final int minutes = (int) (duration - hours * 3600) / 60;
        final int seconds = (int) (duration - hours * 3600 - minutes * 60);
        String formattedTime = "";
        if (hours > 0)
        {
            formattedTime = hours + " h ";
        }
        formattedTime += ((minutes > 9) ? (minutes + " min ") : ("0" + minutes + " min "));
        formattedTime += ((seconds > 9) ? (seconds + " s") : ("0" + seconds + " s"));
        return formattedTime;
    }

    public static String getFormattedValue(final double sourceValue)
    {
        // Values of 10 and above become whole numbers (12.6 gives "13"), values from 1 up to 10
        // keep one decimal (3.14159 gives "3.1"), and anything smaller, negatives included, keeps
        // five (0.1234567 gives "0.12346"). Very small values can print in Double's exponent form,
        // such as "1.0E-5".
        return sourceValue >= 10 ? "" + Math.round(sourceValue)
            : (sourceValue >= 1 ? "" + roundScoreValue(sourceValue, 1)
               : "" + roundScoreValue(sourceValue, 5));
    }

    /**
     * Helper method to convert results from list to the immutable map.
     *
     * @param scores
     *            that should be converted to the map.
     * @return converted map.
     */
    public static ImmutableMap<ResultType, Score> convertToMap(ImmutableList<Score> scores)
    {
        // Keys come from each score's getScoreKey in list order; a repeated key makes build throw
        // IllegalArgumentException.
        final ImmutableMap.Builder<ResultType, Score> builder = new ImmutableMap.Builder<ResultType, Score>();
        for (final Score score : scores)
        {
            builder.put(score.getScoreKey(), score);
        }
        return builder.build();
    }

    public static Map<ResultType, Score> convertToMutableMap(ImmutableList<Score> scores)
    {
        // The TreeMap orders entries by ResultType's natural ordering, and a repeated key keeps
        // the later score. The map can be changed by the caller.
        final TreeMap<ResultType, Score> map = new TreeMap<ResultType, Score>();
        for (final Score score : scores)
        {
            map.put(score.getScoreKey(), score);
        }
        return map;
    }

    /**
     * Returns true if score is selected to be run.
     * 
     * @param resultType
     *            {@link ResultType} to check if needed to be run.
     * @param testsSelectedToRun
     *            set of {@link TestAndPresetType} selected to be run.
     * @return true if any of the tests is selected to be run that {@link ResultType} is needed.
     */
    public static boolean isScoreIsSelectedToBeRun(ResultType resultType, ImmutableSet<TestAndPresetType> testsSelectedToRun)
    {
        final ImmutableSet<TestAndPresetType> required = resultType.getTestAndPresetTypes();
        // True when the two sets share at least one type; a ResultType with no required types is
        // never selected.
        return Sets.intersection(testsSelectedToRun, required).size() > 0;
    }
}
