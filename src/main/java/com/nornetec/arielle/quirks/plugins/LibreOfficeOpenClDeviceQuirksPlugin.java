/*
 * Copies the OpenCL device name used by the LibreOffice Calc workload into application info. It
 * reads the device id from that workload's opencl_device output and looks the id up among the
 * devices listed under application_info/opencl_device_info. It then appends an info element whose
 * name is the LibreOffice Calc OpenCL device item and whose value is that device's name.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@QuirkConfig(Product.PCMARK_8)
public class LibreOfficeOpenClDeviceQuirksPlugin implements QuirkPlugin {
  private static final Logger log = LoggerFactory.getLogger(LibreOfficeOpenClDeviceQuirksPlugin.class);

  /*
  Looks up the name of the OpenCL device reported in the Pcm85LibreOfficeCalc workload output
  and adds it to application info as a new info element.
  */
  @Override
  public void handleQuirk(Document document, Product product) {
      NodeList node = null;
    log.debug("XML Quirk: <{}>", "sets");
    String xpathQuery = "/benchmark/sets/set[name='Pcm85LibreOfficeCalcA']/workloads/workload[name='Pcm85LibreOfficeCalc']/outputs/output[name='opencl_device']/value";
      // Matches every value of the opencl_device output; an empty result makes the plugin do
      // nothing.
      node = XmlUtil.findNodesXpath(document.getDocumentElement(), xpathQuery);

      Node applicationInfo = XmlUtil.findSingleElementXpath(document.getDocumentElement(), "/benchmark/application_info");
      if (node.getLength() > 0) {
        Node item = node.item(0);
        // Locale.ROOT keeps formatting independent of the default locale. An id of 2 yields
        // .../device[id='2']/name, where the * accepts any grouping element under
        // opencl_device_info.
        String name = String.format(Locale.ROOT, "/benchmark/application_info/opencl_device_info/*/device[id='%s']/name", item.getTextContent());
        NodeList deviceNodeList = XmlUtil.findNodesXpath(document.getDocumentElement(), name);

        // If no listed device has that id, nothing is added.
        if (deviceNodeList.getLength() == 0) {
          log.warn("could not find opencl device listing.");
          return;
        }
        Node deviceName = deviceNodeList.item(0);
        Element info = document.createElement("info");
        Element infoName = document.createElement("name");
        Element infoValue = document.createElement("value");
        infoName.setTextContent(InfoItemType.LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME.getName());
        infoValue.setTextContent(deviceName.getTextContent());
        info.appendChild(infoName);
        info.appendChild(infoValue);
        applicationInfo.appendChild(info);
        // Only the first output value is used; any extra values stay in the workload output.
        if (node.getLength() > 1) {
          log.warn("multiple opencl device declarations for Pcm85LibreOfficeCalc. First one used in application info, others left to output");
        }
      }

    log.debug("XML Quirk: <{}> - Did nothing", "test_versions");

  }
}
