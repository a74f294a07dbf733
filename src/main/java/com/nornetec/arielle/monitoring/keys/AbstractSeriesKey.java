/*
 * Serves as the base for series keys, holding variant, variable type, name, data source, sampling
 * info and unit as final fields set once in the constructor. Subclasses compose the name string
 * themselves and pass it up, and the five-argument constructor fixes the variant to RAW. Equality
 * and hashing cover all six fields, and equality also requires the exact same runtime class.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataSourceType;
import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.SamplingInfo;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.UnitType;
import com.nornetec.arielle.monitoring.VariableType;

public abstract class AbstractSeriesKey implements SeriesKey {

    private final DataVariant dataVariant;
    private final VariableType variableType;
    /**
     * The full key string a subclass composed, normally ending in ':' plus the sampling info; this
     * is the form SeriesKeyUtil.parseByName reads back.
     */
    private final String name;
    private final DataSourceType dataSourceType;
    private final SamplingInfo samplingInfo;
    private final UnitType seriesUnit;

    /**
     * Used by every plain key class shown; only VariantSeriesKey passes a variant of its own.
     */
    protected AbstractSeriesKey(String name, VariableType variableType, DataSourceType dataSourceType, SamplingInfo samplingInfo, UnitType seriesUnit) {
        this(name, DataVariant.RAW, variableType, dataSourceType, samplingInfo, seriesUnit);
    }

    protected AbstractSeriesKey(String name, DataVariant variant, VariableType variableType, DataSourceType dataSourceType, SamplingInfo samplingInfo, UnitType seriesUnit) {
        dataVariant = variant;
        this.variableType = variableType;
        this.name = name;
        this.dataSourceType = dataSourceType;
        this.samplingInfo = samplingInfo;
        this.seriesUnit = seriesUnit;
    }

    @Override
    public DataVariant getDataVariant() {
        return dataVariant;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    @Override
    public SamplingInfo getSamplingInfo() {
        return samplingInfo;
    }

    @Override
    public UnitType getSeriesUnit() {
        return seriesUnit;
    }

    @Override
    public VariableType getVariableType() {
        return variableType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass rather than using instanceof, so a CpuSeriesKey and a BatterySeriesKey
        // with identical fields are unequal, and equality stays symmetric across subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractSeriesKey that = (AbstractSeriesKey) o;

        if (dataSourceType != that.dataSourceType) return false;
        if (dataVariant != that.dataVariant) return false;
        // Enum fields compare by identity, while name and samplingInfo use equals and tolerate
        // null on either side.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (samplingInfo != null ? !samplingInfo.equals(that.samplingInfo) : that.samplingInfo != null) return false;
        if (seriesUnit != that.seriesUnit) return false;
        if (variableType != that.variableType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal keys hash equally. The class
        // is not hashed, so keys of different classes with matching fields may collide but still
        // stay unequal.
        int result = dataVariant != null ? dataVariant.hashCode() : 0;
        result = 31 * result + (variableType != null ? variableType.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dataSourceType != null ? dataSourceType.hashCode() : 0);
        result = 31 * result + (samplingInfo != null ? samplingInfo.hashCode() : 0);
        result = 31 * result + (seriesUnit != null ? seriesUnit.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the label "AbstractSeriesKey" whatever the subclass, so the runtime class has to
        // be read from the variant and type fields instead.
        return "AbstractSeriesKey{" +
                "dataVariant=" + dataVariant +
                ", variableType=" + variableType +
                ", name='" + name + '\'' +
                ", dataSourceType=" + dataSourceType +
                ", samplingInfo=" + samplingInfo +
                ", seriesUnit=" + seriesUnit +
                '}';
    }
}
