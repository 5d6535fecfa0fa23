/*
 * Opens a SQLite database file at schema version 1 and, on first creation, makes a single
 * statistics table keyed by a text question id with integer result and flagged columns. Upgrade
 * and downgrade only log the version pair and leave the schema as it is.
 */
package com.midenia.theorytest.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.util.Log;

public class StatisticsDbHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = StatisticsDbHelper.class.getSimpleName();


    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Statistics.db";

    public StatisticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.v(LOG_TAG, "StatisticsDbHelper constructor");
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String BOOLEAN_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE statistics (question_id TEXT PRIMARY KEY,result INTEGER,flagged INTEGER )";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs inside the first getReadableDatabase or getWritableDatabase call, so this
        // logs whether that first call came from the main thread.
        Log.v(LOG_TAG, "onCreate " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "onUpgrade " + oldVersion + " " + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "onDowngrade " + oldVersion + " " + newVersion);
    }
}
