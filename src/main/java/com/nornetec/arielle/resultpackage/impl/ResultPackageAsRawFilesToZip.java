/*
 * Serves raw package contents from three separate ByteSources rather than from an archive. Each
 * getter reads its source in full on every call, with no caching, so evictCaches has nothing to
 * clear.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.google.common.io.ByteSource;

import java.io.IOException;

public class ResultPackageAsRawFilesToZip implements ResultPackageAsRawFiles
{
	private final Product product;
	private final ByteSource arielleXmlBytes;
	private final ByteSource siXmlBytes;
	private final ByteSource mobileJsonBytes;

	private final String sourceId;

	public ResultPackageAsRawFilesToZip(ByteSource siXmlBytes,
			ByteSource mobileSiJsonBytes, ByteSource arielleXmlBytes, Product product, String sourceId)
	{
		this.product = product;
		this.arielleXmlBytes = arielleXmlBytes;
		this.siXmlBytes = siXmlBytes;
		this.mobileJsonBytes = mobileSiJsonBytes;

		this.sourceId = sourceId;
	}

	@Override
	public byte[] getSystemInfoXmlBytes()
	{
		try {
			return siXmlBytes.read();
		} catch (IOException e) {
			// The IOException becomes an unchecked exception because the interface methods declare
			// no checked exceptions.
			throw new RuntimeException();
		}
	}

	@Override
	public byte[] getMobileSystemInfoBytes()
	{
		try {
			return mobileJsonBytes.read();
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

	@Override
	public byte[] getArielleXmlBytes()
	{
		try {
			return arielleXmlBytes.read();
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

	@Override
	public Product getProduct()
	{
		return product;
	}

	@Override
	public void evictCaches()
	{}

	@Override
	public String getSourceId()
	{
		return sourceId;
	}
}
