/*
 * Identifies a product manifest by Product and Version and maps it to its encoded/JSON string,
 * storage folder, manifest file name and package file name. The encoded form is "product-<short
 * name>-<version>", with the version in file-name form, and the @JsonCreator string constructor
 * splits it back on '-'. equals, hashCode and compareTo all use these two fields, and compareTo
 * puts product first, so sorted keys group by product. Special mode is always NONE.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.util.VersionNumberUtil;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;

public final class ChopsProductManifestKey implements ChopsManifestKey<ChopsProductManifestKey>,
    Comparable<ChopsProductManifestKey> {
  /**
   * Product.UNKNOWN with a default Version, from the private constructor.
   */
  public static final ChopsProductManifestKey UNKNOWN = new ChopsProductManifestKey();

  private final Product product;
  private final Version version;

  public ChopsProductManifestKey(ChopsProductManifestKey key, Version version) {
    this(key.product, version);
  }

  /**
   * Only nulls are rejected; unlike ChopsDlcKey, the version is not checked for validity.
   */
  public ChopsProductManifestKey(Product product, Version version) {
    Preconditions.checkNotNull(product);
    Preconditions.checkNotNull(version);
    this.product = product;
    this.version = version;
  }

  private ChopsProductManifestKey() {
    this.product = Product.UNKNOWN;
    this.version = new Version();
  }

  @JsonCreator
  public ChopsProductManifestKey(String toStringKey) {
    Iterable<String> parts = Splitter.on("-").split(toStringKey);
    Iterator<String> iterator = parts.iterator();

    // Fewer than three '-' segments makes iterator.next() throw NoSuchElementException. Because
    // the split is on every '-', the round trip holds only when neither the short name nor the
    // file-name version contains '-'.
    String typeStr = iterator.next();
    // The literal "product" is required, so the PRODUCT type's lower-case name written by
    // toEncodedValue must equal it for parsing to succeed.
    if (!"product".equals(typeStr)) {
      throw new IllegalArgumentException("invalid input, reading non-product as product '"
          + typeStr + "'");
    }
    this.product = Product.parseShortName(iterator.next());
    this.version =
        new Version(VersionNumberUtil.normalizedVersionNumberFromFileName(iterator.next()));


    ImmutableSet.Builder<ChopsDlcKey> dlcKeysBuilder = ImmutableSet.builder();
    while (iterator.hasNext()) {
      // Get rest of the segments as DLC keys.
      String dlcKeyString = iterator.next();
      dlcKeysBuilder.add(new ChopsDlcKey(dlcKeyString));
    }
  }

  public ChopsProductManifestKey(ChopsProductManifestKey manifestKey, Product product) {
    this(product, manifestKey.getVersion());
  }
  
  public ChopsProductManifestKey(ProductVersionKey productVersionKey) {
    this(productVersionKey.getProduct(), productVersionKey.getVersion());
  }

  @Override
  @JsonIgnore
  public ChopsManifestKeyType getType() {
    return ChopsManifestKeyType.PRODUCT;
  }

  public Product getProduct() {
    return product;
  }

  public Version getVersion() {
    return version;
  }

  @Override
  @JsonIgnore
  public String toFolder() {
    // Every version of a product shares this folder, and the file name tells them apart.
    return toProductFolderPrefix() + this.product.getShortName();
  }

  private String toProductFolderPrefix() {
    return "manifests" + ChopsConstants.FILE_SEPARATOR + this.getType().getLowerCaseName() + "-";
  }

  @Override
  public int hashCode() {
    return 31 * (31 + (product == null ? 0 : product.hashCode())) + (version != null ? version.hashCode() : 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) { return true; }
    if (obj == null) { return false; }
    if (!(obj instanceof ChopsProductManifestKey)) { return false; }
    ChopsProductManifestKey other = (ChopsProductManifestKey) obj;
    // Product is compared by reference.
    if (product != other.product) { return false; }
    if (version == null) {
      if (other.version != null) { return false; }
    } else if (!version.equals(other.version)) { return false; }
    return true;
  }

  @Override
  public String toFileName() {
    return toEncodedValue() + ".manifest";
  }

  @Override
  @JsonValue
  public String toEncodedValue() {
    String base =
        this.getType().getLowerCaseName() + "-" + this.product.getShortName() + "-"
            + VersionNumberUtil.normalizeVersionNumberToFileName(version.toString());

    return base;
  }

  @Override
  public SpecialMode getSpecialMode() {
    return SpecialMode.NONE;
  }

  @Override
  public ChopsProductManifestKey parseEncoded(String encoded) {
    return new ChopsProductManifestKey(encoded);
  }

  @Override
  public String toString() {
    return "ChopsProductManifestKey [product=" + product + ", version=" + version + "]";
  }

  @Override
  public int compareTo(ChopsProductManifestKey other) {
    return ComparisonChain.start()
        .compare(this.product, other.product)
        .compare(this.version, other.version)
        .result();
  }

  public String getFilePackageName() {
    // The product's package name, '-', then the version's package file string.
    return this.product.getFilePackageName() + "-" + this.getVersion().getPackageFileString();
  }

  @JsonIgnore
  public ChopsProductManifestKey minVersion() {
    // Same product with Version.min(); since compareTo orders by product first, this key and
    // maxVersion differ from the product's other keys only by version.
    return new ChopsProductManifestKey(this.product, Version.min());
  }

  @JsonIgnore
  public ChopsProductManifestKey maxVersion() {
    return new ChopsProductManifestKey(this.product, Version.max());
  }
}
