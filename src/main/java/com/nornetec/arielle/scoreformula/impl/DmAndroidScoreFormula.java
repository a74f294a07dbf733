/*
 * Scores a DM_ANDROID run from its Ice Storm graphics test 1, graphics test 2 and physics results,
 * picked by preset (PERFORMANCE, EXTREME or UNLIMITED). The graphics, physics and overall scores
 * go into an immutable map keyed by result type. The constructor does all the work: cancelled and
 * custom runs receive zero DISABLED entries, and a DM_ANDROID run with a supported preset receives
 * computed OK entries. A run of any other product ends with an empty map. Lookups through
 * getResult rebuild the key from the stored test-and-preset type.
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

public final class DmAndroidScoreFormula implements ScoreFormula{

    /**
     * The weights add up to 0.9, matching the 0.9 numerator of the overall formula, so the overall
     * score is a weighted harmonic mean of the sub-scores.
     */
    public static final float GRAPHICS_SCORE_WEIGHT = 0.7f;
    public static final float PHYSICS_SCORE_WEIGHT = 0.2f;
    public static final float GRAPHICS_SCORE_SCALING_CONSTANT = 230f;
    public static final float PHYSICS_SCORE_SCALING_CONSTANT = 315f;
    
    /**
     * Stored so lookups can rebuild the keys used at construction.
     */
    private final TestAndPresetType testAndPresetType;
    private final ImmutableMap<ResultType, BenchmarkResult> results;
    
    public DmAndroidScoreFormula(BenchmarkRunState bmRunState) {

        ImmutableMap.Builder<ResultType, BenchmarkResult> builder = new ImmutableMap.Builder<>();
        // Assumes the run has an explicit test info item, which fixes the preset and all result
        // keys.
        BenchmarkTestInfoItem bmTestInfoItem = bmRunState.findFirstExplicitBenchmarkTestInfoitem();

        testAndPresetType = bmTestInfoItem.getTestAndPresetType();
        
        // No workload results are read for a cancelled run.
        if (bmRunState.benchmarkWasCancelled()) {
            addEmptyResults(testAndPresetType, builder);
        } else if (testAndPresetType.isCustom()) {
            // No score is calculated for custom runs.
            addEmptyResults(testAndPresetType, builder);
            
        } else if (bmRunState.getProduct() == Product.DM_ANDROID) {
            float gt1Score;
            float gt2Score;
            float ptScore;

            // A preset outside PERFORMANCE, EXTREME and UNLIMITED on a DM_ANDROID run makes the
            // constructor throw.
            switch (testAndPresetType.getPreset()) {
                case PERFORMANCE:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT1_PERFORMANCE, WorkloadType.ICE_STORM_GT1_PERFORMANCE);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT2_PERFORMANCE, WorkloadType.ICE_STORM_GT2_PERFORMANCE);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_PHYSICS_PERFORMANCE, WorkloadType.ICE_STORM_PHYSICS_PERFORMANCE);
                    break;
                case EXTREME:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT1_EXTREME, WorkloadType.ICE_STORM_GT1_EXTREME);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT2_EXTREME, WorkloadType.ICE_STORM_GT2_EXTREME);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_PHYSICS_EXTREME, WorkloadType.ICE_STORM_PHYSICS_EXTREME);
                    break;
                // UNLIMITED still reads and scores physics here, although addEmptyResults omits
                // the physics entry for this preset.
                case UNLIMITED:
                    gt1Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT1_UNLIMITED, WorkloadType.ICE_STORM_GT1_UNLIMITED);
                    gt2Score = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_GT2_UNLIMITED, WorkloadType.ICE_STORM_GT2_UNLIMITED);
                    ptScore = getScore(bmRunState, WorkloadSetTypeEnum.ICE_STORM_PHYSICS_UNLIMITED, WorkloadType.ICE_STORM_PHYSICS_UNLIMITED);

                    break;
                default:
                    throw new RuntimeException("Something went wrong with result parsing!");
            }

            // The harmonic mean of both graphics values times 230: for 30 and 90, 2/(1/30+1/90) =
            // 45 and 230 × 45 = 10350. A missing value (0 from getScore) gives an infinite
            // reciprocal and a graphics score of 0.
            int graphicsScore = Math.round(GRAPHICS_SCORE_SCALING_CONSTANT * (2f / ((1f / gt1Score) + (1f / gt2Score))));
            // For a physics value of 15 this is 315 × 15 = 4725.
            int physicsScore = Math.round(PHYSICS_SCORE_SCALING_CONSTANT * ptScore);
            // Continuing the example, 0.9 / (0.7/10350 + 0.2/4725) = 0.9 / (0.0000676329 +
            // 0.0000423280) ≈ 8185. Either sub-score at 0 drives the overall score to 0.
            int markScore = Math.round(0.9f / ((GRAPHICS_SCORE_WEIGHT / graphicsScore) +
                    (PHYSICS_SCORE_WEIGHT / physicsScore)) );
            

            addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.OK, graphicsScore);
            addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.OK, physicsScore);
            addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.OK, markScore);
            
        }
        
        results = builder.build();

    }

    /**
     * Floors a present value at 0.00001, and returns 0 when the lookup or the value access throws
     * for any reason.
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
     * Zero DISABLED entries for graphics and overall, plus physics unless the preset is UNLIMITED.
     */
    private void addEmptyResults(TestAndPresetType testAndPresetType, ImmutableMap.Builder<ResultType, BenchmarkResult> builder) {
        addResult(testAndPresetType, builder, ResultBaseType.GRAPHICS_SCORE, Status.DISABLED, 0);
        
        if(testAndPresetType.getPreset() != Preset.UNLIMITED) {
            addResult(testAndPresetType, builder, ResultBaseType.PHYSICS_SCORE, Status.DISABLED, 0);
        }
        
        addResult(testAndPresetType, builder, ResultBaseType.DM_SCORE, Status.DISABLED, 0);
    }
    
    private void addResult(TestAndPresetType testAndPresetType, ImmutableMap.Builder<ResultType, BenchmarkResult> builder,
            ResultBaseType resultBaseType, Status status, int score) {
        // The key comes from the test-and-preset type plus the base type, the same way getResult
        // computes it.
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
