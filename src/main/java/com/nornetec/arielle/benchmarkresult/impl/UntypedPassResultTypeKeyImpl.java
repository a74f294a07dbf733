/*
 * Supplies a pass key for a score whose result type is unknown: the given name serves as both
 * export and UI name, and the result type is always the one TestDb maps from the legacy UNKNOWN
 * type.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.ResultTypeNew;

/**
 * This implementation is used when we find a score that is of UNKNOWN result type.
 */
public class UntypedPassResultTypeKeyImpl implements PassResultTypeKey {
    private final int pass;
    private final String name;

    public UntypedPassResultTypeKeyImpl(int pass, String name) {
        this.pass = pass;
        this.name = name;
    }

    @Override
    public String getExportName() {
        return name;
    }

    @Override
    public String getUiName() {
        return name;
    }

    @Override
    public int getPassIndex() {
        return pass;
    }

    /**
     * Looked up through TestDb on every call rather than stored, so an instance holds only the
     * pass index and the name.
     */
    @Override
    public ResultTypeNew getResultType() {
        return TestDb.getResultTypeByLegacy(ResultType.UNKNOWN);
    }
}
