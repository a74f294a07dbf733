/*
 * Opens a zipped result package from bytes in three forms: parsed models, raw file bytes, or raw
 * XML documents. Each form has a deprecated overload that takes an explicit Product and a current
 * overload without one. Both take the byte source and a result file id.
 */
package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.impl.ResultPacakgeAsRawFilesFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsModelsFromZip;
import com.nornetec.arielle.resultpackage.impl.ResultPackageAsRawXmlFromFiles;
import com.google.common.io.ByteSource;

public interface ResultPackageOpenService
{

	@Deprecated
	ResultPackageAsModelsFromZip openZip(ByteSource fileBytes, Product product, String resultFileId);

	ResultPackageAsModelsFromZip openZip(ByteSource fileBytes, String resultFileId);

	@Deprecated
	ResultPacakgeAsRawFilesFromZip openZipAsRawFiles(ByteSource fileBytes, Product product,
			String resultFileId);

	ResultPacakgeAsRawFilesFromZip openZipAsRawFiles(ByteSource fileBytes, String resultFileId);

	@Deprecated
	ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource fileBytes, Product product,
			String resultFileId);

	ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource fileBytes, String resultFileId);
}
