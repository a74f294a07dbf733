/*
 * Turns a workloads element and its workload children into Workload objects bound to a given
 * WorkloadSet. deserializeWorkloads maps each workload child, in document order, through
 * deserializeWorkload. That method fills type, settings, results, compound result and fps log from
 * optional child elements, delegating settings to SettingsSerializer and results to
 * ResultsDeserializer. The parent set is passed in rather than looked up, so every workload and
 * its compound result refer to the same set object.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Deserializes {@link Workload} instances from XML.
 */
public class WorkloadDeserializer {

	private static final Logger log = LoggerFactory.getLogger(WorkloadDeserializer.class);

	static Workload deserializeWorkload(Element workloadNode, WorkloadSet workloadSet) {
		final Workload workload = new Workload(workloadSet);

		// Workload type
		final Element nameNode = XmlUtil.findSingleChildElement(workloadNode, "name");
		// The type is set only when elementIsNotEmpty accepts the name element; otherwise it stays
		// as the Workload constructor left it.
		if (XmlUtil.elementIsNotEmpty(nameNode)) {
			workload.setType(WorkloadType.get(nameNode.getTextContent()));
		}

		// Settings
		final Element settingsNode = XmlUtil.findSingleChildElement(workloadNode, "settings");
		if (settingsNode != null) {
			workload.setSettings(SettingsSerializer.deserializeSettings(settingsNode));
		}

		// Run results
		final Element resultsNode = XmlUtil.findSingleChildElement(workloadNode, "results");
		if (resultsNode != null) {
			workload.setResults(ResultsDeserializer.deserializeWorkloadResults(resultsNode));
		}

		// Compound result
		final Element compoundResultNode = XmlUtil.findSingleChildElement(workloadNode, "compound_result");
		if (compoundResultNode != null) {
			workload.setCompoundResult(ResultsDeserializer.deserializeCompoundResult(compoundResultNode, workloadSet));
		}

		// Fps log values
		final Element fpsLogNode = XmlUtil.findSingleChildElement(workloadNode, "fps_log");
		if (fpsLogNode != null) {
			final List<Element> fpsNodes = XmlUtil.getElementChildren(fpsLogNode, "fps");
			for (final Element fpsNode : fpsNodes) {
				// Float.parseFloat ignores surrounding whitespace, so " 59.5 " gives 59.5, while
				// text such as "n/a" is logged at debug level and skipped; one bad entry drops
				// only itself and the other values keep their order.
				try {
					final float value = Float.parseFloat(fpsNode.getTextContent());
					workload.addFpsLogValue(value);
				} catch (NumberFormatException e) {
					log.debug("Invalid logged fps value in deserializing: " + fpsNode.getTextContent());
				}
			}
		}

		return workload;
	}

	static ImmutableList<Workload> deserializeWorkloads(Element workloadsNode, WorkloadSet workloadSet) {
		final ImmutableList.Builder<Workload> builder = ImmutableList.builder();
		for (Element workloadNode : XmlUtil.getElementChildren(workloadsNode, "workload")) {
			builder.add(deserializeWorkload(workloadNode, workloadSet));
		}
		return builder.build();
	}
}
