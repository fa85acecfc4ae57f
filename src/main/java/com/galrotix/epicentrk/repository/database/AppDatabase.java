/*
 * Gives the app one shared Room database of chat entries, created on the first request, with a
 * converter for integer lists.
 */
package com.galrotix.epicentrk.repository.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.galrotix.epicentrk.converter.ListIntConverter;
import com.galrotix.epicentrk.model.ChatEntry;

/**
 * The Room database of the chat messages. Its implementation AppDatabase_Impl is written by hand
 * (Room's compiler does not run here).
 */
@Database(entities = {ChatEntry.class}, version = 1, exportSchema = false)
@TypeConverters(ListIntConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "chat_entries.db";

    private static volatile AppDatabase instance;

    public abstract ChatEntryDao getChatEntryDao();

    public static AppDatabase getDatabase(Context context) {
        // The first check skips the lock once the database exists; the second stops two threads
        // that both saw null from building two databases; volatile makes the finished instance
        // visible to all threads.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity; on a
                    // version change the tables are dropped and rebuilt, losing stored messages.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
