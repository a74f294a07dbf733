/*
 * The static block loads the family before the field initializer runs, so the lookup finds the
 * result type instead of throwing.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultTypeNew;

public final class IceStormConstants {

  static {
      TestDb.load(BenchmarkTestFamily.ICE_STORM);
  }
  public static final ResultTypeNew ICE_STORM_OVERALL_SCORE = TestDb.getResultTypeByJavaConstantName("ICE_STORM_OVERALL_SCORE");
}
