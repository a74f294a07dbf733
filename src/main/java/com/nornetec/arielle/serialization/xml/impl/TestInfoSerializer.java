/*
 * Builds the DOM elements for the test_info sections that TestInfoDeserializer reads:
 * benchmark_tests with benchmark_test children, workload_sets with workload_set children, and
 * installed_workloads with installed_workload children. Each public method creates an element from
 * the given document, fills it from the collection and returns it; the caller must attach it to
 * the tree. A null or empty collection gives an element with no children. Element and attribute
 * names match those the deserializer looks up.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestInfoSerializer {

	public static Element serializeBenchmarkTestInfoItems(Document document,
		List<BenchmarkTestInfoItem> benchmarkTestInfoItems) {
		final Element benchmarkTestsElement = document.createElement("benchmark_tests");
		if (benchmarkTestInfoItems != null && !benchmarkTestInfoItems.isEmpty()) {
			for (BenchmarkTestInfoItem availableTest : benchmarkTestInfoItems) {
				final BenchmarkTestVersion bmTestVersion = availableTest.getBenchmarkTestVersion();
				// An item without a test version is skipped entirely, run type included, because
				// the benchmark_test element carries both.
				if (bmTestVersion != null) {
					final Element testElement = serializeBenchmarkTestVersion(document, bmTestVersion);
					benchmarkTestsElement.appendChild(testElement);

					final TestRunType testRunType = availableTest.getTestRunType();
					// A null run type leaves test_run_type out, which the deserializer treats the
					// same as an empty attribute: the run type is not set.
					if (testRunType != null) {
						testElement.setAttribute("test_run_type", testRunType.toString());
					}
				}
			}
		}

		return benchmarkTestsElement;
	}

	public static Element serializeWorkloadSetTypes(Document document, Collection<WorkloadSetType> workloadSetTypes
	) {
		final Element workloadSetsElement = document.createElement("workload_sets");
		if (workloadSetTypes != null && !workloadSetTypes.isEmpty()) {
			// Every entry must be non-null, since getName is called on each one.
			for (final WorkloadSetType workloadSetType : workloadSetTypes) {
				final Element workloadSetElement = document.createElement("workload_set");
				workloadSetElement.setAttribute("name", workloadSetType.getName());
				workloadSetsElement.appendChild(workloadSetElement);
			}
		}
		return workloadSetsElement;
	}

	private static Element serializeBenchmarkTestVersion(Document document,
		BenchmarkTestVersion bmTestVersion) {
		final Element testVersionNode = document.createElement("benchmark_test");
		// The name is the camel-case name of the test and preset type, the form the deserializer
		// resolves with getByCamelCaseName; getVersion must be non-null.
		final Attr nameAttribute = XmlUtil
			.newAttribute(document, "name", bmTestVersion.getTestAndPresetType().getCamelCaseName());
		testVersionNode.setAttributeNode(nameAttribute);
		final Attr versionAttribute = XmlUtil
			.newAttribute(document, "version", bmTestVersion.getVersion().toString());
		testVersionNode.setAttributeNode(versionAttribute);
		// An empty string leaves the element with no child nodes.
		testVersionNode.setTextContent("");
		return testVersionNode;
	}

	public static Node serializeInstalledWorkloads(Document document,
		ImmutableSet<InstalledWorkload> installedWorkloads) {
		final Element installedWorkloadsElement = document.createElement("installed_workloads");
		if (installedWorkloads != null && !installedWorkloads.isEmpty()) {
			// Element order follows the set's iteration order; each entry writes its workload type
			// name and getVersionString as attributes.
			for (final InstalledWorkload installedWorkload : installedWorkloads) {
				Element installedWorkloadElement = document.createElement("installed_workload");
				installedWorkloadElement.setAttribute("name",
					installedWorkload.getWorkloadType().getName());
				installedWorkloadElement.setAttribute("version", installedWorkload.getVersion().getVersionString());

				installedWorkloadsElement.appendChild(installedWorkloadElement);
			}
		}
		return installedWorkloadsElement;
	}
}
