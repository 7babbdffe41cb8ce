/*
 * Runs the SQL behind AppConfigAttachedDocumentDao against the RoomDatabase passed to the
 * constructor. updateSyncStatus reuses one prepared UPDATE held in a field. getDocuments reads the
 * categories and gathers their ids into a LongSparseArray of empty lists. The private fetch method
 * fills those lists from app_config_attached_documents with one IN query per batch of ids, and
 * only then are the result items built. getDocumentsOnly maps every document row directly. The two
 * getDocuments reads share one transaction.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentCategory;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentsAndCategories;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of AppConfigAttachedDocumentDao. Lists are never null, and every category
 * gets a document list, empty when it has none.
 */
public final class AppConfigAttachedDocumentDao_Impl extends AppConfigAttachedDocumentDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and shared; each use takes it with acquire and must hand it back with release,
   * which updateSyncStatus does in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  public AppConfigAttachedDocumentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE app_config_attached_documents SET syncStatus=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public void updateSyncStatus(final long id, final int syncStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    // Bind positions follow the ? order in "SET syncStatus=? WHERE id=?": position 1 is the new
    // status and position 2 the id. Swapping them would update the wrong row with the wrong value.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, syncStatus);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // The update runs in its own transaction, committed only if executeUpdateDelete returns
    // without throwing. The affected row count is not used.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released even on failure so the shared statement can be acquired again.
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  /**
   * Returns the categories sorted by orderingIndex, each with its documents. Both reads run in one
   * transaction.
   */
  @Override
  public List<AppConfigAttachedDocumentsAndCategories> getDocuments() {
    final String _sql = "SELECT * FROM app_config_attached_document_categories ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
        final LongSparseArray<ArrayList<AppConfigAttachedDocument>> _collectionDocuments = new LongSparseArray<ArrayList<AppConfigAttachedDocument>>();
        // First pass: one empty list per category id. For example, categories 3 and 7 give keys 3
        // and 7. After the fetch, documents with categoryId 7 are in list 7 and list 3 stays
        // empty.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<AppConfigAttachedDocument> _tmpDocumentsCollection = _collectionDocuments.get(_tmpKey);
          if (_tmpDocumentsCollection == null) {
            _tmpDocumentsCollection = new ArrayList<AppConfigAttachedDocument>();
            _collectionDocuments.put(_tmpKey, _tmpDocumentsCollection);
          }
        }
        // Rewinds to before the first row so the second loop starts from the first category again.
        _cursor.moveToPosition(-1);
        // Must run before the second pass, which only looks the lists up. They are filled in
        // place, so the same list objects end up in the result.
        __fetchRelationshipappConfigAttachedDocumentsAscomMirenixEzguardDataEntitiesAppConfigAttachedDocument(_collectionDocuments);
        final List<AppConfigAttachedDocumentsAndCategories> _result = new ArrayList<AppConfigAttachedDocumentsAndCategories>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AppConfigAttachedDocumentsAndCategories _item;
          final AppConfigAttachedDocumentCategory _tmpCategory;
          // The category object is null only when id, name and orderingIndex are all NULL;
          // otherwise it is built, with orderingIndex set after the constructor.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfOrderingIndex))) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _tmpCategory = new AppConfigAttachedDocumentCategory(_tmpId,_tmpName);
            _tmpCategory.orderingIndex = _cursor.getInt(_cursorIndexOfOrderingIndex);
          } else {
            _tmpCategory = null;
          }
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<AppConfigAttachedDocument> _tmpDocumentsCollection_1 = _collectionDocuments.get(_tmpKey_1);
          // Every key was stored in the first pass from the same rows, so this fallback only
          // guards the lookup.
          if (_tmpDocumentsCollection_1 == null) {
            _tmpDocumentsCollection_1 = new ArrayList<AppConfigAttachedDocument>();
          }
          _item = new AppConfigAttachedDocumentsAndCategories();
          _item.category = _tmpCategory;
          _item.documents = _tmpDocumentsCollection_1;
          _result.add(_item);
        }
        // Marked successful before returning. The inner finally then closes the cursor and
        // releases the query, and the outer finally ends the transaction.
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
  public List<AppConfigAttachedDocument> getDocumentsOnly() {
    final String _sql = "SELECT * FROM app_config_attached_documents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // A single read, so no transaction is opened here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
      final List<AppConfigAttachedDocument> _result = new ArrayList<AppConfigAttachedDocument>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigAttachedDocument _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final long _tmpCategoryId;
        _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
        _item = new AppConfigAttachedDocument(_tmpId,_tmpName,_tmpFileName,_tmpCategoryId);
        _item.syncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        // orderingIndex stays nullable: a NULL column gives null, not 0.
        if (_cursor.isNull(_cursorIndexOfOrderingIndex)) {
          _item.orderingIndex = null;
        } else {
          _item.orderingIndex = _cursor.getInt(_cursorIndexOfOrderingIndex);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills each list in _map, in place, with the documents whose categoryId equals its key.
   */
  private void __fetchRelationshipappConfigAttachedDocumentsAscomMirenixEzguardDataEntitiesAppConfigAttachedDocument(
      final LongSparseArray<ArrayList<AppConfigAttachedDocument>> _map) {
    // No categories means no query at all, and the caller's map stays empty.
    if (_map.isEmpty()) {
      return;
    }
    // Fetch in batches to stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<AppConfigAttachedDocument>> _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigAttachedDocument>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipappConfigAttachedDocumentsAscomMirenixEzguardDataEntitiesAppConfigAttachedDocument(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigAttachedDocument>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the final, partly filled batch. When the key count is an exact multiple of the
      // limit, this batch is empty and skipped.
      if (_tmpIndex > 0) {
        __fetchRelationshipappConfigAttachedDocumentsAscomMirenixEzguardDataEntitiesAppConfigAttachedDocument(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`fileName`,`categoryId`,`syncStatus`,`orderingIndex` FROM `app_config_attached_documents` WHERE `categoryId` IN (");
    final int _inputSize = _map.size();
    // One ? per key, so three keys give "IN (?,?,?)". The argument count matches, so every key is
    // bound, starting at position 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "categoryId");
      // Without a categoryId column the rows cannot be matched to a list, so every list is left as
      // it was.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(_cursor, "fileName");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndex(_cursor, "categoryId");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndex(_cursor, "syncStatus");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndex(_cursor, "orderingIndex");
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The IN clause limits the rows to keys of this map, so the null check only guards the
        // lookup.
        final ArrayList<AppConfigAttachedDocument> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AppConfigAttachedDocument _item_1;
          final long _tmpId;
          // A column missing from the cursor yields a default instead of failing: 0 for the ids
          // and null for the strings. syncStatus and orderingIndex are left as the constructor set
          // them.
          if (_cursorIndexOfId == -1) {
            _tmpId = 0;
          } else {
            _tmpId = _cursor.getLong(_cursorIndexOfId);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpFileName;
          if (_cursorIndexOfFileName == -1) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
          }
          final long _tmpCategoryId;
          if (_cursorIndexOfCategoryId == -1) {
            _tmpCategoryId = 0;
          } else {
            _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
          }
          _item_1 = new AppConfigAttachedDocument(_tmpId,_tmpName,_tmpFileName,_tmpCategoryId);
          if (_cursorIndexOfSyncStatus != -1) {
            _item_1.syncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
          }
          if (_cursorIndexOfOrderingIndex != -1) {
            if (_cursor.isNull(_cursorIndexOfOrderingIndex)) {
              _item_1.orderingIndex = null;
            } else {
              _item_1.orderingIndex = _cursor.getInt(_cursorIndexOfOrderingIndex);
            }
          }
          // Appended in cursor order. The query has no ORDER BY, so documents within a category
          // carry no set order.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed here; the transaction belongs to getDocuments and ends there.
      _cursor.close();
    }
  }
}
