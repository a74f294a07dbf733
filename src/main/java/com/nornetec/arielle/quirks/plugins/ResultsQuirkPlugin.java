/*
 * Normalizes and fills in the benchmark-level results of a full result XML document for the
 * products named in the annotation. handleQuirk first rewrites the names of existing benchmark
 * results to known result type names. It then walks sets, their workloads, and each workload's
 * single result, copying the primary score and every secondary score into the benchmark's results
 * as new result elements. A score is copied only when no benchmark result already carries that
 * type's camel-case name. The benchmark element is the shared state: additions land in its results
 * child, so later existence checks see earlier additions, and the counts returned by helpers are
 * used only for logging.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({ Product.DM, Product.DM_ANDROID })
public class ResultsQuirkPlugin implements QuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(ResultsQuirkPlugin.class);

  // Used only through containsKey, so the map acts as a set of names that are neither renamed nor
  // turned into primary results.
  private static final ImmutableMap<String, String> SETS_TO_SKIP = ImmutableMap.of("SkyDiverPhysicsP",
      "SkyDiverPhysicsP");


  @Override
  public void handleQuirk(Document document, Product product) {

    // Documents whose root is not benchmark are left untouched apart from a debug message.
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, test info node not required", "test_versions");
    } else {
      log.debug("XML Quirk: <{}>", "results");
      int addCount = 0;

      Element benchmarkElement = XmlUtil.findSingleElementXpath(document, "benchmark");
      if (benchmarkElement != null) {
        // Normalize the names of the existing results
        List<Element> resultNodes = getResultNodes(benchmarkElement);
        if (resultNodes != null) {
          for (Element resultNode : resultNodes) {
            // addCount here counts renamed results, not added ones, so the final log total mixes
            // renames and additions.
            addCount = addCount + handleResult(document, resultNode);
          }
        }

        // Handle primary and secondary results
        List<Element> setNodes = getSetNodes(benchmarkElement);
        if (setNodes != null) {
          for (Element setNode : setNodes) {
            List<Element> workloadNodes = getWorkloadNodes(setNode);
            if (workloadNodes == null) {
              continue;
            }
            for (Element workloadNode : workloadNodes) {

              // Each workload is expected to have a name child, since getTextContent is called on
              // the lookup result without a null check.
              String name = XmlUtil.findSingleChildElement(workloadNode, "name").getTextContent();

              Element resultElement = getSingleResultNode(workloadNode);
              if (resultElement != null) {

                Element statusElement = XmlUtil.findSingleChildElement(resultElement, "status");
                // Status falls back to OK when the result has no status child or its text is
                // empty.
                String status = "OK";
                if (statusElement != null) {
                  String statusValue = statusElement.getTextContent();
                  if (!statusValue.equals("")) {
                    status = statusValue;
                  }
                }

                // Primary is handled before secondaries, and both check the benchmark results
                // first, so the first workload or score seen for a type wins and later ones are
                // not added.
                addCount = addCount + handlePrimaryResult(document, benchmarkElement, resultElement, name, status);
                addCount = addCount + handleSecondaryResults(document, benchmarkElement, resultElement, status);
              }
            }
          }
        }
      }

      if (addCount > 0) {
        log.debug("XML Quirk: <{}> added <{}> results", "results", addCount);
      } else {
        log.debug("XML Quirk: <{}> - Did nothing", "results");
      }
    }
  }


  /**
   * Rewrites the name of an existing result to its known result type name.
   * Returns 1 if the name maps to a known result type, otherwise 0.
   */
  private int handleResult(Document document, Element resultElement) {
    int addCount = 0;
    Element nameElement = XmlUtil.findSingleChildElement(resultElement, "name");
    if (nameElement != null) {
      String name = nameElement.getTextContent();

      // The name is first mapped back through the reverse table, then expanded if it ends with the
      // custom preset's short name.
      String originalName = WorkloadSetNames3dmWinNoPOrCQuirkPlugin.REVERSE_REMAPPED_NAMES.get(name);
      if (originalName != null) {
        name = originalName;
      }

      if (!SETS_TO_SKIP.containsKey(name)) {
        if (name.endsWith(Preset.CUSTOM.getShortName())) {
          // The last character is dropped and the full preset name appended, so a 6-character name
          // keeps its first 5 characters followed by getName().
          name = name.substring(0, name.length() - 1) + Preset.CUSTOM.getName();
        }

        ResultType resultType = ResultType.getByCamelCaseName(name);
        if (resultType != ResultType.UNKNOWN) {
          addCount++;
          // Only names that resolve to a known type are written back; unknown names stay exactly
          // as they were.
          nameElement.setTextContent(name);
        }
      }

    }
    return addCount;
  }


  private int handlePrimaryResult(Document document, Element benchmarkElement, Element resultElement,
      String name, String status) {
    int addCount = 0;

    Element primaryResultElement = XmlUtil.findSingleChildElement(resultElement, "primary_result");

    if (primaryResultElement != null) {

      double score = 0.0;
      try {
        // An unparsable or empty primary score leaves score at 0.0, and a result is still added
        // with that value.
        score = Double.parseDouble(primaryResultElement.getTextContent());
      } catch (NumberFormatException ex) {
      }

      // The name resolved here is the workload's name, passed in by the caller, not a name taken
      // from the result element.
      String originalName = WorkloadSetNames3dmWinNoPOrCQuirkPlugin.REVERSE_REMAPPED_NAMES.get(name);
      if (originalName != null) {
        name = originalName;
      }

      if (!SETS_TO_SKIP.containsKey(name)) {

        if (name.endsWith(Preset.CUSTOM.getShortName())) {
          name = name.substring(0, name.length() - 1) + Preset.CUSTOM.getName();
        }

        // Unlike handleResult, an UNKNOWN type is not filtered out, so the existence check and any
        // addition use UNKNOWN's camel-case name.
        ResultType resultType = ResultType.getByCamelCaseName(name);

        if (!resultTypeExistsInResults(benchmarkElement, resultType)) {
          addCount++;
          addNewResultElement(document, benchmarkElement, resultType, score, status);
        }
      }
    }
    return addCount;
  }


  private int handleSecondaryResults(Document document, Element benchmarkElement, Element resultElement,
      String status) {
    int addCount = 0;
    Element secondaryResultsElement = XmlUtil.findSingleChildElement(resultElement, "secondary_results");
    if (secondaryResultsElement != null) {
      List<Element> resultElements = XmlUtil.getElementChildren(secondaryResultsElement, "secondary_result");
      if (resultElements != null) {
        for (Element secondaryResultElement : resultElements) {
          // Secondary names come from the result_type attribute and skip the remapping, skip set
          // and custom-suffix steps used for primary results. Per DOM, a missing attribute yields
          // an empty string.
          String name = secondaryResultElement.getAttribute("result_type");

          double score = 0.0;
          try {
            // As for primary results, a bad number becomes 0.0 rather than skipping the entry.
            score = Double.parseDouble(secondaryResultElement.getTextContent());
          } catch (NumberFormatException ex) {
          }
          ResultType resultType = ResultType.getByCamelCaseName(name);

          if (!resultTypeExistsInResults(benchmarkElement, resultType)) {
            addCount++;
            addNewResultElement(document, benchmarkElement, resultType, score, status);
          }
        }
      }
    }
    return addCount;
  }


  private Element getSingleResultNode(Element workloadNode) {
    Element resultsNode = XmlUtil.findSingleChildElement(workloadNode, "results");
    Element resultElement = null;
    if (resultsNode != null) {
      List<Element> resultNodes = XmlUtil.getElementChildren(resultsNode, "result");
      // Only a workload with exactly one result qualifies. Zero or several results return null,
      // and handleQuirk then skips the workload.
      if (resultNodes.size() == 1) {
        resultElement = resultNodes.get(0);
      }
    }
    return resultElement;
  }


  private List<Element> getSetNodes(Element benchmarkElement) {

    // Null means there is no sets child, and the caller tests for it before looping.
    List<Element> setNodes = null;
    Element setsNode = XmlUtil.findSingleChildElement(benchmarkElement, "sets");
    if (setsNode != null) {
      setNodes = XmlUtil.getElementChildren(setsNode, "set");
    }
    return setNodes;
  }


  private List<Element> getResultNodes(Element benchmarkElement) {

    // Null when the benchmark has no results child yet, which is normal before addNewResultElement
    // creates one.
    List<Element> resultNodes = null;
    Element resultsNode = XmlUtil.findSingleChildElement(benchmarkElement, "results");
    if (resultsNode != null) {
      resultNodes = XmlUtil.getElementChildren(resultsNode, "result");
    }
    return resultNodes;
  }


  private List<Element> getWorkloadNodes(Element setElement) {

    // Null when the set lacks a workloads child, and handleQuirk then skips the set.
    List<Element> workloadNodes = null;
    Element workloadsNode = XmlUtil.findSingleChildElement(setElement, "workloads");
    if (workloadsNode != null) {
      workloadNodes = XmlUtil.getElementChildren(workloadsNode, "workload");
    }

    return workloadNodes;
  }


  private boolean resultTypeExistsInResults(Element benchmarkElement, ResultType resultType) {

    boolean exists = false;

    Element resultsElement = XmlUtil.findSingleChildElement(benchmarkElement, "results");
    if (resultsElement != null) {

      List<Element> resultElements = XmlUtil.getElementChildren(resultsElement, "result");
      // A linear scan that compares each result's name child with the type's camel-case name.
      // Every existing result must have a name child.
      for (Element element : resultElements) {
        String name = XmlUtil.findSingleChildElement(element, "name").getTextContent();
        if (name.equals(resultType.getCamelCaseName())) {
          exists = true;
        }
      }
    }

    return exists;
  }


  private void addNewResultElement(Document document, Element benchmarkElement, ResultType resultType,
      double score, String status) {

    Element resultsElement = XmlUtil.findSingleChildElement(benchmarkElement, "results");
    // The results container is created on the first addition if absent, and later calls find and
    // reuse it.
    if (resultsElement == null) {
      resultsElement = document.createElement("results");
      benchmarkElement.appendChild(resultsElement);
    }
    Element resultNode = document.createElement("result");

    Element nameNode = document.createElement("name");
    nameNode.setTextContent(resultType.getCamelCaseName());
    resultNode.appendChild(nameNode);

    Element statusNode = document.createElement("status");
    statusNode.setTextContent(status);
    resultNode.appendChild(statusNode);

    Element valueNode = document.createElement("value");
    // The value holds Double's string form, for example 1234.0 for a parsed 1234, or 0.0 when
    // parsing failed.
    valueNode.setTextContent("" + score);
    resultNode.appendChild(valueNode);

    resultsElement.appendChild(resultNode);
  }
}
