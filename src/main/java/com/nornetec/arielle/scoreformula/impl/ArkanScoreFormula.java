/*
 * Computes the graphics, physics and overall score for a run from three workload results chosen by
 * the run's preset, and stores them in an immutable map keyed by result type. All the work happens
 * in the constructor. A cancelled or custom run gets zero-valued DISABLED entries, and a
 * DM_ANDROID run with one of the four ES presets gets computed OK entries. Any other run leaves
 * the map empty. getResult turns a base type into the full result type through the test-and-preset
 * type kept from construction, then looks it up in that map.
 */
package com.nornetec.arielle.scoreformula.impl;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.scoreformula.ScoreFormula;
import com.google.common.collect.ImmutableMap;

public class ArkanScoreFormula implements ScoreFormula {

    /**
     * The graphics and physics weights sum to 0.9, the numerator of the overall-score formula, so
     * the overall score is a weighted harmonic mean of the two sub-scores.
     */
    public static final float GRAPHICS_SCORE_WEIGHT = 0.7f;
    public static final float PHYSICS_SCORE_WEIGHT = 0.2f;
    public static final float GRAPHICS_SCORE_SCALING_CONSTANT = 230f;
    public static final float PHYSICS_SCORE_SCALING_CONSTANT = 315f;
    
    /**
     * Kept so getResult can rebuild the same ResultType keys that addResult used.
     */
    private final TestAndPresetType testAndPresetType;
    private final ImmutableMap<ResultType, BenchmarkResult> results;
    
    public ArkanScoreFormula(BenchmarkRunState bmRunState) {

        ImmutableMap.Builder<ResultType, BenchmarkResult> builder = new ImmutableMap.Builder<>();
        // The run must contain an explicit test info item; its test-and-preset type decides both
        // the branch taken and every result key.
        BenchmarkTestInfoItem bmTestInfoItem = bmRunState.findFirstExplicitBenchmarkTestInfoitem();

        testAndPresetType = bmTestInfoItem.getTestAndPresetType();
        
        // A cancelled run gets disabled zero scores whatever its preset, and no workload results
        // are read.
        if (bmRunState.benchmarkWasCancelled()) {
            addEmptyResults(testAndPresetType, builder);
        } else if (testAndPresetType.isCustom()) {
            // No score is calculated for custom runs.
            addEmptyResults(testAndPresetType, builder);
            
        } else if (bmRunState.getProduct() == Product.DM_ANDROID) {
            float gt1Score;
            float gt2Score;
            float ptScore;

            // Only the four ES presets are scored; any other preset on this branch makes the
            // constructor throw a RuntimeException.
            switch (testAndPresetType.getPreset()) {
                case ES_31:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT1_ES_31);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_31, WorkloadType.SLING_SHOT_PHYSICS_ES_31);
                    break;
                case ES_30:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_30, WorkloadType.SLING_SHOT_GT1_ES_30);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_30, WorkloadType.SLING_SHOT_GT2_ES_30);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_30, WorkloadType.SLING_SHOT_PHYSICS_ES_30);
                    break;
                case ES_30_UNLIMITED:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_30_UNLIMITED, WorkloadType.SLING_SHOT_GT1_ES_30_UNLIMITED);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_30_UNLIMITED, WorkloadType.SLING_SHOT_GT2_ES_30_UNLIMITED);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_30_UNLIMITED, WorkloadType.SLING_SHOT_PHYSICS_ES_30_UNLIMITED);
                    break;
                case ES_31_UNLIMITED:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31_UNLIMITED, WorkloadType.SLING_SHOT_GT1_ES_31_UNLIMITED);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_31_UNLIMITED, WorkloadType.SLING_SHOT_GT2_ES_31_UNLIMITED);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_31_UNLIMITED, WorkloadType.SLING_SHOT_PHYSICS_ES_31_UNLIMITED);
                    break;
                default:
                    throw new RuntimeException("Something went wrong with result parsing!");
            }

            // 230 times the harmonic mean of the two graphics values: gt1 40 and gt2 60 give
            // 2/(1/40+1/60) = 48, so 230 × 48 = 11040. If either value is missing, getScore
            // returns 0, the float reciprocal becomes infinity and the graphics score rounds to 0.
            int graphicsScore = Math.round(GRAPHICS_SCORE_SCALING_CONSTANT * (2f / ((1f / gt1Score) + (1f / gt2Score))));
            // Physics scales linearly: a physics value of 20 gives 315 × 20 = 6300.
            int physicsScore = Math.round(PHYSICS_SCORE_SCALING_CONSTANT * ptScore);
            // With the numbers above, 0.9 / (0.7/11040 + 0.2/6300) ≈ 0.9 / 0.0000951518 ≈ 9459. A
            // zero graphics or physics score makes its term infinite, so the overall score rounds
            // to 0.
            int markScore = Math.round(0.9f / ((GRAPHICS_SCORE_WEIGHT / graphicsScore) +
                    (PHYSICS_SCORE_WEIGHT / physicsScore)));
            

            // All three entries get OK status, even when a workload result was missing and its
            // score came out 0.
            addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.OK, graphicsScore);
            addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.OK, physicsScore);
            addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.OK, markScore);
            
        }
        
        // ImmutableMap.Builder throws on duplicate keys at build time; each branch adds each base
        // type at most once.
        results = builder.build();

    }

    /**
     * Returns the primary float value of the first matching workload result, raised to at least
     * 0.00001 so that a real result never feeds an exact zero into the reciprocals. Any exception,
     * such as a missing result, yields 0 instead.
     */
    private float getScore(BenchmarkRunState bmRunState, WorkloadSetTypeEnum setType, WorkloadType workloadType) {
        float score = 0f;

        try {
            score = Math.max(0.00001f, bmRunState.getFirstWorkloadResult(setType, workloadType).getPrimaryResultItem().getFloatValue());
        } catch (Exception e) {
            // A missing result leaves the score at zero
        }

        return score;
    }
    
    /**
     * Disabled placeholders with score 0. The physics entry is left out for the UNLIMITED preset,
     * so getResult(PHYSICS_SCORE) then returns null.
     */
    private void addEmptyResults(TestAndPresetType testAndPresetType, ImmutableMap.Builder<ResultType, BenchmarkResult> builder) {
        addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.DISABLED, 0);
        
        if(testAndPresetType.getPreset() != Preset.UNLIMITED) {
            addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.DISABLED, 0);
        }
        
        addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.DISABLED, 0);
    }
    
    /**
     * Each entry's map key is also the result type stored inside its BenchmarkResult, so
     * getResults and getResult agree.
     */
    private void addResult(TestAndPresetType testAndPresetType, ImmutableMap.Builder<ResultType, BenchmarkResult> builder,
            ResultBaseType resultBaseType, Status status, int score) {
        final ResultType resultType = ResultType.getByTestPresetAndBaseType(testAndPresetType, resultBaseType);
        final BenchmarkResult result = new BenchmarkResult(-1, resultType, score, status);

        builder.put(resultType, result);
    }
    
    @Override
    public BenchmarkResult getResult(ResultBaseType resultBaseType) {
        final ResultType resultType = ResultType.getByTestPresetAndBaseType(testAndPresetType, resultBaseType);
        return results.get(resultType);
    }

    @Override
    public ImmutableMap<ResultType, BenchmarkResult> getResults() {
        return results;
    }
}
