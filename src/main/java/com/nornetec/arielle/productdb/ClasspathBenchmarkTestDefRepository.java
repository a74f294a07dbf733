/*
 * Reads benchmark test and DLC definitions from JSON resources in a /productdb/<product short
 * name>/<major>.<minor> folder, found through a loader class. The path helpers build a resource
 * name, readResourceAs opens and deserializes it, and get then fills in each preset's
 * TestAndPresetType before returning the test. findWorkloadSetRuns and findPresetRuns go through
 * get and pick the preset that matches the key. loadFullDb scans the classpath for productdb/
 * resources and feeds each file back through the same lookups into a ProductDb.
 */
package com.nornetec.arielle.productdb;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BenchmarkTest;
import com.nornetec.arielle.model.structure.PresetTemplate;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.reflect.ClassPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads data from JSON files on classpath.
 */
public class ClasspathBenchmarkTestDefRepository implements BenchmarkTestDefRepository {
  /**
   * Every JSON resource is looked up through this class, so the files must be visible to its class
   * loader.
   */
  private Class<?> loaderClass;

  private static final Logger logger = LoggerFactory.getLogger(ClasspathBenchmarkTestDefRepository.class);

  /**
   * Defaults to this class, so resources come from the class loader that loaded this repository.
   */
  public ClasspathBenchmarkTestDefRepository() {
    this(ClasspathBenchmarkTestDefRepository.class);
  }

  public ClasspathBenchmarkTestDefRepository(final Class<?> loaderClass) {
    this.loaderClass = loaderClass;
  }

  @Override
  public BenchmarkTest get(final BenchmarkTestKey benchmarkTestKey) {
    final String resource = this.getTestResourcePath(benchmarkTestKey);
    final BenchmarkTest benchmarkTestTemplate = this.readResourceAs(resource, BenchmarkTest.class);

    // The JSON gives each preset only its type, so the combined TestAndPresetType is derived here
    // from the test's family; ProductDbEntry later keys templates by this value.
    for(final PresetTemplate presetTemplate : benchmarkTestTemplate.getPresetTemplates()){
      presetTemplate.setTestAndPresetType(TestAndPresetType.get(benchmarkTestTemplate.getBenchmarkTestFamily(),presetTemplate.getType()));
    }
    return benchmarkTestTemplate;
  }

  @Override
  public ImmutableList<DlcDefinition> findDlcDefinitions(final ProductVersionKey productVersionKey) {
    final String resource = getDlcDefinitionResourcePath(productVersionKey);
    final DlcDefinition[] definitions = this.readResourceAs(resource, DlcDefinition[].class);
    return ImmutableList.copyOf(definitions);
  }

  /**
   * A missing resource throws IllegalArgumentException. The finally block closes the stream even
   * when deserialization throws, and a failed close is only logged, so it never replaces the
   * result or the original exception.
   */
  private <T> T readResourceAs(final String resource, final Class<T> clazz) {
    final InputStream stream = this.loaderClass.getResourceAsStream(resource);
    if (stream == null) {
      throw new IllegalArgumentException("missing known product db setup for " + resource);
    }
    logger.trace("loading known product db setup from " + resource);
    try {
      return JsonUtil.deserializeOrThrow(stream, clazz);
    } finally {
      try {
        stream.close();
      } catch (IOException e) {
        logger.error("Closing stream", e);
      }
    }
  }

  @Override
  public ImmutableList<WorkloadSetTemplate> findWorkloadSetRuns(final BenchmarkTestKey benchmarkTestKey) {
    final BenchmarkTest benchmark = this.get(benchmarkTestKey);

    // A preset is picked only when the loaded file's family equals the key's family and its type
    // equals the key's preset; the first such preset wins.
    if (benchmark.getBenchmarkTestFamily() == benchmarkTestKey.getTestAndPresetType().getBenchmarkTestFamily()) {
      for (final PresetTemplate presetTemplate : benchmark.getPresetTemplates()) {
        if (presetTemplate.getType() == benchmarkTestKey.getTestAndPresetType().getPreset()) {
          return presetTemplate.getWorkloadSets();
        }
      }
    }
    // An empty list means either the family differs or no preset matched.
    return ImmutableList.of();
  }

  @Override
  public PresetTemplate findPresetRuns(final BenchmarkTestKey benchmarkTestKey) {
    final BenchmarkTest benchmark = this.get(benchmarkTestKey);

    if (benchmark.getBenchmarkTestFamily() == benchmarkTestKey.getTestAndPresetType().getBenchmarkTestFamily()) {
      for (final PresetTemplate presetTemplate : benchmark.getPresetTemplates()) {
        if (presetTemplate.getType() == benchmarkTestKey.getTestAndPresetType().getPreset()) {
          return presetTemplate;
        }
      }
    }
    // Returns null in the same cases where findWorkloadSetRuns returns an empty list, so callers
    // must check for it.
    return null;
  }

  public static String getDbFolderResourcePath(final ProductVersionKey productVersionKey) {
    // An invalid key throws IllegalArgumentException. Example: short name "abc", major 2, minor 5
    // gives "/productdb/abc/2.5"; Locale.ROOT keeps the digits ASCII.
    Preconditions.checkArgument(productVersionKey.isValid());
    Version version = productVersionKey.getVersion();
    Product product = productVersionKey.getProduct();

    return String.format(Locale.ROOT,
        "/productdb/%s/%d.%d",
        product.getShortName(),
        version.getMajor(),
        version.getMinor()
    );
  }

  public static String getDlcDefinitionResourcePath(final ProductVersionKey productVersionKey) {
    return getDbFolderResourcePath(productVersionKey) + "/dlcs.json";
  }

  public String getTestResourcePath(final BenchmarkTestKey bmTestKey) {
    String folderKey = getDbFolderResourcePath(bmTestKey.getProductVersionKey());
    TestAndPresetType testAndPresetType = bmTestKey.getTestAndPresetType();

    // Example: folder "/productdb/abc/2.5" and test short name "xyz" give
    // "/productdb/abc/2.5/xyz.json".
    return String.format(
        Locale.ROOT,
        "%s/%s.json",
        folderKey,
        testAndPresetType.getShortName());
  }

  @Override
  public ProductDb loadFullDb() {
    ProductDb db = new ProductDb();
    ClassPath classPath = null;
    // The scan uses this class's own class loader, while each matched file is then read through
    // loaderClass.
    try {
      classPath = ClassPath.from(this.getClass().getClassLoader());
    } catch (IOException e) {
      throw new RuntimeException("Loading full productdb", e);
    }
    for (final ClassPath.ResourceInfo resourceInfo : classPath.getResources()) {
      String resourcePath = resourceInfo.getResourceName();
      // ClassPath resource names carry no leading slash, hence the "productdb/" prefix here; any
      // failure is rethrown with the path, so one bad file aborts the whole load.
      if(resourcePath.startsWith("productdb/")) {
        try {
          loadProductDbResource(db, resourcePath);
        } catch (Exception e) {
         throw new RuntimeException("Loading productdb data from "+resourcePath,e);
        }
      }
    }
    return db;
  }

  private void loadProductDbResource(final ProductDb db, final String resourcePath) {
    // Only names with exactly four segments are loaded. For example, "productdb/abc/2.5/dlcs.json"
    // splits into productdb, abc, 2.5 and dlcs.json; deeper or shallower paths are skipped without
    // error.
    List<String> parts = Splitter.on("/").splitToList(resourcePath);

    if(parts.size() == 4) {
      Product product = Product.parseShortName(parts.get(1));
      Version productVersion = new Version(parts.get(2));
      String fileName = parts.get(3);
      ProductVersionKey dbKey = new ProductVersionKey(product,productVersion);
      // An unrecognized product or version folder fails the load instead of being skipped.
      if(!dbKey.isValid()) {
        throw new IllegalStateException("Could not recognize product or version "+dbKey);
      }
      // dlcs.json replaces the entry's DLC map, any other .json file is treated as a test file,
      // and non-JSON files are ignored.
      if(fileName.equals("dlcs.json")) {
        db.getOrCreateEntry(dbKey).setDlcDefinitions(findDlcDefinitions(dbKey));
      } else if(fileName.endsWith(".json")) {
        // The test name is the text before the first dot: "xyz.json" gives "xyz", and "a.b.json"
        // gives "a".
        String testName = Splitter.on(".").split(fileName).iterator().next();
        TestAndPresetType testAndPresetType = TestAndPresetType.getByShortName(testName);
        if(testAndPresetType == TestAndPresetType.UNKNOWN) {
          throw new IllegalStateException("Could not recognize test name "+testName);
        }
        // get re-reads the same file through loaderClass using the rebuilt key path. Each preset
        // goes into the shared entry, keyed by its TestAndPresetType.
        BenchmarkTest data = get(new BenchmarkTestKey(dbKey,testAndPresetType));
        for(PresetTemplate benchmarkTestRunTemplate : data.getPresetTemplates()) {
          db.getOrCreateEntry(dbKey).putBenchmarkTestRunTemplate(benchmarkTestRunTemplate);
        }
      }
    }
  }
}
