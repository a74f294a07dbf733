/*
 * Immutable value key made of a product, a version and a test-and-preset type, rejecting nulls at
 * construction and defining equals and hashCode over all three fields so it can key maps and sets.
 * The shorter constructors fill the type with UNKNOWN or take product and version from a
 * ProductVersionKey, and getProductVersionKey goes back the other way by dropping the type.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.Version;
import com.google.common.base.Preconditions;

public class BenchmarkTestKey {
  private final Product product;
  private final Version version;
  private final TestAndPresetType testAndPresetType;

  public BenchmarkTestKey(Product product, Version version) {
    // Keys built this way equal only other keys whose type is also UNKNOWN.
    this(product, version, TestAndPresetType.UNKNOWN);
  }

  public BenchmarkTestKey(Product product, Version version, TestAndPresetType testAndPresetType) {

    Preconditions.checkNotNull(product);
    Preconditions.checkNotNull(version);
    Preconditions.checkNotNull(testAndPresetType);

    this.product = product;
    this.version = version;
    this.testAndPresetType = testAndPresetType;
  }

  /**
   * A null dbKey throws NullPointerException on the getter call, before the precondition checks
   * run.
   */
  public BenchmarkTestKey(ProductVersionKey dbKey, TestAndPresetType testAndPresetType) {
    this(dbKey.getProduct(), dbKey.getVersion(), testAndPresetType);
  }

  public Product getProduct() {
    return product;
  }

  public Version getVersion() {
    return version;
  }

  public TestAndPresetType getTestAndPresetType() {
    return testAndPresetType;
  }

  @Override
  public String toString() {
    return "BenchmarkTestKey{" + "product=" + product + ", version=" + version
        + ", testAndPresetType=" + testAndPresetType + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BenchmarkTestKey that = (BenchmarkTestKey) o;

    // Product is compared with != rather than equals, so keys match only when they hold the same
    // Product instance.
    if (product != that.product) return false;
    if (testAndPresetType != null ? !testAndPresetType.equals(that.testAndPresetType)
        : that.testAndPresetType != null) return false;
    if (version != null ? !version.equals(that.version) : that.version != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = product != null ? product.hashCode() : 0;
    result = 31 * result + (version != null ? version.hashCode() : 0);
    result = 31 * result + (testAndPresetType != null ? testAndPresetType.hashCode() : 0);
    return result;
  }

  /**
   * Builds a new key on each call and leaves out the test-and-preset type, so keys that differ
   * only in type give the same product and version here.
   */
  public ProductVersionKey getProductVersionKey() {
    return new ProductVersionKey(product, version);
  }
}
