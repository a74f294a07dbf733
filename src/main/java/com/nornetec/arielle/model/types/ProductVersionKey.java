/*
 * Pairs a product with a version as an immutable value key whose equality and hash combine both
 * fields. Jackson builds it from the "product" and "version" properties, taking the product from
 * its short name.
 */
package com.nornetec.arielle.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ProductVersionKey {

    /**
     * Sentinel for an unknown pair. isValid returns false for it because its product is
     * Product.UNKNOWN.
     */
    public static final ProductVersionKey UNKNOWN = new ProductVersionKey(Product.UNKNOWN, new Version());

	@Nonnull private final Product product;
	@Nonnull private final Version version;

	@JsonCreator
	public ProductVersionKey(@JsonProperty("product")  @Nonnull Product product,
	                         @JsonProperty("version") @Nonnull Version version) {
		this.product = product;
		this.version = version;
	}

	@JsonIgnore
	public boolean isValid() {
		return product != Product.UNKNOWN && version.isValid();
	}

	@Nonnull
	public Product getProduct() {
		return product;
	}


	@Nonnull
	public Version getVersion() {
		return version;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ProductVersionKey)) return false;

		ProductVersionKey that = (ProductVersionKey) o;

		// Enum constants are singletons, so identity comparison suffices for the product. hashCode
		// mixes the same two fields to stay consistent with this method.
		if (product != that.product) return false;
		if (!version.equals(that.version)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = product.hashCode();
		result = 31 * result + version.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).addValue(product).addValue(version).toString();
	}
}
