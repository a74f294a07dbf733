package com.nornetec.arielle.model;

import com.nornetec.arielle.model.types.ResultTypeNew;

/**
 * Abstract result identifier that is used as key for results and identifying them for showing on
 * UI. Result are uniquely identified by passindex, resultType, exportName and UI name. Same result
 * type may have all of these different and therefore are parts of the identifier.
 */
public interface PassResultTypeKey {

  /**
   * Index of the pass the result belongs to. PassResultTypeKeyImpl uses -1 when none is given.
   */
  int getPassIndex();

  String getExportName();

  String getUiName();

  ResultTypeNew getResultType();

}
