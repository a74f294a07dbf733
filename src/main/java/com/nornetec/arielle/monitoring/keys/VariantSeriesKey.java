/*
 * Wraps another key under a data variant, prefixing its name with the variant name and '/' and
 * copying its type, source, sampling info and unit.
 */
package com.nornetec.arielle.monitoring.keys;

import com.nornetec.arielle.monitoring.DataVariant;
import com.nornetec.arielle.monitoring.SeriesKey;

public class VariantSeriesKey extends AbstractSeriesKey {

    /**
     * The wrapped key object is not kept, so equality rests on the copied fields and the prefixed
     * name.
     */
    public VariantSeriesKey(DataVariant variant, SeriesKey seriesKey) {
        super(variant.getName() + "/" + seriesKey.getName(),
                variant,
                seriesKey.getVariableType(),
                seriesKey.getDataSourceType(),
                seriesKey.getSamplingInfo(),
                seriesKey.getSeriesUnit()
        );
    }
}
