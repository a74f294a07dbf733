/*
 * Builds a complete benchmark run XML document from a BenchmarkRunState by creating the benchmark
 * root and appending one child section per part of the state, with each section built by its own
 * serializer. Sections are appended in a fixed order: product, application info, test info,
 * workload sets, settings, run errors, results and execution state. Sections whose source is null
 * or empty are left out, except test info and execution state, which are always written.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.*;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentSerializer {

  /**
   * Performs no validation of its own; serializeDocument runs the model validator and the product
   * support check before calling it.
   */
  static Document serializeDocumentInternal(BenchmarkRunState bmRunState) {

    Product product = bmRunState.getProduct();

    //TODO: refactor this do we even need to create something on the lower abstraction level here
    //Could we use the same core entities for this job
    final Document document = XmlUtil.newDocument();
    final Element benchmarkNode = XmlUtil.addElement(document, NODE_BENCHMARK);

    Element productNode = document.createElement(NODE_PRODUCT);
    // The short name written here is what reading parses back with tryParseProductByShortName to
    // choose the product.
    productNode.setTextContent(product.getShortName());
    benchmarkNode.appendChild(productNode);

    ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();

    if (applicationInfo != null) {
      //Do not serialize if application info is null
      benchmarkNode.appendChild(ApplicationInfoSerializer.serializeApplicationInfo(document, applicationInfo));
    }

    final Element testInfoNode = document.createElement(NODE_TEST_INFO);
    List<BenchmarkTestInfoItem> benchmarkTestInfoItems = bmRunState.getBenchmarkTestInfoItems();
    // Test info always gets the benchmark test items and the selected workload set types, even
    // when empty, while installed workloads appear only when there is at least one.
    testInfoNode.appendChild(TestInfoSerializer.serializeBenchmarkTestInfoItems(document, benchmarkTestInfoItems));

    ImmutableSet<WorkloadSetType> workloadSetTypes = bmRunState.getSelectedWorkloadSetTypes();
    testInfoNode.appendChild(TestInfoSerializer.serializeWorkloadSetTypes(document, workloadSetTypes));

    ImmutableSet<InstalledWorkload> installedWorkloads = bmRunState.getInstalledWorkloads();
    if (!installedWorkloads.isEmpty()) {
      testInfoNode.appendChild(TestInfoSerializer.serializeInstalledWorkloads(document, installedWorkloads));
    }
    benchmarkNode.appendChild(testInfoNode);

    List<WorkloadSet> workloadSets = bmRunState.getSets();
    if (!workloadSets.isEmpty()) {
      benchmarkNode.appendChild(WorkloadSetSerializer.serializeWorkloadSets(document, workloadSets));
    }

    ImmutableList<ConcreteSetting> settings = bmRunState.getSettings();
    if (!settings.isEmpty()) {
      benchmarkNode.appendChild(SettingsSerializer.serializeSettings(document, settings));
    }

    ImmutableList<BenchmarkRunError> runErrors = bmRunState.getRunErrors();
    if (!runErrors.isEmpty()) {
      benchmarkNode.appendChild(BenchmarkRunErrorsSerializer.serializeRunErrors(document, runErrors));
    }

    ImmutableList<BenchmarkResult> benchmarkResults = bmRunState.getResults();
    if (!benchmarkResults.isEmpty()) {
      // Results is the only section whose serializer is also given the product.
      benchmarkNode.appendChild(BenchmarkResultsSerializer.serializeBenchmarkResults(document, product, benchmarkResults));
    }

    // Written unconditionally; reading a document that lacks this element yields
    // BmRunExecutionState.INVALID_STATE instead.
    benchmarkNode.appendChild(
        BmRunExecutionStateSerializer.serializeBmRunExecutionState(document, bmRunState.getBmRunExecutionState()));

    return document;
  }

}
