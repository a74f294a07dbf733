/*
 * Names the versions manifest of one product, encoded as the VERSIONS type's lower-case name, '-',
 * then the product's lower-case name, and stored under the fixed folder "versions". The string
 * constructor parses that form back, and equals, hashCode and compareTo look only at the product.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.Splitter;

import java.util.Iterator;

public class ChopsVersionsKey implements ChopsManifestKey<ChopsVersionsKey> {

  private final Product product;

  public ChopsVersionsKey() {
    this.product = Product.UNKNOWN;
  }

  /**
   * Jackson builds it from a "product" property, and the value is stored as given.
   */
  @JsonCreator
  public ChopsVersionsKey(@JsonProperty("product") Product product) {
    this.product = product;
  }

  public ChopsVersionsKey(String encoded) {
    Iterable<String> parts = Splitter.on("-").split(encoded);
    Iterator<String> legacyIterator = parts.iterator();

    // An empty string still yields one empty segment, which fails the type check; a missing second
    // segment also throws, and segments after the second are ignored.
    if (legacyIterator.hasNext()) {
      String part = legacyIterator.next();
      if (!part.equals(this.getType().getLowerCaseName())) {
        throw new IllegalArgumentException("Key wrong format " + encoded);
      }
    }
    if (!legacyIterator.hasNext()) {
      throw new IllegalArgumentException("Key wrong format " + encoded);
    }
    String part = legacyIterator.next();
    product = Product.parseProductByLowerCaseName(part);
  }

  @Override
  public int hashCode() {
    return 31 + ((getProduct() == null) ? 0 : getProduct().hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ChopsVersionsKey)) {
      return false;
    }
    ChopsVersionsKey other = (ChopsVersionsKey) obj;
    // Products are compared by reference.
    if (getProduct() != other.getProduct()) {
      return false;
    }
    return true;
  }

  @Override
  @JsonIgnore
  public ChopsManifestKeyType getType() {
    return ChopsManifestKeyType.VERSIONS;
  }

  @Override
  public String toFolder() {
    // A constant, so every product's versions manifest lands in the same folder and only the file
    // name tells them apart.
    return "versions";
  }

  public Product getProduct() {
    return product;
  }

  @Override
  public String toFileName() {
    return toEncodedValue() + ".manifest";
  }

  @Override
  public String toEncodedValue() {
    return getType().getLowerCaseName()
        + "-"
        + getProduct().getLowerCaseName();
  }

  @Override
  public String toString() {
    return "ChopsVersionsKey [product=" + product + "]";
  }

  @Override
  public SpecialMode getSpecialMode() {
    return SpecialMode.NONE;
  }

  @Override
  public ChopsVersionsKey parseEncoded(String encoded) {
    return new ChopsVersionsKey(encoded);
  }

  @Override
  public int compareTo(ChopsVersionsKey another) {
    return product.compareTo(another.getProduct());
  }
}
