package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.types.Product;

/**
 * Builds a parsed result package from the raw system info, mobile system info and result XML.
 */
public interface ResultPackageFactory
{
	@Deprecated
	ResultPackageAsModels getPackage(String siXml, byte[] mobileSystemInfoData, String resultXml,
			Product product, String sourceId);

	ResultPackageAsModels getPackage(byte[] siXml, byte[] mobileSystemInfoData, byte[] resultXml,
			Product product, String sourceId);
}
