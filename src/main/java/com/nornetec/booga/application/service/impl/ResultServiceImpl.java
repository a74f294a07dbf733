/*
 * Stores benchmark results in a local data source, optionally uploading the result file first, and
 * reads them back with selected sub-scores rounded and sorted for display. Uploads run as
 * AsyncTasks that share submitData, and for DM_ANDROID a legacy XML export is uploaded as well.
 * getResults and getResultById reload the cached list from the data source, while getBestResult
 * scans the cache as last loaded. convertLegacyDatabases rebuilds each row of a version-6 SQLite
 * database as a run state, writes it to a result file and stores it through the same conversion
 * path as new results.
 */
package com.nornetec.booga.application.service.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;

import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.BenchmarkTestInfoItem;
import com.nornetec.arielle.model.BenchmarkTestVersion;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.impl.TypedWorkloadResultItem;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.model.types.TestRunType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;
import com.nornetec.booga.application.model.result.ResultsDataSource;
import com.nornetec.booga.application.service.ResultService;
import com.nornetec.booga.services.BenchmarkResultStorageUtil;
import com.nornetec.booga.util.PostFileUpload;
import com.nornetec.sereia.model.ResultJson;
import com.nornetec.sereia.model.SubScoreJson;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultServiceImpl implements ResultService {

    private static final Logger logger = LoggerFactory.getLogger(ResultServiceImpl.class);

    /**
     * Base result types whose sub-scores roundSubScores rounds to one decimal; sub-scores of every
     * other type keep their stored value.
     */
    private static ImmutableList<ResultBaseType> resultTypesToFormat = ImmutableList.of(ResultBaseType.GT_1, ResultBaseType.GT_2, ResultBaseType.PHYSICS_TEST, ResultBaseType.DEMO,
	    ResultBaseType.PHYSICS0_TEST, ResultBaseType.PHYSICS1_TEST, ResultBaseType.PHYSICS2_TEST);

    private final ResultsDataSource resultsDataSource;
    private final Context context;
    private final Product product;
    /**
     * Date-ordered cache, filled in the constructor and replaced on each getResults call;
     * getBestResult reads it without reloading.
     */
    private List<BenchmarkResultDbEntry> results;

    public ResultServiceImpl(Context context, Product product) {
        this.context = context;
        this.product = product;
	// The data source must exist before the cache is loaded on the next line, so constructing the
	// service already reads the database.
	resultsDataSource = new ResultsDataSource(context);
        results = resultsDataSource.getAllResults(ResultsDataSource.ORDER_BY_DATE);
    }

    /**
     * A RuntimeException from any row, such as a parse error, is logged and swallowed; rows
     * exported before it stay stored but the legacy database is not deleted, so a later call would
     * export them again.
     */
    @Override
    public void convertLegacyDatabases() {
        try {
            logger.info("trying to convert legacy database");
            convert3DMarkAndroidDbVer6();
        } catch (RuntimeException e) {
            logger.error("failed to convert database", e);
        }
    }
    
    /**
     * Converts only when the file is readable and the schema version is exactly 6; any other
     * version is closed and left on disk.
     */
    private void convert3DMarkAndroidDbVer6() {
        String dbName = "3dmark_local_results.db";
        File dbFile = context.getDatabasePath(dbName);
        if (dbFile.canRead()) {
        	SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        	try {
        	if (db.getVersion() == 6) {
        		// The loop reads positions 0 to 12 by index and exportToNewFormat depends on those
        		// same positions, so this order must not change.
        		String[] columns = new String[] {
        		        "id",
        		        "score",
        		        "graphics_score",
        		        "physics_score",
        		        "demo_fps",
        		        "gt1_fps",
        		        "gt2_fps",
        		        "physics_fps",
        		        "androidversion",
        		        "date",
        		        "default_settings",
        		        "benchmark_test",
        		        "test_version",
        		        "json"
        		};
        		Cursor rs = db.query("results", columns, null, null, null, null, null);
        		try {
        		if (rs.moveToFirst()) {
        			do {
        			    // values[i] holds column i as a string, e.g. values[11] is benchmark_test
        			    // and values[12] is test_version.
        			    String[] values = new String[13];
        			    values[0] = rs.getString(0);
        			    values[1] = rs.getString(1);
        			    values[2] = rs.getString(2);
                                    values[3] = rs.getString(3);
                                    values[4] = rs.getString(4);
                                    values[5] = rs.getString(5);
                                    values[6] = rs.getString(6);
                                    values[7] = rs.getString(7);
                                    values[8] = rs.getString(8);
                                    values[9] = rs.getString(9);
                                    values[10] = rs.getString(10);
                                    values[11] = rs.getString(11);
                                    values[12] = rs.getString(12);
                                    // Builds a space-separated copy of the row for the log line
                                    // only.
                                    String output = "";
                                    for (String value : values) {
                                        output += " " + value;
                                    }
                                    logger.info("exporting db row {}", output);
                                    exportToNewFormat(values);
        			} while(rs.moveToNext());
        		}
        		} finally {
        		    rs.close();
        		}
        		// Closed before deleteDatabase removes the file; this point is only reached when
        		// every row was exported without an exception, and a failed delete is only logged.
        		db.close();
        		if (!context.deleteDatabase(dbName)) {
        			logger.error("failed to delete database after export to new schema");
        		}
        	} else {
        	    logger.info("database version is {}, exiting", db.getVersion());
        	    db.close();
        	}
        	} finally {
        	    // Covers the exception path, where the database is still open; on the normal paths
        	    // it was already closed above.
        	    if (db.isOpen()) {
        	        db.close();
        	    }
        	}
        } else {
            logger.info("could not read database {}", dbName);
        }
    }
    
    /**
     * Maps one legacy row into a run state. Indices 4 to 7 are the demo, GT1, GT2 and physics fps;
     * 1 to 3 the overall, graphics and physics scores; 8 the Android version; 9 the date in epoch
     * milliseconds; 10 the default-settings flag, where 1 means true; 11 and 12 the test name and
     * version. The run state is written to a new result file and converted like a fresh result,
     * then the row's own metadata overwrites what convertBenchmarkResult filled in. A non-numeric
     * score or date throws NumberFormatException.
     */
    void exportToNewFormat(String[] row) {
        TestAndPresetType testAndPreset = TestAndPresetType.getByCamelCaseName(row[11]);
        BenchmarkTestVersion testVersion = new BenchmarkTestVersion(testAndPreset, new Version(row[12]));
        BenchmarkTestInfoItem testInfo = new BenchmarkTestInfoItem(testVersion, TestRunType.EXPLICIT);

        // The product is fixed to DM_ANDROID here, whatever product this service was built with.
        BenchmarkRunState runState = new BenchmarkRunState(Product.DM_ANDROID, testInfo);
        fillPrimaryResult(Double.parseDouble(row[4]), testAndPreset, runState, "ICE_STORM_DEMO_");
        fillPrimaryResult(Double.parseDouble(row[5]), testAndPreset, runState, "ICE_STORM_GT1_");
        fillPrimaryResult(Double.parseDouble(row[6]), testAndPreset, runState, "ICE_STORM_GT2_");
        fillPrimaryResult(Double.parseDouble(row[7]), testAndPreset, runState, "ICE_STORM_PHYSICS_");

        fillTopLevelResult(Integer.parseInt(row[1]), testAndPreset, runState, ResultBaseType.DM_SCORE);
        fillTopLevelResult(Integer.parseInt(row[2]), testAndPreset, runState, ResultBaseType.GRAPHICS_SCORE);
        fillTopLevelResult(Integer.parseInt(row[3]), testAndPreset, runState, ResultBaseType.PHYSICS_SCORE);
        
        File file = BenchmarkResultStorageUtil.createResultFile(context, runState, null, null);
        BenchmarkResultDbEntry dbEntry = convertBenchmarkResult(file);
        dbEntry.setAndroidVersion(row[8]);
        dbEntry.setUtcDate(new Instant(Long.parseLong(row[9])));
        dbEntry.setTestVersion(row[12]);
        dbEntry.setDefaultSettingsUsed(Integer.parseInt(row[10]) == 1);
        storeResult(dbEntry);
    }

    /**
     * Resolves the concrete ResultType from the test family, preset and base score kind, and
     * attaches the score to the run state itself rather than to a workload.
     */
    private void fillTopLevelResult(int score, TestAndPresetType testAndPreset, BenchmarkRunState runState, ResultBaseType resultBaseType) {
        ResultType resultType = ResultType.getByTestTypeAndPreset(testAndPreset.getBenchmarkTestFamily(), resultBaseType, testAndPreset.getPreset());
        BenchmarkResult benchmarkResult = new BenchmarkResult(-1, resultType, score);
        runState.addResult(benchmarkResult);
    }

    /**
     * Builds the set name from the prefix plus the preset name, e.g. ICE_STORM_GT1_ with a preset
     * named P gives ICE_STORM_GT1_P. The workload type must carry that same name, and valueOf
     * throws IllegalArgumentException when either constant does not exist.
     */
    private void fillPrimaryResult(double fps, TestAndPresetType testAndPreset, BenchmarkRunState runState, String fixedPartOfSet) {
        WorkloadSetTypeEnum workloadSetTypeEnum = WorkloadSetTypeEnum.valueOf(fixedPartOfSet + testAndPreset.getPreset().name());
        WorkloadType workloadType = WorkloadType.valueOf(workloadSetTypeEnum.name());
        WorkloadSet workloadSet = new WorkloadSet(workloadSetTypeEnum, runState);
        Workload workload = new Workload(workloadType, workloadSet);
        ResultBaseType resultBaseType = workloadSet.getType().getPrimaryResultBaseType();
        ResultType resultType = ResultType.getByTestTypeAndPreset(testAndPreset.getBenchmarkTestFamily(), resultBaseType, testAndPreset.getPreset());
        WorkloadResult workloadResult = new WorkloadResult(0, com.nornetec.arielle.model.Status.OK);
        workloadResult.setPrimaryResultItem(new TypedWorkloadResultItem(resultType, fps));
        workload.addResult(workloadResult);
        workloadSet.addWorkload(workload);
        runState.addSet(workloadSet);
        // The selected set types are rebuilt as a new immutable set with this type added, so the
        // four calls in exportToNewFormat leave four selected types; adding a type already present
        // changes nothing.
        ImmutableSet.Builder<WorkloadSetType> builder = ImmutableSet.builder();
        builder.addAll(runState.getSelectedWorkloadSetTypes());
        builder.add(workloadSetTypeEnum);
        runState.setSelectedWorkloadSetTypes(builder.build());
    }

    @Override
    public BenchmarkResultDbEntry submitAndStoreResult(File file, boolean allowedToSubmit) {
        if (allowedToSubmit) {
            try {
                // The product's short name is appended to the receiver address, so each product
                // posts to its own path.
                String submitUrl = LicenseManagerFactory.getLicenseManager().getLicenseInfo().useDevServices() ? SUBMIT_URL_DEV : SUBMIT_URL;
                // execute() returns at once and the upload's outcome is only logged, so storing
                // below neither waits for nor depends on it.
                new SubmitTask(file, new URI(submitUrl + product.getShortName())).execute();
                // Only this product also sends the legacy XML export.
                if (product == Product.DM_ANDROID) {
                    String legacySubmitUrl = LicenseManagerFactory.getLicenseManager().getLicenseInfo().useDevServices() ? LEGACY_SUBMIT_URL_DEV : LEGACY_SUBMIT_URL;
                    new LegacySubmitTask(file, new URI(legacySubmitUrl)).execute();
                }
            } catch (URISyntaxException e) {
                logger.error("could not create submit url", e);
            }
        }
        logger.debug("Converting result to dbentry");
        // Null when the run state has run errors; nothing is stored then and null goes back to the
        // caller.
        BenchmarkResultDbEntry dbResult = convertBenchmarkResult(file);
        if (dbResult != null) {
            dbResult = storeResult(dbResult);
            if (dbResult.getResult() != null && dbResult.getResult().getSubScores() != null) {
                // The list is copied before sorting, but the copy shares its SubScoreJson objects,
                // so rounding changes those objects themselves; both steps run only after the
                // store call.
                List<SubScoreJson> proxSubScoreJsons = new ArrayList<SubScoreJson>(dbResult.getResult().getSubScores());
                roundSubScores(proxSubScoreJsons);
                sortSubScores(proxSubScoreJsons);
                dbResult.getResult().setSubScores(proxSubScoreJsons);
            }
        } else {
            logger.error("Could not create dbentry");
        }
        return dbResult;
    }

    @Override
    public List<BenchmarkResultDbEntry> getResults() {
        // Reloads from the data source on every call, so entries stored since construction are
        // included.
        refreshResults();
        return results;
    }
    
    /**
     * Keeps the first entry with the highest overall score, since the comparison is strict; with
     * no entries, or none scoring above 0, it returns a new empty entry instead of null.
     */
    @Override
    public BenchmarkResultDbEntry getBestResult() {
    	float bestResult = 0.0f;
    	BenchmarkResultDbEntry best = new BenchmarkResultDbEntry();
    	for(BenchmarkResultDbEntry result : results) {
    		if(result.getResult().getOverallScore() > bestResult) {
    			bestResult = result.getResult().getOverallScore();
    			best = result;
    		}
    	}
    	return best;
    }

    BenchmarkResultDbEntry storeResult(BenchmarkResultDbEntry result) {
        return resultsDataSource.storeResult(result);
    }

    private void refreshResults() {
        results = resultsDataSource.getAllResults(ResultsDataSource.ORDER_BY_DATE);
    }

    /**
     * Relaxes StrictMode on the calling thread to allow everything before uploading; upload
     * failures are logged, not thrown, so the tasks' own catch blocks rarely fire.
     */
    private void submitData(File filePath, URI submitUrl) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            PostFileUpload pfu = new PostFileUpload(filePath, submitUrl);
            pfu.upload();
        } catch (Exception e) {
            logger.error("could not upload", e);
        }
    }

    /**
     * Reads the run state back from the file and returns null when it has any run error. Otherwise
     * the entry keeps the file path and the result as ResultJson, assumes default settings and
     * records the device's Android release.
     */
    private BenchmarkResultDbEntry convertBenchmarkResult(File resultFile) {
        BenchmarkRunState singleRunState = BenchmarkResultStorageUtil.readBenchmarkRunState(resultFile);
        BenchmarkResultDbEntry entry = null;

        if (singleRunState.getRunErrors().size() > 0) {
            logger.debug("Result contains errors, cannot convert");
        } else {
            entry = new BenchmarkResultDbEntry();
            entry.setResultFilePath(resultFile.getPath());
            logger.debug("BenchmarkRunState is is: " + singleRunState.toString());
            ResultJson resultJson = ResultJson.of(singleRunState);
            logger.debug("Result json is: " + resultJson.toString());
            entry.setResult(resultJson);
            entry.setDefaultSettingsUsed(true);

            // Any run with at least one test info item gets test version 1.2; with none, the
            // version stays unset.
            for (BenchmarkTestInfoItem benchmarkTestInfoItem : singleRunState.getBenchmarkTestInfoItems()) {
                entry.setTestVersion("1.2");
            }

            String apiVersion = android.os.Build.VERSION.RELEASE;
            entry.setAndroidVersion(apiVersion);
        }
        return entry;
    }

    private void sortSubScores(List<SubScoreJson> proxSubScoreJsons) {
        Collections.sort(proxSubScoreJsons, new SubScoreComparator());
    }

    /**
     * Rounds to one decimal, halves going up: 59.96 becomes round(599.6) = 600, giving 60.0, and
     * 12.34 becomes 123, giving 12.3.
     */
    private double formatFpsValue(double fpsValue) {
        return Math.round(fpsValue * 10.0) / 10.0;
    }

    /**
     * Changes each matching SubScoreJson in place and ignores a null list; every sub-score needs a
     * non-null result type, or the lookup below throws.
     */
    private void roundSubScores(List<SubScoreJson> proxSubScoreJsons) {
        if (proxSubScoreJsons != null) {

            for (SubScoreJson proxSubScoreJson : proxSubScoreJsons) {
                if (resultTypesToFormat.contains(proxSubScoreJson.getResultType().getResultBaseType())) {
                    double roundedValue = formatFpsValue(proxSubScoreJson.getScore());
                    proxSubScoreJson.setScore(roundedValue);
                }
            }

        }
    }

    /**
     * Reloads and scans every entry, so among entries with the same id the last one wins; a null
     * id never matches. The match is rounded and sorted in place, which also changes the entry
     * inside the refreshed cache.
     */
    @Override
    public BenchmarkResultDbEntry getResultById(long id) {
        BenchmarkResultDbEntry res = null;
        for (BenchmarkResultDbEntry dbResult : getResults()) {
            if (new Long(id).equals(dbResult.getId())) {
                if (dbResult.getResult() != null && dbResult.getResult().getSubScores() != null) {
                    roundSubScores(dbResult.getResult().getSubScores());
                    sortSubScores(dbResult.getResult().getSubScores());
                }
                res = dbResult;
            }
        }
        return res;
    }

    /**
     * Uploads the result file unchanged on a background thread; it is an inner class so it can
     * reach the service's submitData.
     */
    public class SubmitTask extends AsyncTask<Void, Void, Void> {
        private final File filePath;
        private final URI submitUrl;

        public SubmitTask(File filePath, URI submitUrl) {
            this.filePath = filePath;
            this.submitUrl = submitUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                logger.debug("submitting result on background thread");
                submitData(filePath, submitUrl);
            } catch (Exception e) {
                logger.error("error submitting result", e);
            }
            return null;
        }
    }

    /**
     * Uploads a legacy XML export instead of the file itself. The temp file is deleted after the
     * upload attempt, but stays on disk when the export reports failure or throws.
     */
    public class LegacySubmitTask extends AsyncTask<Void, Void, Void> {
        private final File filePath;
        private final URI submitUrl;

        public LegacySubmitTask(File filePath, URI submitUrl) {
            this.filePath = filePath;
            this.submitUrl = submitUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                logger.debug("submitting result on background thread");
                File temp = File.createTempFile("nornetec", "xml");
                if (!BenchmarkResultStorageUtil.exportLegacyResultXmlIntoFile(filePath, temp)) {
                    logger.error("could not write to temp file");
                } else {
                    submitData(temp, submitUrl);
                    temp.delete();
                }
            } catch (Exception e) {
                logger.error("error submitting result", e);
            }
            return null;
        }
    }

    /**
     * Orders overall scores first, the rest by result type order.
     */
    class SubScoreComparator implements Comparator<SubScoreJson> {

        /**
         * The rank is the result type's position in its enum's declaration order.
         */
        private int getRank(SubScoreJson item) {
            return item.getResultType().ordinal();
        }

        /**
         * Non-overall pairs, and pairs of overall scores, subtract ranks: ordinals 7 and 3 give 4,
         * so the ordinal-3 item sorts first. A null on either side counts as equal.
         */
        @Override
        public int compare(SubScoreJson lhs, SubScoreJson rhs) {
            int result;

            if (lhs == null || rhs == null)
                result = 0;
            else {

                ResultLevelType lhScoreLevel = lhs.getResultType().getResultBaseType().getScoreLevel();
                ResultLevelType rdScoreLevel = rhs.getResultType().getResultBaseType().getScoreLevel();

                if (lhScoreLevel == ResultLevelType.OVERALL && rdScoreLevel != ResultLevelType.OVERALL) {
                    result = -1;
                } else if (rdScoreLevel == ResultLevelType.OVERALL && lhScoreLevel != ResultLevelType.OVERALL) {
                    result = 1;
                } else {

                    result = getRank(lhs) - getRank(rhs);
                }
            }
            return result;
        }
    }
}
