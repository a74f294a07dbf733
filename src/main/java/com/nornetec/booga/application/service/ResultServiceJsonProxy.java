/*
 * Exposes a ResultService to a WebView's JavaScript, turning results into JSON strings with the
 * shared Jackson mapper. Failures never reach the script: a missing result or a serialization
 * error yields the string {} and is logged where it comes from a failure.
 */
package com.nornetec.booga.application.service;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy exposing result data as JSON to JavaScript.
 */
public class ResultServiceJsonProxy {
	
	private static final ObjectMapper mapper = JsonUtil.getCommonMapper();
	private static final Logger logger = LoggerFactory.getLogger(ResultServiceJsonProxy.class);

	private ResultService resultService;

	public ResultServiceJsonProxy(ResultService resultService) {
		this.resultService = resultService;
	}

	/**
	 * The int id from JavaScript widens to the long the service expects; both a null result and a
	 * JSON error return {}, so the caller cannot tell them apart.
	 */
	@JavascriptInterface
	public String findResultById(int id) {
		BenchmarkResultDbEntry result = resultService.getResultById(id);
		if (result != null) {
			try {
				return mapper.writeValueAsString(result);
			} catch (JsonProcessingException e) {
				logger.error("could not write json", e);
			}
		}
		return "{}";
	}
	
	public BenchmarkResultDbEntry findResult(int id) {
		return resultService.getResultById(id);
	}

	/**
	 * A successful call returns a JSON array of entries, but a failure returns the object {}, so
	 * scripts should handle both shapes.
	 */
	@JavascriptInterface
	public String getResults() {
		String value;
		try {
			value = mapper.writeValueAsString(resultService.getResults());
			logger.info("All results: {}", value);
		} catch (JsonProcessingException e) {
			logger.error("failed to write results as json", e);
			value = "{}";
		}
		return value;
	}
	
}
