/*
 * Stores each show as a JSON blob in the data column, next to its type and id columns, which serve
 * only for lookups and deletes. Reads parse every row back through ShowData.fromJson.
 */
package com.telnetia.app.shows.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the shows table of ShowDatabase. Rows are listed newest first.
 */
public class ShowDao {

    private final ShowDatabase db;

    ShowDao(ShowDatabase db) {
        this.db = db;
    }

    public List<ShowData> getByType(String type) {
        List<ShowData> result = new ArrayList<>();
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT uid, data FROM shows WHERE type = ? ORDER BY uid DESC", new String[]{type})) {
            while (cursor.moveToNext()) {
                ShowData show = ShowData.fromJson(cursor.getString(1));
                // The JSON still holds the uid the object had when it was inserted, so the column
                // value overrides it.
                show.uid = cursor.getInt(0);
                result.add(show);
            }
        }
        return result;
    }

    public boolean exists(String type, String id) {
        // Returns true when at least one row matches, so duplicate rows still give a single true.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "shows", "type = ? AND id = ?", new String[]{type, String.valueOf(id)}) > 0;
    }

    public long count(String type) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "shows", "type = ?", new String[]{type});
    }

    /**
     * Adds a row without checking exists, so the same type and id can be stored twice.
     */
    public void insert(ShowData show) {
        ContentValues values = new ContentValues();
        values.put("type", show.type);
        values.put("id", show.id);
        values.put("data", ShowData.toJson(show));
        db.getWritableDatabase().insert("shows", null, values);
    }

    public void insertAll(List<ShowData> shows) {
        // Each row is a separate insert, with no shared transaction.
        for (ShowData show : shows) {
            insert(show);
        }
    }

    public void delete(String type, String id) {
        db.getWritableDatabase().delete("shows", "type = ? AND id = ?", new String[]{type, String.valueOf(id)});
    }

    public void deleteAll(String type) {
        db.getWritableDatabase().delete("shows", "type = ?", new String[]{type});
    }

    public void removeAll() {
        // Clears the rows of every type at once, unlike deleteAll.
        db.getWritableDatabase().delete("shows", null, null);
    }
}
