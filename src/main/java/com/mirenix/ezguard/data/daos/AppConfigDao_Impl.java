/*
 * Writes and reads the app's configuration tables in SQLite through Room: one settings row in
 * app_config plus separate tables for attendance, incident, personnel, checkpoint, route,
 * document, contact and form data. Every insert goes through an INSERT OR REPLACE adapter built in
 * the constructor, whose bind method maps each field to a numbered placeholder, writing NULL for
 * null fields and 1 or 0 for Booleans. Clearing methods run a reusable whole-table DELETE inside a
 * transaction, and read methods rebuild entities from cursor columns by name. getContactsGroups is
 * the one read that issues a second query, filling each group's entry list through the private
 * relationship fetch.
 */
package com.mirenix.ezguard.data.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mirenix.ezguard.data.DateTimestampTypeConverter;
import com.mirenix.ezguard.data.ListStringTypeConverter;
import com.mirenix.ezguard.data.entities.AppConfig;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentCategory;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceLocation;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceShift;
import com.mirenix.ezguard.data.entities.AppConfigCheckpoint;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointScanRule;
import com.mirenix.ezguard.data.entities.AppConfigContactEntry;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroup;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroupWithEntries;
import com.mirenix.ezguard.data.entities.AppConfigForm;
import com.mirenix.ezguard.data.entities.AppConfigFormAnswer;
import com.mirenix.ezguard.data.entities.AppConfigFormQuestion;
import com.mirenix.ezguard.data.entities.AppConfigIncidentLocation;
import com.mirenix.ezguard.data.entities.AppConfigIncidentPriority;
import com.mirenix.ezguard.data.entities.AppConfigIncidentSubtype;
import com.mirenix.ezguard.data.entities.AppConfigIncidentType;
import com.mirenix.ezguard.data.entities.AppConfigPersonnel;
import com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute;
import com.mirenix.ezguard.data.entities.AppConfigSharedRouteSchedule;
import com.mirenix.ezguard.data.entities.AppConfigSimpleCheckpoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the abstract data-access methods as direct SQL against one RoomDatabase. Writes and
 * clears run in their own transactions. Most reads run one query and map each row by column index.
 * Every member below is created from, or works on, the database handed to the constructor.
 */
public final class AppConfigDao_Impl extends AppConfigDao {
  /**
   * Database handle shared by every adapter and statement created in the constructor. The insert,
   * delete and two contact read methods begin and end their transactions on it, and every read
   * runs its query through DBUtil.query on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes the whole settings object as one row. Top-level fields take placeholders 1 to 13. The
   * sub-objects are flattened after them under prefixed column names: logos_ 14, scan_ 15-16,
   * attendance_ 17-20, panic_ 21-27 (including panic_sms_ 26-27), my_location_ 28-29, incident_
   * 30-34 and forms_ 35-36.
   */
  private final EntityInsertionAdapter<AppConfig> __insertionAdapterOfAppConfig;

  /**
   * Every adapter from here on writes one app_config_* table with INSERT OR REPLACE. A row whose
   * primary key or a unique column matches a stored row replaces that row instead of failing.
   * Inserting the same list twice therefore leaves one copy of each row that has a non-null key,
   * not two.
   */
  private final EntityInsertionAdapter<AppConfigAttendanceLocation> __insertionAdapterOfAppConfigAttendanceLocation;

  private final EntityInsertionAdapter<AppConfigAttendanceShift> __insertionAdapterOfAppConfigAttendanceShift;

  private final EntityInsertionAdapter<AppConfigPersonnel> __insertionAdapterOfAppConfigPersonnel;

  private final EntityInsertionAdapter<AppConfigCheckpoint> __insertionAdapterOfAppConfigCheckpoint;

  /**
   * Simple checkpoints have the same two columns as checkpoints but live in their own table. Their
   * adapter sends an id of 0 as NULL (see its createQuery), while the checkpoint adapter stores 0
   * as is.
   */
  private final EntityInsertionAdapter<AppConfigSimpleCheckpoint> __insertionAdapterOfAppConfigSimpleCheckpoint;

  private final EntityInsertionAdapter<AppConfigCheckpointScanRule> __insertionAdapterOfAppConfigCheckpointScanRule;

  private final EntityInsertionAdapter<AppConfigSharedRouteSchedule> __insertionAdapterOfAppConfigSharedRouteSchedule;

  private final EntityInsertionAdapter<AppConfigSharedCheckpointRoute> __insertionAdapterOfAppConfigSharedCheckpointRoute;

  private final EntityInsertionAdapter<AppConfigAttachedDocumentCategory> __insertionAdapterOfAppConfigAttachedDocumentCategory;

  private final EntityInsertionAdapter<AppConfigAttachedDocument> __insertionAdapterOfAppConfigAttachedDocument;

  private final EntityInsertionAdapter<AppConfigContactsGroup> __insertionAdapterOfAppConfigContactsGroup;

  /**
   * Contact entries are written here and read back by both getContactsGroups and
   * getEmergencyContacts. As with simple checkpoints, an entry id of 0 is written as NULL.
   */
  private final EntityInsertionAdapter<AppConfigContactEntry> __insertionAdapterOfAppConfigContactEntry;

  private final EntityInsertionAdapter<AppConfigIncidentPriority> __insertionAdapterOfAppConfigIncidentPriority;

  private final EntityInsertionAdapter<AppConfigIncidentLocation> __insertionAdapterOfAppConfigIncidentLocation;

  private final EntityInsertionAdapter<AppConfigIncidentType> __insertionAdapterOfAppConfigIncidentType;

  private final EntityInsertionAdapter<AppConfigIncidentSubtype> __insertionAdapterOfAppConfigIncidentSubtype;

  private final EntityInsertionAdapter<AppConfigForm> __insertionAdapterOfAppConfigForm;

  private final EntityInsertionAdapter<AppConfigFormQuestion> __insertionAdapterOfAppConfigFormQuestion;

  private final EntityInsertionAdapter<AppConfigFormAnswer> __insertionAdapterOfAppConfigFormAnswer;

  /**
   * The fourteen statements below each hold one parameterless DELETE for a whole table and are
   * reused across calls through acquire and release. Each is used by a delete method whose name
   * differs from the field's clean name, for example deleteContactEntries uses
   * __preparedStmtOf_cleanContacts.
   */
  private final SharedSQLiteStatement __preparedStmtOf_cleanForms;

  private final SharedSQLiteStatement __preparedStmtOf_cleanAttendanceShifts;

  private final SharedSQLiteStatement __preparedStmtOf_cleanAttendanceLocations;

  private final SharedSQLiteStatement __preparedStmtOf_cleanIncidentLocations;

  private final SharedSQLiteStatement __preparedStmtOf_cleanIncidentPriorities;

  private final SharedSQLiteStatement __preparedStmtOf_cleanIncidentTypes;

  private final SharedSQLiteStatement __preparedStmtOf_cleanPersonnel;

  private final SharedSQLiteStatement __preparedStmtOf_cleanCheckpoints;

  private final SharedSQLiteStatement __preparedStmtOf_cleanSimpleCheckpoints;

  private final SharedSQLiteStatement __preparedStmtOf_cleanSharedRoutesSchedules;

  private final SharedSQLiteStatement __preparedStmtOf_cleanAttachedDocumentsCategories;

  private final SharedSQLiteStatement __preparedStmtOf_cleanContactsGroups;

  private final SharedSQLiteStatement __preparedStmtOf_cleanContacts;

  private final SharedSQLiteStatement __preparedStmtOf_cleanSharedCheckpointRoutes;

  /**
   * Only creates objects. Every adapter and statement keeps a reference to the same database and
   * returns its SQL from createQuery, which is called when the statement is first acquired, so
   * building this class runs no SQL.
   */
  public AppConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppConfig = new EntityInsertionAdapter<AppConfig>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n receives column n of this list, so the column list and the bindX indexes
        // in bind must change together. For example, forms_globalEmails is the 36th column and the
        // 36th question mark, and it is bound at index 36.
        return "INSERT OR REPLACE INTO `app_config` (`pk`,`phoneName`,`siteName`,`companyName`,`phoneNumber`,`wifiEnabled`,`sendLocationInfo`,`scanVerificationEnabled`,`personnelHeadcountAvailable`,`biometricAuthenticationEnabled`,`activeAssignedItems`,`unreadNonAssignedItems`,`testingUrl`,`logos_logoUrl`,`scan_enabled`,`scan_verificationEnabled`,`attendance_enabled`,`attendance_pictureRequired`,`attendance_shiftRequired`,`attendance_locationRequired`,`panic_enabled`,`panic_disableMedia`,`panic_sendInterval`,`panic_reportsPerSession`,`panic_callPhoneNumber`,`panic_sms_msgText`,`panic_sms_to`,`my_location_enabled`,`my_location_sendInterval`,`incident_enabled`,`incident_priorityRequired`,`incident_locationRequired`,`incident_signatureRequired`,`incident_reportedByRequired`,`forms_enabled`,`forms_globalEmails`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the reused insert statement from one AppConfig. Each placeholder gets exactly one
      // bind call, either bindNull or a typed bind, on every path through this method.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfig value) {
        // The pk value is written exactly as given. getAppConfig reads back only the row whose pk
        // is 'config', so an object saved under a different pk is stored but is never what that
        // method returns.
        if (value.pk == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.pk);
        }
        if (value.phoneName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.phoneName);
        }
        if (value.siteName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.siteName);
        }
        if (value.companyName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.companyName);
        }
        if (value.phoneNumber == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.phoneNumber);
        }
        // Nullable Booleans use three stored states: true as 1, false as 0 and null as NULL.
        // getAppConfig reverses this by checking for NULL first and then treating any non-zero
        // number as true, so a stored 1 returns true, 0 returns false and NULL returns null.
        final Integer _tmp = value.wifiEnabled == null ? null : (value.wifiEnabled ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Integer _tmp_1 = value.sendLocationInfo == null ? null : (value.sendLocationInfo ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        // This top-level scanVerificationEnabled column (placeholder 8) is distinct from
        // scan_verificationEnabled (placeholder 16) in the scan sub-object. They are written from
        // different fields and read into different fields, so setting one never changes the other.
        final Integer _tmp_2 = value.scanVerificationEnabled == null ? null : (value.scanVerificationEnabled ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        final Integer _tmp_3 = value.personnelHeadcountAvailable == null ? null : (value.personnelHeadcountAvailable ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_3);
        }
        final Integer _tmp_4 = value.biometricAuthenticationEnabled == null ? null : (value.biometricAuthenticationEnabled ? 1 : 0);
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_4);
        }
        // Counts are Integer fields widened to long for binding. A null count stores NULL and
        // comes back as null, while 0 stores 0 and comes back as 0, so the two cases stay
        // distinguishable.
        if (value.activeAssignedItems == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.activeAssignedItems);
        }
        if (value.unreadNonAssignedItems == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.unreadNonAssignedItems);
        }
        if (value.testingUrl == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.testingUrl);
        }
        // The logos sub-object has a single column. A null logos and a logos whose logoUrl is null
        // both store NULL at placeholder 14, and getAppConfig then returns logos as null in both
        // cases rather than an empty logos object.
        final String _tmp_5;
        if (value.logos != null) {
          _tmp_5 = value.logos.logoUrl;
        } else {
          _tmp_5 = null;
        }
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        // A null sub-object stores NULL in each of its columns, and a present one binds its fields
        // one by one. When reading back, getAppConfig builds a sub-object only if at least one of
        // its columns is non-NULL. So a scan whose enabled and verificationEnabled are both null
        // is stored as two NULLs and comes back as a null scan.
        if (value.scan != null) {
          final Integer _tmp_6 = value.scan.enabled == null ? null : (value.scan.enabled ? 1 : 0);
          if (_tmp_6 == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindLong(15, _tmp_6);
          }
          final Integer _tmp_7 = value.scan.verificationEnabled == null ? null : (value.scan.verificationEnabled ? 1 : 0);
          if (_tmp_7 == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindLong(16, _tmp_7);
          }
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        // Attendance fills placeholders 17 to 20, all four as nullable Booleans. A null attendance
        // writes NULL to all four, which is the same row content as an attendance whose four flags
        // are all null.
        if (value.attendance != null) {
          final Integer _tmp_8 = value.attendance.enabled == null ? null : (value.attendance.enabled ? 1 : 0);
          if (_tmp_8 == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindLong(17, _tmp_8);
          }
          final Integer _tmp_9 = value.attendance.pictureRequired == null ? null : (value.attendance.pictureRequired ? 1 : 0);
          if (_tmp_9 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindLong(18, _tmp_9);
          }
          final Integer _tmp_10 = value.attendance.shiftRequired == null ? null : (value.attendance.shiftRequired ? 1 : 0);
          if (_tmp_10 == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindLong(19, _tmp_10);
          }
          final Integer _tmp_11 = value.attendance.locationRequired == null ? null : (value.attendance.locationRequired ? 1 : 0);
          if (_tmp_11 == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindLong(20, _tmp_11);
          }
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
        // Panic spans placeholders 21 to 27: two Boolean flags, two integer settings, the call
        // number, then the two columns of its nested SMS object. All seven become NULL when panic
        // is null.
        if (value.panic != null) {
          final Integer _tmp_12 = value.panic.enabled == null ? null : (value.panic.enabled ? 1 : 0);
          if (_tmp_12 == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindLong(21, _tmp_12);
          }
          final Integer _tmp_13 = value.panic.disableMedia == null ? null : (value.panic.disableMedia ? 1 : 0);
          if (_tmp_13 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmp_13);
          }
          if (value.panic.sendInterval == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindLong(23, value.panic.sendInterval);
          }
          if (value.panic.reportsPerSession == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindLong(24, value.panic.reportsPerSession);
          }
          if (value.panic.callPhoneNumber == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, value.panic.callPhoneNumber);
          }
          // The nested SMS object contributes placeholders 26 and 27: the message text as is, and
          // the recipient list turned into one string by ListStringTypeConverter. A null sms
          // writes NULL to both, and placeholder 27 also gets NULL whenever the converter returns
          // null.
          final String _tmp_14;
          final String _tmp_15;
          if (value.panic.sms != null) {
            _tmp_14 = value.panic.sms.msgText;
            _tmp_15 = ListStringTypeConverter.toString(value.panic.sms.to);
          } else {
            _tmp_14 = null;
            _tmp_15 = null;
          }
          if (_tmp_14 == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_14);
          }
          if (_tmp_15 == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_15);
          }
        } else {
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        // My-location settings take placeholders 28 and 29: the enabled flag as 1, 0 or NULL, and
        // the send interval as a number or NULL.
        if (value.myLocation != null) {
          final Integer _tmp_16 = value.myLocation.enabled == null ? null : (value.myLocation.enabled ? 1 : 0);
          if (_tmp_16 == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindLong(28, _tmp_16);
          }
          if (value.myLocation.sendInterval == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindLong(29, value.myLocation.sendInterval);
          }
        } else {
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
        // Incident settings take placeholders 30 to 34, five nullable Boolean flags written as 1,
        // 0 or NULL in the same order the column list names them.
        if (value.incident != null) {
          final Integer _tmp_17 = value.incident.enabled == null ? null : (value.incident.enabled ? 1 : 0);
          if (_tmp_17 == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindLong(30, _tmp_17);
          }
          final Integer _tmp_18 = value.incident.priorityRequired == null ? null : (value.incident.priorityRequired ? 1 : 0);
          if (_tmp_18 == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindLong(31, _tmp_18);
          }
          final Integer _tmp_19 = value.incident.locationRequired == null ? null : (value.incident.locationRequired ? 1 : 0);
          if (_tmp_19 == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindLong(32, _tmp_19);
          }
          final Integer _tmp_20 = value.incident.signatureRequired == null ? null : (value.incident.signatureRequired ? 1 : 0);
          if (_tmp_20 == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindLong(33, _tmp_20);
          }
          final Integer _tmp_21 = value.incident.reportedByRequired == null ? null : (value.incident.reportedByRequired ? 1 : 0);
          if (_tmp_21 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindLong(34, _tmp_21);
          }
        } else {
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
        }
        // Forms take placeholders 35 and 36. globalEmails goes through ListStringTypeConverter
        // whatever its value, and placeholder 36 gets NULL only when the converter returns null.
        if (value.forms != null) {
          final Integer _tmp_22 = value.forms.enabled == null ? null : (value.forms.enabled ? 1 : 0);
          if (_tmp_22 == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindLong(35, _tmp_22);
          }
          final String _tmp_23 = ListStringTypeConverter.toString(value.forms.globalEmails);
          if (_tmp_23 == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp_23);
          }
        } else {
          stmt.bindNull(35);
          stmt.bindNull(36);
        }
      }
    };
    // Attendance locations, attendance shifts and the three incident lookup tables (priorities,
    // locations, types) use the same three columns: id, name and orderingIndex. All three are
    // nullable, and each is bound NULL when its field is null. Their read methods sort by
    // orderingIndex ascending.
    this.__insertionAdapterOfAppConfigAttendanceLocation = new EntityInsertionAdapter<AppConfigAttendanceLocation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_attendance_locations` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigAttendanceLocation value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.orderingIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.orderingIndex);
        }
      }
    };
    this.__insertionAdapterOfAppConfigAttendanceShift = new EntityInsertionAdapter<AppConfigAttendanceShift>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_attendance_shifts` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigAttendanceShift value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.orderingIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.orderingIndex);
        }
      }
    };
    // Personnel rows carry three nullable flags stored as 1, 0 or NULL. getInSitePersonnel selects
    // inSite=1 only, so a person saved with inSite false or null is left out of that list.
    this.__insertionAdapterOfAppConfigPersonnel = new EntityInsertionAdapter<AppConfigPersonnel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_personnel` (`id`,`name`,`employeeId`,`functionScan`,`functionAttendance`,`idBarcodeContent`,`inSite`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigPersonnel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.employeeId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.employeeId);
        }
        final Integer _tmp = value.functionScan == null ? null : (value.functionScan ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Integer _tmp_1 = value.functionAttendance == null ? null : (value.functionAttendance ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        if (value.idBarcodeContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.idBarcodeContent);
        }
        final Integer _tmp_2 = value.inSite == null ? null : (value.inSite ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
      }
    };
    this.__insertionAdapterOfAppConfigCheckpoint = new EntityInsertionAdapter<AppConfigCheckpoint>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_checkpoints` (`id`,`barcodeValue`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigCheckpoint value) {
        // Checkpoint ids are primitive and bound directly, so an unset id of 0 is stored as 0. The
        // simple-checkpoint adapter below differs: it turns 0 into NULL.
        stmt.bindLong(1, value.id);
        if (value.barcodeValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.barcodeValue);
        }
      }
    };
    this.__insertionAdapterOfAppConfigSimpleCheckpoint = new EntityInsertionAdapter<AppConfigSimpleCheckpoint>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of an id of 0, so an object whose primitive id is still
        // 0 never writes the value 0. If id is the table's integer primary key, SQLite then picks
        // a new rowid for the row. Any other id is stored unchanged and replaces a row with the
        // same id.
        return "INSERT OR REPLACE INTO `app_config_simple_checkpoints` (`id`,`barcodeValue`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigSimpleCheckpoint value) {
        stmt.bindLong(1, value.id);
        if (value.barcodeValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.barcodeValue);
        }
      }
    };
    // Scan rules refer to a checkpoint through checkpointId and carry a type and a value as text.
    // All four fields are nullable and are bound NULL when missing.
    this.__insertionAdapterOfAppConfigCheckpointScanRule = new EntityInsertionAdapter<AppConfigCheckpointScanRule>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_checkpoint_scan_rules` (`id`,`checkpointId`,`type`,`value`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigCheckpointScanRule value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.checkpointId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.checkpointId);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
      }
    };
    this.__insertionAdapterOfAppConfigSharedRouteSchedule = new EntityInsertionAdapter<AppConfigSharedRouteSchedule>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_shared_route_schedule` (`id`,`routeId`,`start`,`end`,`recurrenceRule`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigSharedRouteSchedule value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.routeId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.routeId);
        }
        // Start and end are Date fields turned into Long timestamps by
        // DateTimestampTypeConverter.toTimestamp before binding, and getSharedRoutesSchedules
        // reverses this with toDate. A null converter result stores NULL.
        final Long _tmp = DateTimestampTypeConverter.toTimestamp(value.start);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Long _tmp_1 = DateTimestampTypeConverter.toTimestamp(value.end);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.recurrenceRule == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.recurrenceRule);
        }
      }
    };
    this.__insertionAdapterOfAppConfigSharedCheckpointRoute = new EntityInsertionAdapter<AppConfigSharedCheckpointRoute>(__db) {
      @Override
      public String createQuery() {
        // Shared checkpoint routes are keyed by internalId and store routeId and routeName next to
        // the barcode value. All four fields are nullable.
        return "INSERT OR REPLACE INTO `app_config_shared_checkpoint_routes` (`internalId`,`barcodeValue`,`routeId`,`routeName`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigSharedCheckpointRoute value) {
        if (value.internalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.internalId);
        }
        if (value.barcodeValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.barcodeValue);
        }
        if (value.routeId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.routeId);
        }
        if (value.routeName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.routeName);
        }
      }
    };
    this.__insertionAdapterOfAppConfigAttachedDocumentCategory = new EntityInsertionAdapter<AppConfigAttachedDocumentCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_attached_document_categories` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          AppConfigAttachedDocumentCategory value) {
        // Category id and orderingIndex are primitives, so they are always written as numbers and
        // never as NULL. An id of 0 is stored as 0 here because this query has no nullif.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.orderingIndex);
      }
    };
    this.__insertionAdapterOfAppConfigAttachedDocument = new EntityInsertionAdapter<AppConfigAttachedDocument>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_attached_documents` (`id`,`name`,`fileName`,`categoryId`,`syncStatus`,`orderingIndex`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigAttachedDocument value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.fileName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileName);
        }
        // categoryId and syncStatus are primitive and always bound as numbers, while orderingIndex
        // is nullable and becomes NULL when absent.
        stmt.bindLong(4, value.categoryId);
        stmt.bindLong(5, value.syncStatus);
        if (value.orderingIndex == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.orderingIndex);
        }
      }
    };
    this.__insertionAdapterOfAppConfigContactsGroup = new EntityInsertionAdapter<AppConfigContactsGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_contacts_groups` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigContactsGroup value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // The group orderingIndex is primitive and always written as a number. getContactsGroups
        // matches this by reading it back with getInt and no NULL check.
        stmt.bindLong(3, value.orderingIndex);
      }
    };
    this.__insertionAdapterOfAppConfigContactEntry = new EntityInsertionAdapter<AppConfigContactEntry>(__db) {
      @Override
      public String createQuery() {
        // Contact entry ids go through nullif(?, 0) like simple checkpoints, so an entry built
        // with id 0 is stored with a NULL id value instead of 0.
        return "INSERT OR REPLACE INTO `app_config_contact_entries` (`id`,`name`,`phoneNumber`,`groupId`,`forEmergency`,`orderingIndex`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigContactEntry value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.phoneNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneNumber);
        }
        if (value.groupId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.groupId);
        }
        // forEmergency is a primitive boolean, so the column always gets 1 or 0 and never NULL.
        // getEmergencyContacts filters on forEmergency=1, which therefore returns exactly the
        // entries saved with true.
        final int _tmp = value.forEmergency ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.orderingIndex == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.orderingIndex);
        }
      }
    };
    this.__insertionAdapterOfAppConfigIncidentPriority = new EntityInsertionAdapter<AppConfigIncidentPriority>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_incident_priorities` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigIncidentPriority value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.orderingIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.orderingIndex);
        }
      }
    };
    this.__insertionAdapterOfAppConfigIncidentLocation = new EntityInsertionAdapter<AppConfigIncidentLocation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_incident_locations` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigIncidentLocation value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.orderingIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.orderingIndex);
        }
      }
    };
    this.__insertionAdapterOfAppConfigIncidentType = new EntityInsertionAdapter<AppConfigIncidentType>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_incident_types` (`id`,`name`,`orderingIndex`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigIncidentType value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.orderingIndex == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.orderingIndex);
        }
      }
    };
    this.__insertionAdapterOfAppConfigIncidentSubtype = new EntityInsertionAdapter<AppConfigIncidentSubtype>(__db) {
      @Override
      public String createQuery() {
        // Subtypes link to a type through typeId. getIncidentSubtypes returns them all with no
        // filter, so grouping subtypes under their type is left to the caller.
        return "INSERT OR REPLACE INTO `app_config_incident_subtypes` (`id`,`typeId`,`name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigIncidentSubtype value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.typeId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.typeId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.__insertionAdapterOfAppConfigForm = new EntityInsertionAdapter<AppConfigForm>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_config_forms` (`id`,`name`,`checkpointForm`,`signatureRequired`,`reportedByRequired`,`galleryEnabled`,`summaryScreenEnabled`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigForm value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // checkpointForm is stored as 1, 0 or NULL. getNonCheckpointForms selects
        // checkpointForm=0, and since NULL never equals 0 in SQL, a form saved with checkpointForm
        // null is left out of that list.
        final Integer _tmp = value.checkpointForm == null ? null : (value.checkpointForm ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final Integer _tmp_1 = value.signatureRequired == null ? null : (value.signatureRequired ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Integer _tmp_2 = value.reportedByRequired == null ? null : (value.reportedByRequired ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        final Integer _tmp_3 = value.galleryEnabled == null ? null : (value.galleryEnabled ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        final Integer _tmp_4 = value.summaryScreenEnabled == null ? null : (value.summaryScreenEnabled ? 1 : 0);
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_4);
        }
      }
    };
    this.__insertionAdapterOfAppConfigFormQuestion = new EntityInsertionAdapter<AppConfigFormQuestion>(__db) {
      @Override
      public String createQuery() {
        // Questions link to a form through formId. indexPos, minValue and maxValue are nullable
        // numbers, and the three flags follow the 1, 0 or NULL convention.
        return "INSERT OR REPLACE INTO `app_config_form_questions` (`id`,`formId`,`title`,`indexPos`,`remarks`,`type`,`required`,`imageRequired`,`noteRequired`,`minValue`,`maxValue`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigFormQuestion value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.formId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.formId);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.indexPos == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.indexPos);
        }
        if (value.remarks == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.remarks);
        }
        if (value.type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.type);
        }
        final Integer _tmp = value.required == null ? null : (value.required ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Integer _tmp_1 = value.imageRequired == null ? null : (value.imageRequired ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Integer _tmp_2 = value.noteRequired == null ? null : (value.noteRequired ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        if (value.minValue == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.minValue);
        }
        if (value.maxValue == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.maxValue);
        }
      }
    };
    this.__insertionAdapterOfAppConfigFormAnswer = new EntityInsertionAdapter<AppConfigFormAnswer>(__db) {
      @Override
      public String createQuery() {
        // Answers link to a question through questionId. jumpToQuestion is stored as text, not as
        // a number, while the two flags follow the 1, 0 or NULL convention.
        return "INSERT OR REPLACE INTO `app_config_form_answers` (`id`,`questionId`,`title`,`indexPos`,`jumpToQuestion`,`noteRequired`,`imagedRequired`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppConfigFormAnswer value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.questionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.questionId);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.indexPos == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.indexPos);
        }
        if (value.jumpToQuestion == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.jumpToQuestion);
        }
        final Integer _tmp = value.noteRequired == null ? null : (value.noteRequired ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Integer _tmp_1 = value.imagedRequired == null ? null : (value.imagedRequired ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
      }
    };
    // Each createQuery in this group returns one DELETE with no WHERE clause and no parameters.
    // Running it empties that table entirely, and nothing needs to be bound before execution.
    this.__preparedStmtOf_cleanForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_forms";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanAttendanceShifts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_attendance_shifts";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanAttendanceLocations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_attendance_locations";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanIncidentLocations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_incident_locations";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanIncidentPriorities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_incident_priorities";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanIncidentTypes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_incident_types";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanPersonnel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_personnel";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanCheckpoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_checkpoints";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanSimpleCheckpoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_simple_checkpoints";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanSharedRoutesSchedules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_shared_route_schedule";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanAttachedDocumentsCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_attached_document_categories";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanContactsGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_contacts_groups";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_contact_entries";
        return _query;
      }
    };
    this.__preparedStmtOf_cleanSharedCheckpointRoutes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_config_shared_checkpoint_routes";
        return _query;
      }
    };
  }

  /**
   * Saves the settings row in its own transaction. setTransactionSuccessful is reached only if the
   * insert returns normally. If the insert throws, endTransaction in the finally block ends the
   * transaction without success, so the write is rolled back and the exception propagates to the
   * caller.
   */
  @Override
  void insertAppConfig(final AppConfig appConfig) {
    // Room check, repeated in every overriding method here before its first database call, that
    // throws instead of letting this blocking call run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A second save with pk 'config' replaces the stored settings row in full. Any field left
      // null in the new object therefore becomes NULL in the row rather than keeping its old
      // value.
      __insertionAdapterOfAppConfig.insert(appConfig);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction. If any row fails to bind or insert,
   * setTransactionSuccessful is skipped and none of the list is kept. An empty list runs no INSERT
   * and commits nothing.
   */
  @Override
  void insertAttachedDocumentCategories(
      final List<AppConfigAttachedDocumentCategory> appConfigAttachedDocumentCategoryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigAttachedDocumentCategory.insert(appConfigAttachedDocumentCategoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertAttachedDocuments(final List<AppConfigAttachedDocument> appConfigAttachedDocumentList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigAttachedDocument.insert(appConfigAttachedDocumentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces locations with matching ids but leaves other stored locations in place. Calling
   * deleteAttendanceLocations before this method is what makes the table hold only the new list.
   */
  @Override
  void insertAttendanceLocations(
      final List<AppConfigAttendanceLocation> appConfigAttendanceLocationList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigAttendanceLocation.insert(appConfigAttendanceLocationList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertAttendanceShifts(final List<AppConfigAttendanceShift> appConfigAttendanceShiftList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigAttendanceShift.insert(appConfigAttendanceShiftList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertCheckpointScanRules(
      final List<AppConfigCheckpointScanRule> appConfigCheckpointScanRuleList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigCheckpointScanRule.insert(appConfigCheckpointScanRuleList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Checkpoints keep whatever ids the objects carry, 0 included, because this adapter's query has
   * no nullif.
   */
  @Override
  void insertCheckpoints(final List<AppConfigCheckpoint> appConfigCheckpointList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigCheckpoint.insert(appConfigCheckpointList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * An entry shows up under a group in getContactsGroups only if its groupId equals that group's
   * id. An entry with no matching group appears in no list, but getEmergencyContacts still returns
   * it when forEmergency is true.
   */
  @Override
  void insertContactEntries(final List<AppConfigContactEntry> appConfigContactEntryList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigContactEntry.insert(appConfigContactEntryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Groups are written independently of entries. A new group appears in getContactsGroups at once,
   * with an empty list until entries carrying its id as groupId are inserted.
   */
  @Override
  void insertContactsGroups(final List<AppConfigContactsGroup> appConfigContactsGroupList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigContactsGroup.insert(appConfigContactsGroupList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertFormAnswers(final List<AppConfigFormAnswer> appConfigFormAnswerList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigFormAnswer.insert(appConfigFormAnswerList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertFormQuestions(final List<AppConfigFormQuestion> appConfigFormQuestionList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigFormQuestion.insert(appConfigFormQuestionList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Forms are written with the same all-or-nothing transaction as the other list inserts; their
   * questions and answers go through insertFormQuestions and insertFormAnswers.
   */
  @Override
  void insertForms(final List<AppConfigForm> appConfigFormList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigForm.insert(appConfigFormList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertIncidentLocations(final List<AppConfigIncidentLocation> appConfigIncidentLocationList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigIncidentLocation.insert(appConfigIncidentLocationList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertIncidentPriorities(final List<AppConfigIncidentPriority> appConfigIncidentPriorityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigIncidentPriority.insert(appConfigIncidentPriorityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertIncidentSubtypes(final List<AppConfigIncidentSubtype> appConfigIncidentSubtypeList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigIncidentSubtype.insert(appConfigIncidentSubtypeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertIncidentTypes(final List<AppConfigIncidentType> appConfigIncidentTypeList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigIncidentType.insert(appConfigIncidentTypeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Saving a person again with the same id replaces the whole row, including the inSite flag that
   * getInSitePersonnel filters on.
   */
  @Override
  void insertPersonnel(final List<AppConfigPersonnel> appConfigPersonnelList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigPersonnel.insert(appConfigPersonnelList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertSharedCheckpointRoutes(
      final List<AppConfigSharedCheckpointRoute> appConfigSharedCheckpointRouteList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigSharedCheckpointRoute.insert(appConfigSharedCheckpointRouteList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Schedules are later selected by routeId in getSharedRoutesSchedules, so each schedule must
   * carry the routeId it should be found under.
   */
  @Override
  void insertSharedRouteSchedules(
      final List<AppConfigSharedRouteSchedule> appConfigSharedRouteScheduleList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigSharedRouteSchedule.insert(appConfigSharedRouteScheduleList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Simple checkpoints with id 0 are stored with a NULL id value through the adapter's nullif,
   * unlike insertCheckpoints.
   */
  @Override
  void insertSimpleCheckpoints(
      final List<AppConfigSimpleCheckpoint> appConfigSimpleCheckpointList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppConfigSimpleCheckpoint.insert(appConfigSimpleCheckpointList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the categories table in one transaction. The same acquire, execute, commit, end and
   * release sequence is used by every delete method that follows.
   */
  @Override
  void deleteAttachedDocumentCategories() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and handed back in the finally block
    // after endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanAttachedDocumentsCategories.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is ignored, and an already empty table simply
      // deletes nothing without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanAttachedDocumentsCategories.release(_stmt);
    }
  }

  @Override
  void deleteAttendanceLocations() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanAttendanceLocations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanAttendanceLocations.release(_stmt);
    }
  }

  @Override
  void deleteAttendanceShifts() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanAttendanceShifts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanAttendanceShifts.release(_stmt);
    }
  }

  /**
   * Clears only app_config_checkpoints. Simple checkpoints live in another table and are removed
   * by deleteSimpleCheckpoints.
   */
  @Override
  void deleteCheckpoints() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanCheckpoints.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanCheckpoints.release(_stmt);
    }
  }

  /**
   * Removes every contact entry, emergency ones included, since the DELETE has no groupId or
   * forEmergency filter. Afterwards getEmergencyContacts returns an empty list, and
   * getContactsGroups returns each remaining group with an empty entry list.
   */
  @Override
  void deleteContactEntries() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanContacts.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanContacts.release(_stmt);
    }
  }

  /**
   * This DELETE names only the groups table. Afterwards getContactsGroups returns an empty list,
   * because its first query selects from the groups table.
   */
  @Override
  void deleteContactsGroups() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanContactsGroups.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanContactsGroups.release(_stmt);
    }
  }

  /**
   * Clears app_config_forms, the table read by getNonCheckpointForms. This statement names no
   * question or answer table.
   */
  @Override
  void deleteForms() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanForms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanForms.release(_stmt);
    }
  }

  @Override
  void deleteIncidentLocations() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanIncidentLocations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanIncidentLocations.release(_stmt);
    }
  }

  @Override
  void deleteIncidentPriorities() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanIncidentPriorities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanIncidentPriorities.release(_stmt);
    }
  }

  @Override
  void deleteIncidentTypes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanIncidentTypes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanIncidentTypes.release(_stmt);
    }
  }

  @Override
  void deletePersonnel() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanPersonnel.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanPersonnel.release(_stmt);
    }
  }

  @Override
  void deleteSharedCheckpointRoutes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanSharedCheckpointRoutes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanSharedCheckpointRoutes.release(_stmt);
    }
  }

  /**
   * Runs the statement for app_config_shared_route_schedule, so afterwards
   * getSharedRoutesSchedules finds no rows for any route id.
   */
  @Override
  void deleteSharedRouteSchedules() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanSharedRoutesSchedules.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanSharedRoutesSchedules.release(_stmt);
    }
  }

  @Override
  void deleteSimpleCheckpoints() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOf_cleanSimpleCheckpoints.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOf_cleanSimpleCheckpoints.release(_stmt);
    }
  }

  /**
   * Adds the contact entries whose groupId equals a key of _map to that key's list. The keys are
   * group ids, and the values are the lists that getContactsGroups attaches to each group. The
   * method works only by adding to those existing lists and returns nothing.
   */
  private void __fetchRelationshipappConfigContactEntriesAscomMirenixEzguardDataEntitiesAppConfigContactEntry(
      final LongSparseArray<ArrayList<AppConfigContactEntry>> _map) {
    // An empty map means no group had a non-NULL id, so no entry query is run at all.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one query: fetch in chunks of at most the bind parameter limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<AppConfigContactEntry>> _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigContactEntry>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      // Keys are copied in index order, and after every L-th copy the sub-map is fetched and
      // replaced, L being the bind limit. With 2L+3 keys this makes recursive calls with L, L and
      // 3 keys, each small enough to go straight to the query below. The lists are shared, not
      // copied, so entries land in the caller's lists.
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipappConfigContactEntriesAscomMirenixEzguardDataEntitiesAppConfigContactEntry(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppConfigContactEntry>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // The last partial chunk is fetched here. With exactly 2L keys the loop has already fetched
      // both full chunks, _tmpIndex is 0 and no empty call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipappConfigContactEntriesAscomMirenixEzguardDataEntitiesAppConfigContactEntry(_tmpInnerMap);
      }
      return;
    }
    // Builds one placeholder per map key. For example, three groups give WHERE `groupId` IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`phoneNumber`,`groupId`,`forEmergency`,`orderingIndex` FROM `app_config_contact_entries` WHERE `groupId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The query takes one argument per key and no others, hence 0 plus the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, which for LongSparseArray is ascending key order.
    // Each key is a group id read as a long.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // When called from getContactsGroups this query runs inside that method's transaction, so it
    // reads the same database state as the group cursor.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The match column must be present. Without it no row can be assigned to a group, so the
      // method returns, the finally block closes the cursor and the lists stay empty. Other
      // missing columns are tolerated: each index of -1 below leaves the field null, false or
      // unset instead of throwing.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "groupId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndex(_cursor, "phoneNumber");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndex(_cursor, "groupId");
      final int _cursorIndexOfForEmergency = CursorUtil.getColumnIndex(_cursor, "forEmergency");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndex(_cursor, "orderingIndex");
      while (_cursor.moveToNext()) {
        // A row is attached only when its groupId is non-NULL and is a key of _map, and the IN
        // clause already limits rows to those keys. Entries go into a list in cursor order, and
        // with no ORDER BY here that order is not guaranteed to follow orderingIndex.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<AppConfigContactEntry> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final AppConfigContactEntry _item_1;
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPhoneNumber;
            if (_cursorIndexOfPhoneNumber == -1) {
              _tmpPhoneNumber = null;
            } else {
              _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            }
            final Integer _tmpGroupId;
            if (_cursorIndexOfGroupId == -1) {
              _tmpGroupId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfGroupId)) {
                _tmpGroupId = null;
              } else {
                // groupId is read as an int for the entity, even though the map key was read as a
                // long from the same column.
                _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
              }
            }
            final boolean _tmpForEmergency;
            if (_cursorIndexOfForEmergency == -1) {
              // If the forEmergency column is absent the flag defaults to false. Otherwise any
              // non-zero value means true.
              _tmpForEmergency = false;
            } else {
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfForEmergency);
              _tmpForEmergency = _tmp != 0;
            }
            // The constructor takes name, phone number, group id and emergency flag. id and
            // orderingIndex are assigned afterwards and are left as the constructor set them when
            // their columns are absent.
            _item_1 = new AppConfigContactEntry(_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpForEmergency);
            if (_cursorIndexOfId != -1) {
              _item_1.id = _cursor.getLong(_cursorIndexOfId);
            }
            if (_cursorIndexOfOrderingIndex != -1) {
              if (_cursor.isNull(_cursorIndexOfOrderingIndex)) {
                _item_1.orderingIndex = null;
              } else {
                _item_1.orderingIndex = _cursor.getInt(_cursorIndexOfOrderingIndex);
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

  /**
   * Rebuilds the settings object from its single row, decoding each flattened sub-object before
   * creating the top-level object.
   */
  @Override
  public AppConfig getAppConfig() {
    // pk is compared with the literal 'config', so that row is the only one this method can
    // return, whatever other rows the table holds.
    final String _sql = "SELECT * FROM app_config WHERE pk='config'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Unlike the relationship fetch, every column lookup here throws if the column is missing
      // from the result. A table lacking any of the 36 columns makes this method fail rather than
      // return nulls.
      final int _cursorIndexOfPk = CursorUtil.getColumnIndexOrThrow(_cursor, "pk");
      final int _cursorIndexOfPhoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneName");
      final int _cursorIndexOfSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "siteName");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiEnabled");
      final int _cursorIndexOfSendLocationInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "sendLocationInfo");
      final int _cursorIndexOfScanVerificationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scanVerificationEnabled");
      final int _cursorIndexOfPersonnelHeadcountAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "personnelHeadcountAvailable");
      final int _cursorIndexOfBiometricAuthenticationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "biometricAuthenticationEnabled");
      final int _cursorIndexOfActiveAssignedItems = CursorUtil.getColumnIndexOrThrow(_cursor, "activeAssignedItems");
      final int _cursorIndexOfUnreadNonAssignedItems = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadNonAssignedItems");
      final int _cursorIndexOfTestingUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "testingUrl");
      final int _cursorIndexOfLogosLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logos_logoUrl");
      final int _cursorIndexOfScanEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_enabled");
      final int _cursorIndexOfScanVerificationEnabled_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_verificationEnabled");
      final int _cursorIndexOfAttendanceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_enabled");
      final int _cursorIndexOfAttendancePictureRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_pictureRequired");
      final int _cursorIndexOfAttendanceShiftRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_shiftRequired");
      final int _cursorIndexOfAttendanceLocationRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "attendance_locationRequired");
      final int _cursorIndexOfPanicEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_enabled");
      final int _cursorIndexOfPanicDisableMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_disableMedia");
      final int _cursorIndexOfPanicSendInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_sendInterval");
      final int _cursorIndexOfPanicReportsPerSession = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_reportsPerSession");
      final int _cursorIndexOfPanicCallPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_callPhoneNumber");
      final int _cursorIndexOfPanicSmsMsgText = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_sms_msgText");
      final int _cursorIndexOfPanicSmsTo = CursorUtil.getColumnIndexOrThrow(_cursor, "panic_sms_to");
      final int _cursorIndexOfMyLocationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "my_location_enabled");
      final int _cursorIndexOfMyLocationSendInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "my_location_sendInterval");
      final int _cursorIndexOfIncidentEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_enabled");
      final int _cursorIndexOfIncidentPriorityRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_priorityRequired");
      final int _cursorIndexOfIncidentLocationRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_locationRequired");
      final int _cursorIndexOfIncidentSignatureRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_signatureRequired");
      final int _cursorIndexOfIncidentReportedByRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "incident_reportedByRequired");
      final int _cursorIndexOfFormsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "forms_enabled");
      final int _cursorIndexOfFormsGlobalEmails = CursorUtil.getColumnIndexOrThrow(_cursor, "forms_globalEmails");
      final AppConfig _result;
      // moveToFirst is false for an empty result, which makes the method return null instead of an
      // AppConfig with all fields null. Callers must therefore handle null until the settings row
      // has been saved.
      if(_cursor.moveToFirst()) {
        final com.mirenix.ezguard.data.entities.AppConfigLogos _tmpLogos;
        // Logos is constructed only from a non-NULL logos_logoUrl value. Otherwise it stays null,
        // even if a logos object had been saved with a null url.
        if (!(_cursor.isNull(_cursorIndexOfLogosLogoUrl)) ) {
          final String _tmpLogoUrl;
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogosLogoUrl);
          _tmpLogos = new com.mirenix.ezguard.data.entities.AppConfigLogos(_tmpLogoUrl);
        } else {
          _tmpLogos = null;
        }
        final com.mirenix.ezguard.data.entities.AppConfigScan _tmpScan;
        // Scan is built if either of its columns is non-NULL, and then each field is decoded on
        // its own. For example, scan_enabled 1 with scan_verificationEnabled NULL gives a scan
        // with enabled true and verificationEnabled null.
        if (!(_cursor.isNull(_cursorIndexOfScanEnabled) && _cursor.isNull(_cursorIndexOfScanVerificationEnabled_1)) ) {
          _tmpScan = new com.mirenix.ezguard.data.entities.AppConfigScan();
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfScanEnabled)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfScanEnabled);
          }
          final Boolean _tmp_1;
          if(_tmp == null) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _tmp != 0;
          }
          _tmpScan.enabled = _tmp_1;
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfScanVerificationEnabled_1)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfScanVerificationEnabled_1);
          }
          final Boolean _tmp_3;
          if(_tmp_2 == null) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _tmp_2 != 0;
          }
          _tmpScan.verificationEnabled = _tmp_3;
        } else {
          _tmpScan = null;
        }
        final com.mirenix.ezguard.data.entities.AppConfigAttendance _tmpAttendance;
        // Attendance is rebuilt when any of its four columns is non-NULL, and all four decoded
        // values go through its constructor. For example, stored values 1, NULL, 0, NULL give
        // enabled true, pictureRequired null, shiftRequired false and locationRequired null.
        if (!(_cursor.isNull(_cursorIndexOfAttendanceEnabled) && _cursor.isNull(_cursorIndexOfAttendancePictureRequired) && _cursor.isNull(_cursorIndexOfAttendanceShiftRequired) && _cursor.isNull(_cursorIndexOfAttendanceLocationRequired)) ) {
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfAttendanceEnabled)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfAttendanceEnabled);
          }
          final Boolean _tmpEnabled;
          if(_tmp_4 == null) {
            _tmpEnabled = null;
          } else {
            _tmpEnabled = _tmp_4 != 0;
          }
          final Integer _tmp_5;
          if (_cursor.isNull(_cursorIndexOfAttendancePictureRequired)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getInt(_cursorIndexOfAttendancePictureRequired);
          }
          final Boolean _tmpPictureRequired;
          if(_tmp_5 == null) {
            _tmpPictureRequired = null;
          } else {
            _tmpPictureRequired = _tmp_5 != 0;
          }
          final Integer _tmp_6;
          if (_cursor.isNull(_cursorIndexOfAttendanceShiftRequired)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _cursor.getInt(_cursorIndexOfAttendanceShiftRequired);
          }
          final Boolean _tmpShiftRequired;
          if(_tmp_6 == null) {
            _tmpShiftRequired = null;
          } else {
            _tmpShiftRequired = _tmp_6 != 0;
          }
          final Integer _tmp_7;
          if (_cursor.isNull(_cursorIndexOfAttendanceLocationRequired)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getInt(_cursorIndexOfAttendanceLocationRequired);
          }
          final Boolean _tmpLocationRequired;
          if(_tmp_7 == null) {
            _tmpLocationRequired = null;
          } else {
            _tmpLocationRequired = _tmp_7 != 0;
          }
          _tmpAttendance = new com.mirenix.ezguard.data.entities.AppConfigAttendance(_tmpEnabled,_tmpPictureRequired,_tmpShiftRequired,_tmpLocationRequired);
        } else {
          _tmpAttendance = null;
        }
        final com.mirenix.ezguard.data.entities.AppConfigPanic _tmpPanic;
        // Panic is rebuilt when any of its seven columns, the two SMS ones included, is non-NULL.
        // A panic holding only an SMS message therefore still comes back as a panic object, with
        // null flags and settings.
        if (!(_cursor.isNull(_cursorIndexOfPanicEnabled) && _cursor.isNull(_cursorIndexOfPanicDisableMedia) && _cursor.isNull(_cursorIndexOfPanicSendInterval) && _cursor.isNull(_cursorIndexOfPanicReportsPerSession) && _cursor.isNull(_cursorIndexOfPanicCallPhoneNumber) && _cursor.isNull(_cursorIndexOfPanicSmsMsgText) && _cursor.isNull(_cursorIndexOfPanicSmsTo)) ) {
          final Integer _tmp_8;
          if (_cursor.isNull(_cursorIndexOfPanicEnabled)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _cursor.getInt(_cursorIndexOfPanicEnabled);
          }
          final Boolean _tmpEnabled_1;
          if(_tmp_8 == null) {
            _tmpEnabled_1 = null;
          } else {
            _tmpEnabled_1 = _tmp_8 != 0;
          }
          final Integer _tmp_9;
          if (_cursor.isNull(_cursorIndexOfPanicDisableMedia)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _cursor.getInt(_cursorIndexOfPanicDisableMedia);
          }
          final Boolean _tmpDisableMedia;
          if(_tmp_9 == null) {
            _tmpDisableMedia = null;
          } else {
            _tmpDisableMedia = _tmp_9 != 0;
          }
          final Integer _tmpSendInterval;
          if (_cursor.isNull(_cursorIndexOfPanicSendInterval)) {
            _tmpSendInterval = null;
          } else {
            _tmpSendInterval = _cursor.getInt(_cursorIndexOfPanicSendInterval);
          }
          final Integer _tmpReportsPerSession;
          if (_cursor.isNull(_cursorIndexOfPanicReportsPerSession)) {
            _tmpReportsPerSession = null;
          } else {
            _tmpReportsPerSession = _cursor.getInt(_cursorIndexOfPanicReportsPerSession);
          }
          final String _tmpCallPhoneNumber;
          _tmpCallPhoneNumber = _cursor.getString(_cursorIndexOfPanicCallPhoneNumber);
          final com.mirenix.ezguard.data.entities.AppConfigPanicSms _tmpSms;
          // Inside panic, the SMS object is rebuilt only if its text column or its recipients
          // column is non-NULL. Otherwise panic.sms is null.
          if (!(_cursor.isNull(_cursorIndexOfPanicSmsMsgText) && _cursor.isNull(_cursorIndexOfPanicSmsTo)) ) {
            final String _tmpMsgText;
            _tmpMsgText = _cursor.getString(_cursorIndexOfPanicSmsMsgText);
            final List<String> _tmpTo;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfPanicSmsTo);
            // The recipients string goes back through ListStringTypeConverter.toListString, the
            // counterpart of the toString call used when the row was written.
            _tmpTo = ListStringTypeConverter.toListString(_tmp_10);
            _tmpSms = new com.mirenix.ezguard.data.entities.AppConfigPanicSms(_tmpMsgText,_tmpTo);
          } else {
            _tmpSms = null;
          }
          _tmpPanic = new com.mirenix.ezguard.data.entities.AppConfigPanic(_tmpEnabled_1,_tmpDisableMedia,_tmpSendInterval,_tmpReportsPerSession,_tmpCallPhoneNumber,_tmpSms);
        } else {
          _tmpPanic = null;
        }
        final com.mirenix.ezguard.data.entities.AppConfigMyLocation _tmpMyLocation;
        // my_location is rebuilt if either of its two columns is non-NULL, with the send interval
        // kept as an Integer that may be null.
        if (!(_cursor.isNull(_cursorIndexOfMyLocationEnabled) && _cursor.isNull(_cursorIndexOfMyLocationSendInterval)) ) {
          final Integer _tmp_11;
          if (_cursor.isNull(_cursorIndexOfMyLocationEnabled)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _cursor.getInt(_cursorIndexOfMyLocationEnabled);
          }
          final Boolean _tmpEnabled_2;
          if(_tmp_11 == null) {
            _tmpEnabled_2 = null;
          } else {
            _tmpEnabled_2 = _tmp_11 != 0;
          }
          final Integer _tmpSendInterval_1;
          if (_cursor.isNull(_cursorIndexOfMyLocationSendInterval)) {
            _tmpSendInterval_1 = null;
          } else {
            _tmpSendInterval_1 = _cursor.getInt(_cursorIndexOfMyLocationSendInterval);
          }
          _tmpMyLocation = new com.mirenix.ezguard.data.entities.AppConfigMyLocation(_tmpEnabled_2,_tmpSendInterval_1);
        } else {
          _tmpMyLocation = null;
        }
        final com.mirenix.ezguard.data.entities.AppConfigIncident _tmpIncident;
        // The incident object is rebuilt when any of its five flag columns is non-NULL. Each flag
        // is decoded on its own, so a mix of true, false and null values survives the round trip.
        if (!(_cursor.isNull(_cursorIndexOfIncidentEnabled) && _cursor.isNull(_cursorIndexOfIncidentPriorityRequired) && _cursor.isNull(_cursorIndexOfIncidentLocationRequired) && _cursor.isNull(_cursorIndexOfIncidentSignatureRequired) && _cursor.isNull(_cursorIndexOfIncidentReportedByRequired)) ) {
          final Integer _tmp_12;
          if (_cursor.isNull(_cursorIndexOfIncidentEnabled)) {
            _tmp_12 = null;
          } else {
            _tmp_12 = _cursor.getInt(_cursorIndexOfIncidentEnabled);
          }
          final Boolean _tmpEnabled_3;
          if(_tmp_12 == null) {
            _tmpEnabled_3 = null;
          } else {
            _tmpEnabled_3 = _tmp_12 != 0;
          }
          final Integer _tmp_13;
          if (_cursor.isNull(_cursorIndexOfIncidentPriorityRequired)) {
            _tmp_13 = null;
          } else {
            _tmp_13 = _cursor.getInt(_cursorIndexOfIncidentPriorityRequired);
          }
          final Boolean _tmpPriorityRequired;
          if(_tmp_13 == null) {
            _tmpPriorityRequired = null;
          } else {
            _tmpPriorityRequired = _tmp_13 != 0;
          }
          final Integer _tmp_14;
          if (_cursor.isNull(_cursorIndexOfIncidentLocationRequired)) {
            _tmp_14 = null;
          } else {
            _tmp_14 = _cursor.getInt(_cursorIndexOfIncidentLocationRequired);
          }
          final Boolean _tmpLocationRequired_1;
          if(_tmp_14 == null) {
            _tmpLocationRequired_1 = null;
          } else {
            _tmpLocationRequired_1 = _tmp_14 != 0;
          }
          final Integer _tmp_15;
          if (_cursor.isNull(_cursorIndexOfIncidentSignatureRequired)) {
            _tmp_15 = null;
          } else {
            _tmp_15 = _cursor.getInt(_cursorIndexOfIncidentSignatureRequired);
          }
          final Boolean _tmpSignatureRequired;
          if(_tmp_15 == null) {
            _tmpSignatureRequired = null;
          } else {
            _tmpSignatureRequired = _tmp_15 != 0;
          }
          final Integer _tmp_16;
          if (_cursor.isNull(_cursorIndexOfIncidentReportedByRequired)) {
            _tmp_16 = null;
          } else {
            _tmp_16 = _cursor.getInt(_cursorIndexOfIncidentReportedByRequired);
          }
          final Boolean _tmpReportedByRequired;
          if(_tmp_16 == null) {
            _tmpReportedByRequired = null;
          } else {
            _tmpReportedByRequired = _tmp_16 != 0;
          }
          _tmpIncident = new com.mirenix.ezguard.data.entities.AppConfigIncident(_tmpEnabled_3,_tmpPriorityRequired,_tmpLocationRequired_1,_tmpSignatureRequired,_tmpReportedByRequired);
        } else {
          _tmpIncident = null;
        }
        final com.mirenix.ezguard.data.entities.AppConfigForms _tmpForms;
        // Forms is rebuilt if forms_enabled or forms_globalEmails is non-NULL. The emails column
        // is passed to the converter whenever forms is rebuilt, even if only forms_enabled was
        // stored.
        if (!(_cursor.isNull(_cursorIndexOfFormsEnabled) && _cursor.isNull(_cursorIndexOfFormsGlobalEmails)) ) {
          final Integer _tmp_17;
          if (_cursor.isNull(_cursorIndexOfFormsEnabled)) {
            _tmp_17 = null;
          } else {
            _tmp_17 = _cursor.getInt(_cursorIndexOfFormsEnabled);
          }
          final Boolean _tmpEnabled_4;
          if(_tmp_17 == null) {
            _tmpEnabled_4 = null;
          } else {
            _tmpEnabled_4 = _tmp_17 != 0;
          }
          final List<String> _tmpGlobalEmails;
          final String _tmp_18;
          _tmp_18 = _cursor.getString(_cursorIndexOfFormsGlobalEmails);
          _tmpGlobalEmails = ListStringTypeConverter.toListString(_tmp_18);
          _tmpForms = new com.mirenix.ezguard.data.entities.AppConfigForms(_tmpEnabled_4,_tmpGlobalEmails);
        } else {
          _tmpForms = null;
        }
        // The settings object is created empty and filled field by field: top-level columns first,
        // prebuilt sub-objects last. Because the sub-objects were decoded above, each is assigned
        // as a whole or left null.
        _result = new AppConfig();
        _result.pk = _cursor.getString(_cursorIndexOfPk);
        _result.phoneName = _cursor.getString(_cursorIndexOfPhoneName);
        _result.siteName = _cursor.getString(_cursorIndexOfSiteName);
        _result.companyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.phoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final Integer _tmp_19;
        if (_cursor.isNull(_cursorIndexOfWifiEnabled)) {
          _tmp_19 = null;
        } else {
          _tmp_19 = _cursor.getInt(_cursorIndexOfWifiEnabled);
        }
        final Boolean _tmpWifiEnabled;
        if(_tmp_19 == null) {
          _tmpWifiEnabled = null;
        } else {
          _tmpWifiEnabled = _tmp_19 != 0;
        }
        _result.wifiEnabled = _tmpWifiEnabled;
        final Integer _tmp_20;
        if (_cursor.isNull(_cursorIndexOfSendLocationInfo)) {
          _tmp_20 = null;
        } else {
          _tmp_20 = _cursor.getInt(_cursorIndexOfSendLocationInfo);
        }
        final Boolean _tmpSendLocationInfo;
        if(_tmp_20 == null) {
          _tmpSendLocationInfo = null;
        } else {
          _tmpSendLocationInfo = _tmp_20 != 0;
        }
        _result.sendLocationInfo = _tmpSendLocationInfo;
        final Integer _tmp_21;
        if (_cursor.isNull(_cursorIndexOfScanVerificationEnabled)) {
          _tmp_21 = null;
        } else {
          _tmp_21 = _cursor.getInt(_cursorIndexOfScanVerificationEnabled);
        }
        final Boolean _tmpScanVerificationEnabled;
        if(_tmp_21 == null) {
          _tmpScanVerificationEnabled = null;
        } else {
          _tmpScanVerificationEnabled = _tmp_21 != 0;
        }
        _result.scanVerificationEnabled = _tmpScanVerificationEnabled;
        final Integer _tmp_22;
        if (_cursor.isNull(_cursorIndexOfPersonnelHeadcountAvailable)) {
          _tmp_22 = null;
        } else {
          _tmp_22 = _cursor.getInt(_cursorIndexOfPersonnelHeadcountAvailable);
        }
        final Boolean _tmpPersonnelHeadcountAvailable;
        if(_tmp_22 == null) {
          _tmpPersonnelHeadcountAvailable = null;
        } else {
          _tmpPersonnelHeadcountAvailable = _tmp_22 != 0;
        }
        _result.personnelHeadcountAvailable = _tmpPersonnelHeadcountAvailable;
        final Integer _tmp_23;
        if (_cursor.isNull(_cursorIndexOfBiometricAuthenticationEnabled)) {
          _tmp_23 = null;
        } else {
          _tmp_23 = _cursor.getInt(_cursorIndexOfBiometricAuthenticationEnabled);
        }
        final Boolean _tmpBiometricAuthenticationEnabled;
        if(_tmp_23 == null) {
          _tmpBiometricAuthenticationEnabled = null;
        } else {
          _tmpBiometricAuthenticationEnabled = _tmp_23 != 0;
        }
        _result.biometricAuthenticationEnabled = _tmpBiometricAuthenticationEnabled;
        // Counts follow the same rule as when written: a NULL column gives null, any number gives
        // that number, 0 included.
        if (_cursor.isNull(_cursorIndexOfActiveAssignedItems)) {
          _result.activeAssignedItems = null;
        } else {
          _result.activeAssignedItems = _cursor.getInt(_cursorIndexOfActiveAssignedItems);
        }
        if (_cursor.isNull(_cursorIndexOfUnreadNonAssignedItems)) {
          _result.unreadNonAssignedItems = null;
        } else {
          _result.unreadNonAssignedItems = _cursor.getInt(_cursorIndexOfUnreadNonAssignedItems);
        }
        _result.testingUrl = _cursor.getString(_cursorIndexOfTestingUrl);
        _result.logos = _tmpLogos;
        _result.scan = _tmpScan;
        _result.attendance = _tmpAttendance;
        _result.panic = _tmpPanic;
        _result.myLocation = _tmpMyLocation;
        _result.incident = _tmpIncident;
        _result.forms = _tmpForms;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally runs on both the return path and the
      // exception path. release hands the RoomSQLiteQuery back to Room's shared pool, so
      // _statement must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every attendance location as a new list, empty when the table has no rows.
   */
  @Override
  List<AppConfigAttendanceLocation> getAttendanceLocations() {
    // SQLite sorts NULL before any number in ascending order. Locations with orderingIndex 2, NULL
    // and 1 therefore come back as NULL, 1, 2.
    final String _sql = "SELECT * from app_config_attendance_locations ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
      // The list is sized from the cursor's row count, so a table with no rows gives an empty
      // list, never null.
      final List<AppConfigAttendanceLocation> _result = new ArrayList<AppConfigAttendanceLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigAttendanceLocation _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // The constructor takes only id and name. orderingIndex is assigned afterwards from its
        // own column, NULL becoming null.
        _item = new AppConfigAttendanceLocation(_tmpId,_tmpName);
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
   * Same reading steps as attendance locations, against the shifts table and with the same
   * NULL-first ordering.
   */
  @Override
  List<AppConfigAttendanceShift> getAttendanceShifts() {
    final String _sql = "SELECT * from app_config_attendance_shifts ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
      final List<AppConfigAttendanceShift> _result = new ArrayList<AppConfigAttendanceShift>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigAttendanceShift _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new AppConfigAttendanceShift(_tmpId,_tmpName);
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
   * Returns every contact group together with its entries. The group cursor is walked twice: first
   * to collect group ids, then to build results, after the relationship fetch has filled one entry
   * list per id.
   */
  @Override
  public List<AppConfigContactsGroupWithEntries> getContactsGroups() {
    final String _sql = "SELECT * from app_config_contacts_groups ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The group query and the entry query run inside one transaction, so both read the same
    // database state.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
        // First pass: every distinct non-NULL group id gets one empty list in the map. Two rows
        // with the same id would share one list.
        final LongSparseArray<ArrayList<AppConfigContactEntry>> _collectionContactEntries = new LongSparseArray<ArrayList<AppConfigContactEntry>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<AppConfigContactEntry> _tmpContactEntriesCollection = _collectionContactEntries.get(_tmpKey);
            if (_tmpContactEntriesCollection == null) {
              _tmpContactEntriesCollection = new ArrayList<AppConfigContactEntry>();
              _collectionContactEntries.put(_tmpKey, _tmpContactEntriesCollection);
            }
          }
        }
        // Rewinds to before the first row so the second while loop starts at row one.
        _cursor.moveToPosition(-1);
        // Fills the lists in place. After this call each list holds the entries whose groupId
        // matches, and a group with no entries keeps its empty list.
        __fetchRelationshipappConfigContactEntriesAscomMirenixEzguardDataEntitiesAppConfigContactEntry(_collectionContactEntries);
        final List<AppConfigContactsGroupWithEntries> _result = new ArrayList<AppConfigContactsGroupWithEntries>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AppConfigContactsGroupWithEntries _item;
          final AppConfigContactsGroup _tmpR;
          // A group row becomes a group object unless all three of its columns are NULL. Rows
          // written by this class's adapter always have a numeric orderingIndex, so for them the
          // object is always built.
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfOrderingIndex)) ) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _tmpR = new AppConfigContactsGroup(_tmpId,_tmpName);
            // Read with getInt and no NULL check, matching the primitive orderingIndex the adapter
            // writes.
            _tmpR.orderingIndex = _cursor.getInt(_cursorIndexOfOrderingIndex);
          } else {
            _tmpR = null;
          }
          final ArrayList<AppConfigContactEntry> _tmpContactEntriesCollection_1;
          // A group with a NULL id has no map key and gets a new empty list below, so
          // contactEntries is never null in the result.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpContactEntriesCollection_1 = _collectionContactEntries.get(_tmpKey_1);
          } else {
            _tmpContactEntriesCollection_1 = null;
          }
          ArrayList<AppConfigContactEntry> _tmpContactEntriesCollection_2 = _tmpContactEntriesCollection_1;
          if (_tmpContactEntriesCollection_2 == null) {
            _tmpContactEntriesCollection_2 = new ArrayList<AppConfigContactEntry>();
          }
          _item = new AppConfigContactsGroupWithEntries();
          _item.group = _tmpR;
          _item.contactEntries = _tmpContactEntriesCollection_2;
          _result.add(_item);
        }
        // The transaction is marked successful only after the whole result list is built. If
        // anything above throws, endTransaction ends it without success and the exception
        // propagates.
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
   * Returns the entries flagged for emergency across all groups, ordered by orderingIndex
   * ascending with NULL indexes first.
   */
  @Override
  public List<AppConfigContactEntry> getEmergencyContacts() {
    final String _sql = "SELECT * from app_config_contact_entries WHERE forEmergency=1 ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // This read is wrapped in a transaction although it issues a single query. The inner finally
    // closes the cursor before the outer finally ends the transaction.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
        final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
        final int _cursorIndexOfForEmergency = CursorUtil.getColumnIndexOrThrow(_cursor, "forEmergency");
        final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
        final List<AppConfigContactEntry> _result = new ArrayList<AppConfigContactEntry>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AppConfigContactEntry _item;
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpPhoneNumber;
          _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
          final Integer _tmpGroupId;
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
          }
          // forEmergency is read without a NULL check because the adapter always writes 1 or 0.
          // Given the WHERE clause, every row here yields true.
          final boolean _tmpForEmergency;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfForEmergency);
          _tmpForEmergency = _tmp != 0;
          _item = new AppConfigContactEntry(_tmpName,_tmpPhoneNumber,_tmpGroupId,_tmpForEmergency);
          // The id is read as a long into the primitive field. Entries stored with a NULL id
          // through nullif are read as whatever getLong returns for that column.
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfOrderingIndex)) {
            _item.orderingIndex = null;
          } else {
            _item.orderingIndex = _cursor.getInt(_cursorIndexOfOrderingIndex);
          }
          _result.add(_item);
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
   * Returns forms whose checkpointForm is exactly 0. There is no ORDER BY, so the order is
   * whatever SQLite returns.
   */
  @Override
  List<AppConfigForm> getNonCheckpointForms() {
    // checkpointForm=0 is false for NULL, so forms saved with a null checkpointForm are excluded
    // along with those saved as true.
    final String _sql = "SELECT * from app_config_forms WHERE checkpointForm=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCheckpointForm = CursorUtil.getColumnIndexOrThrow(_cursor, "checkpointForm");
      final int _cursorIndexOfSignatureRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureRequired");
      final int _cursorIndexOfReportedByRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "reportedByRequired");
      final int _cursorIndexOfGalleryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "galleryEnabled");
      final int _cursorIndexOfSummaryScreenEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryScreenEnabled");
      final List<AppConfigForm> _result = new ArrayList<AppConfigForm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigForm _item;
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
        // Any non-zero stored value decodes to true, and NULL decodes to null. Given the WHERE
        // clause, this field is false for every row returned.
        _tmpCheckpointForm = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpSignatureRequired;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSignatureRequired)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfSignatureRequired);
        }
        _tmpSignatureRequired = _tmp_1 == null ? null : _tmp_1 != 0;
        final Boolean _tmpReportedByRequired;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfReportedByRequired)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfReportedByRequired);
        }
        _tmpReportedByRequired = _tmp_2 == null ? null : _tmp_2 != 0;
        final Boolean _tmpGalleryEnabled;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfGalleryEnabled)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfGalleryEnabled);
        }
        _tmpGalleryEnabled = _tmp_3 == null ? null : _tmp_3 != 0;
        final Boolean _tmpSummaryScreenEnabled;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSummaryScreenEnabled)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfSummaryScreenEnabled);
        }
        _tmpSummaryScreenEnabled = _tmp_4 == null ? null : _tmp_4 != 0;
        _item = new AppConfigForm(_tmpId,_tmpName,_tmpCheckpointForm,_tmpSignatureRequired,_tmpReportedByRequired,_tmpGalleryEnabled,_tmpSummaryScreenEnabled);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same ordering rule as the other lookup reads: ascending orderingIndex, with NULL indexes
   * first.
   */
  @Override
  List<AppConfigIncidentPriority> getIncidentPriorities() {
    final String _sql = "SELECT * from app_config_incident_priorities ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
      final List<AppConfigIncidentPriority> _result = new ArrayList<AppConfigIncidentPriority>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigIncidentPriority _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new AppConfigIncidentPriority(_tmpId,_tmpName);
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
   * Reads incident locations with the same id, name and orderingIndex mapping as the other
   * three-column lookup tables.
   */
  @Override
  List<AppConfigIncidentLocation> getIncidentLocations() {
    final String _sql = "SELECT * from app_config_incident_locations ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
      final List<AppConfigIncidentLocation> _result = new ArrayList<AppConfigIncidentLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigIncidentLocation _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new AppConfigIncidentLocation(_tmpId,_tmpName);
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
   * Reads incident types in orderingIndex order. Subtypes reference these ids through typeId.
   */
  @Override
  List<AppConfigIncidentType> getIncidentTypes() {
    final String _sql = "SELECT * from app_config_incident_types ORDER BY orderingIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderingIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "orderingIndex");
      final List<AppConfigIncidentType> _result = new ArrayList<AppConfigIncidentType>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigIncidentType _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new AppConfigIncidentType(_tmpId,_tmpName);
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

  @Override
  List<AppConfigIncidentSubtype> getIncidentSubtypes() {
    // No ORDER BY here, so the row order is whatever SQLite returns, and only typeId ties a
    // subtype to its incident type.
    final String _sql = "SELECT * from app_config_incident_subtypes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<AppConfigIncidentSubtype> _result = new ArrayList<AppConfigIncidentSubtype>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigIncidentSubtype _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpTypeId;
        if (_cursor.isNull(_cursorIndexOfTypeId)) {
          _tmpTypeId = null;
        } else {
          _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new AppConfigIncidentSubtype(_tmpId,_tmpTypeId,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  List<AppConfigPersonnel> getInSitePersonnel() {
    // Only rows with inSite exactly 1 match, so people stored with 0 or NULL are left out, and
    // each returned person has inSite decoded as true.
    final String _sql = "SELECT * from app_config_personnel WHERE inSite=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeId");
      final int _cursorIndexOfFunctionScan = CursorUtil.getColumnIndexOrThrow(_cursor, "functionScan");
      final int _cursorIndexOfFunctionAttendance = CursorUtil.getColumnIndexOrThrow(_cursor, "functionAttendance");
      final int _cursorIndexOfIdBarcodeContent = CursorUtil.getColumnIndexOrThrow(_cursor, "idBarcodeContent");
      final int _cursorIndexOfInSite = CursorUtil.getColumnIndexOrThrow(_cursor, "inSite");
      final List<AppConfigPersonnel> _result = new ArrayList<AppConfigPersonnel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigPersonnel _item;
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
        _tmpInSite = _tmp_2 == null ? null : _tmp_2 != 0;
        _item = new AppConfigPersonnel(_tmpId,_tmpName,_tmpEmployeeId,_tmpFunctionScan,_tmpFunctionAttendance,_tmpIdBarcodeContent,_tmpInSite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the schedules whose routeId is in ids, decoding start and end back into Date objects.
   */
  @Override
  public List<AppConfigSharedRouteSchedule> getSharedRoutesSchedules(List<Integer> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from app_config_shared_route_schedule WHERE routeId IN (");
    // One placeholder per list element. For example, ids [4, 7, 4] give routeId IN (?,?,?), and
    // route 4's rows still come back once each, because IN matches a row at most once.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Null elements are bound as NULL. routeId IN (NULL) is never true in SQL, so a null id
    // matches no schedule.
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // No ORDER BY is used, so schedules for several routes come back in whatever order SQLite
    // returns rather than grouped by the order of ids.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
      final List<AppConfigSharedRouteSchedule> _result = new ArrayList<AppConfigSharedRouteSchedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppConfigSharedRouteSchedule _item_1;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
        }
        final Date _tmpStart;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStart);
        }
        // DateTimestampTypeConverter.toDate turns the stored timestamp, or null for a NULL column,
        // back into the Date written through toTimestamp.
        _tmpStart = DateTimestampTypeConverter.toDate(_tmp);
        final Date _tmpEnd;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEnd)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEnd);
        }
        _tmpEnd = DateTimestampTypeConverter.toDate(_tmp_1);
        final String _tmpRecurrenceRule;
        _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
        _item_1 = new AppConfigSharedRouteSchedule(_tmpId,_tmpRouteId,_tmpStart,_tmpEnd,_tmpRecurrenceRule);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
