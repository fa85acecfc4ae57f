/*
 * Checks that chat entries inserted through ChatEntryDao come back with their schedule lists
 * intact, and that an entry can be marked done. Every DAO call goes through background, which runs
 * it on a new single-thread executor and blocks for the result, as the view model calls the DAO
 * off the main thread. The database is the shared AppDatabase instance, so tearDown clears every
 * table after each test.
 */
package com.galrotix.epicentrk.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotix.epicentrk.model.ChatEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** ChatEntryDao_Impl through AppDatabase, off the main thread as the view model calls it. */
@RunWith(RobolectricTestRunner.class)
public class ChatEntryDaoTest {

    private final AppDatabase database = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        // The database is a process-wide singleton: leave no rows to later tests.
        background(() -> {
            database.clearAllTables();
            return null;
        });
    }

    /**
     * Submits the work and waits on get, so the caller receives the DAO's return value, and any
     * exception arrives wrapped in ExecutionException.
     */
    private static <T> T background(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Every entry gets task id "101" and the text "text " plus its id, so a text can be matched to
     * its id.
     */
    private static ChatEntry entry(String id, List<Integer> shedule) {
        ChatEntry entry = new ChatEntry();
        entry.setEntryId(id);
        entry.setText("text " + id);
        entry.setTaskId("101");
        entry.setShedule(shedule);
        return entry;
    }

    @Test
    public void storedEntriesComeBackWithTheirSheduleAndCanBeMarkedRead() throws Exception {
        ChatEntryDao dao = database.getChatEntryDao();
        List<ChatEntry> stored = background(() -> {
            dao.insertAll(entry("5", Arrays.asList(3, 7, 12)), entry("6", Collections.emptyList()));
            // Marks entry 5 as read, while entry 6 stays unread; the isDone checks below tell them
            // apart (1 against 0).
            dao.readSimpleMessages(5);
            return dao.getAllMessages();
        });

        assertEquals(2, stored.size());
        // The test does not rely on the order getAllMessages returns: whichever element has id "5"
        // becomes first and the other becomes second.
        ChatEntry first = stored.get(stored.get(0).getEntryId().equals("5") ? 0 : 1);
        ChatEntry second = stored.get(stored.get(0).getEntryId().equals("5") ? 1 : 0);
        assertEquals("text 5", first.getText());
        // The schedule list survives the round trip, and the empty list of entry 6 comes back
        // empty rather than null, since isEmpty is called on it.
        assertEquals(Arrays.asList(3, 7, 12), first.getShedule());
        assertEquals(1, first.getIsDone());
        assertTrue(second.getShedule().isEmpty());
        assertEquals(0, second.getIsDone());
    }
}
