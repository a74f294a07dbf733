package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;

/**
 * Mix-ins that shape the model for the XML export. They are registered only on the XML mapper.
 */
final class XmlExportJacksonModule extends SimpleModule {
    private static final long serialVersionUID = 5186430712096127719L;

    public XmlExportJacksonModule() {
        super(XmlExportJacksonModule.class.getSimpleName(), new Version(1, 0, 0, "", "", ""));
        // Score map keys are written as their export names.
        addKeySerializer(PassResultTypeKey.class, new PassResultTypeKeyXmlExportSerializer());
    }

    @Override
    public void setupModule(SetupContext context) {
        super.setupModule(context);
        context.setMixInAnnotations(BenchmarkResult.class, XmlBenchmarkResultMixin.class);
    }
}
