/*
 * Converts lists of OpenCL devices between DOM elements and model objects.
 * deserializeOpenCLDeviceInfo looks for an opencl_device_info child of the given root. It reads
 * the device children of its optional opencl_11_devices and opencl_12_devices sections, and hands
 * each one to deserializeOpenCLDevice, which reads id, name and scores/score.
 * serializeOpenCLDevices builds the matching device/id/name/scores shape for one list under a
 * wrapper name chosen by the caller; it does not write the opencl_device_info level. All methods
 * are static and share no state.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.OpenCLDevice;
import com.nornetec.arielle.model.OpenCLDeviceInfo;
import com.nornetec.arielle.model.OpenCLDeviceScore;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenClDeviceSerializer {

	static OpenCLDevice deserializeOpenCLDevice(Element deviceNode)
    {
        OpenCLDevice openCLDevice = new OpenCLDevice();

        // FIXME: May be null
        Element idNode         = XmlUtil.findSingleChildElement(deviceNode, "id");
        Element nameNode       = XmlUtil.findSingleChildElement(deviceNode, "name");

        openCLDevice.setId(idNode.getTextContent());
        openCLDevice.setName(nameNode.getTextContent());

        Element   scoresNode = XmlUtil.findSingleChildElement(deviceNode, "scores");
        List<Element> scoreNodes = XmlUtil.getElementChildren(scoresNode, "score");
        for (Element scoreNode : scoreNodes)
        {
            OpenCLDeviceScore openCLDeviceScore = new OpenCLDeviceScore();
            // DOM getAttribute returns an empty string for a missing attribute, so a score with no
            // name attribute gets "" as its name.
            openCLDeviceScore.setName(scoreNode.getAttribute("name"));
            // Integer.parseInt does not trim, so "<score name='x'>1200</score>" gives 1200, but "
            // 1200 " or "12.5" throws NumberFormatException, which is not caught here.
            openCLDeviceScore.setScore(Integer.parseInt(scoreNode.getTextContent()));
            openCLDevice.addScore(openCLDeviceScore);
        }
        return openCLDevice;
    }

    static OpenCLDeviceInfo deserializeOpenCLDeviceInfo(Element appInfoRootNode)
    {
        OpenCLDeviceInfo openCLDeviceInfo = new OpenCLDeviceInfo();

        // TODO: May be null
        Element openCLDeviceInfoNode = XmlUtil.findSingleChildElement(appInfoRootNode, "opencl_device_info");

        // A root without opencl_device_info yields an empty OpenCLDeviceInfo rather than null.
        if (openCLDeviceInfoNode != null)
        {
            Element openCL11DevicesNode = XmlUtil.findSingleChildElement(openCLDeviceInfoNode,
            		"opencl_11_devices");
            // The 1.1 and 1.2 sections are independent; either one may be absent without affecting
            // the other.
            if (openCL11DevicesNode != null)
            {
                List<Element> cl11DeviceNodes = XmlUtil.getElementChildren(openCL11DevicesNode, "device");
                for (Element element : cl11DeviceNodes)
                {
                    openCLDeviceInfo.addOpenCL11Device(deserializeOpenCLDevice(element));
                }
            }

            Element openCL12DevicesNode = XmlUtil.findSingleChildElement(openCLDeviceInfoNode,
            		"opencl_12_devices");
            if (openCL12DevicesNode != null)
            {
                List<Element> cl12DeviceNodes = XmlUtil.getElementChildren(openCL12DevicesNode, "device");
                for (Element element : cl12DeviceNodes)
                {
                    openCLDeviceInfo.addOpenCL12Device(deserializeOpenCLDevice(element));
                }
            }
        }
        return openCLDeviceInfo;
    }

	/**
	 * The wrapper element takes nodeName, so passing "opencl_11_devices" or "opencl_12_devices"
	 * produces the shape that deserializeOpenCLDeviceInfo reads inside opencl_device_info.
	 */
	static Element serializeOpenCLDevices(Document document, List<OpenCLDevice> openCLDevices, String nodeName) {
		final Element openCLDevicesNode = document.createElement(nodeName);

		for (OpenCLDevice device : openCLDevices) {

			final Element openCLDeviceNode = document.createElement("device");

			// ID
			Element idNode = document.createElement("id");
			idNode.setTextContent(device.getId());
			openCLDeviceNode.appendChild(idNode);

			// NAME
			Element nameNode = document.createElement("name");
			nameNode.setTextContent(device.getName());
			openCLDeviceNode.appendChild(nameNode);

			// The device node is attached to the wrapper before its scores are built; DOM nodes
			// stay live, so the scores appended afterwards still end up under it.
			openCLDevicesNode.appendChild(openCLDeviceNode);

			// SCORES
			if (device.getScores().size() > 0) {

				// The scores element is written only when the device has at least one score, so a
				// device with none gets just id and name.
				final Element scoresNode = document.createElement("scores");

				for (OpenCLDeviceScore score : device.getScores()) {

					final Element scoreNode = document.createElement("score");
					scoreNode.setAttribute("name", score.getName());
					// Concatenating with "" writes the int in plain decimal, e.g. 1200 becomes
					// "1200", which is the form Integer.parseInt reads back.
					scoreNode.setTextContent("" + score.getScore());

					scoresNode.appendChild(scoreNode);
				}

				openCLDeviceNode.appendChild(scoresNode);
			}
		}
		return openCLDevicesNode;
	}

}
