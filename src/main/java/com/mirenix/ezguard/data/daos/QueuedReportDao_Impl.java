/*
 * Implements the queue DAO over a RoomDatabase. The constructor builds one insert adapter per
 * table, an update adapter for reports and three reusable delete statements, and each public
 * method binds its arguments and runs one of them. Every write, and the report read, runs inside a
 * transaction that commits only once setTransactionSuccessful is reached, so an exception leaves
 * the database unchanged. getUnconsumedReports reads the matching reports and collects their ids
 * into a map. It then fills that map with one batched query on queued_report_request and pairs
 * each report with its list. The two counts run a plain query outside any transaction.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirenix.ezguard.data.entities.QueuedReport;
import com.mirenix.ezguard.data.entities.QueuedReportRequest;
import com.mirenix.ezguard.data.entities.QueuedReportWithRequests;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QueuedReportDao_Impl extends QueuedReportDao {
  // Database that every adapter and statement below is bound to; it also supplies the
  // transactions.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QueuedReport> __insertionAdapterOfQueuedReport;

  private final EntityInsertionAdapter<QueuedReportRequest> __insertionAdapterOfQueuedReportRequest;

  private final EntityDeletionOrUpdateAdapter<QueuedReport> __updateAdapterOfQueuedReport;

  // Reusable compiled statements: acquire hands one out, and release in a finally block returns it
  // so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfClearQueue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteQueuedReport;

  private final SharedSQLiteStatement __preparedStmtOfDeleteQueuedReportRequest;

  public QueuedReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQueuedReport = new EntityInsertionAdapter<QueuedReport>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose id already exists is deleted and the new values are
        // inserted in its place.
        return "INSERT OR REPLACE INTO `queued_reports` (`id`,`timestamp`,`reportType`,`savedServerResponse`,`savedResponseData`,`sendRetriesCount`,`loggingSessionId`) VALUES (?,?,?,?,?,?,?)";
      }

      // Parameter indexes 1 to 7 follow the column list in createQuery, so reordering columns
      // there needs the same change here. Each null field binds SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, QueuedReport value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.timestamp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.timestamp);
        }
        if (value.reportType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.reportType);
        }
        if (value.savedServerResponse == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.savedServerResponse);
        }
        if (value.savedResponseData == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.savedResponseData);
        }
        if (value.sendRetriesCount == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.sendRetriesCount);
        }
        if (value.loggingSessionId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.loggingSessionId);
        }
      }
    };
    this.__insertionAdapterOfQueuedReportRequest = new EntityInsertionAdapter<QueuedReportRequest>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `queued_report_request` (`id`,`queuedReportId`,`requestType`,`requestData`,`extraData`) VALUES (?,?,?,?,?)";
      }

      // Same binding scheme as the report adapter, with indexes 1 to 5 matching the column list
      // above.
      @Override
      public void bind(SupportSQLiteStatement stmt, QueuedReportRequest value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.queuedReportId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.queuedReportId);
        }
        if (value.requestType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.requestType);
        }
        if (value.requestData == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.requestData);
        }
        if (value.extraData == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.extraData);
        }
      }
    };
    this.__updateAdapterOfQueuedReport = new EntityDeletionOrUpdateAdapter<QueuedReport>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort the statement and throw, and the WHERE id
        // picks the row to change.
        return "UPDATE OR ABORT `queued_reports` SET `id` = ?,`timestamp` = ?,`reportType` = ?,`savedServerResponse` = ?,`savedResponseData` = ?,`sendRetriesCount` = ?,`loggingSessionId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QueuedReport value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.timestamp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.timestamp);
        }
        if (value.reportType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.reportType);
        }
        if (value.savedServerResponse == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.savedServerResponse);
        }
        if (value.savedResponseData == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.savedResponseData);
        }
        if (value.sendRetriesCount == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.sendRetriesCount);
        }
        if (value.loggingSessionId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.loggingSessionId);
        }
        // Index 8 is the WHERE parameter and is bound from the same id as index 1. A null id binds
        // NULL, and id = NULL matches no row, so nothing is updated.
        if (value.id == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.id);
        }
      }
    };
    this.__preparedStmtOfClearQueue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM queued_reports";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteQueuedReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM queued_reports where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteQueuedReportRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM queued_report_request where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertReportToQueue(final QueuedReport queuedReport) {
    // Fails fast when called from inside a suspending Room transaction, which this blocking call
    // cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // endTransaction in the finally commits only if setTransactionSuccessful was reached, so an
    // exception from insert rolls the insert back.
    try {
      __insertionAdapterOfQueuedReport.insert(queuedReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertQueuedReportRequests(final List<QueuedReportRequest> queuedRequests) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All requests are inserted within one transaction, so a failure on any element leaves none
      // of the list written.
      __insertionAdapterOfQueuedReportRequest.insert(queuedRequests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReportInQueue(final QueuedReport queuedReport) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update, and the affected row count it returns is dropped.
      __updateAdapterOfQueuedReport.handle(queuedReport);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearQueue() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after endTransaction in
    // the finally, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearQueue.acquire();
    __db.beginTransaction();
    try {
      // Only queued_reports rows are deleted by this statement; queued_report_request is not
      // touched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearQueue.release(_stmt);
    }
  }

  @Override
  public void deleteQueuedReport(final Integer reportId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQueuedReport.acquire();
    int _argIndex = 1;
    // A null reportId binds NULL, and id=NULL matches no row, so the call then deletes nothing.
    if (reportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, reportId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteQueuedReport.release(_stmt);
    }
  }

  @Override
  public void deleteQueuedReportRequest(final Integer queuedRequestId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQueuedReportRequest.acquire();
    int _argIndex = 1;
    // Same null rule as deleteQueuedReport: a null id deletes nothing.
    if (queuedRequestId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, queuedRequestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteQueuedReportRequest.release(_stmt);
    }
  }

  @Override
  public List<QueuedReportWithRequests> getUnconsumedReports(
      final List<Integer> reportsAlreadyInProcessing) {
    // The IN list is built with one ? per element, because a list cannot bind to a single
    // parameter. An empty list gives NOT IN (), which SQLite accepts and which keeps every report.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from queued_reports WHERE id NOT IN (");
    final int _inputSize = reportsAlreadyInProcessing.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are bound in list order starting at 1. A null element binds NULL, and under SQL
    // rules NOT IN against a list holding NULL matches no row.
    for (Integer _item : reportsAlreadyInProcessing) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // The report query and the request query share one transaction, so both read the same database
    // state.
    __db.beginTransaction();
    try {
      // true lets DBUtil copy the rows into memory when needed, because the cursor is walked
      // twice: once for keys and once to build results.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
        final int _cursorIndexOfReportType = CursorUtil.getColumnIndexOrThrow(_cursor, "reportType");
        final int _cursorIndexOfSavedServerResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "savedServerResponse");
        final int _cursorIndexOfSavedResponseData = CursorUtil.getColumnIndexOrThrow(_cursor, "savedResponseData");
        final int _cursorIndexOfSendRetriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sendRetriesCount");
        final int _cursorIndexOfLoggingSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "loggingSessionId");
        // First pass: one empty list per distinct non-null report id, keyed by that id. A report
        // with a null id gets no entry.
        final LongSparseArray<ArrayList<QueuedReportRequest>> _collectionqueuedReportRequest = new LongSparseArray<ArrayList<QueuedReportRequest>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<QueuedReportRequest> _tmpQueuedReportRequestCollection = _collectionqueuedReportRequest.get(_tmpKey);
            if (_tmpQueuedReportRequestCollection == null) {
              _tmpQueuedReportRequestCollection = new ArrayList<QueuedReportRequest>();
              _collectionqueuedReportRequest.put(_tmpKey, _tmpQueuedReportRequestCollection);
            }
          }
        }
        // Rewinds to before the first row so the second loop starts again at row 0.
        _cursor.moveToPosition(-1);
        // Fills each list in the map with the requests whose queuedReportId equals its key; the
        // second pass below reads those same list objects.
        __fetchRelationshipqueuedReportRequestAscomMirenixEzguardDataEntitiesQueuedReportRequest(_collectionqueuedReportRequest);
        final List<QueuedReportWithRequests> _result = new ArrayList<QueuedReportWithRequests>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final QueuedReport _tmpQueuedReport;
          // A row whose seven columns are all NULL yields a null report. Otherwise the report is
          // built from the non-id columns, and its id is assigned afterwards.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfReportType) && _cursor.isNull(_cursorIndexOfSavedServerResponse) && _cursor.isNull(_cursorIndexOfSavedResponseData) && _cursor.isNull(_cursorIndexOfSendRetriesCount) && _cursor.isNull(_cursorIndexOfLoggingSessionId))) {
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Integer _tmpReportType;
            if (_cursor.isNull(_cursorIndexOfReportType)) {
              _tmpReportType = null;
            } else {
              _tmpReportType = _cursor.getInt(_cursorIndexOfReportType);
            }
            final Integer _tmpSavedServerResponse;
            if (_cursor.isNull(_cursorIndexOfSavedServerResponse)) {
              _tmpSavedServerResponse = null;
            } else {
              _tmpSavedServerResponse = _cursor.getInt(_cursorIndexOfSavedServerResponse);
            }
            final String _tmpSavedResponseData;
            // Cursor.getString returns null for a NULL column, so the two string fields need no
            // isNull check.
            _tmpSavedResponseData = _cursor.getString(_cursorIndexOfSavedResponseData);
            final Integer _tmpSendRetriesCount;
            if (_cursor.isNull(_cursorIndexOfSendRetriesCount)) {
              _tmpSendRetriesCount = null;
            } else {
              _tmpSendRetriesCount = _cursor.getInt(_cursorIndexOfSendRetriesCount);
            }
            final String _tmpLoggingSessionId;
            _tmpLoggingSessionId = _cursor.getString(_cursorIndexOfLoggingSessionId);
            _tmpQueuedReport = new QueuedReport(_tmpTimestamp,_tmpReportType,_tmpSavedServerResponse,_tmpSavedResponseData,_tmpSendRetriesCount,_tmpLoggingSessionId);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpQueuedReport.id = null;
            } else {
              _tmpQueuedReport.id = _cursor.getInt(_cursorIndexOfId);
            }
          }  else  {
            _tmpQueuedReport = null;
          }
          // This is the same list instance the relationship fetch filled. A report with a null id
          // gets a fresh empty list, so each result's request list is non-null.
          ArrayList<QueuedReportRequest> _tmpQueuedReportRequestsCollection = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpQueuedReportRequestsCollection = _collectionqueuedReportRequest.get(_tmpKey_1);
          }
          if (_tmpQueuedReportRequestsCollection == null) {
            _tmpQueuedReportRequestsCollection = new ArrayList<QueuedReportRequest>();
          }
          final QueuedReportWithRequests _item_1 = new QueuedReportWithRequests(_tmpQueuedReport,_tmpQueuedReportRequestsCollection);
          _result.add(_item_1);
        }
        // Marked successful just before returning. A throw in either pass ends this read-only
        // transaction without a commit, which changes nothing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Integer getQueueSize() {
    final String _sql = "SELECT COUNT(*) from queued_reports";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // COUNT(*) without GROUP BY returns exactly one non-null row, so the result is the row count
      // (0 for an empty table) and the null branches are not reached.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer getQueueSize(final int excludingSelfId) {
    // Rows with a NULL id are not counted, since id != ? is NULL for them. For ids 4 and 7 with
    // excludingSelfId 9, the result is 2.
    final String _sql = "SELECT COUNT(*) from queued_reports where id != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, excludingSelfId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fills each list in _map, keyed by report id, with the requests that point at that id. Large
  // maps are split into batches so no query binds more than RoomDatabase.MAX_BIND_PARAMETER_CNT
  // arguments.
  private void __fetchRelationshipqueuedReportRequestAscomMirenixEzguardDataEntitiesQueuedReportRequest(
      final LongSparseArray<ArrayList<QueuedReportRequest>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // With the limit at 999, 2100 keys are fetched in batches of 999, 999 and 102. Each batch map
    // holds the same list objects as _map, so requests land in the caller's lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<QueuedReportRequest>> _tmpInnerMap = new LongSparseArray<ArrayList<QueuedReportRequest>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipqueuedReportRequestAscomMirenixEzguardDataEntitiesQueuedReportRequest(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<QueuedReportRequest>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch. When the key count is an exact multiple of the limit,
      // _tmpIndex is 0 here and no extra query runs.
      if(_tmpIndex > 0) {
        __fetchRelationshipqueuedReportRequestAscomMirenixEzguardDataEntitiesQueuedReportRequest(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Each key becomes one bound long in the IN list, taken in the map's key order.
    _stringBuilder.append("SELECT `id`,`queuedReportId`,`requestType`,`requestData`,`extraData` FROM `queued_report_request` WHERE `queuedReportId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
        long _item = _map.keyAt(i);
        _stmt.bindLong(_argIndex, _item);
        _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a queuedReportId column no row can be matched to a report, so the lists are left
      // as they were.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "queuedReportId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // getColumnIndex yields -1 for a missing column, and each field below is then skipped or
      // left null instead of throwing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfQueuedReportId = CursorUtil.getColumnIndex(_cursor, "queuedReportId");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndex(_cursor, "requestType");
      final int _cursorIndexOfRequestData = CursorUtil.getColumnIndex(_cursor, "requestData");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndex(_cursor, "extraData");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // A row is added only when its queuedReportId is a key of _map, and requests are
          // appended in cursor order.
          final ArrayList<QueuedReportRequest> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final QueuedReportRequest _item_1;
            final Integer _tmpRequestType;
            if (_cursorIndexOfRequestType == -1 || _cursor.isNull(_cursorIndexOfRequestType)) {
              _tmpRequestType = null;
            } else {
              _tmpRequestType = _cursor.getInt(_cursorIndexOfRequestType);
            }
            final String _tmpRequestData;
            if (_cursorIndexOfRequestData == -1) {
              _tmpRequestData = null;
            } else {
              _tmpRequestData = _cursor.getString(_cursorIndexOfRequestData);
            }
            // The constructor takes type and data. id, queuedReportId and extraData are set
            // afterwards, each only when its column is present.
            _item_1 = new QueuedReportRequest(_tmpRequestType,_tmpRequestData);
            if (_cursorIndexOfId != -1) {
              if (_cursor.isNull(_cursorIndexOfId)) {
                _item_1.id = null;
              } else {
                _item_1.id = _cursor.getInt(_cursorIndexOfId);
              }
            }
            if (_cursorIndexOfQueuedReportId != -1) {
              if (_cursor.isNull(_cursorIndexOfQueuedReportId)) {
                _item_1.queuedReportId = null;
              } else {
                _item_1.queuedReportId = _cursor.getInt(_cursorIndexOfQueuedReportId);
              }
            }
            if (_cursorIndexOfExtraData != -1) {
              _item_1.extraData = _cursor.getString(_cursorIndexOfExtraData);
            }
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
