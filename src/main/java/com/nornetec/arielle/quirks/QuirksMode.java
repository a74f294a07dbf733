/*
 * Contract for running the whole correction phase over a parsed XML document for one product.
 */
package com.nornetec.arielle.quirks;

import com.nornetec.arielle.model.types.Product;

import org.w3c.dom.Document;

public interface QuirksMode {
  void handleQuirks(Document document, Product product);
}
