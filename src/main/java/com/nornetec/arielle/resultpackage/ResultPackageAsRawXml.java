package com.nornetec.arielle.resultpackage;

import org.w3c.dom.Document;

/**
 * Result package as parsed but not yet interpreted XML documents.
 */
public interface ResultPackageAsRawXml extends BaseResultPackage
{
	Document getSystemInfoXml();

	Document getArielleXml();
}
