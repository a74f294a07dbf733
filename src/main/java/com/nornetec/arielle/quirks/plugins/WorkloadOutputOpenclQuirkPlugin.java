/*
 * Quirk plugin for PCMARK_8 that makes sure each result of an OpenCL workload carries an output
 * for the OpenCL device with a value. A workload counts as OpenCL when its set name contains
 * "OpenCL" or its type's preset is ACCELERATED or CONVENTIONAL. Under each of its results, a
 * missing outputs, output or value element is created. An empty value is then filled: with "off"
 * when the output already existed, else with the device from the set's OpenCL 1.1 and 1.2
 * settings. Conflicting device settings abort with an exception, leaving earlier results already
 * changed.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * PCMark8 client quirk for adding OpenCl used device info if needed.
 * 
 * @see WorkloadOutputElementQuirkPlugin
 */
@QuirkConfig(Product.PCMARK_8)
public class WorkloadOutputOpenclQuirkPlugin implements QuirkPlugin {

	private static final Logger log = LoggerFactory.getLogger(WorkloadOutputOpenclQuirkPlugin.class);

	@Override
	public void handleQuirk(Document document, Product product) {
		XPathExpression resultNodesXpath;
		try {
			// Compiled once and evaluated against each workload element below, so it selects the
			// result elements under that workload's results child.
			resultNodesXpath = XPathFactory.newInstance().newXPath().compile("results/result");
		} catch (XPathExpressionException e) {
			// The expression is a fixed string, so a compile failure is rethrown unchecked instead
			// of being declared.
			throw new RuntimeException(e);
		}

		List<Element> workloads = XmlUtil.findElementsXpath(document, "/benchmark/sets/set/workloads/workload");

		// Debug counters
		int addedDevices = 0;

		for (Element workload : workloads) {
			String workloadName = XmlUtil.findSingleChildElement(workload, "name").getTextContent();
			// The set element is two levels above the workload, past the workloads container; its
			// name and settings are read from it.
			Element setNode = (Element) workload.getParentNode().getParentNode();
			String setName = XmlUtil.findSingleChildElement(setNode, "name").getTextContent();
			// The preset comes from the type resolved from the workload's name, not from the set.
			WorkloadType workloadType = WorkloadType.get(workloadName);
			Preset preset = workloadType.getPreset();

			// No need to dig deep into the dom tree if workload is not OpenCl
			boolean isOpenclWorkload = setName.contains("OpenCL") ||
					(preset == Preset.ACCELERATED || preset == Preset.CONVENTIONAL);
			// Workloads that pass neither test are skipped before any result is read.
			if (!isOpenclWorkload) {
				continue;
			}

			List<Element> workloadResultNodes = XmlUtil.findElementsXpath(resultNodesXpath, workload);
			for (Element workloadResultNode : workloadResultNodes) {
				Element outputsNode = XmlUtil.findSingleChildElement(workloadResultNode, "outputs");
				if (outputsNode == null) {
					outputsNode = XmlUtil.addElement(workloadResultNode, "outputs");
				}
				// Matches the output whose name child equals the OpenCL device item name; at most
				// one is expected.
				Element openclDeviceOutputNode = XmlUtil.findSingleOrNoElementXpath(outputsNode, "output[name=\"" +
						OutputItemType.OPENCL_DEVICE.getName() + "\"]");

				boolean outputNodeExisted;
				// Whether the output was already there is kept, since it decides below between
				// "off" and the set settings.
				if (openclDeviceOutputNode == null) {
					outputNodeExisted = false;
					// Create
					openclDeviceOutputNode = XmlUtil.addElement(outputsNode, "output");
					Element outputNameNode = XmlUtil.addElement(openclDeviceOutputNode, "name");
					outputNameNode.setTextContent(OutputItemType.OPENCL_DEVICE.getName());
				} else {
					outputNodeExisted = true;
				}

				// As a relative path, "value" selects the value child of this output.
				Element valueNode = XmlUtil.findSingleOrNoElementXpath(openclDeviceOutputNode, "value");
				if (valueNode == null) {
					valueNode = XmlUtil.addElement(openclDeviceOutputNode, "value");
				}

				String value = valueNode.getTextContent();

				// Only an empty value is written; a non-empty value is kept and not counted.
				if (value.isEmpty()) {
					if (outputNodeExisted) {
						// An output that existed but had an empty value is set to "off" without
						// reading the settings.
						value = "off";
					} else {
						// Take the device from the set's OpenCL 1.1 / 1.2 device settings.
						String dev11 = XmlUtil.getTrimmedXpathContentOrEmpty(setNode, "settings/setting[name=\"" +
								"opencl_11_device" + "\"]/value");
						String dev12 = XmlUtil.getTrimmedXpathContentOrEmpty(setNode, "settings/setting[name=\"" +
								"opencl_12_device" + "\"]/value");
						// Examples: 1.1 empty and 1.2 "GPU" gives "GPU"; both "GPU" gives "GPU";
						// "GPU" against "CPU" throws below; both empty gives an empty value.
						if (dev11.isEmpty()) {
							value = dev12;
						} else if (dev12.isEmpty()) {
							value = dev11;
						} else {// Both not empty
							if (dev11.equals(dev12)) {
								value = dev11;
							} else {
								throw new IllegalArgumentException("Settings for workload workload " + workloadType +
										" have different OpenCL 1.1 and OpenCL 1.2 devices. " + dev11 + " vs" + dev12);
							}
						}

						// Both settings empty leaves the value empty, so the error is logged and
						// "UNKNOWN" is stored.
						if (value.isEmpty()) {
							log.error("Input XML does not contain OpenCL device setting, but workload " +
									workloadType + " is OpenCL workload.");
							value = "UNKNOWN";
						}
					}

					// Counts every value written, including "off" and "UNKNOWN".
					++addedDevices;
					valueNode.setTextContent(value);
				}
			}
		}

		if (addedDevices > 0) {
			log.debug("XML Quirk: outputs nodes with OpenCL used device info generated: {}", addedDevices);
		}
	}
}
