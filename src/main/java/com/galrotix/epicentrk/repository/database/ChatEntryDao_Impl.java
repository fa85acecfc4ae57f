/*
 * Implements ChatEntryDao on top of a RoomDatabase. The constructor builds three reusable
 * statements: an INSERT OR REPLACE over 31 columns, a DELETE keyed on entryId, and an UPDATE that
 * sets isDone. Each write method runs its statement inside a database transaction. Rows map field
 * by field between ChatEntry and columns: booleans are stored as 1/0, null strings as SQL NULL,
 * and the shedule list goes through ListIntConverter. getAllMessages reads the whole table through
 * a cursor and rebuilds one ChatEntry per row.
 */
package com.galrotix.epicentrk.repository.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrotix.epicentrk.converter.ListIntConverter;
import com.galrotix.epicentrk.model.ChatEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatEntryDao_Impl implements ChatEntryDao {
  // Shared by every adapter and method below, so all reads and writes go through the same
  // connection and transaction state.
  private final RoomDatabase __db;

  // Reused for every insertAll call, so the INSERT text is compiled once per database rather than
  // once per entity.
  private final EntityInsertionAdapter<ChatEntry> __insertionAdapterOfChatEntry;

  // Binds only entryId, so delete matches rows by that column alone, whatever the entity's other
  // fields hold.
  private final EntityDeletionOrUpdateAdapter<ChatEntry> __deletionAdapterOfChatEntry;

  // A single cached UPDATE statement that readSimpleMessages must acquire before use and release
  // afterwards, so concurrent callers do not share bound arguments.
  private final SharedSQLiteStatement __preparedStmtOfReadSimpleMessages;

  // The shedule column is stored as a String. fromIdList converts on write and toIdList converts
  // back on read, so the two must round-trip a list unchanged.
  private final ListIntConverter __listIntConverter = new ListIntConverter();

  // The adapters are created eagerly here but only compile SQL when first used, so building the
  // DAO does not touch the database file.
  public ChatEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatEntry = new EntityInsertionAdapter<ChatEntry>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 31 placeholders must stay in the same order as the bind indexes
        // below. Adding or moving a column without renumbering every bind call would shift values
        // into the wrong columns.
        return "INSERT OR REPLACE INTO `ChatEntry` (`visibility`,`entryId`,`text`,`date`,`toUserId`,`fromUserId`,`link`,`caption`,`tp`,`imageUrl`,`type`,`taskCostType`,`coast`,`taskAutoCost`,`questions`,`taskId`,`isDone`,`answer`,`answer2`,`avatar`,`shedule`,`comment`,`requireLocation`,`expectedLength`,`requiredCodes`,`youtubeID`,`inputPlaceholder`,`inputPlaceholder2`,`defaultValue2`,`defaultValue`,`paid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatEntry value) {
        final int _tmp;
        // Booleans have no SQLite type, so they are stored as integers: a true visibility binds 1
        // and false binds 0. getAllMessages reads any nonzero value back as true.
        _tmp = value.getVisibility() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        // Each nullable String is checked first, because a null getter result must be written as
        // SQL NULL through bindNull.
        if (value.getEntryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEntryId());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        if (value.getToUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToUserId());
        }
        if (value.getFromUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromUserId());
        }
        if (value.getLink() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLink());
        }
        if (value.getCaption() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCaption());
        }
        if (value.getTp() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTp());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageUrl());
        }
        if (value.getType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getType());
        }
        // taskCostType is a primitive int, so it is bound directly with no null check; the same
        // holds for isDone, expectedLength and paid.
        stmt.bindLong(12, value.getTaskCostType());
        if (value.getCoast() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCoast());
        }
        final int _tmp_1;
        // taskAutoCost follows the same 1/0 encoding as visibility, at position 14.
        _tmp_1 = value.isTaskAutoCost() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getQuestions() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getQuestions());
        }
        if (value.getTaskId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTaskId());
        }
        // isDone is stored as a plain integer, not through the boolean encoding.
        // readSimpleMessages writes 1 into this column.
        stmt.bindLong(17, value.getIsDone());
        if (value.getAnswer() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAnswer());
        }
        if (value.getAnswer2() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAnswer2());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAvatar());
        }
        // The converter may return null (for example for a null list), in which case the column is
        // written as NULL. toIdList then receives null on read.
        final String _tmp_2 = __listIntConverter.fromIdList(value.getShedule());
        if (_tmp_2 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_2);
        }
        if (value.getComment() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getComment());
        }
        final int _tmp_3;
        // requireLocation uses the 1/0 encoding at position 23; expectedLength, on the next line,
        // is a raw int.
        _tmp_3 = value.isRequireLocation() ? 1 : 0;
        stmt.bindLong(23, _tmp_3);
        stmt.bindLong(24, value.getExpectedLength());
        if (value.getRequiredCodes() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getRequiredCodes());
        }
        if (value.getYoutubeID() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getYoutubeID());
        }
        if (value.getInputPlaceholder() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getInputPlaceholder());
        }
        if (value.getInputPlaceholder2() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getInputPlaceholder2());
        }
        if (value.getDefaultValue2() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getDefaultValue2());
        }
        if (value.getDefaultValue() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getDefaultValue());
        }
        // The last placeholder, 31, matches `paid`, the last name in the column list.
        stmt.bindLong(31, value.getPaid());
      }
    };
    // A DELETE keyed only on entryId, so any entity carrying the same entryId removes the stored
    // row.
    this.__deletionAdapterOfChatEntry = new EntityDeletionOrUpdateAdapter<ChatEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChatEntry` WHERE `entryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatEntry value) {
        // When entryId is null, NULL is bound, and in SQL `entryId = NULL` is never true. Deleting
        // such an entity therefore removes nothing and does not fail.
        if (value.getEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEntryId());
        }
      }
    };
    // The statement text is fixed, and its single placeholder receives the id on each call.
    this.__preparedStmtOfReadSimpleMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ChatEntry SET isDone=1  WHERE entryId= ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ChatEntry... messages) {
    // Fails fast when called from inside a suspending transaction, so these blocking methods are
    // not mixed with coroutine transactions.
    __db.assertNotSuspendingTransaction();
    // Wrapping the batch in one transaction makes the varargs insert all-or-nothing. If one entity
    // fails to bind or insert, endTransaction runs without setTransactionSuccessful and every row
    // from this call is rolled back. An empty array commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatEntry.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction is in finally so the transaction is always closed; it commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChatEntry key) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's entryId and runs the DELETE; zero matching rows is not an error.
      __deletionAdapterOfChatEntry.handle(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void readSimpleMessages(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding, and released in finally only after the
    // transaction ends. Releasing it earlier would let another caller rebind it mid-update.
    final SupportSQLiteStatement _stmt = __preparedStmtOfReadSimpleMessages.acquire();
    int _argIndex = 1;
    // The id is bound as a long, while the insert adapter binds entryId as a String, so matching
    // relies on SQLite's comparison of the two types.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the affected row count, which is discarded here; an id with no row updates nothing
      // silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement returns to the pool even when the
      // update throws.
      __preparedStmtOfReadSimpleMessages.release(_stmt);
    }
  }

  @Override
  public List<ChatEntry> getAllMessages() {
    final String _sql = "SELECT * FROM ChatEntry";
    // Takes a pooled query object with zero bind arguments, because the SELECT has no
    // placeholders; it is released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without cancellation support; the cursor must be closed by this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, rather than per row. A
      // missing column throws immediately, so a schema mismatch surfaces before any entity is
      // built.
      final int _cursorIndexOfVisibility = CursorUtil.getColumnIndexOrThrow(_cursor, "visibility");
      final int _cursorIndexOfEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserId");
      final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserId");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
      final int _cursorIndexOfTp = CursorUtil.getColumnIndexOrThrow(_cursor, "tp");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTaskCostType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskCostType");
      final int _cursorIndexOfCoast = CursorUtil.getColumnIndexOrThrow(_cursor, "coast");
      final int _cursorIndexOfTaskAutoCost = CursorUtil.getColumnIndexOrThrow(_cursor, "taskAutoCost");
      final int _cursorIndexOfQuestions = CursorUtil.getColumnIndexOrThrow(_cursor, "questions");
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfIsDone = CursorUtil.getColumnIndexOrThrow(_cursor, "isDone");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      final int _cursorIndexOfAnswer2 = CursorUtil.getColumnIndexOrThrow(_cursor, "answer2");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfShedule = CursorUtil.getColumnIndexOrThrow(_cursor, "shedule");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfRequireLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "requireLocation");
      final int _cursorIndexOfExpectedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedLength");
      final int _cursorIndexOfRequiredCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "requiredCodes");
      final int _cursorIndexOfYoutubeID = CursorUtil.getColumnIndexOrThrow(_cursor, "youtubeID");
      final int _cursorIndexOfInputPlaceholder = CursorUtil.getColumnIndexOrThrow(_cursor, "inputPlaceholder");
      final int _cursorIndexOfInputPlaceholder2 = CursorUtil.getColumnIndexOrThrow(_cursor, "inputPlaceholder2");
      final int _cursorIndexOfDefaultValue2 = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValue2");
      final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValue");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      // The list is presized to the cursor's row count, so an empty table returns an empty list,
      // never null.
      final List<ChatEntry> _result = new ArrayList<ChatEntry>(_cursor.getCount());
      // Each iteration creates a fresh ChatEntry and fills it through setters in column order, so
      // ChatEntry needs a no-argument constructor and a setter for every stored field.
      while (_cursor.moveToNext()) {
        final ChatEntry _item;
        _item = new ChatEntry();
        final boolean _tmpVisibility;
        final int _tmp;
        // Decodes the 1/0 encoding: any nonzero stored value, for example 1 or 2, becomes true,
        // and only 0 becomes false.
        _tmp = _cursor.getInt(_cursorIndexOfVisibility);
        _tmpVisibility = _tmp != 0;
        _item.setVisibility(_tmpVisibility);
        final String _tmpEntryId;
        // String columns check isNull first, so a stored NULL comes back as null rather than being
        // converted by getString.
        if (_cursor.isNull(_cursorIndexOfEntryId)) {
          _tmpEntryId = null;
        } else {
          _tmpEntryId = _cursor.getString(_cursorIndexOfEntryId);
        }
        _item.setEntryId(_tmpEntryId);
        final String _tmpText;
        if (_cursor.isNull(_cursorIndexOfText)) {
          _tmpText = null;
        } else {
          _tmpText = _cursor.getString(_cursorIndexOfText);
        }
        _item.setText(_tmpText);
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        _item.setDate(_tmpDate);
        final String _tmpToUserId;
        if (_cursor.isNull(_cursorIndexOfToUserId)) {
          _tmpToUserId = null;
        } else {
          _tmpToUserId = _cursor.getString(_cursorIndexOfToUserId);
        }
        _item.setToUserId(_tmpToUserId);
        final String _tmpFromUserId;
        if (_cursor.isNull(_cursorIndexOfFromUserId)) {
          _tmpFromUserId = null;
        } else {
          _tmpFromUserId = _cursor.getString(_cursorIndexOfFromUserId);
        }
        _item.setFromUserId(_tmpFromUserId);
        final String _tmpLink;
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _tmpLink = null;
        } else {
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
        }
        _item.setLink(_tmpLink);
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.setCaption(_tmpCaption);
        final String _tmpTp;
        if (_cursor.isNull(_cursorIndexOfTp)) {
          _tmpTp = null;
        } else {
          _tmpTp = _cursor.getString(_cursorIndexOfTp);
        }
        _item.setTp(_tmpTp);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final int _tmpTaskCostType;
        // Primitive int columns are read without a null check.
        _tmpTaskCostType = _cursor.getInt(_cursorIndexOfTaskCostType);
        _item.setTaskCostType(_tmpTaskCostType);
        final String _tmpCoast;
        if (_cursor.isNull(_cursorIndexOfCoast)) {
          _tmpCoast = null;
        } else {
          _tmpCoast = _cursor.getString(_cursorIndexOfCoast);
        }
        _item.setCoast(_tmpCoast);
        final boolean _tmpTaskAutoCost;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTaskAutoCost);
        _tmpTaskAutoCost = _tmp_1 != 0;
        _item.setTaskAutoCost(_tmpTaskAutoCost);
        final String _tmpQuestions;
        if (_cursor.isNull(_cursorIndexOfQuestions)) {
          _tmpQuestions = null;
        } else {
          _tmpQuestions = _cursor.getString(_cursorIndexOfQuestions);
        }
        _item.setQuestions(_tmpQuestions);
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        _item.setTaskId(_tmpTaskId);
        final int _tmpIsDone;
        _tmpIsDone = _cursor.getInt(_cursorIndexOfIsDone);
        _item.setIsDone(_tmpIsDone);
        final String _tmpAnswer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          _tmpAnswer = null;
        } else {
          _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        }
        _item.setAnswer(_tmpAnswer);
        final String _tmpAnswer2;
        if (_cursor.isNull(_cursorIndexOfAnswer2)) {
          _tmpAnswer2 = null;
        } else {
          _tmpAnswer2 = _cursor.getString(_cursorIndexOfAnswer2);
        }
        _item.setAnswer2(_tmpAnswer2);
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        _item.setAvatar(_tmpAvatar);
        final List<Integer> _tmpShedule;
        final String _tmp_2;
        // The raw shedule string is read with the same null check as other text columns before
        // conversion, so toIdList must accept null.
        if (_cursor.isNull(_cursorIndexOfShedule)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfShedule);
        }
        // Turns the stored string back into a List<Integer>; it must mirror fromIdList from the
        // insert adapter for a saved list to read back equal.
        _tmpShedule = __listIntConverter.toIdList(_tmp_2);
        _item.setShedule(_tmpShedule);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        _item.setComment(_tmpComment);
        final boolean _tmpRequireLocation;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequireLocation);
        // Same decoding as visibility: nonzero means true.
        _tmpRequireLocation = _tmp_3 != 0;
        _item.setRequireLocation(_tmpRequireLocation);
        final int _tmpExpectedLength;
        _tmpExpectedLength = _cursor.getInt(_cursorIndexOfExpectedLength);
        _item.setExpectedLength(_tmpExpectedLength);
        final String _tmpRequiredCodes;
        if (_cursor.isNull(_cursorIndexOfRequiredCodes)) {
          _tmpRequiredCodes = null;
        } else {
          _tmpRequiredCodes = _cursor.getString(_cursorIndexOfRequiredCodes);
        }
        _item.setRequiredCodes(_tmpRequiredCodes);
        final String _tmpYoutubeID;
        if (_cursor.isNull(_cursorIndexOfYoutubeID)) {
          _tmpYoutubeID = null;
        } else {
          _tmpYoutubeID = _cursor.getString(_cursorIndexOfYoutubeID);
        }
        _item.setYoutubeID(_tmpYoutubeID);
        final String _tmpInputPlaceholder;
        if (_cursor.isNull(_cursorIndexOfInputPlaceholder)) {
          _tmpInputPlaceholder = null;
        } else {
          _tmpInputPlaceholder = _cursor.getString(_cursorIndexOfInputPlaceholder);
        }
        _item.setInputPlaceholder(_tmpInputPlaceholder);
        final String _tmpInputPlaceholder2;
        if (_cursor.isNull(_cursorIndexOfInputPlaceholder2)) {
          _tmpInputPlaceholder2 = null;
        } else {
          _tmpInputPlaceholder2 = _cursor.getString(_cursorIndexOfInputPlaceholder2);
        }
        _item.setInputPlaceholder2(_tmpInputPlaceholder2);
        final String _tmpDefaultValue2;
        if (_cursor.isNull(_cursorIndexOfDefaultValue2)) {
          _tmpDefaultValue2 = null;
        } else {
          _tmpDefaultValue2 = _cursor.getString(_cursorIndexOfDefaultValue2);
        }
        _item.setDefaultValue2(_tmpDefaultValue2);
        final String _tmpDefaultValue;
        if (_cursor.isNull(_cursorIndexOfDefaultValue)) {
          _tmpDefaultValue = null;
        } else {
          _tmpDefaultValue = _cursor.getString(_cursorIndexOfDefaultValue);
        }
        _item.setDefaultValue(_tmpDefaultValue);
        final int _tmpPaid;
        _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
        _item.setPaid(_tmpPaid);
        _result.add(_item);
      }
      // Rows appear in whatever order SQLite returns them, since the query has no ORDER BY.
      return _result;
    } finally {
      // Both the cursor and the pooled statement are freed in finally, including when a column
      // lookup or setter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports an empty list of required converter classes; the ListIntConverter used above is
  // created directly in a field of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
