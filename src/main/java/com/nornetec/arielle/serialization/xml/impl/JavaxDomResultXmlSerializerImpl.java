/*
 * Implements ResultSerializer with the DOM API: whole benchmark runs go to and from a Document,
 * while workload sets, single workload results and settings lists go to and from elements or
 * strings. Whole-run writing validates the model and checks the product before building the tree.
 * Whole-run reading first determines and checks the product, then fills a new BenchmarkRunState
 * section by section; the strict variant validates the finished state. The per-section classes in
 * this package do the element work.
 */
package com.nornetec.arielle.serialization.xml.impl;

import static com.nornetec.arielle.serialization.xml.impl.BmRunXmlConstants.*;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.InstalledWorkload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.serialization.ResultSerializer;
import com.nornetec.arielle.serialization.SerializationException;
import com.nornetec.arielle.util.XmlUtil;
import com.nornetec.arielle.validation.ArielleModelValidatorService;
import com.nornetec.arielle.validation.impl.ArielleModelValidatorServiceImpl;
import com.nornetec.arielle.validation.model.ArielleValidationError;
import com.nornetec.arielle.validation.model.ValidationResult;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Named
public final class JavaxDomResultXmlSerializerImpl implements ResultSerializer {

    private static final Logger log = LoggerFactory.getLogger(JavaxDomResultXmlSerializerImpl.class);

    // Products supported for JavaxDomResultXmlSerializer creation
    public static final ImmutableSet<Product> SUPPORTED_PRODUCTS = ImmutableSet.of(
      Product.PCMARK_8, Product.DM_ANDROID, Product.PCM_ANDROID, Product.DM
    );

    @Inject
    private final ArielleModelValidatorService validatorService;

    public JavaxDomResultXmlSerializerImpl() {
        validatorService = new ArielleModelValidatorServiceImpl();
    }

    /**
     * Rejects a null product with NullPointerException and any product outside SUPPORTED_PRODUCTS
     * with IllegalArgumentException; both whole-run serializing and deserializing go through it.
     */
    private static void checkProductSupport(Product product) {
      Preconditions.checkNotNull(product);

      // Only allow creation of JavaxDomResultXmlSerializer for supported products.
      if(!SUPPORTED_PRODUCTS.contains(product)) {
        throw new IllegalArgumentException("Cannot initialize serializer for unsupported product: " + product.getName());
      }
    }

  @Override
  public ImmutableSet<Product> getSupportedProducts() {
    return SUPPORTED_PRODUCTS;
  }

  @Override
    public Document serializeDocument(BenchmarkRunState benchmarkRunState) {

        // Validation runs before the product check, so an invalid model fails with
        // ArielleValidationError even when its product is also unsupported; either failure happens
        // before any document is built.
        ValidationResult validationResult = validatorService.getResult(benchmarkRunState);
        if(validationResult.hasErrors()) {
            throw new ArielleValidationError(
                validationResult,
                "Strictly refusing to serialize invalid Arielle model. " +
                "Never create invalid benchmark run XML anywhere! " +
                "Having internal model in invalid state is ok. "
            );
        }

        checkProductSupport(benchmarkRunState.getProduct());
        return DocumentSerializer.serializeDocumentInternal(benchmarkRunState);
    }

    @Override
    public BenchmarkRunState deserializeDocumentInvalid(Document document) {
        return deserializeDocumentInternal(document);
    }

    @Override
    public BenchmarkRunState deserializeDocument(Document document) {
        BenchmarkRunState benchmarkRunState = deserializeDocumentInternal(document);

        ValidationResult validationResult = validatorService.getResult(benchmarkRunState);
        if(validationResult.hasErrors()) {
            throw new ArielleValidationError(
                validationResult,
                "Arielle model deserialized from XML is invalid. " +
                "Is this legacy XML and you forgot to apply QuirksMode to XML before parsing?"
            );
        }

        return benchmarkRunState;
    }

    private BenchmarkRunState deserializeDocumentInternal(Document document) {

        // The product comes first because BenchmarkRunState is constructed with it and test info
        // parsing takes it; an unsupported product stops the read here.
        Product product = parseAndDetermineProduct(document);
        BenchmarkRunState bmRunState = new BenchmarkRunState(product);

        bmRunState.setApplicationInfo(ApplicationInfoDeserializer.deserializeApplicationInfo(document));

        final Element testInfoNode = XmlUtil.findSingleChildElement(
            XmlUtil.getRootElement(document, NODE_BENCHMARK),
            NODE_TEST_INFO
        );

        // test_info is only checked for presence, because the test info parts below are read from
        // the whole document; a document lacking it fails with SerializationException before those
        // parts are read.
        if (testInfoNode == null) {
          throw new SerializationException(ERROR_DESERIALIZATION + ": No tag " + NODE_TEST_INFO +
              " found for " + NODE_BENCHMARK);
        }

        ImmutableList<BenchmarkTestInfoItem> benchmarkTestInfoItems =
          TestInfoDeserializer.deserializeBenchmarkTestInfo(document, product);

        // Each collection is stored only when non-empty, so an absent section leaves whatever
        // value the new BenchmarkRunState starts with.
        if (!benchmarkTestInfoItems.isEmpty()) {
          bmRunState.setBenchmarkTestInfoItems(benchmarkTestInfoItems);
        }

        ImmutableSet<WorkloadSetType> workloadSetTypes = TestInfoDeserializer.deserializeWorkloadSetType(document);

        if (!workloadSetTypes.isEmpty()) {
          bmRunState.setSelectedWorkloadSetTypes(workloadSetTypes);
        }

        ImmutableSet<InstalledWorkload> installedWorkloads = TestInfoDeserializer.deserializeInstalledWorkloads(document);

        if (!installedWorkloads.isEmpty()) {
          bmRunState.setInstalledWorkloads(installedWorkloads);
        }

        // WorkloadSetDeserializer receives the state as filled so far, with product, application
        // info, test info items, selected set types and installed workloads already set; moving
        // those assignments below this call changes what it receives.
        ImmutableList<WorkloadSet> sets = WorkloadSetDeserializer.deserializeWorkloadSets(bmRunState, document);
        if(!sets.isEmpty()) {
          bmRunState.setSets(sets);
        }

        ImmutableList<BenchmarkResult> results = BenchmarkResultsSerializer.deserializeBenchmarkResults(document);
        if(!results.isEmpty()) {
          bmRunState.setResults(results);
        }

        ImmutableList<ConcreteSetting> settings = SettingsSerializer.deserializeSettings(document);
        if(!settings.isEmpty()) {
          bmRunState.setSettings(settings);
        }

        // Run errors and execution state are set even when absent from the XML, as an empty list
        // and INVALID_STATE respectively.
        bmRunState.setRunErrors(BenchmarkRunErrorsSerializer.deserializeRunErrors(document));
        bmRunState.setBmRunExecutionState(BmRunExecutionStateSerializer.deserializeBmRunExecutionState(document));

      return bmRunState;
    }

    private Product parseAndDetermineProduct(Document document) {
        Element productNode = XmlUtil.findSingleChildElement(
          XmlUtil.getRootElement(document, NODE_BENCHMARK),
          NODE_PRODUCT
        );

        Product parsedProduct;

        // A missing product element maps to Product.UNKNOWN, which is not one of the four
        // supported products, so checkProductSupport rejects it with IllegalArgumentException.
        if(productNode == null) {
            parsedProduct = Product.UNKNOWN;
        } else {
            parsedProduct = Product.tryParseProductByShortName(productNode.getTextContent());
        }

        // Validations
        checkProductSupport(parsedProduct);

        return parsedProduct;
    }

  @Override
  public WorkloadSet deserializeWorkloadSet(Element workloadSetXml) {
    try {
      // There is no enclosing run state here, so null is passed where the whole-document path
      // passes the state under construction.
      return WorkloadSetDeserializer.deserializeWorkloadSet(null, workloadSetXml);
    } catch (RuntimeException e) {
      // The failing element is logged as XML text, and then the same exception is rethrown
      // unchanged.
      log.error("Could not deserialize {}", XmlUtil.documentToString(workloadSetXml), e);
      throw e;
    }
  }

  @Override
  public Element serializeWorkloadSet(WorkloadSet workloadSet) {
    Document doc = XmlUtil.newDocument();
    // The set's element becomes the root of a fresh document, so the returned element belongs to
    // that document and must be imported or adopted before it is inserted into another DOM
    // document.
    doc.appendChild(WorkloadSetSerializer.serializeWorkloadSet(doc, workloadSet));
    return doc.getDocumentElement();
  }

  @Override
  public String serializeWorkloadResult(WorkloadResult result) {
    Document doc = XmlUtil.newDocument();
    doc.appendChild(WorkloadsSerializer.serializeResult(doc,result));
    return XmlUtil.documentToString(doc);
  }

  @Override
  public List<ConcreteSetting> deserializeSettingsXml(String settingsXml) {
    final Document document = XmlUtil.stringToDocument(settingsXml);
    final Element settingsNode = document.getDocumentElement();
    // Only a root named "settings", the same text as NODE_SETTINGS, is parsed; any other root
    // yields an empty list rather than an error, unlike deserializeWorkloadResult.
    return settingsNode != null && settingsNode.getNodeName().equals("settings") ?
        SettingsSerializer.deserializeSettings(settingsNode) :
        ImmutableList.of();
  }

  @Override
  public WorkloadResult deserializeWorkloadResult(String xmlString) {
    final Document document = XmlUtil.stringToDocument(xmlString);
    final Element resultNode = document.getDocumentElement();
    // A root other than result, such as a settings document, is refused with
    // IllegalArgumentException.
    if (resultNode == null || !resultNode.getNodeName().equals(NODE_RESULT))
      throw new IllegalArgumentException("could not read xml as a workload result");
    return ResultsDeserializer.deserializeWorkloadResult(resultNode);
  }

  @Override
  public String serializeSettings(List<ConcreteSetting> settings) {
    Document doc = XmlUtil.newDocument();
    doc.appendChild(SettingsSerializer.serializeSettings(doc, settings));
    return XmlUtil.documentToString(doc);
  }

}
