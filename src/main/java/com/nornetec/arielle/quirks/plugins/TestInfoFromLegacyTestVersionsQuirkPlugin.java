/*
 * Rewrites a full benchmark XML so that test_info/benchmark_tests holds a benchmark_test node for
 * each test and preset, each with name, version and test_run_type attributes. The versions come
 * from the legacy application_info/test_versions element, which is removed once it has been read.
 * handleQuirk first renames benchmark_test names that don't parse, then works out which tests ran.
 * For PCMark 8 it reads the usersetting_test_ app infos and the non-zero results; for other
 * products it reads the test_info workload sets. patchBenchmarkTests then creates missing nodes or
 * fills in their missing attributes, and the PCMark 8 compute mode app info is removed last.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.util.Pcm8QuirksUtil;
import com.nornetec.arielle.quirks.util.QuirksUtils;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.WordUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is a quirk to fix XMLs which are missing the test_info element. It moves the legacy test_versions app info
 * into the test_info benchmark_test nodes and removes the legacy test_versions info node.
 *
 * This quirk will only operate on full XMLs.
 *
 * For PCMark 8 XMLs the tests that were run are deduced from the application info and the results.
 */
@QuirkConfig({Product.DM_ANDROID, Product.PCMARK_8, Product.DM})
public class TestInfoFromLegacyTestVersionsQuirkPlugin implements QuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(TestInfoFromLegacyTestVersionsQuirkPlugin.class);

  // Attribute holding the camel-case name on both benchmark_test and workload_set elements.
  private static final String ATTRIBUTE_NAME = "name";

  // Appended, not prepended, to a camel-case test or family name to form its battery variant, e.g.
  // family name F gives "FBattery".
  private static final String TEST_NAME_PREFIX_BATTERY = "Battery";
  // The three values written to test_run_type; guessTestRunType picks one per test.
  private static final String TEST_RUN_TYPE_EXPLICIT = "EXPLICIT";
  private static final String TEST_RUN_TYPE_IMPLICIT = "IMPLICIT";
  private static final String TEST_RUN_TYPE_NONE = "NONE";

  // Result status, result value and app info value used by the PCMark 8 detection to skip results
  // and to spot the selected test.
  private static final String STATUS_NOT_AVAILABLE = "N/A";
  private static final String VALUE_OFF = "0";
  private static final String VALUE_ON = "1";

  @Override
  public void handleQuirk(Document document, Product product) {

    // Accumulates whether any step changed the document; it only decides whether the closing "Did
    // nothing" message is logged.
    boolean didSomething = false;
    // Documents whose root is not benchmark are left untouched.
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, test info node not required", "test_versions");
    } else {
      log.debug("XML Quirk: <{}>", "test_versions");

      Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");

      // The helper call sits left of the || so it always runs, whatever didSomething already
      // holds.
      if (QuirksUtils.ensureEmptyTestInfo(log, benchmarkNode) || didSomething) {
        didSomething = true;
      }

      // Also, check if anyone has the legacy test names in their XML. Fix them if yes.
      Element testInfoNode = XmlUtil.getSingleChildElement(benchmarkNode, "test_info");
      // Relies on a test_info child existing at this point, after ensureEmptyTestInfo has run.
      Element testInfoBmTestsNode = XmlUtil.getSingleChildElement(testInfoNode, "benchmark_tests");
      ImmutableList<Element> origBmTestNodes = XmlUtil.getElementChildren(testInfoBmTestsNode, "benchmark_test");
      for (Element origBmTestNode : origBmTestNodes) {
        String testAndPresetAttrValue = origBmTestNode.getAttribute(ATTRIBUTE_NAME);
        TestAndPresetType parsed = TestAndPresetType.getByCamelCaseName(testAndPresetAttrValue);
        // Only names that don't resolve are rewritten; the legacy parser throws
        // SerializationException for a name it can't decipher, which aborts the whole quirk.
        if (parsed == TestAndPresetType.UNKNOWN) {
          TestAndPresetType fixedTestAndPresetType = parseLegacyTestAndPresetType(testAndPresetAttrValue);
          origBmTestNode.setAttribute(ATTRIBUTE_NAME, fixedTestAndPresetType.getCamelCaseName());

          log.debug("XML Quirk: {} benchmark_test node test name <{}> converted to <{}>",
              "test_info",
              testAndPresetAttrValue,
              fixedTestAndPresetType.getCamelCaseName());
          didSomething = true;
        }
      }


      // Besides returning the versions, this removes test_versions from application_info, so a
      // second run finds an empty map.
      ImmutableMap<TestAndPresetType, Version> legacyTestVersions =
          extractLegacyTestVersionsAppInfoNode(benchmarkNode, product);

      // The selected workload sets are only used for products other than PCMark 8.
      ImmutableSet<WorkloadSetType> selectedWorkloadSets = getSelectedWorkloadSetsFromTestInfo(testInfoNode);
      List<TestAndPresetType> implicitlyRunTests = new ArrayList<>();
      List<TestAndPresetType> explicitlyRunTests = new ArrayList<>();

      if (product == Product.PCMARK_8) {
        // May be null when no usersetting_test_ app info has the value "1".
        TestAndPresetType explicitlyRunTest = detectPcm8ExplicitlyRunTest(benchmarkNode);
        if (explicitlyRunTest != null) {
          explicitlyRunTests.add(explicitlyRunTest);
        }
        implicitlyRunTests = detectPcm8RunTests(benchmarkNode);
      } else {
        explicitlyRunTests.addAll(getTestsRunByWorkloadSets(selectedWorkloadSets));
      }
      // When no test was explicitly selected, the first detected one is promoted. E.g. implicit
      // [A, B] and explicit [] gives explicit [A], so A becomes EXPLICIT and B IMPLICIT, because
      // guessTestRunType checks the explicit list first.
      if (implicitlyRunTests.size() > 0 && explicitlyRunTests.size() == 0) {
        explicitlyRunTests.add(implicitlyRunTests.get(0));
      }

      if (patchBenchmarkTests(testInfoBmTestsNode, legacyTestVersions, explicitlyRunTests,
              implicitlyRunTests) || didSomething) {
        didSomething = true;
      }

      // Runs after the PCMark 8 detection above, which reads the compute mode preset from the same
      // benchmark node.
      if (Pcm8QuirksUtil.removePcm8ComputeModeAppInfo(log, benchmarkNode) || didSomething) {
        didSomething = true;
      }
      if (!didSomething) {
        log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
      }
    }
  }

  // Maps every workload_set name under test_info/workload_sets to a WorkloadSetType through
  // WorkloadSetTypeUtil; a repeated name collapses into one set entry.
  public static ImmutableSet<WorkloadSetType> getSelectedWorkloadSetsFromTestInfo(Element testInfoNode) {
    ImmutableSet.Builder<WorkloadSetType> selectedWorkloadSetsFromTestInfoBuilder = new ImmutableSet.Builder<>();

    final Element workloadSetsNode = XmlUtil.getSingleChildElement(testInfoNode, "workload_sets");

    for (Element element : XmlUtil.getElementChildren(workloadSetsNode, "workload_set")) {
      final String workloadSetName = element.getAttribute(ATTRIBUTE_NAME);
      final WorkloadSetType workloadSetType = getWorkloadSetTypeByName(workloadSetName);
      selectedWorkloadSetsFromTestInfoBuilder.add(workloadSetType);
    }

    return selectedWorkloadSetsFromTestInfoBuilder.build();
  }

  /**
   * We will patch any missing <pre>benchmark_test</pre> nodes. If any node has been explicitly specified in the XML though, it will
   * survive.
   */
  private boolean patchBenchmarkTests(Element benchmarkTestsNode,
                                      ImmutableMap<TestAndPresetType, Version> testVersions,
                                      List<TestAndPresetType> explicitlyRunTests,
                                      List<TestAndPresetType> implicitlyRunTests) {
    boolean didSomething = false;
    // Indexes the existing benchmark_test nodes by type; if two nodes share a name, the later one
    // wins. getByCamelCaseNameOrThrow relies on handleQuirk having already rewritten names it
    // could not parse.
    HashMap<TestAndPresetType, Element> origElementMap = new HashMap<TestAndPresetType, Element>();
    for (Element origElement : XmlUtil.getElementChildren(benchmarkTestsNode)) {
      String name = origElement.getAttribute(ATTRIBUTE_NAME);
      origElementMap.put(TestAndPresetType.getByCamelCaseNameOrThrow(name), origElement);
    }


    // Battery test families are skipped here; their nodes are added next to the normal tests
    // that can also be run in battery mode.
    for (TestAndPresetType testAndPresetTypeLegacy : testVersions.keySet()) {
      // Each legacy key stands for its whole family. E.g. legacy {F/P1 → 1.0} with F having
      // presets P1 and P2 yields nodes F/P1 and F/P2, both at version 1.0, unless the map holds
      // F/P2 itself.
      BenchmarkTestFamily bmTestFamily = testAndPresetTypeLegacy.getBenchmarkTestFamily();
      Version firstVersionAsDefault = testVersions.get(testAndPresetTypeLegacy);
      if (!BenchmarkTestFamily.BATTERY_TESTS.contains(bmTestFamily)) {
        // When two legacy keys share a family, the family is visited twice; the second visit
        // reuses the nodes via origElementMap and leaves their existing attributes alone.
        for (Preset preset : bmTestFamily.getPresets()) {
          TestAndPresetType testAndPresetType = TestAndPresetType.get(bmTestFamily, preset);
          String testRunType = guessTestRunType(explicitlyRunTests, implicitlyRunTests, testAndPresetType);
          Version version = firstVersionAsDefault;
          if (testVersions.containsKey(testAndPresetType)) {
            version = testVersions.get(testAndPresetType);
          }
          addBenchmarkTestNode(benchmarkTestsNode, origElementMap, testAndPresetType, version, testRunType);
          didSomething = true;

          if (runModeCanBeBattery(bmTestFamily)) {
            // E.g. family name F gives "FBattery", which must parse to a known family or a
            // RuntimeException is thrown.
            String batteryTestName = bmTestFamily.getCamelCaseName() + TEST_NAME_PREFIX_BATTERY;
            BenchmarkTestFamily batteryTestFamily =
                BenchmarkTestFamily.tryParseCamelCaseName(batteryTestName);
            if (batteryTestFamily == BenchmarkTestFamily.UNKNOWN) {
              throw new RuntimeException("No battery bmTestFamily " + batteryTestName);
            }
            TestAndPresetType testAndPresetTypeBattery =
                TestAndPresetType.get(batteryTestFamily, preset);
            String testRunTypeBattery = guessTestRunType(explicitlyRunTests,
                    implicitlyRunTests, testAndPresetTypeBattery);
            // The battery node always takes the version of the legacy key, not a per-preset
            // version from the map.
            addBenchmarkTestNode(benchmarkTestsNode,
                    origElementMap,
                    testAndPresetTypeBattery,
                    firstVersionAsDefault,
                    testRunTypeBattery);
            didSomething = true;
          }
        }
      }
    }
    return didSomething;
  }

  // EXPLICIT wins over IMPLICIT; a test in neither list gets NONE.
  private String guessTestRunType(List<TestAndPresetType> explicitlyRunTest,
                                  List<TestAndPresetType> runTests,
                                  TestAndPresetType testAndPresetType) {
    String testRunType = TEST_RUN_TYPE_NONE;
    if (explicitlyRunTest.contains(testAndPresetType)) {
      testRunType = TEST_RUN_TYPE_EXPLICIT;
    } else if (runTests.contains(testAndPresetType)) {
      testRunType = TEST_RUN_TYPE_IMPLICIT;
    }
    return testRunType;
  }

  // Reuses the node already known for the test, or creates one, appends it and registers it in
  // origElementMap so later calls for the same test find it. Only missing attributes are set, so
  // values already in the XML survive.
  private void addBenchmarkTestNode(Element benchmarkTestsNode,
                                    Map<TestAndPresetType, Element> origElementMap,
                                    TestAndPresetType test,
                                    Version version,
                                    String testRunType) {

    boolean fix = false;
    String message;
    Element testNode;
    if (origElementMap.containsKey(test)) {
      message = "Patching benchmark_test for " + test.getCamelCaseName();
      testNode = origElementMap.get(test);
    } else {
      message = "Creating benchmark_test for " + test.getCamelCaseName();
      fix = true;
      testNode = benchmarkTestsNode.getOwnerDocument().createElement("benchmark_test");
      benchmarkTestsNode.appendChild(testNode);
      origElementMap.put(test, testNode);
    }

    // For reused nodes the name attribute is already present, so only version and test_run_type
    // can be added here.
    if (!testNode.hasAttribute("version")) {
      testNode.setAttribute("version", version.toString());
      fix = true;
      message += " version " + version;
    }
    if (!testNode.hasAttribute(ATTRIBUTE_NAME)) {
      testNode.setAttribute(ATTRIBUTE_NAME, test.getCamelCaseName());
    }
    if (!testNode.hasAttribute("test_run_type")) {
      testNode.setAttribute("test_run_type", testRunType);
      fix = true;
      message += " test run type " + testRunType;
    }

    if (fix) {
      log.debug("XML Quirk: <{}>", message);
    }

  }

  // A null base name yields null, which handleQuirk treats as no explicitly run test. Otherwise
  // the name is built as base, then "Battery" if in battery mode, then the compute mode if
  // addPreset is set, e.g. B + "Battery" + C, and must match a known name or an exception is
  // thrown.
  private TestAndPresetType createTestNameFromBaseName(String baseName,
                                                       boolean isBatteryMode,
                                                       boolean addPreset,
                                                       String computeMode) {
    String testName = baseName;
    TestAndPresetType type;
    if (testName == null) {
      type = null;
    } else {
      if (isBatteryMode) {
        testName += TEST_NAME_PREFIX_BATTERY;
      }
      if (addPreset) {
        testName += computeMode;
      }
      type = TestAndPresetType.getByCamelCaseNameOrThrow(testName);
    }

    return type;
  }

  // Collects a test for each result whose value is not "0" and whose status is not "N/A", when its
  // ResultType maps to exactly one family. Battery families are skipped, and accelerable families
  // get the compute mode appended before legacy parsing. The same test can appear more than once;
  // callers only use contains and get(0).
  private List<TestAndPresetType> detectPcm8RunTests(Element benchmarkNode) {
    Element resultsNode = XmlUtil.findSingleChildElement(benchmarkNode, "results");
    String computeMode =  Pcm8QuirksUtil.getPcm8ComputeModePreset(benchmarkNode);
    List<TestAndPresetType> detectedRunTests = new ArrayList<>();

    List<Element> resultNodes = XmlUtil.getElementChildren(resultsNode, "result");
    for (Element resultNode : resultNodes) {
      String name = XmlUtil.findSingleChildElement(resultNode, "name").getTextContent();
      String status = XmlUtil.findSingleChildElement(resultNode, "status").getTextContent();
      String value = XmlUtil.findSingleChildElement(resultNode, "value").getTextContent();
      if (!value.equals(VALUE_OFF) && !status.equals(STATUS_NOT_AVAILABLE)) {
        ResultType resultType = ResultType.getByCamelCaseName(name);
        // An unknown result name is only logged and skipped.
        if (resultType == null) {
          log.info("no resulttype found for result " + name);
        } else {
          ImmutableSet<BenchmarkTestFamily> tests = resultType.getBenchmarkTests();
          // Results shared by several families can't be attributed to one test and are ignored.
          if (tests.size() == 1) {
            for (BenchmarkTestFamily testType : tests) {
              if (BenchmarkTestFamily.PCM8_BATTERY_TESTS.contains(testType)
                  || testType.equals(BenchmarkTestFamily.PCM8_BATTERY_TEST)) {
                // Skip battery tests
              } else {
                String testName = testType.getCamelCaseName();
                boolean addPreset = testCanBeRunAccelerated(testName);
                if (addPreset) {
                  testName += computeMode;
                }
                TestAndPresetType testAndPresetType = parseLegacyTestAndPresetType(testName);
                detectedRunTests.add(testAndPresetType);
              }
            }
          }
        }
      }
    }
    return detectedRunTests;
  }

  // True only for the five families whose names take the compute mode preset as a suffix; a null
  // name gives false.
  private boolean testCanBeRunAccelerated(String testType) {
    return testType != null && (
      testType.equals(BenchmarkTestFamily.PCM85_HOME_TEST.getCamelCaseName())
              ||
      testType.equals(BenchmarkTestFamily.PCM85_WORK_TEST.getCamelCaseName())
              ||
      testType.equals(BenchmarkTestFamily.PCM85_CREATIVE_TEST.getCamelCaseName())
              ||
              testType.equals(BenchmarkTestFamily.PCM8_HOME_TEST.getCamelCaseName())
                      ||
                      testType.equals(BenchmarkTestFamily.PCM8_CREATIVE_TEST.getCamelCaseName())
    );
  }

  // Finds the app info named usersetting_test_<base> (excluding usersetting_test_partial_ entries)
  // whose value is "1"; if several match, the last one wins. Battery mode is taken from the run
  // mode setting being "battery_life".
  private TestAndPresetType detectPcm8ExplicitlyRunTest(Element benchmarkNode) {
    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    boolean isBatteryMode = getRunMode(XmlUtil.findSingleChildElement(benchmarkNode, "application_info"))
        .equals("battery_life");
    String computeMode =  Pcm8QuirksUtil.getPcm8ComputeModePreset(benchmarkNode);
    String baseName = null;

    List<Element> infoNodes = XmlUtil.getElementChildren(applicationInfoNode, "info");
    for (Element infoNode : infoNodes) {
      Element nameNode = XmlUtil.findSingleChildElement(infoNode, "name");
      String name = nameNode.getTextContent();
      // The substring after "usersetting_test_" becomes the base test name.
      if (name.startsWith("usersetting_test_") && !name.startsWith("usersetting_test_partial_")) {
        Element valueNode = XmlUtil.findSingleChildElement(infoNode, "value");
        if (valueNode.getTextContent().equals(VALUE_ON)) {
          baseName = name.substring("usersetting_test_".length());
        }
      }
    }

    return createTestNameFromBaseName(baseName,
            isBatteryMode,
            testCanBeRunAccelerated(baseName),
            computeMode);
  }

  // The eight families for which patchBenchmarkTests also adds a battery variant node.
  private boolean runModeCanBeBattery(BenchmarkTestFamily testType) {
    return testType == BenchmarkTestFamily.PCM85_CREATIVE_TEST ||
            testType == BenchmarkTestFamily.PCM85_WORK_TEST ||
            testType == BenchmarkTestFamily.PCM85_HOME_TEST ||
            testType == BenchmarkTestFamily.PCM8_WORK_TEST ||
            testType == BenchmarkTestFamily.PCM8_HOME_TEST ||
            testType == BenchmarkTestFamily.PCM8_CREATIVE_TEST ||
            testType == BenchmarkTestFamily.PCM8_ADOBE_TEST ||
            testType == BenchmarkTestFamily.PCM8_OFFICE_TEST;
  }

  // Returns "benchmark" when no usersetting_run_mode entry exists; when several exist, the last
  // one's value is returned.
  public static String getRunMode(Element applicationInfoNode) {
    String mode = "benchmark";
    List<Element> infoNodes = XmlUtil.getElementChildren(applicationInfoNode, "info");
    for (Element infoNode : infoNodes) {
      Element nameNode = XmlUtil.findSingleChildElement(infoNode, "name");
      if (nameNode.getTextContent().equals("usersetting_run_mode")) {
        Element valueNode = XmlUtil.findSingleChildElement(infoNode, "value");
        mode = valueNode.getTextContent();
      }
    }
    return mode;
  }
  public static WorkloadSetType getWorkloadSetTypeByName(String name) {
    return WorkloadSetTypeUtil.getByName(name);
  }

  // Turns each workload set into its family and preset; sets that share a family and preset yield
  // one entry.
  private ImmutableSet<TestAndPresetType> getTestsRunByWorkloadSets(Collection<WorkloadSetType> selectedWorkloads) {
    ImmutableSet.Builder<TestAndPresetType> builder = new ImmutableSet.Builder<TestAndPresetType>();
    for (WorkloadSetType setType : selectedWorkloads) {
      builder.add(TestAndPresetType.get(setType.getBenchmarkTestFamily(), setType.getPreset()));
    }
    return builder.build();
  }

  private static TestAndPresetType parseLegacyTestAndPresetType(String testString) {
    // 1. Try the name as it is.
    TestAndPresetType parsedTestAndPresetType = TestAndPresetType.getByCamelCaseName(testString);

    // 2. Try with the first letter capitalized.
    if (parsedTestAndPresetType == TestAndPresetType.UNKNOWN && !WordUtils.capitalize(testString).equals(testString)) {
      parsedTestAndPresetType = TestAndPresetType.getByCamelCaseName(WordUtils.capitalize(testString));
    }

    // 3. Legacy name of Ice Storm.
    if (parsedTestAndPresetType == TestAndPresetType.UNKNOWN && testString.equals("iceStorm")) {
      parsedTestAndPresetType = TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE);
    }

    // 4. Fall back to the test family with a default preset.
    if (parsedTestAndPresetType == TestAndPresetType.UNKNOWN) {
      BenchmarkTestFamily testFamily = BenchmarkTestFamily.tryParseCamelCaseName(testString);

      if (testFamily == BenchmarkTestFamily.UNKNOWN) {
        throw new SerializationException(
            "Legacy test_versions application info element contains undecipherable test name " + testString);
      } else {
        Preset defaultPreset;
        // The default preset is chosen in order: Performance for families whose host products
        // overlap Product.DM_ALL_PLATFORMS_SET, then Accelerated, then Default; a family with none
        // of these is rejected.
        if (!Sets.intersection(testFamily.getHostProducts(), Product.DM_ALL_PLATFORMS_SET).isEmpty()) {
          defaultPreset = Preset.PERFORMANCE;
        } else if (testFamily.getPresets().contains(Preset.ACCELERATED)) {
          defaultPreset = Preset.ACCELERATED;
        } else if (testFamily.getPresets().contains(Preset.DEFAULT)) {
          defaultPreset = Preset.DEFAULT;
        } else {
          throw new SerializationException(
              "Legacy test_versions application info element contains undecipherable test name " + testString +
                  ". Could not decide what preset it refers to."
          );
        }

        parsedTestAndPresetType = TestAndPresetType.get(testFamily, defaultPreset);
      }
    }
    return parsedTestAndPresetType;
  }

  /**
   * Reads the legacy test_versions app info into a map and removes it from the application info.
   */
  private static ImmutableMap<TestAndPresetType, Version> extractLegacyTestVersionsAppInfoNode(Element benchmarkNode,
                                                                                               Product product) {
    // A missing application_info or test_versions yields an empty map and leaves the document
    // unchanged.
    Element appInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (appInfoNode == null) {
      return ImmutableMap.of();
    }

    Element testVersionsNode = XmlUtil.findSingleChildElement(appInfoNode, "test_versions");
    if (testVersionsNode == null) {
      return ImmutableMap.of();
    }

    ImmutableMap.Builder<TestAndPresetType, Version> builder = new ImmutableMap.Builder<>();

    List<Element> testVersionElements =
        XmlUtil.getElementChildren(testVersionsNode, "test_version");

    for (Element testVersionElement : testVersionElements) {
      Attr testAttr = testVersionElement.getAttributeNode("test");
      if (testAttr == null) {
        // Every test_version must carry a test attribute; one missing attribute aborts the
        // extraction.
        throw new SerializationException("Legacy test_versions application info element " +
            " is missing test name?");
      }
      String testString = testAttr.getValue();

      TestAndPresetType parsedTestAndPresetType = parseLegacyTestAndPresetType(testString);


      // 3DMark tests in legacy PCMark 8 test versions are skipped.
      if (product == Product.PCMARK_8 && parsedTestAndPresetType
          .getBenchmarkTestFamily()
          .getHostProducts()
          .contains(Product.DM)) {
        log.debug("Ignoring weird 3DMark test in legacy PCMark 8 test versions element " + testString);
        continue;
      }

      // The version check comes after the skip above, so a skipped entry without a version doesn't
      // throw.
      Attr versionAttr = testVersionElement.getAttributeNode("version");
      if (versionAttr == null) {
        throw new SerializationException("Legacy test_versions application info " +
            "element is missing version attribute.");
      }
      // Guava's ImmutableMap.Builder.build throws if two entries resolve to the same test and
      // preset.
      builder.put(parsedTestAndPresetType, new Version(versionAttr.getValue()));
    }

    // Get rid of the legacy app info.
    appInfoNode.removeChild(testVersionsNode);
    log.debug("XML Quirk: removed legacy <{}> from app infos", "test_versions");

    return builder.build();
  }
}
