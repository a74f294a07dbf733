package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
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

@QuirkConfig(Product.PCMARK_8)
public class WorkloadOutputElementQuirkPlugin implements QuirkPlugin {

	private static final Logger log = LoggerFactory.getLogger(WorkloadOutputElementQuirkPlugin.class);

	/**
	 * Moves "outputs" nodes from the "workload" level to the "result" level.
	 * Each result of the workload that has no outputs of its own gets a copy of the workload's outputs.
	 */
	@Override
	public void handleQuirk(Document document, Product product) {
		List<Element> outputsNodes = XmlUtil
				.findElementsXpath(document, "/benchmark/sets/set/workloads/workload/outputs");

		XPathExpression resultNodesXpath;
		try {
			// The relative path is compiled once and evaluated against each workload. A compile
			// failure is rethrown unchecked because the expression is fixed.
			resultNodesXpath = XPathFactory.newInstance().newXPath().compile("results/result");
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}

		// Debug counters
		int newNodes = 0;
		int existing = 0;
		int removedNodes = 0;

		for (Element outputsElem : outputsNodes) {
			Element workload = (Element) outputsElem.getParentNode();
			List<Element> workloadResultNodes = XmlUtil.findElementsXpath(resultNodesXpath, workload);

			// We copy under any result element that does not have outputs node already
			for (Element workloadResultNode : workloadResultNodes) {
				// A result's own outputs take precedence. The workload-level outputs are not
				// merged into it.
				Element existingCorrectOutputsElem = XmlUtil.findSingleChildElement(workloadResultNode, "outputs");
				if (existingCorrectOutputsElem == null) {
					// The clone is deep so each result gets its own copy. Appending the same node
					// again would move it from the previous result.
					newNodes++;
					// Create the new node by copying
					workloadResultNode.appendChild(outputsElem.cloneNode(true));
				} else {
					existing++;
				}
			}

			// And we remove the whole node
			outputsElem.getParentNode().removeChild(outputsElem);
			// The workload-level node is removed even when every result already had outputs, so
			// none remain at workload level.
			++removedNodes;
		}

		if (removedNodes > 0) {
			log.debug("XML Quirk: outputs nodes in wrong place removed: {}, copied under result nodes: {}, not copied" +
					" due to existing node: {}", removedNodes, newNodes, existing);
		}
	}
}
