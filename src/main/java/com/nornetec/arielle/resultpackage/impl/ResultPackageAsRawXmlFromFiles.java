/*
 * Parses raw file bytes into DOM documents and caches them. Every public method except getSourceId
 * is synchronized, so the cached documents and the product share one lock. System info falls back
 * to a new "System_Info" document when the bytes are empty or malformed, while Arielle XML parse
 * failures propagate. The product comes from the constructor or from the text of
 * /benchmark/product.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawXml;
import com.nornetec.arielle.util.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultPackageAsRawXmlFromFiles implements ResultPackageAsRawXml
{
	private Document arielleXml;
	private Document systemInfoXml;

	private Logger log = LoggerFactory.getLogger(ResultPackageAsRawXmlFromFiles.class);

	private final ResultPackageAsRawFiles rawFiles;

	/*
	 * Resolved lazily from the Arielle XML when not given.
	 */
	private Product product;

	public ResultPackageAsRawXmlFromFiles(ResultPackageAsRawFiles rawFiles)
	{
		this(rawFiles, null);
	}

	public ResultPackageAsRawXmlFromFiles(ResultPackageAsRawFiles rawFiles, Product product)
	{
		this.rawFiles = rawFiles;
		this.product = product;
	}

	@Override
	public synchronized Document getSystemInfoXml()
	{
		// The bytes are read before the cache check, so the raw source is read on every call even
		// after parsing.
		byte[] bytes = rawFiles.getSystemInfoXmlBytes();

		if (systemInfoXml == null && bytes.length > 0)
		{
			try
			{
				systemInfoXml = XmlUtil.byteArrayToDocument(bytes);
			}
			catch (Exception e)
			{
				log.warn("Malformed system info XML", e);
			}
		}

		if (systemInfoXml == null)
		{
			// The fallback document is cached too, so it is returned until evictCaches even if
			// valid bytes appear later.
			systemInfoXml = XmlUtil.newDocument("System_Info");
		}

		return systemInfoXml;
	}

	@Override
	public synchronized Document getArielleXml()
	{
		byte[] bytes = rawFiles.getArielleXmlBytes();
		if (arielleXml == null)
		{
			arielleXml = XmlUtil.byteArrayToDocument(bytes);
		}
		return arielleXml;
	}

	@Override
	public synchronized Product getProduct()
	{
		if (product == null)
		{
			Element productNode = XmlUtil.findSingleOrNoElementXpath(getArielleXml(), "/benchmark/product");
			// A missing product element resolves to UNKNOWN, and that value is cached like a
			// parsed one.
			if (productNode == null) product = Product.UNKNOWN;
			else product = Product.parseShortName(productNode.getTextContent());
		}
		return product;
	}

	@Override
	public synchronized void evictCaches()
	{
		// The product is not reset here, so a value resolved from the old XML survives eviction.
		systemInfoXml = null;
		arielleXml = null;

		rawFiles.evictCaches();

	}

	@Override
	public String getSourceId()
	{
		return rawFiles.getSourceId();
	}
}
