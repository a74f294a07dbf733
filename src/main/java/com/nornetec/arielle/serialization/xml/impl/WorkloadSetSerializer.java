/*
 * Writes WorkloadSet objects as a sets element with one set child per list entry, in list order,
 * each holding the index, name, settings and workloads children that WorkloadSetDeserializer
 * reads.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.WorkloadSet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkloadSetSerializer {

	static Element serializeWorkloadSet(Document document, WorkloadSet workloadSet) {
		final Element workloadSetNode = document.createElement("set");

		// A negative index is treated as unset and left out entirely; 0 and above are written as
		// decimal text.
		if (workloadSet.getIndex() >= 0) {
			final Element indexNode = document.createElement("index");
			indexNode.setTextContent("" + workloadSet.getIndex());
			workloadSetNode.appendChild(indexNode);
		}

		final Element nameNode = document.createElement("name");
		nameNode.setTextContent(workloadSet.getType().getName());
		workloadSetNode.appendChild(nameNode);

		// Only the set's local settings are written, and only when non-empty; the workloads
		// element is likewise omitted when the list has no entries.
		if (!workloadSet.getLocalSettings().isEmpty()) {
			workloadSetNode
				.appendChild(SettingsSerializer.serializeSettings(document, workloadSet.getLocalSettings()));
		}

		if (!workloadSet.getWorkloads().isEmpty()) {
			workloadSetNode.appendChild(WorkloadsSerializer.serializeWorkloads(document, workloadSet.getWorkloads()));
		}

		return workloadSetNode;

	}

	static Element serializeWorkloadSets(Document document, List<WorkloadSet> workloadSets) {
		final Element workloadSetsNode = document.createElement("sets");
		for (WorkloadSet workloadSet : workloadSets) {
			final Element workloadSetNode = serializeWorkloadSet(document, workloadSet);
			workloadSetsNode.appendChild(workloadSetNode);
		}
		return workloadSetsNode;
	}
}
