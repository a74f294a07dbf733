/*
 * Turns a parsed benchmark result package into a display-ready BenchmarkResultImpl.
 * extractBenchmarkResult first fills in hardware data. It takes the mobile system info whole, or
 * builds labelled name/value lists from the legacy system-info XML. It then derives the header and
 * overall score from the first explicitly selected test, gathers per-pass scores filtered by the
 * supplied config, and adds result details, settings and OpenCL device rows. Private helpers
 * render memory module strings, sum logical threads and map accelerated workload sets to the info
 * item that names their OpenCL device. Apart from the static logger the class holds no state, so
 * one instance can serve any number of calls.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.benchmarkresult.BenchmarkResultService;
import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.PassResultTypeKeyImpl;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.scores.Score;
import com.nornetec.arielle.model.si.CoreXmlModel;
import com.nornetec.arielle.model.si.CpuIdInfoXmlModel;
import com.nornetec.arielle.model.si.CpuIdMotherboardXmlModel;
import com.nornetec.arielle.model.si.CpuIdProcessorXmlModel;
import com.nornetec.arielle.model.si.CpuIdSpdModuleXmlModel;
import com.nornetec.arielle.model.si.GpuXmlModel;
import com.nornetec.arielle.model.si.GpuzInfoXmlModel;
import com.nornetec.arielle.model.si.OperatingSystemInfoXmlModel;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.systeminfo.CpuData;
import com.nornetec.arielle.model.systeminfo.SystemInfo;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.internal.ResultValueFormatter;
import com.nornetec.arielle.model.types.internal.SimpleDecimalFormatter;
import com.nornetec.arielle.model.types.internal.Unit;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.util.DateUtils;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkResultServiceImpl implements BenchmarkResultService {

  private static final Logger log = LoggerFactory.getLogger(ExportServiceImpl.class);

  /**
   * The header, overall score, "Test Version" row and OpenCL rows all start from
   * bmRunState.findFirstExplicitBenchmarkTestInfoitem(), so the run state is expected to contain
   * an explicitly selected test item. Hardware fields are left unset when the package has neither
   * mobile nor legacy system info.
   */
  @Override
  public BenchmarkResult extractBenchmarkResult(final ResultPackageAsModels resultPackage,
      final BenchmarkResultConfig config) {

    final SystemInfoXmlModel legacySystemInfoXmlModel = resultPackage.getSystemInfoModel();
    final MobileSystemInfo mobileSystemInfo = resultPackage.getMobileSystemInfo();
    final BenchmarkRunState bmRunState = resultPackage.getBenchmarkRunState();
    final BenchmarkResultImpl model = new BenchmarkResultImpl();
    model.setSourceId(resultPackage.getSourceId());

    // Mobile info takes precedence. When both kinds are present, none of the legacy hardware lists
    // below are built, and the legacy XML is used only for the "SystemInfo Version" detail row.
    if (mobileSystemInfo != null) {
      model.setMobileSystemInfo(mobileSystemInfo);
    } else if (legacySystemInfoXmlModel != null) {
      final SystemInfo systemInfo = new SystemInfo();
      model.setSystemInfo(systemInfo);

      // The legacy branch reads GPU-Z, CPU-ID, motherboard, OS, SPD and system drive models
      // without null checks, so the XML is expected to carry all of them with at least one GPU and
      // one processor.
      final GpuzInfoXmlModel gpuZInfo = legacySystemInfoXmlModel.getGpuZInfo();
      final GpuXmlModel primaryGpu = gpuZInfo.getFirstGpu();
      final String guessedGpuName = primaryGpu.getCardName();
      final CpuIdInfoXmlModel cpuIdInfo = legacySystemInfoXmlModel.getCpuIdInfo();
      final CpuIdProcessorXmlModel primaryCpu = cpuIdInfo.getFirstProcessor();
      final String guessedCpuName = primaryCpu.getProcessorSpecification();
      final CpuIdMotherboardXmlModel mobo = cpuIdInfo.getMotherboard();
      final String guessedMoboName = mobo.getMainboardVendor() + " " +
          mobo.getMainboardModel();
      // The title joins the first GPU, the first CPU and the board. For example, GPU "G", CPU "C"
      // and board vendor "V" with model "M" give "G video card benchmark result - C,V M", with no
      // space after the comma.
      model.setTitle(
          guessedGpuName + " video card benchmark result - " + guessedCpuName + "," + guessedMoboName);

      // These totals come from the CPU-ID summary, not from summing the per-processor CpuData
      // entries built below.
      systemInfo.setCpuLogicalCoreCount(cpuIdInfo.getLogicalCoreCount());
      systemInfo.setCpuPhysicalCoreCount(cpuIdInfo.getPhysicalCoreCount());

      model.setGpu(guessedGpuName);
      model.setCpu(guessedCpuName);

      // Builds one CpuData per processor entry, copying its name, stock clock, core count as
      // physical cores and thread count as logical cores.
      final ImmutableList.Builder<CpuData> cpuInfoBuilder = new ImmutableList.Builder<>();
      for (CpuIdProcessorXmlModel cpuIdProcessorXmlModel : cpuIdInfo.getProcessors()) {
        CpuData cpuData = new CpuData();
        cpuData.setName(cpuIdProcessorXmlModel.getProcessorSpecification());
        cpuData.setStockClockFrequency(cpuIdProcessorXmlModel.getStockClockFrequency());
        cpuData.setPhysicalCoreCount(cpuIdProcessorXmlModel.getCoreCount());
        cpuData.setLogicalCoreCount(cpuIdProcessorXmlModel.getThreadCount());
        cpuInfoBuilder.add(cpuData);
      }
      systemInfo.setCpus(cpuInfoBuilder.build());

      // Each GPU becomes a group labelled "#1", "#2" and so on, in the order getGpus returns them.
      // Each group has the same six rows, and " MB" or " MHz" is appended to memory and clock
      // values.
      final ImmutableList.Builder<FormattedNameValueObject> gpuInfoBuilder = ImmutableList.builder();
      int gpuIndex = 1;
      for (GpuXmlModel gpu : gpuZInfo.getGpus()) {
        ImmutableList.Builder<FormattedNameValue> gpuInfoItemBuilder = ImmutableList.builder();
        gpuInfoItemBuilder.add(new FormattedNameValue("Graphics Card", gpu.getCardName()));
        gpuInfoItemBuilder.add(new FormattedNameValue("Vendor", gpu.getVendorName()));
        gpuInfoItemBuilder.add(new FormattedNameValue("Dedicated Graphics Memory", gpu.getMemSize() + " MB"));
        gpuInfoItemBuilder.add(new FormattedNameValue("Core Clock", gpu.getClockGpu() + " MHz"));
        gpuInfoItemBuilder.add(new FormattedNameValue("Memory Bus Clock", gpu.getClockMem() + " MHz"));
        gpuInfoItemBuilder.add(new FormattedNameValue("Driver Version", gpu.getDriverVer()));
        gpuInfoBuilder.add(new FormattedNameValueObject("#" + gpuIndex, gpuInfoItemBuilder.build()));
        gpuIndex++;
      }
      model.setGpuInfo(gpuInfoBuilder.build());

      // Every row describes only the first processor except "Physical / Logical processors". That
      // row counts processor entries and sums thread counts across every core of every processor,
      // so two processors of four cores at two threads each give "2 / 16".
      ImmutableList.Builder<FormattedNameValue> cpuInfoBuilderFix = ImmutableList.builder();
      cpuInfoBuilderFix.add(new FormattedNameValue("Processor", guessedCpuName));
      cpuInfoBuilderFix.add(new FormattedNameValue("Reported Stock Core Clock", primaryCpu.getStockClockFrequency() + " MHz"));
      cpuInfoBuilderFix.add(new FormattedNameValue("Physical / Logical processors", cpuIdInfo.getProcessors().size() + " / " +
          countLogicalProcessors(cpuIdInfo)));
      cpuInfoBuilderFix.add(new FormattedNameValue("# of cores", "" + primaryCpu.getCoreCount()));
      cpuInfoBuilderFix.add(new FormattedNameValue("Package", primaryCpu.getProcessorPackage()));
      model.setCpuInfo(cpuInfoBuilderFix.build());

      final ImmutableList.Builder<FormattedNameValue> generalInfoBuilder = ImmutableList.builder();
      OperatingSystemInfoXmlModel osInfo = legacySystemInfoXmlModel.getOperatingSystemInfo();
      generalInfoBuilder.add(new FormattedNameValue("Operating System",
          osInfo.getName() + " " + osInfo.getWindowsEnvironment()));
      generalInfoBuilder.add(new FormattedNameValue("Motherboard", guessedMoboName));
      final ImmutableList.Builder<FormattedNameValue> memoryInfoBuilder = ImmutableList.builder();
      // Module sizes are parsed as ints and summed, so a non-numeric size throws
      // NumberFormatException and aborts the whole extraction. For example, two modules of "4096"
      // give a "Memory" row of "8192 MB" with child rows "Memory 1" and "Memory 2".
      int totalMemory = 0;
      int memnum = 1;
      for (CpuIdSpdModuleXmlModel mod : cpuIdInfo.getSpdInfo().getSpdModules()) {
        totalMemory += Integer.parseInt(mod.getModuleSize());
        memoryInfoBuilder.add(new FormattedNameValue("Memory " + memnum, renderCpuModuleString(cpuIdInfo, mod)));
        memnum++;
      }
      generalInfoBuilder.add(new FormattedNameValue("Memory", totalMemory + " MB",
          memoryInfoBuilder.build()));
      generalInfoBuilder.add(new FormattedNameValue("System Drive Model", legacySystemInfoXmlModel.getSystemDrive().
          getName()));
      // The width and height are inserted as-is, so 1920 and 1080 render as "1920 x 1080 px".
      generalInfoBuilder.add(new FormattedNameValue("Resolution",
          String.format("%s x %s px",
              legacySystemInfoXmlModel.getOperatingSystemInfo().getDesktopWidth(),
              legacySystemInfoXmlModel.getOperatingSystemInfo().getDesktopHeight())));

      model.setGeneralInfo(generalInfoBuilder.build());
    }

    // Extract score details
    TestAndPresetType testAndPresetType = bmRunState.findFirstExplicitBenchmarkTestInfoitem().getTestAndPresetType();
    // The preset name is appended only when it is non-empty, so a preset without a sensible name
    // yields just the test name with no trailing space.
    final String presetName = testAndPresetType.getPreset().getSensibleNameOrEmpty();
    model.setHeader(testAndPresetType.getBenchmarkTestFamily().getTestName() +
        (StringUtils.isNotEmpty(presetName) ? " " + testAndPresetType.getPreset().getSensibleNameOrEmpty() : ""));

    // The overall score is the OVERALL-level result type for the same test family and preset that
    // the header uses.
    ResultType overallScoreType = ResultType.getSingleScore(
        testAndPresetType.getBenchmarkTestFamily(), testAndPresetType.getPreset(), ResultLevelType.OVERALL);
    model.setScore(bmRunState.getResult(overallScoreType));

    // Application info
    final ApplicationInfo applicationInfo = bmRunState.getApplicationInfo();
    // A missing name or description info item becomes an empty string, not null.
    InfoItem item = applicationInfo.getInfoItem(InfoItemType.USERSETTING_NAME);
    model.setName(item != null ? item.getValue() : "");
    item = applicationInfo.getInfoItem(InfoItemType.USERSETTING_DESCRIPTION);
    model.setDescription(item != null ? item.getValue() : "");

    // Set scores
    ImmutableMap.Builder<PassResultTypeKey, FormattedNameValueUnit> filteredScores = ImmutableMap.builder();
    // First gathers which result types may appear. Test items are skipped for not being explicitly
    // selected only when the config demands it, and a type is kept only if its score level is in
    // config.getLevelTypes(). The set builder merges types shared by several test items.
    ImmutableSet.Builder<ResultType> resultTypeBuilder = ImmutableSet.builder();
    for (BenchmarkTestInfoItem testInfos : bmRunState.getBenchmarkTestInfoItems()) {
      final boolean notExplicitlySelected = !testInfos.isExplicitlySelectedToRun();
      if ((config.isAcceptOnlyExplicitlySelected()) && (notExplicitlySelected)) {
        continue;
      }
      ImmutableCollection<ResultType> selectedResultTypes = ResultType.getByTestAndPreset(testInfos.getTestAndPresetKey());
      for (ResultType selectedResultType : selectedResultTypes) {
        if (!config.getLevelTypes().contains(selectedResultType.getScoreLevel())) {
          continue;
        }
        resultTypeBuilder.add(selectedResultType);
      }
    }
    ImmutableSet<ResultType> selectedResultTypes = resultTypeBuilder.build();

    // Visits pass indices from -1 through getRunCount() inclusive, so a run count of 3 queries
    // five indices. For each index it keeps only scores whose type was selected above.
    for (int passInfo = -1; passInfo <= bmRunState.getRunCount(); passInfo++) {
      ImmutableMap<ResultType, Score> scoresForPassIndex = bmRunState.getScoresForPassIndex(passInfo);

      // Compile scores
      for (Map.Entry<ResultType, Score> passResultTypeScoreEntry : scoresForPassIndex.entrySet()) {
        ResultType resultType = passResultTypeScoreEntry.getKey();
        if (!selectedResultTypes.contains(resultType)) {
          continue;
        }
        ResultValueFormatter formatter = resultType.getFormatter();
        // The number is formatted without its unit, and the English suffix unit is stored
        // separately in FormattedNameValueUnit.
        String strValue = formatter.formatForUiWithoutSuffixUnit(passResultTypeScoreEntry.getValue().getValue());
        String strUnit = formatter.getSuffixEnglishUnit();
        filteredScores.put(new PassResultTypeKeyImpl(passInfo, resultType),
            new FormattedNameValueUnit(resultType.getUiName(), strValue, strUnit));
      }

      // Custom workload results that have no known result type
      if (config.isUnknownScoresIncluded()) {
        // Custom workload results have no ResultType, so they are keyed by pass index and score
        // name. Their values use a unitless formatter and carry the unit reported by the score
        // itself.
        for (Workload workload : bmRunState.getAllWorkloads()) {
          for (Score score : workload.findCustomResults(passInfo)) {
            SimpleDecimalFormatter formatter = new SimpleDecimalFormatter(Unit.UNITLESS, 5);
            filteredScores.put(new UntypedPassResultTypeKeyImpl(passInfo, score.getName()),
                new FormattedNameValueUnit(score.getName(), formatter.formatForUiWithoutSuffixUnit(score.getValue()),
                    score.getUnit()));
          }
        }
      }
    }
    // Guava's ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys. Each
    // pass/result-type pair, and each pass/custom-score-name pair, must therefore be added only
    // once across all the loops above.
    model.setScores(filteredScores.build());

    //Set result details
    final ImmutableList.Builder<FormattedNameValue> resultDetailsJson = ImmutableList.builder();
    // The "SystemInfo Version" row appears only when legacy XML is present and reports itself
    // valid. Results carrying only mobile info never get this row.
    if ((legacySystemInfoXmlModel != null)
        && legacySystemInfoXmlModel.isValid())
    {
      resultDetailsJson.add(new FormattedNameValue("SystemInfo Version", legacySystemInfoXmlModel.getVersion().toString()));
    }

    // The "UI Version" row is always emitted, holding an empty value when the info item is
    // missing, so the details list keeps a stable shape.
    item = applicationInfo.getInfoItem(InfoItemType.APPLICATION_VERSION);
    if (item != null) {
      resultDetailsJson.add(new FormattedNameValue("UI Version", item.getValue()));
    } else {
      resultDetailsJson.add(new FormattedNameValue("UI Version", ""));
    }

    // The test version comes from the test info item matching the first explicitly selected test
    // and preset, the same one used for the header.
    resultDetailsJson.add(new FormattedNameValue("Test Version",
        bmRunState.getBenchmarkTestInfoItem(testAndPresetType).
            getBenchmarkTestVersion().getVersion().toString()));

    item = applicationInfo.getInfoItem(InfoItemType.BENCHMARK_FINISH_TIME);
    if (item == null) {
      resultDetailsJson.add(new FormattedNameValue("Date", ""));
    } else {
      // DateTime.parse expects an ISO-8601 string, so a malformed finish time throws
      // IllegalArgumentException. A missing item gives an empty "Date" value instead.
      resultDetailsJson.add(new FormattedNameValue("Date", DateUtils.nornetecDateFormat(
          DateTime.parse(item.getValue()), Locale.ENGLISH)));
    }

    // Falls back to the result id when no run id exists. If both are missing, the "Id" row is
    // omitted, benchmarkRunId stays unset and only a warning is logged.
    item = applicationInfo.getInfoItem(InfoItemType.BENCHMARK_RUN_ID);
    if (item == null) {
      item = applicationInfo.getInfoItem(InfoItemType.RESULT_ID);
    }
    if (item == null) {
      log.warn("Benchmark result does not have benchmark_run_id GUID!");
    } else {
      resultDetailsJson.add(new FormattedNameValue("Id", item.getValue()));
      model.setBenchmarkRunId(item.getValue());
    }

    model.setResultDetails(resultDetailsJson.build());

    // Settings
    final ImmutableList.Builder<FormattedNameValue> settingsBuilder = ImmutableList.builder();
    // The settings list currently holds a single Yes/No row derived from isDefaultSettings().
    settingsBuilder.add(new FormattedNameValue("Default settings used",
        bmRunState.isDefaultSettings() ? "Yes" : "No"));
    model.setSettings(settingsBuilder.build());

    // OpenCL
    model.setOpenCLs(getOpenClDevicesForTests(bmRunState));

    return model;
  }

  /**
   * Combines per-module SPD fields with system-wide timings, so every module line shows the same
   * clock and timing group. For example, manufacturer "X", size "4096", type "9", clock "800",
   * timings 11.0/11/11/28/1, marketing "1600" and transfer "12800" give "X 4096MB DDR3 (800MHz
   * 11-11-11-28-1T) 1600MHz 12800MB/s".
   */
  private String renderCpuModuleString(CpuIdInfoXmlModel cpuInfo, CpuIdSpdModuleXmlModel mod) {
    String memType = "";
    // A null or empty module type leaves the type empty, and codes outside the switch render as
    // "UNKNOWN". A non-numeric type throws NumberFormatException.
    if (mod.getModuleType() != null && !mod.getModuleType().isEmpty()) {
      switch (Integer.parseInt(mod.getModuleType())) {
        case 1:
          memType = "SPM";
          break;
        case 2:
          memType = "RDRAM";
          break;
        case 3:
          memType = "EDO";
          break;
        case 4:
          memType = "FPM";
          break;
        case 5:
          memType = "SDRAM";
          break;
        case 6:
          memType = "DDR";
          break;
        case 7:
          memType = "DDR2";
          break;
        case 8:
          memType = "DDR2";
          break;
        case 9:
          memType = "DDR3";
          break;
        default:
          memType = "UNKNOWN";
          break;

      }
    }
    // CAS latency is parsed as a double and cast to int, which truncates, so "11.5" renders as 11.
    // A non-numeric CAS value throws NumberFormatException.
    final String globalString = String.format("%s-%s-%s-%s-%sT",
        (int) Double.parseDouble(cpuInfo.getMemory().getCasLatency()),
        cpuInfo.getMemory().getRasToCasDelay(),
        cpuInfo.getMemory().getRasPrecharge(),
        cpuInfo.getMemory().getTras(),
        cpuInfo.getMemory().getCommandRate());

    return String.format("%s %sMB %s (%sMHz %s) %sMHz %sMB/s",
        mod.getManufacturer(),
        mod.getModuleSize(),
        memType,
        cpuInfo.getMemory().getClockFrequency(),
        globalString,
        mod.getMarketingFrequency(),
        mod.getMaxTransferRate());
  }

  /**
   * Adds up the trimmed thread count of every core of every processor, skipping null or empty
   * counts, and returns the total as a string. For example, core counts " 2" and "2" give "4",
   * while a non-numeric count throws NumberFormatException.
   */
  private static String countLogicalProcessors(final CpuIdInfoXmlModel cpuIdInfo) {
    int logicalCores = 0;

    for (CpuIdProcessorXmlModel processorXmlModel : cpuIdInfo.getProcessors()) {
      for (CoreXmlModel core : processorXmlModel.getCores()) {
        String threadCount = core.getThreadCount();
        if (StringUtils.isNotEmpty(threadCount)) {
          logicalCores += Integer.parseInt(threadCount.trim());
        }
      }
    }
    return String.valueOf(logicalCores);
  }

  /**
   * Produces rows only when the first explicitly selected test uses the ACCELERATED preset;
   * otherwise it returns an empty list. Each row's label is the set's UI name followed by the
   * header, such as " OpenCL 1.1 Device", and sets with no device name are skipped.
   */
  private static List<FormattedNameValue> getOpenClDevicesForTests(BenchmarkRunState brs) {
    TestAndPresetType testAndPresetType = brs.findFirstExplicitBenchmarkTestInfoitem().getTestAndPresetType();
    String[] deviceAndHeader;
    final ImmutableList.Builder<FormattedNameValue> openClsBuilder = ImmutableList.builder();

    if (Preset.ACCELERATED == testAndPresetType.getPreset()) {
      for (WorkloadSet set : brs.getSets()) {
        deviceAndHeader = getTestDeviceAndHeader(set.getType(), brs);

        if (StringUtils.isNotEmpty(deviceAndHeader[0])) {
          openClsBuilder.add(new FormattedNameValue(set.getType().getUiName() + deviceAndHeader[1], deviceAndHeader[0]));
        }
      }
    }
    return openClsBuilder.build();
  }

  /**
   * Returns a two-element array of device name then header label. Both elements stay null for
   * workload set types not listed here, and the caller skips those because the device is empty.
   */
  private static String[] getTestDeviceAndHeader(WorkloadSetType workloadSetType, BenchmarkRunState brs) {
    ApplicationInfo appInfo = brs.getApplicationInfo();
    String testDevice = null;
    String header = null;
    try {
      if (WorkloadSetTypeEnum.PCM85_LIBRE_OFFICE_CALC_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.LIBREOFFICE_CALC_OPENCL_11_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_CHAT_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOCHAT2_OPENCL_11_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_GROUP_CHAT_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOGROUPCHAT2_OPENCL_11_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K1_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOEDITING4K1_OPENCL_12_DEVICE).
            getValue();
        header = " OpenCL 1.2 Device";
      } else if (WorkloadSetTypeEnum.PCM85_VIDEO_EDITING4K2_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOEDITING4K2_OPENCL_12_DEVICE).
            getValue();
        header = " OpenCL 1.2 Device";
      } else if (WorkloadSetTypeEnum.PCM8_VIDEO_CHAT_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOCHAT_OPENCL_11_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM8_VIDEO_GROUP_CHAT_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOGROUPCHAT_OPENCL_11_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.1 Device";
      } else if (WorkloadSetTypeEnum.PCM8_BATCH_VIDEO_EDITING2_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOEDITING_OPENCL_12_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.2 Device";
      } else if (WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING1_ACCELERATED == workloadSetType
          || WorkloadSetTypeEnum.PCM85_ADVANCED_PHOTO_EDITING2_ACCELERATED == workloadSetType) {
        testDevice = appInfo.getInfoItem(InfoItemType.VIDEOEDITING_OPENCL_12_DEVICE_NAME).
            getValue();
        header = " OpenCL 1.2 Device";
      }
    } catch (NullPointerException e) {
      // Info item missing for this workload set
      log.warn("unable to get test and header data", e);
    }
    // A device value of exactly "Disabled" is shown as "Not in use". The row is still emitted,
    // because the caller only filters empty names.
    if ("Disabled".equals(testDevice)) {
      testDevice = "Not in use";
    }
    return new String[]{testDevice, header};
  }
}
