/*
 * Process-wide entry point holding the current TestDbImpl snapshot in a volatile field. load
 * builds a new snapshot from the current one plus the requested families via TestDbLoader and
 * swaps the reference, so readers see a complete immutable snapshot, old or new. The query methods
 * delegate to whichever snapshot is current when they are called, and clear resets it to the empty
 * one.
 */
package com.nornetec.arielle.model.testdb;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.ResultTypeNew;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TestDb {

	private final static Logger log = LoggerFactory.getLogger(TestDb.class);

	/**
	 * Starts as the empty snapshot, so queries before any load find nothing instead of failing on
	 * null.
	 */
	static volatile TestDbImpl testDbImpl = TestDbLoader.EMPTY;

    public static void load(Collection<BenchmarkTestFamily> tests) {
		TestDbImpl oldTestDbImpl = testDbImpl;
    	// Fast path without the lock: if every requested family is already loaded, nothing is
    	// rebuilt; an empty request takes this path.
    	if (oldTestDbImpl != null && oldTestDbImpl.getLoadedBenchmarkTestFamilies().containsAll(tests)) {
			log.debug("Data for required items already loaded " + tests + ". Ignoring load request.");
		} else {
			// Loads are serialized on the class lock, and the loader reads the current snapshot
			// inside it, so each new snapshot extends the latest one.
			synchronized (TestDb.class) {
			    long nanosAtStart = System.nanoTime();
                TestDbImpl newTestDbImpl = new TestDbLoader(testDbImpl, tests).getIndices();
				testDbImpl = newTestDbImpl;
                long msUsed = TimeUnit.MILLISECONDS.convert(System.nanoTime() - nanosAtStart, TimeUnit.NANOSECONDS);
                log.trace("TestDb loader used {}ms", msUsed);
            }
		}
    }

    /**
     * Synchronized on the same class lock as load, so a clear cannot interleave with a rebuild.
     */
    public static synchronized void clear() {
		log.warn("TestDB cleared! Only use this feature in tests!");
		testDbImpl = TestDbLoader.EMPTY;
	}


	/**
	 * Loads all benchmark tests into TestDb.
	 */
    public static void loadAllBenchmarkTests() {
        load(ImmutableSet.copyOf(BenchmarkTestFamily.values()));
    }

	public static void load(BenchmarkTestFamily single) {
        load(ImmutableSet.of(single));
	}


    //
    // Methods that use the TestDbImpl Object
    //

    public static ImmutableSet<TestAndPresetType> getTestAndPresetTypes(ResultType key) {
        return testDbImpl.getTestAndPresetTypes(key);
    }

    public static ResultTypeNew getResultTypeByJavaConstantName(String javaConstantName) {
        return testDbImpl.getResultTypeByJavaConstantName(javaConstantName);
    }

	public static ResultTypeNew findResultTypeByJavaConstantName(String javaConstantName) {
		return testDbImpl.findResultTypeByJavaConstantName(javaConstantName);
	}

    public static ImmutableSet<BenchmarkTestFamily> getLoadedBenchmarkTestFamilies() {
        return testDbImpl.getLoadedBenchmarkTestFamilies();
    }

	/**
	 * Looks up the new type by the legacy constant's name, throwing IllegalArgumentException if
	 * its family has not been loaded.
	 */
	public static ResultTypeNew getResultTypeByLegacy(ResultType resultType) {
		return testDbImpl.getResultTypeByJavaConstantName(resultType.name());
	}

	public static ImmutableCollection<ResultTypeNew> getResultTypes() {
		return testDbImpl.getResultTypes();
	}

	public static int testTypesSize() {
		return testDbImpl.testTypesSize();
	}

	public static int resultTypesSize() {
		return testDbImpl.resultTypesSize();
	}

    public static ImmutableSet<TestAndPresetType> getTestAndPresetTypes() {
        return testDbImpl.getTestAndPresetTypes();
    }
}
