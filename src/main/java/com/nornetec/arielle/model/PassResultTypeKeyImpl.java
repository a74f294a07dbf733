package com.nornetec.arielle.model;

import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.ResultTypeNew;
import com.google.common.base.MoreObjects;

/**
 * Abstract result identifier that is used as key for results and identifying them for showing on
 * UI. Result are uniquely identified by passIndex, resultType, exportName and UI name. Same result
 * type may have all of these different and therefore are parts of the identifier.
 */
public class PassResultTypeKeyImpl implements PassResultTypeKey {

  /**
   * Only the legacy type is stored. Export and UI names are looked up from it on each call.
   */
  private final int passIndex;
  private final ResultType resultType;

  public PassResultTypeKeyImpl() {
    // -1 together with UNKNOWN marks a key with no pass and no result type.
    this(-1, ResultType.UNKNOWN);
  }

  public PassResultTypeKeyImpl(int passIndex, ResultType resultType) {
    this.passIndex = passIndex;
    this.resultType = resultType;
  }

  /**
   * Uses only pass index and legacy type, the same fields as hashCode. Subclasses can compare
   * equal through instanceof.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PassResultTypeKeyImpl)) {
      return false;
    }

    final PassResultTypeKeyImpl that = (PassResultTypeKeyImpl) o;

    if (passIndex != that.passIndex) {
      return false;
    }
    if (resultType != that.resultType) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = passIndex;
    result = 31 * result + (resultType != null ? resultType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(passIndex)
        .addValue(resultType)
        .toString();
  }

  @Override
  public int getPassIndex() {
    return passIndex;
  }

  @Override
  public String getExportName() {
    return getResultType().getXmlExportName();
  }

  @Override
  public String getUiName() {
    return getResultType().getUiName();
  }

  @Override
  public ResultTypeNew getResultType() {
    // Converts the legacy type through TestDb on every call; nothing is cached.
    return TestDb.getResultTypeByLegacy(resultType);
  }
}
