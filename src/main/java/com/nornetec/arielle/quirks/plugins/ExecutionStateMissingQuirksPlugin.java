/*
 * Ensures a full benchmark document carries an execution_state element, appending one built from a
 * fresh default BmRunExecutionState when it is absent.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.BmRunExecutionState;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.serialization.xml.impl.BmRunExecutionStateSerializer;
import com.nornetec.arielle.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@QuirkConfig({Product.DM_ANDROID, Product.PCMARK_8, Product.DM})
public class ExecutionStateMissingQuirksPlugin implements QuirkPlugin {

  @Override
  public void handleQuirk(Document document, Product product) {
    // Documents whose root is not benchmark are left untouched.
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      return;
    }

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");
    Element stateElem =
        XmlUtil.findSingleChildElement(benchmarkNode, "execution_state");
    // An existing element is kept as it is and only a missing one is added, so running twice still
    // leaves a single element.
    if (stateElem == null) {
      // create one and add it.
      BmRunExecutionState state = new BmRunExecutionState();
      Element element = BmRunExecutionStateSerializer.serializeBmRunExecutionState(document, state);
      benchmarkNode.appendChild(element);
    }

  }
}
