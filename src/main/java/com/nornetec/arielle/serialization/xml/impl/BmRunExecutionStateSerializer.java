/*
 * Writes a run's execution state as an execution_state element and reads it back: the FSM state
 * name goes in an attribute, and the looping counter and current workload index become optional
 * children. Reading from a whole document falls back to INVALID_STATE when the element is missing,
 * and the Element overload parses the fields.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.*;

import com.nornetec.arielle.model.BmRunExecutionFsmState;
import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BmRunExecutionStateSerializer {

  public static Element serializeBmRunExecutionState(Document document,
      BmRunExecutionState bmRunExecutionState) {

    Element stateNode = document.createElement(NODE_BM_RUN_EXECUTION_STATE);
    stateNode.setAttribute(ATTRIBUTE_BM_RUN_EXECUTION_FSM_STATE, bmRunExecutionState.getFsmState().name());

    // Only positive values are written, and a missing child reads back as 0, so 3 round-trips as
    // <looping_counter>3</looping_counter> while 0 or -1 leaves the child out and comes back as 0.
    if (bmRunExecutionState.getLoopingCounter() > 0) {
      Element newNode = document.createElement(NODE_BM_RUN_EXECUTION_STATE_LOOPING_COUNTER);
      newNode.setTextContent(Integer.toString(bmRunExecutionState.getLoopingCounter()));
      stateNode.appendChild(newNode);
    }

    if (bmRunExecutionState.getCurrentWorkloadIndex() > 0) {
      Element newNode = document.createElement(NODE_BM_RUN_EXECUTION_STATE_CURRENT_WORKLOAD_INDEX);
      newNode.setTextContent(Integer.toString(bmRunExecutionState.getCurrentWorkloadIndex()));
      stateNode.appendChild(newNode);
    }

    return stateNode;
  }

  public static BmRunExecutionState deserializeBmRunExecutionState(Element stateElement) {
    String fsmStateName = stateElement.getAttribute(ATTRIBUTE_BM_RUN_EXECUTION_FSM_STATE);
    // An attribute that names no BmRunExecutionFsmState constant makes valueOf throw
    // IllegalArgumentException.
    BmRunExecutionFsmState fsmState = BmRunExecutionFsmState.valueOf(fsmStateName);

    Element loopCounterElem = XmlUtil
        .findSingleChildElement(stateElement, NODE_BM_RUN_EXECUTION_STATE_LOOPING_COUNTER);
    int loopCounter = 0;
    if (loopCounterElem != null) {
      // Text that is not a plain decimal int, such as "3.0" or " 3" with a leading space, makes
      // parseInt throw NumberFormatException.
      loopCounter = Integer.parseInt(loopCounterElem.getTextContent());
    }

    Element workloadIndexElem = XmlUtil
        .findSingleChildElement(stateElement, NODE_BM_RUN_EXECUTION_STATE_CURRENT_WORKLOAD_INDEX);
    int currentWorkloadIndex = 0;
    if (workloadIndexElem != null) {
      currentWorkloadIndex = Integer.parseInt(workloadIndexElem.getTextContent());
    }

    return new BmRunExecutionState(fsmState, loopCounter, currentWorkloadIndex);
  }

  public static BmRunExecutionState deserializeBmRunExecutionState(Document document) {
    Element stateElem = XmlUtil
        .findSingleChildElement(XmlUtil.getRootElement(document, NODE_BENCHMARK),
            NODE_BM_RUN_EXECUTION_STATE);
    return stateElem != null ?
        deserializeBmRunExecutionState(stateElem) :
        BmRunExecutionState.INVALID_STATE;
  }
}
