/*
 * Fills in the result_type attribute on workload primary and compound results. The type comes from
 * ResultTypeMapping, using the workload's preset, the workload type looked up by its name element,
 * and the result position. Each workload under /benchmark/sets/set/workloads is visited. Primary
 * results that already carry a recognized result_type are left alone, while compound results
 * always receive a freshly mapped value.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultPosition;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.ResultTypeMapping;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.PCMARK_8, Product.DM_ANDROID})
public class ResultTypeQuirkPlugin implements QuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(ResultTypeQuirkPlugin.class);

  /*
  Create new attribute (result_type) to results if needed
   */
  @Override
  public void handleQuirk(Document document, Product product) {
    log.debug("XML Quirk: @{}", "result_type");

    // Set when any attribute is written; it is used only to log that the phase did nothing.
    boolean handledQuirk = false;

    XPathExpression resultNodesXpath;
    try {
      // Compiled once and reused for every workload; the relative path selects result children of
      // the results element under the workload passed in. A compile failure is rethrown unchecked
      // because handleQuirk declares no exceptions.
      resultNodesXpath = XPathFactory.newInstance().newXPath().compile("results/result");
    } catch (XPathExpressionException e) {
      throw new RuntimeException(e);
    }

    List<Element> workloads = XmlUtil.findElementsXpath(document, "/benchmark/sets/set/workloads/workload");
    for (Element eachWorkload : workloads) {

      Element workloadNameElement =
          XmlUtil.findSingleChildElement(eachWorkload, "name");
      String workloadType = workloadNameElement.getTextContent();
      WorkloadType workload = WorkloadType.findByName(workloadType);

      List<Element> workloadResultNodes =
          XmlUtil.findElementsXpath(resultNodesXpath, eachWorkload);
      for (Element workloadResultNode : workloadResultNodes) {
        Element primaryResultElement =
            XmlUtil.findSingleChildElement(workloadResultNode,
                "primary_result");
        if (primaryResultElement != null) {
          String resultTypeString = primaryResultElement.getAttribute("result_type");
          // getAttribute returns an empty string when the attribute is absent, so an empty value
          // means it was never written.
          if (!resultTypeString.isEmpty()) {
            // if string attribute exists, we have already used this quirk for this result and done for today.
            ResultType resultType = null;
            resultType = ResultType.getByCamelCaseName(resultTypeString);

            // A value that resolves to a known type is kept; one that resolves to UNKNOWN falls
            // through and is overwritten with the mapped type.
            if (resultType != ResultType.UNKNOWN) {
              continue;
            }
          }

          ResultType resultType = ResultTypeMapping.getResultType(workload.getPreset(),
              workload, ResultPosition.WORKLOAD_PRIMARY_RESULT);
          primaryResultElement.setAttribute("result_type", resultType.getCamelCaseName());
          log.debug("XML Quirk: @{} attribute with type {} added to <{}>",
              "result_type", resultType, "primary_result");
          handledQuirk = true;
        }


      }

      Element compountResultElement =
          XmlUtil.findSingleChildElement(eachWorkload, "compound_result");
      // Unlike the primary result, the compound result has no check for an existing value, so its
      // attribute is set on every run.
      if (compountResultElement != null) {
        ResultType resultType = ResultTypeMapping.getResultType(workload.getPreset(),
            workload, ResultPosition.WORKLOAD_COMPOUND_RESULT);
        compountResultElement.setAttribute("result_type", resultType.getCamelCaseName());
        log
            .debug("XML Quirk: @{} attribute with type {} added to <{}>",
                "result_type", resultType,
                "primary_result");
        handledQuirk = true;
      }

    }

    if (!handledQuirk) {
      log.debug("XML Quirk: @{} - Did nothing", "result_type");
    }
  }
}
