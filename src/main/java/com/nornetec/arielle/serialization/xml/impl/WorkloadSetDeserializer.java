/*
 * Rebuilds WorkloadSet objects from the sets element under the benchmark root.
 * deserializeWorkloadSets walks each set child in document order and hands it to
 * deserializeWorkloadSet. That method creates the set first, then fills index, type and settings
 * from optional children, and then deserializes the workloads with the set as their parent. A set
 * without a workloads element aborts the read with SerializationException.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkloadSetDeserializer {
	private static final Logger log = LoggerFactory.getLogger(WorkloadSetDeserializer.class);

	static WorkloadSet deserializeWorkloadSet(BenchmarkRunState benchmarkRunState, Element setNode) {
		// A null run state is allowed and only logged, so single sets can be read without an
		// enclosing benchmark node.
		if (benchmarkRunState == null) {
			log.warn("Parent {} was null! This is fine if deserializing only {}s without parent XML node.",
				BenchmarkRunState.class.getSimpleName(),
				WorkloadSet.class.getSimpleName());
		}

		final WorkloadSet workloadSet = new WorkloadSet(benchmarkRunState);

		final Element indexNode = XmlUtil.findSingleChildElement(setNode, "index");
		if (indexNode != null) {
			// Integer.parseInt does not trim, so "3" gives 3 but " 3 " or an empty index throws
			// NumberFormatException out of this method.
			workloadSet.setIndex(Integer.parseInt(indexNode.getTextContent()));
		}

		final Element nameNode = XmlUtil.findSingleChildElement(setNode, "name");
		if (XmlUtil.elementIsNotEmpty(nameNode)) {
			workloadSet.setType(WorkloadSetTypeUtil.getByName(nameNode.getTextContent()));
		}

		final Element settingsNode = XmlUtil.findSingleChildElement(setNode, "settings");
		if (settingsNode != null) {
			workloadSet.setSettings(SettingsSerializer.deserializeSettings(settingsNode));
		}

		final Element workloadsNode = XmlUtil.findSingleChildElement(setNode, "workloads");
		if (workloadsNode == null) {
			throw new SerializationException("XML deserialization failed.: No workloads found for set");
		}
		// The set already exists at this point, so each Workload is constructed with a reference
		// to it before the list is assigned back to the set.
		workloadSet.setWorkloads(WorkloadDeserializer.deserializeWorkloads(workloadsNode, workloadSet));

		return workloadSet;
	}

	static ImmutableList<WorkloadSet> deserializeWorkloadSets(BenchmarkRunState benchmarkRunState, Document document) {
		final Element sets = XmlUtil
			.findSingleChildElement(XmlUtil.getRootElement(document, "benchmark"), ("sets"));
		final ImmutableList.Builder<WorkloadSet> builder = ImmutableList.builder();
		if (sets != null) {
			for (final Element setNode : XmlUtil.getElementChildren(sets, "set")) {
				final WorkloadSet workloadSet = WorkloadSetDeserializer.deserializeWorkloadSet(benchmarkRunState, setNode);
				builder.add(workloadSet);
			}
		}
		return builder.build();
	}
}
