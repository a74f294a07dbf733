/*
 * Declares how benchmark results are submitted and stored, listed, looked up by id and migrated
 * from legacy databases, along with the receiver addresses used for uploads.
 */
package com.nornetec.booga.application.service;

import com.nornetec.booga.application.model.BenchmarkResultDbEntry;

import java.io.File;
import java.util.List;

public interface ResultService {

	public BenchmarkResultDbEntry submitAndStoreResult(File resultFile, boolean allowedToSubmit);
	public List<BenchmarkResultDbEntry> getResults();
	public BenchmarkResultDbEntry getBestResult();

    public void convertLegacyDatabases();
    public BenchmarkResultDbEntry getResultById(long id);
    
    /**
     * The implementation treats this as a prefix and appends the product's short name, so the
     * trailing slash keeps the name a separate path segment; the _DEV variant is used when the
     * license info asks for dev services.
     */
    public final static String SUBMIT_URL = "http://www.results.example/receiver/";
    public final static String SUBMIT_URL_DEV = "http://results-dev.example/receiver/";
    /**
     * The legacy addresses are used as they stand, with no product suffix, and only for uploads of
     * the legacy XML export.
     */
    public final static String LEGACY_SUBMIT_URL = "http://www.scores.example/dibbs/receiver/dma";
    public final static String LEGACY_SUBMIT_URL_DEV = "http://scores-dev.example/dibbs/receiver/dma";
}
