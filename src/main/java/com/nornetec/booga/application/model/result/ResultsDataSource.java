/*
 * Stores benchmark results in the local SQLite table and loads them back. Each public operation
 * opens the database through DatabaseImpl, does its work and closes it again, so no connection is
 * held between calls. storeResult turns an entry into column values, with the ResultJson
 * serialized to text, and writes the new row id back into the entry. getAllResults reads every row
 * through cursorToResult and keeps only entries that parse and whose result file still exists.
 */
package com.nornetec.booga.application.model.result;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.booga.application.model.BenchmarkResultDbEntry;
import com.nornetec.booga.model.LegacyAndroidBmTest;
import com.nornetec.sereia.model.ResultJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsDataSource {

  private static final Logger logger = LoggerFactory.getLogger(ResultsDataSource.class);
  private static final ObjectMapper mapper = JsonUtil.getCommonMapper();
  /**
   * Sort choices for getAllResults, passed on to DatabaseImpl.query.
   */
  public static int ORDER_BY_SCORE = 1;
  public static int ORDER_BY_DATE = 2;
  private static Map<LegacyAndroidBmTest, TestAndPresetType> oldToNewTestMappings = new HashMap<>();

  static {
    oldToNewTestMappings.put(LegacyAndroidBmTest.ICE_STORM_PERFORMANCE, TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.PERFORMANCE));
    oldToNewTestMappings.put(LegacyAndroidBmTest.ICE_STORM_EXTREME, TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.EXTREME));
    oldToNewTestMappings.put(LegacyAndroidBmTest.ICE_STORM_UNLIMITED, TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.UNLIMITED));
    oldToNewTestMappings.put(LegacyAndroidBmTest.ICE_STORM_PERFORMANCE_CUSTOM, TestAndPresetType.get(BenchmarkTestFamily.ICE_STORM, Preset.CUSTOM));
  }

  private ResultsSQLiteHelper dbHelper;
  private DatabaseImpl databaseImpl;

    public ResultsDataSource(Context context) {
        dbHelper = new ResultsSQLiteHelper(context);
        this.databaseImpl = new DatabaseImpl(this.dbHelper);
    }

    public ResultsDataSource(ResultsSQLiteHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.databaseImpl = new DatabaseImpl(this.dbHelper);
    }

    /**
     * Replaces the DatabaseImpl built by the constructor; later calls use the new one.
     */
    public void setDatabaseImpl(DatabaseImpl databaseImpl) {
        this.databaseImpl = databaseImpl;
    }

    public BenchmarkResultDbEntry storeResult(BenchmarkResultDbEntry benchmarkResult) {

        databaseImpl.open();

        ContentValues values = new ContentValues();
        BenchmarkResultDbEntry returnResult = benchmarkResult;

        try {
            // A failure anywhere in this block is logged and makes the method return null; this
            // includes a null ResultJson, which throws on getTestAndPresetType below. The finally
            // block closes the database either way.
            values.put(ResultsSQLiteHelper.COLUMN_SCORES, mapper.writeValueAsString(benchmarkResult.getResult()));

            // Records the Android release of the device running now, not the androidVersion field
            // of the entry.
            values.put(ResultsSQLiteHelper.COLUMN_ANDROID_VERSION, Build.VERSION.RELEASE);
            values.put(ResultsSQLiteHelper.COLUMN_RESULT_FILE_PATH, benchmarkResult.getResultFilePath());
            values.put(ResultsSQLiteHelper.COLUMN_DATE, benchmarkResult.getUtcDate().getMillis());
            values.put(ResultsSQLiteHelper.COLUMN_DEFAULT_SETTINGS, benchmarkResult.isDefaultSettingsUsed() ? 1 : 0);
            values.put(ResultsSQLiteHelper.COLUMN_BENCHMARK_TEST, benchmarkResult.getResult().getTestAndPresetType().getJavaConstantName());
            values.put(ResultsSQLiteHelper.COLUMN_TEST_VERSION, benchmarkResult.getTestVersion());
            long insertId = databaseImpl.insert(values);
            // The same instance is returned with its id filled in; since insert reports failure as
            // -1 rather than throwing, the id can be -1.
            benchmarkResult.setId(insertId);
        } catch (Exception e) {
            logger.error("could not store result", e);
            returnResult = null;
        } finally {
            databaseImpl.close();
        }

        return returnResult;
    }

    public List<BenchmarkResultDbEntry> getAllResults(int orderBy) {

        databaseImpl.open();

        List<BenchmarkResultDbEntry> results = new ArrayList<>();

        BenchmarkResultDbEntry result;

        Cursor cursor = databaseImpl.query(orderBy);

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                result = cursorToResult(cursor);
                if (result == null) {
                    logger.warn("could not read database entry as result");
                } else {
                    // Rows whose result file is gone are skipped: with three rows, one holding
                    // unparseable JSON and one pointing at a deleted file, the list holds one
                    // entry.
                    if (new File(result.getResultFilePath()).exists()) {
                        results.add(result);
                    } else {
                        logger.warn("result file {} did not exist, can not use as result", result.getResultFilePath());
                    }
                }
                cursor.moveToNext();
            }
        }
        // make sure to close the cursor
        cursor.close();

        databaseImpl.close();

        logger.info("loaded {} results from database", results.size());

        return results;
    }

    private BenchmarkResultDbEntry cursorToResult(Cursor cursor) {
        BenchmarkResultDbEntry result = null;
        try {
            result = new BenchmarkResultDbEntry();
            // Reads by position, so the indices follow the order of
            // ResultsSQLiteHelper.getAllColumns: 0 id, 1 scores, 2 result path, 3 Android version,
            // 4 date, 5 default settings and 7 test version; the benchmark test (6) and json (8)
            // columns are not read.
            result.setId(cursor.getLong(0));
            ResultJson resultJson = mapper.readValue(cursor.getString(1), ResultJson.class);
            result.setResult(resultJson);
            result.setResultFilePath((cursor.getString(2)));
            result.setAndroidVersion((cursor.getString(3)));
            result.setUtcDate((new Instant(cursor.getLong(4))));
            // Only the stored value 1 counts as true, matching storeResult, which writes 1 or 0.
            result.setDefaultSettingsUsed((cursor.getInt(5) == 1));
            result.setTestVersion((cursor.getString(7)));
        } catch (Exception e) {
            // Any failure while reading, such as JSON that does not parse, yields null, so
            // getAllResults skips the row instead of failing.
            logger.error("could not read db data as benchmark result", e);
            // reading failed
            result = null;
        }
        return result;
    }

    public ResultsSQLiteHelper getDbHelper() {
        return dbHelper;
    }
}
