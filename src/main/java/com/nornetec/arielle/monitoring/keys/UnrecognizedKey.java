/*
 * Acts as the fallback key for names the parser cannot map to a class. It keeps the raw key text
 * and the sampling info, and reports UNKNOWN for variable, source and unit and RAW for the
 * variant. Its name is rebuilt on each call by appending ':' and the sampling info to the stored
 * text.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public class UnrecognizedKey implements SeriesKey {

    /**
     * For variant-prefixed names the parser passes only the text after the variant, and the result
     * is then wrapped in a VariantSeriesKey.
     */
    private final String key;
    private final SamplingInfo samplingInfo;

    public UnrecognizedKey(SamplingInfo samplingInfo, String key) {
        this.key = key;
        this.samplingInfo = samplingInfo;
    }

    @Override
    public String getName() {
        // Calls toString on samplingInfo without a null check, so a key built with null sampling
        // info throws NullPointerException here.
        return key + ":" + samplingInfo.toString();
    }

    @Override
    public UnitType getSeriesUnit() {
        return UnitType.UNKNOWN;
    }

    @Override
    public VariableType getVariableType() {
        return VariableType.UNKNOWN;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return DataSourceType.UNKNOWN;
    }

    @Override
    public SamplingInfo getSamplingInfo() {
        return samplingInfo;
    }

    /**
     * Compares only the key text and the sampling info, since every other getter returns a
     * constant; the class check keeps it unequal to any AbstractSeriesKey.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnrecognizedKey that = (UnrecognizedKey) o;

        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (samplingInfo != null ? !samplingInfo.equals(that.samplingInfo) : that.samplingInfo != null) return false;

        return true;
    }

    @Override
    public DataVariant getDataVariant() {
        return DataVariant.RAW;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal keys hash equally.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (samplingInfo != null ? samplingInfo.hashCode() : 0);
        return result;
    }
}
