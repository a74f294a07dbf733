/*
 * For Product.PCMARK_8 documents, restores current workload set names under /benchmark/sets/set
 * when they were written with a deprecated type. Each selected workload set type is looked up in
 * the good-to-deprecated table. If the deprecated type is among the present sets, that present
 * set's name element is overwritten with the selected type's name. Nothing is changed when the
 * number of selected sets differs from the number of present sets.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.DeprecatedWorkloadSetTypes;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.PCMARK_8)
public class WorkloadSetNamesWithPresetQuirkPlugin implements QuirkPlugin {

    private static final Logger log = LoggerFactory.getLogger(WorkloadSetNamesWithPresetQuirkPlugin.class);

    @Override
    public void handleQuirk(Document document, Product product) {
        ImmutableMap<WorkloadSetType, Element> selectedWorkloadSetElementMap =
                ResultXmlDomUtil.getSelectedWorkloadSetElements(document);
        ImmutableMap<WorkloadSetType, Element> presentWorkloadSetElements =
                ResultXmlDomUtil.getPresentWorkloadSetElements(document);

        // The pairing is trusted only when both maps have the same size. Otherwise a warning is
        // logged and the document is left as it was.
        if (selectedWorkloadSetElementMap.size() != presentWorkloadSetElements.size()) {
            log.warn("Cannot repair deprecated workload set names. Number of elements workloads in " +
                    "/benchmark/sets/set " + presentWorkloadSetElements.size() + " and " +
                    "/benchmark/test_info/workload_sets/workload_set " +
                    selectedWorkloadSetElementMap.size() + " differs.");
        } else {
            for (Map.Entry<WorkloadSetType, Element> e : selectedWorkloadSetElementMap.entrySet()) {
                WorkloadSetType selectedSetType = e.getKey();
                if (DeprecatedWorkloadSetTypes.GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES.containsKey
                        (selectedSetType)) {
                    WorkloadSetType possibleWrongPresent =
                            DeprecatedWorkloadSetTypes.GOOD_WORKLOAD_SET_TYPES_TO_DEPRECATED_TYPES.get
                                    (selectedSetType);
                    // Renames a present set only when its type is the exact deprecated counterpart
                    // of a selected type. Types without a counterpart, or whose counterpart is
                    // absent, are left alone.
                    if (presentWorkloadSetElements.containsKey(possibleWrongPresent)) {
                        Element nameElem = XmlUtil.getSingleChildElement(presentWorkloadSetElements
                                .get(possibleWrongPresent), "name");

                        // Only the name text in the DOM changes. The maps read at the start still
                        // hold the deprecated key.
                        nameElem.setTextContent(selectedSetType.getName());
                        log.debug("XML Quirk: <{}> - <{}>", selectedSetType.getName(), selectedSetType
                                .getName());
                    }
                }
            }
        }
    }
}
