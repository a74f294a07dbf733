package com.nornetec.sereia.service.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.model.types.ResultType;

/**
 * Custom JSON parsing module.
 */
public class SereiaJsonDeserializeModule extends SimpleModule {

	public SereiaJsonDeserializeModule() {
	}

	@Override
	public void setupModule(SetupContext context) {
		context.setMixInAnnotations(ResultType.class, ResultTypeMixin.class);
	}

	/**
	 * Mixin that marks ResultType.getByJavaConstantName as the JSON creator of
	 * ResultType.
	 */
	static private class ResultTypeMixin {
		@JsonCreator
		static ResultType getByJavaConstantName(String javaConstantName) {
			// This body never runs. Jackson only copies the annotation onto ResultType's matching
			// static method, which does the real conversion.
			return null;
		}
	}
}
