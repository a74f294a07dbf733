/*
 * Helpers that patch legacy benchmark XML. getWorkloadSetTypesFromSets resolves set names to
 * WorkloadSetType and gives deprecated types the compute-mode preset suffix. ensureEmptyTestInfo
 * builds the test_info skeleton, and patchTestInfoSelectedWorkloads merges extra workload sets
 * into it. The patch method fetches test_info and workload_sets with getSingleChildElement, so
 * call ensureEmptyTestInfo first. Both mutating methods return true only when they changed the
 * DOM.
 */
package com.nornetec.arielle.quirks.util;

import com.nornetec.arielle.model.types.DeprecatedWorkloadSetTypes;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.plugins.TestInfoFromLegacyTestVersionsQuirkPlugin;
import com.nornetec.arielle.serialization.xml.impl.TestInfoSerializer;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class QuirksUtils
{
	private static final Logger log = LoggerFactory.getLogger(QuirksUtils.class);

	/**
	 * Deserializes set element by element so that DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES can
	 * be properly handled
	 */
	public static ImmutableSet<WorkloadSetType> getWorkloadSetTypesFromSets(Element setsNode,
			String pcm8ComputeModePreset)
	{
		// The ImmutableSet builder drops duplicates, so two set elements that resolve to the same
		// type add only one entry.
		ImmutableSet.Builder<WorkloadSetType> workloadSetTypesBuilder = new ImmutableSet.Builder<>();
		List<Element> setNodes = XmlUtil.getElementChildren(setsNode, "set");
		for (Element element : setNodes)
		{
			Element nameNode = XmlUtil.findSingleChildElement(element, "name");
			String name = nameNode.getTextContent();
			WorkloadSetType set = WorkloadSetTypeUtil.getByName(name);

			/* Patch with compute mode preset */
			if (DeprecatedWorkloadSetTypes.DEPRECATED_WORKLOAD_SET_TYPES_TO_GOOD_TYPES
					.containsKey(set))
			{
				// A deprecated type is looked up again under its name with the preset short name
				// appended, and the result replaces it; non-deprecated names pass through
				// unchanged.
				String newName = name + pcm8ComputeModePreset;
				log.trace("Pcm8 quirk: Patching workload set name {} to {}", name, newName);
				set = WorkloadSetTypeUtil.getByName(newName);
			}
			workloadSetTypesBuilder.add(set);
		}
		return workloadSetTypesBuilder.build();
	}

	public static boolean ensureEmptyTestInfo(Logger log, Element benchmarkNode)
	{
		boolean didSomething = false;
		Element testInfoNode = XmlUtil.findSingleChildElement(benchmarkNode, "test_info");
		if (testInfoNode == null)
		{
			log.debug("XML Quirk: Created <{}>", "test_info");
			testInfoNode = XmlUtil.addElement(benchmarkNode, "test_info");
			didSomething = true;
		}

		// benchmark_tests and workload_sets are checked independently, so a partial test_info
		// gains only the children it lacks.
		Element benchmarkTestsNode = XmlUtil.findSingleChildElement(testInfoNode, "benchmark_tests");
		if (benchmarkTestsNode == null)
		{
			log.debug("XML Quirk: Created <{}>", "benchmark_tests");
			XmlUtil.addElement(testInfoNode, "benchmark_tests");
			didSomething = true;
		}

		Element workloadSetsNode = XmlUtil.findSingleChildElement(testInfoNode, "workload_sets");
		if (workloadSetsNode == null)
		{
			log.debug("XML Quirk: Created <{}>", "workload_sets");
			XmlUtil.addElement(testInfoNode, "workload_sets");
			didSomething = true;
		}

		return didSomething;
	}

	public static boolean patchTestInfoSelectedWorkloads(Logger log, Element benchmarkNode,
			ImmutableSet<WorkloadSetType> selectedWorkloadSetsToAdd)
	{
		boolean didSomething = false;

		/* Test info must exist and contain workload_sets */

		Element testInfoNode = XmlUtil.getSingleChildElement(benchmarkNode, "test_info");
		Element workloadSetsNode = XmlUtil.getSingleChildElement(testInfoNode, "workload_sets");

		/* Get element based workload sets by parsing TestInfo */
		ImmutableSet<WorkloadSetType> previousSelectedWorkloadSets = TestInfoFromLegacyTestVersionsQuirkPlugin
				.getSelectedWorkloadSetsFromTestInfo(testInfoNode);

		// Sets.union yields a view of both sets. It equals the previous set only when every added
		// type is already present; for example, previous {A, B} plus {B} gives no rewrite.
		Sets.SetView<WorkloadSetType> newSelectedSet = Sets.union(previousSelectedWorkloadSets,
				selectedWorkloadSetsToAdd);

		if (!newSelectedSet.equals(previousSelectedWorkloadSets))
		{
			log.debug("XML Quirk: replacing previous <test_info><selected_workloads>",
					"selected_workloads", previousSelectedWorkloadSets);

			// The old workload_sets element is removed and a freshly serialized one is appended,
			// so it moves to the end of test_info's children.
			XmlUtil.removeNode(workloadSetsNode);

			workloadSetsNode = TestInfoSerializer.serializeWorkloadSetTypes(
					benchmarkNode.getOwnerDocument(), newSelectedSet);

			testInfoNode.appendChild(workloadSetsNode);

			log.debug("XML Quirk: Legacy app info <{}> with {} added to <test_info><{}> which now has {}",
					"selected_workloads", selectedWorkloadSetsToAdd, "workload_sets", newSelectedSet);

			didSomething = true;
		}

		return didSomething;
	}
}
