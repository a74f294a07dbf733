/*
 * Reads a parsed result XML document through fixed XPath queries and indexes each matching element
 * by the model enum its name resolves to. Tests come from benchmark_test entries under test_info,
 * present workloads and sets from the sets section, selected sets from test_info/workload_sets,
 * and overall results from the results section. The methods hold no state and re-run their query
 * on every call. The single-valued maps come from ImmutableMap builders, so two elements resolving
 * to the same constant make build() throw IllegalArgumentException; the workload multimap accepts
 * repeats.
 */
package com.nornetec.arielle.serialization.util;

import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.ScoreUtility;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ResultXmlDomUtil {

  private static final Logger log = LoggerFactory.getLogger(ResultXmlDomUtil.class);

  /**
   * Checks whether given {@link ResultType} is selected to run in result xml.
   *
   * @param document Result xml document.
   * @param presentResultType Result type to check.
   * @return return true if it is selected to run.
   */
  public static boolean isSelectedToRun(Document document, ResultType presentResultType) {
    ImmutableSet<TestAndPresetType> selectedToRun = getSelectedToRunTests(document);
    // The selected set is rebuilt from the document on every call, then ScoreUtility decides
    // whether the result type belongs to it.
    return ScoreUtility.isScoreIsSelectedToBeRun(presentResultType, selectedToRun);
  }

  public static ImmutableSet<TestAndPresetType> getSelectedToRunTests(Document document) {
    ImmutableList<Element> testElements = XmlUtil.findElementsXpath(document,
        "/benchmark/test_info/benchmark_tests/benchmark_test");
    
    ImmutableSet.Builder<TestAndPresetType> selectedToRunBuilder = new ImmutableSet.Builder<TestAndPresetType>();
    for (Element bmTestElement : testElements) {
      // A missing attribute reads as the empty string in DOM, so such entries stay UNKNOWN. A
      // non-empty name that matches no TestRunType constant makes valueOf throw
      // IllegalArgumentException.
      TestRunType testRunType = TestRunType.UNKNOWN;
      String testRunTypeName = bmTestElement.getAttribute("test_run_type");
      if (testRunTypeName != null && !testRunTypeName.isEmpty()) {
        testRunType = TestRunType.valueOf(testRunTypeName);
      }
      // Only entries whose run type reports selected-to-run are collected; the rest are skipped.
      if (testRunType.isSelectedToRun()) {
        TestAndPresetType type = TestAndPresetType.UNKNOWN;
        String testAndPresetName = bmTestElement.getAttribute("name");
        TestAndPresetType testAndPresetType = TestAndPresetType.getByCamelCaseName(testAndPresetName);
        // The set keeps first insertion order and drops entries that resolve to a value already
        // added.
        selectedToRunBuilder.add(testAndPresetType);
      }
    }
    return selectedToRunBuilder.build();
  }

  /**
   * A multimap is used because one workload type can appear under several sets, and each
   * occurrence is kept as a separate element under the same key.
   */
  public static ImmutableMultimap<WorkloadType, Element> getPresentWorkloadElements(
      Document document) {
    ImmutableList<Element> presentWorkloadElements = XmlUtil.findElementsXpath(
        document, "/benchmark/sets/set/workloads/workload");

    ImmutableMultimap.Builder<WorkloadType, Element> presentWorkloadElementMapBuilder =
        ImmutableMultimap.builder();
    for (Element element : presentWorkloadElements) {
      String name = XmlUtil.getSingleChildElement(element, "name").getTextContent();
      WorkloadType type = WorkloadType.get(name);
      presentWorkloadElementMapBuilder.put(type, element);
    }

    ImmutableMultimap<WorkloadType, Element> presentWorkloadElementMap =
        presentWorkloadElementMapBuilder.build();
    return presentWorkloadElementMap;
  }

  /**
   * Keys come from each set's name child element, whereas getSelectedWorkloadSetElements reads a
   * name attribute.
   */
  public static ImmutableMap<WorkloadSetType, Element> getPresentWorkloadSetElements(
      Document document) {
    ImmutableList<Element> presentWorkloadSetElements = XmlUtil.findElementsXpath(
        document, "/benchmark/sets/set");

    ImmutableMap.Builder<WorkloadSetType, Element> presentWorkloadSetElementMapBuilder =
        ImmutableMap.builder();
    for (Element element : presentWorkloadSetElements) {
      String name = XmlUtil.getSingleChildElement(element, "name").getTextContent();
      WorkloadSetType type = WorkloadSetTypeUtil.getByName(name);
      presentWorkloadSetElementMapBuilder.put(type, element);
    }

    ImmutableMap<WorkloadSetType, Element> presentWorkloadSetElementMap =
        presentWorkloadSetElementMapBuilder.build();
    return presentWorkloadSetElementMap;
  }

  /**
   * Selected sets carry their name in an attribute rather than a child element. A missing
   * attribute therefore passes the empty string to WorkloadSetTypeUtil.getByName.
   */
  public static ImmutableMap<WorkloadSetType, Element> getSelectedWorkloadSetElements(
      Document document) {
    ImmutableList<Element> selectedWorkloadSetElements = XmlUtil.findElementsXpath(
        document, "/benchmark/test_info/workload_sets/workload_set");

    ImmutableMap.Builder<WorkloadSetType, Element> selectedWorkloadSetElementMapBuilder =
        ImmutableMap.builder();
    for (Element element : selectedWorkloadSetElements) {
      String name = element.getAttribute("name");
      WorkloadSetType type = WorkloadSetTypeUtil.getByName(name);
      selectedWorkloadSetElementMapBuilder.put(type, element);
    }

    ImmutableMap<WorkloadSetType, Element> selectedWorkloadSetElementMap =
        selectedWorkloadSetElementMapBuilder.build();
    return selectedWorkloadSetElementMap;
  }

  public static ImmutableMap<ResultType, Element> getOverallResultElements(Document document) {
    ImmutableList<Element> resultElements = XmlUtil.findElementsXpath(document,
        "/benchmark/results/result");

    ImmutableMap.Builder<ResultType, Element> resultElementMapBuilder =
        ImmutableMap.builder();
    for (Element element : resultElements) {
      String name = XmlUtil.getSingleChildElement(element, "name").getTextContent();
      ResultType type = ResultType.getByCamelCaseName(name);
      // Several result elements resolving to the same ResultType make build() throw. One example
      // is the same name written for two pass_index values.
      resultElementMapBuilder.put(type, element);
    }

    return resultElementMapBuilder.build();
  }
}
