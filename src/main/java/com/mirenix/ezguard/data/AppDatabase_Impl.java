/*
 * Implements AppDatabase on top of Room and SQLite. It defines a schema of 23 tables, builds the
 * open helper that creates, drops and checks that schema, and lazily supplies DAO objects bound to
 * this database. When the file is opened, RoomOpenHelper drives the anonymous delegate in
 * createOpenHelper. createAllTables runs on a fresh file and dropAllTables on a destructive
 * migration. onValidateSchema checks the tables during migration, and onOpen enables foreign keys
 * and starts change tracking. The table list in createInvalidationTracker, the CREATE, DROP and
 * DELETE statements and the TableInfo checks all name the same 23 tables and must be changed
 * together.
 */
package com.mirenix.ezguard.data;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mirenix.ezguard.data.daos.AppConfigAttachedDocumentDao;
import com.mirenix.ezguard.data.daos.AppConfigAttachedDocumentDao_Impl;
import com.mirenix.ezguard.data.daos.AppConfigCheckpointDao;
import com.mirenix.ezguard.data.daos.AppConfigCheckpointDao_Impl;
import com.mirenix.ezguard.data.daos.AppConfigDao;
import com.mirenix.ezguard.data.daos.AppConfigDao_Impl;
import com.mirenix.ezguard.data.daos.AppConfigFormDao;
import com.mirenix.ezguard.data.daos.AppConfigFormDao_Impl;
import com.mirenix.ezguard.data.daos.AppConfigPersonnelDao;
import com.mirenix.ezguard.data.daos.AppConfigPersonnelDao_Impl;
import com.mirenix.ezguard.data.daos.BroadcastMessageDao;
import com.mirenix.ezguard.data.daos.BroadcastMessageDao_Impl;
import com.mirenix.ezguard.data.daos.QueuedReportDao;
import com.mirenix.ezguard.data.daos.QueuedReportDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase whose DAO getters each build their DAO with this instance and cache it. Its
 * schema version, table set and identity string are fixed in createOpenHelper.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO instances, null until the matching getter first runs. Volatile means a thread
     * that sees a non-null value in a getter's unlocked check also sees a fully constructed
     * object.
     */
    private volatile AppConfigAttachedDocumentDao _appConfigAttachedDocumentDao;
    private volatile AppConfigCheckpointDao _appConfigCheckpointDao;
    private volatile AppConfigDao _appConfigDao;
    private volatile AppConfigFormDao _appConfigFormDao;
    private volatile AppConfigPersonnelDao _appConfigPersonnelDao;
    private volatile BroadcastMessageDao _broadcastMessageDao;
    private volatile QueuedReportDao _queuedReportDao;

    /**
     * Builds the tracker that records writes to the listed tables so observers of queries on them
     * can be notified. A table whose name is missing or misspelled here would change without any
     * observer hearing of it.
     */
    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Empty map: no table in this schema is mapped to a shadow table.
        HashMap hashMap = new HashMap(0);
        // Empty map: the schema declares no views, so no view depends on any of these tables.
        HashMap hashMap2 = new HashMap(0);
        // All 23 tables, in the same order as createAllTables; each name must match its CREATE
        // statement exactly.
        return new InvalidationTracker(this, hashMap, hashMap2, "app_config", "app_config_attendance_locations", "app_config_attendance_shifts", "app_config_personnel", "app_config_forms", "app_config_form_questions", "app_config_form_answers", "app_config_incident_priorities", "app_config_incident_types", "app_config_incident_locations", "app_config_checkpoints", "queued_report_request", "app_config_checkpoint_scan_rules", "app_config_incident_subtypes", "queued_reports", "app_config_shared_route_schedule", "app_config_shared_checkpoint_routes", "broadcast_messages", "app_config_simple_checkpoints", "app_config_attached_documents", "app_config_attached_document_categories", "app_config_contacts_groups", "app_config_contact_entries");
    }

    /**
     * Wraps the schema delegate in a RoomOpenHelper and passes it as the callback to a
     * SupportSQLiteOpenHelper from the configured factory. The helper uses the database name from
     * the configuration, and its create, upgrade and open events reach the delegate below.
     */
    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The delegate carries schema version 10. RoomOpenHelper compares it with the version
        // stored in the file to decide between creating the tables, migrating, or just opening.
        SupportSQLiteOpenHelper create = databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(10) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // app_config is the only table keyed by TEXT, and its pk is NOT NULL, so every
                // insert must supply a key. The single INTEGER keys of the tables below alias the
                // rowid instead, and SQLite assigns them when null is inserted.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config` (`pk` TEXT NOT NULL, `phoneName` TEXT, `siteName` TEXT, `companyName` TEXT, `phoneNumber` TEXT, `wifiEnabled` INTEGER, `sendLocationInfo` INTEGER, `scanVerificationEnabled` INTEGER, `personnelHeadcountAvailable` INTEGER, `biometricAuthenticationEnabled` INTEGER, `activeAssignedItems` INTEGER, `unreadNonAssignedItems` INTEGER, `testingUrl` TEXT, `logos_logoUrl` TEXT, `scan_enabled` INTEGER, `scan_verificationEnabled` INTEGER, `attendance_enabled` INTEGER, `attendance_pictureRequired` INTEGER, `attendance_shiftRequired` INTEGER, `attendance_locationRequired` INTEGER, `panic_enabled` INTEGER, `panic_disableMedia` INTEGER, `panic_sendInterval` INTEGER, `panic_reportsPerSession` INTEGER, `panic_callPhoneNumber` TEXT, `panic_sms_msgText` TEXT, `panic_sms_to` TEXT, `my_location_enabled` INTEGER, `my_location_sendInterval` INTEGER, `incident_enabled` INTEGER, `incident_priorityRequired` INTEGER, `incident_locationRequired` INTEGER, `incident_signatureRequired` INTEGER, `incident_reportedByRequired` INTEGER, `forms_enabled` INTEGER, `forms_globalEmails` TEXT, PRIMARY KEY(`pk`))");
                // id is an INTEGER PRIMARY KEY without NOT NULL, so inserting a row with a null id
                // gets max(id)+1. The same holds for the other tables declared with this pattern.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_attendance_locations` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_attendance_shifts` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))");
                // No other table in this schema references app_config_personnel, so its rows can
                // be replaced without touching anything else.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_personnel` (`id` INTEGER, `name` TEXT, `employeeId` TEXT, `functionScan` INTEGER, `functionAttendance` INTEGER, `idBarcodeContent` TEXT, `inSite` INTEGER, PRIMARY KEY(`id`))");
                // app_config_forms is the parent of app_config_form_questions, which is in turn
                // the parent of app_config_form_answers. While foreign keys are on, deleting a
                // form removes its questions and then their answers through two cascades.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_forms` (`id` INTEGER, `name` TEXT, `checkpointForm` INTEGER, `signatureRequired` INTEGER, `reportedByRequired` INTEGER, `galleryEnabled` INTEGER, `summaryScreenEnabled` INTEGER, PRIMARY KEY(`id`))");
                // ON DELETE CASCADE: deleting form 7 deletes every question whose formId is 7. ON
                // UPDATE NO ACTION means changing the id of a form that still has questions
                // violates the foreign key and the statement fails.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_form_questions` (`id` INTEGER, `formId` INTEGER, `title` TEXT, `indexPos` INTEGER, `remarks` TEXT, `type` TEXT, `required` INTEGER, `imageRequired` INTEGER, `noteRequired` INTEGER, `minValue` INTEGER, `maxValue` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`formId`) REFERENCES `app_config_forms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The index on the child column lets SQLite find a form's questions without a full
                // table scan, both for lookups by formId and when a cascade runs.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_app_config_form_questions_formId` ON `app_config_form_questions` (`formId`)");
                // Answers reference questions with the same cascade rule, so removing a question
                // removes its answers. SQLite does not check a foreign key whose child column is
                // null, so an answer with a null questionId is accepted.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_form_answers` (`id` INTEGER, `questionId` INTEGER, `title` TEXT, `indexPos` INTEGER, `jumpToQuestion` TEXT, `noteRequired` INTEGER, `imagedRequired` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`questionId`) REFERENCES `app_config_form_questions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Non-unique index on questionId; onValidateSchema expects exactly this name and
                // column.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_app_config_form_answers_questionId` ON `app_config_form_answers` (`questionId`)");
                // Priorities, types and locations for incidents share the id, name and
                // orderingIndex layout. Of the three, only app_config_incident_types is
                // referenced, by app_config_incident_subtypes.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_incident_priorities` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_incident_types` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_incident_locations` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))");
                // Unlike the tables above, checkpoint ids are declared NOT NULL, so the validation
                // entry for this column must mark it notNull.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_checkpoints` (`id` INTEGER NOT NULL, `barcodeValue` TEXT, PRIMARY KEY(`id`))");
                // This table references queued_reports, which is created later in this method.
                // SQLite resolves foreign key targets only when rows change, so the order of the
                // CREATE statements does not matter. AUTOINCREMENT keeps the ids of deleted
                // requests from being handed out again.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `queued_report_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `queuedReportId` INTEGER, `requestType` INTEGER, `requestData` TEXT, `extraData` TEXT, FOREIGN KEY(`queuedReportId`) REFERENCES `queued_reports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Index on the child column used when a queued report's requests are looked up or
                // removed by cascade.
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_queued_report_request_queuedReportId` ON `queued_report_request` (`queuedReportId`)");
                // Scan rules cascade from app_config_checkpoints. Their id uses AUTOINCREMENT, so
                // a rule id is never reused, even after the row with the highest id is deleted.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_checkpoint_scan_rules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `checkpointId` INTEGER, `type` TEXT, `value` TEXT, FOREIGN KEY(`checkpointId`) REFERENCES `app_config_checkpoints`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_app_config_checkpoint_scan_rules_checkpointId` ON `app_config_checkpoint_scan_rules` (`checkpointId`)");
                // Subtypes belong to an incident type through typeId; while foreign keys are on,
                // deleting type 3 deletes every subtype whose typeId is 3.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_incident_subtypes` (`id` INTEGER, `typeId` INTEGER, `name` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`typeId`) REFERENCES `app_config_incident_types`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_app_config_incident_subtypes_typeId` ON `app_config_incident_subtypes` (`typeId`)");
                // queued_reports uses a plain INTEGER key without AUTOINCREMENT. After the report
                // with the highest id is deleted, the next insert with a null id can receive that
                // same id again.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `queued_reports` (`id` INTEGER, `timestamp` INTEGER, `reportType` INTEGER, `savedServerResponse` INTEGER, `savedResponseData` TEXT, `sendRetriesCount` INTEGER, `loggingSessionId` TEXT, PRIMARY KEY(`id`))");
                // routeId here carries no foreign key, so nothing in the database ties a schedule
                // to any row of app_config_shared_checkpoint_routes.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_shared_route_schedule` (`id` INTEGER, `routeId` INTEGER, `start` INTEGER, `end` INTEGER, `recurrenceRule` TEXT, PRIMARY KEY(`id`))");
                // The key of this table is internalId, not id. routeId is an ordinary column, so
                // several rows may share the same routeId.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_shared_checkpoint_routes` (`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `barcodeValue` TEXT, `routeId` INTEGER, `routeName` TEXT)");
                // notificationId, messageType and read are NOT NULL, so inserts must supply them.
                // The key is NOT NULL with AUTOINCREMENT, and together these four columns are the
                // ones the validator marks notNull for this table.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `broadcast_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER, `notificationId` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `title` TEXT, `message` TEXT, `sentBy` TEXT, `extraData` TEXT, `read` INTEGER NOT NULL)");
                // Keeps only an autoincrement id and a barcode value. It has no foreign keys and
                // no link to app_config_checkpoints or its scan rules.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_simple_checkpoints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `barcodeValue` TEXT)");
                // Documents reference categories, created two statements later, which SQLite
                // allows. categoryId is NOT NULL, so every document must point at an existing
                // category and is deleted together with it.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_attached_documents` (`id` INTEGER NOT NULL, `name` TEXT, `fileName` TEXT, `categoryId` INTEGER NOT NULL, `syncStatus` INTEGER NOT NULL, `orderingIndex` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`categoryId`) REFERENCES `app_config_attached_document_categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_app_config_attached_documents_categoryId` ON `app_config_attached_documents` (`categoryId`)");
                // A category's id and orderingIndex are both NOT NULL, and its rows are the
                // parents of app_config_attached_documents.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_attached_document_categories` (`id` INTEGER NOT NULL, `name` TEXT, `orderingIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Contact groups have a nullable INTEGER key but a NOT NULL orderingIndex, and the
                // validator checks exactly these flags.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_contacts_groups` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Entries cascade from their group, but groupId is nullable. An entry with a null
                // groupId passes the foreign key check and is not removed when any group is
                // deleted.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `app_config_contact_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phoneNumber` TEXT, `groupId` INTEGER, `forEmergency` INTEGER NOT NULL, `orderingIndex` INTEGER, FOREIGN KEY(`groupId`) REFERENCES `app_config_contacts_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                supportSQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS `index_app_config_contact_entries_groupId` ON `app_config_contact_entries` (`groupId`)");
                // room_master_table stores the identity string that Room reads back on later opens
                // to confirm that the file was built for this schema.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The string written here equals the first string passed to RoomOpenHelper below.
                // If the two diverged, the next open of this file would be rejected as a schema
                // mismatch.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '754207e4a1ebb67b98f3a528ee9f6e38')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // IF EXISTS lets each drop succeed even when that table was never created in this
                // file.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_attendance_locations`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_attendance_shifts`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_personnel`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_forms`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_form_questions`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_form_answers`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_incident_priorities`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_incident_types`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_incident_locations`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_checkpoints`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `queued_report_request`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_checkpoint_scan_rules`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_incident_subtypes`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `queued_reports`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_shared_route_schedule`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_shared_checkpoint_routes`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `broadcast_messages`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_simple_checkpoints`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_attached_documents`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_attached_document_categories`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_contacts_groups`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `app_config_contact_entries`");
                // mCallbacks may be null, in which case no callback is told. Otherwise each one is
                // notified in list order with the same connection.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Stores the connection in the base class before anything else so that tracker
                // setup and callbacks below work on this handle.
                AppDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                supportSQLiteDatabase.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection for the tables listed in
                // createInvalidationTracker. It needs mDatabase set just above.
                AppDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each Column takes name, SQL type, notNull, position in the primary key (0 when
                // not part of it) and default value. The capacity of 36 equals the number of
                // app_config columns.
                HashMap hashMap = new HashMap(36);
                // pk is the first and only primary key column and is NOT NULL, as in the CREATE
                // statement. Every other app_config column is nullable with no default.
                hashMap.put("pk", new TableInfo.Column("pk", "TEXT", true, 1, (String) null, 1));
                hashMap.put("phoneName", new TableInfo.Column("phoneName", "TEXT", false, 0, (String) null, 1));
                hashMap.put("siteName", new TableInfo.Column("siteName", "TEXT", false, 0, (String) null, 1));
                hashMap.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0, (String) null, 1));
                hashMap.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, (String) null, 1));
                hashMap.put("wifiEnabled", new TableInfo.Column("wifiEnabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("sendLocationInfo", new TableInfo.Column("sendLocationInfo", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("scanVerificationEnabled", new TableInfo.Column("scanVerificationEnabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("personnelHeadcountAvailable", new TableInfo.Column("personnelHeadcountAvailable", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("biometricAuthenticationEnabled", new TableInfo.Column("biometricAuthenticationEnabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("activeAssignedItems", new TableInfo.Column("activeAssignedItems", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("unreadNonAssignedItems", new TableInfo.Column("unreadNonAssignedItems", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("testingUrl", new TableInfo.Column("testingUrl", "TEXT", false, 0, (String) null, 1));
                hashMap.put("logos_logoUrl", new TableInfo.Column("logos_logoUrl", "TEXT", false, 0, (String) null, 1));
                hashMap.put("scan_enabled", new TableInfo.Column("scan_enabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("scan_verificationEnabled", new TableInfo.Column("scan_verificationEnabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("attendance_enabled", new TableInfo.Column("attendance_enabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("attendance_pictureRequired", new TableInfo.Column("attendance_pictureRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("attendance_shiftRequired", new TableInfo.Column("attendance_shiftRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("attendance_locationRequired", new TableInfo.Column("attendance_locationRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("panic_enabled", new TableInfo.Column("panic_enabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("panic_disableMedia", new TableInfo.Column("panic_disableMedia", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("panic_sendInterval", new TableInfo.Column("panic_sendInterval", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("panic_reportsPerSession", new TableInfo.Column("panic_reportsPerSession", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("panic_callPhoneNumber", new TableInfo.Column("panic_callPhoneNumber", "TEXT", false, 0, (String) null, 1));
                hashMap.put("panic_sms_msgText", new TableInfo.Column("panic_sms_msgText", "TEXT", false, 0, (String) null, 1));
                hashMap.put("panic_sms_to", new TableInfo.Column("panic_sms_to", "TEXT", false, 0, (String) null, 1));
                hashMap.put("my_location_enabled", new TableInfo.Column("my_location_enabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("my_location_sendInterval", new TableInfo.Column("my_location_sendInterval", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("incident_enabled", new TableInfo.Column("incident_enabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("incident_priorityRequired", new TableInfo.Column("incident_priorityRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("incident_locationRequired", new TableInfo.Column("incident_locationRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("incident_signatureRequired", new TableInfo.Column("incident_signatureRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("incident_reportedByRequired", new TableInfo.Column("incident_reportedByRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("forms_enabled", new TableInfo.Column("forms_enabled", "INTEGER", false, 0, (String) null, 1));
                hashMap.put("forms_globalEmails", new TableInfo.Column("forms_globalEmails", "TEXT", false, 0, (String) null, 1));
                // app_config declares no foreign keys or indexes, so both expected sets are empty.
                // An extra index found in the file would make equals fail.
                TableInfo tableInfo = new TableInfo("app_config", hashMap, new HashSet(0), new HashSet(0));
                // Reads the columns, foreign keys and indexes of the table as it actually exists
                // in the opened file.
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "app_config");
                if (!tableInfo.equals(read)) {
                    // Returning here skips all later tables. RoomOpenHelper turns an invalid
                    // result into an error that carries this expected-versus-found text.
                    return new RoomOpenHelper.ValidationResult(false, "app_config(com.mirenix.ezguard.data.entities.AppConfig).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // Each block from here on repeats the same steps: expected columns, expected
                // foreign keys and indexes, the actual table read from the file, and an early
                // return on any difference.
                HashMap hashMap2 = new HashMap(3);
                // For tables keyed by a nullable INTEGER column, id has primary key position 1 but
                // notNull false, because its CREATE statement does not say NOT NULL.
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap2.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo2 = new TableInfo("app_config_attendance_locations", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "app_config_attendance_locations");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_attendance_locations(com.mirenix.ezguard.data.entities.AppConfigAttendanceLocation).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                HashMap hashMap3 = new HashMap(3);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap3.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap3.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo3 = new TableInfo("app_config_attendance_shifts", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo read3 = TableInfo.read(supportSQLiteDatabase, "app_config_attendance_shifts");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_attendance_shifts(com.mirenix.ezguard.data.entities.AppConfigAttendanceShift).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                // Seven expected columns, matching the personnel CREATE statement; a column added
                // there without an entry here would fail this check.
                HashMap hashMap4 = new HashMap(7);
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap4.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap4.put("employeeId", new TableInfo.Column("employeeId", "TEXT", false, 0, (String) null, 1));
                hashMap4.put("functionScan", new TableInfo.Column("functionScan", "INTEGER", false, 0, (String) null, 1));
                hashMap4.put("functionAttendance", new TableInfo.Column("functionAttendance", "INTEGER", false, 0, (String) null, 1));
                hashMap4.put("idBarcodeContent", new TableInfo.Column("idBarcodeContent", "TEXT", false, 0, (String) null, 1));
                hashMap4.put("inSite", new TableInfo.Column("inSite", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo4 = new TableInfo("app_config_personnel", hashMap4, new HashSet(0), new HashSet(0));
                TableInfo read4 = TableInfo.read(supportSQLiteDatabase, "app_config_personnel");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_personnel(com.mirenix.ezguard.data.entities.AppConfigPersonnel).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                HashMap hashMap5 = new HashMap(7);
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap5.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap5.put("checkpointForm", new TableInfo.Column("checkpointForm", "INTEGER", false, 0, (String) null, 1));
                hashMap5.put("signatureRequired", new TableInfo.Column("signatureRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap5.put("reportedByRequired", new TableInfo.Column("reportedByRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap5.put("galleryEnabled", new TableInfo.Column("galleryEnabled", "INTEGER", false, 0, (String) null, 1));
                hashMap5.put("summaryScreenEnabled", new TableInfo.Column("summaryScreenEnabled", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo5 = new TableInfo("app_config_forms", hashMap5, new HashSet(0), new HashSet(0));
                TableInfo read5 = TableInfo.read(supportSQLiteDatabase, "app_config_forms");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_forms(com.mirenix.ezguard.data.entities.AppConfigForm).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                // Eleven expected columns for questions, including the minValue and maxValue
                // integers, all nullable apart from nothing, with id as primary key position 1.
                HashMap hashMap6 = new HashMap(11);
                hashMap6.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap6.put("formId", new TableInfo.Column("formId", "INTEGER", false, 0, (String) null, 1));
                hashMap6.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String) null, 1));
                hashMap6.put("indexPos", new TableInfo.Column("indexPos", "INTEGER", false, 0, (String) null, 1));
                hashMap6.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, (String) null, 1));
                hashMap6.put("type", new TableInfo.Column("type", "TEXT", false, 0, (String) null, 1));
                hashMap6.put("required", new TableInfo.Column("required", "INTEGER", false, 0, (String) null, 1));
                hashMap6.put("imageRequired", new TableInfo.Column("imageRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap6.put("noteRequired", new TableInfo.Column("noteRequired", "INTEGER", false, 0, (String) null, 1));
                hashMap6.put("minValue", new TableInfo.Column("minValue", "INTEGER", false, 0, (String) null, 1));
                hashMap6.put("maxValue", new TableInfo.Column("maxValue", "INTEGER", false, 0, (String) null, 1));
                // Expected foreign key: formId references app_config_forms.id. The arguments are,
                // in order, parent table, delete action, update action, child columns and parent
                // columns, matching ON DELETE CASCADE ON UPDATE NO ACTION.
                HashSet hashSet = new HashSet(1);
                hashSet.add(new TableInfo.ForeignKey("app_config_forms", "CASCADE", "NO ACTION", Arrays.asList("formId"), Arrays.asList("id")));
                HashSet hashSet2 = new HashSet(1);
                // Expected non-unique (false) index on formId. Index names are compared too, so
                // this name must equal the one created in createAllTables.
                hashSet2.add(new TableInfo.Index("index_app_config_form_questions_formId", false, Arrays.asList("formId")));
                TableInfo tableInfo6 = new TableInfo("app_config_form_questions", hashMap6, hashSet, hashSet2);
                TableInfo read6 = TableInfo.read(supportSQLiteDatabase, "app_config_form_questions");
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_form_questions(com.mirenix.ezguard.data.entities.AppConfigFormQuestion).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                HashMap hashMap7 = new HashMap(7);
                hashMap7.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap7.put("questionId", new TableInfo.Column("questionId", "INTEGER", false, 0, (String) null, 1));
                hashMap7.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String) null, 1));
                hashMap7.put("indexPos", new TableInfo.Column("indexPos", "INTEGER", false, 0, (String) null, 1));
                hashMap7.put("jumpToQuestion", new TableInfo.Column("jumpToQuestion", "TEXT", false, 0, (String) null, 1));
                hashMap7.put("noteRequired", new TableInfo.Column("noteRequired", "INTEGER", false, 0, (String) null, 1));
                // Column names are matched character by character against the file, so this entry
                // must spell imagedRequired exactly as the CREATE statement does.
                hashMap7.put("imagedRequired", new TableInfo.Column("imagedRequired", "INTEGER", false, 0, (String) null, 1));
                HashSet hashSet3 = new HashSet(1);
                hashSet3.add(new TableInfo.ForeignKey("app_config_form_questions", "CASCADE", "NO ACTION", Arrays.asList("questionId"), Arrays.asList("id")));
                HashSet hashSet4 = new HashSet(1);
                hashSet4.add(new TableInfo.Index("index_app_config_form_answers_questionId", false, Arrays.asList("questionId")));
                TableInfo tableInfo7 = new TableInfo("app_config_form_answers", hashMap7, hashSet3, hashSet4);
                TableInfo read7 = TableInfo.read(supportSQLiteDatabase, "app_config_form_answers");
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_form_answers(com.mirenix.ezguard.data.entities.AppConfigFormAnswer).\n Expected:\n" + tableInfo7 + "\n Found:\n" + read7);
                }
                HashMap hashMap8 = new HashMap(3);
                hashMap8.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap8.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap8.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo8 = new TableInfo("app_config_incident_priorities", hashMap8, new HashSet(0), new HashSet(0));
                TableInfo read8 = TableInfo.read(supportSQLiteDatabase, "app_config_incident_priorities");
                if (!tableInfo8.equals(read8)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_incident_priorities(com.mirenix.ezguard.data.entities.AppConfigIncidentPriority).\n Expected:\n" + tableInfo8 + "\n Found:\n" + read8);
                }
                HashMap hashMap9 = new HashMap(3);
                hashMap9.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap9.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap9.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo9 = new TableInfo("app_config_incident_types", hashMap9, new HashSet(0), new HashSet(0));
                TableInfo read9 = TableInfo.read(supportSQLiteDatabase, "app_config_incident_types");
                if (!tableInfo9.equals(read9)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_incident_types(com.mirenix.ezguard.data.entities.AppConfigIncidentType).\n Expected:\n" + tableInfo9 + "\n Found:\n" + read9);
                }
                HashMap hashMap10 = new HashMap(3);
                hashMap10.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap10.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap10.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                TableInfo tableInfo10 = new TableInfo("app_config_incident_locations", hashMap10, new HashSet(0), new HashSet(0));
                TableInfo read10 = TableInfo.read(supportSQLiteDatabase, "app_config_incident_locations");
                if (!tableInfo10.equals(read10)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_incident_locations(com.mirenix.ezguard.data.entities.AppConfigIncidentLocation).\n Expected:\n" + tableInfo10 + "\n Found:\n" + read10);
                }
                HashMap hashMap11 = new HashMap(2);
                // NOT NULL in the checkpoints CREATE statement shows up here as notNull true;
                // false would not match a file built by createAllTables.
                hashMap11.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                hashMap11.put("barcodeValue", new TableInfo.Column("barcodeValue", "TEXT", false, 0, (String) null, 1));
                TableInfo tableInfo11 = new TableInfo("app_config_checkpoints", hashMap11, new HashSet(0), new HashSet(0));
                TableInfo read11 = TableInfo.read(supportSQLiteDatabase, "app_config_checkpoints");
                if (!tableInfo11.equals(read11)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_checkpoints(com.mirenix.ezguard.data.entities.AppConfigCheckpoint).\n Expected:\n" + tableInfo11 + "\n Found:\n" + read11);
                }
                HashMap hashMap12 = new HashMap(5);
                // AUTOINCREMENT is not part of TableInfo, so this key is described like any
                // nullable INTEGER primary key.
                hashMap12.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap12.put("queuedReportId", new TableInfo.Column("queuedReportId", "INTEGER", false, 0, (String) null, 1));
                hashMap12.put("requestType", new TableInfo.Column("requestType", "INTEGER", false, 0, (String) null, 1));
                hashMap12.put("requestData", new TableInfo.Column("requestData", "TEXT", false, 0, (String) null, 1));
                hashMap12.put("extraData", new TableInfo.Column("extraData", "TEXT", false, 0, (String) null, 1));
                HashSet hashSet5 = new HashSet(1);
                // Requests are expected to cascade from queued_reports and to carry the matching
                // index on queuedReportId.
                hashSet5.add(new TableInfo.ForeignKey("queued_reports", "CASCADE", "NO ACTION", Arrays.asList("queuedReportId"), Arrays.asList("id")));
                HashSet hashSet6 = new HashSet(1);
                hashSet6.add(new TableInfo.Index("index_queued_report_request_queuedReportId", false, Arrays.asList("queuedReportId")));
                TableInfo tableInfo12 = new TableInfo("queued_report_request", hashMap12, hashSet5, hashSet6);
                TableInfo read12 = TableInfo.read(supportSQLiteDatabase, "queued_report_request");
                if (!tableInfo12.equals(read12)) {
                    return new RoomOpenHelper.ValidationResult(false, "queued_report_request(com.mirenix.ezguard.data.entities.QueuedReportRequest).\n Expected:\n" + tableInfo12 + "\n Found:\n" + read12);
                }
                HashMap hashMap13 = new HashMap(4);
                hashMap13.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap13.put("checkpointId", new TableInfo.Column("checkpointId", "INTEGER", false, 0, (String) null, 1));
                hashMap13.put("type", new TableInfo.Column("type", "TEXT", false, 0, (String) null, 1));
                hashMap13.put("value", new TableInfo.Column("value", "TEXT", false, 0, (String) null, 1));
                HashSet hashSet7 = new HashSet(1);
                // Scan rules must show the cascade link to app_config_checkpoints; a file whose
                // rule table lacks it fails here.
                hashSet7.add(new TableInfo.ForeignKey("app_config_checkpoints", "CASCADE", "NO ACTION", Arrays.asList("checkpointId"), Arrays.asList("id")));
                HashSet hashSet8 = new HashSet(1);
                hashSet8.add(new TableInfo.Index("index_app_config_checkpoint_scan_rules_checkpointId", false, Arrays.asList("checkpointId")));
                TableInfo tableInfo13 = new TableInfo("app_config_checkpoint_scan_rules", hashMap13, hashSet7, hashSet8);
                TableInfo read13 = TableInfo.read(supportSQLiteDatabase, "app_config_checkpoint_scan_rules");
                if (!tableInfo13.equals(read13)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_checkpoint_scan_rules(com.mirenix.ezguard.data.entities.AppConfigCheckpointScanRule).\n Expected:\n" + tableInfo13 + "\n Found:\n" + read13);
                }
                HashMap hashMap14 = new HashMap(3);
                hashMap14.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap14.put("typeId", new TableInfo.Column("typeId", "INTEGER", false, 0, (String) null, 1));
                hashMap14.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                HashSet hashSet9 = new HashSet(1);
                // Subtypes are expected to reference app_config_incident_types.id by typeId with
                // the same cascade and update actions.
                hashSet9.add(new TableInfo.ForeignKey("app_config_incident_types", "CASCADE", "NO ACTION", Arrays.asList("typeId"), Arrays.asList("id")));
                HashSet hashSet10 = new HashSet(1);
                hashSet10.add(new TableInfo.Index("index_app_config_incident_subtypes_typeId", false, Arrays.asList("typeId")));
                TableInfo tableInfo14 = new TableInfo("app_config_incident_subtypes", hashMap14, hashSet9, hashSet10);
                TableInfo read14 = TableInfo.read(supportSQLiteDatabase, "app_config_incident_subtypes");
                if (!tableInfo14.equals(read14)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_incident_subtypes(com.mirenix.ezguard.data.entities.AppConfigIncidentSubtype).\n Expected:\n" + tableInfo14 + "\n Found:\n" + read14);
                }
                HashMap hashMap15 = new HashMap(7);
                hashMap15.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap15.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, (String) null, 1));
                hashMap15.put("reportType", new TableInfo.Column("reportType", "INTEGER", false, 0, (String) null, 1));
                hashMap15.put("savedServerResponse", new TableInfo.Column("savedServerResponse", "INTEGER", false, 0, (String) null, 1));
                hashMap15.put("savedResponseData", new TableInfo.Column("savedResponseData", "TEXT", false, 0, (String) null, 1));
                hashMap15.put("sendRetriesCount", new TableInfo.Column("sendRetriesCount", "INTEGER", false, 0, (String) null, 1));
                hashMap15.put("loggingSessionId", new TableInfo.Column("loggingSessionId", "TEXT", false, 0, (String) null, 1));
                TableInfo tableInfo15 = new TableInfo("queued_reports", hashMap15, new HashSet(0), new HashSet(0));
                TableInfo read15 = TableInfo.read(supportSQLiteDatabase, "queued_reports");
                if (!tableInfo15.equals(read15)) {
                    return new RoomOpenHelper.ValidationResult(false, "queued_reports(com.mirenix.ezguard.data.entities.QueuedReport).\n Expected:\n" + tableInfo15 + "\n Found:\n" + read15);
                }
                HashMap hashMap16 = new HashMap(5);
                hashMap16.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap16.put("routeId", new TableInfo.Column("routeId", "INTEGER", false, 0, (String) null, 1));
                hashMap16.put("start", new TableInfo.Column("start", "INTEGER", false, 0, (String) null, 1));
                hashMap16.put("end", new TableInfo.Column("end", "INTEGER", false, 0, (String) null, 1));
                hashMap16.put("recurrenceRule", new TableInfo.Column("recurrenceRule", "TEXT", false, 0, (String) null, 1));
                TableInfo tableInfo16 = new TableInfo("app_config_shared_route_schedule", hashMap16, new HashSet(0), new HashSet(0));
                TableInfo read16 = TableInfo.read(supportSQLiteDatabase, "app_config_shared_route_schedule");
                if (!tableInfo16.equals(read16)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_shared_route_schedule(com.mirenix.ezguard.data.entities.AppConfigSharedRouteSchedule).\n Expected:\n" + tableInfo16 + "\n Found:\n" + read16);
                }
                HashMap hashMap17 = new HashMap(4);
                // The primary key column is internalId. Columns are matched by name, so renaming
                // it in the CREATE statement alone would fail this check.
                hashMap17.put("internalId", new TableInfo.Column("internalId", "INTEGER", false, 1, (String) null, 1));
                hashMap17.put("barcodeValue", new TableInfo.Column("barcodeValue", "TEXT", false, 0, (String) null, 1));
                hashMap17.put("routeId", new TableInfo.Column("routeId", "INTEGER", false, 0, (String) null, 1));
                hashMap17.put("routeName", new TableInfo.Column("routeName", "TEXT", false, 0, (String) null, 1));
                TableInfo tableInfo17 = new TableInfo("app_config_shared_checkpoint_routes", hashMap17, new HashSet(0), new HashSet(0));
                TableInfo read17 = TableInfo.read(supportSQLiteDatabase, "app_config_shared_checkpoint_routes");
                if (!tableInfo17.equals(read17)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_shared_checkpoint_routes(com.mirenix.ezguard.data.entities.AppConfigSharedCheckpointRoute).\n Expected:\n" + tableInfo17 + "\n Found:\n" + read17);
                }
                HashMap hashMap18 = new HashMap(9);
                // In broadcast_messages, id is NOT NULL along with notificationId, messageType and
                // read, so all four are expected as notNull true.
                hashMap18.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                hashMap18.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, (String) null, 1));
                hashMap18.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0, (String) null, 1));
                hashMap18.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 0, (String) null, 1));
                hashMap18.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String) null, 1));
                hashMap18.put("message", new TableInfo.Column("message", "TEXT", false, 0, (String) null, 1));
                hashMap18.put("sentBy", new TableInfo.Column("sentBy", "TEXT", false, 0, (String) null, 1));
                hashMap18.put("extraData", new TableInfo.Column("extraData", "TEXT", false, 0, (String) null, 1));
                hashMap18.put("read", new TableInfo.Column("read", "INTEGER", true, 0, (String) null, 1));
                TableInfo tableInfo18 = new TableInfo("broadcast_messages", hashMap18, new HashSet(0), new HashSet(0));
                TableInfo read18 = TableInfo.read(supportSQLiteDatabase, "broadcast_messages");
                if (!tableInfo18.equals(read18)) {
                    return new RoomOpenHelper.ValidationResult(false, "broadcast_messages(com.mirenix.ezguard.data.entities.BroadcastMessage).\n Expected:\n" + tableInfo18 + "\n Found:\n" + read18);
                }
                HashMap hashMap19 = new HashMap(2);
                // The simple checkpoint id is NOT NULL AUTOINCREMENT in the CREATE statement, so
                // it is expected notNull here, unlike the nullable ids of most tables.
                hashMap19.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                hashMap19.put("barcodeValue", new TableInfo.Column("barcodeValue", "TEXT", false, 0, (String) null, 1));
                TableInfo tableInfo19 = new TableInfo("app_config_simple_checkpoints", hashMap19, new HashSet(0), new HashSet(0));
                TableInfo read19 = TableInfo.read(supportSQLiteDatabase, "app_config_simple_checkpoints");
                if (!tableInfo19.equals(read19)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_simple_checkpoints(com.mirenix.ezguard.data.entities.AppConfigSimpleCheckpoint).\n Expected:\n" + tableInfo19 + "\n Found:\n" + read19);
                }
                HashMap hashMap20 = new HashMap(6);
                hashMap20.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                hashMap20.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap20.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, (String) null, 1));
                // categoryId and syncStatus are expected NOT NULL, while orderingIndex stays
                // nullable in documents even though it is NOT NULL in categories.
                hashMap20.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, (String) null, 1));
                hashMap20.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", true, 0, (String) null, 1));
                hashMap20.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                HashSet hashSet11 = new HashSet(1);
                // Documents must cascade from app_config_attached_document_categories by
                // categoryId, with the index checked on the next lines.
                hashSet11.add(new TableInfo.ForeignKey("app_config_attached_document_categories", "CASCADE", "NO ACTION", Arrays.asList("categoryId"), Arrays.asList("id")));
                HashSet hashSet12 = new HashSet(1);
                hashSet12.add(new TableInfo.Index("index_app_config_attached_documents_categoryId", false, Arrays.asList("categoryId")));
                TableInfo tableInfo20 = new TableInfo("app_config_attached_documents", hashMap20, hashSet11, hashSet12);
                TableInfo read20 = TableInfo.read(supportSQLiteDatabase, "app_config_attached_documents");
                if (!tableInfo20.equals(read20)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_attached_documents(com.mirenix.ezguard.data.entities.AppConfigAttachedDocument).\n Expected:\n" + tableInfo20 + "\n Found:\n" + read20);
                }
                HashMap hashMap21 = new HashMap(3);
                hashMap21.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                hashMap21.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                // orderingIndex is expected NOT NULL here, unlike the attendance, incident and
                // document tables.
                hashMap21.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", true, 0, (String) null, 1));
                TableInfo tableInfo21 = new TableInfo("app_config_attached_document_categories", hashMap21, new HashSet(0), new HashSet(0));
                TableInfo read21 = TableInfo.read(supportSQLiteDatabase, "app_config_attached_document_categories");
                if (!tableInfo21.equals(read21)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_attached_document_categories(com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentCategory).\n Expected:\n" + tableInfo21 + "\n Found:\n" + read21);
                }
                HashMap hashMap22 = new HashMap(3);
                hashMap22.put("id", new TableInfo.Column("id", "INTEGER", false, 1, (String) null, 1));
                hashMap22.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                // Groups expect a nullable id but a NOT NULL orderingIndex, mirroring the CREATE
                // statement.
                hashMap22.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", true, 0, (String) null, 1));
                TableInfo tableInfo22 = new TableInfo("app_config_contacts_groups", hashMap22, new HashSet(0), new HashSet(0));
                TableInfo read22 = TableInfo.read(supportSQLiteDatabase, "app_config_contacts_groups");
                if (!tableInfo22.equals(read22)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_contacts_groups(com.mirenix.ezguard.data.entities.AppConfigContactsGroup).\n Expected:\n" + tableInfo22 + "\n Found:\n" + read22);
                }
                HashMap hashMap23 = new HashMap(6);
                hashMap23.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                hashMap23.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                hashMap23.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, (String) null, 1));
                // groupId is expected nullable, so entries without a group remain valid alongside
                // the cascade foreign key below.
                hashMap23.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 0, (String) null, 1));
                hashMap23.put("forEmergency", new TableInfo.Column("forEmergency", "INTEGER", true, 0, (String) null, 1));
                hashMap23.put("orderingIndex", new TableInfo.Column("orderingIndex", "INTEGER", false, 0, (String) null, 1));
                HashSet hashSet13 = new HashSet(1);
                hashSet13.add(new TableInfo.ForeignKey("app_config_contacts_groups", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
                HashSet hashSet14 = new HashSet(1);
                hashSet14.add(new TableInfo.Index("index_app_config_contact_entries_groupId", false, Arrays.asList("groupId")));
                TableInfo tableInfo23 = new TableInfo("app_config_contact_entries", hashMap23, hashSet13, hashSet14);
                TableInfo read23 = TableInfo.read(supportSQLiteDatabase, "app_config_contact_entries");
                if (!tableInfo23.equals(read23)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_config_contact_entries(com.mirenix.ezguard.data.entities.AppConfigContactEntry).\n Expected:\n" + tableInfo23 + "\n Found:\n" + read23);
                }
                // Reached only when all 23 tables matched; a valid result needs no message.
                return new RoomOpenHelper.ValidationResult(true, (String) null);
            }
        }, "754207e4a1ebb67b98f3a528ee9f6e38", "88ee98405d9594ce2975798c02525ed0")).build());
        // Returns the helper without opening the file; the delegate methods above run when a
        // connection is first requested from it.
        return create;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        boolean supportsDeferForeignKeys;
        // Fails on the main thread unless main-thread queries were allowed, since the deletes,
        // checkpoint and VACUUM all block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        // Chooses how foreign keys are handled during the deletes: on API 21 and later they stay
        // on but their checks are deferred; otherwise enforcement is switched off.
        if (Build.VERSION.SDK_INT >= 21) {
            supportsDeferForeignKeys = true;
        } else {
            supportsDeferForeignKeys = false;
        }
        try {
            if (!supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            // defer_foreign_keys postpones checks until commit and resets itself when the
            // transaction ends, so the order of the DELETE statements below cannot cause a midway
            // failure.
            if (supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // While foreign keys are on, deleting parent rows also removes their children by
            // cascade, so some later DELETEs may find nothing left. Clearing each table explicitly
            // gives the same empty result on both paths.
            writableDatabase.execSQL("DELETE FROM `app_config`");
            writableDatabase.execSQL("DELETE FROM `app_config_attendance_locations`");
            writableDatabase.execSQL("DELETE FROM `app_config_attendance_shifts`");
            writableDatabase.execSQL("DELETE FROM `app_config_personnel`");
            writableDatabase.execSQL("DELETE FROM `app_config_forms`");
            writableDatabase.execSQL("DELETE FROM `app_config_form_questions`");
            writableDatabase.execSQL("DELETE FROM `app_config_form_answers`");
            writableDatabase.execSQL("DELETE FROM `app_config_incident_priorities`");
            writableDatabase.execSQL("DELETE FROM `app_config_incident_types`");
            writableDatabase.execSQL("DELETE FROM `app_config_incident_locations`");
            writableDatabase.execSQL("DELETE FROM `app_config_checkpoints`");
            writableDatabase.execSQL("DELETE FROM `queued_report_request`");
            writableDatabase.execSQL("DELETE FROM `app_config_checkpoint_scan_rules`");
            writableDatabase.execSQL("DELETE FROM `app_config_incident_subtypes`");
            writableDatabase.execSQL("DELETE FROM `queued_reports`");
            writableDatabase.execSQL("DELETE FROM `app_config_shared_route_schedule`");
            writableDatabase.execSQL("DELETE FROM `app_config_shared_checkpoint_routes`");
            writableDatabase.execSQL("DELETE FROM `broadcast_messages`");
            writableDatabase.execSQL("DELETE FROM `app_config_simple_checkpoints`");
            writableDatabase.execSQL("DELETE FROM `app_config_attached_documents`");
            writableDatabase.execSQL("DELETE FROM `app_config_attached_document_categories`");
            writableDatabase.execSQL("DELETE FROM `app_config_contacts_groups`");
            writableDatabase.execSQL("DELETE FROM `app_config_contact_entries`");
            // Marks the transaction for commit; if any DELETE throws, this is skipped and
            // endTransaction rolls all deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only if setTransactionSuccessful ran. On the
            // older path it then restores enforcement, even after a failure.
            super.endTransaction();
            if (!supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Checkpoints the write-ahead log in FULL mode so the deletions reach the main file.
            // The returned cursor is closed at once because only the side effect is wanted.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it runs only when no outer transaction is
            // still open on this connection; it rebuilds the file to release freed pages.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public AppConfigDao appConfigDao() {
        if (this._appConfigDao != null) {
            return this._appConfigDao;
        }
        // Locking on this database object serializes first-time creation across all seven DAO
        // getters, not just this one.
        synchronized (this) {
            // Re-checked under the lock because another thread may have created the DAO between
            // the unlocked check and acquiring the lock.
            if (this._appConfigDao == null) {
                this._appConfigDao = new AppConfigDao_Impl(this);
            }
        }
        return this._appConfigDao;
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public AppConfigAttachedDocumentDao attachedDocumentDao() {
        if (this._appConfigAttachedDocumentDao != null) {
            return this._appConfigAttachedDocumentDao;
        }
        synchronized (this) {
            if (this._appConfigAttachedDocumentDao == null) {
                this._appConfigAttachedDocumentDao = new AppConfigAttachedDocumentDao_Impl(this);
            }
        }
        return this._appConfigAttachedDocumentDao;
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public AppConfigCheckpointDao AppConfigCheckpointDao() {
        if (this._appConfigCheckpointDao != null) {
            return this._appConfigCheckpointDao;
        }
        synchronized (this) {
            if (this._appConfigCheckpointDao == null) {
                this._appConfigCheckpointDao = new AppConfigCheckpointDao_Impl(this);
            }
        }
        return this._appConfigCheckpointDao;
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public BroadcastMessageDao broadcastMessageDao() {
        if (this._broadcastMessageDao != null) {
            return this._broadcastMessageDao;
        }
        synchronized (this) {
            if (this._broadcastMessageDao == null) {
                this._broadcastMessageDao = new BroadcastMessageDao_Impl(this);
            }
        }
        return this._broadcastMessageDao;
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public AppConfigFormDao appConfigFormDao() {
        if (this._appConfigFormDao != null) {
            return this._appConfigFormDao;
        }
        synchronized (this) {
            if (this._appConfigFormDao == null) {
                this._appConfigFormDao = new AppConfigFormDao_Impl(this);
            }
        }
        return this._appConfigFormDao;
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public QueuedReportDao queuedReportDao() {
        if (this._queuedReportDao != null) {
            return this._queuedReportDao;
        }
        synchronized (this) {
            if (this._queuedReportDao == null) {
                this._queuedReportDao = new QueuedReportDao_Impl(this);
            }
        }
        return this._queuedReportDao;
    }

    @Override // com.mirenix.ezguard.data.AppDatabase
    public AppConfigPersonnelDao AppConfigPersonnelDao() {
        if (this._appConfigPersonnelDao != null) {
            return this._appConfigPersonnelDao;
        }
        synchronized (this) {
            if (this._appConfigPersonnelDao == null) {
                this._appConfigPersonnelDao = new AppConfigPersonnelDao_Impl(this);
            }
        }
        return this._appConfigPersonnelDao;
    }
}
