/*
 * Quirk plugin for PCMARK_8 that renames overall result elements whose type is listed as
 * deprecated. For each such element, the replacement types mapped to it are tried in order, and
 * the first one ScoreUtility reports as selected to run, judged against the tests selected in the
 * document, becomes the new name text. If none is selected, a nonzero value is warned about. The
 * name then falls back to the custom-preset variant of the type, unless its preset is UNKNOWN.
 * Only the text of the name child changes; no element is added or removed.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.DeprecatedResultTypes;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.util.ResultXmlDomUtil;
import com.nornetec.arielle.util.ScoreUtility;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig(Product.PCMARK_8)
public class TopLevelScoreNamesQuirkPlugin implements QuirkPlugin {
	private static final Logger log = LoggerFactory.getLogger(TopLevelScoreNamesQuirkPlugin.class);

	@Override
	public void handleQuirk(Document document, Product product) {
		// Results are keyed by their parsed type; only keys present in the deprecated map are
		// touched.
		ImmutableMap<ResultType, Element> resultElements = ResultXmlDomUtil.getOverallResultElements(document);
		ImmutableSet<TestAndPresetType> selectedToRun = ResultXmlDomUtil.getSelectedToRunTests(document);

		for (Map.Entry<ResultType, Element> e : resultElements.entrySet()) {
			ResultType presentResultType = e.getKey();
			if (DeprecatedResultTypes.DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES.containsKey(presentResultType)) {
				Element topLevelScoreElementWithWrongName = e.getValue();
				ImmutableCollection<ResultType> options =
						DeprecatedResultTypes.DEPRECATED_RESULT_TYPES_TO_GOOD_TYPES.get(presentResultType);

				boolean replacementFound = false;

				// We need to pick the proper preset according to which tests were run.
				for (ResultType possibleReplacement : options) {
					// Option order decides ties: if two replacements are both selected, the first
					// in the collection wins and the break stops the search.
					boolean isSelectedToRun = ScoreUtility.isScoreIsSelectedToBeRun(possibleReplacement, selectedToRun);
					if (isSelectedToRun) {
						replace(topLevelScoreElementWithWrongName, presentResultType, possibleReplacement);
						replacementFound = true;
						break;
					}
				}

				if (!replacementFound) {
					// If score value is 0 or does not exist, it is okay.
					Element valueElem = XmlUtil.getSingleChildElement(topLevelScoreElementWithWrongName, "value");
					String value = valueElem.getTextContent();
					// Empty text skips parsing. Otherwise Double.valueOf must parse it, and text
					// that is not a number throws NumberFormatException out of the plugin.
					if (value.length() > 0) {
						// The Double is unboxed and compared numerically, so "0" and "0.0" both
						// log nothing while "1234" logs a warning.
						if (Double.valueOf(value) != 0) {
							log.warn("Cannot repair deprecated result type " + presentResultType.getCamelCaseName()
									+ " No replacement with correct preset could be chosen based on "
									+ "/benchmark/test_info/benchmark_tests/benchmark_test" + " " + "test_run_type"
									+ ". Considered alternatives: " + options);
						}
					}

					// Fall back to the custom preset variant of the type.
					if (presentResultType.getPreset() != Preset.UNKNOWN) {
						// The warning does not stop the fallback, so a nonzero score is still
						// renamed here. A type whose preset is UNKNOWN keeps its deprecated name.
						replace(topLevelScoreElementWithWrongName, presentResultType, ResultType.changePresetToCustom
								(presentResultType));
					}
				}
			}
		}
	}

	/**
	 * Writes the replacement's camel-case name into the element's name child, which must exist.
	 * The current type is used only in the debug message.
	 */
	private void replace(Element topLevelScoreElementWithWrongName, ResultType current, ResultType replacement) {
		Element nameElem = XmlUtil.getSingleChildElement(topLevelScoreElementWithWrongName, "name");
		nameElem.setTextContent(replacement.getCamelCaseName());
		log.debug("XML Quirk: {} replaced with {}", current.getCamelCaseName(), replacement.getCamelCaseName());
	}
}
