/*
 * Writes benchmark results into a results element and reads them back into immutable
 * BenchmarkResult lists. Each result becomes a result element with a pass_index attribute, name
 * and value children, and optional status and residual children. Reading fills in defaults for
 * what the writer may leave out: pass_index -1, value 0.0, residual NaN, and a null status when no
 * status element exists. The unit attribute on value is written but not read back, as the
 * BenchmarkResult constructor used here takes no unit.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BenchmarkResultsSerializer {
    /**
     * Results are appended in list order, and the returned element is not attached to the
     * document.
     */
    static Element serializeBenchmarkResults(Document document,
                                             Product product,
                                             List<BenchmarkResult> benchmarkResults) {

        Element resultsNode = document.createElement("results");

        for (BenchmarkResult result : benchmarkResults) {
            Element resultNode = document.createElement("result");
            resultNode.setAttributeNode(XmlUtil.newAttribute(document, "pass_index",
                    String.valueOf(result.getPassIndex())));

            Element nameNode = document.createElement("name");
            nameNode.setTextContent(result.getResultType().getCamelCaseName());
            resultNode.appendChild(nameNode);

            Element valueNode = document.createElement("value");
            valueNode.setTextContent(String.valueOf(result.getValue()));
            resultNode.appendChild(valueNode);
            valueNode.setAttributeNode(XmlUtil.newAttribute(document, "unit", result.getUnit()));
            Status status = result.getStatus();
            if (status != null) {
                Element statusNode = document.createElement("status");
                // PCMARK_8 output leaves out the numeric code, so on reading the status is
                // resolved from its text name instead.
                if (product != Product.PCMARK_8) {
                    statusNode.setAttribute("code", String.valueOf(status.getCode()));
                }
                statusNode.setTextContent(status.getName());
                resultNode.appendChild(statusNode);
            }
            // Residual is written only when provided; otherwise the reader leaves it as NaN.
            if (result.isResidualProvided()) {
                Element residualNode = document.createElement("residual");
                residualNode.setTextContent(String.valueOf(result.getResidual()));
                resultNode.appendChild(residualNode);
            }

            resultsNode.appendChild(resultNode);
        }

        return resultsNode;
    }

    /**
     * A missing name element or an empty status element throws SerializationException; a missing
     * status element gives a null status, as the writer omits it for a null status. A non-numeric value or
     * residual also throws SerializationException. A non-integer pass_index or code attribute
     * throws NumberFormatException unwrapped.
     */
    static BenchmarkResult deserializeBenchmarkResult(
            Document document, Element resultNode) {

        Element nameNode = XmlUtil.findSingleChildElement(resultNode, "name");
        String passIndexAttr = resultNode.getAttribute("pass_index");
        // -1 stands for an absent or empty pass_index attribute.
        int runIndex = -1;
        if (StringUtils.isNotEmpty(passIndexAttr)) {
            runIndex = Integer.parseInt(passIndexAttr);
        }

        ResultType resultType;
        if (XmlUtil.elementIsNotEmpty(nameNode)) {
            resultType = ResultType.getByCamelCaseNameOrThrow(nameNode.getTextContent());
        } else {
            throw new SerializationException("XML deserialization failed.: ResultType not found for BenchmarkResult.");
        }

        // OK remains when the status element is non-empty but has neither a code attribute nor
        // text.
        Status status = Status.OK;
        Element statusNode = XmlUtil.findSingleChildElement(resultNode, "status");
        if (XmlUtil.elementIsNotEmpty(statusNode)) {
            String codeAttr = statusNode.getAttribute("code");
            // The numeric code wins over the text. For example, a status element with code 2 and
            // some text resolves through Status.get(2), and the text is ignored.
            if (StringUtils.isNotEmpty(codeAttr)) {
                status = Status.get(Integer.parseInt(codeAttr));
            } else if (StringUtils.isNotEmpty(statusNode.getTextContent())) {
                status = Status.get(statusNode.getTextContent());
            }
        } else if (statusNode == null) {
            status = null;
        } else {
            throw new SerializationException("XML deserialization failed.: Status not found for BenchmarkResult.");
        }


        Element valueElement = XmlUtil.findSingleChildElement(resultNode, "value");
        double value = 0.0;
        // An absent or empty value element yields 0.0 rather than an exception; only non-numeric
        // text fails.
        if (valueElement != null && XmlUtil.elementIsNotEmpty(valueElement)) {
            try {
                value = Double.valueOf(valueElement.getTextContent());
            } catch (NumberFormatException e) {
                throw new SerializationException(
                        "XML deserialization failed.: Could not parse BenchmarkResult value!",
                        e);
            }
        }

        Element residualNode = XmlUtil.findSingleChildElement(resultNode, "residual");
        // NaN marks a result with no residual, which is how the writer's isResidualProvided check
        // leaves it out.
        double residual = Double.NaN;
        if (XmlUtil.elementIsNotEmpty(residualNode)) {
            try {
                residual = Double.valueOf(residualNode.getTextContent());
            } catch (NumberFormatException e) {
                throw new SerializationException(
                        "XML deserialization failed.: Could not parse BenchmarkResult residual!",
                        e);
            }
        }

        return new BenchmarkResult(
                runIndex,
                resultType,
                value,
                status,
                residual
        );
    }

    /**
     * Each result child of results is parsed in order. The first failing result propagates its
     * exception, and no partial list is returned. A missing results element gives an empty list.
     */
    static ImmutableList<BenchmarkResult>
    deserializeBenchmarkResults(Document document) {

        Element benchmarkNode =
                XmlUtil.getRootElement(document, "benchmark");

        ImmutableList.Builder<BenchmarkResult> builder = ImmutableList.builder();
        Element resultsNode = XmlUtil.findSingleChildElement(benchmarkNode, "results");

        if (resultsNode != null) {
            for (Element resultNode : XmlUtil.getElementChildren(resultsNode, "result")) {
                builder.add(deserializeBenchmarkResult(document, resultNode));
            }
        }
        return builder.build();
    }
}
