/*
 * Reads one form configuration from the Room database and builds it, with its questions and each
 * question's answers, into nested objects. getFormData runs the form query and collects the form
 * ids it returned as keys of a map of empty lists. The question loader then fills those lists, and
 * in turn collects question ids and calls the answer loader to fill the answer lists. Parents and
 * children share these lists: each loader appends into lists its caller created. All three queries
 * run inside the one transaction that getFormData opens, so the nested result reflects a single
 * database state. getFormBasicData reads the same form row without questions.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.mirenix.ezguard.data.entities.AppConfigForm;
import com.mirenix.ezguard.data.entities.AppConfigFormAnswer;
import com.mirenix.ezguard.data.entities.AppConfigFormQuestion;
import com.mirenix.ezguard.data.entities.AppConfigFormQuestionWithAnswers;
import com.mirenix.ezguard.data.entities.AppConfigFormWithQuestions;

import java.util.ArrayList;

/**
 * Implements the abstract DAO's queries against the database passed to the constructor, which is
 * its only field.
 */
public final class AppConfigFormDao_Impl extends AppConfigFormDao {
  /**
   * Database that every query and transaction in this class runs against; it is set once in the
   * constructor.
   */
  private final RoomDatabase __db;

  public AppConfigFormDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns the form with id formId, its questions and their answers, or null when no row matches.
   * It works in three steps over one cursor. A first pass gathers form ids as keys of an
   * empty-list map, the relationship loader fills those lists, and a second read builds the result
   * from the first row. endTransaction in the outer finally marks success only if
   * setTransactionSuccessful was reached, so an exception ends the transaction unmarked and
   * propagates.
   */
  @Override
  public AppConfigFormWithQuestions getFormData(final int formId) {
    final String _sql = "SELECT * FROM app_config_forms WHERE id=?";
    // The query object is pooled, and the inner finally releases it once the cursor is closed, so
    // it must not be used after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCheckpointForm = CursorUtil.getColumnIndexOrThrow(_cursor, "checkpointForm");
        final int _cursorIndexOfSignatureRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureRequired");
        final int _cursorIndexOfReportedByRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "reportedByRequired");
        final int _cursorIndexOfGalleryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "galleryEnabled");
        final int _cursorIndexOfSummaryScreenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryScreenEnabled");
        final LongSparseArray<ArrayList<AppConfigFormQuestionWithAnswers>> _collectionQuestions = new LongSparseArray<ArrayList<AppConfigFormQuestionWithAnswers>>();
        // Each distinct non-null id becomes a key mapped to one empty list, and a repeated id
        // reuses the existing list instead of adding a second. Rows with a NULL id get no entry
        // and later receive an empty question list.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<AppConfigFormQuestionWithAnswers> _tmpQuestionsCollection = _collectionQuestions.get(_tmpKey);
            if (_tmpQuestionsCollection == null) {
              _tmpQuestionsCollection = new ArrayList<AppConfigFormQuestionWithAnswers>();
              _collectionQuestions.put(_tmpKey, _tmpQuestionsCollection);
            }
          }
        }
        // The key-gathering pass left the cursor past its last row, and rewinding it lets the row
        // be read again below.
        _cursor.moveToPosition(-1);
        // Fills each list in the map in place, so after this call _collectionQuestions holds the
        // questions of every collected form id.
        __fetchRelationshipappConfigFormQuestionsAscomMirenixEzguardDataEntitiesAppConfigFormQuestionWithAnswers(_collectionQuestions);
        final AppConfigFormWithQuestions _result;
        // Only the first row becomes the result and any further rows are ignored. An empty cursor
        // makes the method return null.
        if (_cursor.moveToFirst()) {
          final AppConfigForm _tmpForm;
          // The form object is null only when all seven columns are NULL. A row with any non-null
          // column is built, and each NULL column is kept as a null field.
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCheckpointForm) && _cursor.isNull(_cursorIndexOfSignatureRequired) && _cursor.isNull(_cursorIndexOfReportedByRequired) && _cursor.isNull(_cursorIndexOfGalleryEnabled) && _cursor.isNull(_cursorIndexOfSummaryScreenEnabled))) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Boolean _tmpCheckpointForm;
            final Integer _tmp;
            // Flag columns are stored as integers. NULL stays null, 0 becomes false and any other
            // value becomes true, so a stored 2 reads as true. The same mapping repeats for the
            // four flags below.
            if (_cursor.isNull(_cursorIndexOfCheckpointForm)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfCheckpointForm);
            }
            if (_tmp == null) {
              _tmpCheckpointForm = null;
            } else {
              _tmpCheckpointForm = _tmp != 0;
            }
            final Boolean _tmpSignatureRequired;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSignatureRequired)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSignatureRequired);
            }
            if (_tmp_1 == null) {
              _tmpSignatureRequired = null;
            } else {
              _tmpSignatureRequired = _tmp_1 != 0;
            }
            final Boolean _tmpReportedByRequired;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReportedByRequired)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfReportedByRequired);
            }
            if (_tmp_2 == null) {
              _tmpReportedByRequired = null;
            } else {
              _tmpReportedByRequired = _tmp_2 != 0;
            }
            final Boolean _tmpGalleryEnabled;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfGalleryEnabled)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfGalleryEnabled);
            }
            if (_tmp_3 == null) {
              _tmpGalleryEnabled = null;
            } else {
              _tmpGalleryEnabled = _tmp_3 != 0;
            }
            final Boolean _tmpSummaryScreenEnabled;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfSummaryScreenEnabled)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfSummaryScreenEnabled);
            }
            if (_tmp_4 == null) {
              _tmpSummaryScreenEnabled = null;
            } else {
              _tmpSummaryScreenEnabled = _tmp_4 != 0;
            }
            _tmpForm = new AppConfigForm(_tmpId,_tmpName,_tmpCheckpointForm,_tmpSignatureRequired,_tmpReportedByRequired,_tmpGalleryEnabled,_tmpSummaryScreenEnabled);
          }  else  {
            _tmpForm = null;
          }
          // The question list attached to the result is never null: when the id is NULL or has no
          // map entry, an empty list is used instead.
          ArrayList<AppConfigFormQuestionWithAnswers> _tmpQuestionsCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpQuestionsCollection_1 = _collectionQuestions.get(_tmpKey_1);
          }
          if (_tmpQuestionsCollection_1 == null) {
            _tmpQuestionsCollection_1 = new ArrayList<AppConfigFormQuestionWithAnswers>();
          }
          _result = new AppConfigFormWithQuestions();
          _result.form = _tmpForm;
          _result._questions = _tmpQuestionsCollection_1;
        } else {
          _result = null;
        }
        // Reached only when the reads and object building did not throw. Without this call,
        // endTransaction ends the transaction as unsuccessful.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the pooled statement released before the transaction ends,
        // because this finally sits inside the transaction's try.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns only the form row for formId, without questions, or null when no row matches. Each
   * column is converted as in getFormData, including the null-preserving integer-to-Boolean
   * mapping. The single query still runs in a transaction, which the outer finally ends whether or
   * not the read succeeded.
   */
  @Override
  public AppConfigForm getFormBasicData(final int formId) {
    final String _sql = "SELECT * FROM app_config_forms WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCheckpointForm = CursorUtil.getColumnIndexOrThrow(_cursor, "checkpointForm");
        final int _cursorIndexOfSignatureRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureRequired");
        final int _cursorIndexOfReportedByRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "reportedByRequired");
        final int _cursorIndexOfGalleryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "galleryEnabled");
        final int _cursorIndexOfSummaryScreenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryScreenEnabled");
        final AppConfigForm _result;
        // Only the first row is read. Any others are ignored, and an empty cursor gives null.
        if (_cursor.moveToFirst()) {
          final Integer _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final Boolean _tmpCheckpointForm;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfCheckpointForm)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfCheckpointForm);
          }
          if (_tmp == null) {
            _tmpCheckpointForm = null;
          } else {
            _tmpCheckpointForm = _tmp != 0;
          }
          final Boolean _tmpSignatureRequired;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfSignatureRequired)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfSignatureRequired);
          }
          if (_tmp_1 == null) {
            _tmpSignatureRequired = null;
          } else {
            _tmpSignatureRequired = _tmp_1 != 0;
          }
          final Boolean _tmpReportedByRequired;
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfReportedByRequired)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfReportedByRequired);
          }
          if (_tmp_2 == null) {
            _tmpReportedByRequired = null;
          } else {
            _tmpReportedByRequired = _tmp_2 != 0;
          }
          final Boolean _tmpGalleryEnabled;
          final Integer _tmp_3;
          if (_cursor.isNull(_cursorIndexOfGalleryEnabled)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfGalleryEnabled);
          }
          if (_tmp_3 == null) {
            _tmpGalleryEnabled = null;
          } else {
            _tmpGalleryEnabled = _tmp_3 != 0;
          }
          final Boolean _tmpSummaryScreenEnabled;
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfSummaryScreenEnabled)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfSummaryScreenEnabled);
          }
          if (_tmp_4 == null) {
            _tmpSummaryScreenEnabled = null;
          } else {
            _tmpSummaryScreenEnabled = _tmp_4 != 0;
          }
          _result = new AppConfigForm(_tmpId,_tmpName,_tmpCheckpointForm,_tmpSignatureRequired,_tmpReportedByRequired,_tmpGalleryEnabled,_tmpSummaryScreenEnabled);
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

  /**
   * Appends to each list in _map the questions whose formId equals that list's key, each question
   * paired with its answers. Keys with no matching questions keep their empty list. Callers must
   * create the lists beforehand, because this method never adds keys to _map.
   */
  private void __fetchRelationshipappConfigFormQuestionsAscomMirenixEzguardDataEntitiesAppConfigFormQuestionWithAnswers(
      final LongSparseArray<ArrayList<AppConfigFormQuestionWithAnswers>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Fetch in batches to stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // When there are more keys than the bind-parameter limit, the map is split into chunks of at
      // most that limit, and the method calls itself once per chunk. The chunks hold the same list
      // objects, so the results land in the caller's lists. For example, with a limit L and 2L+5
      // keys, the calls get L, L and 5 keys.
      LongSparseArray<ArrayList<AppConfigFormQuestionWithAnswers>> _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigFormQuestionWithAnswers>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is sent at once, then a fresh map is started and the counter reset.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipappConfigFormQuestionsAscomMirenixEzguardDataEntitiesAppConfigFormQuestionWithAnswers(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigFormQuestionWithAnswers>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk. It is skipped when the key count is an exact multiple of the
      // limit, since every chunk was then already sent.
      if (_tmpIndex > 0) {
        __fetchRelationshipappConfigFormQuestionsAscomMirenixEzguardDataEntitiesAppConfigFormQuestionWithAnswers(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`formId`,`title`,`indexPos`,`remarks`,`type`,`required`,`imageRequired`,`noteRequired`,`minValue`,`maxValue` FROM `app_config_form_questions` WHERE `formId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per key, so the argument count equals the map size, as the query has no
    // other parameters. With three keys, the clause ends IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are numbered from 1, and keys are bound in the map's ascending key order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // Without the formId column no row can be matched to a parent form. The method then returns
      // with every list untouched, and the finally still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "formId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These lookups return -1 for a missing column, and each field below then falls back to null
      // instead of throwing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndex(_cursor, "formId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfIndexPos = CursorUtil.getColumnIndex(_cursor, "indexPos");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndex(_cursor, "remarks");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfRequired = CursorUtil.getColumnIndex(_cursor, "required");
      final int _cursorIndexOfImageRequired = CursorUtil.getColumnIndex(_cursor, "imageRequired");
      final int _cursorIndexOfNoteRequired = CursorUtil.getColumnIndex(_cursor, "noteRequired");
      final int _cursorIndexOfMinValue = CursorUtil.getColumnIndex(_cursor, "minValue");
      final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndex(_cursor, "maxValue");
      final LongSparseArray<ArrayList<AppConfigFormAnswer>> _collectionAnswers = new LongSparseArray<ArrayList<AppConfigFormAnswer>>();
      // First pass: collects each distinct non-null question id as the key of an empty answer
      // list, mirroring the form-id pass in getFormData.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<AppConfigFormAnswer> _tmpAnswersCollection = _collectionAnswers.get(_tmpKey);
          if (_tmpAnswersCollection == null) {
            _tmpAnswersCollection = new ArrayList<AppConfigFormAnswer>();
            _collectionAnswers.put(_tmpKey, _tmpAnswersCollection);
          }
        }
      }
      _cursor.moveToPosition(-1);
      // Answers for all collected question ids are loaded before any question object is built, so
      // each question below can take its finished answer list.
      __fetchRelationshipappConfigFormAnswersAscomMirenixEzguardDataEntitiesAppConfigFormAnswer(_collectionAnswers);
      // Second pass: each row whose formId is a requested key becomes one entry appended to that
      // form's list. Rows with a NULL or unrequested formId are skipped. The query has no ORDER
      // BY, so list order follows the order the database returns rows.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_itemKeyIndex);
          final ArrayList<AppConfigFormQuestionWithAnswers> _tmpRelation = _map.get(_tmpKey_1);
          if (_tmpRelation != null) {
            final AppConfigFormQuestionWithAnswers _item_1;
            final AppConfigFormQuestion _tmpQuestion;
            // The question is null only when every column is absent or NULL. Otherwise each absent
            // or NULL column becomes a null field.
            if (!((_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId))
                && (_cursorIndexOfFormId == -1 || _cursor.isNull(_cursorIndexOfFormId))
                && (_cursorIndexOfTitle == -1 || _cursor.isNull(_cursorIndexOfTitle))
                && (_cursorIndexOfIndexPos == -1 || _cursor.isNull(_cursorIndexOfIndexPos))
                && (_cursorIndexOfRemarks == -1 || _cursor.isNull(_cursorIndexOfRemarks))
                && (_cursorIndexOfType == -1 || _cursor.isNull(_cursorIndexOfType))
                && (_cursorIndexOfRequired == -1 || _cursor.isNull(_cursorIndexOfRequired))
                && (_cursorIndexOfImageRequired == -1 || _cursor.isNull(_cursorIndexOfImageRequired))
                && (_cursorIndexOfNoteRequired == -1 || _cursor.isNull(_cursorIndexOfNoteRequired))
                && (_cursorIndexOfMinValue == -1 || _cursor.isNull(_cursorIndexOfMinValue))
                && (_cursorIndexOfMaxValue == -1 || _cursor.isNull(_cursorIndexOfMaxValue)))) {
              final Integer _tmpId;
              if (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getInt(_cursorIndexOfId);
              }
              final Integer _tmpFormId;
              if (_cursorIndexOfFormId == -1 || _cursor.isNull(_cursorIndexOfFormId)) {
                _tmpFormId = null;
              } else {
                _tmpFormId = _cursor.getInt(_cursorIndexOfFormId);
              }
              final String _tmpTitle;
              // Text columns are checked only for absence, and a present column is read with
              // getString as is.
              if (_cursorIndexOfTitle == -1) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRemarks;
              if (_cursorIndexOfRemarks == -1) {
                _tmpRemarks = null;
              } else {
                _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
              }
              final String _tmpType;
              if (_cursorIndexOfType == -1) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final Boolean _tmpRequired;
              if (_cursorIndexOfRequired == -1) {
                _tmpRequired = null;
              } else {
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfRequired)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getInt(_cursorIndexOfRequired);
                }
                if (_tmp == null) {
                  _tmpRequired = null;
                } else {
                  _tmpRequired = _tmp != 0;
                }
              }
              final Boolean _tmpImageRequired;
              if (_cursorIndexOfImageRequired == -1) {
                _tmpImageRequired = null;
              } else {
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfImageRequired)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getInt(_cursorIndexOfImageRequired);
                }
                if (_tmp_1 == null) {
                  _tmpImageRequired = null;
                } else {
                  _tmpImageRequired = _tmp_1 != 0;
                }
              }
              final Boolean _tmpNoteRequired;
              if (_cursorIndexOfNoteRequired == -1) {
                _tmpNoteRequired = null;
              } else {
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfNoteRequired)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getInt(_cursorIndexOfNoteRequired);
                }
                if (_tmp_2 == null) {
                  _tmpNoteRequired = null;
                } else {
                  _tmpNoteRequired = _tmp_2 != 0;
                }
              }
              final Integer _tmpMinValue;
              if (_cursorIndexOfMinValue == -1 || _cursor.isNull(_cursorIndexOfMinValue)) {
                _tmpMinValue = null;
              } else {
                _tmpMinValue = _cursor.getInt(_cursorIndexOfMinValue);
              }
              final Integer _tmpMaxValue;
              if (_cursorIndexOfMaxValue == -1 || _cursor.isNull(_cursorIndexOfMaxValue)) {
                _tmpMaxValue = null;
              } else {
                _tmpMaxValue = _cursor.getInt(_cursorIndexOfMaxValue);
              }
              _tmpQuestion = new AppConfigFormQuestion(_tmpId,_tmpFormId,_tmpTitle,_tmpRemarks,_tmpType,_tmpRequired,_tmpImageRequired,_tmpNoteRequired,_tmpMinValue,_tmpMaxValue);
              // indexPos is not a constructor argument, so it is assigned after construction. It
              // keeps the object's default when the column is absent.
              if (_cursorIndexOfIndexPos != -1) {
                if (_cursor.isNull(_cursorIndexOfIndexPos)) {
                  _tmpQuestion.indexPos = null;
                } else {
                  _tmpQuestion.indexPos = _cursor.getInt(_cursorIndexOfIndexPos);
                }
              }
            }  else  {
              _tmpQuestion = null;
            }
            // Answers are looked up by question id. A NULL id, or an id with no answers, gives an
            // empty list, so _answers is never null.
            ArrayList<AppConfigFormAnswer> _tmpAnswersCollection_1 = null;
            if (!_cursor.isNull(_cursorIndexOfId)) {
              final long _tmpKey_2;
              _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
              _tmpAnswersCollection_1 = _collectionAnswers.get(_tmpKey_2);
            }
            if (_tmpAnswersCollection_1 == null) {
              _tmpAnswersCollection_1 = new ArrayList<AppConfigFormAnswer>();
            }
            _item_1 = new AppConfigFormQuestionWithAnswers();
            _item_1.question = _tmpQuestion;
            _item_1._answers = _tmpAnswersCollection_1;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each list in _map the answers whose questionId equals that list's key. It uses the
   * same batching, placeholders and missing-column handling as the question loader. It has no
   * further nested relation, so one pass over the cursor suffices.
   */
  private void __fetchRelationshipappConfigFormAnswersAscomMirenixEzguardDataEntitiesAppConfigFormAnswer(
      final LongSparseArray<ArrayList<AppConfigFormAnswer>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Fetch in batches to stay within SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<AppConfigFormAnswer>> _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigFormAnswer>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is sent at once and a fresh map started, and the last partial chunk is sent
        // after the loop.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipappConfigFormAnswersAscomMirenixEzguardDataEntitiesAppConfigFormAnswer(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigFormAnswer>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipappConfigFormAnswersAscomMirenixEzguardDataEntitiesAppConfigFormAnswer(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`questionId`,`title`,`indexPos`,`jumpToQuestion`,`noteRequired`,`imagedRequired` FROM `app_config_form_answers` WHERE `questionId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without the questionId column no answer can be matched, so the method returns and the
      // lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "questionId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndex(_cursor, "questionId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfIndexPos = CursorUtil.getColumnIndex(_cursor, "indexPos");
      final int _cursorIndexOfJumpToQuestion = CursorUtil.getColumnIndex(_cursor, "jumpToQuestion");
      final int _cursorIndexOfNoteRequired = CursorUtil.getColumnIndex(_cursor, "noteRequired");
      final int _cursorIndexOfImagedRequired = CursorUtil.getColumnIndex(_cursor, "imagedRequired");
      // Each row whose non-null questionId is a requested key becomes an answer appended to that
      // question's list, in the order the rows come back. Other rows are skipped.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<AppConfigFormAnswer> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final AppConfigFormAnswer _item_1;
            final Integer _tmpId;
            if (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Integer _tmpQuestionId;
            if (_cursorIndexOfQuestionId == -1 || _cursor.isNull(_cursorIndexOfQuestionId)) {
              _tmpQuestionId = null;
            } else {
              _tmpQuestionId = _cursor.getInt(_cursorIndexOfQuestionId);
            }
            final String _tmpTitle;
            if (_cursorIndexOfTitle == -1) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpJumpToQuestion;
            if (_cursorIndexOfJumpToQuestion == -1) {
              _tmpJumpToQuestion = null;
            } else {
              _tmpJumpToQuestion = _cursor.getString(_cursorIndexOfJumpToQuestion);
            }
            final Boolean _tmpNoteRequired;
            if (_cursorIndexOfNoteRequired == -1) {
              _tmpNoteRequired = null;
            } else {
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfNoteRequired)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfNoteRequired);
              }
              // Same null-preserving mapping as elsewhere, written as a conditional: NULL gives
              // null, 0 gives false and anything else gives true.
              _tmpNoteRequired = _tmp_1 == null ? null : _tmp_1 != 0;
            }
            final Boolean _tmpImagedRequired;
            if (_cursorIndexOfImagedRequired == -1) {
              _tmpImagedRequired = null;
            } else {
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfImagedRequired)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfImagedRequired);
              }
              _tmpImagedRequired = _tmp_2 == null ? null : _tmp_2 != 0;
            }
            // Unlike questions, an answer object is always built for a matched row, even when all
            // its other columns are NULL or absent.
            _item_1 = new AppConfigFormAnswer(_tmpId,_tmpQuestionId,_tmpTitle,_tmpJumpToQuestion,_tmpNoteRequired,_tmpImagedRequired);
            // indexPos is set after construction, and an absent column leaves the object's
            // default.
            if (_cursorIndexOfIndexPos != -1) {
              if (_cursor.isNull(_cursorIndexOfIndexPos)) {
                _item_1.indexPos = null;
              } else {
                _item_1.indexPos = _cursor.getInt(_cursorIndexOfIndexPos);
              }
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
