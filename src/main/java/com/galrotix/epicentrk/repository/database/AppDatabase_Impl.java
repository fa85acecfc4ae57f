package com.galrotix.epicentrk.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Room implementation of AppDatabase, written by hand in the shape Room's compiler gives (the
 * compiler does not run, as ChatEntryDao_Impl is committed). Room.databaseBuilder loads it by
 * name. The table matches the columns ChatEntryDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private static final String CREATE_CHAT_ENTRY = "CREATE TABLE IF NOT EXISTS `ChatEntry` (`visibility` INTEGER NOT NULL, `entryId` TEXT NOT NULL, `text` TEXT, `date` TEXT, `toUserId` TEXT, `fromUserId` TEXT, `link` TEXT, `caption` TEXT, `tp` TEXT, `imageUrl` TEXT, `type` TEXT, `taskCostType` INTEGER NOT NULL, `coast` TEXT, `taskAutoCost` INTEGER NOT NULL, `questions` TEXT, `taskId` TEXT, `isDone` INTEGER NOT NULL, `answer` TEXT, `answer2` TEXT, `avatar` TEXT, `shedule` TEXT, `comment` TEXT, `requireLocation` INTEGER NOT NULL, `expectedLength` INTEGER NOT NULL, `requiredCodes` TEXT, `youtubeID` TEXT, `inputPlaceholder` TEXT, `inputPlaceholder2` TEXT, `defaultValue2` TEXT, `defaultValue` TEXT, `paid` INTEGER NOT NULL, PRIMARY KEY(`entryId`))";

  private static final String IDENTITY_HASH = "c39630dfe14b818466b576cdef9ebd76";

  private volatile ChatEntryDao _chatEntryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_CHAT_ENTRY);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ChatEntry`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ChatEntry");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ChatEntry`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatEntryDao.class, ChatEntryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ChatEntryDao getChatEntryDao() {
    if (_chatEntryDao != null) {
      return _chatEntryDao;
    } else {
      synchronized (this) {
        if (_chatEntryDao == null) {
          _chatEntryDao = new ChatEntryDao_Impl(this);
        }
        return _chatEntryDao;
      }
    }
  }
}
