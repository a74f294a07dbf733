package com.nornetec.arielle.license.util;

/**
 * The parts of a key string as the parser splits them: product code, type code and the 20 data
 * characters (id and checksum) without dashes.
 */
public class ParsedLicenseKey {

	private String data;
	private String productCode;
	private String typeCode;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
}
