/*
 * Looks up checkpoint data by a scanned barcode value in three tables, with the barcode as the
 * only query parameter in each method. getCheckpointForScan reads the matching checkpoint rows and
 * collects their ids as keys of a LongSparseArray. It passes that map to the private relation
 * fetcher, which fills the scan rule lists in place with one IN query per batch of keys.
 * getSimpleCheckpoint and getCheckpointSharedRoutes each read one table and map its rows directly.
 * Every method closes its cursor in a finally block, and all queries use the one RoomDatabase
 * given to the constructor.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.mirenix.ezguard.data.entities.AppConfigCheckpoint;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointForScan;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointScanRule;
import com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute;
import com.mirenix.ezguard.data.entities.AppConfigSimpleCheckpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of AppConfigCheckpointDao. A null barcode binds NULL, which matches no row.
 */
public final class AppConfigCheckpointDao_Impl extends AppConfigCheckpointDao {
  /**
   * Database that every method here queries; it is set once in the constructor and cannot be
   * replaced.
   */
  private final RoomDatabase __db;

  /**
   * Only stores the database; no query runs until a lookup method is called.
   */
  public AppConfigCheckpointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns null when no checkpoint has this barcode. The checkpoint and its scan rules are read in
   * one transaction, and scanRules is never null.
   */
  @Override
  public AppConfigCheckpointForScan getCheckpointForScan(final String barcodeValue) {
    // There is no LIMIT here, so the first pass reads every row with this barcode, but only the
    // first row becomes the result.
    final String _sql = "SELECT * FROM app_config_checkpoints WHERE barcodeValue=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (barcodeValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, barcodeValue);
    }
    // Room checks that the caller is not inside a suspending transaction before this blocking
    // query runs.
    __db.assertNotSuspendingTransaction();
    // If anything throws before setTransactionSuccessful, endTransaction in the outer finally ends
    // the transaction without marking it successful.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfBarcodeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "barcodeValue");
        // Maps each checkpoint id to the list that will hold its scan rules; for ids 4 and 9 it
        // holds {4: [], 9: []} until the fetch fills the lists.
        final LongSparseArray<ArrayList<AppConfigCheckpointScanRule>> _collectionScanRules = new LongSparseArray<ArrayList<AppConfigCheckpointScanRule>>();
        // First pass registers an empty list for each returned row's id; a repeated id finds the
        // list already stored and adds no second one.
        while (_cursor.moveToNext()) {
          // Keys are read as long to suit LongSparseArray, while the entity id below is read as
          // int.
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<AppConfigCheckpointScanRule> _tmpScanRulesCollection = _collectionScanRules.get(_tmpKey);
          if (_tmpScanRulesCollection == null) {
            _tmpScanRulesCollection = new ArrayList<AppConfigCheckpointScanRule>();
            _collectionScanRules.put(_tmpKey, _tmpScanRulesCollection);
          }
        }
        // Rewinds the cursor after the first pass; the result is then built from the first row
        // through moveToFirst.
        _cursor.moveToPosition(-1);
        // Runs the scan rule query for all collected ids and fills the lists stored in
        // _collectionScanRules, so the list looked up again below already holds its rules.
        __fetchRelationshipappConfigCheckpointScanRulesAscomMirenixEzguardDataEntitiesAppConfigCheckpointScanRule(_collectionScanRules);
        final AppConfigCheckpointForScan _result;
        if (_cursor.moveToFirst()) {
          final AppConfigCheckpoint _tmpCheckpoint;
          // The checkpoint object is left null only when both id and barcodeValue are NULL in this
          // row; a row with just one NULL still builds it.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfBarcodeValue))) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpBarcodeValue;
            _tmpBarcodeValue = _cursor.getString(_cursorIndexOfBarcodeValue);
            _tmpCheckpoint = new AppConfigCheckpoint(_tmpId,_tmpBarcodeValue);
          } else {
            _tmpCheckpoint = null;
          }
          // Reads the id as long, exactly as in the first pass, so the lookup hits the same key
          // and gets the list the fetch filled.
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<AppConfigCheckpointScanRule> _tmpScanRulesCollection_1 = _collectionScanRules.get(_tmpKey_1);
          if (_tmpScanRulesCollection_1 == null) {
            _tmpScanRulesCollection_1 = new ArrayList<AppConfigCheckpointScanRule>();
          }
          _result = new AppConfigCheckpointForScan();
          _result.checkpoint = _tmpCheckpoint;
          _result.scanRules = _tmpScanRulesCollection_1;
        } else {
          _result = null;
        }
        // Marks success before returning so that endTransaction commits; the inner finally closes
        // the cursor and releases the statement before the outer finally ends the transaction.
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

  /**
   * Returns null when no simple checkpoint has this barcode.
   */
  @Override
  public AppConfigSimpleCheckpoint getSimpleCheckpoint(final String barcodeValue) {
    // LIMIT 1 reads at most one row, so when several rows share a barcode, SQLite's scan order
    // decides which one is returned.
    final String _sql = "SELECT * FROM app_config_simple_checkpoints WHERE barcodeValue=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (barcodeValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, barcodeValue);
    }
    __db.assertNotSuspendingTransaction();
    // No transaction here, because this is a single query with no related table to read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBarcodeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "barcodeValue");
      final AppConfigSimpleCheckpoint _result;
      if (_cursor.moveToFirst()) {
        final String _tmpBarcodeValue;
        _tmpBarcodeValue = _cursor.getString(_cursorIndexOfBarcodeValue);
        // The constructor takes only the barcode, so the id is copied onto the public field
        // afterwards.
        _result = new AppConfigSimpleCheckpoint(_tmpBarcodeValue);
        _result.id = _cursor.getInt(_cursorIndexOfId);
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
   * Returns an ArrayList, empty when no route has this barcode, so the caller may remove items.
   */
  @Override
  public List<AppConfigSharedCheckpointRoute> getCheckpointSharedRoutes(final String barcodeValue) {
    final String _sql = "SELECT * FROM app_config_shared_checkpoint_routes WHERE barcodeValue=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (barcodeValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, barcodeValue);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if any of these four columns is missing, rather than mapping
      // partial rows.
      final int _cursorIndexOfInternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "internalId");
      final int _cursorIndexOfBarcodeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "barcodeValue");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "routeName");
      // Capacity comes from the row count, so the list does not resize while it is filled.
      final List<AppConfigSharedCheckpointRoute> _result = new ArrayList<AppConfigSharedCheckpointRoute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigSharedCheckpointRoute _item;
        final Integer _tmpRouteId;
        // routeId and internalId are nullable Integers, so a NULL value stays null instead of
        // becoming 0.
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
        }
        final String _tmpRouteName;
        _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        // The constructor sets only the route id and name; internalId and barcodeValue are written
        // to the public fields after it.
        _item = new AppConfigSharedCheckpointRoute(_tmpRouteId,_tmpRouteName);
        if (_cursor.isNull(_cursorIndexOfInternalId)) {
          _item.internalId = null;
        } else {
          _item.internalId = _cursor.getInt(_cursorIndexOfInternalId);
        }
        _item.barcodeValue = _cursor.getString(_cursorIndexOfBarcodeValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills each list in _map, in place, with the scan rules whose checkpointId equals its key.
   */
  private void __fetchRelationshipappConfigCheckpointScanRulesAscomMirenixEzguardDataEntitiesAppConfigCheckpointScanRule(
      final LongSparseArray<ArrayList<AppConfigCheckpointScanRule>> _map) {
    // An empty map means no checkpoint row matched, so no query runs.
    if (_map.isEmpty()) {
      return;
    }
    // Fetch in batches to stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Each batch is a new map holding the same list objects as _map, so filling a batch fills
      // _map. For example, if the limit were 999, 2500 keys would run as batches of 999, 999 and
      // 502, and each batch would take the single-query path below because none exceeds the limit.
      LongSparseArray<ArrayList<AppConfigCheckpointScanRule>> _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigCheckpointScanRule>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipappConfigCheckpointScanRulesAscomMirenixEzguardDataEntitiesAppConfigCheckpointScanRule(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigCheckpointScanRule>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch; when the key count is an exact multiple of the limit,
      // _tmpIndex is 0 here and no empty batch is sent.
      if (_tmpIndex > 0) {
        __fetchRelationshipappConfigCheckpointScanRulesAscomMirenixEzguardDataEntitiesAppConfigCheckpointScanRule(_tmpInnerMap);
      }
      // Returns so that the keys are not queried a second time as one oversized IN list.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`checkpointId`,`type`,`value` FROM `app_config_checkpoint_scan_rules` WHERE `checkpointId` IN (");
    final int _inputSize = _map.size();
    // Writes one placeholder per key, so three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The key placeholders are the only parameters, so the argument count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in LongSparseArray index order, which is ascending key order, one key per
    // placeholder.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a checkpointId column no row can be matched to a list, so every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "checkpointId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfCheckpointId = CursorUtil.getColumnIndex(_cursor, "checkpointId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndex(_cursor, "value");
      while (_cursor.moveToNext()) {
        // Rules with a NULL checkpointId belong to no checkpoint and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<AppConfigCheckpointScanRule> _tmpRelation = _map.get(_tmpKey);
          // Rows whose key has no list in this map are dropped rather than added.
          if (_tmpRelation != null) {
            final AppConfigCheckpointScanRule _item_1;
            final Integer _tmpCheckpointId;
            // Each optional column maps to null when it is absent from the cursor, the same as a
            // NULL value.
            if (_cursorIndexOfCheckpointId == -1) {
              _tmpCheckpointId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfCheckpointId)) {
                _tmpCheckpointId = null;
              } else {
                _tmpCheckpointId = _cursor.getInt(_cursorIndexOfCheckpointId);
              }
            }
            final String _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpValue;
            if (_cursorIndexOfValue == -1) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            _item_1 = new AppConfigCheckpointScanRule(_tmpCheckpointId,_tmpType,_tmpValue);
            // When the id column is absent, id keeps whatever value the constructor gave it.
            if (_cursorIndexOfId != -1) {
              if (_cursor.isNull(_cursorIndexOfId)) {
                _item_1.id = null;
              } else {
                _item_1.id = _cursor.getInt(_cursorIndexOfId);
              }
            }
            // Appends to the list shared with the caller's map; the rules for one checkpoint end
            // up in the order the query returned them.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
