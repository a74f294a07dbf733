/*
 * Builds parsed models on top of two delegates, one serving raw files and one serving raw XML.
 * System info XML is deserialized with a fallback to EMPTY_INSTANCE, and mobile system info JSON
 * is deserialized afresh on each call. The Arielle XML goes through quirks handling before it is
 * deserialized into a BenchmarkRunState. The parsed system info and run state are cached until
 * evictCaches, which also clears both delegates. The raw byte and XML getters pass straight
 * through to the delegates.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.device.MobileSystemInfo;
import com.nornetec.arielle.model.si.SystemInfoXmlModel;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.quirks.QuirksMode;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawXml;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SystemInfoSerializer;
import com.nornetec.arielle.serialization.SystemInfoXmlSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ResultPackageAsModelsFromZip implements ResultPackageAsModels, ResultPackageAsRawXml,
		ResultPackageAsRawFiles
{
	private static final Logger log = LoggerFactory.getLogger(ResultPackageAsModelsFromZip.class);

	/**
	 * Lazy cached complex values. This class is not meant to be thread-safe.
	 */
	private BenchmarkRunState bmRunModel;
	private SystemInfoXmlModel systemInfo;

	private final ResultPackageAsRawFiles files;
	private final ResultPackageAsRawXml xmls;
	private final QuirksMode quirksMode;

	private final SystemInfoXmlSerializer systemInfoSerializer;
	private final SystemInfoSerializer mobileSystemInfoSerializer;
	private final ResultSerializer resultSerializer;

	public ResultPackageAsModelsFromZip(ResultPackageAsRawFiles rawFiles,
			ResultPackageAsRawXml xmls, QuirksMode quirksMode,
			SystemInfoXmlSerializer systemInfoSerializer,
			SystemInfoSerializer mobileSystemInfoSerializer, ResultSerializer resultSerializer)
	{
		this.files = rawFiles;
		this.xmls = xmls;

		this.quirksMode = quirksMode;

		this.systemInfoSerializer = systemInfoSerializer;
		this.mobileSystemInfoSerializer = mobileSystemInfoSerializer;
		this.resultSerializer = resultSerializer;
	}

	/* Falls back to the empty instance if SI cannot be parsed */
	@Override
	public SystemInfoXmlModel getSystemInfoModel()
	{
		// The document is fetched before the cache check, so every call reaches the XML delegate
		// even when the model is cached.
		Document systemInfoXmlDoc = xmls.getSystemInfoXml();

		if (systemInfo == null)
		{
			try
			{
				systemInfo = systemInfoSerializer.deserializeDocument(systemInfoXmlDoc);
			}
			catch (Exception e)
			{
				log.warn("Invalid SystemInfo XML found!\n" + getSourceId()
						+ "\nContinuing with only result data.", e);
			}
		}
		// When parsing fails, EMPTY_INSTANCE is cached, so later calls do not retry until
		// evictCaches.
		if (systemInfo == null) systemInfo = SystemInfoXmlModel.EMPTY_INSTANCE;

		return systemInfo;
	}

	@Override
	public MobileSystemInfo getMobileSystemInfo()
	{
		byte[] jsonData = files.getMobileSystemInfoBytes();
		return mobileSystemInfoSerializer.deserialize(jsonData);
	}

	@Override
	public BenchmarkRunState getBenchmarkRunState()
	{
		if (bmRunModel == null)
		{
			Document arielleXml = xmls.getArielleXml();

			if (quirksMode != null)
			{
				// Quirks edit the document in place before deserialization. With
				// ResultPackageAsRawXmlFromFiles, which caches the Document, later getArielleXml
				// calls return the patched tree. The product comes from the XML delegate because
				// getProduct here would recurse into this method.
				quirksMode.handleQuirks(arielleXml, xmls.getProduct());
			}

			bmRunModel = this.resultSerializer.deserializeDocument(arielleXml);
		}
		return bmRunModel;
	}

	@Override
	public Product getProduct()
	{
		// Reads the product from the parsed run state, so the first call triggers the full quirks
		// and deserialization pass.
		return getBenchmarkRunState().getProduct();
	}

	@Override
	public void evictCaches()
	{
		// Clears both local models and then the delegates, so the next access re-reads and
		// re-parses from the raw source.
		bmRunModel = null;
		systemInfo = null;
		xmls.evictCaches();

		files.evictCaches();
	}

	@Override
	public String getSourceId()
	{
		return xmls.getSourceId();
	}

	@Override
	public byte[] getSystemInfoXmlBytes()
	{
		return files.getSystemInfoXmlBytes();
	}

	@Override
	public byte[] getArielleXmlBytes()
	{
		return files.getArielleXmlBytes();
	}

	@Override
	public byte[] getMobileSystemInfoBytes()
	{
		return files.getMobileSystemInfoBytes();
	}

	@Override
	public Document getSystemInfoXml()
	{
		return xmls.getSystemInfoXml();
	}

	@Override
	public Document getArielleXml()
	{
		return xmls.getArielleXml();
	}

	@Override
	public String toString()
	{
		// Uses the raw-file delegate's source id, while getSourceId uses the XML delegate's.
		return "Result file " + files.getSourceId();
	}
}
