/*
 * Package-private map from product version to ProductDbEntry, filled during loadFullDb through
 * getOrCreateEntry.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.types.ProductVersionKey;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;

/**
 * Contains all data for all known products
 */
class ProductDb {
  HashMap<ProductVersionKey,ProductDbEntry> db = new HashMap<>();

  /**
   * Creates the entry on first access, so a version's dlcs.json and its test files all fill the
   * same entry.
   */
  ProductDbEntry getOrCreateEntry(ProductVersionKey key) {
    if(!db.containsKey(key)) {
      db.put(key,new ProductDbEntry(key));
    }
    return db.get(key);
  }

  ImmutableSet<ProductVersionKey> getKeys() {
    return ImmutableSet.copyOf(db.keySet());
  }

  /**
   * Returns null for a version that had no files.
   */
  public ProductDbEntry get(ProductVersionKey productVersionKey) {
    return db.get(productVersionKey);
  }
}
