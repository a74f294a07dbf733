package com.nornetec.arielle.resultpackage;

import com.nornetec.arielle.model.types.Product;

/**
 * What every view of a result package has: its product, where it came from, and caches it can drop.
 */
public interface BaseResultPackage
{
	Product getProduct();

	/**
	 * Drops parsed data, which is read again on next use.
	 */
	void evictCaches();

	/**
	 * Identifies the package's source, for example its file path.
	 */
	String getSourceId();
}
