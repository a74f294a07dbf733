/*
 * Quirk plugin for PCMARK_8 and DM_ANDROID result documents. It works only on a document whose
 * root is benchmark, and first runs a test-info helper on that root. It then derives workload set
 * types from the sets node and the compute mode preset, and patches the test info's selected
 * workloads with them. Each helper returns whether it changed something; the flags are combined so
 * that one debug line is written when nothing changed.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.quirks.util.Pcm8QuirksUtil;
import com.nornetec.arielle.quirks.util.QuirksUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.PCMARK_8, Product.DM_ANDROID})
public class TestInfoWorkloadSetsFromSetNamesQuirkPlugin implements QuirkPlugin {
	private static final Logger log = LoggerFactory.getLogger(TestInfoWorkloadSetsFromSetNamesQuirkPlugin.class);

	@Override
	public void handleQuirk(Document document, Product product) {
		boolean didSomething = false;
		log.debug("XML Quirk: <{}>", "workload_sets");

		// Any other root returns here, before anything is read or changed.
		if (!XmlUtil.isRootElement(document, "benchmark")) {
			log.debug("XML Quirk: <{}>, not full xml, test info node not required", "workload_sets");
			return;
		}

		Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
		// This can be null; the check comes after the test-info step, so that step still runs for
		// a document without sets.
		Element setsNode = XmlUtil.findSingleChildElement(benchmarkNode, "sets");

		// The call sits left of the || so it is always evaluated; written the other way round,
		// short-circuiting would skip it whenever didSomething were already true.
		didSomething = QuirksUtils.ensureEmptyTestInfo(log, benchmarkNode) || didSomething;

		if (setsNode != null) {
			// The preset is read from the benchmark node and passed with the sets, so the same
			// sets can give different workload set types.
			String pcm8ComputeModePreset = Pcm8QuirksUtil.getPcm8ComputeModePreset(benchmarkNode);
			ImmutableSet<WorkloadSetType> workloadSetTypes =
					QuirksUtils.getWorkloadSetTypesFromSets(setsNode, pcm8ComputeModePreset);

			didSomething = QuirksUtils.patchTestInfoSelectedWorkloads(log, benchmarkNode, workloadSetTypes) || didSomething;
		}

		if (!didSomething) {
			log.debug("XML Quirk: <{}> - Did nothing", "workload_sets");
		}
	}
}
