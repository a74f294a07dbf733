/*
 * Turns a series key name back into a SeriesKey object. The one-argument parseByName splits off
 * the sampling info after a single ':' and hands the rest to the two-argument form. That form
 * checks whether the first '/' piece names a data variant other than RAW, and if so wraps the key
 * parsed from the remaining pieces in a VariantSeriesKey. parseSeriesKeyByName resolves the data
 * source and variable type from the first two pieces, then tries each key class's variable type
 * list in a fixed order, and falls back to UnrecognizedKey.
 */
package com.nornetec.arielle.monitoring;

import com.nornetec.arielle.monitoring.keys.BatterySeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuCoreSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuLoadSeriesKey;
import com.nornetec.arielle.monitoring.keys.CpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.EventSeriesKey;
import com.nornetec.arielle.monitoring.keys.GpuSeriesKey;
import com.nornetec.arielle.monitoring.keys.RunTimeSeriesKey;
import com.nornetec.arielle.monitoring.keys.UnrecognizedKey;
import com.nornetec.arielle.monitoring.keys.VariantSeriesKey;
import com.nornetec.arielle.util.StringUtils;

public class SeriesKeyUtil {

    /**
     * Requires at least two '/'-separated pieces. When the first piece resolves to RAW, the whole
     * name is parsed as a plain key. Otherwise the first piece is treated as the variant and
     * dropped, so at least three pieces are needed to leave a source and a variable behind.
     */
    public static SeriesKey parseByName(String keyName, SamplingInfo samplingInfo) {
        String[] pieces = keyName.split("/");
        if (pieces.length < 2) {
            throw new IllegalArgumentException("SeriesKey Name is invalid. It should at least contain source id and some key separated by '/': " + keyName);
        }

        SeriesKey key;
        DataVariant variant = DataVariant.findByName(pieces[0]);
        if (variant == DataVariant.RAW) {
            key = parseSeriesKeyByName(keyName, samplingInfo);
        }
        else {
            if (pieces.length < 3) {
                throw new IllegalArgumentException("SeriesKey Name is invalid. It should at least contain source id and some key separated by '/' after the variant: " + keyName);
            }
            // Rejoins the pieces from index 1 with '/', so the inner key keeps its own structure;
            // for example, pieces [v, a, b, c] give "a/b/c".
            key = new VariantSeriesKey(variant, parseSeriesKeyByName(StringUtils.join("/", pieces, 1), samplingInfo));
        }

        return key;
    }

    /**
     * Callers guarantee at least two pieces, so pieces[1] is always present. The branch order
     * decides the class: core keys first, then GPU, CPU, CPU load and battery lists, then the two
     * singleton names.
     */
    private static SeriesKey parseSeriesKeyByName(String keyName, SamplingInfo samplingInfo) {
        String[] pieces = keyName.split("/");

        DataSourceType dsType = DataSourceType.findByName(pieces[0]);
        VariableType varType = VariableType.findByName(pieces[1]);

        if (dsType == DataSourceType.UNKNOWN || varType == VariableType.UNKNOWN) {
            return new UnrecognizedKey(samplingInfo, keyName);
        }

        int processorIndex;
        String gpuIdentificationString;
        // Core keys need exactly four pieces, and both indices must parse as ints or a
        // NumberFormatException propagates. A core variable type with any other piece count
        // matches none of the later lists, so it ends up as an UnrecognizedKey.
        if (pieces.length == 4 && CpuCoreSeriesKey.VARIABLE_TYPES.contains(varType)) {
            processorIndex = Integer.parseInt(pieces[2]);
            int coreIndex = Integer.parseInt(pieces[3]);
            return new CpuCoreSeriesKey(samplingInfo, dsType, varType, processorIndex, coreIndex);
        }
        else if (GpuSeriesKey.VARIABLE_TYPES.contains(varType)) {
            // The GPU id is everything after the variable type, rejoined with '/', so an id that
            // itself contains '/' survives intact.
            gpuIdentificationString = StringUtils.join("/", pieces, 2);
            return new GpuSeriesKey(samplingInfo, dsType, varType, gpuIdentificationString);
        }
        else if (CpuSeriesKey.VARIABLE_TYPES.contains(varType)) {
            return new CpuSeriesKey(samplingInfo, dsType, varType);
        }
        else if (CpuLoadSeriesKey.VARIABLE_TYPES.contains(varType)) {
            // The processor index comes from the third piece, so a CPU load name with only two
            // pieces throws ArrayIndexOutOfBoundsException here.
            processorIndex = Integer.parseInt(pieces[2]);
            return new CpuLoadSeriesKey(samplingInfo, dsType, varType, processorIndex);
        }
        else if (BatterySeriesKey.VARIABLE_TYPES.contains(varType)) {
            return new BatterySeriesKey(samplingInfo, dsType, varType);
        }
        else if (keyName.equals(RunTimeSeriesKey.INSTANCE.getNameWithoutSamplingInfo())) {
            return RunTimeSeriesKey.INSTANCE;
        }
        else if (keyName.equals(EventSeriesKey.INSTANCE.getNameWithoutSamplingInfo())) {
            return EventSeriesKey.INSTANCE;
        }

        return new UnrecognizedKey(samplingInfo, keyName);
    }

    /**
     * Expects exactly one ':'. Splitting with limit -1 keeps trailing empty pieces, so a name
     * ending in ':' still splits in two, while any second ':' gives three pieces and is rejected.
     */
    public static SeriesKey parseByName(String keyName) {
        String[] pieces = keyName.split(":", -1);
        if (pieces.length != 2) {
            throw new IllegalArgumentException("SeriesKey Name and sampling info combination is invalid: " + keyName);
        }

        SamplingInfo samplingInfo = new SamplingInfo(pieces[1]);
        return parseByName(pieces[0], samplingInfo);
    }
}
