/*
 * Adds a product element, holding the current product's short name, under the benchmark root when
 * the document lacks one.
 */
package com.nornetec.arielle.quirks.plugins;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirkPlugin;
import com.nornetec.arielle.quirks.annotations.QuirkConfig;
import com.nornetec.arielle.util.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
Adds a product node to the root node of the xml when it is missing.
 */
@QuirkConfig({Product.DM_ANDROID, Product.PCMARK_8, Product.DM})
public class ProductTagQuirkPlugin implements QuirkPlugin {

  private static final Logger log = LoggerFactory.getLogger(ProductTagQuirkPlugin.class);


  @Override
  public void handleQuirk(Document document, Product product) {
    // Only documents rooted at benchmark need the element, so any other root is skipped.
    if (!XmlUtil.isRootElement(document, "benchmark")) {
      log.debug("XML Quirk: <{}>, not full xml, product node not required", "product");
      return;
    }

    log.debug("XML Quirk: <{}>", "product");

    Element benchmarkNode = XmlUtil.getRootElement(document, "benchmark");

    Element productElem =
        XmlUtil.findSingleChildElement(benchmarkNode, "product");
    // An existing product element is never replaced, even if its text names a different product
    // than the one passed in.
    if (productElem == null) {
      // Create product element
      productElem = document.createElement("product");
      // The text is the short name of the product passed in, not one inferred from the document's
      // content.
      String productString = product.getShortName();
      productElem.setTextContent(productString);
      benchmarkNode.appendChild(productElem);
      log.debug("XML Quirk: <{}> created with value {}", "product",
          product.getShortName());
    } else {
      log.debug("XML Quirk: <{}> - Did nothing", "product");
    }

  }
}
