/*
 * Quirk plugin for PCMARK_8 that renames workload elements whose type is listed as deprecated. It
 * picks the replacement whose preset matches the preset of the enclosing workload set. The set's
 * name is read two levels above the workload and resolved to a workload set type by
 * WorkloadSetTypeUtil. The first option whose preset equals the set's preset is written into the
 * workload's name child. If none matches, the element keeps its old name and a warning lists the
 * options tried.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.DeprecatedWorkloadTypes;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.WorkloadSetTypeUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.PCMARK_8)
public class WorkloadNamesWithPresetQuirkPlugin implements QuirkPlugin {
	private static final Logger log = LoggerFactory.getLogger(WorkloadNamesWithPresetQuirkPlugin.class);

	@Override
	public void handleQuirk(Document document, Product product) {
		// A multimap, so one workload type can map to several elements; each entry is checked
		// against its own enclosing set.
		ImmutableMultimap<WorkloadType, Element> workloadElements = ResultXmlDomUtil
				.getPresentWorkloadElements(document);

		for (Map.Entry<WorkloadType, Element> e : workloadElements.entries()) {
			WorkloadType presentWorkloadType = e.getKey();
			// Only types present in the deprecated map are touched; every other workload name is
			// left as it is.
			if (DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES.containsKey(presentWorkloadType)) {
				Element workloadElementWithWrongName = e.getValue();
				ImmutableCollection<WorkloadType> options =
						DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES_TO_GOOD_TYPES.get(presentWorkloadType);

				boolean replacementFound = false;

				// The path climbs from workload over the workloads container to set, whose name
				// child gives the set name.
				String enclosingWorkloadSetName =
						XmlUtil.findSingleElementXpath(workloadElementWithWrongName, "../../name")
								.getTextContent();
				// So there has to be a valid enclosing workload set name
				WorkloadSetType enclosingWorkloadSetType = WorkloadSetTypeUtil.getByName(enclosingWorkloadSetName);

				// We need to pick the proper preset according to workload set name.
				for (WorkloadType possibleReplacement : options) {
					// Options whose preset differs from the set's are skipped. For example, if the
					// set resolves to an accelerated preset, only an accelerated option can be
					// written, and the first such option ends the loop.
					if (possibleReplacement.getPreset() != enclosingWorkloadSetType.getPreset()) {
						continue;
					}

					Element nameElem = XmlUtil.getSingleChildElement(workloadElementWithWrongName, "name");
					// The plain name is written here, not the camel-case form used for result
					// names.
					nameElem.setTextContent(possibleReplacement.getName());
					log.debug("XML Quirk: <{}> - <{}>", presentWorkloadType.getName(), possibleReplacement.getName());
					replacementFound = true;
					break;
				}

				if (!replacementFound) {
					// The bad workload type is kept as it is.
					log.warn("Cannot repair deprecated workload name. No replacement workload set type for {}"
							+ " with preset {} in set {}. Considered alternatives: {}",
							presentWorkloadType, enclosingWorkloadSetType.getPreset(), enclosingWorkloadSetName, 
							options);
				}
			}
		}

	}

}
