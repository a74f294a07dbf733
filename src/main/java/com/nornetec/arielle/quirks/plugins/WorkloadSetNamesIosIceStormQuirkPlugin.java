/*
 * For Product.DM_ANDROID full result documents, prepends "IceStorm" to every set name, workload
 * name and selected_workload name attribute that starts with "Demo". Documents whose root is not
 * benchmark are left untouched. The two update steps each return a change count, which is summed
 * for logging. A renamed "DemoX" becomes "IceStormDemoX", which no longer starts with "Demo", so a
 * second run changes nothing.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.DM_ANDROID)
public class WorkloadSetNamesIosIceStormQuirkPlugin implements QuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(WorkloadSetNamesIosIceStormQuirkPlugin.class);

  private static final String ATTRIBUTE_NAME = "name";
  private static final String PREFIX_DEMO = "Demo";
  private static final String PREFIX_ICESTORM = "IceStorm";

  @Override
  public void handleQuirk(Document document, Product product) {
    // Partial documents have no benchmark root, so there is nothing to rename.
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, set names quirk not required", "sets");
      return;
    }

    log.debug("XML Quirk: <{}>", "sets");

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");

    int updateCount = 0;

    updateCount += updateSets(benchmarkNode);

    // Selected workloads live under application_info. When that element is missing, only the sets
    // are updated.
    Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (appInfoNode != null) {
      updateCount += updateSelectedWorkloads(appInfoNode);
    }

    if(updateCount > 0) {
      log.debug("XML Quirk: <{}> updated <{}> names", "sets", updateCount);
    }
    else {
      log.debug("XML Quirk: <{}> - Did nothing", "sets");
    }
  }

  private int updateSets(Element benchmarkNode) {
    int updateCount = 0;
    Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
    if (setsNode != null) {
      List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");

      for (Element setNode : setNodes) {
        Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");

        String name = nameNode.getTextContent();
        // The set name and its workload names are checked independently. Workloads are renamed
        // even when the set name does not start with "Demo", and each rename adds to the count.
        if(name.startsWith(PREFIX_DEMO)) {
          name = PREFIX_ICESTORM + name;
          nameNode.setTextContent(name);
          updateCount++;
        }

        Element workloadsNode = XmlUtil.findSingleChildElement(setNode, "workloads");
        if (workloadsNode != null) {
          List<Element> workloadNodes = XmlUtil.getElementChildren(workloadsNode, "workload");

          for (Element element : workloadNodes) {
            Element workloadNameNode = XmlUtil.findSingleChildElement(element, "name");
            if(workloadNameNode.getTextContent().startsWith(PREFIX_DEMO)) {
              String s = PREFIX_ICESTORM + workloadNameNode.getTextContent();
              workloadNameNode.setTextContent(s);
              updateCount++;
            }
          }
        }

      }
    }

    return updateCount;
  }

  private int updateSelectedWorkloads(Element appInfoNode) {
    int updateCount = 0;
    Element selectedSetsNode = XmlUtil.findSingleChildElement(appInfoNode, "selected_workloads");

    if (selectedSetsNode != null) {
      List<Element> selectedSetNodes =
          XmlUtil.getElementChildren(selectedSetsNode, "selected_workload");

      // A selected_workload without a name attribute yields an empty string, which never starts
      // with "Demo" and is skipped.
      for (Element selectedSetNode: selectedSetNodes) {
        String name = selectedSetNode.getAttribute(ATTRIBUTE_NAME);
        if(name.startsWith(PREFIX_DEMO)) {
          name = PREFIX_ICESTORM + name;
          selectedSetNode.setAttribute("name", name);
          updateCount++;
        }
      }
    }

    return updateCount;
  }
}
