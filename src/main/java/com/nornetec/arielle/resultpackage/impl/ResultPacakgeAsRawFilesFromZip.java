/*
 * Extracts the raw bytes of single entries from a zip held as a ByteSource. The archive is
 * rescanned from the start on every call, and nothing is cached. The entry type selects the names
 * that match: SI.xml for legacy system info, SI.json or Systeminfo.json for mobile, and
 * Result.xml, result.xml or Arielle.xml for the benchmark run. A missing system info entry yields
 * an empty array and a warning, while a missing run entry throws.
 */
package com.nornetec.arielle.resultpackage.impl;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsRawFiles;
import com.nornetec.arielle.util.ZipUtil;
import com.google.common.io.ByteSource;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultPacakgeAsRawFilesFromZip implements ResultPackageAsRawFiles
{
	static final String ARIELLE_XML = "Arielle.xml";
	static final String LEGACY_DESKTOP_SYSTEM_INFO_XML = "SI.xml";
	static final String MOBILE_V1_SI_JSON = "SI.json";
	static final String MOBILE_V2_SI_JSON = "Systeminfo.json";
	private static final String LEGACY_RESULT_XML = "Result.xml";
	private static final String LEGACY_RESULT_XML_LOWER_CASE = "result.xml";

	private static final Logger log = LoggerFactory.getLogger(ResultPackageAsModelsFromZip.class);
	
	private final ByteSource zipFileBytes;
	private final Product product;
	private final String sourceId;

	public ResultPacakgeAsRawFilesFromZip(ByteSource zipFileBytes, Product product, String sourceId)
	{
		this.product = product;
		this.zipFileBytes = zipFileBytes;
		this.sourceId = sourceId;
	}

	private static enum EntryType
	{
		LEGACY_SYSTEM_INFO_XML,
		MOBILE_SYSTEM_INFO_JSON,

		BENCHMARK_RUN;
	}

	/**
	 * Walks the entries in archive order and returns the first whose name matches exactly,
	 * including case and any directory prefix. If a zip holds both Result.xml and Arielle.xml,
	 * whichever is stored first is returned.
	 */
	private byte[] getZipEntry(EntryType type, boolean throwIfNotfound)
	{
		try (InputStream zipInputStream = zipFileBytes.openBufferedStream();
			ZipInputStream zipStream = new ZipInputStream(zipInputStream))
		{
			while (true)
			{
				ZipEntry entry = zipStream.getNextEntry();
				if (entry == null) break;

				String entryName = entry.getName();

				switch (type)
				{
					case LEGACY_SYSTEM_INFO_XML:
					if (entryName.equals(LEGACY_DESKTOP_SYSTEM_INFO_XML)) return ZipUtil.getSingleEntry(entry, zipStream);
					break;
					case MOBILE_SYSTEM_INFO_JSON:
					if (entryName.equals(MOBILE_V1_SI_JSON) || entryName.equals(MOBILE_V2_SI_JSON))
						return ZipUtil.getSingleEntry(entry, zipStream);
					break;
					case BENCHMARK_RUN:
					switch (entryName)
					{
						case LEGACY_RESULT_XML:
						return ZipUtil.getSingleEntry(entry, zipStream);
						case LEGACY_RESULT_XML_LOWER_CASE:
						return ZipUtil.getSingleEntry(entry, zipStream);
						case ARIELLE_XML:
						return ZipUtil.getSingleEntry(entry, zipStream);
					}
					break;					
					default:
					break;
				}
			}
		} catch (Exception e) {
			// Any failure while scanning or reading an entry is wrapped with the source id, so the
			// not-found handling below runs only after a complete scan.
			throw new RuntimeException("Opening result zip " + getSourceId(), e);
		}

		String message = "Failed to read item " + type + " from zip " + getSourceId();

		if (throwIfNotfound) {
			throw new RuntimeException(message);
		} else {
			log.warn(message);
			// The empty array signals absence. ResultPackageAsRawXmlFromFiles treats zero length
			// as missing and substitutes an empty document.
			return new byte[0];
		}
	}

	@Override
	public byte[] getSystemInfoXmlBytes()
	{
		return getZipEntry(EntryType.LEGACY_SYSTEM_INFO_XML, false);
	}

	@Override
	public byte[] getMobileSystemInfoBytes()
	{
		return getZipEntry(EntryType.MOBILE_SYSTEM_INFO_JSON, false);
	}

	@Override
	public byte[] getArielleXmlBytes()
	{
		// Run XML is mandatory, so its absence throws instead of returning an empty array.
		return getZipEntry(EntryType.BENCHMARK_RUN, true);
	}
	
	@Override
	public Product getProduct()
	{
		return product;
	}

	@Override
	public void evictCaches()
	{
	}

	@Override
	public String getSourceId()
	{
		return sourceId;
	}

	@Override
	public String toString()
	{
		return "Result file " + getSourceId();
	}
}
