/*
 * Defines the schema of the local results database and opens it through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when its stored
 * version is below DATABASE_VERSION. The column name constants are shared with DatabaseImpl and
 * ResultsDataSource, and allColumns fixes the column order that ResultsDataSource reads by index.
 * An upgrade drops the table, so every stored result is lost.
 */
package com.nornetec.booga.application.model.result;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultsSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_RESULTS = "results";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SCORES = "scores";
    public static final String COLUMN_RESULT_FILE_PATH = "result_path";
    public static final String COLUMN_ANDROID_VERSION = "androidversion";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DEFAULT_SETTINGS = "default_settings";
    public static final String COLUMN_BENCHMARK_TEST = "benchmark_test";
    public static final String COLUMN_TEST_VERSION = "test_version";
    public static final String COLUMN_JSON = "json";

    ///////////////////////////////////////////////////////////////////
    // OBSOLETE COLUMNS:
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_DEMO_FPS = "demo_fps";
    public static final String COLUMN_GT1_FPS = "gt1_fps";
    public static final String COLUMN_GT2_FPS = "gt2_fps";
    public static final String COLUMN_PHYSICS_FPS = "physics_fps";
    public static final String COLUMN_GRAPHICS_SCORE = "graphics_score";
    public static final String COLUMN_PHYSICS_SCORE = "physics_score";
    ///////////////////////////////////////////////////////////////////

    private static final String DATABASE_NAME = "fm_local_results.db";
    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
                                                  + TABLE_RESULTS + "( "
                                                  + COLUMN_ID + " integer primary key " +
                                                  "autoincrement," +
                                                  COLUMN_SCORES + " text not null," +
                                                  COLUMN_RESULT_FILE_PATH + " text not null," +
                                                  COLUMN_ANDROID_VERSION + " varchar(15)," +
                                                  COLUMN_DATE + " long not null," +
                                                  COLUMN_DEFAULT_SETTINGS + " integer not null," +
                                                  COLUMN_BENCHMARK_TEST + " varchar(25) not null," +
                                                  COLUMN_TEST_VERSION + " varchar(15) not null," +
                                                  COLUMN_JSON + " text)";
    /**
     * Raising this number makes existing installs run onUpgrade, which drops and recreates the
     * table and discards all stored results.
     */
    private static final int DATABASE_VERSION = 2;
    private static final Logger logger = LoggerFactory.getLogger(ResultsSQLiteHelper.class);
    // must be changed when db changes
    private String[] allColumns = {COLUMN_ID, COLUMN_SCORES, COLUMN_RESULT_FILE_PATH,
                                          COLUMN_ANDROID_VERSION,
                                          COLUMN_DATE, COLUMN_DEFAULT_SETTINGS,
                                          COLUMN_BENCHMARK_TEST, COLUMN_TEST_VERSION, COLUMN_JSON};

    public ResultsSQLiteHelper(Context context) {
        // Passing a null CursorFactory uses the default cursors; the database file is created or
        // opened lazily, on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the array itself, so a caller that writes into it changes the columns of every later
     * query.
     */
    public String[] getAllColumns() {
        return allColumns;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLite does not enforce the varchar lengths, and the "long" type name gives the date
        // column numeric affinity, so epoch milliseconds are stored as integers; autoincrement ids
        // are not reused after deletion.
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a device holding version 1 logs an upgrade from 1 to 2, drops the results
        // table and recreates it empty through onCreate.
        logger.warn("Upgrading database from version " + oldVersion + " to " + newVersion +
                            ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
        onCreate(db);
    }
}
