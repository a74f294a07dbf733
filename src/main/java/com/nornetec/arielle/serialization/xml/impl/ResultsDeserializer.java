/*
 * Builds workload result model objects from result XML. deserializeWorkloadResults walks the
 * result children, and deserializeWorkloadResult fills each WorkloadResult in a fixed order:
 * pass_index and repeat attributes, status, checksum, primary result with optional time_deviation,
 * secondary results, outputs. Each result item is either a typed item, when result_type names a
 * known ResultType, or a custom item built from its own unit, quantity and time attributes.
 * deserializeCompoundResult applies the same typed-or-custom choice to a compound result.
 * Unparseable numbers become SerializationException, while absent or empty attributes leave
 * defaults in place.
 */
package com.nornetec.arielle.serialization.xml.impl;

import com.nornetec.arielle.model.CompoundResult;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.WorkloadOutput;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadResultItem;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.CompoundResultImpl;
import com.nornetec.arielle.model.impl.CompoundResultTypeImpl;
import com.nornetec.arielle.model.impl.CustomWorkloadResultItem;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.OutputItemType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.DateTimeConverter;
import com.nornetec.arielle.util.StringUtils;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import org.w3c.dom.Element;

public class ResultsDeserializer {

    // ------------- <result> -------------

    static WorkloadResult deserializeWorkloadResult(Element workloadResultNode) {
    	WorkloadResult workloadResult = new WorkloadResult();

        // <result pass_index='' repeat=''>
    	final String passIndexAttr = workloadResultNode.getAttribute("pass_index");
        // An absent or empty pass_index leaves the pass index unset; a value such as "abc" raises
        // SerializationException with the NumberFormatException as its cause.
        if (StringUtils.isNotEmpty(passIndexAttr)) {
            try {
                workloadResult.setPassIndex(Integer.parseInt(passIndexAttr));
            } catch (NumberFormatException e) {
                throw new SerializationException("Could not parse workload result pass_index attribute with value: "
                                                 + passIndexAttr, e);
            }
        }

        final String repeatAttr = workloadResultNode.getAttribute("repeat");
        if (StringUtils.isNotEmpty(repeatAttr)) {
            try {
                workloadResult.setRepeat(Integer.parseInt(repeatAttr));
            } catch (NumberFormatException e) {
                throw new SerializationException("Could not parse workload result repeat attribute with value: " + repeatAttr, e);
            }
        }

        // <status code=''/>
        final Element statusNode = XmlUtil.findSingleChildElement(workloadResultNode, "status");
        // The status element is optional; without it, status and error message keep their
        // defaults.
        if (statusNode != null) {
            final String codeAttr = statusNode.getAttribute("code");
            // getAttribute returns an empty string when the attribute is missing
            if (StringUtils.isNotEmpty(codeAttr)) {
                try {
                    // The numeric code is mapped through Status.get, e.g. code="0" passes 0.
                    workloadResult.setStatus(Status.get(Integer.parseInt(codeAttr)));
                } catch (NumberFormatException e) {
                    throw new SerializationException("Could not parse workload status code attribute with value: " + codeAttr, e);
                }
            }
            // Any non-empty text inside the status element becomes the error message.
            if (!StringUtils.isEmptyOrNull(statusNode.getTextContent())) {
	            workloadResult.setErrorMessage(statusNode.getTextContent());
            }
        }

        // <checksum>
        final Element checksumNode = XmlUtil.findSingleChildElement(workloadResultNode, "checksum");
        if (XmlUtil.elementIsNotEmpty(checksumNode)) {
            workloadResult.setChecksum(checksumNode.getTextContent());
        }

        // <primary_result>
        final Element primaryResultNode       = XmlUtil.findSingleChildElement(workloadResultNode, "primary_result");

        // <time_deviation>
	    final Element deviationNode = XmlUtil.findSingleChildElement(workloadResultNode, "time_deviation");

        // Status and error message are read first because a typed item copies them from
        // workloadResult when it is constructed. The time_deviation element is used only for the
        // primary item.
        if (primaryResultNode != null) {
            workloadResult.setPrimaryResultItem(deserializeWorkloadResultItem(workloadResult, primaryResultNode, deviationNode));
        }

        // <secondary_results>
        final Element secondaryResultsNode = XmlUtil.findSingleChildElement(workloadResultNode, "secondary_results");
        if (secondaryResultsNode != null) {
            // Secondary items are built with a null deviation element, so their deviation is NaN.
            workloadResult.setSecondaryResultItems(deserializeWorkloadResultsList(workloadResult, secondaryResultsNode));
        }

        // <outputs>
        final Element outputsNode = XmlUtil.findSingleChildElement(workloadResultNode, "outputs");

        if (outputsNode != null) {
            workloadResult.setOutputs(deserializeOutputsList(outputsNode));
        }

        return workloadResult;
    }

    // ------------ "<primary_result" --------

    static WorkloadResultItem deserializeWorkloadResultItem(final WorkloadResult workloadResult, final Element resultElement, final Element deviationElement)
    {
    	WorkloadResultItem item;
        // A null result type selects the custom branch; this covers a missing attribute, an
        // unrecognised name and UNKNOWN.
        ResultType resultType = parseResultTypeAttribute(resultElement);
        if ( resultType != null) {
            double value      = parseWorkloadResultItemValueAttribute(resultElement);
            double deviation  = getWorkloadResultItemDeviationAttribute(deviationElement);
            // On the typed branch, the raw text, unit, quantity, start and stop attributes are not
            // read; only the numeric value, the deviation and the status fields reach the item.
            TypedWorkloadResultItem item1 = new TypedWorkloadResultItem(resultType, value, deviation, workloadResult.getStatus(), workloadResult.getErrorMessage());
            item = item1;

            // Guava's checkNotNull throws NullPointerException when the typed item has no unit.
            Preconditions.checkNotNull(item1.getUnit());
        }
        else {
            CustomWorkloadResultItem item1 = new CustomWorkloadResultItem();
            item = item1;
            deserializeWorkloadResultItemAttributes(item1, resultElement, deviationElement);
        }

        return item;
    }

    // ------------ "<primary_result" attributes --------

    private static ResultType parseResultTypeAttribute(Element resultElement) {

        String resultTypeAttr = resultElement.getAttribute("result_type");
        if (StringUtils.isNotEmpty(resultTypeAttr)) {

            // UNKNOWN is treated the same as a missing attribute, so such elements fall back to
            // the custom item.
            ResultType resultType = ResultType.getByCamelCaseName(resultTypeAttr);
            if (resultType != null && resultType != ResultType.UNKNOWN) {
                return resultType;
            }
        }

        return null;
    }

    /**
     * Fills a custom item from the element text and its unit, quantity, start and stop attributes;
     * each of those four is set only when the attribute is non-empty.
     */
    private static void deserializeWorkloadResultItemAttributes(CustomWorkloadResultItem workloadResultItem, Element resultElement, Element deviationElement)
    {

       	workloadResultItem.setValue(parseWorkloadResultItemValueAttribute(resultElement));

        // The raw text is kept alongside the parsed number, e.g. text "12.50" gives value 12.5 and
        // raw value "12.50".
        workloadResultItem.setRawValue(getWorkloadResultRawValue(resultElement));
       	workloadResultItem.setDeviation(getWorkloadResultItemDeviationAttribute(deviationElement));

        final String unitAttr = resultElement.getAttribute("unit");
        if (StringUtils.isNotEmpty(unitAttr))
        {
            workloadResultItem.setUnit(unitAttr);
        }

        final String quantityAttr = resultElement.getAttribute("quantity");
        if (StringUtils.isNotEmpty(quantityAttr))
        {
            workloadResultItem.setQuantity(quantityAttr);
        }

        final String startAttr = resultElement.getAttribute("start");
        if (StringUtils.isNotEmpty(startAttr))
        {
            // Start and stop strings go through DateTimeConverter.deserialize; any parse failure
            // comes from that converter.
            workloadResultItem.setStart(DateTimeConverter.deserialize(startAttr));
        }

        final String stopAttr = resultElement.getAttribute("stop");
        if (StringUtils.isNotEmpty(stopAttr))
        {
        	workloadResultItem.setStop(DateTimeConverter.deserialize(stopAttr));
        }
    }

    /**
     * Reads the element's text content, not an attribute. Empty text gives 0.0, not NaN, so
     * "<primary_result/>" yields value 0.0.
     */
    private static double parseWorkloadResultItemValueAttribute(Element resultElement)
    {
        double value = 0.0;
        if (StringUtils.isNotEmpty(resultElement.getTextContent()))
        {
            try
            {
                // Double.parseDouble ignores surrounding whitespace, so " 3.5 " parses to 3.5,
                // unlike the Integer.parseInt calls in this class.
                value = Double.parseDouble(resultElement.getTextContent());
            }
            catch (NumberFormatException e)
            {
                throw new SerializationException("XML deserialization failed.: Could not parse workload result value with value: "
                                                 + resultElement.getTextContent(), e);
            }
        }
        return value;
    }

    private static String getWorkloadResultRawValue(Element resultElement)
    {
    	// A null element yields "" instead of throwing.
    	if (resultElement != null) {
    		return resultElement.getTextContent();
    	}
    	else {
    		return "";
    	}
    }

    private static double getWorkloadResultItemDeviationAttribute(Element deviationElement)
    {
    	// Text that is not a number throws SerializationException here, with the parse error as cause.
    	if (deviationElement != null) {
    	    try {
    	        return Double.parseDouble(deviationElement.getTextContent());
    	    } catch (NumberFormatException e) {
    	        throw new SerializationException("XML deserialization failed.: Could not parse time_deviation with value: "
    	                                         + deviationElement.getTextContent(), e);
    	    }
    	}
    	else {
    		// NaN marks an absent deviation, which keeps it apart from a real 0.0. An empty
    		// time_deviation element still throws, because parseDouble("") fails.
    		return Double.NaN;
    	}
    }

    // ------------ "<secondary_results" --------

    static ImmutableList<WorkloadResultItem> deserializeWorkloadResultsList(WorkloadResult workloadResult, Element secondaryResultsNode)
    {
        ImmutableList.Builder<WorkloadResultItem> builder = ImmutableList.builder();
        for (Element resultItemNode : XmlUtil.getElementChildren(secondaryResultsNode, "secondary_result")) {
        	// Passing null for the deviation element gives every secondary item a NaN deviation.
        	WorkloadResultItem item = deserializeWorkloadResultItem(workloadResult, resultItemNode, null);
            builder.add(item);
        }
        return builder.build();
    }

    // ------------ "<outputs" --------

    /**
     * Deserializes a list of workload result outputs.
     *
     * @param outputsNode
     * @return List of {@link WorkloadOutput}
     */
    private static ImmutableList<WorkloadOutput> deserializeOutputsList(Element outputsNode) {
        ImmutableList.Builder<WorkloadOutput> builder = ImmutableList.builder();

        for (Element workloadResultNode : XmlUtil.getElementChildren(outputsNode, "output")) {
            WorkloadOutput outputItem = deserializeWorkloadResultOutput(workloadResultNode);
            builder.add(outputItem);
        }

        return builder.build();
    }

    /**
     * Deserializes a workload result output.
     *
     * @param workloadResultNode
     * @return {@link WorkloadOutput}
     */
    private static WorkloadOutput deserializeWorkloadResultOutput(Element workloadResultNode) {

        // Missing name or value children come back as "", and surrounding whitespace is trimmed.
        String name  = XmlUtil.getTrimmedChildContentOrEmpty(workloadResultNode, "name");
        String value = XmlUtil.getTrimmedChildContentOrEmpty(workloadResultNode, "value");

        // The name is resolved to an OutputItemType, while the value stays a plain string.
        OutputItemType type = OutputItemType.get(name);

        return new WorkloadOutput(type, value);
    }

    static ImmutableList<WorkloadResult> deserializeWorkloadResults(Element workloadResults)
    {
        ImmutableList.Builder<WorkloadResult> builder = ImmutableList.builder();
        // Only direct result children are read, and they keep their document order in the
        // immutable list.
        for (Element workloadResultNode : XmlUtil.getElementChildren(workloadResults, "result")) {
            final WorkloadResult workloadResult = deserializeWorkloadResult(workloadResultNode);
            builder.add(workloadResult);
        }
        return builder.build();
    }

    static CompoundResult deserializeCompoundResult(Element compoundResultNode, WorkloadSet workloadSet)
    {
    	String unitAttr        = compoundResultNode.getAttribute("unit");

    	// A separate flag records whether a residual was parsed, because "NaN" itself parses to
    	// Double.NaN and cannot be told apart from the default by comparing values.
    	double residual            = Double.NaN;
    	boolean hasResidualBeenSet = false;

    	String residualAttr        = compoundResultNode.getAttribute("residual");

    	if (StringUtils.isNotEmpty(residualAttr)) {
            try {
                residual = Double.valueOf(residualAttr);
                hasResidualBeenSet = true;
            } catch (NumberFormatException e) {
            	throw new SerializationException("XML deserialization failed.: Could not parse compound_result residual with value: "
                                                 + residualAttr);
            }
        }

        double value = 0.0;
        if (StringUtils.isNotEmpty(compoundResultNode.getTextContent()))
        {
            try
            {
                // Double.valueOf is auto-unboxed into the primitive value; an empty element keeps
                // 0.0.
                value = Double.valueOf(compoundResultNode.getTextContent());
            }
            catch (NumberFormatException e)
            {
                throw new SerializationException("XML deserialization failed.: Could not parse compound_result value with value: "
                                                 + compoundResultNode.getTextContent());
            }
        }

        ResultType resultType = null;
        String resultTypeAttr = compoundResultNode.getAttribute("result_type");
        if (StringUtils.isNotEmpty(resultTypeAttr)) {
            resultType = ResultType.getByCamelCaseName(resultTypeAttr);
        }

        CompoundResult result;

        // The typed branch ignores the unit attribute. A residual is passed only when one was
        // parsed, e.g. residual="0.5" selects the four-argument constructor with true.
        if (resultType != null && resultType != ResultType.UNKNOWN) {
        	result = hasResidualBeenSet ?
        			new CompoundResultTypeImpl(resultType, value, true, residual)
        			:
        			new CompoundResultTypeImpl(resultType, value);
        }
        else {
        	// The custom branch keeps the element's own unit attribute and sets the residual only
        	// when it was present.
        	CompoundResultImpl compoundResult = new CompoundResultImpl();

        	if (hasResidualBeenSet) {
        		compoundResult.setResidual(residual);
        	}

        	if (StringUtils.isNotEmpty(unitAttr)) {
        		compoundResult.setUnit(unitAttr);
        	}
        	compoundResult.setValue(value);
        	result = compoundResult;
        }

        return result;
    }

}
