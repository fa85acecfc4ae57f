/*
 * Room data-access contract for ChatEntry rows. It covers a bulk upsert, deleting by entity,
 * setting isDone to 1 for one entryId, and reading every row with no filter or ordering.
 */
package com.galrotix.epicentrk.repository.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrotix.epicentrk.model.ChatEntry;

import java.util.List;

@Dao
public interface ChatEntryDao {

    /**
     * On conflict, an entry inserted again overwrites the stored row instead of aborting the whole
     * call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ChatEntry... messages);

    @Delete
    void delete(ChatEntry key);

    /**
     * Маркируем уведомление/сообщение как прочитанное.
     */
    @Query("UPDATE ChatEntry SET isDone=1  WHERE entryId= :id")
    void readSimpleMessages(long id);

    @Query("SELECT * FROM ChatEntry")
    List<ChatEntry> getAllMessages();
}
