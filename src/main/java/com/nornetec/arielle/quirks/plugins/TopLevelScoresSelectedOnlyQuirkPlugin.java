/*
 * Quirk plugin for PCMARK_8 that deletes overall result elements. It removes those whose type
 * ScoreUtility reports as not selected to run, judged against the tests selected in the document.
 * It also removes those of custom type at the OVERALL level. Before each removal, a nonzero value
 * logs a warning; the element is removed from its parent whether or not it held a score.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.ScoreUtility;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.PCMARK_8)
public class TopLevelScoresSelectedOnlyQuirkPlugin implements QuirkPlugin {
	private static final Logger log = LoggerFactory.getLogger(TopLevelScoresSelectedOnlyQuirkPlugin.class);

	@Override
	public void handleQuirk(Document document, Product product) {
		ImmutableMap<ResultType, Element> resultElements = ResultXmlDomUtil.getOverallResultElements(document);
		ImmutableSet<TestAndPresetType> selectedToRun = ResultXmlDomUtil.getSelectedToRunTests(document);

		for (Map.Entry<ResultType, Element> e : resultElements.entrySet()) {
			ResultType presentResultType = e.getKey();

			// Selection is judged per result type against the set read once from the document
			// above.
			boolean testNotSelectedToRun = !ScoreUtility.isScoreIsSelectedToBeRun(presentResultType, selectedToRun);

			// Custom overall scores are removed as well.
			boolean isOverallScore = presentResultType.getScoreLevel() == ResultLevelType.OVERALL;
			// Both conditions are needed: a custom type at another level is kept unless its test
			// is unselected, and a non-custom overall score is kept if selected.
			boolean customAndOverallScoreButCustom = isOverallScore && presentResultType.isCustom();

			boolean removeElem = testNotSelectedToRun || customAndOverallScoreButCustom;
			if (removeElem) {
				// Need to remove the node
				Element resultElem = e.getValue();
				Element valueElem = XmlUtil.getSingleChildElement(resultElem, "value");
				String value = valueElem.getTextContent();
				// Empty text skips the check; "0" or "0.0" parse to zero and log nothing. Text
				// that is not a number throws from Double.valueOf before the element is removed.
				if (value.length() > 0) {
					if (Double.valueOf(value) != 0) {
						log.warn("Result " + presentResultType.getCamelCaseName() + " has value " + value + " but " +
								"no corresponding benchmark test is selected to run!");
					}
				}
				// Removing inside the loop does not disturb iteration, because the loop walks the
				// immutable map built earlier, not a live DOM child list.
				resultElem.getParentNode().removeChild(resultElem);
				log.debug("XML Quirk: Overall result {} with value {} removed due to any corresponding test not " +
						"being selected", presentResultType.getCamelCaseName(), value);
			}
		}
	}

}
