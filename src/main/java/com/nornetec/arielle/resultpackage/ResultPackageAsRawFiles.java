package com.nornetec.arielle.resultpackage;

/**
 * Result package as raw unparsed attached files, ie text XML files, text JSON or binaries
 */
public interface ResultPackageAsRawFiles extends BaseResultPackage
{

	/**
	 * An implementation may return an empty array when the file is not in the package.
	 */
	byte[] getSystemInfoXmlBytes();

	byte[] getMobileSystemInfoBytes();

	byte[] getArielleXmlBytes();

}
