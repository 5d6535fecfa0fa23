/*
 * Keeps one row per question in the statistics table, holding a signed result and a 0/1 flag.
 * Reads find no row for an unseen question and then answer 0 or false. Each single-question write
 * goes through update, which first inserts a default row and then changes only the given columns.
 * addResult builds runs of results on top of getQuestionResult and setQuestionResult. resetResults
 * and unflagAll rewrite those columns in every row at once.
 */
package com.midenia.theorytest.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midenia.theorytest.statistics.db.StatisticsDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * StatisticsService over the statistics table of Statistics.db.
 */
public class StatisticsServiceImpl implements StatisticsService {
    private static final String TABLE = "statistics";
    private static final String QUESTION_ID = "question_id";
    private static final String RESULT = "result";
    private static final String FLAGGED = "flagged";

    private final StatisticsDbHelper dbHelper;

    public StatisticsServiceImpl(Context context) {
        // The helper is given the application context, so it does not hold on to the caller's
        // context.
        dbHelper = new StatisticsDbHelper(context.getApplicationContext());
    }

    @Override
    public int getQuestionResult(String questionId) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{RESULT},
                QUESTION_ID + " = ?", new String[]{questionId}, null, null, null)) {
            // No row for this id gives 0, the same value resetResults writes.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    @Override
    public boolean isFlagged(String questionId) {
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{FLAGGED},
                QUESTION_ID + " = ?", new String[]{questionId}, null, null, null)) {
            // A missing row reads as not flagged; any nonzero stored value counts as flagged.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        }
    }

    @Override
    public List<QuestionStatistics> getResults() {
        List<QuestionStatistics> results = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE,
                new String[]{QUESTION_ID, RESULT, FLAGGED}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                results.add(new QuestionStatistics(cursor.getString(0), cursor.getInt(1), cursor.getInt(2) != 0));
            }
        }
        return results;
    }

    @Override
    public List<String> getFlaggedQuestions() {
        List<String> flagged = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, new String[]{QUESTION_ID},
                FLAGGED + " = ?", new String[]{"1"}, null, null, null)) {
            while (cursor.moveToNext()) {
                flagged.add(cursor.getString(0));
            }
        }
        return flagged;
    }

    @Override
    public void setQuestionResult(String questionId, int result) {
        ContentValues values = new ContentValues();
        values.put(RESULT, result);
        update(questionId, values);
    }

    @Override
    public void addResult(String questionId, int delta) {
        int current = getQuestionResult(questionId);
        // A result of the same sign extends the run, and anything else starts over. For example, 2
        // and +1 give 3, 2 and -1 give -1, and 0 and +1 give 1, because 0 has no sign.
        boolean sameRun = (current > 0 && delta > 0) || (current < 0 && delta < 0);
        setQuestionResult(questionId, sameRun ? current + delta : delta);
    }

    @Override
    public void setFlagged(String questionId, boolean flagged) {
        ContentValues values = new ContentValues();
        values.put(FLAGGED, flagged ? 1 : 0);
        update(questionId, values);
    }

    @Override
    public void resetResults() {
        ContentValues values = new ContentValues();
        values.put(RESULT, 0);
        dbHelper.getWritableDatabase().update(TABLE, values, null, null);
    }

    @Override
    public void unflagAll() {
        ContentValues values = new ContentValues();
        values.put(FLAGGED, 0);
        dbHelper.getWritableDatabase().update(TABLE, values, null, null);
    }

    // Adds the question's row when missing, then changes the given columns.
    private void update(String questionId, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(QUESTION_ID, questionId);
        row.put(RESULT, 0);
        row.put(FLAGGED, 0);
        // The insert comes before the update, so the update below has a row to change. A
        // conflicting insert is ignored rather than failing.
        db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        db.update(TABLE, values, QUESTION_ID + " = ?", new String[]{questionId});
    }
}
