/*
 * Checks ScoreEvaluator in STRICT mode against a run built in memory. The run has three workload
 * sets, each with one workload carrying two passes of a typed primary result plus start_time and
 * end_time secondary items. The per-pass script yields one result per pass index, and the global
 * script yields one result at pass index -1. The test keys each BenchmarkResult by result type and
 * pass so that it can look them up.
 */
package com.nornetec.arielle.model.scores;

import static org.junit.Assert.assertEquals;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScoreEvaluatorTest {

  /**
   * Two passes of GT1, GT2 and physics. The per-pass script imports a helper, reads a custom
   * result through its workload context, calls functions and relies on precedence and on a
   * right-associative '^'; the global script averages the per-pass values.
   */
  @Test
  public void evaluatesPerPassAndGlobalScriptsOverRunState() {
    BenchmarkRunState runState = new BenchmarkRunState(Product.DM_ANDROID);
    addWorkload(runState, WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31, WorkloadType.SLING_SHOT_GT1_ES_31,
        ResultType.SLING_SHOT_GT1_J, 10, 20);
    addWorkload(runState, WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_31, WorkloadType.SLING_SHOT_GT2_ES_31,
        ResultType.SLING_SHOT_GT2_J, 40, 80);
    addWorkload(runState, WorkloadSetTypeEnum.SLING_SHOT_PHYSICS_ES_31,
        WorkloadType.SLING_SHOT_PHYSICS_ES_31, ResultType.SLING_SHOT_PHYSICS_J, 3, 6);

    // The trailing + 1 - 1 cancels out, so the physics values depend only on the power and the
    // division. If '^' grouped to the left, weight ^ 3 ^ 2 would be 64, and pass 0 would give 3 *
    // 64 / 256 = 0.75, cut to 0 by the int cast below.
    String local = "import \"/fmscore/weights.fmscore\"\n"
        + "SLING_SHOT_PHYSICS_SCORE_J_FOR_PASS = SLING_SHOT_PHYSICS_J * weight ^ 3 ^ 2 / 2 ^ 8 + 1 - 1\n"
        + "context SLING_SHOT_GT1_ES_31.SLING_SHOT_GT1_ES_31 {\n"
        + "  minutes = (end_time - start_time) / 60\n"
        + "  SLING_SHOT_GRAPHICS_SCORE_J_FOR_PASS = round(2 / (1 / SLING_SHOT_GT1_J + 1 / SLING_SHOT_GT2_J) * 10 * minutes)\n"
        + "}\n";
    // @ takes the per-pass values of that result; the average of 160 and 320 is 240, expected at
    // pass index -1.
    String global = "SLING_SHOT_GRAPHICS_SCORE_J = average(@SLING_SHOT_GRAPHICS_SCORE_J_FOR_PASS)\n";

    new ScoreEvaluator(EvaluationMode.STRICT).evaluateString(runState, local, global);

    Map<String, Integer> scores = new HashMap<String, Integer>();
    for (BenchmarkResult result : runState.getResults()) {
      // Every result must have status OK, so a formula that failed stops the test here before any
      // value is checked.
      assertEquals(Status.OK, result.getStatus());
      // The cast to int truncates; keys take the form RESULT_TYPE@pass, for example
      // SLING_SHOT_PHYSICS_SCORE_J_FOR_PASS@1.
      scores.put(result.getResultType() + "@" + result.getPassIndex(), (int) result.getValue());
    }
    // 2 / (1/10 + 1/40) * 10 = 160 and 2 / (1/20 + 1/80) * 10 = 320
    assertEquals(Integer.valueOf(160), scores.get("SLING_SHOT_GRAPHICS_SCORE_J_FOR_PASS@0"));
    assertEquals(Integer.valueOf(320), scores.get("SLING_SHOT_GRAPHICS_SCORE_J_FOR_PASS@1"));
    // weight ^ 3 ^ 2 = 2 ^ 9 = 512 (right-associative), so 3 * 512 / 256 = 6 and 6 * 512 / 256 = 12
    assertEquals(Integer.valueOf(6), scores.get("SLING_SHOT_PHYSICS_SCORE_J_FOR_PASS@0"));
    assertEquals(Integer.valueOf(12), scores.get("SLING_SHOT_PHYSICS_SCORE_J_FOR_PASS@1"));
    assertEquals(Integer.valueOf(240), scores.get("SLING_SHOT_GRAPHICS_SCORE_J@-1"));
  }

  /**
   * Adds one set holding one workload with two passes. start_time and end_time are the same in
   * both passes, so minutes is 1 in each.
   */
  private static void addWorkload(BenchmarkRunState runState, WorkloadSetTypeEnum setType,
      WorkloadType type, ResultType resultType, double firstPass, double secondPass) {
    // The parents are passed to the constructors, and the children are also added with addWorkload
    // and addSet once the results are in.
    WorkloadSet set = new WorkloadSet(setType, runState);
    Workload workload = new Workload(type, set);
    double[] values = {firstPass, secondPass};
    for (int pass = 0; pass < values.length; pass++) {
      // Pass indexes 0 and 1 become the @0 and @1 suffixes that the score keys are looked up by.
      WorkloadResult result = new WorkloadResult(pass, Status.OK);
      result.setPrimaryResultItem(new TypedWorkloadResultItem(resultType, values[pass]));
      result.addSecondaryResultItem(new CustomWorkloadResultItem("start_time", "s", 1.0));
      result.addSecondaryResultItem(new CustomWorkloadResultItem("end_time", "s", 61.0));
      workload.addResult(result);
    }
    set.addWorkload(workload);
    runState.addSet(set);
  }
}
