/*
 * Read-only description of a benchmark test: its product, version, family, preset templates and
 * top-level result types.
 */
package com.nornetec.arielle.model.structure;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;

import java.util.List;

public interface BenchmarkTest {

    Product getProduct();

    Version getBenchmarkTestVersion();

    BenchmarkTestFamily getBenchmarkTestFamily();

    List<PresetTemplate> getPresetTemplates();

    List<ResultType> getTopLevelResultTypes();
}
