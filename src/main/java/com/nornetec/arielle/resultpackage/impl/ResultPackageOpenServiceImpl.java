/*
 * Opens a result package zip, given as a Guava ByteSource, at one of three levels: raw files, raw
 * XML or deserialized models. Each level builds on the one below. openZipAsRawFiles wraps the
 * bytes in ResultPacakgeAsRawFilesFromZip, openZipAsRawXml wraps those raw files in
 * ResultPackageAsRawXmlFromFiles, and openZip passes both to getModels. Overloads without a
 * Product use Product.UNKNOWN for the raw files and build the XML view without a product argument.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.impl.QuirksModeImpl;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawXml;
import com.nornetec.arielle.resultpackage.ResultPackageOpenService;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.serialization.json.impl.SystemInfoSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.SystemInfoXmlSerializerImpl;
import com.google.common.io.ByteSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultPackageOpenServiceImpl implements ResultPackageOpenService {

    private static final Logger log = LoggerFactory.getLogger(ResultPackageOpenServiceImpl.class);

    /**
     * Static instances shared by every ResultPackageAsModelsFromZip this service creates;
     * getModels hands them over.
     */
    private static final SystemInfoXmlSerializer systemInfoSerializer = new SystemInfoXmlSerializerImpl();
    private static final SystemInfoSerializer mobileSystemInfoSerializer = new SystemInfoSerializerImpl();
    private static final ResultSerializer resultSerializer = new JavaxDomResultXmlSerializerImpl();
    private static final QuirksMode quirksMode = new QuirksModeImpl();

    @Override
    public ResultPackageAsModelsFromZip openZip(ByteSource zipFileBytes, String sourceId) {

        // The same raw-files object backs both the XML view and the model view, so both work from
        // one opened zip.
        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, sourceId);
        ResultPackageAsRawXml xmls = new ResultPackageAsRawXmlFromFiles(rawFiles);

        return getModels(rawFiles, xmls);
    }

    @Override
    public ResultPacakgeAsRawFilesFromZip openZipAsRawFiles(ByteSource zipFileBytes, String sourceId) {
        // No product is given, so Product.UNKNOWN is passed on to the raw-files wrapper.
        return new ResultPacakgeAsRawFilesFromZip(zipFileBytes, Product.UNKNOWN, sourceId);
    }

    @Override
    public ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource zipFileBytes, String sourceId) {

        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, sourceId);
        return new ResultPackageAsRawXmlFromFiles(rawFiles);
    }

    @Override
    public ResultPackageAsModelsFromZip openZip(ByteSource zipFileBytes, Product product, String sourceId) {
        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, product, sourceId);
        ResultPackageAsRawXml xmls = new ResultPackageAsRawXmlFromFiles(rawFiles, product);

        return getModels(rawFiles, xmls);
    }

    /**
     * Deprecated, yet the product-taking openZip and openZipAsRawXml overloads still route through
     * it.
     */
    @Override
    @Deprecated
    public ResultPacakgeAsRawFilesFromZip openZipAsRawFiles(ByteSource zipFileBytes, Product product, String sourceId) {
        return new ResultPacakgeAsRawFilesFromZip(zipFileBytes, product, sourceId);
    }

    @Override
    public ResultPackageAsRawXmlFromFiles openZipAsRawXml(ByteSource zipFileBytes, Product product, String sourceId) {

        ResultPackageAsRawFiles rawFiles = openZipAsRawFiles(zipFileBytes, product, sourceId);
        return new ResultPackageAsRawXmlFromFiles(rawFiles, product);
    }

    /**
     * Bundles the raw files, their XML view, the shared serializers and the quirk handler into
     * ResultPackageAsModelsFromZip; this method itself reads nothing from the zip.
     */
    private ResultPackageAsModelsFromZip getModels(ResultPackageAsRawFiles rawFiles,
                                                   ResultPackageAsRawXml xmls) {
        return new ResultPackageAsModelsFromZip(rawFiles, xmls, quirksMode, systemInfoSerializer,
                mobileSystemInfoSerializer, resultSerializer);
    }

}
