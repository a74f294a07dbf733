/*
 * Thin wrapper that runs the insert and query for the results table on the database obtained from
 * a ResultsSQLiteHelper. open must come before insert or query. If opening fails, the error is
 * only logged and the field keeps its previous value, which is null before any successful open.
 */
package com.nornetec.booga.application.model.result;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseImpl {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseImpl.class);


    private final ResultsSQLiteHelper databaseHelper;

    SQLiteDatabase database;

    public DatabaseImpl(ResultsSQLiteHelper databaseHelper) {

        this.databaseHelper = databaseHelper;
    }

    public long insert(ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
        return database.insert(ResultsSQLiteHelper.TABLE_RESULTS, null,
                                      values);
    }

    public Cursor query(int orderBy) {
        // ORDER_BY_SCORE orders by the score column in ascending order; any other value orders by
        // date, newest first.
        return database.query(ResultsSQLiteHelper.TABLE_RESULTS, databaseHelper.getAllColumns(),
                              null,
                              null, null, null, orderBy ==
                                                ResultsDataSource.ORDER_BY_SCORE ?
                                                ResultsSQLiteHelper.COLUMN_SCORE :
                                                ResultsSQLiteHelper.COLUMN_DATE + " DESC");
    }

    public void open() {

        try {
            database = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
            logger.error("could not open database", e);
        }

    }

    public void close() {
        try {
            databaseHelper.close();
        } catch (Exception e) {
            logger.error("could not close database", e);
        }
    }


}
