/*
 * Prunes the sets of a full benchmark document down to those named in application_info's
 * selected_workloads. The selected workload set types are read through
 * ApplicationInfoDeserializer. Every set under sets is matched by its name text against those
 * types' names, and unmatched sets are removed afterwards. Documents without application_info or
 * selected_workloads are left unchanged.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.xml.impl.ApplicationInfoDeserializer;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
  Removes sets that have not been selected from xml.
 */
@QuirkConfig(Product.DM_ANDROID)
public class RemoveNotSelectedWorkloadSetsIosQuirkPlugin implements QuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(TestInfoWorkloadSetsFromSelectedWorkloadsQuirkPlugin.class);

  @Override
  public void handleQuirk(Document document, Product product) {
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, test info node not required", "selected_workloads");
      return;
    }
    log.debug("XML Quirk: <{}>", "sets");

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    // Without application_info there is no selection to compare against, so nothing is removed.
    if (appInfoNode == null) {
      log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
      return;
    }

    Element selectedTestsNode =
        XmlUtil.findSingleChildElement(appInfoNode, "selected_workloads");

    // A missing selected_workloads element also leaves every set in place.
    if (selectedTestsNode != null) {
      int removedSetsCount = 0;
      ImmutableSet<WorkloadSetType> workloadSetTypes = ApplicationInfoDeserializer.deserializeSelectedWorkloadSets(appInfoNode);
      Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
      if (setsNode != null) {
        // filter out sets that do not exists in list with elements from selected workloads under application info.
        List<Element> setsToBeRemoved = new ArrayList<>();
        List<Element> elementChildren = XmlUtil.getElementChildren(setsNode, "set");
        for (Element setNode : elementChildren) {
          Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
          // The match is exact string equality between the set's name text and
          // WorkloadSetType.getName(). For example, selected names {A, B} with sets A and C keep
          // A, remove C and log a count of 1.
          String textContent = nameNode.getTextContent();
          boolean included = false;
          for (WorkloadSetType setType : workloadSetTypes) {
            if (setType.getName().equals(textContent)) {
              included = true;
            }
          }
          if (!included) {
            setsToBeRemoved.add(setNode);
          }
        }
        // Removal waits until all sets have been checked, so the scan runs over an unchanged sets
        // node.
        for (Element element : setsToBeRemoved) {
          setsNode.removeChild(element);
          removedSetsCount++;
        }
      }
      // The count stays 0 when there is no sets element.
      log.debug("XML Quirk: <{}> removed <{}> sets", "sets", removedSetsCount);
    } else {
      log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
    }

  }
}
