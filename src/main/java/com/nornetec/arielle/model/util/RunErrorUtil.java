package com.nornetec.arielle.model.util;

import com.nornetec.arielle.model.BenchmarkRunError;

import java.util.Collection;

public class RunErrorUtil {

	/**
	 * Returns the single most relevant error only if it is a cancel, otherwise null.
	 */
	public static BenchmarkRunError findCancelError(
			Collection<BenchmarkRunError> errors) {
		BenchmarkRunError error = findSingleError(errors);
		// The null check covers an empty collection, where findSingleError returns null.
		if (error != null && error.getStatus().isCancel()) {
			return error;
		} else {
			return null;
		}
	}

	/**
	 * Prefers the first cancel error; if there is none, returns the first
	 * other error, or null when the collection is empty.
	 */
	public static BenchmarkRunError findSingleError(
			Collection<BenchmarkRunError> errors) {
		BenchmarkRunError nonCancelError = null;
		BenchmarkRunError cancelError = null;
		// A cancel wins even when it comes after other errors. Within each kind, the first in
		// iteration order wins. The collection and each error's status must be non-null.
		for (BenchmarkRunError error : errors) {
			if (error.getStatus().isCancel()) {
				if (cancelError == null) {
					cancelError = error;
				}
			} else {
				if (nonCancelError == null) {
					nonCancelError = error;
				}
			}
		}
		
		if (cancelError == null) {
			cancelError = nonCancelError;
		}
		
		return cancelError;
	}

}
