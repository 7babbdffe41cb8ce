/*
 * Finds one person in app_config_personnel, either by employee id or by idBarcodeContent, and only
 * among rows whose functionAttendance is 1. Both lookups follow the same steps. Each binds its one
 * argument, runs the query inside a transaction, resolves every column index first, and then
 * builds an AppConfigPersonnel from the first row. Integer flag columns become three-state
 * Booleans along the way, so a NULL flag stays null.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.mirenix.ezguard.data.entities.AppConfigPersonnel;

/**
 * Room implementation of AppConfigPersonnelDao. Each lookup maps only the first matching row and
 * returns null when none matches. A null argument binds NULL, which matches no row.
 */
public final class AppConfigPersonnelDao_Impl extends AppConfigPersonnelDao {
  /**
   * Database that both lookups run against, set once by the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Only stores the database; queries run later, one per lookup call.
   */
  public AppConfigPersonnelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Matches on the employeeId column; a person whose functionAttendance is 0 or NULL is not
   * returned even when the employee id matches.
   */
  @Override
  public AppConfigPersonnel getPersonBtEmployeeId(final String employeeId) {
    // There is no LIMIT, so several rows may match; moveToFirst below takes the first of them.
    final String _sql = "SELECT * from app_config_personnel WHERE employeeId=? AND functionAttendance=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (employeeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, employeeId);
    }
    __db.assertNotSuspendingTransaction();
    // A transaction wraps this single read; if mapping throws, setTransactionSuccessful is skipped
    // and endTransaction in the outer finally ends the transaction without marking it successful.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Each index lookup throws if its column is missing, so a table without any of these seven
        // columns fails here rather than mapping default values.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
        final int _cursorIndexOfFunctionScan = CursorUtil.getColumnIndexOrThrow(_cursor, "functionScan");
        final int _cursorIndexOfFunctionAttendance = CursorUtil.getColumnIndexOrThrow(_cursor, "functionAttendance");
        final int _cursorIndexOfIdBarcodeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "idBarcodeContent");
        final int _cursorIndexOfInSite = CursorUtil.getColumnIndexOrThrow(_cursor, "inSite");
        final AppConfigPersonnel _result;
        if (_cursor.moveToFirst()) {
          final Integer _tmpId;
          // id is a nullable Integer, so a NULL id stays null instead of reading as 0.
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpEmployeeId;
          _tmpEmployeeId = _cursor.getString(_cursorIndexOfEmployeeId);
          final Boolean _tmpFunctionScan;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfFunctionScan)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfFunctionScan);
          }
          // Turns the stored integer into a three-state Boolean: NULL gives null, 0 gives false,
          // and any other value such as 1 or 2 gives true.
          _tmpFunctionScan = _tmp == null ? null : _tmp != 0;
          final Boolean _tmpFunctionAttendance;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfFunctionAttendance)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfFunctionAttendance);
          }
          // The query requires functionAttendance=1, so this flag is true for any person returned
          // here.
          _tmpFunctionAttendance = _tmp_1 == null ? null : _tmp_1 != 0;
          final String _tmpIdBarcodeContent;
          _tmpIdBarcodeContent = _cursor.getString(_cursorIndexOfIdBarcodeContent);
          final Boolean _tmpInSite;
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfInSite)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfInSite);
          }
          _tmpInSite = _tmp_2 == null ? null : _tmp_2 != 0;
          // All seven values go through the constructor, and no field is set afterwards.
          _result = new AppConfigPersonnel(_tmpId,_tmpName,_tmpEmployeeId,_tmpFunctionScan,_tmpFunctionAttendance,_tmpIdBarcodeContent,_tmpInSite);
        } else {
          _result = null;
        }
        // Marks the read successful so that endTransaction commits; the inner finally closes the
        // cursor and releases the statement first.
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
   * Same steps as getPersonBtEmployeeId, but the argument is matched against idBarcodeContent
   * instead of employeeId.
   */
  @Override
  public AppConfigPersonnel getPersonForAttendanceBarcode(final String barcodeValue) {
    // The functionAttendance=1 filter still applies, so a matching barcode on a row without that
    // flag gives null.
    final String _sql = "SELECT * from app_config_personnel WHERE idBarcodeContent=? AND functionAttendance=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (barcodeValue == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, barcodeValue);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
        final int _cursorIndexOfFunctionScan = CursorUtil.getColumnIndexOrThrow(_cursor, "functionScan");
        final int _cursorIndexOfFunctionAttendance = CursorUtil.getColumnIndexOrThrow(_cursor, "functionAttendance");
        final int _cursorIndexOfIdBarcodeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "idBarcodeContent");
        final int _cursorIndexOfInSite = CursorUtil.getColumnIndexOrThrow(_cursor, "inSite");
        final AppConfigPersonnel _result;
        if (_cursor.moveToFirst()) {
          final Integer _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpEmployeeId;
          _tmpEmployeeId = _cursor.getString(_cursorIndexOfEmployeeId);
          final Boolean _tmpFunctionScan;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfFunctionScan)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfFunctionScan);
          }
          _tmpFunctionScan = _tmp == null ? null : _tmp != 0;
          final Boolean _tmpFunctionAttendance;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfFunctionAttendance)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfFunctionAttendance);
          }
          _tmpFunctionAttendance = _tmp_1 == null ? null : _tmp_1 != 0;
          final String _tmpIdBarcodeContent;
          _tmpIdBarcodeContent = _cursor.getString(_cursorIndexOfIdBarcodeContent);
          final Boolean _tmpInSite;
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfInSite)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfInSite);
          }
          // inSite follows the same rule as the other flags: NULL gives null, 0 gives false, and
          // anything else gives true.
          _tmpInSite = _tmp_2 == null ? null : _tmp_2 != 0;
          _result = new AppConfigPersonnel(_tmpId,_tmpName,_tmpEmployeeId,_tmpFunctionScan,_tmpFunctionAttendance,_tmpIdBarcodeContent,_tmpInSite);
        } else {
          _result = null;
        }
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
}
