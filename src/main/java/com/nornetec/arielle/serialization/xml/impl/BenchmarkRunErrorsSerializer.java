/*
 * Converts a run's errors to and from a run_errors element, with each entry holding its Status
 * name in a status attribute and its message as text. Writing returns a detached element for the
 * caller to attach; reading looks under the benchmark root and returns an empty list when the
 * section is absent.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.*;

import com.nornetec.arielle.model.BenchmarkRunError;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.util.XmlUtil;
import com.google.common.collect.ImmutableList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BenchmarkRunErrorsSerializer {

  public static Element serializeRunErrors(Document document, ImmutableList<BenchmarkRunError> errors) {
    Element errorsNode = document.createElement(NODE_RUN_ERRORS);
    for (BenchmarkRunError error : errors) {
      // Entries are named with NODE_RUN_ERRORS, while reading matches them by NODE_RUN_ERROR; both
      // hold "run_errors", so the round trip works only while the two values stay equal.
      Element errorNode = document.createElement(NODE_RUN_ERRORS);
      errorNode.setAttribute(ATTRIBUTE_STATUS, error.getStatus().name());
      errorNode.setTextContent(error.getMessage());
      errorsNode.appendChild(errorNode);
    }
    return errorsNode;
  }

  public static ImmutableList<BenchmarkRunError> deserializeRunErrors(Document document) {
    Element rootElement = XmlUtil.getRootElement(document, NODE_BENCHMARK);
    Element errorsNode = XmlUtil.findSingleChildElement(rootElement, NODE_RUN_ERRORS);
    if(errorsNode == null) {
      return ImmutableList.of();
    } else {
      ImmutableList.Builder<BenchmarkRunError> result = ImmutableList.builder();
      for(Element errorNode : XmlUtil.getElementChildren(errorsNode, NODE_RUN_ERROR)) {
        // A status that names no Status constant, or an absent status attribute, makes valueOf
        // throw IllegalArgumentException and fails the whole read.
        Status status = Status.valueOf(errorNode.getAttribute(ATTRIBUTE_STATUS));
        String message = errorNode.getTextContent();
        result.add(new BenchmarkRunError(status, message));
      }
      return result.build();
    }
  }
}
