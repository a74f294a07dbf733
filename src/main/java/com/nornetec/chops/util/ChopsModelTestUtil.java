/*
 * Builds fixed in-memory model fixtures (chunks, DLC manifests, product manifests, a versions
 * container and setting templates), along with JSON strings that spell out the same data. The
 * chunk constants feed the file lists, the file lists feed the DLC manifests, and the DLC
 * manifests feed the product manifest that getChopsVersions wraps. The manifests returned by the
 * builders are new objects on every call, but they share the constant chunk lists. The only state
 * that changes is versionUniqueCounter, which generateVersion advances to hand out distinct
 * versions.
 */
package com.nornetec.chops.util;

import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.structure.BooleanValue;
import com.nornetec.arielle.model.structure.IntegerValue;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.structure.TextValue;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsFile;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class ChopsModelTestUtil
{
	/**
	 * Lowercase hex, identical to the first chunk hash in every JSON string below; testChunk
	 * carries it.
	 */
	public static final String TEST_CHUNK_HASH = "e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc";

	/**
	 * Expected JSON for getTestDlcManifest: file1 holds the single chunk of length 31, and file2
	 * holds four chunks ordered chunk2, chunk, chunk, chunk2 (lengths 33, 31, 31, 33). File hash
	 * and checksum are null, and the flag, localization and chained lists are empty. The key holds
	 * dlcKeyA's name and 1.2.6 written as six-digit fields.
	 */
	public static final String DLC_JSON_STRING =
			"{\n" + "  \"key\" : \"dlcA_000001_000002_000006_000000_______\",\n" + "  \"flags\" : [ ],\n" +
			"  \"chopsFiles\" : [ {\n" + "    \"path\" : \"file1\",\n" + "    \"hash\" : null,\n" +
			"    \"chunks\" : [ {\n" + "      \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"      \"length\" : 31,\n" + "      \"compressedLength\" : 31\n" + "    } ],\n" +
			"    \"checksum\" : null\n" + "  }, {\n" + "    \"path\" : \"file2\",\n" + "    \"hash\" : null,\n" +
			"    \"chunks\" : [ {\n" + "      \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n" +
			"      \"length\" : 33,\n" + "      \"compressedLength\" : 33\n" + "    }, {\n" +
			"      \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"      \"length\" : 31,\n" + "      \"compressedLength\" : 31\n" + "    }, {\n" +
			"      \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"      \"length\" : 31,\n" + "      \"compressedLength\" : 31\n" + "    }, {\n" +
			"      \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n" +
			"      \"length\" : 33,\n" + "      \"compressedLength\" : 33\n" + "    } ],\n" +
			"    \"checksum\" : null\n" + "  } ],\n" + "  \"localizations\" : [ ],\n" + "  \"chainedDlcs\" : [ ]\n" +
			"}";

	/**
	 * Expected JSON for getTestProductManifest: the key holds 1.2.3.1246s64 as six-digit fields
	 * plus s64, and dlcA (1.2.6) and dlcB (1.3.6) each hold the same two files as DLC_JSON_STRING.
	 * changeNotes is an empty string and chainedDlcs is empty.
	 */
	public static final String PRODUCT_MANIFEST_JSON_STRING =
			"{\n" + "  \"key\" : \"product-test-000001_000002_000003_001246____s64\",\n" + "  \"dlcs\" : [ {\n" +
			"    \"key\" : \"dlcA_000001_000002_000006_000000_______\",\n" + "    \"flags\" : [ ],\n" +
			"    \"chopsFiles\" : [ {\n" + "      \"path\" : \"file1\",\n" + "      \"hash\" : null,\n" +
			"      \"chunks\" : [ {\n" + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"        \"length\" : 31,\n" + "        \"compressedLength\" : 31\n" + "      } ],\n" +
			"      \"checksum\" : null\n" + "    }, {\n" + "      \"path\" : \"file2\",\n" +
			"      \"hash\" : null,\n" + "      \"chunks\" : [ {\n" + "        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n" +
			"        \"length\" : 33,\n" + "        \"compressedLength\" : 33\n" + "      }, {\n" +
			"        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"        \"length\" : 31,\n" + "        \"compressedLength\" : 31\n" + "      }, {\n" +
			"        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"        \"length\" : 31,\n" + "        \"compressedLength\" : 31\n" + "      }, {\n" +
			"        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n" +
			"        \"length\" : 33,\n" + "        \"compressedLength\" : 33\n" + "      } ],\n" +
			"      \"checksum\" : null\n" + "    } ],\n" + "    \"localizations\" : [ ],\n" +
			"    \"chainedDlcs\" : [ ]\n" + "  }, {\n" + "    \"key\" : \"dlcB_000001_000003_000006_000000_______\",\n" +
			"    \"flags\" : [ ],\n" + "    \"chopsFiles\" : [ {\n" + "      \"path\" : \"file1\",\n" +
			"      \"hash\" : null,\n" + "      \"chunks\" : [ {\n" + "        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"        \"length\" : 31,\n" + "        \"compressedLength\" : 31\n" + "      } ],\n" +
			"      \"checksum\" : null\n" + "    }, {\n" + "      \"path\" : \"file2\",\n" +
			"      \"hash\" : null,\n" + "      \"chunks\" : [ {\n" + "        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n" +
			"        \"length\" : 33,\n" + "        \"compressedLength\" : 33\n" + "      }, {\n" +
			"        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"        \"length\" : 31,\n" + "        \"compressedLength\" : 31\n" + "      }, {\n" +
			"        \"hash\" : \"e333341d99fac1a5b0e795176cc707e0e2f8856327c9dc015ebb90b7b8cb12fc\",\n" +
			"        \"length\" : 31,\n" + "        \"compressedLength\" : 31\n" + "      }, {\n" +
			"        \"hash\" : \"868ca13b51c6dd26d1e1cf2c8d0852dcd43c628cab2eedd83e90660ed0a66e0a\",\n" +
			"        \"length\" : 33,\n" + "        \"compressedLength\" : 33\n" + "      } ],\n" +
			"      \"checksum\" : null\n" + "    } ],\n" + "    \"localizations\" : [ ],\n" +
			"    \"chainedDlcs\" : [ ]\n" + "  } ],\n" + "  \"chainedDlcs\" : [ ],\n" +
			"  \"changeNotes\" : \"\"\n" + "}";

	/**
	 * Expected JSON for getChopsVersions: one manifest under product key test. Unlike
	 * PRODUCT_MANIFEST_JSON_STRING, its DLC entries carry no chopsFiles field.
	 */
	public static final String VERSIONS_JSON_STRING =
			"{\n" + "  \"key\" : {\n" + "    \"product\" : \"test\"\n" + "  },\n" + "  \"manifests\" : [ {\n" +
			"    \"key\" : \"product-test-000001_000002_000003_001246____s64\",\n" + "    \"dlcs\" : [ {\n" +
			"      \"key\" : \"dlcA_000001_000002_000006_000000_______\",\n" + "      \"flags\" : [ ],\n" +
			"      \"localizations\" : [ ],\n" + "      \"chainedDlcs\" : [ ]\n" + "    }, {\n" +
			"      \"key\" : \"dlcB_000001_000003_000006_000000_______\",\n" + "      \"flags\" : [ ],\n" +
			"      \"localizations\" : [ ],\n" + "      \"chainedDlcs\" : [ ]\n" + "    } ],\n" +
			"    \"chainedDlcs\" : [ ],\n" + "    \"changeNotes\" : \"\"\n" + "  } ]\n" + "}";

	/**
	 * 31 characters counting the trailing newline, which matches the length 31 and
	 * compressedLength 31 in the JSON strings.
	 */
	public static final String testChunkContent = "This is an official test chunk\n";
	/**
	 * Both lengths are taken from the content string while the hash is a fixed literal, so editing
	 * testChunkContent would change the lengths but not the hash or the JSON strings.
	 */
	public static final DisembodiedChunk testChunk =
			new DisembodiedChunk(TEST_CHUNK_HASH, testChunkContent.length(), testChunkContent.length());

	/**
	 * Chunk list of file1 in every DLC built here.
	 */
	public static final ImmutableList<DisembodiedChunk> TEST_FILE_1_CHUNKS = ImmutableList.of(testChunk);

	/**
	 * 33 characters: the first content plus " 2", matching length 33 in the JSON.
	 */
	public static final String testChunk2Content = "This is an official test chunk 2\n";
	/**
	 * Lowercased so it equals the lowercase hash in the JSON strings; Locale.ROOT keeps the
	 * conversion independent of the default locale.
	 */
	public static final String TEST_CHUNK2_HASH = "868CA13B51C6DD26D1E1CF2C8D0852DCD43C628CAB2EEDD83E90660ED0A66E0A".toLowerCase(Locale.ROOT);
	public static final DisembodiedChunk testChunk2 =
			new DisembodiedChunk(TEST_CHUNK2_HASH, testChunk2Content.length(), testChunk2Content.length());
	/**
	 * file2 repeats chunks, so its four entries hold only two distinct hashes; its total length is
	 * 33+31+31+33 = 128.
	 */
	public static final ImmutableList<DisembodiedChunk> TEST_FILE_2_CHUNKS = ImmutableList.of(testChunk2, testChunk, testChunk, testChunk2);

	public static final ChopsDlcKey dlcKeyA = new ChopsDlcKey("dlcA", new Version("1.2.6"));

	public static final ChopsDlcKey dlcKeyB = new ChopsDlcKey("dlcB", new Version("1.3.6"));

	/**
	 * dlcIceStorm is the key of getTestIceStormDlcManifest; none of the icestorm keys appear in
	 * the product manifests.
	 */
	public static final ChopsDlcKey dlcIceStorm = new ChopsDlcKey("icestorm", new Version("1.0.0"));

	public static final ChopsDlcKey dlcIceStormExtreme = new ChopsDlcKey("icestormX", new Version("1.0.1"));

	public static final ChopsDlcKey dlcIceStormUnlimited = new ChopsDlcKey("icestormU", new Version("1.0.2"));

	/**
	 * Binding keys carry only the DLC name, no version.
	 */
	public static final ChopsDlcToProductBindingKey dlcProductBindingKeyA = new ChopsDlcToProductBindingKey("dlcA");

	public static final ChopsDlcToProductBindingKey dlcProductBindingKeyB = new ChopsDlcToProductBindingKey("dlcB");

	/**
	 * Four-part version with a suffix; the JSON key writes it as 000001_000002_000003_001246
	 * followed by s64.
	 */
	public final static Version testProductVersion = new Version("1.2.3.1246s64");

	/**
	 * Shared instance used by getTestDlcsManifest and getTestManifestNoFiles; the
	 * getTestProductManifest overloads build their own key from their version argument.
	 */
	public static final ChopsProductManifestKey testChopsProductManifestKey = new ChopsProductManifestKey(Product.TEST, testProductVersion);

	/**
	 * Keyed by product only, with no version.
	 */
	public static final ChopsVersionsKey testVersionsKey = new ChopsVersionsKey(Product.TEST);

	/**
	 * Wraps a freshly built getTestProductManifest(), so each call yields an independent container
	 * with one manifest at testProductVersion.
	 */
	public static ChopsVersions getChopsVersions()
	{
		ChopsVersions versions = new ChopsVersions(testVersionsKey);
		versions.putManifest(getTestProductManifest());

		return versions;
	}

	/**
	 * Same DLC content as getTestProductManifest(), but it reuses the shared
	 * testChopsProductManifestKey instead of building a new key; dlcB is built inline with the
	 * same files as dlcA.
	 */
	public static ChopsProductManifest getTestDlcsManifest()
	{
		ChopsProductManifest product = new ChopsProductManifest(testChopsProductManifestKey);
		product.setDlcs(ImmutableList.of(getTestDlcManifest(), new ChopsDlcManifest<>(dlcKeyB,
				ImmutableList.of(new ChopsFile("file1", TEST_FILE_1_CHUNKS), new ChopsFile("file2", TEST_FILE_2_CHUNKS)))));

		return product;
	}

	/**
	 * Delegates with testProductVersion, the version written in PRODUCT_MANIFEST_JSON_STRING.
	 */
	public static ChopsProductManifest getTestProductManifest()
	{
		return getTestProductManifest(testProductVersion);
	}

	/**
	 * Builds DLCs A then B in a fixed order for any version, for example one from generateVersion,
	 * so tests can make several manifests with identical content.
	 */
	public static ChopsProductManifest getTestProductManifest(Version version)
	{
		ChopsProductManifest product = new ChopsProductManifest(new ChopsProductManifestKey(Product.TEST, version));
		product.setDlcs(ImmutableList.of(getTestDlcManifest(), new ChopsDlcManifest<DisembodiedChunk>(dlcKeyB,
				ImmutableList.of(new ChopsFile("file1", TEST_FILE_1_CHUNKS), new ChopsFile("file2", TEST_FILE_2_CHUNKS)))));

		return product;
	}

	public static ChopsProductManifest getTestProductManifestWithoutDlcs()
	{
		return getTestProductManifestWithoutDlcs(testProductVersion);
	}

	/**
	 * setDlcs is never called, so the DLC list is whatever the ChopsProductManifest constructor
	 * leaves.
	 */
	public static ChopsProductManifest getTestProductManifestWithoutDlcs(Version version)
	{
		ChopsProductManifest product = new ChopsProductManifest(new ChopsProductManifestKey(Product.TEST, version));

		return product;
	}

	/**
	 * Key dlcKeyA with file1 and file2; DLC_JSON_STRING describes this object, and the product
	 * builders reuse it as their first DLC.
	 */
	public static ChopsDlcManifest<DisembodiedChunk> getTestDlcManifest()
	{
		return new ChopsDlcManifest<>(dlcKeyA,
				ImmutableList.of(new ChopsFile("file1", TEST_FILE_1_CHUNKS), new ChopsFile("file2", TEST_FILE_2_CHUNKS)));
	}

	/**
	 * Same files as getTestDlcManifest plus two Properties that share the keys locale and color
	 * but differ in values (Color vs Colour); the other list arguments are empty.
	 */
	public static ChopsDlcManifest<DisembodiedChunk> getTestDlcManifestWithTestsAndLocalizations()
	{
		Properties enUs = new Properties();
		Properties enUk = new Properties();

		enUs.setProperty("locale", "en_US");
		enUs.setProperty("color", "Color");
		enUk.setProperty("locale", "en_UK");
		enUk.setProperty("color", "Colour");

		return new ChopsDlcManifest<>(dlcKeyA,
				ImmutableList.of(new ChopsFile("file1", TEST_FILE_1_CHUNKS), new ChopsFile("file2", TEST_FILE_2_CHUNKS)), ImmutableList.of(),
				ImmutableList.<Properties>of(enUs, enUk), ImmutableList.of());
	}

	/**
	 * Key dlcIceStorm with every list argument empty.
	 */
	public static ChopsDlcManifest<DisembodiedChunk> getTestIceStormDlcManifest()
	{
		return new ChopsDlcManifest<DisembodiedChunk>(dlcIceStorm, ImmutableList.of(), ImmutableList.of(), ImmutableList.of(),
				ImmutableList.of());
	}

	/**
	 * Builds the default template set. The immutable argument is applied to every value, so one
	 * flag makes the whole set fixed or editable, and LinkedHashSet keeps the listed order.
	 * Integer values are bounded 0 to Integer.MAX_VALUE; the only non-zero integer defaults are
	 * width 1280 and fixed fps 10. THREAD_COUNT is the only entry classified
	 * DEPENDS_ON_HW_INTERNAL.
	 */
	private static Set<SettingTemplate> createIceStormBaseSettings(boolean immutable)
	{
		return Sets.newLinkedHashSet(Lists.newArrayList( //
		new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.CONFIG_XML_PATH, new TextValue("", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.BLOOM, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.DEPTH_FOG, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.MOTION_BLUR, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.TRILINEAR_FILTERING, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.QUALITY_TEXTURES, new BooleanValue(false, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.QUALITY_POST_PROCESSING, new BooleanValue(false, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.CULLING_ENABLED, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.DRAWING_ENABLED, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.FORCE_SINGLE_THREAD, new BooleanValue(false, immutable)), //
				new SettingTemplate(SettingClassifier.DEPENDS_ON_HW_INTERNAL, SettingType.THREAD_COUNT,
						new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.LOOPING, new BooleanValue(false, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.WATERMARK, new TextValue("", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.LICENSE_KEY, new TextValue("", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.RENDERING_RESOLUTION_WIDTH,
						new IntegerValue(1280, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.LOOP_COUNT, new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.LOADING_SCREEN_ENABLED, new BooleanValue(true, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.EGL_MSAA, new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.EGL_COLOR_BPP, new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.EGL_DEPTH_BPP, new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.FIRST_FRAME, new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.FRAME_COUNT, new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.OFFSCREEN_MODE, new BooleanValue(false, immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.FIXED_FPS, new IntegerValue(10, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.WRITE_BENCHMARK_RUN_XML_PATH, new TextValue("", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.WRITE_SET_XML_PATH, new TextValue("", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.IMAGE_DUMP_PATH, new TextValue("", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.FPS_LOG_INTERVAL,
						new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.IMAGE_DUMP_TIMES,
						new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.TIMELINE_FIXED_FPS,
						new IntegerValue(0, immutable, 0, Integer.MAX_VALUE)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.DATA_FILE_PATH_1,
						new TextValue("3DMark/data0001.dat", immutable)), //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.DATA_FILE_PATH_2,
						new TextValue("3DMark/data0002.dat", immutable)) //
		));
	}

	/**
	 * Starts from one mutable CONFIG_XML_PATH template holding configPath, then applies the
	 * overrides; with no overrides the result has just that entry.
	 */
	private static Set<SettingTemplate> createIceStormPerformanceCustomSettings(String configPath, SettingTemplate... overrides)
	{
		Set<SettingTemplate> s = Sets.newLinkedHashSet(Lists.newArrayList( //
				new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.CONFIG_XML_PATH, new TextValue(configPath, false)) //
		));

		// Set.addAll keeps an existing equal element, so removing first makes each override's own
		// instance the one stored, placed after the base entry. Which templates count as equal is
		// decided by SettingTemplate.equals.
		s.removeAll(Arrays.asList(overrides));
		s.addAll(Arrays.asList(overrides));

		return s;
	}

	private static Set<SettingTemplate> createIceStormExtremeCustomSettings()
	{
		// Mutable values, so tests can change any setting of this set.
		Set<SettingTemplate> s = createIceStormBaseSettings(false);
		// Set.add leaves the set unchanged if SettingTemplate.equals matches this against the base
		// entry built from the same arguments.
		s.add(new SettingTemplate(SettingClassifier.CONSTANT_FOR_WORKLOAD, SettingType.CONFIG_XML_PATH, new TextValue("", false)));

		return s;
	}

	/**
	 * DLCs built from a key alone, in order A then B, with no file lists passed; the raw
	 * ChopsDlcManifest type skips generic checking of the chunk type.
	 */
	public static ChopsProductManifest getTestManifestNoFiles()
	{
		ChopsProductManifest product = new ChopsProductManifest(testChopsProductManifestKey);
		product.setDlcs(ImmutableList.of(new ChopsDlcManifest(dlcKeyA), new ChopsDlcManifest(dlcKeyB)));

		return product;
	}

	/**
	 * Seeded from the clock at class initialization and advanced by one per generateVersion call,
	 * so successive calls get distinct counter values.
	 */
	static long versionUniqueCounter = System.currentTimeMillis();

	/**
	 * Synchronized on the class so two callers cannot read the same counter value before it is
	 * incremented.
	 */
	public synchronized static Version generateVersion()
	{
		// Splits the digits of a millisecond counter into version components
		String millis = Long.toString(versionUniqueCounter++);
		// Example: counter 1234567890123 gives "1.1234.5678.90123". The substrings need at least 8
		// digits or they throw StringIndexOutOfBoundsException; a current millisecond value has
		// 13.
		String versionString = "1." + millis.substring(0, 4) + "." + millis.substring(4, 8) + "." + millis.substring(8);
		return new Version(versionString);
	}
}
