/*
 * Rewrites a Product.DM result document so that names tied to custom-preset workloads carry the
 * custom preset suffix, and so that eight preset-less names become their "P" forms. handleQuirk
 * first collects the names of selected workloads whose preset attribute is "custom". It then
 * passes that map to four update steps: test versions, sets, selected workloads and results. Each
 * step edits the DOM in place and returns how many names it changed, and the counts are summed for
 * one log line. The map must be built before updateSelectedSets runs, because that step renames
 * the very attributes the map is keyed on.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Renames workload set, test and result names of custom presets and remaps
 * workload set names that have no preset suffix to their preset-suffixed names.
 */
@QuirkConfig(Product.DM)
public class WorkloadSetNames3dmWinNoPOrCQuirkPlugin implements QuirkPlugin {

  private static final String PRESET_CUSTOM = "custom";
  private static final Logger log = LoggerFactory.getLogger(WorkloadSetNames3dmWinNoPOrCQuirkPlugin.class);
  /**
   * Used only by the static block below to build REMAPPED_NAMES.
   */
  private static ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
  private static final ImmutableMap<String, String> REMAPPED_NAMES;
  /**
   * Inverse of REMAPPED_NAMES, from the "P"-suffixed name back to the bare name, for example
   * "ArkanGt1P" to "ArkanGt1".
   */
  public static final ImmutableMap<String, String> REVERSE_REMAPPED_NAMES;

  static {
        builder.put("CloudGateGt1", "CloudGateGt1P");
        builder.put("CloudGateGt2", "CloudGateGt2P");
        builder.put("CloudGatePhysics", "CloudGatePhysicsP");
        builder.put("CloudGateDemo", "CloudGateDemoP");
        builder.put("ArkanGt1", "ArkanGt1P");
        builder.put("ArkanGt2", "ArkanGt2P");
        builder.put("ArkanPhysics", "ArkanPhysicsP");
        builder.put("ArkanDemo", "ArkanDemoP");
        REMAPPED_NAMES = builder.build();
        // Must follow the build of REMAPPED_NAMES. The Guava builder's build() throws on duplicate
        // keys, so the inversion works only while every remapped value is distinct.
        REVERSE_REMAPPED_NAMES = buildReverseMapping(REMAPPED_NAMES);
  }

  @Override
  public void handleQuirk(Document document, Product product) {
    log.debug("XML Quirk: <{}>", "sets");

    int updateCount = 0;
    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    if (benchmarkNode != null) {
      // A snapshot of the original custom names, taken before any step renames them. Each later
      // step compares against these pre-rename names.
      Map<String, String> customWorkloads = collectCustomWorkloads(benchmarkNode);

      updateCount = updateTestVersions(benchmarkNode, customWorkloads);
      updateCount += updateSets(benchmarkNode, customWorkloads);
      updateCount += updateSelectedSets(benchmarkNode, customWorkloads);
      updateCount += updateResults(benchmarkNode, customWorkloads);
    }

    if (updateCount > 0) {
      log.debug("XML Quirk: <{}> updated <{}> names", "sets", updateCount);
    } else {
      log.debug("XML Quirk: <{}> - Did nothing", "test_versions");
    }
  }

  /**
   * Maps each custom-preset selected workload name to itself, so duplicate names collapse into one
   * entry. DOM getAttribute returns an empty string for a missing attribute, so a workload with no
   * preset is never treated as custom.
   */
  private Map<String, String> collectCustomWorkloads(Element benchmarkNode) {
    Map<String, String> customWorkloads = new HashMap<>();
    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (applicationInfoNode != null) {
      Element selectedSetsNode = XmlUtil.findSingleChildElement(applicationInfoNode, "selected_workloads");
      if (selectedSetsNode != null) {
        List<Element> selectedSetNodes = XmlUtil.getElementChildren(selectedSetsNode, "selected_workload");
        for (Element selectedSetNode : selectedSetNodes) {
          String preset = selectedSetNode.getAttribute("preset");
          String name = selectedSetNode.getAttribute("name");
          if (preset.equals(PRESET_CUSTOM)) {
              customWorkloads.put(name, name);
          }
        }
      }
    }
    return customWorkloads;
  }

  /**
   * Rewrites the test attribute of every test_version for which getNewTestName finds a matching
   * custom workload set. Unmatched tests keep their name.
   */
  private int updateTestVersions(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (applicationInfoNode != null) {
      Element testVersionsNode = XmlUtil.findSingleChildElement(applicationInfoNode, "test_versions");
      if (testVersionsNode != null) {
        List<Element> testVersionNodes = XmlUtil.getElementChildren(testVersionsNode, "test_version");
        for (Element testVersionNode : testVersionNodes) {
          String name = testVersionNode.getAttribute("test");
          String newName = getNewTestName(name, customWorkloads);
          if (newName != null) {
            updateCount++;
            testVersionNode.setAttribute("test", newName);
          }
        }
      }
    }
    return updateCount;
  }

  /**
   * A result whose name resolves to a known ResultType gets the custom suffix when some custom
   * workload set has the same preset and a test family listed for that result. Unknown names
   * starting with the Sky Diver family name always get the suffix, without consulting the map.
   */
  private int updateResults(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element resultsNode = XmlUtil.findSingleChildElement(benchmarkNode, "results");
    if (resultsNode != null) {
      List<Element> resultNodes =  XmlUtil.getElementChildren(resultsNode, "result");
      for (Element element : resultNodes) {
        Element nameNode = XmlUtil.findSingleChildElement(element, "name");
        String name = nameNode.getTextContent();
        ResultType resultType = ResultType.getByCamelCaseName(name);
        if (resultType != ResultType.UNKNOWN) {
            // The name is rewritten from the original text on each match, so several matches give
            // the same text. updateCount still rises once per matching workload.
            for (String  workloadName: customWorkloads.keySet()) {
                if (fixName(workloadName)) {
                  // Bare names such as "CloudGateGt1" are looked up by their suffixed form
                  // "CloudGateGt1P", since that is the form WorkloadSetTypeUtil is given here.
                  workloadName = REMAPPED_NAMES.get(workloadName);
                }
                WorkloadSetType workloadSet = WorkloadSetTypeUtil.getByName(workloadName);
                if (workloadSet != WorkloadSetTypeEnum.UNKNOWN &&
                    workloadSet.getPreset() == resultType.getPreset() &&
                    resultType.getBenchmarkTests().contains(workloadSet.getBenchmarkTestFamily())) {
                    updateCount++;
                    nameNode.setTextContent(getCustomPresetName(name, Preset.CUSTOM.getName()));
                }
            }
        } else if (name.startsWith(BenchmarkTestFamily.SKY_DIVER.getCamelCaseName())) {
            updateCount++;
            nameNode.setTextContent(getCustomPresetName(name, Preset.CUSTOM.getName()));
        }
      }
    }
    return updateCount;
  }

  private int updateSelectedSets(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element applicationInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "application_info");
    if (applicationInfoNode != null) {
      Element selectedSetsNode = XmlUtil.findSingleChildElement(applicationInfoNode, "selected_workloads");
      if (selectedSetsNode != null) {
        List<Element> selectedSetNodes = XmlUtil.getElementChildren(selectedSetsNode, "selected_workload");
        for (Element selectedSetNode: selectedSetNodes) {
          String name = selectedSetNode.getAttribute("name");
          String newName = getNewName(name, customWorkloads);
          if (newName != null) {
            updateCount++;
            selectedSetNode.setAttribute("name", newName);
          }
        }
      }
    }
    return updateCount;
  }

    /**
     * Linear scan that compares getName() against the given text. If several constants share a
     * name, the last one wins. Returns UNKNOWN when none matches.
     */
    private WorkloadSetTypeEnum getWorkloadSetTypeByCamelCaseName(String name) {
        WorkloadSetTypeEnum foundType = WorkloadSetTypeEnum.UNKNOWN;
        for (WorkloadSetTypeEnum type: WorkloadSetTypeEnum.values()) {
            if (type.getName().equals(name)) {
                foundType = type;
            }
        }
        return foundType;
    }

    /**
     * Returns null for an unknown test or when no custom workload matches. Otherwise it returns
     * the test name with the custom short suffix. Every match yields the same value, because it is
     * derived from originalName and not from the workload.
     */
    private String getNewTestName(String originalName, Map<String, String> customWorkloads) {
        String newName = null;
        TestAndPresetType tpt = TestAndPresetType.getByCamelCaseName(originalName);
        if (tpt == TestAndPresetType.UNKNOWN) {
            log.error("unknown BenchmarkTest {} ", originalName);
        } else {
            // The test gets the custom preset suffix when a custom workload set
            // matches its test family and preset.
            for(String workloadName : customWorkloads.values()) {
                // Passing a null map skips the custom branch of getNewName, so only the
                // bare-to-"P" remap applies. The name is left as is when it is not one of the
                // eight keys.
                String fixedName = getNewName(workloadName,null);
                if (fixedName == null) {
                    fixedName = workloadName;
                }
                WorkloadSetTypeEnum  setType = getWorkloadSetTypeByCamelCaseName(fixedName);
               if (setType == WorkloadSetTypeEnum.UNKNOWN) {
                    log.error("unknown WorkloadSetType {} ", workloadName);
                } else {
                    if (setType.getBenchmarkTestFamily() == tpt.getBenchmarkTestFamily() &&
                        setType.getPreset() == tpt.getPreset()
                        ) {
                        newName = getCustomPresetName(originalName, Preset.CUSTOM.getShortName());
                        continue;
                    }
                }

            }
        }
        return newName;
    }

    /**
     * Custom membership takes priority over the remap. For example, a custom "CloudGateGt1" gets
     * the custom short suffix, while a non-custom "CloudGateGt1" becomes "CloudGateGt1P". Returns
     * null when neither applies, and callers use that null to leave the name untouched.
     */
    private String getNewName(String originalName, Map<String, String> customWorkloads)
    {
        String newName = null;
        if (customWorkloads != null && customWorkloads.containsKey(originalName)) {
            newName = getCustomPresetName(originalName, Preset.CUSTOM.getShortName());
        } else if (fixName(originalName)) {
            newName = REMAPPED_NAMES.get(originalName);
        }
        return newName;
    }

    /**
     * If the name ends with any non-default preset's short name, exactly one trailing character is
     * cut before the suffix is appended. Otherwise the suffix is simply appended. For example,
     * with a preset short name "X", "FooX" becomes "Foo" plus the suffix, and "Foo" becomes "Foo"
     * plus the suffix.
     */
    private String getCustomPresetName(String originalName,String customPresetName) {
        boolean lastLetterIsPreset = false;
        for (Preset preset : Preset.values()) {
            if (preset != Preset.DEFAULT) {
                if (originalName.endsWith(preset.getShortName())) {
                    lastLetterIsPreset = true;
                }
            }
        }

        String fixedName;
        if (lastLetterIsPreset) {
            fixedName = originalName.substring(0, originalName.length() - 1)
                    + customPresetName;
        } else {
            fixedName = originalName + customPresetName;
        }
        return fixedName;
    }

  /**
   * A set's workload names are rewritten only when the set's own name changed. Those workload
   * renames are not added to updateCount.
   */
  private int updateSets(Element benchmarkNode, Map<String, String> customWorkloads) {
    int updateCount = 0;
    Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");
    if (setsNode != null) {
      List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");

      for (Element setNode : setNodes) {
        Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");

        String name = nameNode.getTextContent();
        String newName = getNewName(name, customWorkloads);
        if (newName != null) {
          updateCount++;
          nameNode.setTextContent(newName);
          Element workloadsNode = XmlUtil.findSingleChildElement(setNode, "workloads");
          if (workloadsNode != null) {
            List<Element> workloadNodes = XmlUtil.getElementChildren(workloadsNode, "workload");
            for (Element workloadNode: workloadNodes) {
              Element subNameNode = XmlUtil.findSingleChildElement(workloadNode, "name");
              String subName = subNameNode.getTextContent();
              newName  = getNewName(subName, customWorkloads);
              if (newName != null) {
                subNameNode.setTextContent(newName);
              }
            }
          }
        }
      }
    }

    return updateCount;
  }

  /**
   * True only for the eight bare names in REMAPPED_NAMES.
   */
  private boolean fixName(String name) {
    return REMAPPED_NAMES.containsKey(name);
  }

  private static ImmutableMap<String, String> buildReverseMapping(
      ImmutableMap<String, String> mappedNames) {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        for (String key : mappedNames.keySet()) {
          builder.put(mappedNames.get(key), key);
        }
        return builder.build();
      }

}
