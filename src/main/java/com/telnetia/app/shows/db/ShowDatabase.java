package com.telnetia.app.shows.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored shows: favourites ("fav") and watched episodes ("his"), one row per type and id,
 * each row holding the show's JSON.
 */
public class ShowDatabase extends SQLiteOpenHelper {

    private static ShowDatabase instance;
    private final ShowDao showDao = new ShowDao(this);

    private ShowDatabase(Context context) {
        super(context, "show_database", null, 1);
    }

    // The application context keeps the singleton from holding a shorter-lived context.
    public static synchronized ShowDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ShowDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public ShowDao showDao() {
        return showDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A second row with the same type and id replaces the first, so it moves to the top.
        db.execSQL("CREATE TABLE shows (uid INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, id TEXT, data TEXT, UNIQUE(type, id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS shows");
        onCreate(db);
    }
}
