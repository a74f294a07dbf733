/*
 * Contract for one correction step applied to a parsed XML document for a given product.
 */
package com.nornetec.arielle.quirks;

import com.nornetec.arielle.model.types.Product;

import org.w3c.dom.Document;

public interface QuirkPlugin {
  void handleQuirk(Document document, Product product);
}
