/*
 * Wraps the app's writable SQLite store for saved routes and reminders. open() must come before
 * any query, insert or delete, and close() after; each query orders rows by sr_no, the
 * autoincrement key, so results come back in insertion order. The table name and the column-set
 * index are passed separately, so the caller must keep them in agreement.
 */
package com.creadigol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: saved routes (tbl_saveRoute) and reminders (tbl_reminder). The int
 * argument of each call picks the table's column set: 0 tbl_reminder, 1 tbl_saveRoute.
 */
public class DataBase {
    /**
     * Index 0 lists tbl_reminder's columns and index 1 tbl_saveRoute's, each in table order with
     * sr_no first.
     */
    private static final String[][] COLUMNS = {
            {"sr_no", "shortName", "id", "uri"},
            {"sr_no", "routeName", "longName", "description", "uri", "shortName", "id"}};
    private OpenHelper helper;
    private SQLiteDatabase db;

    public DataBase(Context context) {
        helper = new OpenHelper(context);
    }

    /**
     * Returns this, so construction and opening chain as new DataBase(context).open().
     */
    public DataBase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** Inserts data into the columns after sr_no, in order. */
    public long createAlert(String table, int columns, String[] data) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < data.length; i++) {
            // Offset by one to skip sr_no: with set 0, data {short name, id, uri} lands in
            // shortName, id and uri. More values than the set has columns after sr_no throws
            // ArrayIndexOutOfBoundsException; fewer leaves the remaining columns null.
            values.put(COLUMNS[columns][i + 1], data[i]);
        }
        return db.insert(table, null, values);
    }

    public Cursor fetchAllAlerts(String table, int columns) {
        return db.query(table, COLUMNS[columns], null, null, null, null, "sr_no");
    }

    public Cursor fetchAlert(String table, int columns, String where, String... whereArgs) {
        // The cursor stays open and the caller must close it; whereArgs fill the ? placeholders of
        // where in order.
        return db.query(table, COLUMNS[columns], where, whereArgs, null, null, "sr_no");
    }

    public int deleteAlert(String table, String where, String... whereArgs) {
        // Returns how many rows were removed, 0 when none matched.
        return db.delete(table, where, whereArgs);
    }

    /** Empties both tables. */
    public void clean() {
        db.delete("tbl_saveRoute", null, null);
        db.delete("tbl_reminder", null, null);
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Version 1 with an empty onUpgrade, so the schema below is made only when the
            // database file does not yet exist.
            super(context, "busservice.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tbl_saveRoute (sr_no INTEGER PRIMARY KEY AUTOINCREMENT, routeName TEXT,"
                    + " longName TEXT, description TEXT, uri TEXT, shortName TEXT, id TEXT)");
            db.execSQL("CREATE TABLE tbl_reminder (sr_no INTEGER PRIMARY KEY AUTOINCREMENT, shortName TEXT,"
                    + " id TEXT, uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
