/*
 * Rebuilds an ApplicationInfo from the application_info element under the benchmark root of a
 * result XML document. deserializeApplicationInfo runs three independent passes over that element:
 * typed info entries, the file_info list and the OpenCL device data. Each pass stores its result
 * through a setter. Info entries of type SYSTEM_STORAGE are routed into a storage-device list
 * instead of the general info items. The public helpers for selected workload sets and single info
 * entries work on any element passed in, and the main path does not use them.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.FileInfoItem;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.model.impl.FileInfoItemImpl;
import com.nornetec.arielle.model.impl.InfoItemImpl;
import com.nornetec.arielle.model.si.StorageDeviceXmlModel;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ApplicationInfoDeserializer {

  public static ApplicationInfo deserializeApplicationInfo(Document document) {
    ApplicationInfo applicationInfo = new ApplicationInfo();
    Element appInfoRootNode =
        XmlUtil.findSingleChildElement(
            XmlUtil.getRootElement(document, "benchmark"),
            "application_info");
    // Without an application_info element no setter is called, so the returned object keeps
    // whatever defaults the ApplicationInfo constructor gives.
    if (appInfoRootNode != null) {
      parseTypedInfoItems(applicationInfo, appInfoRootNode);
      deserializeFileInfoItems(applicationInfo, appInfoRootNode);
      deserializeOpenClInfo(applicationInfo, appInfoRootNode);
    }

    return applicationInfo;
  }


  private static void parseTypedInfoItems(ApplicationInfo applicationInfo,
      Element appInfoRootNode) {
    ImmutableList.Builder<InfoItem> builder = ImmutableList.builder();

    ImmutableList<Element> infoElements =
        XmlUtil.getElementChildren(appInfoRootNode, "info");

    for (Element infoElement : infoElements) {
      InfoItemType appInfoItemType =
          getAppInfoItemType(infoElement);

      // Each info element's type decides its target: storage entries become StorageDeviceXmlModel
      // objects, and every other type becomes a plain name/value InfoItem.
      switch (appInfoItemType) {
        case SYSTEM_STORAGE:
          parseSystemStorageInfo(applicationInfo, infoElement);
          break;
        default:
          InfoItem infoItem = deserializeGeneralAppInfoItem(appInfoItemType, infoElement);
          builder.add(infoItem);
          break;
      }
    }

    ImmutableList<InfoItem> infoItems = builder.build();
    applicationInfo.setInfoItems(infoItems);
  }

  /**
   * Walks info/value/Storage_Info/Drive. A missing value or Storage_Info level yields an empty
   * list, which is still stored. Each SYSTEM_STORAGE entry triggers its own call with a freshly
   * built list.
   */
  private static void parseSystemStorageInfo(ApplicationInfo applicationInfo, Element infoElement) {
    ImmutableList.Builder<StorageDeviceXmlModel> builder =
        new ImmutableList.Builder<StorageDeviceXmlModel>();
    Element valueNode = XmlUtil.findSingleChildElement(infoElement, "value");

    if (valueNode != null) {
      Element storageNode =
          XmlUtil.findSingleChildElement(valueNode, "Storage_Info");

      if (storageNode != null) {
        ImmutableList<Element> storageDeviceNodes =
            XmlUtil.getElementChildren(storageNode, "Drive");

        for (Element storageDeviceNode : storageDeviceNodes) {
          // Caption is trimmed with empty as the fallback, and Size is read as a long with 0L
          // passed as the fallback.
          StorageDeviceXmlModel model =
              new StorageDeviceXmlModel(
                  XmlUtil.getTrimmedChildContentOrEmpty(storageDeviceNode, "Caption"),
                  XmlUtil.getLongOr(storageDeviceNode, "Size", 0L));

          builder.add(model);
        }
      }
    }

    applicationInfo.setSystemStorageInfo(builder.build());
  }


  private static void deserializeOpenClInfo(ApplicationInfo applicationInfo,
      Element appInfoRootNode) {
    applicationInfo.setOpenCLDeviceInfo(
        OpenClDeviceSerializer.deserializeOpenCLDeviceInfo(appInfoRootNode));
  }

  /**
   * The file_info wrapper is optional. When it is present, each of its info children becomes one
   * FileInfoItem in document order; otherwise an empty list is stored.
   */
  private static void deserializeFileInfoItems(ApplicationInfo applicationInfo,
                                               Element appInfoRootNode) {

    ImmutableList.Builder<FileInfoItem> builder = ImmutableList.builder();

    Element fileInfoElement =
        XmlUtil.findSingleChildElement(appInfoRootNode, "file_info");
    if (fileInfoElement != null) {
      List<Element> fileInfoElements =
          XmlUtil.getElementChildren(fileInfoElement, "info");
      for (Element infoElement : fileInfoElements) {
        builder.add(deserializeFileInfo(infoElement));
      }
    }

    ImmutableList<FileInfoItem> fileInfoItems = builder.build();
    applicationInfo.setFileInfoItems(fileInfoItems);
  }

  /**
   * Empty name attributes are skipped, including absent ones, which DOM reports as empty. Names
   * resolving to the same WorkloadSetType are collapsed by the set.
   */
  public static ImmutableSet<WorkloadSetType>
  deserializeSelectedWorkloadSets(Element appInfoRootNode) {
    Element selectedWorkloadsNode =
        XmlUtil.findSingleChildElement(appInfoRootNode, "selected_workloads");

    ImmutableSet.Builder<WorkloadSetType> selectedWorkloads = ImmutableSet.builder();
    if (selectedWorkloadsNode != null) {
      List<Element> selectedWorkloadsNodeList =
          XmlUtil.getElementChildren(selectedWorkloadsNode, "selected_workload");

      for (Element element : selectedWorkloadsNodeList) {
        String name = element.getAttribute("name");
        if (StringUtils.isNotEmpty(name)) {
          selectedWorkloads.add(WorkloadSetTypeUtil.getByName(name));
        }
      }
    }

    return selectedWorkloads.build();
  }

  /**
   * Name and checksum are set only when their element is non-empty, so an empty element leaves
   * that field at the FileInfoItemImpl default.
   */
  private static FileInfoItem deserializeFileInfo(Element fileInfoNode) {
    FileInfoItemImpl fileInfoItem = new FileInfoItemImpl();

    Element nameNode =
        XmlUtil.getSingleChildElement(fileInfoNode, "name");
    if (XmlUtil.elementIsNotEmpty(nameNode)) {
      fileInfoItem.setName(nameNode.getTextContent());
    }

    Element checksumNode =
        XmlUtil.getSingleChildElement(fileInfoNode, "checksum");
    if (XmlUtil.elementIsNotEmpty(checksumNode)) {
      fileInfoItem.setChecksum(checksumNode.getTextContent());
    }

    return fileInfoItem;
  }

  /**
   * Public entry point that resolves the type from the entry's name child before building the
   * item.
   */
  public static InfoItem deserializeGeneralAppInfoItem(Element infoNode) {
    return deserializeGeneralAppInfoItem(getAppInfoItemType(infoNode), infoNode);
  }

  private static InfoItem deserializeGeneralAppInfoItem(InfoItemType type, Element infoNode) {
    // The value child's full text content is kept untrimmed as the item value.
    String value = XmlUtil.getSingleChildElement(infoNode, "value").getTextContent();
    return new InfoItemImpl(type, value);
  }

  private  static InfoItemType getAppInfoItemType(Element infoNode) {
    String name = XmlUtil.getSingleChildElement(infoNode, "name").getTextContent();
    return InfoItemType.get(name);
  }
}
