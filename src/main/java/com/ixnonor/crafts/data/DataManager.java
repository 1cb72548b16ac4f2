/*
 * Wraps a version-1 SQLite file with two key-value tables: raw JSON text stored by key, and
 * favourites stored as Gson-serialized VideoItem rows keyed by name. init() must run before any
 * read or write, because every query goes through the db field, which is null before init() and
 * after stop().
 */
package com.ixnonor.crafts.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixnonor.crafts.content.VideoItem;

import java.util.ArrayList;

/**
 * Keeps the cached home JSON and the favourites in an SQLite database. init() opens it and stop()
 * closes it.
 */
public class DataManager extends SQLiteOpenHelper {
    private static final String MAIN_KEY = "main";
    private final Gson gson = new Gson();
    private SQLiteDatabase db;

    public DataManager(Context context) {
        super(context, "appdata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables use their first column as the primary key; the CONFLICT_REPLACE inserts
        // below rely on this to overwrite a row instead of adding a second one.
        db.execSQL("CREATE TABLE json (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE favorites (name TEXT PRIMARY KEY, item TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void init() {
        db = getWritableDatabase();
    }

    public void stop() {
        close();
        db = null;
    }

    /** The home JSON last saved under "main", or "" when there is none. */
    public String loadJson() {
        // Only the "main" key is read back, though saveJson takes any key; a missing row gives an
        // empty string, not null.
        try (Cursor cursor = db.rawQuery("SELECT value FROM json WHERE key = ?", new String[]{MAIN_KEY})) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void saveJson(String json, String key) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", json);
        // REPLACE deletes the old row and inserts the new one, so a key always keeps a single row
        // holding the latest value.
        db.insertWithOnConflict("json", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<VideoItem> getFavorites() {
        ArrayList<VideoItem> favorites = new ArrayList<>();
        // Because a re-put favourite is deleted and inserted again, it gets a new rowid and
        // normally moves to the end of this list.
        try (Cursor cursor = db.rawQuery("SELECT item FROM favorites ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                favorites.add(gson.fromJson(cursor.getString(0), VideoItem.class));
            }
        }
        return favorites;
    }

    public boolean isFavorite(String name) {
        // Names are compared exactly and case-sensitively, so "Kittens" and "KITTENS" are
        // different favourites.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM favorites WHERE name = ?", new String[]{name})) {
            return cursor.moveToFirst();
        }
    }

    public void putFavorite(String name, VideoItem item) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("item", gson.toJson(item));
        db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
