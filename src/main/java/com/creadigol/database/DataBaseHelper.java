/*
 * Owns search.db, an index of routes and stops built from a bundled pipe-separated asset. The
 * first open of the database runs onCreate, which fills the search table. read serves the
 * suggestion box and getRoutes the route list; the constructor also uses getRoutes to fill
 * Common's shared route name and code lists when they are empty.
 */
package com.creadigol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.creadigol.model.RoutesData;
import com.creadigol.model.SearchObject;
import com.creadigol.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The local search data. On first use it is loaded from assets/search_data.txt into SQLite; each
 * entry has its search id, the text shown and its type: "1" a route id, "2" a stop code.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private Context context;

    public DataBaseHelper(Context context) {
        super(context, "search.db", null, 1);
        this.context = context;
        // The static lists outlive each helper, so they are filled only while empty, which keeps
        // repeated constructions from adding duplicates; calling getRoutes here opens the database
        // and so runs onCreate on the very first use.
        if (Common.namelist.isEmpty()) {
            // A route's display name maps to its code: the route id after its prefix.
            for (RoutesData route : getRoutes()) {
                Common.namelist.add(route.getShortName() + " " + route.getLongName());
                // Keeps what follows the first underscore, e.g. an id "AB_X1" gives "X1"; with no
                // underscore indexOf returns -1 and the whole id is kept.
                Common.codelist.add(route.getId().substring(route.getId().indexOf('_') + 1));
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search (id TEXT PRIMARY KEY, name TEXT, type TEXT, shortName TEXT,"
                + " longName TEXT, description TEXT)");
        try {
            // The asset is read only inside onCreate, so only when search.db is first made; later
            // opens reuse the stored rows.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("search_data.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Comment lines starting with # and blank lines are skipped.
                if (line.startsWith("#") || line.trim().length() == 0) {
                    continue;
                }
                // type|search id|short name|long name|description
                String[] fields = line.split("\\|", -1);
                // The -1 split limit keeps trailing empty fields, so a line with an empty
                // description still yields five fields; a line with fewer than five throws
                // ArrayIndexOutOfBoundsException.
                ContentValues values = new ContentValues();
                values.put("type", fields[0]);
                values.put("id", fields[1]);
                values.put("shortName", fields[2]);
                values.put("longName", fields[3]);
                values.put("description", fields[4]);
                // name is the text that suggestions match and show, e.g. short name "X1" and long
                // name "Main St" give "X1 Main St".
                values.put("name", fields[2] + " " + fields[3]);
                // insert returns -1 instead of throwing on a repeated id, so for a duplicate
                // search id the first row is kept.
                db.insert("search", null, values);
            }
            reader.close();
        } catch (IOException e) {
            // Wrapped unchecked because onCreate cannot declare IOException; the failure surfaces
            // through the call that opened the database.
            throw new RuntimeException("search_data.txt can't be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored type of the search id, or "" for an unknown one. */
    public String getSearchType(String id) {
        Cursor c = getReadableDatabase().query("search", new String[]{"type"}, "id=?", new String[]{id}, null, null, null);
        // id is the primary key, so at most one row matches; moveToFirst is false when none does.
        String type = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return type;
    }

    /** The entries whose text holds the term, for the suggestions. */
    public SearchObject[] read(String term) {
        // The term is wrapped in % on both sides so it matches anywhere in name, and % or _ inside
        // it also act as wildcards; ordering by type puts routes ("1") before stops ("2"), and at
        // most 10 rows come back.
        Cursor c = getReadableDatabase().query("search", new String[]{"id", "name"}, "name LIKE ?",
                new String[]{"%" + term + "%"}, null, null, "type, name", "10");
        // The array is sized from the row count and each row stored at its cursor position, so
        // there are no gaps; no match gives an empty array.
        SearchObject[] found = new SearchObject[c.getCount()];
        while (c.moveToNext()) {
            found[c.getPosition()] = new SearchObject(c.getString(0), c.getString(1));
        }
        c.close();
        return found;
    }

    public ArrayList<RoutesData> getRoutes() {
        // Only type "1" rows are routes; sorting by shortName is by text, so "10" comes before
        // "2".
        Cursor c = getReadableDatabase().query("search", new String[]{"id", "shortName", "longName", "description"},
                "type=?", new String[]{"1"}, null, null, "shortName");
        ArrayList<RoutesData> routes = new ArrayList<RoutesData>();
        while (c.moveToNext()) {
            routes.add(new RoutesData(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        c.close();
        return routes;
    }
}
