/*
 * Moves a full benchmark XML's legacy application_info/selected_workloads element into test_info.
 * The workload sets are parsed from app info, the element is dropped, and
 * QuirksUtils.ensureEmptyTestInfo runs before QuirksUtils.patchTestInfoSelectedWorkloads receives
 * the parsed sets. Documents whose root is not benchmark return early.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.util.QuirksUtils;
import com.nornetec.arielle.serialization.xml.impl.ApplicationInfoDeserializer;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Moves the legacy selected_workloads app info into the workload sets of the test_info node. Only full XMLs are handled.
 */
@QuirkConfig({Product.DM, Product.DM_ANDROID})
public class TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin implements QuirkPlugin {

  private final static Logger log = LoggerFactory.getLogger(TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin.class);

  @Override
  public void handleQuirk(Document document, Product product) {
    boolean didSomething = false;
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, test info node not required", "selected_workloads");
      return;
    } else {
      log.debug("XML Quirk: <{}>", "selected_workloads");
    }

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");

    // Remove the legacy selected_workloads app info.
    ImmutableSet<WorkloadSetType> selectedWorkloadsFromAppInfo = ImmutableSet.of();
    // Without an application_info or a selected_workloads element, an empty set is passed on to
    // the patch step.
    Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (appInfoNode != null) {
      Element selectedWorkloadsNode = XmlUtil.findSingleChildElement(appInfoNode, "selected_workloads");
      if (selectedWorkloadsNode != null) {
        // Parsing reads from appInfoNode, so it must happen before the element is removed.
        selectedWorkloadsFromAppInfo = ApplicationInfoDeserializer.deserializeSelectedWorkloadSets(appInfoNode);
        appInfoNode.removeChild(selectedWorkloadsNode);
        log.debug("XML Quirk: Legacy app info <{}> with {} removed", "selected_workloads", selectedWorkloadsFromAppInfo);
        didSomething = true;
      }
    }

    // The helper calls sit left of || so each always runs, and ensureEmptyTestInfo runs before the
    // workload sets are patched.
    if (QuirksUtils.ensureEmptyTestInfo(log, benchmarkNode) || didSomething) {
      didSomething = true;
    }
    if (QuirksUtils.patchTestInfoSelectedWorkloads(log, benchmarkNode, selectedWorkloadsFromAppInfo) || didSomething) {
      didSomething = true;
    }
    if (!didSomething) {
      log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
    }

  }
}
