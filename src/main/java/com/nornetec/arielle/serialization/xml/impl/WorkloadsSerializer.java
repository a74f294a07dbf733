/*
 * Writes workloads and their per-pass results as DOM elements, using the element names
 * WorkloadDeserializer looks up. serializeWorkloads emits one workload element per list entry,
 * with a name child and optional settings, results, compound_result and fps_log children, and
 * calls serializeResult for each result. serializeResult builds one result element with a
 * pass_index attribute and optional checksum, primary_result, status and secondary_results
 * children. Numeric values are written as text through FormatUtil.toPlainString; the residual uses
 * String.valueOf.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.util.FormatUtil;
import com.nornetec.arielle.util.XmlUtil;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkloadsSerializer {

	static Element serializeWorkloads(Document document, List<Workload> workloads
	) {
		Element workloadsNode = document.createElement("workloads");

		for (Workload workload : workloads) {
			final Element workloadNode = document.createElement("workload");
			final Element nameNode = document.createElement("name");
			nameNode.setTextContent(workload.getType().getName());
			workloadNode.appendChild(nameNode);

			// Settings are written whenever the local settings object is non-null, including an
			// empty one.
			if (workload.getLocalSettings() != null) {
				workloadNode
					.appendChild(SettingsSerializer.serializeSettings(document, workload.getLocalSettings()));
			}

			// A non-null but empty results list still yields an empty results element.
			if (workload.getResults() != null) {
				Element resultsNode = document.createElement("results");

				for (WorkloadResult result : workload.getResults()) {
					resultsNode.appendChild(serializeResult(document, result));
				}

				workloadNode.appendChild(resultsNode);
			}

			if (workload.getCompoundResult() != null) {
				Element compoundResultNode = document.createElement("compound_result");

				// The compound result keeps unit and residual in attributes and its value in the
				// element text.
				Attr unitAttr = XmlUtil.newAttribute(document,
					"unit",
					workload.getCompoundResult().getUnit());
				compoundResultNode.setAttributeNode(unitAttr);

				Attr residualAttr = XmlUtil.newAttribute(document,
					"residual",
					String.valueOf(workload.getCompoundResult().getResidual()));
				compoundResultNode.setAttributeNode(residualAttr);

				compoundResultNode.setTextContent(FormatUtil.toPlainString(workload.getCompoundResult().getValue()));
				workloadNode.appendChild(compoundResultNode);
			}

			// The fps_log element is omitted for a null or empty list, so reading it back adds no
			// fps values.
			if (workload.getFpsLogValues() != null && workload.getFpsLogValues().size() > 0) {
				Element fpsLogNode = document.createElement("fps_log");

				for (Float fpsValue : workload.getFpsLogValues()) {
					Element fpsNode = document.createElement("fps");
					// Each entry is unboxed, so every logged value must be non-null.
					fpsNode.setTextContent(FormatUtil.toPlainString(fpsValue.floatValue()));
					fpsLogNode.appendChild(fpsNode);
				}
				workloadNode.appendChild(fpsLogNode);
			}
			workloadsNode.appendChild(workloadNode);
		}

		return workloadsNode;
	}

	public static Element serializeResult(Document document, WorkloadResult result) {
		final Element resultNode = document.createElement("result");
		// pass_index is always written, whatever its value.
		Attr passIndexAttr = XmlUtil
			.newAttribute(document, "pass_index", String.valueOf(result.getPassIndex()));
		resultNode.setAttributeNode(passIndexAttr);

		// getChecksum must not return null; an empty checksum leaves the checksum element out.
		if (!result.getChecksum().isEmpty()) {
			final Element checksumNode = document.createElement("checksum");
			checksumNode.setTextContent(result.getChecksum());
			resultNode.appendChild(checksumNode);
		}

		final WorkloadResultItem primaryResultItem = result.getPrimaryResultItem();
		if (primaryResultItem != null) {
			final Element primaryResultNode = document.createElement("primary_result");
			primaryResultNode.setTextContent(FormatUtil.toPlainString(primaryResultItem.getValue()));

			// The result type attribute is optional, set only if it is known
			if (primaryResultItem.getResultType() != ResultType.UNKNOWN) {
				Attr resultTypeAttr = XmlUtil
					.newAttribute(document,
						"result_type",
						primaryResultItem.getResultType().getCamelCaseName());
				primaryResultNode.setAttributeNode(resultTypeAttr);
			}
			// The unit attribute is written for every primary result, whereas secondary results
			// get unit and quantity only when those are non-null.
			Attr unitAttr = XmlUtil.newAttribute(document, "unit", primaryResultItem.getUnit());
			primaryResultNode.setAttributeNode(unitAttr);

			resultNode.appendChild(primaryResultNode);
		}

		// Status is omitted when UNKNOWN; otherwise the numeric code goes into the code attribute
		// and the error message becomes the element text.
		if (result.getStatus() != Status.UNKNOWN) {
			final Element statusNode = document.createElement("status");
			statusNode.setTextContent(result.getErrorMessage());
			final Attr statusAttr = XmlUtil
				.newAttribute(document, "code", String.valueOf(result.getStatus().getCode()));
			statusNode.setAttributeNode(statusAttr);
			resultNode.appendChild(statusNode);
		}

		// The secondary_results wrapper appears only when there is at least one item, and the
		// items keep list order; getSecondaryResultItems must be non-null.
		if (!result.getSecondaryResultItems().isEmpty()) {
			final Element secondaryResultsNode = document.createElement("secondary_results");
			for (WorkloadResultItem secondaryResultItem : result.getSecondaryResultItems()) {
				final Element secondaryResultItemNode = document.createElement("secondary_result");

				// The result type attribute is optional, set only if it is known
				if (secondaryResultItem.getResultType() != ResultType.UNKNOWN) {
					final Attr resultTypeAttr = XmlUtil
						.newAttribute(document,
							"result_type",
							secondaryResultItem.getResultType().getCamelCaseName());
					secondaryResultItemNode.setAttributeNode(resultTypeAttr);
				}

				if (secondaryResultItem.getUnit() != null) {
					secondaryResultItemNode
						.setAttributeNode(XmlUtil.newAttribute(document, "unit", secondaryResultItem.getUnit()));
				}

				if (secondaryResultItem.getQuantity() != null) {
					secondaryResultItemNode
						.setAttributeNode(XmlUtil
							.newAttribute(document,
								"quantity",
								secondaryResultItem.getQuantity()));
				}

				secondaryResultItemNode.setTextContent(FormatUtil.toPlainString(secondaryResultItem.getValue()));

				secondaryResultsNode.appendChild(secondaryResultItemNode);
			}
			resultNode.appendChild(secondaryResultsNode);
		}
		return resultNode;

	}
}
