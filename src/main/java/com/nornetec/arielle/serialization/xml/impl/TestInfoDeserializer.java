/*
 * Reads the test_info section under the benchmark root of a parsed DOM document into immutable
 * model collections: the benchmark tests with their versions and run types, the installed
 * workloads, and the workload set types. Each public reader walks benchmark, then test_info, then
 * its own section element, and returns an empty collection when that lookup yields null. Entries
 * that cannot be resolved are skipped or defaulted. The throws written here are
 * SerializationException from deserializeBenchmarkTestVersion, when a benchmark_test lacks its
 * name or version or names an unknown test.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestInfoDeserializer {

	public static ImmutableList<BenchmarkTestInfoItem> deserializeBenchmarkTestInfo(
		Document document, Product product) {
		ImmutableList.Builder<BenchmarkTestInfoItem> builder = ImmutableList.builder();
		// The tests sit under benchmark, then test_info, then benchmark_tests; when this lookup
		// yields null the loop below is skipped and an empty list is returned.
		Element benchmarkTestInfoElement = XmlUtil
			.findSingleChildElement(
				XmlUtil.findSingleChildElement(
					XmlUtil.getRootElement(document, "benchmark"),
					"test_info"),
				"benchmark_tests");
		if (benchmarkTestInfoElement != null) {
			for (Element testVersionElement : XmlUtil.getElementChildren(benchmarkTestInfoElement,
				"benchmark_test")) {
				BenchmarkTestInfoItem availableTest = new BenchmarkTestInfoItem();
				availableTest
					.setBenchmarkTestVersion(deserializeBenchmarkTestVersion(testVersionElement, product));
				// DOM getAttribute returns an empty string for an absent attribute, so a missing
				// test_run_type and an empty one both leave the run type setter uncalled.
				String testRunTypeAttrib = testVersionElement.getAttribute("test_run_type");
				if (StringUtils.isNotEmpty(testRunTypeAttrib)) {
					// valueOf needs the exact, case-sensitive constant name; any other text, such
					// as a lower-case spelling, falls back to UNKNOWN instead of failing the whole
					// read.
					try {
						availableTest.setTestRunType(TestRunType.valueOf(testRunTypeAttrib));
					} catch (IllegalArgumentException e) {
						availableTest.setTestRunType(TestRunType.UNKNOWN);
					}
				}
				// Items are added in document order, and the built list keeps that order.
				builder.add(availableTest);
			}
		}
		return builder.build();
	}

	public static ImmutableSet<InstalledWorkload> deserializeInstalledWorkloads(Document document) {
		// An ImmutableSet drops entries equal to one already added and keeps first-seen document
		// order.
		ImmutableSet.Builder<InstalledWorkload> builder = ImmutableSet.builder();
		Element installedWorkloadsElement = XmlUtil.findSingleChildElement(
			XmlUtil.findSingleChildElement(
				XmlUtil.getRootElement(document, "benchmark"),
				"test_info"),
			"installed_workloads");
		if (installedWorkloadsElement != null) {
			for (Element installedWorkloadElement : XmlUtil.getElementChildren(installedWorkloadsElement,
				"installed_workload")) {
				String installedWorkloadType = installedWorkloadElement.getAttribute("name");
				String installedWorkloadVersion = installedWorkloadElement.getAttribute("version");

				final WorkloadType workloadType = WorkloadType.findByName(installedWorkloadType);
				// An entry is kept only when its name maps to a known WorkloadType and its version
				// text passes Version.isValid; any other entry is skipped without an error or log.
				if (workloadType != WorkloadType.UNKNOWN && Version.isValid(installedWorkloadVersion)) {
					final Version version = new Version(installedWorkloadVersion);
					builder.add(new InstalledWorkload(workloadType, version));
				}
			}
		}
		return builder.build();
	}

	public static ImmutableSet<WorkloadSetType> deserializeWorkloadSetType(Document document
	) {
		final ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();
		final Element workloadSetsElement = XmlUtil.findSingleChildElement(
			XmlUtil.findSingleChildElement(
				XmlUtil.getRootElement(document, "benchmark"),
				"test_info"),
			"workload_sets");
		if (workloadSetsElement != null) {
			for (final Element element : XmlUtil.getElementChildren(workloadSetsElement, "workload_set")) {
				final String workloadSetName = element.getAttribute("name");
				WorkloadSetType type = null;

				// An empty or absent name never reaches the lookup, and a name the lookup returns
				// null for is dropped, so unrecognised set names simply vanish from the result.
				if (StringUtils.isNotEmpty(workloadSetName)) {
					type = WorkloadSetTypeUtil.getByName(workloadSetName);
				}

				if (type != null) {
					builder.add(type);
				}
			}
		}

		return builder.build();
	}

	public static BenchmarkTestVersion deserializeBenchmarkTestVersion(Element testVersionNode,
		Product product) {

		final Attr nameAttr = testVersionNode.getAttributeNode("name");
		// getAttributeNode returns null only when the attribute is absent, so a present but empty
		// name passes this check and is then judged by the type lookup below.
		if (nameAttr == null) {
			throw new SerializationException("XML deserialization failed." +
				"Test name attribute missing on test_version");
		}

		final String nameString = nameAttr.getValue();

		TestAndPresetType pair = TestAndPresetType.getByCamelCaseName(nameString);

		// An unrecognised test name aborts the whole read, unlike an unknown run type, which only
		// becomes UNKNOWN.
		if (pair == TestAndPresetType.UNKNOWN) {
			throw new SerializationException("XML deserialization failed. failed to recognize test type " + nameString);
		}

		final BenchmarkTestVersion testVersion = new BenchmarkTestVersion(pair);
		final Attr versionAttr = testVersionNode.getAttributeNode("version");
		if (versionAttr == null) {
			throw new SerializationException("XML deserialization failed."
				+ ": Version attribute missing on test_version element.");
		}
		// The version text is passed to the Version constructor as-is; no Version.isValid check is
		// made on this path.
		testVersion.setVersion(new Version(versionAttr.getValue()));
		return testVersion;
	}
}
