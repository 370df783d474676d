/*
 * Gives every caller one shared Room database holding the `lives` and `topics` tables, through
 * which the two DAOs are obtained.
 */
package com.telnetia.app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@SuppressWarnings("all")
@Database(entities = {LiveData.class, TopicData.class}, version = 8)
public abstract class LiveDatabase extends RoomDatabase {

    public abstract LiveDao liveDao();
    public abstract TopicDao topicDao();

    private static LiveDatabase instance;

    // The database is built once, under the class lock, from the application context. With
    // destructive fallback, a version change that has no migration drops and recreates both
    // tables, and their rows are lost.
    public static synchronized LiveDatabase getInstance(Context context)  {
        if (instance == null) {
            instance = Room.databaseBuilder(
                    context.getApplicationContext(),
                    LiveDatabase.class,
                    "live_database")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
