package com.nornetec.sereia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nornetec.arielle.model.types.Product;

import java.util.List;

/**
 * JSON object holding a device's per-product data: the tests delisted for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceProductDataJson {

	private Product product;
	private List<TestDelistedJson> testDelistings;

	public DeviceProductDataJson() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * May be null when the JSON has no delistings.
	 */
	public List<TestDelistedJson> getTestDelistings() {
		return testDelistings;
	}

	public void setTestDelistings(List<TestDelistedJson> testDelistings) {
		this.testDelistings = testDelistings;
	}
}
