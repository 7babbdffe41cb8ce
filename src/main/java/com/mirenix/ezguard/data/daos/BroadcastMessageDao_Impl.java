/*
 * Runs the broadcast message queries on a RoomDatabase. The constructor builds one insertion
 * adapter and two reusable statements for update and delete, while each read prepares a new
 * RoomSQLiteQuery per call. Writes run in a transaction and release their statement in a finally
 * block. Reads map each row field by field, converting the stored timestamp through
 * DateTimestampTypeConverter and the read column from an integer to a boolean. Single-row reads
 * give null when no row matches, and the counts fall back to 0 when the cursor has no row.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirenix.ezguard.data.DateTimestampTypeConverter;
import com.mirenix.ezguard.data.entities.BroadcastMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room implementation of BroadcastMessageDao. The list queries always return an ArrayList, empty
 * when there are no messages.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BroadcastMessageDao_Impl extends BroadcastMessageDao {
  // Database that every statement and query here runs against; the adapter and statements below
  // are built on it as well.
  private final RoomDatabase __db;

  // Holds the INSERT for new messages and binds a message's fields before each insert.
  private final EntityInsertionAdapter<BroadcastMessage> __insertionAdapterOfBroadcastMessage;

  // Statement for setMessageRead, acquired and released around each call so that the compiled
  // UPDATE can be reused.
  private final SharedSQLiteStatement __preparedStmtOfSetMessageRead;

  // Statement for deleteMessage, handled in the same acquire-and-release way as the UPDATE.
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  // Creates the adapter and both statements; each createQuery supplies the SQL when its statement
  // is prepared.
  public BroadcastMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBroadcastMessage = new EntityInsertionAdapter<BroadcastMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns the unset id 0 of a new message into NULL, so SQLite assigns the id.
        return "INSERT OR ABORT INTO `broadcast_messages` (`id`,`timestamp`,`notificationId`,`messageType`,`title`,`message`,`sentBy`,`extraData`,`read`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binds values in the column order of the INSERT: id, timestamp, notificationId,
      // messageType, title, message, sentBy, extraData, read.
      @Override
      public void bind(SupportSQLiteStatement stmt, BroadcastMessage value) {
        // A nonzero id is inserted as given, and INSERT OR ABORT then throws if a row with that id
        // already exists.
        stmt.bindLong(1, value.id);
        // If the converter returns null, NULL is bound, so the timestamp column can hold NULL.
        final Long _tmp = DateTimestampTypeConverter.toTimestamp(value.timestamp);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.notificationId);
        stmt.bindLong(4, value.messageType);
        // Nullable text fields bind NULL, never an empty string.
        if (value.title == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.title);
        }
        if (value.message == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.message);
        }
        if (value.sentBy == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.sentBy);
        }
        if (value.extraData == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.extraData);
        }
        // read is stored as 1 or 0, which is what the read=0 filters in the unread queries compare
        // against.
        final int _tmp_1 = value.read ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
      }
    };
    this.__preparedStmtOfSetMessageRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders take read first and id second, matching the binding order in
        // setMessageRead.
        final String _query = "UPDATE broadcast_messages SET read=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM broadcast_messages WHERE id=?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id given to the new message.
   */
  @Override
  public long saveMessage(final BroadcastMessage message) {
    // Room checks that the caller is not inside a suspending transaction before this blocking
    // write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally rolls the insert back.
      final long _result = __insertionAdapterOfBroadcastMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setMessageRead(final long id, final boolean read) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally after the
    // transaction ends, whether or not the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageRead.acquire();
    int _argIndex = 1;
    // true binds 1 and false binds 0 into the first placeholder; the id goes into the second.
    final int _tmp = read ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An unknown id updates zero rows and raises no error; the returned count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageRead.release(_stmt);
    }
  }

  @Override
  public void deleteMessage(final long id) {
    __db.assertNotSuspendingTransaction();
    // Acquired and released in the same way as in setMessageRead, around a transaction of its own.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no row deletes nothing, and the row count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessage.release(_stmt);
    }
  }

  @Override
  public int getMessagesCount() {
    final String _sql = "SELECT COUNT(*) FROM broadcast_messages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields a single row, and its only column holds the count.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnreadMessagesCount() {
    final String _sql = "SELECT COUNT(*) FROM broadcast_messages WHERE read=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Column 0 holds the number of rows with read=0, for example 3 when three messages are
      // unread.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null when the table is empty.
   */
  @Override
  public BroadcastMessage getOldestMessage() {
    // SQLite sorts NULL before any value in ascending order, so a message with a NULL timestamp is
    // returned ahead of dated ones.
    final String _sql = "SELECT * FROM broadcast_messages ORDER BY timestamp ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index lookup throws if its column is missing from broadcast_messages.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final BroadcastMessage _result;
      if(_cursor.moveToFirst()) {
        final Date _tmpTimestamp;
        final Long _tmp;
        // A NULL timestamp is handed to the converter as a null Long instead of as 0.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTimestampTypeConverter.toDate(_tmp);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        // The constructor takes every field except id and read, which are set on the public fields
        // afterwards.
        _result = new BroadcastMessage(_tmpTimestamp,_tmpNotificationId,_tmpMessageType,_tmpTitle,_tmpMessage,_tmpSentBy,_tmpExtraData);
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp_1;
        // read maps 0 to false and any other integer to true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _result.read = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null when no message has this id.
   */
  @Override
  public BroadcastMessage getMessage(final long id) {
    final String _sql = "SELECT * FROM broadcast_messages WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long, the same type as the id field, so large ids are compared without
    // narrowing.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final BroadcastMessage _result;
      // At most one row is mapped; the cursor is empty when no message has this id.
      if(_cursor.moveToFirst()) {
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTimestampTypeConverter.toDate(_tmp);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        _result = new BroadcastMessage(_tmpTimestamp,_tmpNotificationId,_tmpMessageType,_tmpTitle,_tmpMessage,_tmpSentBy,_tmpExtraData);
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _result.read = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BroadcastMessage> getUnreadMessages() {
    // In descending order SQLite puts NULL timestamps last, so undated unread messages come at the
    // end.
    final String _sql = "SELECT * FROM broadcast_messages WHERE read=0 ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      // Capacity equals the row count, so the list does not resize while it is filled.
      final List<BroadcastMessage> _result = new ArrayList<BroadcastMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BroadcastMessage _item;
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTimestampTypeConverter.toDate(_tmp);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        _item = new BroadcastMessage(_tmpTimestamp,_tmpNotificationId,_tmpMessageType,_tmpTitle,_tmpMessage,_tmpSentBy,_tmpExtraData);
        // The id is read as long to match the long id field that saveMessage returns.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _item.read = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BroadcastMessage> getAllMessages() {
    // Same mapping as getUnreadMessages, without the read filter, so read and unread messages both
    // appear.
    final String _sql = "SELECT * FROM broadcast_messages ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      // One item is added per cursor row, so the list size equals getMessagesCount at the moment
      // of the query.
      final List<BroadcastMessage> _result = new ArrayList<BroadcastMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BroadcastMessage _item;
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateTimestampTypeConverter.toDate(_tmp);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        _item = new BroadcastMessage(_tmpTimestamp,_tmpNotificationId,_tmpMessageType,_tmpTitle,_tmpMessage,_tmpSentBy,_tmpExtraData);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _item.read = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
