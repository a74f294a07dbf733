/*
 * Turns the three parts of a result package (SystemInfo XML, mobile system info bytes and result
 * XML) into one model object. Both getPackage overloads parse the two XML inputs into DOM
 * documents and hand them to getResultPackageAsModels. That method runs quirk handling on the
 * result document, deserializes each part and wraps them in a SimpleResultPackageAsModels. The
 * SystemInfo and mobile parts are optional: a failure on either is logged and yields null, while a
 * failure on the result XML propagates to the caller. The serializers and quirk handler are
 * static, so every instance shares them.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.quirks.impl.QuirksModeImpl;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageFactory;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;
import com.nornetec.arielle.serialization.json.impl.SystemInfoSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.JavaxDomResultXmlSerializerImpl;
import com.nornetec.arielle.serialization.xml.impl.SystemInfoXmlSerializerImpl;
import com.nornetec.arielle.util.XmlUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ResultPackageFactoryImpl implements ResultPackageFactory {

    private static final Logger log = LoggerFactory.getLogger(ResultPackageFactoryImpl.class);

    private static final SystemInfoXmlSerializer systemInfoSerializer = new SystemInfoXmlSerializerImpl();
    private static final SystemInfoSerializer mobileSystemInfoSerializer = new SystemInfoSerializerImpl();
    private static final ResultSerializer resultSerializer = new JavaxDomResultXmlSerializerImpl();
    private static final QuirksMode quirksMode = new QuirksModeImpl();

    /**
     * Deprecated string form; it differs from the byte[] overload only in how the XML text is
     * parsed into a Document.
     */
    @Deprecated
    @Override
    public ResultPackageAsModels getPackage(String siXml,
                                            byte[] mobileSystemInfoData,
                                            String resultXml,
                                            Product product,
                                            String sourceId) {
        Document systemInfoDocument = null;
        // Only RuntimeException is caught, and it leaves systemInfoDocument null, so the shared
        // step skips SystemInfo deserialization instead of failing the whole export.
        try {
            systemInfoDocument = XmlUtil.stringToDocument(siXml);
        } catch (RuntimeException e) {
            log.warn("Unreadable SystemInfo XML found! Continuing export with only result data.");
        }
        // Not guarded: the result XML is required, so a parse failure here ends the call.
        Document resultDocument = XmlUtil.stringToDocument(resultXml);

        return getResultPackageAsModels(resultDocument, systemInfoDocument, mobileSystemInfoData, product, sourceId);
    }

    @Override
    public ResultPackageAsModels getPackage(byte[] siXml,
                                            byte[] mobileSystemInfoData,
                                            byte[] resultXml,
                                            Product product,
                                            String sourceId) {

        Document systemInfoDocument = null;
        try {
            systemInfoDocument = XmlUtil.byteArrayToDocument(siXml);
        } catch (RuntimeException e) {
            log.warn("Unreadable SystemInfo XML found! Continuing export with only result data.");
        }
        // Unlike siXml, a parse failure on the result bytes is not caught and ends the call.
        Document resultDocument = XmlUtil.byteArrayToDocument(resultXml);

        return getResultPackageAsModels(resultDocument, systemInfoDocument, mobileSystemInfoData, product, sourceId);
    }

    /**
     * Shared tail of both getPackage overloads; resultDocument must be non-null, while
     * systemInfoDocument may be null after a failed parse.
     */
    private ResultPackageAsModels getResultPackageAsModels(Document resultDocument,
                                                           Document systemInfoDocument,
                                                           byte[] mobileSystemInfoData,
                                                           Product product,
                                                           String sourceId) {
        // Quirk handling runs first, so the result serializer further down works on the document
        // as left by handleQuirks for the given product.
        quirksMode.handleQuirks(resultDocument, product);

        SystemInfoXmlModel systemInfo = null;
        try {
            // A null document maps straight to a null model, and a document that parsed but fails
            // deserialization also leaves systemInfo null.
            systemInfo = systemInfoDocument == null ? null : systemInfoSerializer.deserializeDocument(systemInfoDocument);
        } catch (SerializationException e) {
            log.warn("Invalid SystemInfo XML found! Continuing export with only result data.");
        }

        MobileSystemInfo mobileSystemInfo = null;
        try {
            // The mobile bytes go to the serializer whatever their value; only a
            // SerializationException is absorbed, which leaves mobileSystemInfo null.
            mobileSystemInfo = mobileSystemInfoSerializer.deserialize(mobileSystemInfoData);
        } catch (SerializationException e) {
            log.warn("Invalid Mobile SystemInfo json found! Continuing export with only result data.");
        }

        // No try here: a failure to deserialize the result stops the export, because the package
        // cannot be built without a run state.
        BenchmarkRunState bmRunState = resultSerializer.deserializeDocument(resultDocument);

        // The constructor rejects a null run state, so in the returned package only the two
        // system-info models may be null.
        return new SimpleResultPackageAsModels(bmRunState, systemInfo, mobileSystemInfo, sourceId);
    }



}
