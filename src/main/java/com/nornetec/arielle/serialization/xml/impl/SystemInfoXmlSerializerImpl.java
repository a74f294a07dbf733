/*
 * Turns a parsed DOM document that describes a machine's hardware and operating system into an
 * immutable model tree. deserializeDocument finds the "System_Info" root and passes it to five
 * private readers: version, operating system, storage devices, CPUID_Info and GPUZ_Info. Each
 * reader looks up its own section with XmlUtil.findSingleChildElement. When a section is absent,
 * the reader falls back to a default-constructed model or an empty list instead of null, so gaps
 * in the XML become empty values rather than failures. The readers share no state, and each one
 * reads only the element it is given, so their call order has no effect on the result.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.si.CoreXmlModel;
import com.nornetec.arielle.model.si.CpuIdInfoXmlModel;
import com.nornetec.arielle.model.si.CpuIdMemoryXmlModel;
import com.nornetec.arielle.model.si.CpuIdMotherboardXmlModel;
import com.nornetec.arielle.model.si.CpuIdProcessorXmlModel;
import com.nornetec.arielle.model.si.CpuIdSpdInfoXmlModel;
import com.nornetec.arielle.model.si.CpuIdSpdModuleXmlModel;
import com.nornetec.arielle.model.si.GpuXmlModel;
import com.nornetec.arielle.model.si.GpuzInfoXmlModel;
import com.nornetec.arielle.model.si.OperatingSystemInfoXmlModel;
import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has no instance state; every call works only on the Document passed in and builds new model
 * objects from it.
 */
public final class SystemInfoXmlSerializerImpl implements SystemInfoXmlSerializer {
  private static final Logger log = LoggerFactory.getLogger(SystemInfoXmlSerializerImpl.class);

  /**
   * Entry point of the interface. Without a "System_Info" root it returns the shared empty model
   * instead of null. Otherwise each section is read independently, and the results are passed to
   * the SystemInfoXmlModel constructor in its positional order: version, OS, storage, CPUID, GPUZ.
   */
  @Override
  public SystemInfoXmlModel deserializeDocument(Document document) {
    SystemInfoXmlModel systemInfoXmlModel;
    Element systemInfoNode = XmlUtil.findRootElement(document, "System_Info");
    if(systemInfoNode != null) {
      Version systemInfoVersion = getSystemInfoVersion(systemInfoNode);
      OperatingSystemInfoXmlModel operatingSystemInfo = getOperatingSystemInfoXmlModel(systemInfoNode);
      ImmutableList<StorageDeviceXmlModel> storageDevices = getStorageDeviceXmlModels(systemInfoNode);
      CpuIdInfoXmlModel cpuIdInfo = getCpuIdInfoXmlModel(systemInfoNode);
      GpuzInfoXmlModel gpuzInfo = getGpuzInfoXmlModel(systemInfoNode);
      systemInfoXmlModel = new SystemInfoXmlModel(systemInfoVersion, operatingSystemInfo, storageDevices, cpuIdInfo, gpuzInfo);
    } else {
      // Callers get the same shared constant each time the root is missing, so they can compare
      // against it instead of checking for null.
      systemInfoXmlModel = SystemInfoXmlModel.EMPTY_INSTANCE;
    }
    return systemInfoXmlModel;
  }

  /**
   * Reads the operating-system section. Name and Windows_Environment are trimmed text that default
   * to "". Desktop_Width and Desktop_Height are not read directly; each must wrap a DoubleValue
   * child, which parseLegacyDoubleValuElemToInt converts with 0 passed as the fallback.
   */
  private OperatingSystemInfoXmlModel getOperatingSystemInfoXmlModel(Element systemInfoNode) {
    OperatingSystemInfoXmlModel operatingSystemInfo;
    Element operatingSystemInfoNode = XmlUtil.findSingleChildElement(systemInfoNode, "Operating_System_Info");
    if(operatingSystemInfoNode != null) {
      Element nameNode = XmlUtil.findSingleChildElement(operatingSystemInfoNode, "Name");
      String name = "";
      if(nameNode != null) {
        // getTextContent joins the text of all descendants, as in DOM, and trim then strips the
        // layout whitespace around it, so " abc \n" becomes "abc".
        name = nameNode.getTextContent().trim();
      }
      Element windowsEnvironmentNode = XmlUtil.findSingleChildElement(operatingSystemInfoNode, "Windows_Environment");
      String windowsEnvironment = "";
      if(windowsEnvironmentNode != null) {
        windowsEnvironment = windowsEnvironmentNode.getTextContent().trim();
      }
      Element desktopWidthNode = XmlUtil.findSingleChildElement(operatingSystemInfoNode, "Desktop_Width");
      // Stays 0 when Desktop_Width is missing, or when it has no DoubleValue child, so a 0 width
      // cannot be told apart from an absent one.
      int desktopWidth = 0;
      if(desktopWidthNode != null) {
        Element doubleValueNode = XmlUtil.findSingleChildElement(desktopWidthNode, "DoubleValue");
        if(doubleValueNode != null) {
          desktopWidth = XmlUtil.parseLegacyDoubleValuElemToInt(doubleValueNode, 0);
        }
      }
      Element desktopHeightNode = XmlUtil.findSingleChildElement(operatingSystemInfoNode, "Desktop_Height");
      int desktopHeight = 0;
      if(desktopHeightNode != null) {
        Element doubleValueNode = XmlUtil.findSingleChildElement(desktopHeightNode, "DoubleValue");
        if(doubleValueNode != null) {
          desktopHeight = XmlUtil.parseLegacyDoubleValuElemToInt(doubleValueNode, 0);
        }
      }
      operatingSystemInfo = new OperatingSystemInfoXmlModel(name, windowsEnvironment, desktopWidth, desktopHeight);
    } else {
      // The no-arg constructor supplies the defaults when the whole Operating_System_Info element
      // is absent.
      operatingSystemInfo = new OperatingSystemInfoXmlModel();
    }
    return operatingSystemInfo;
  }

  /**
   * Reads the "Version" child's text into a Version; how a malformed string is handled is left to
   * the Version constructor. Without the element, a default Version is used.
   */
  private Version getSystemInfoVersion(Element systemInfoNode) {
    Element systemInfoVersionNode = XmlUtil.findSingleChildElement(systemInfoNode, "Version");
    Version version;
    if(systemInfoVersionNode != null) {
      String systemInfoVersion = systemInfoVersionNode.getTextContent();
      // Trimmed so that newlines and indentation from pretty-printed XML never reach the Version
      // parser.
      systemInfoVersion = systemInfoVersion.trim();
      version = new Version(systemInfoVersion);
    } else {
      version = new Version();
    }
    return version;
  }

  /**
   * Builds the storage list in document order; it is empty, never null, when Storage_Devices is
   * missing or holds no matching children.
   */
  private ImmutableList<StorageDeviceXmlModel> getStorageDeviceXmlModels(Element systemInfoNode) {
    Element storageDevicesNode = XmlUtil.findSingleChildElement(systemInfoNode, "Storage_Devices");
    ImmutableList.Builder<StorageDeviceXmlModel> storageDevsBuilder = ImmutableList.builder();
    if(storageDevicesNode != null) {
      // Only the elements getElementChildren returns for the "Storage_Device" tag are read; each
      // gives a trimmed Name, or "" when absent, and a Size read as a long with 0L as the
      // fallback.
      ImmutableList<Element> storageDeviceNodes = XmlUtil.getElementChildren(storageDevicesNode, "Storage_Device");
      for(Element storageDeviceNode : storageDeviceNodes) {
        storageDevsBuilder.add(new StorageDeviceXmlModel(
            XmlUtil.getTrimmedChildContentOrEmpty(storageDeviceNode, "Name"),
            XmlUtil.getLongOr(storageDeviceNode, "Size", 0L)
        ));
      }
    }
    return storageDevsBuilder.build();
  }

  /**
   * Reads the CPUID section as four parts: motherboard, memory, SPD modules and processors. Each
   * part is defaulted on its own, so a missing Memory element does not blank the motherboard or
   * processor data. Only a missing CPUID_Info falls back to the fully default model.
   */
  private CpuIdInfoXmlModel getCpuIdInfoXmlModel(Element systemInfoNode)
  {
    CpuIdInfoXmlModel cpuIdInfo;
    Element cpuIdInfoNode = XmlUtil.findSingleChildElement(systemInfoNode, "CPUID_Info");
    if(cpuIdInfoNode != null) {
      CpuIdMotherboardXmlModel motherboard;
      Element motherboardNode = XmlUtil.findSingleChildElement(cpuIdInfoNode, "Motherboard");
      if(motherboardNode != null) {
        Element biosVendorNode = XmlUtil.findSingleChildElement(motherboardNode, "BIOS_Vendor");
        // The lookup result goes to getTrimmedTextOrEmpty without a null check, so that call is
        // relied on to turn a missing child into "". The same pattern covers every string field
        // below.
        String biosVendor = XmlUtil.getTrimmedTextOrEmpty(biosVendorNode);

        Element biosVersionNode = XmlUtil.findSingleChildElement(motherboardNode, "BIOS_Version");
        String biosVersion = XmlUtil.getTrimmedTextOrEmpty(biosVersionNode);

        Element biosDateNode = XmlUtil.findSingleChildElement(motherboardNode, "BIOS_Date");
        String biosDate = XmlUtil.getTrimmedTextOrEmpty(biosDateNode);

        Element mainboardVendorNode = XmlUtil.findSingleChildElement(motherboardNode, "Mainboard_Vendor");
        String mainboardVendor = XmlUtil.getTrimmedTextOrEmpty(mainboardVendorNode);

        Element mainboardModelNode = XmlUtil.findSingleChildElement(motherboardNode, "Mainboard_Model");
        String mainboardModel = XmlUtil.getTrimmedTextOrEmpty(mainboardModelNode);

        Element northBridgeVendorNode = XmlUtil.findSingleChildElement(motherboardNode, "North_Bridge_Vendor");
        String northBridgeVendor = XmlUtil.getTrimmedTextOrEmpty(northBridgeVendorNode);

        Element northBridgeModelNode = XmlUtil.findSingleChildElement(motherboardNode, "North_Bridge_Model");
        String northBridgeModel = XmlUtil.getTrimmedTextOrEmpty(northBridgeModelNode);

        Element systemProductNameNode = XmlUtil.findSingleChildElement(motherboardNode, "System_Product_Name");
        String systemProductName = XmlUtil.getTrimmedTextOrEmpty(systemProductNameNode);

        // All motherboard values, including BIOS_Date, stay unparsed strings; the arguments are
        // positional, so their order must match the constructor.
        motherboard = new CpuIdMotherboardXmlModel(
            biosVendor,
            biosVersion,
            biosDate,
            mainboardVendor,
            mainboardModel,
            northBridgeVendor,
            northBridgeModel,
            systemProductName
        );
      } else {
        motherboard = new CpuIdMotherboardXmlModel();
      }
      CpuIdMemoryXmlModel memory;
      Element memoryNode = XmlUtil.findSingleChildElement(cpuIdInfoNode, "Memory");
      if(memoryNode != null) {
        Element clockFrequencyNode = XmlUtil.findSingleChildElement(memoryNode, "Clock_Frequency");
        String clockFrequency = XmlUtil.getTrimmedTextOrEmpty(clockFrequencyNode);

        Element casLatencyNode = XmlUtil.findSingleChildElement(memoryNode, "CAS_Latency");
        String casLatency = XmlUtil.getTrimmedTextOrEmpty(casLatencyNode);

        Element rasToCasDelayNode = XmlUtil.findSingleChildElement(memoryNode, "RAS_To_CAS_Delay");
        String rasToCasDelay = XmlUtil.getTrimmedTextOrEmpty(rasToCasDelayNode);

        Element rasPrechargeNode = XmlUtil.findSingleChildElement(memoryNode, "RAS_Precharge");
        String rasPrecharge = XmlUtil.getTrimmedTextOrEmpty(rasPrechargeNode);

        Element trasNode = XmlUtil.findSingleChildElement(memoryNode, "TRAS");
        String tras = XmlUtil.getTrimmedTextOrEmpty(trasNode);

        Element commandRateNode = XmlUtil.findSingleChildElement(memoryNode, "Command_Rate");
        String commandRate = XmlUtil.getTrimmedTextOrEmpty(commandRateNode);

        // Memory timings are kept as raw strings, so values such as a CAS latency with a unit
        // suffix pass through unchanged.
        memory = new CpuIdMemoryXmlModel(
            clockFrequency,
            casLatency,
            rasToCasDelay,
            rasPrecharge,
            tras,
            commandRate

        );
      } else {
        memory = new CpuIdMemoryXmlModel();
      }
      CpuIdSpdInfoXmlModel spdInfo;
      Element spdInfoNode = XmlUtil.findSingleChildElement(cpuIdInfoNode, "SPD_Info");
      if(spdInfoNode != null) {
        // A fresh builder is used for each SPD_Info. If SPD_Info exists but has no SPD_Modules
        // child, this yields an empty module list, the same result as an absent SPD_Info.
        ImmutableList.Builder<CpuIdSpdModuleXmlModel> spdModules = ImmutableList.builder();
        Element spdModulesNode = XmlUtil.findSingleChildElement(spdInfoNode, "SPD_Modules");
        if(spdModulesNode != null) {
          ImmutableList<Element> spdModuleNodes = XmlUtil.getElementChildren(spdModulesNode, "SPD_Module");
          for(Element spdModuleNode : spdModuleNodes) {
            Element manufacturerNode = XmlUtil.findSingleChildElement(spdModuleNode, "Manufacturer");
            String manufacturer = XmlUtil.getTrimmedTextOrEmpty(manufacturerNode);

            Element moduleSpecificationNode = XmlUtil.findSingleChildElement(spdModuleNode, "Module_Specification");
            String moduleSpecification = XmlUtil.getTrimmedTextOrEmpty(moduleSpecificationNode);

            Element moduleSizeNode = XmlUtil.findSingleChildElement(spdModuleNode, "Module_Size");
            String moduleSize = XmlUtil.getTrimmedTextOrEmpty(moduleSizeNode);

            Element moduleTypeNode = XmlUtil.findSingleChildElement(spdModuleNode, "Module_Type");
            String moduleType = XmlUtil.getTrimmedTextOrEmpty(moduleTypeNode);

            Element marketingFrequencyNode = XmlUtil.findSingleChildElement(spdModuleNode, "Marketing_Frequency");
            String marketingFrequency = XmlUtil.getTrimmedTextOrEmpty(marketingFrequencyNode);

            Element maxTransferRateNode = XmlUtil.findSingleChildElement(spdModuleNode, "Max_Transfer_Rate");
            String maxTransferRate = XmlUtil.getTrimmedTextOrEmpty(maxTransferRateNode);

            // Each module becomes one model with six trimmed strings, added in document order.
            CpuIdSpdModuleXmlModel spdModule = new CpuIdSpdModuleXmlModel(
                manufacturer,
                moduleSpecification,
                moduleSize,
                moduleType,
                marketingFrequency,
                maxTransferRate
            );
            spdModules.add(spdModule);
          }
        }
        spdInfo = new CpuIdSpdInfoXmlModel(spdModules.build());
      } else {
        // An absent SPD_Info yields a model holding an empty list rather than a
        // default-constructed one, so the module list is never null.
        spdInfo = new CpuIdSpdInfoXmlModel(ImmutableList.of());
      }
      Element processorsNode = XmlUtil.findSingleChildElement(cpuIdInfoNode, "Processors");
      ImmutableList.Builder<CpuIdProcessorXmlModel> processors = ImmutableList.builder();
      if(processorsNode != null) {
        // Each Processor element yields one model. Core_Count, Thread_Count and
        // Stock_Clock_Frequency are parsed as int with 0 as the fallback; every other field stays
        // a trimmed string.
        for(Element processorNode : XmlUtil.getElementChildren(processorsNode, "Processor")) {
          Element coreCountNode = XmlUtil.findSingleChildElement(processorNode, "Core_Count");
          int coreCount = XmlUtil.getTrimmedIntOr(coreCountNode, 0);

          Element threadCountNode = XmlUtil.findSingleChildElement(processorNode, "Thread_Count");
          int threadCount = XmlUtil.getTrimmedIntOr(threadCountNode, 0);

          String processorName = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Name"));
          String processorFamily = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Family"));
          String processorExtendedFamily = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Extended_Family"));
          String processorModel = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Model"));
          String processorExtendedModel = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Extended_Model"));
          String processorSteppingId = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Stepping_ID"));
          String processorCodeName = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Code_Name"));
          String processorPackage = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Package"));
          String processorSpecification = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Processor_Specification"));
          String maxCacheLevel = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Max_Cache_Level"));
          String voltageId = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Voltage_ID"));

          Element stockClockFrequencyNode = XmlUtil.findSingleChildElement(processorNode, "Stock_Clock_Frequency");
          int stockClockFrequency = XmlUtil.getTrimmedIntOr(stockClockFrequencyNode, 0);

          String manufacturingProcess = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Manufacturing_Process"));
          String virtualTechnologyEnabled = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Virtual_Technology_Enabled"));
          String hyperThreadingEnabled = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(processorNode, "Hyper_Threading_Enabled"));
          // Processor_Instruction_Sets may repeat directly under Processor. Its raw, untrimmed
          // texts are joined with single spaces.
          ImmutableList<Element> instructionSetNodes = XmlUtil.getElementChildren(processorNode, "Processor_Instruction_Sets");
          StringBuilder sb = new StringBuilder();
          for(Element element : instructionSetNodes) {
            sb.append(element.getTextContent()).append(' ');
          }
          String processorInstructionSets;
          // With no instruction-set elements the field is null, unlike the other string fields,
          // which use "". Two elements "A" and "B" build "A B ", and dropping the last character
          // gives "A B". A single empty element builds " ", which gives "".
          if(sb.length() == 0) {
            processorInstructionSets = null;
          } else {
            processorInstructionSets = sb.substring(0, sb.length() - 1);
          }
          Element coresNode = XmlUtil.findSingleChildElement(processorNode, "Cores");
          // Core values, including the per-core Thread_Count, stay strings, while the
          // processor-level Thread_Count above is an int.
          ImmutableList.Builder<CoreXmlModel> cores = ImmutableList.builder();
          if(coresNode != null) {
            for(Element coreNode : XmlUtil.getElementChildren(coresNode, "Core")) {
              String coreThreadCount = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(coreNode, "Thread_Count"));
              String coreClockFrequency = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(coreNode, "Core_Clock_Frequency"));
              String coreClockMultiplier = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(coreNode, "Core_Clock_Multiplier"));
              String coreTemperature = XmlUtil.getTrimmedTextOrEmpty(XmlUtil.findSingleChildElement(coreNode, "Core_Temperature"));
              CoreXmlModel core = new CoreXmlModel(
                  coreThreadCount,
                  coreClockFrequency,
                  coreClockMultiplier,
                  coreTemperature);
              cores.add(core);
            }
          }
          // Nineteen positional arguments, many of them Strings; swapping two neighbours would
          // still compile, so keep this order in step with the constructor.
          CpuIdProcessorXmlModel processor = new CpuIdProcessorXmlModel(
              coreCount,
              threadCount,
              processorName,
              processorFamily,
              processorExtendedFamily,
              processorModel,
              processorExtendedModel,
              processorSteppingId,
              processorCodeName,
              processorPackage,
              processorSpecification,
              maxCacheLevel,
              voltageId,
              stockClockFrequency,
              manufacturingProcess,
              virtualTechnologyEnabled,
              hyperThreadingEnabled,
              processorInstructionSets,
              cores.build());
          processors.add(processor);
        }
      }
      // The four parts are always all supplied here, each either parsed or defaulted, so none of
      // them is null.
      cpuIdInfo = new CpuIdInfoXmlModel(
          motherboard,
          memory,
          spdInfo,
          processors.build());
    } else {
      // Only reached when CPUID_Info itself is missing.
      cpuIdInfo = new CpuIdInfoXmlModel();
    }
    return cpuIdInfo;
  }

  /**
   * Reads the GPUZ_Info section into one model per GPU element under GPUs, in document order. Each
   * model holds fourteen trimmed strings, with "" for any missing child. If GPUZ_Info exists
   * without GPUs, the list is empty.
   */
  private GpuzInfoXmlModel getGpuzInfoXmlModel(Element systemInfoNode) {
    GpuzInfoXmlModel gpuzInfo;
    Element gpuzInfoNode = XmlUtil.findSingleChildElement(systemInfoNode, "GPUZ_Info");
    if(gpuzInfoNode != null) {
      ImmutableList.Builder<GpuXmlModel> gpus = ImmutableList.builder();
      Element gpusNode = XmlUtil.findSingleChildElement(gpuzInfoNode, "GPUs");
      if(gpusNode != null) {
        ImmutableList<Element> gpuNodes = XmlUtil.getElementChildren(gpusNode, "GPU");
        for(Element gpuNode : gpuNodes) {
          Element cardNameNode = XmlUtil.findSingleChildElement(gpuNode, "CARD_NAME");
          String cardName = XmlUtil.getTrimmedTextOrEmpty(cardNameNode);

          Element gpuNameNode = XmlUtil.findSingleChildElement(gpuNode, "GPU_NAME");
          String gpuName = XmlUtil.getTrimmedTextOrEmpty(gpuNameNode);

          Element vendorNameNode = XmlUtil.findSingleChildElement(gpuNode, "VENDOR_NAME");
          String vendorName = XmlUtil.getTrimmedTextOrEmpty(vendorNameNode);

          // MEM_SIZE and the clock values below are kept as text, with no numeric parsing, so unit
          // suffixes or odd formats are passed through as they are.
          Element memSizeNode = XmlUtil.findSingleChildElement(gpuNode, "MEM_SIZE");
          String memSize = XmlUtil.getTrimmedTextOrEmpty(memSizeNode);

          Element processSizeNode = XmlUtil.findSingleChildElement(gpuNode, "PROCESS_SIZE");
          String processSize = XmlUtil.getTrimmedTextOrEmpty(processSizeNode);

          Element clockGpuNode = XmlUtil.findSingleChildElement(gpuNode, "CLOCK_GPU");
          String clockGpu = XmlUtil.getTrimmedTextOrEmpty(clockGpuNode);

          Element clockGpuDefaultNode = XmlUtil.findSingleChildElement(gpuNode, "CLOCK_GPU_DEFAULT");
          String clockGpuDefault = XmlUtil.getTrimmedTextOrEmpty(clockGpuDefaultNode);

          Element clockMemNode = XmlUtil.findSingleChildElement(gpuNode, "CLOCK_MEM");
          String clockMem = XmlUtil.getTrimmedTextOrEmpty(clockMemNode);

          Element clockMemDefaultNode = XmlUtil.findSingleChildElement(gpuNode, "CLOCK_MEM_DEFAULT");
          String clockMemDefault = XmlUtil.getTrimmedTextOrEmpty(clockMemDefaultNode);

          Element clockShaderNode = XmlUtil.findSingleChildElement(gpuNode, "CLOCK_SHADER");
          String clockShader = XmlUtil.getTrimmedTextOrEmpty(clockShaderNode);

          Element clockShaderDefaultNode = XmlUtil.findSingleChildElement(gpuNode, "CLOCK_SHADER_DEFAULT");
          String clockShaderDefault = XmlUtil.getTrimmedTextOrEmpty(clockShaderDefaultNode);

          Element driverVerNode = XmlUtil.findSingleChildElement(gpuNode, "DRIVER_VER");
          String driverVer = XmlUtil.getTrimmedTextOrEmpty(driverVerNode);

          Element driverDateNode = XmlUtil.findSingleChildElement(gpuNode, "DRIVER_DATE");
          String driverDate = XmlUtil.getTrimmedTextOrEmpty(driverDateNode);

          Element multiGpuStatusNode = XmlUtil.findSingleChildElement(gpuNode, "MULTI_GPU_STATUS");
          String multiGpuStatus = XmlUtil.getTrimmedTextOrEmpty(multiGpuStatusNode);

          // Positional String arguments: the order here must match the GpuXmlModel constructor
          // exactly, or values land in the wrong fields without any compile error.
          GpuXmlModel gpu = new GpuXmlModel(
              cardName,
              gpuName,
              vendorName,
              memSize,
              processSize,
              clockGpu,
              clockGpuDefault,
              clockMem,
              clockMemDefault,
              clockShader,
              clockShaderDefault,
              driverVer,
              driverDate,
              multiGpuStatus
          );
          gpus.add(gpu);
        }
      }
      // Built even when no GPU elements were found, giving an empty list rather than null.
      gpuzInfo = new GpuzInfoXmlModel(gpus.build());
    } else {
      // Default model, used only when the GPUZ_Info element is absent.
      gpuzInfo = new GpuzInfoXmlModel();
    }
    return gpuzInfo;
  }

}
