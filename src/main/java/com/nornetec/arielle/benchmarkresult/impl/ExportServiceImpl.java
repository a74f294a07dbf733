/*
 * Turns result packages into benchmark result models through BenchmarkResultService, then emits
 * them as one of two formats. For HTML, each model is serialized to JSON with the HTML mapper,
 * injected into a template, and zipped with support files. For XML, models are split per pass,
 * converted to trees with the XML mapper, flattened into key/value maps, and written as one result
 * row each. A failure on one package becomes an error placeholder rather than stopping the run,
 * and that failure is kept in the errors map that getErrors reports for the latest export call.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.benchmarkresult.BenchmarkResult;
import com.nornetec.arielle.benchmarkresult.BenchmarkResultService;
import com.nornetec.arielle.benchmarkresult.ExportService;
import com.nornetec.arielle.model.PassResultTypeKey;
import com.nornetec.arielle.model.testdb.TestDb;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.resultpackage.ResultPackageAsModels;
import com.nornetec.arielle.resultpackage.ResultPackageFactory;
import com.nornetec.arielle.resultpackage.impl.ResultPackageFactoryImpl;
import com.nornetec.arielle.util.FlatKey;
import com.nornetec.arielle.util.JsonFlattener;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.arielle.util.ResourceUtil;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.arielle.util.ZipUtil;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.ByteSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ExportServiceImpl implements ExportService {

    private static final Logger log = LoggerFactory.getLogger(ExportServiceImpl.class);

    /**
     * Shared by every instance; only the legacy string-based exportAsHtml builds packages through
     * it.
     */
    private static final ResultPackageFactory resultPackageFactory = new ResultPackageFactoryImpl();

    /**
     * Used by getExportHtml; the static block below gives it the HTML module.
     */
    static final ObjectMapper htmlJsonMapper = JsonUtil.getCommonMapper();
    /**
     * Used by convertExportModelsToMaps; the static block below gives it the XML module and the
     * inclusion rule.
     */
    static final ObjectMapper xmlJsonMapper = JsonUtil.getCommonMapper();

    private static final BenchmarkResultService BENCHMARK_RESULT_SERVICE =
            new BenchmarkResultServiceImpl();

    static
    {
        htmlJsonMapper.registerModule(new HtmlExportJacksonModule());
        xmlJsonMapper.registerModule(new XmlExportJacksonModule());
        // NON_DEFAULT leaves out properties holding default values, so they yield no flattened key
        // and no XML element.
        xmlJsonMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
    }

    /**
     * Replaced wholesale at the end of every getExportModels call, so it only describes the most
     * recent export; it is empty before the first one.
     */
    private ImmutableMap<ResultPackageAsModels, String> errors = ImmutableMap.of();

    /**
     * Read only by the legacy exportAsHtml, where it is handed to the package factory; the no-arg
     * constructor leaves it UNKNOWN.
     */
    @Deprecated
    private final Product product;

    public ExportServiceImpl() {
        this.product = Product.UNKNOWN;
    }

    @Deprecated
    public ExportServiceImpl(Product product) {
        this.product = product;
    }

    @Override
    @Deprecated
    public byte[] exportAsHtml(String siXml, String mobileSiJson, String resultXml) {
        // Wraps the raw inputs into a single package; mobileSiJson is encoded as UTF-8 bytes, so a
        // null here throws NullPointerException before any export starts.
        final ResultPackageAsModels resultPackage = resultPackageFactory.getPackage(
                siXml, mobileSiJson.getBytes(Charsets.UTF_8), resultXml,
                product, "legacy export api"
        );
        // A null config makes the list-based overload fall back to HTML_DEFAULTS.
        return exportAsHtml(ImmutableList.of(resultPackage), null);
    }

    @Override
    public byte[] exportAsHtml(ImmutableList<ResultPackageAsModels> resultPackages,
            BenchmarkResultConfig config) {

        // Any non-null config passed by the caller is used unchanged.
        final ImmutableList<BenchmarkResult> models = getExportModels(resultPackages,
                                                                      config == null ?
                                                                              BenchmarkResultConfig.HTML_DEFAULTS :
                                                                              config
        );

        return exportAsHtmlZip(models);
    }

    /**
     * Yields exactly one model per package, in input order, because a failed package still
     * contributes a placeholder model; the HTML report and XML rows therefore line up with the
     * input list.
     */
    private ImmutableList<BenchmarkResult> getExportModels(
            ImmutableList<ResultPackageAsModels> resultPackages, BenchmarkResultConfig config) {
        final ImmutableList.Builder<BenchmarkResult> exportModels = new ImmutableList.Builder<>();
        final ImmutableMap.Builder<ResultPackageAsModels, String> errorModels = new ImmutableMap.Builder<>();

        for (ResultPackageAsModels resultPackage : resultPackages) {
            log.info("Parsing " + resultPackage.getSourceId());

            BenchmarkResult exportModel;
            // Any exception from loading test families, extracting, or evicting caches lands in
            // the catch. In that case, evictCaches is only reached after a successful extraction.
            try {
                ImmutableSet<BenchmarkTestFamily> families = resultPackage.getBenchmarkRunState().
                        getBenchmarkTestFamilies();
                TestDb.load(families);

                exportModel = BENCHMARK_RESULT_SERVICE.extractBenchmarkResult(
                        resultPackage, config
                );

                resultPackage.evictCaches();
            } catch (Exception e) {
                // The message has no space after the colon, e.g. source "run7.zip" with message
                // "bad pass" gives "Failed to export result file run7.zip:bad pass"; a null
                // exception message appears as "null".
                String message = "Failed to export result file " + resultPackage.getSourceId() + ":"
                        + e.getMessage();
                log.error(message, e);

                exportModel = new BenchmarkResultImpl();
                exportModel.setError(message);

                errorModels.put(resultPackage, message);
            }
            exportModels.add(exportModel);
        }

        // Overwrites errors from earlier calls even when this run had none.
        errors = errorModels.build();

        return exportModels.build();
    }

    @Override
    public byte[] exportAsXml(ImmutableList<ResultPackageAsModels> resultPackages,
            BenchmarkResultConfig config) {

        final ImmutableList<ImmutableMap<FlatKey, Object>> maps
                = exportAsMaps(resultPackages, config);

        return exportMapsToXml(maps);
    }

    private ImmutableList<ImmutableMap<FlatKey, Object>> exportAsMaps(
            ImmutableList<ResultPackageAsModels> resultPackages, BenchmarkResultConfig config) {

        // Unlike the HTML path, a null config here falls back to XML_DEFAULTS.
        final ImmutableList<BenchmarkResult> models = getExportModels(resultPackages,
                                                                      config == null ?
                                                                              BenchmarkResultConfig.XML_DEFAULTS :
                                                                              config
        );

        // split models with multiple passes to multiple models for preset result maps with
        // multiple passes
        ImmutableList.Builder<BenchmarkResult> modelBuilder = ImmutableList.builder();
        // Score keys with pass indices 0, 1, 0 give passes {0, 1} in first-seen order and two
        // models, copyWithOnlyPass(0) then copyWithOnlyPass(1). This leaves each row with a single
        // pass, the shape ScoreMapXmlExportSerializer demands. A model without scores is kept as
        // is.
        for (BenchmarkResult model : models) {
            Set<Integer> passes = new LinkedHashSet<>();
            for (PassResultTypeKey passResultTypeKey : model.getScores().keySet()) {
                passes.add(passResultTypeKey.getPassIndex());
            }
            if (passes.isEmpty()) {
                modelBuilder.add(model);
            } else {
                // copyOf keeps the LinkedHashSet's first-seen order, so the split rows follow the
                // order in which passes appear among the score keys.
                for (Integer pass : ImmutableSet.copyOf(passes)) {
                    modelBuilder.add(model.copyWithOnlyPass(pass));
                }
            }
        }

        return convertExportModelsToMaps(modelBuilder.build());
    }

    private ImmutableList<ImmutableMap<FlatKey, Object>> convertExportModelsToMaps(
            ImmutableList<BenchmarkResult> models) {

        ImmutableList.Builder<ImmutableMap<FlatKey, Object>> maps = new ImmutableList.Builder<>();

        // Each model is turned into a JSON tree with the XML mapper and then flattened. If that
        // throws, the row becomes a single error_message entry, so the output list still has one
        // map per model.
        for (BenchmarkResult model : models) {
            ImmutableMap<FlatKey, Object> map;

            try {
                JsonNode jsonNode = xmlJsonMapper.valueToTree(model);
                map = JsonFlattener.getMap(jsonNode);
            } catch (Exception e) {
                String message = "Failed to export data:\n" + e.getMessage() + "\ndata:\n" + model;
                log.error(message, e);
                map = ImmutableMap.of(new FlatKey(ImmutableList.of("error_message")), message);
            }

            maps.add(map);
        }

        return maps.build();
    }

    private byte[] exportMapsToXml(ImmutableList<ImmutableMap<FlatKey, Object>> maps) {
        log.info("Exporting " + maps.size() + " rows to XML.");

        // The document is built as benchmark > results > result, with one result element per map.
        final Document doc = XmlUtil.newDocument();

        Element root = XmlUtil.addElement(doc, "benchmark");
        Element resultsElem = XmlUtil.addElement(root, "results");

        for (ImmutableMap<FlatKey, Object> map : maps) {
            Element resultElem = XmlUtil.addElement(resultsElem, "result");

            try {
                // If addMap throws partway through, the value elements already appended stay in
                // this result and the error_message element follows them.
                addMap(resultElem, map);
            } catch (Exception e) {
                Element errorElem = XmlUtil.addElement(resultElem, "error_message");
                String message = "Failed to export data:\n" + e.getMessage() + "\ndata:\n" + map;
                log.error(message, e);
                errorElem.setTextContent(message);
            }
        }

        // if there is only one or no result element in results, we have to add an empty element
        // here so MS Excel is able to map further "result" elements into multiple rows
        // (otherwise, only the first result node would be mapped to one row and any other results
        // wouldn't be loaded but the whole xml file would still be loaded)
        if (XmlUtil.getElementChildren(resultsElem).size() <= 1) {
            // Reached with zero or one row: zero maps leave just this empty result, one map gives
            // two result children, and two or more skip this block.
            Element resultElement = XmlUtil.addElement(resultsElem, "result");
            XmlUtil.addComment(
                    resultElement,
                    "Empty results element to give Excel a hint that there can be multiple "
                            + "result rows\n"
                            + "and element names should be treated as column labels."
            );
        }

        log.info("Generating XML.");
        // Serializes the whole DOM in memory; the caller gets the bytes, not a stream.
        return XmlUtil.documentToByteArray(doc);
    }

    @Override
    public ImmutableMap<ResultPackageAsModels, String> getErrors() {
        // Keyed by the package that failed, with the same message stored on its placeholder model;
        // it is filled by both HTML and XML exports.
        return errors;
    }

    /**
     * Each flat key becomes a child element named by getXmlKey, with the value's toString as text,
     * in the map's iteration order. A null value throws here and is handled by the caller's catch.
     */
    private void addMap(final Element resultElem, final ImmutableMap<FlatKey, Object> map) {
        for (Map.Entry<FlatKey, Object> e : map.entrySet()) {
            final Element valueElem = XmlUtil.addElement(resultElem, e.getKey().getXmlKey());
            XmlUtil.addText(valueElem, e.getValue().toString());
        }
    }

    /**
     * Exports benchmark result model as a standalone HTML report, which is wrapped in a ZIP file.
     */
    private byte[] exportAsHtmlZip(ImmutableList<BenchmarkResult> benchmarkResults) {
        try {
            return createReportZip(benchmarkResults);
        } catch (IOException e) {
            // Wraps the checked IOException so that exportAsHtml can keep a signature without
            // checked exceptions.
            throw new RuntimeException("Could not create the report ZIP!", e);
        }
    }

    /**
     * Returns the contents of the index.html file with {@code ${jsonData}} replaced by the JSON
     * representation of the given benchmark result model.
     */
    static byte[] getExportHtml(BenchmarkResult benchmarkResult) {
        // The template is read from the classpath next to this class on every call.
        String htmlTemplate = ResourceUtil.getResourceUtf8String(ExportServiceImpl.class, "index.html");

        String exportJsonModelAsString = JsonUtil.serializeObjectToPrettyJsonString(
                htmlJsonMapper, benchmarkResult);
        // Logs the full JSON document at info level for every report.
        log.info(exportJsonModelAsString);

        // String.replace substitutes every literal occurrence of the placeholder; it does not
        // treat the placeholder as a regex.
        String modifiedHtml = htmlTemplate.replace("${jsonData}", exportJsonModelAsString);

        return modifiedHtml.getBytes(Charsets.UTF_8);
    }

    /**
     * ZIPs the generated HTML pages together with the support files listed in
     * {@code ExportConstants.HTML_SUPPORT_FILE_PATHS}.
     */
    private byte[] createReportZip(ImmutableList<BenchmarkResult> benchmarkResults) throws IOException {
        // 16384 is only the initial buffer size; the stream grows as the ZIP gets larger.
        final ByteArrayOutputStream bout = new ByteArrayOutputStream(16384);
        try (
                final ZipOutputStream zout = new ZipOutputStream(bout)
        ) {
            // Level 9 is the strongest Deflater compression.
            zout.setLevel(9);
            int index = 1;
            for (BenchmarkResult benchmarkResult : benchmarkResults) {
                byte[] finalizedHtml = getExportHtml(benchmarkResult);
                String entryName;
                // Entries are named index.html, index_2.html, index_3.html and so on; no entry is
                // named index_1.html. An empty list produces a ZIP holding only the support files.
                if (index > 1) {
                    entryName = String.format(Locale.ROOT, "index_%s.html", index);
                } else {
                    entryName = "index.html";
                }
                ZipUtil.writeEntry(zout, entryName, ByteSource.wrap(finalizedHtml));
                index++;
            }
            // Support files are written after the reports, and each resource path is reused as its
            // entry name inside the ZIP.
            for (String zipEntryName : ExportConstants.HTML_SUPPORT_FILE_PATHS) {
                ByteSource byteSource = ResourceUtil.getByteSource(ExportServiceImpl.class, zipEntryName);
                ZipUtil.writeEntry(zout, zipEntryName, byteSource);
            }
        }
        // Read only after try-with-resources has closed zout, because closing writes the ZIP
        // central directory; bytes taken inside the block would be an incomplete archive.
        return bout.toByteArray();
    }
}
