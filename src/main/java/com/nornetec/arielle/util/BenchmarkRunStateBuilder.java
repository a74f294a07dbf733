/*
 * Creates, fills in and normalises BenchmarkRunState models for a product, always by mutating the
 * run state passed in or returning a new one. getIntialBenchmarkRunState makes one unselected test
 * info item per test type, and addDefaultWorkloadSets adds repository workload sets for selected
 * items. complementBenchmarkRunState then fixes versions, adds defaults, license data and IDs,
 * builds missing sets and workloads, and applies setting templates at run, set and workload level.
 * It then prunes and hoists settings so each value sits as high in the tree as it can. The
 * deprecated build and buildState instead copy a PresetTemplate of a BenchmarkTest straight into a
 * new state.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.model.AbstractWorkloadSettingSource;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Setting;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.structure.WorkloadTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.productdb.BenchmarkTestDefRepository;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BenchmarkRunStateBuilder {
  private static final Logger log = LoggerFactory.getLogger(BenchmarkRunStateBuilder.class);

  /**
   * Only static methods are exposed, so the constructor is private to stop instances.
   */
  private BenchmarkRunStateBuilder() {}

  /**
   * Every TestAndPresetType of the product gets one item with version 1.0.0 and TestRunType.NONE.
   * Callers must change run types before addDefaultWorkloadSets or complementBenchmarkRunState
   * will add workloads for those items.
   */
  public static BenchmarkRunState getIntialBenchmarkRunState(Product product) {
    BenchmarkRunState benchmarkRunState = new BenchmarkRunState(product);
    ImmutableList.Builder<BenchmarkTestInfoItem> testInfoItemsBuilder = new ImmutableList.Builder<>();

    for (TestAndPresetType testAndPresetType : TestAndPresetType.getByProduct(product)) {
      // This placeholder is what getProductVersion falls back to when the run state's product
      // version is "0".
      Version version = new Version("1.0.0");
      BenchmarkTestVersion testVersion = new BenchmarkTestVersion(testAndPresetType, version);
      BenchmarkTestInfoItem testInfoItem = new BenchmarkTestInfoItem(testVersion, TestRunType.NONE);
      testInfoItemsBuilder.add(testInfoItem);
    }

    ImmutableList<BenchmarkTestInfoItem> items = testInfoItemsBuilder.build();
    benchmarkRunState.setBenchmarkTestInfoItems(items);
    return benchmarkRunState;
  }

  /**
   * Add the default workload sets that are set to run for this product to bmRunState.
   */
  public static void addDefaultWorkloadSets(BenchmarkRunState benchmarkRunState,
      BenchmarkTestDefRepository dlcProvider, boolean runDemo) {
    List<BenchmarkTestInfoItem> benchmarkTestInfoItems = benchmarkRunState.getBenchmarkTestInfoItems();
    // Only emptiness is checked: a list whose items are all unselected passes and simply adds
    // nothing.
    if (benchmarkTestInfoItems.isEmpty()) {
      throw new IllegalArgumentException("No BenchmarkTestInfoItems found! " +
          "You should define at least one with an EXPLICIT testRunType to complement a BenchmarkRunState");
    }
    for (BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      // only add workloads for selected test info items
      if (testInfoItem.getTestRunType().isSelectedToRun()) {
        TestAndPresetType testAndPreset = testInfoItem.getTestAndPresetType();
        // The repository is queried with the product, the resolved version and the test/preset
        // type, so a version mismatch yields different or no templates.
        BenchmarkTestKey testKey = new BenchmarkTestKey(benchmarkRunState.getProduct(), getProductVersion(benchmarkRunState, testInfoItem), testAndPreset);
        for (WorkloadSetTemplate setRun : dlcProvider.findWorkloadSetRuns(testKey)) {
          WorkloadSet workloadSet = null;
          try {
            // An IllegalArgumentException from the lookup and a null result are both treated as
            // "set not present yet", leaving workloadSet null.
            workloadSet = benchmarkRunState.getWorkloadSet(setRun.getType());
          }
          catch (IllegalArgumentException e) {
            log.trace("WorkloadSetType not found, complementing set {}", setRun.getType());
          }
          // Only absent sets are created here; an existing set is left exactly as it is, with no
          // missing workloads added.
          if (workloadSet == null) {
            WorkloadSet workloadSetImpl = new WorkloadSet(setRun.getType(), benchmarkRunState);
            // When runDemo is false, demo sets are dropped before any workloads are added, so they
            // are neither added nor marked selected.
            if (setRun.getType().isDemo() && !runDemo) {
              log.info("skipping demo workload set {}, because not demo", setRun.getType());
              continue;
            }
            for (WorkloadTemplate run : setRun.getWorkloads()) {
              Workload workload = new Workload(run.getType(), workloadSetImpl);
              workloadSetImpl.addWorkload(workload);
            }
            // Registering the type as selected means a later complementBenchmarkRunState treats
            // this set as chosen and filters out unselected ones.
            benchmarkRunState.addSelectedWorkloadSetType(workloadSetImpl.getType());
            benchmarkRunState.addSet(workloadSetImpl);
          }
        }
      }
    }
  }

  /**
   * Modifies the BenchmarkRunSatate by adding missing stuff and restructuring
   * settings appropriately
   */
  public static void complementBenchmarkRunState(BenchmarkRunState benchmarkRunState,
      BenchmarkTestDefRepository dlcProvider, boolean runDemo, int threadCount, String chopsDataDirectory, String appDirectory)
  {
    // Errors from every SettingStructureApplyUtil pass are gathered and only thrown at the very
    // end, after the run state has already been fully mutated.
    List<ValidationError> validationErrors = Lists.newArrayList();
    // we have to update test versions first to fix PCM Android Work version if needed:
    updateTestVersions(benchmarkRunState);

    List<BenchmarkTestInfoItem> benchmarkTestInfoItems = benchmarkRunState.getBenchmarkTestInfoItems();
    if(benchmarkTestInfoItems.isEmpty()) {
      throw new IllegalArgumentException("No BenchmarkTestInfoItems found! " +
              "You should define at least one with an EXPLICIT testRunType to complement a BenchmarkRunState");
    }
    // setup
    int settingCount = 0;
    Setting threadCountSetting = benchmarkRunState.getSettingByType(SettingType.THREAD_COUNT);
    // A stored thread count of 4 is kept, so settingCount is 4. A missing setting or a stored 0
    // leaves settingCount at 0, and the threadCount argument is written instead.
    if (threadCountSetting!=null)
      settingCount = threadCountSetting.getIntValue();
    if (settingCount == 0) // don't change anything if we already have a setting count (users input)
      benchmarkRunState.setSetting(new ConcreteSetting(SettingType.THREAD_COUNT, threadCount));
    // The resource root is only overwritten when a directory is given; a null argument keeps
    // whatever the state already holds.
    if (chopsDataDirectory != null)
      benchmarkRunState.setSetting(new ConcreteSetting(SettingType.WORKLOAD_RESOURCE_ROOT, chopsDataDirectory));
    // These run before the workload loops: the hashed key and fresh run/install IDs are added, and
    // required base tests are marked or added as IMPLICIT.
    addLicenseKey(benchmarkRunState);
    addUuidsToBenchmarkRunState(benchmarkRunState);
    complementBenchmarkTests(benchmarkRunState);

    // The execution state is reset on every call, so a complemented state always starts at
    // INITIAL_FSM_STATE.
    benchmarkRunState.setBmRunExecutionState(BmRunExecutionState.INITIAL_FSM_STATE);

    // each test info item is run as a test:
    // workload sets
    ImmutableSet<WorkloadSetType> selectedWorkloadSets = benchmarkRunState.getSelectedWorkloadSetTypes();
    for(BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      // only add workloads for selected test info items (workload sets can be chosen)
      if(testInfoItem.getTestRunType().isSelectedToRun()) {
        TestAndPresetType testAndPreset = testInfoItem.getTestAndPresetType();
        BenchmarkTestKey testKey = new BenchmarkTestKey(benchmarkRunState.getProduct(), getProductVersion(benchmarkRunState, testInfoItem), testAndPreset);
        for(WorkloadSetTemplate setRun : dlcProvider.findWorkloadSetRuns(testKey)) {
          WorkloadSet workloadSet = null;
          try {
            workloadSet = benchmarkRunState.getWorkloadSet(setRun.getType());
          } catch (IllegalArgumentException e) {
            log.trace("WorkloadSetType not found, complementing set {}", setRun.getType());
          }
          // With a non-empty selection, template sets outside it are skipped entirely, even if
          // they already exist in the state.
          if(!selectedWorkloadSets.isEmpty() && !selectedWorkloadSets.contains(setRun.getType())) {
            log.info("skipping workload set {}, because not in selected workload sets", setRun.getType());
            continue;
          }
          if(workloadSet == null) {
            // A missing set is rebuilt with every workload of its template and registered as
            // selected.
            log.info("workload set missing, recreating");
            WorkloadSet workloadSetImpl = new WorkloadSet(setRun.getType(), benchmarkRunState);
            for(WorkloadTemplate run : setRun.getWorkloads()) {
              Workload workload = new Workload(run.getType(), workloadSetImpl);
              workloadSetImpl.addWorkload(workload);
            }
            benchmarkRunState.addSelectedWorkloadSetType(workloadSetImpl.getType());
            benchmarkRunState.addSet(workloadSetImpl);
          } else {
            // For an existing set only workload types it lacks are added, so workloads already
            // there keep their current settings.
            for(WorkloadTemplate run : setRun.getWorkloads()) {
              if(workloadSet.getWorkloadByType(run.getType()) == null) {
                Workload workload = new Workload(run.getType(), workloadSet);
                workloadSet.addWorkload(workload);
              }
            }
          }
        }
      }
    }
    // workloads and workload sets
    for (BenchmarkTestInfoItem testInfoItem : benchmarkTestInfoItems) {
      if (testInfoItem.getTestRunType().isSelectedToRun()) {
        TestAndPresetType testAndPreset = testInfoItem.getTestAndPresetType();
        BenchmarkTestKey testKey = new BenchmarkTestKey(benchmarkRunState.getProduct(), getProductVersion(benchmarkRunState, testInfoItem), testAndPreset);
        // Preset-level setting templates are applied to the run state itself, once per selected
        // test info item.
        PresetTemplate presetStructure = dlcProvider.findPresetRuns(testKey);
        SettingStructureApplyUtil settingStructureApplyUtil = new SettingStructureApplyUtil(benchmarkRunState, presetStructure);
        settingStructureApplyUtil.apply();
        validationErrors.addAll(settingStructureApplyUtil.getErrors());


        for (WorkloadSetTemplate setRunStructure : dlcProvider.findWorkloadSetRuns(testKey)) {
          // skip workload sets that are not selected
          if(!selectedWorkloadSets.isEmpty() && !selectedWorkloadSets.contains(setRunStructure.getType())) {
            continue;
          }
          WorkloadSetType wlSetType = setRunStructure.getType();
          // Not guarded: the first loop must have ensured this set exists.
          WorkloadSet bmRunModelWlSet = benchmarkRunState.getWorkloadSet(wlSetType);
          // The set's name is written as a setting before its template is applied, making the name
          // part of the setting tree.
          bmRunModelWlSet.setSetting(new ConcreteSetting(SettingType.SET_NAME, wlSetType.getName()));
          SettingStructureApplyUtil settingStructureApplyUtilForSet = new SettingStructureApplyUtil(bmRunModelWlSet, setRunStructure);
          settingStructureApplyUtilForSet.apply();
          validationErrors.addAll(settingStructureApplyUtilForSet.getErrors());

          for (WorkloadTemplate wlRunStructure : setRunStructure.getWorkloads()) {
            WorkloadType wlType = wlRunStructure.getType();
            // The workload is expected to exist because the first loop added every template
            // workload type to this set.
            SettingSource<ConcreteSetting> bmRunModelWorkload = bmRunModelWlSet.getWorkloadByType(wlType);
            bmRunModelWorkload.setSetting(new ConcreteSetting(SettingType.WORKLOAD_NAME, wlType.getName()));
            SettingStructureApplyUtil settingStructureApplyUtilForWorkload = new SettingStructureApplyUtil(bmRunModelWorkload, wlRunStructure);
            settingStructureApplyUtilForWorkload.apply();
            validationErrors.addAll(settingStructureApplyUtilForWorkload.getErrors());
          }
        }
      }
    }

    if(log.isTraceEnabled())
      printAllSettings(benchmarkRunState);

    // A custom run is rejected when the license disallows it, after templates are applied but
    // before any pruning; the license key is put into the message.
    if (benchmarkRunState.isCustom() && !LicenseManagerFactory.getLicenseManager().getLicenseInfo().isCustomRunAllowed()) {
      final String key = LicenseManagerFactory.getLicenseManager().getLicenseInfo().getLicenseKey().getKey();
      throw new RuntimeException("License does not allow running a custom test (key=" + key + ")");
    }

    // clear equals settings from root to leaf (highest setting wins)
    log.trace("CLEARING SETTINGS FROM ROOT TO LEAF");
    // Each run-state setting removes deep-equal copies from every workload and set, and then set
    // settings do the same for their own workloads, so a value shared with an ancestor remains
    // only at the ancestor.
    for (ConcreteSetting setting : benchmarkRunState.getLocalSettings()) {
      for (Workload workload : benchmarkRunState.getAllWorkloads()) {
        clearDeepEqualSettingFrom(setting, workload);
      }
      for (WorkloadSet workloadSet : benchmarkRunState.getSets()) {
        clearDeepEqualSettingFrom(setting, workloadSet);
      }
    }
    for (WorkloadSet workloadSet : benchmarkRunState.getSets()) {
      for (ConcreteSetting setting : workloadSet.getLocalSettings()) {
        for (Workload workload : workloadSet.getWorkloads()) {
          clearDeepEqualSettingFrom(setting, workload);
        }
      }
    }
    // clear not needed settings from leaf to root
    log.trace("CLEARING SETTINGS FROM LEAF TO ROOT");
    // Run-state settings are checked against all workloads, and set settings against their own
    // workloads; any setting that no child's effective settings reference is removed.
    clearNotNeededSettings(benchmarkRunState, benchmarkRunState.getAllWorkloads());
    for (WorkloadSet workloadSet : benchmarkRunState.getSets()) {
      clearNotNeededSettings(workloadSet, workloadSet.getWorkloads());
    }

    // Clean out those settings that are exactly the same as the once higher up.
    log.trace("CLEARING EQUAL SETTINGS");
    // Here the direction is upward: for each workload-local setting, deep-equal copies are removed
    // from getParentWorkload() and the run state, and the same is done for set-local settings
    // against the run state.
    for (Workload workload : benchmarkRunState.getAllWorkloads()) {
      for (ConcreteSetting setting : workload.getLocalSettings()) {
        clearDeepEqualSettingFrom(setting, workload.getParentWorkload());
        clearDeepEqualSettingFrom(setting, benchmarkRunState);
      }
    }
    for (WorkloadSet set : benchmarkRunState.getSets()) {
      for (ConcreteSetting setting : set.getLocalSettings()) {
        clearDeepEqualSettingFrom(setting, benchmarkRunState);
      }
    }

    // re-structure settings
    log.trace("RESTRUCTURING SETTINGS (FROM WORKLOAD TO SET)");
    // Workloads are hoisted into sets before sets into the run state, so a value can climb two
    // levels in one call.
    restructureSettingToParent(benchmarkRunState.getAllWorkloads());
    log.trace("RESTRUCTURING SETTINGS (FROM SET TO RUN STATE)");
    restructureSettingToParent(benchmarkRunState.getSets());

    // print it again after re-structuring
    if(log.isTraceEnabled())
      printAllSettings(benchmarkRunState);

    // add version information to model:
    addVersionInformation(benchmarkRunState);

    // All collected template validation errors are reported together as one
    // IllegalArgumentException message.
    if(!validationErrors.isEmpty())
      throw new IllegalArgumentException(validationErrors.toString());
  }

  /**
   * Makes sure ApplicationInfo exists, stores the hashed license key as UPGRADE_KEY info, and
   * replaces LICENSE_KEY settings only on the run state and workloads that already have one; the
   * setting is never created where absent.
   */
  private static void addLicenseKey(BenchmarkRunState bmRunState) {
    ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();
    if (applicationInfo == null) {
      applicationInfo = new ApplicationInfo();
      bmRunState.setApplicationInfo(applicationInfo);
    }

    String hashedKey = LicenseManagerFactory.getLicenseManager().getLicenseInfo().getLicenseKey().getHashedKey();
    applicationInfo.setInfo(new InfoItemImpl(InfoItemType.UPGRADE_KEY, hashedKey));

    if (bmRunState.getSettingByType(SettingType.LICENSE_KEY) != null) {
      bmRunState.setSetting(new ConcreteSetting(SettingType.LICENSE_KEY, hashedKey));
    }

    for (Workload workload : bmRunState.getAllWorkloads()) {
      if (workload.getSettingByType(SettingType.LICENSE_KEY) != null) {
        workload.setSetting(new ConcreteSetting(SettingType.LICENSE_KEY, hashedKey));
      }
    }
  }

  /**
   * A product version equal to "0" is treated as unset; for example, state version 0 and an item
   * version of 1.0.0 give 1.0.0, while a state version of 2.0 is returned as is.
   */
  private static Version getProductVersion(BenchmarkRunState bmRunState, BenchmarkTestInfoItem testInfoItem) {
    Version version = bmRunState.getProductVersion();
    log.debug("version number from applicationInfo {}", version.toString());
    if (version.equals(new Version("0"))) {
      log.debug("no version number from applicationInfo because it was 0");
      version = testInfoItem.getBenchmarkTestVersion().getVersion();
      log.debug("version number from testInfoItem {}", version.toString());
    }
    return version;
  }

  /**
   * Called only when trace logging is on, before and after restructuring; it logs run-state, then
   * each set's, then each of its workloads' local settings.
   */
  private static void printAllSettings(BenchmarkRunState benchmarkRunState) {
    log.trace("BenchmarkRunState settings: ");
    printSettings(benchmarkRunState);
    for (WorkloadSet set : benchmarkRunState.getSets()) {
      log.trace("Set {} settings: ", set.getType());
      printSettings(set);
      for (Workload wl : set.getWorkloads()) {
        log.trace("workload {} settings: ", wl.getType());
        printSettings(wl);
      }
    }
  }

  /**
   * A setting moves to the source's parent unless some element of whatToMove holds a setting that
   * is equal but not deep-equal, which is a conflicting variant. Because whatToMove spans all
   * workloads, not just one set's children, a conflict anywhere in the list blocks the move.
   */
  private static void restructureSettingToParent(ImmutableList<? extends SettingSource<ConcreteSetting>> whatToMove) {
    for (SettingSource<ConcreteSetting> source : whatToMove) {
      SettingSource<ConcreteSetting> parent = source.getParent();
      NEXT_VARIABLE:
      for (ConcreteSetting setting : source.getLocalSettings()) {
        for (SettingSource<ConcreteSetting> sibling : whatToMove) {
          for (ConcreteSetting wlSetting : sibling.getLocalSettings()) {
            // Example: workloads A and B both hold X=5 deep-equal, so both move X to their
            // parents. If B instead holds an equal but not deep-equal X=7, the loop jumps to the
            // next setting and X stays on both.
            if (wlSetting.equals(setting) && !wlSetting.deepEquals(setting)) {
              continue NEXT_VARIABLE;
            }
          }
        }
        log.trace("moving setting {} from {} to {}", setting.getType(), source.getClass().getSimpleName(), parent.getClass().getSimpleName());
        // Removal is by type, so the source loses its local value of that type and the parent
        // gains this exact instance.
        source.removeSettingByType(setting.getType());
        parent.setSetting(setting);
      }
    }
  }

  /**
   * Logs each local setting of the source at trace level, indented under the heading printed by
   * the caller.
   */
  private static void printSettings(AbstractWorkloadSettingSource settingSource) {
    for (ConcreteSetting globalSetting : settingSource.getLocalSettings()) {
      log.trace("    {}", globalSetting);
    }
  }

  /**
   * Any local setting deep-equal to the given one is removed by type from the source; settings
   * that are equal but hold other values are kept.
   */
  private static void clearDeepEqualSettingFrom(ConcreteSetting setting, AbstractWorkloadSettingSource settingSource) {
    for (ConcreteSetting localSetting : settingSource.getLocalSettings()) {
      if (localSetting.deepEquals(setting)) {
        log.trace("clearing equal setting {} from {}", localSetting.getType(), settingSource.getClass().getSimpleName());
        settingSource.removeSettingByType(localSetting.getType());
      }
    }
  }

  /**
   * A parent setting survives only when some child's getSettings() returns that very instance,
   * compared with == rather than equals. With an empty children list, every local setting of the
   * parent is removed.
   */
  private static void clearNotNeededSettings(AbstractWorkloadSettingSource parent, ImmutableList<? extends AbstractWorkloadSettingSource> children) {
    NEXT_PROPERTY:
    for (ConcreteSetting parentSetting : parent.getLocalSettings()) {
      for (AbstractWorkloadSettingSource child : children) {
        for (ConcreteSetting setting : child.getSettings()) {
          // cannot clear settings that are used by children!
          if (setting == parentSetting) {
            continue NEXT_PROPERTY;
          }
        }
      }
      log.trace("clearing not used setting {} from {}", parentSetting.getType(), parent.getClass().getSimpleName());
      parent.removeSettingByType(parentSetting.getType());
    }
  }

  /**
   * Adds any missing base tests to the test infor items.
   */
  public static void complementBenchmarkTests(BenchmarkRunState runState) {
    // For each item, its complementary base tests must also run: an existing unselected item is
    // upgraded to IMPLICIT, and a missing one is added as IMPLICIT with the version of the item
    // that needs it.
    for(BenchmarkTestInfoItem testInfoItem : runState.getBenchmarkTestInfoItems()) {
      TestAndPresetType testAndPresetType = testInfoItem.getTestAndPresetType();
      for(TestAndPresetType complementary : testAndPresetType.findComplementaryTestBaseTests()) {
        BenchmarkTestInfoItem existing = runState.findBenchmarkTestInfoItem(complementary);
        if(existing != null) {
          // Items already selected keep their run type, so an EXPLICIT base test is never
          // downgraded.
          if(!existing.isSelectedToRun()) {
            existing.setTestRunType(TestRunType.IMPLICIT);
          }
        } else {
          Version version = testInfoItem.getBenchmarkTestVersion().getVersion();
          BenchmarkTestVersion testVersion = new BenchmarkTestVersion(complementary, version);
          BenchmarkTestInfoItem implicitTestInfoItem = new BenchmarkTestInfoItem(testVersion, TestRunType.IMPLICIT);
          runState.addBenchmarkTestInfoitem(implicitTestInfoItem);
        }
      }
    }
  }

  private static void addVersionInformation(BenchmarkRunState benchmarkRunState) {
    // construct workload types from properties and try to match name to find some of the versions
    Product product = benchmarkRunState.getProduct();
    Properties dependencies = loadDependencies(product);

    // Only keys made of three slash-separated parts and ending in "/version" are used. For
    // example, product short name "x" and key "d/Foo/version" look up workload type "XFoo", and
    // UNKNOWN results are ignored.
    for(String propertyKey : dependencies.stringPropertyNames()) {
      if(propertyKey.endsWith("/version")) {
        String[] split = propertyKey.split("/");
        if(split.length == 3) {
          String name = split[1];
          String completeName = product.getShortName();
          WorkloadType workloadType = WorkloadType.findByName(Character.toUpperCase(completeName.charAt(0)) + completeName.substring(1) + name); // hack
          if(workloadType != WorkloadType.UNKNOWN) {
            // The property value is parsed as the installed version of that workload type.
            benchmarkRunState.addInstalledWorkload(workloadType, new Version(dependencies.getProperty(propertyKey)));
          }
        }
      }
    }
  }

  /**
   * Only PCM_ANDROID is affected: each of its test types that has an info item gets the work
   * version. Lookup failures for absent items are swallowed, and a null work version leaves items
   * unchanged.
   */
  private static void updateTestVersions(BenchmarkRunState benchmarkRunState) {
    Product product = benchmarkRunState.getProduct();
    if(product == Product.PCM_ANDROID) {
      Version version = getWorkVersion();
      ImmutableCollection<TestAndPresetType> tpts = TestAndPresetType.getByProduct(product);
      for(TestAndPresetType tpt : tpts) {
        try {
          BenchmarkTestInfoItem infoItem = benchmarkRunState.getBenchmarkTestInfoItem(tpt);
          if(version != null) {
            infoItem.setBenchmarkTestVersion(new BenchmarkTestVersion(tpt, version));
          }
        } catch(Exception e) {
          // no test info item was found
        }
      }
    }
  }

  /**
   * Reads the PCMark Android Work version from the dependency properties,
   * reduced to its first two version components.
   */
  private static Version getWorkVersion() {
    // Returns null when no matching key exists. If several keys match, whichever one
    // stringPropertyNames yields last wins, and that order is not defined.
    Product product = Product.PCM_ANDROID;
    Properties dependencies = loadDependencies(product);
    Version version = null;
    for(String propertyKey : dependencies.stringPropertyNames()) {
      if(propertyKey.endsWith("/version")) {
        String[] split = propertyKey.split("/");
        if(split.length == 3 && split[1].equals("PCMarkAndroidWork")) {
          Version fullVersion = new Version(dependencies.getProperty(propertyKey));
          if(fullVersion != null) {
            // Following the Javadoc, a full version such as 2.1.3 would be kept as 2.1.
            version = new Version(fullVersion.getVersionString(2));
          }
        }
      }
    }
    return version;
  }

  private static Properties loadDependencies(Product product) {
    // The file is loaded from the classpath as "<shortName>-dependencies.properties".
    InputStream stream = BenchmarkRunStateBuilder.class.getClassLoader().getResourceAsStream(product.getShortName() + "-dependencies.properties");
    Properties dependencies;
    // A missing file only logs an error and yields empty properties, so callers find no versions
    // instead of failing.
    if(stream == null) {
      log.error("could not find dependency properties, unable to report dependencies and versions in the result file");
      dependencies = new Properties();
    } else {
      dependencies = new Properties();
      // Try-with-resources closes the stream; on an IOException the error is logged and whatever
      // was loaded so far is returned.
      try (InputStream in = stream) {
        dependencies.load(in);
      } catch(IOException e) {
        log.error("failed to load dependency properties, unable to report dependencies and versions in the result file", e);
      }
    }
    return dependencies;
  }


  /**
   * Builds a new {@link BenchmarkRunState} based on the {@link BenchmarkTest}
   * and {@link Preset}.
   *
   * @return A new BenchmarkRunState based on benchmarkTest and preset or null if no Preset
   * was found.
   */
  @Deprecated
  public static BenchmarkRunState build(BenchmarkTest benchmarkTest, Preset preset) {
    // Stays null and is returned as null when no preset template matches the requested preset.
    BenchmarkRunState bmRunState = null;

    // Let's go fish for the PresetTemplate that was user selected
    for (PresetTemplate presetTemplate : benchmarkTest.getPresetTemplates()) {
      // Did we find the preset template?
      if (presetTemplate.getType() == preset) {
        // Only the first matching template is used, and its settings, sets and workloads are
        // copied with no demo filtering.
        bmRunState = new BenchmarkRunState(benchmarkTest.getProduct());
        bmRunState.setProduct(benchmarkTest.getProduct());
        bmRunState.setSettings(presetTemplate.getModelSettings());

        ImmutableList.Builder<BenchmarkTestInfoItem> builder = new ImmutableList.Builder<BenchmarkTestInfoItem>();

        TestAndPresetType testAndPresetType = TestAndPresetType.get(
                benchmarkTest.getBenchmarkTestFamily(), presetTemplate.getType());

        BenchmarkTestVersion bmTestVersion = new BenchmarkTestVersion(
            testAndPresetType,
            benchmarkTest.getBenchmarkTestVersion());

        // The chosen test is the single info item and is marked EXPLICIT.
        builder.add(new BenchmarkTestInfoItem(bmTestVersion, TestRunType.EXPLICIT));

        bmRunState.setBenchmarkTestInfoItems(builder.build());

        // Setting required information in application info
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.setInfo(
            new InfoItemImpl(
                InfoItemType.BENCHMARK_TEST,
                testAndPresetType.getCamelCaseName()));
        bmRunState.setApplicationInfo(applicationInfo);

        ImmutableList.Builder<WorkloadSet> workloadSetBuilder = new ImmutableList.Builder<>();
        // Let's create the workload sets and workloads
        for (WorkloadSetTemplate workloadSetTemplate : presetTemplate.getWorkloadSets()) {
          WorkloadSet set = new WorkloadSet(workloadSetTemplate.getType(), bmRunState);
          set.setSettings(workloadSetTemplate.getModelSettings());

          ImmutableList.Builder<Workload> workloadBuilder = new ImmutableList.Builder<>();

          for (WorkloadTemplate workloadTemplate : workloadSetTemplate.getWorkloads()) {
            Workload workload = new Workload(workloadTemplate.getType(), set);
            workload.setSettings(workloadTemplate.getModelSettings());
            workloadBuilder.add(workload);
          }
          set.setWorkloads(workloadBuilder.build());
          workloadSetBuilder.add(set);
        }
        bmRunState.setSets(workloadSetBuilder.build());

        bmRunState.setSelectedWorkloadSetTypes(presetTemplate
            .getWorkloadSetTypes());
        // Unlike buildState, this sets the product version from the benchmark test version, so
        // getProductVersion will not fall back to info items.
        bmRunState.setProductVersion(bmTestVersion.getVersion());
        return bmRunState;
      }
    }
    return bmRunState;
  }

  /**
   * Builds a new {@link BenchmarkRunState} based on the {@link BenchmarkTest}
   * and {@link Preset}. Also currently sorts out demo workloads.
   *
   * @param versionName currently used for both UI_VERSION and APPLICATION_VERSION
   * @return A new BenchmarkRunState based on bmTest and preset or null if no Preset
   * was found.
   */
  @Deprecated
  public static BenchmarkRunState buildState(BenchmarkTest benchmarkTest, Preset preset, String versionName, boolean runDemo) {
    BenchmarkRunState bmRunState = null;

    // Let's go fish for the PresetTemplate that was user selected
    for (PresetTemplate presetTemplate : benchmarkTest.getPresetTemplates()) {
      // Did we find the preset template?
      if(presetTemplate.getType() == preset) {
        TestAndPresetType testAndPresetType = TestAndPresetType.get(
            benchmarkTest.getBenchmarkTestFamily(),
            presetTemplate.getType());
        bmRunState = new BenchmarkRunState(benchmarkTest.getProduct());
        bmRunState.setProduct(benchmarkTest.getProduct());
        bmRunState.setSettings(presetTemplate.getModelSettings());
        bmRunState.setBenchmarkTestInfoItems(buildTestVersions(benchmarkTest, testAndPresetType));
        bmRunState.setApplicationInfo(buildApplicationInfo(benchmarkTest, testAndPresetType, versionName));
        // buildWorkloadSets drops sets that contain a demo workload, while the selected types
        // below drop types whose set type is demo. The two demo filters are independent.
        bmRunState.setSets(buildWorkloadSets(bmRunState, presetTemplate, runDemo));

        ImmutableSet.Builder<WorkloadSetType> builder = new ImmutableSet.Builder<>();
        for (WorkloadSetType setType : presetTemplate.getWorkloadSetTypes()) {
          if (setType.isDemo() && !runDemo) continue;
          builder.add(setType);
        }
        bmRunState.setSelectedWorkloadSetTypes(builder.build());
      }
    }

    return bmRunState;
  }
  
  /**
   * The list holds exactly one EXPLICIT item for the given test type, at the benchmark test's
   * version.
   */
  private static ImmutableList<BenchmarkTestInfoItem> buildTestVersions(
          BenchmarkTest benchmarkTest, TestAndPresetType testAndPresetType) {

    ImmutableList.Builder<BenchmarkTestInfoItem> builder =
            new ImmutableList.Builder<BenchmarkTestInfoItem>();

    BenchmarkTestVersion bmTestVersion = new BenchmarkTestVersion(
            testAndPresetType, benchmarkTest.getBenchmarkTestVersion());

    builder.add(new BenchmarkTestInfoItem(bmTestVersion, TestRunType.EXPLICIT));

    return builder.build();
  }

  /**
   * The ApplicationInfo holds the camel-case test name plus the same versionName under both
   * UI_VERSION and APPLICATION_VERSION.
   */
  private static ApplicationInfo buildApplicationInfo(
          BenchmarkTest benchmarkTest,
          TestAndPresetType testAndPresetType,
          String versionName) {

    // Setting required information in application info
    ApplicationInfo applicationInfo = new ApplicationInfo();
    applicationInfo.setInfo(new InfoItemImpl(
            InfoItemType.BENCHMARK_TEST, testAndPresetType.getCamelCaseName()));
    applicationInfo.setInfo(new InfoItemImpl(InfoItemType.UI_VERSION, versionName));
    applicationInfo.setInfo(new InfoItemImpl(InfoItemType.APPLICATION_VERSION, versionName));

    return applicationInfo;
  }

  private static ImmutableList<WorkloadSet> buildWorkloadSets(
          BenchmarkRunState bmRunState, PresetTemplate presetTemplate, boolean runDemo) {

    ImmutableList.Builder<WorkloadSet> workloadSetBuilder = new ImmutableList.Builder<WorkloadSet>();
    // Let's create the workload sets and workloads
    for (WorkloadSetTemplate workloadSetTemplate : presetTemplate.getWorkloadSets()) {
      // One demo workload with runDemo false excludes the whole set. For example, in a set of
      // three workloads where one is demo, the set is omitted, not just that workload.
      boolean addSet = true;
      WorkloadSet set = new WorkloadSet(workloadSetTemplate.getType(), bmRunState);
      set.setSettings(workloadSetTemplate.getModelSettings());

      ImmutableList.Builder<Workload> workloadBuilder = new ImmutableList.Builder<Workload>();

      for (WorkloadTemplate workloadTemplate : workloadSetTemplate.getWorkloads()) {
        Workload workload = new Workload(workloadTemplate.getType(), set);
        workload.setSettings(workloadTemplate.getModelSettings());
        if (workload.isDemo() && !runDemo) {
          addSet = false;
        } else {
          workloadBuilder.add(workload);
        }
      }

      if (addSet) {
        // Workloads are attached only to sets that are kept, so a dropped set contributes no
        // workloads.
        set.setWorkloads(workloadBuilder.build());
        workloadSetBuilder.add(set);
      }
    }

    return workloadSetBuilder.build();
  }

  /**
   * New random UUIDs are generated on every call, so each complemented run gets a new run ID and
   * install ID; ApplicationInfo is created first if missing.
   */
  private static void addUuidsToBenchmarkRunState(BenchmarkRunState bmRunState) {
    if(bmRunState.getApplicationInfo() == null) {
      bmRunState.setApplicationInfo(new ApplicationInfo());
    }
    bmRunState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.BENCHMARK_RUN_ID, UUID.randomUUID().toString()));
    bmRunState.getApplicationInfo().setInfo(new InfoItemImpl(InfoItemType.INSTALL_ID, UUID.randomUUID().toString()));
  }

}
