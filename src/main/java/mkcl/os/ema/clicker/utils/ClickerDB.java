/*
 * SQLite helper over two tables. The answers table logs each submitted answer with a timestamp;
 * isExist and isValidUser query it and dropPrevious prunes it. The visited_nodes table keeps one
 * row per learner and aggregation id, and addOrUpdateVisitedNode replaces that row. Every cursor
 * is closed in a finally block.
 */
package mkcl.os.ema.clicker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import mkcl.os.ema.clicker.rest.models.response.VisitedNode;

/**
 * Local store of submitted answers (classroom pin, learner pin, question id) and of the last node
 * visited in each offline session (learner pin, aggregation id).
 */
public class ClickerDB extends SQLiteOpenHelper {

    /**
     * The shared helper; it is rebuilt when a caller's application context differs from the stored
     * one.
     */
    private static ClickerDB instance;
    private final Context appContext;

    private ClickerDB(Context appContext) {
        super(appContext, "clicker.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * One helper per application.
     */
    public static synchronized ClickerDB getInstance(Context context) {
        // Comparing application contexts rather than the caller's context keeps each activity from
        // replacing the helper. Only the application context is held, so no activity is kept alive
        // by it.
        if (instance == null || instance.appContext != context.getApplicationContext())
            instance = new ClickerDB(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The answers table has no key, so calling addRecord twice for one question stores two
        // rows; the lookups only test whether any matching row exists.
        db.execSQL("CREATE TABLE answers (classroom_pin TEXT, learner_pin TEXT, question_id TEXT, submitted_on INTEGER)");
        db.execSQL("CREATE TABLE visited_nodes (learner_pin TEXT, aggregation_id TEXT, last_visited_path TEXT,"
                + " expiration_time INTEGER, PRIMARY KEY (learner_pin, aggregation_id))");
    }

    /**
     * Empty at version 1, so raising the version passed to super leaves the existing tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private boolean hasRows(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * True when this learner's answer to the question is stored for the classroom.
     */
    public boolean isExist(String classroomPin, String learnerPin, String questionId) {
        return hasRows("SELECT 1 FROM answers WHERE classroom_pin = ? AND learner_pin = ? AND question_id = ?",
                classroomPin, learnerPin, questionId);
    }

    public void addRecord(String classroomPin, String learnerPin, String questionId) {
        ContentValues values = new ContentValues();
        values.put("classroom_pin", classroomPin);
        values.put("learner_pin", learnerPin);
        values.put("question_id", questionId);
        values.put("submitted_on", System.currentTimeMillis());
        getWritableDatabase().insert("answers", null, values);
    }

    /**
     * False when another learner has already answered in this classroom on this device.
     */
    public boolean isValidUser(String classroomPin, String learnerPin) {
        // Any stored answer in the classroom from a different learner pin makes this false.
        // Example: after 1111 answers in classroom 1234, isValidUser(1234, 2222) is false and
        // isValidUser(1234, 1111) stays true.
        return !hasRows("SELECT 1 FROM answers WHERE classroom_pin = ? AND learner_pin <> ?", classroomPin, learnerPin);
    }

    /**
     * Removes the answers stored before today.
     */
    public void dropPrevious() {
        // The cutoff is midnight at the start of today in the device's time zone. Run at 14:30, it
        // deletes a row stored at 23:59 yesterday and keeps one stored at 00:05 today.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The column's INTEGER affinity makes SQLite compare the string argument as a number.
        getWritableDatabase().delete("answers", "submitted_on < ?", new String[]{String.valueOf(today.getTimeInMillis())});
    }

    /**
     * The stored node of the learner's session, or null.
     */
    public VisitedNode getVisitedDetails(String learnerPin, String aggregationId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT last_visited_path, expiration_time FROM visited_nodes"
                + " WHERE learner_pin = ? AND aggregation_id = ?", new String[]{learnerPin, aggregationId});
        try {
            // The primary key allows at most one matching row, so the first row is the only one.
            return cursor.moveToFirst() ? new VisitedNode(aggregationId, cursor.getString(0), cursor.getLong(1)) : null;
        } finally {
            cursor.close();
        }
    }

    public void addOrUpdateVisitedNode(String learnerPin, VisitedNode visitedNode) {
        ContentValues values = new ContentValues();
        values.put("learner_pin", learnerPin);
        values.put("aggregation_id", visitedNode.getAggregationId());
        values.put("last_visited_path", visitedNode.getLastVisitedPath());
        values.put("expiration_time", visitedNode.getExpirationTime());
        // CONFLICT_REPLACE removes the row with the same learner pin and aggregation id and
        // inserts this one, so each session keeps only its latest node.
        getWritableDatabase().insertWithOnConflict("visited_nodes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteVisitedNode(String learnerPin, String aggregationId) {
        getWritableDatabase().delete("visited_nodes", "learner_pin = ? AND aggregation_id = ?", new String[]{learnerPin, aggregationId});
    }
}
