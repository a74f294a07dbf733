/*
 * Builds the application_info DOM element from an ApplicationInfo, in the layout
 * ApplicationInfoDeserializer reads back. That layout holds info entries with name and value
 * children, an optional file_info list of name and checksum pairs, and optional OpenCL device
 * lists. The element is created from the given document but returned unattached, so the caller
 * must append it. serializeBenchmarkTestVersion separately produces a test_version element that
 * carries only attributes.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.ApplicationInfo;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.FileInfoItem;
import com.nornetec.arielle.model.InfoItem;
import com.nornetec.arielle.util.XmlUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApplicationInfoSerializer {
    static Element serializeApplicationInfo(Document document, ApplicationInfo applicationInfo) {

        Element applicationInfoNode = document.createElement("application_info");

        if (!applicationInfo.getInfoItems().isEmpty()) {
            for (InfoItem infoItem : applicationInfo.getInfoItems()) {
                Element infoItemNode = document.createElement("info");

                Element nameNode = document.createElement("name");
                // The reader resolves this text back to a type with InfoItemType.get.
                nameNode.setTextContent(infoItem.getType().getName());
                Element valueNode = document.createElement("value");
                valueNode.setTextContent(infoItem.getValue());

                infoItemNode.appendChild(nameNode);
                infoItemNode.appendChild(valueNode);

                applicationInfoNode.appendChild(infoItemNode);
            }
        }
        // file_info is emitted only when there are items. The reader treats a missing wrapper as
        // an empty list, so both cases read back as empty.
        if (!applicationInfo.getFileInfoItems().isEmpty()) {
            Element fileInfoNode = document.createElement("file_info");
            for (FileInfoItem infoItem : applicationInfo.getFileInfoItems()) {
                Element infoItemNode = document.createElement("info");

                Element nameNode = document.createElement("name");
                nameNode.setTextContent(infoItem.getName());
                infoItemNode.appendChild(nameNode);

                Element checksumNode = document.createElement("checksum");
                checksumNode.setTextContent(infoItem.getChecksum());
                infoItemNode.appendChild(checksumNode);

                fileInfoNode.appendChild(infoItemNode);
            }

            applicationInfoNode.appendChild(fileInfoNode);
        }
        // opencl_device_info appears only when at least one of the OpenCL 1.1 or 1.2 lists has
        // devices, and each inner list element is written only when its own list is non-empty. For
        // example, one 1.2 device and no 1.1 devices gives just an opencl_12_devices child.
        if (applicationInfo.getOpenCLDeviceInfo() != null &&
                (applicationInfo.getOpenCLDeviceInfo().getOpenCL11Devices().size() > 0 ||
                        applicationInfo.getOpenCLDeviceInfo().getOpenCL12Devices().size() > 0)) {
            Element openCLDeviceInfoNode = document.createElement("opencl_device_info");
            if (applicationInfo.getOpenCLDeviceInfo().getOpenCL11Devices().size() > 0) {
                openCLDeviceInfoNode.appendChild(OpenClDeviceSerializer.serializeOpenCLDevices(document,
                        applicationInfo.getOpenCLDeviceInfo().getOpenCL11Devices(), "opencl_11_devices"));
            }
            if (applicationInfo.getOpenCLDeviceInfo().getOpenCL12Devices().size() > 0) {
                openCLDeviceInfoNode.appendChild(OpenClDeviceSerializer.serializeOpenCLDevices(document,
                        applicationInfo.getOpenCLDeviceInfo().getOpenCL12Devices(), "opencl_12_devices"));
            }

            applicationInfoNode.appendChild(openCLDeviceInfoNode);
        }

        return applicationInfoNode;
    }

    public static Element serializeBenchmarkTestVersion(Document document, BenchmarkTestVersion bmTestVersion) {
        Element testVersionNode = document.createElement("test_version");

        // The test attribute carries the camel-case test name, and version uses the version
        // object's toString.
        Attr testAttribute = XmlUtil.newAttribute(document, "test", bmTestVersion.getTestAndPresetType().getCamelCaseName());
        testVersionNode.setAttributeNode(testAttribute);
        Attr versionAttribute = XmlUtil.newAttribute(document, "version", bmTestVersion.getVersion().toString());
        testVersionNode.setAttributeNode(versionAttribute);
        // Setting empty text removes any child nodes, leaving the element with only its
        // attributes.
        testVersionNode.setTextContent("");
        return testVersionNode;
    }
}
