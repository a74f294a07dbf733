/*
 * Tests JavaxDomResultXmlSerializerImpl on run states built in memory. A full run is written to a
 * DOM, turned into text, parsed again and read back, and the result must equal the original.
 * Validation of the model before writing decides whether serializing throws: only an error stops
 * it. The builder slingShotRun is public and static, so it can be used outside this class.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.arielle.validation.model.ArielleValidationError;

import org.junit.Test;

public class JavaxDomResultXmlSerializerImplTest {

  /**
   * JUnit 4 creates a new test-class instance for each test method, so each test gets its own
   * serializer.
   */
  private final JavaxDomResultXmlSerializerImpl serializer = new JavaxDomResultXmlSerializerImpl();

  /**
   * A finished Sling Shot run: one explicit test, one selected set with a workload result, and the
   * overall score.
   */
  public static BenchmarkRunState slingShotRun() {
    // The test info names one test at version 1.0 with an explicit run type.
    BenchmarkRunState state = new BenchmarkRunState(Product.DM_ANDROID, new BenchmarkTestInfoItem(
        new BenchmarkTestVersion(
        TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31), new Version(1, 0)),
        TestRunType.EXPLICIT));
    WorkloadSet set = new WorkloadSet(WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31, state);
    Workload workload = new Workload(WorkloadType.SLING_SHOT_GT1_ES_31, set);
    WorkloadResult result = new WorkloadResult(0, Status.OK);
    result.setPrimaryResultItem(new TypedWorkloadResultItem(ResultType.SLING_SHOT_GT1_J, 25.5));
    workload.addResult(result);
    set.addWorkload(workload);
    state.addSet(set);
    // The selected type matches the set added above. Selecting a type that has no set is how the
    // validation test forces an error.
    state.addSelectedWorkloadSetType(WorkloadSetTypeEnum.SLING_SHOT_GT1_ES_31);
    // The overall score carries pass index -1, the same index the score evaluator gives its global
    // results.
    state.addResult(new BenchmarkResult(-1, ResultType.SLING_SHOT_OVERALL_SCORE_J, 1234, Status.OK));
    return state;
  }

  @Test
  public void runStateWrittenToXmlReadsBackEqual() {
    BenchmarkRunState state = slingShotRun();

    // The Document is turned into a String and parsed again, so the test covers text output and
    // reparsing as well as the DOM mapping.
    String xml = XmlUtil.documentToString(serializer.serializeDocument(state));

    // assertEquals relies on BenchmarkRunState.equals, so what counts as equal is decided there.
    assertEquals(state, serializer.deserializeDocument(XmlUtil.stringToDocument(xml)));
  }

  /**
   * Only ERROR problems stop writing: a model without sets is a warning, a selected set that is
   * not present is an error.
   */
  @Test
  public void validationErrorsStopWritingButWarningsDoNot() {
    BenchmarkRunState noSets = new BenchmarkRunState(Product.DM_ANDROID);
    // A run without sets still writes a benchmark root, since a warning does not throw.
    assertTrue(XmlUtil.documentToString(serializer.serializeDocument(noSets)).contains("<benchmark>"));

    BenchmarkRunState invalid = slingShotRun();
    // GT2 is selected, but no GT2 set was added, which the validator reports as an error.
    invalid.addSelectedWorkloadSetType(WorkloadSetTypeEnum.SLING_SHOT_GT2_ES_31);
    try {
      serializer.serializeDocument(invalid);
      fail("invalid model written");
    } catch (ArielleValidationError e) {
      // The message check matches the validator's text for the missing selection, with the set
      // type listed in brackets.
      assertTrue(e.getMessage(), e.getMessage().contains("Selected but not present:[SLING_SHOT_GT2_ES_31]"));
    }
  }
}
