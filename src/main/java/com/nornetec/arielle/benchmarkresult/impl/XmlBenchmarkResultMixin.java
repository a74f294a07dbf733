/*
 * Declares Jackson annotations for XML export of a BenchmarkResult. Scores are written under the
 * element name result through ScoreMapXmlExportSerializer, and the run id as benchmarkRunId. Name
 * and description keep their default property names, while the other listed getters are marked
 * ignored and left out of the XML.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.scores.Score;
import com.google.common.collect.ImmutableMap;

import java.util.List;

/**
 * {@link BenchmarkResult} extension with Jackson annotations used for exporting XML.
 */
interface XmlBenchmarkResultMixin extends BenchmarkResult {

    /**
     * Each pass key maps to a formatted name, value and unit, and the custom serializer decides
     * how the map becomes XML elements.
     */
    @Override
    @JsonProperty(value = "result")
    @JsonSerialize(using = ScoreMapXmlExportSerializer.class)
    ImmutableMap<PassResultTypeKey, FormattedNameValueUnit> getScores();

    @Override
    @JsonIgnore
    Score getScore();

    @Override
    @JsonIgnore
    String getCpu();


    @Override
    @JsonIgnore
    String getGpu();

    @Override
    @JsonProperty(value = "benchmarkRunId")
    String getBenchmarkRunId();

    /**
     * Redeclared without annotations, so name and description keep Jackson's default property
     * handling.
     */
    @Override
    String getName();

    @Override
    String getDescription();

    @Override
    @JsonIgnore
    @JsonSerialize(using = SystemInfoXmlExportSerializer.class)
    List<FormattedNameValue> getResultDetails();

    @Override
    @JsonIgnore
    List<FormattedNameValue> getGeneralInfo();

    @Override
    @JsonIgnore
    List<FormattedNameValue> getCpuInfo();

    @Override
    @JsonIgnore
    List<FormattedNameValueObject> getGpuInfo();

    @Override
    @JsonIgnore
    List<FormattedNameValue> getOpenCLs();

    @Override
    @JsonIgnore
    List<FormattedNameValue> getSettings();

    @Override
    @JsonIgnore
    String getTitle();

    @Override
    @JsonIgnore
    String getHeader();
}
