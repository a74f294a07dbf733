/*
 * Exercises the licence check and the run building that depends on it. The manager from
 * LicenseManagerFactory receives keys, and BenchmarkRunStateBuilder fills a run from
 * ClasspathBenchmarkTestDefRepository, refusing a custom preset under the basic licence. The
 * helpers build a run with one test for a chosen preset and then complement it with default
 * workload sets and settings. A third test writes a workload set template through the shared
 * Jackson mapper and reads it back.
 */
package com.nornetec.arielle.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.license.model.LicenseInfo;
import com.nornetec.arielle.license.model.LicenseInfoImpl;
import com.nornetec.arielle.license.model.LicenseType;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.structure.WorkloadSetTemplate;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.BenchmarkTestKey;
import com.nornetec.arielle.model.types.InfoItemType;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.util.BenchmarkRunStateBuilder;
import com.nornetec.arielle.util.JsonUtil;

import org.junit.Test;

public class LicenseManagerTest {

    /**
     * Builds a run for the product with a single explicitly chosen test: the given preset of the
     * family at version 1.4, the same version the template test queries the repository for.
     */
    private static BenchmarkRunState slingShotRun(Preset preset) {
        BenchmarkTestVersion version = new BenchmarkTestVersion(
                TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, preset), new Version("1.4"));
        return new BenchmarkRunState(Product.DM_ANDROID, new BenchmarkTestInfoItem(version, TestRunType.EXPLICIT));
    }

    /**
     * Default workload sets are added before complementBenchmarkRunState runs, and both calls use
     * one repository instance and the same runDemo flag.
     */
    private static void complement(BenchmarkRunState run, boolean runDemo) {
        ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
        BenchmarkRunStateBuilder.addDefaultWorkloadSets(run, repository, runDemo);
        // The 4 and the two path strings are fixed for every caller, so runs built here differ
        // only in preset and runDemo.
        BenchmarkRunStateBuilder.complementBenchmarkRunState(run, repository, runDemo, 4, "file:///dlc", "/scratch");
    }

    /**
     * No checksum secret ships, so a key of the right form (from key.txt or a run's LICENSE_KEY)
     * still leaves the free licence, and the run builder refuses a custom run.
     */
    @Test
    public void registeredKeyLeavesFreeLicenceAndCustomRunIsRefused() {
        LicenseManager manager = LicenseManagerFactory.getLicenseManager();
        manager.registerLicenseKey("DMA-PRO1-AC2MN-PQRST-UVWXY-Z3479");
        // A string that does not have the key form is registered too, so neither a well-formed key
        // nor a malformed one moves the licence off the empty one.
        manager.registerLicenseKey("not a key");

        LicenseInfo info = manager.getLicenseInfo();
        // assertSame rather than assertEquals: the info must be the shared EMPTY_LICENSE_INFO
        // constant itself, not an equal copy.
        assertSame(LicenseInfoImpl.EMPTY_LICENSE_INFO, info);
        assertEquals(LicenseType.BASIC, info.getLicenseType());
        assertFalse(info.isCustomRunAllowed());
        // The basic licence still allows network use; custom runs are what it refuses.
        assertTrue(info.isNetworkUseAllowed());

        // The refusal is raised while the run is complemented with runDemo true. The message is
        // matched only by its prefix, so the text after it may vary.
        try {
            complement(slingShotRun(Preset.CUSTOM), true);
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not swallow it when the run is wrongly allowed.
            fail("custom run allowed under the free licence");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("License does not allow running a custom test"));
        }
    }

    /**
     * A standard preset is built from the product DB: one workload per set with its settings, the
     * demo left out on request, and the free licence's empty key hash in the application info.
     */
    @Test
    public void standardPresetIsBuiltFromProductDb() {
        BenchmarkRunState run = slingShotRun(Preset.ES_31);
        // With runDemo false, the count of 3 covers only the workloads of the preset's own sets.
        complement(run, false);

        assertEquals(3, run.getWorkloadCount());
        Workload first = run.findByIndex(0);
        assertEquals(WorkloadType.SLING_SHOT_GT1_ES_31, first.getType());
        assertEquals("SLING_SHOT_GT1_J", first.getSettingByType(SettingType.FPS_RESULT_TYPE).getStringValue());
        assertEquals("slingshot-android-data", first.getSettingByType(SettingType.DLC_NAME).getStringValue());
        assertEquals("", first.getSettingByType(SettingType.WRITE_SET_XML_PATH).getStringValue());
        assertEquals(0, first.getSettingByType(SettingType.FPS_LOG_INTERVAL).getIntValue());
        assertEquals("", run.getApplicationInfo().getInfoItem(InfoItemType.UPGRADE_KEY).getValue());
    }

    /**
     * A workload set template written as JSON reads back with its type, workloads and settings.
     */
    @Test
    public void workloadSetTemplateReadsBackFromItsJson() throws Exception {
        // The first template found for the product, version 1.4 and preset is used; get(0) needs
        // the repository to return at least one.
        WorkloadSetTemplate set = new ClasspathBenchmarkTestDefRepository().findWorkloadSetRuns(new BenchmarkTestKey(
                Product.DM_ANDROID, new Version("1.4"), TestAndPresetType.get(BenchmarkTestFamily.SLING_SHOT, Preset.ES_31))).get(0);
        ObjectMapper mapper = JsonUtil.getCommonMapper();
        // Writing and reading use the same mapper from JsonUtil, so any difference comes from the
        // template's own JSON mapping and not from two configurations.
        WorkloadSetTemplate back = mapper.readValue(mapper.writeValueAsString(set), WorkloadSetTemplate.class);

        assertEquals(set.getType(), back.getType());
        assertEquals(set.getWorkloads().get(0).getType(), back.getWorkloads().get(0).getType());
        // Local settings are compared with equals, so the settings type's own equality decides
        // whether they match.
        assertEquals(set.getWorkloads().get(0).getLocalSettings(), back.getWorkloads().get(0).getLocalSettings());
    }
}
