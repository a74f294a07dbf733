package com.nornetec.arielle.serialization;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes and reads the benchmark run XML and its fragments (workload sets, workload results and
 * settings).
 */
public interface ResultSerializer {

    ImmutableSet<Product> getSupportedProducts();

    /**
     * Refuses to write a model that fails strict validation.
     */
    Document serializeDocument(BenchmarkRunState benchmarkRunState);

    /**
     * Reads and then strictly validates the model.
     */
    BenchmarkRunState deserializeDocument(Document document);

    /**
     * Reads the model without validating it.
     */
    BenchmarkRunState deserializeDocumentInvalid(Document document);

    WorkloadSet deserializeWorkloadSet(Element workloadSetXml);

    Element serializeWorkloadSet(WorkloadSet workloadSet);

    String serializeWorkloadResult(WorkloadResult result);

    WorkloadResult deserializeWorkloadResult(String xmlString);

    List<ConcreteSetting> deserializeSettingsXml(String settingsXml);

    String serializeSettings(List<ConcreteSetting> settings);
}
