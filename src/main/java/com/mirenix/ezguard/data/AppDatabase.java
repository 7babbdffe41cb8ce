/*
 * Declares the Room database of the app: its entity list, its version 10, one accessor per DAO,
 * and the migrations that bring an older file to version 10. Every migration object wraps the same
 * upgradeToV10. That method drops and rebuilds the app_config* cache tables from CONFIG_CACHE_DDL.
 * It keeps the local tables queued_reports, queued_report_request and broadcast_messages, only
 * creating them or adding columns through addMissingColumns. Because the cache is rebuilt and the
 * local tables only grow, the upgrade gives the same layout from any older version and can run
 * several times in a row.
 */
package com.mirenix.ezguard.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.mirenix.ezguard.data.daos.AppConfigAttachedDocumentDao;
import com.mirenix.ezguard.data.daos.AppConfigCheckpointDao;
import com.mirenix.ezguard.data.daos.AppConfigDao;
import com.mirenix.ezguard.data.daos.AppConfigFormDao;
import com.mirenix.ezguard.data.daos.AppConfigPersonnelDao;
import com.mirenix.ezguard.data.daos.BroadcastMessageDao;
import com.mirenix.ezguard.data.daos.QueuedReportDao;
import com.mirenix.ezguard.data.entities.AppConfig;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentCategory;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceLocation;
import com.mirenix.ezguard.data.entities.AppConfigAttendanceShift;
import com.mirenix.ezguard.data.entities.AppConfigCheckpoint;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointScanRule;
import com.mirenix.ezguard.data.entities.AppConfigContactEntry;
import com.mirenix.ezguard.data.entities.AppConfigContactsGroup;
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
import com.mirenix.ezguard.data.entities.BroadcastMessage;
import com.mirenix.ezguard.data.entities.QueuedReport;
import com.mirenix.ezguard.data.entities.QueuedReportRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Room database of the app. AppDatabase_Impl is the checked-in implementation; no annotation
 * processor runs, so the annotation below only documents the schema.
 */
@Database(
        entities = {
                AppConfig.class,
                AppConfigAttendanceLocation.class,
                AppConfigAttendanceShift.class,
                AppConfigPersonnel.class,
                AppConfigForm.class,
                AppConfigFormQuestion.class,
                AppConfigFormAnswer.class,
                AppConfigIncidentPriority.class,
                AppConfigIncidentType.class,
                AppConfigIncidentLocation.class,
                AppConfigCheckpoint.class,
                QueuedReportRequest.class,
                AppConfigCheckpointScanRule.class,
                AppConfigIncidentSubtype.class,
                QueuedReport.class,
                AppConfigSharedRouteSchedule.class,
                AppConfigSharedCheckpointRoute.class,
                BroadcastMessage.class,
                AppConfigSimpleCheckpoint.class,
                AppConfigAttachedDocument.class,
                AppConfigAttachedDocumentCategory.class,
                AppConfigContactsGroup.class,
                AppConfigContactEntry.class
        },
        version = 10,
        exportSchema = false
)
public abstract class AppDatabase extends RoomDatabase {

    // Implemented by AppDatabase_Impl; each returns the DAO through which callers read and write
    // one group of the entities listed above.
    public abstract AppConfigDao appConfigDao();

    public abstract AppConfigFormDao appConfigFormDao();

    public abstract QueuedReportDao queuedReportDao();

    public abstract AppConfigPersonnelDao AppConfigPersonnelDao();

    public abstract AppConfigAttachedDocumentDao attachedDocumentDao();

    public abstract AppConfigCheckpointDao AppConfigCheckpointDao();

    public abstract BroadcastMessageDao broadcastMessageDao();

    //region Migrations

    /**
     * The history of versions 1 to 9 is not recorded, so every step runs the same idempotent
     * upgradeToV10, which brings a file of any older version to the v10 layout that
     * AppDatabase_Impl validates.
     */
    public static final Migration MIGRATION_1_2 = upgradeStep(1);
    // upgradeStep(n) builds Migration(n, n+1), so MIGRATION_9_10 is Migration(9, 10). Chained step
    // by step, a version 7 file would run upgradeToV10 three times, through 7 to 8, 8 to 9 and 9
    // to 10. The runs after the first rebuild the cache again and find no columns missing.
    public static final Migration MIGRATION_2_3 = upgradeStep(2);
    public static final Migration MIGRATION_3_4 = upgradeStep(3);
    public static final Migration MIGRATION_4_5 = upgradeStep(4);
    public static final Migration MIGRATION_5_6 = upgradeStep(5);
    public static final Migration MIGRATION_6_7 = upgradeStep(6);
    public static final Migration MIGRATION_7_8 = upgradeStep(7);
    public static final Migration MIGRATION_8_9 = upgradeStep(8);
    public static final Migration MIGRATION_9_10 = upgradeStep(9);

    // Builds an anonymous Migration covering exactly one version step. The start number only sets
    // the range Room matches against, since migrate ignores it and always runs the same full
    // upgrade.
    private static Migration upgradeStep(int startVersion) {
        return new Migration(startVersion, startVersion + 1) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                upgradeToV10(database);
            }
        };
    }

    /**
     * v10 DDL of the app_config* cache tables and their indices, copied from
     * AppDatabase_Impl.createAllTables. These tables only cache the server config, which
     * AppConfigDao.persistAppConfig refills. With the app_config row gone, the next start
     * fetches the full config again.
     */
    private static final String[] CONFIG_CACHE_DDL = {
            "CREATE TABLE IF NOT EXISTS `app_config` (`pk` TEXT NOT NULL, `phoneName` TEXT, `siteName` TEXT, `companyName` TEXT, `phoneNumber` TEXT, `wifiEnabled` INTEGER, `sendLocationInfo` INTEGER, `scanVerificationEnabled` INTEGER, `personnelHeadcountAvailable` INTEGER, `biometricAuthenticationEnabled` INTEGER, `activeAssignedItems` INTEGER, `unreadNonAssignedItems` INTEGER, `testingUrl` TEXT, `logos_logoUrl` TEXT, `scan_enabled` INTEGER, `scan_verificationEnabled` INTEGER, `attendance_enabled` INTEGER, `attendance_pictureRequired` INTEGER, `attendance_shiftRequired` INTEGER, `attendance_locationRequired` INTEGER, `panic_enabled` INTEGER, `panic_disableMedia` INTEGER, `panic_sendInterval` INTEGER, `panic_reportsPerSession` INTEGER, `panic_callPhoneNumber` TEXT, `panic_sms_msgText` TEXT, `panic_sms_to` TEXT, `my_location_enabled` INTEGER, `my_location_sendInterval` INTEGER, `incident_enabled` INTEGER, `incident_priorityRequired` INTEGER, `incident_locationRequired` INTEGER, `incident_signatureRequired` INTEGER, `incident_reportedByRequired` INTEGER, `forms_enabled` INTEGER, `forms_globalEmails` TEXT, PRIMARY KEY(`pk`))",
            "CREATE TABLE IF NOT EXISTS `app_config_attendance_locations` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_attendance_shifts` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_personnel` (`id` INTEGER, `name` TEXT, `employeeId` TEXT, `functionScan` INTEGER, `functionAttendance` INTEGER, `idBarcodeContent` TEXT, `inSite` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_forms` (`id` INTEGER, `name` TEXT, `checkpointForm` INTEGER, `signatureRequired` INTEGER, `reportedByRequired` INTEGER, `galleryEnabled` INTEGER, `summaryScreenEnabled` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_form_questions` (`id` INTEGER, `formId` INTEGER, `title` TEXT, `indexPos` INTEGER, `remarks` TEXT, `type` TEXT, `required` INTEGER, `imageRequired` INTEGER, `noteRequired` INTEGER, `minValue` INTEGER, `maxValue` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`formId`) REFERENCES `app_config_forms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_app_config_form_questions_formId` ON `app_config_form_questions` (`formId`)",
            "CREATE TABLE IF NOT EXISTS `app_config_form_answers` (`id` INTEGER, `questionId` INTEGER, `title` TEXT, `indexPos` INTEGER, `jumpToQuestion` TEXT, `noteRequired` INTEGER, `imagedRequired` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`questionId`) REFERENCES `app_config_form_questions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_app_config_form_answers_questionId` ON `app_config_form_answers` (`questionId`)",
            "CREATE TABLE IF NOT EXISTS `app_config_incident_priorities` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_incident_types` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_incident_locations` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_checkpoints` (`id` INTEGER NOT NULL, `barcodeValue` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_checkpoint_scan_rules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `checkpointId` INTEGER, `type` TEXT, `value` TEXT, FOREIGN KEY(`checkpointId`) REFERENCES `app_config_checkpoints`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_app_config_checkpoint_scan_rules_checkpointId` ON `app_config_checkpoint_scan_rules` (`checkpointId`)",
            "CREATE TABLE IF NOT EXISTS `app_config_incident_subtypes` (`id` INTEGER, `typeId` INTEGER, `name` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`typeId`) REFERENCES `app_config_incident_types`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_app_config_incident_subtypes_typeId` ON `app_config_incident_subtypes` (`typeId`)",
            "CREATE TABLE IF NOT EXISTS `app_config_shared_route_schedule` (`id` INTEGER, `routeId` INTEGER, `start` INTEGER, `end` INTEGER, `recurrenceRule` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_shared_checkpoint_routes` (`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `barcodeValue` TEXT, `routeId` INTEGER, `routeName` TEXT)",
            "CREATE TABLE IF NOT EXISTS `app_config_simple_checkpoints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `barcodeValue` TEXT)",
            "CREATE TABLE IF NOT EXISTS `app_config_attached_documents` (`id` INTEGER NOT NULL, `name` TEXT, `fileName` TEXT, `categoryId` INTEGER NOT NULL, `syncStatus` INTEGER NOT NULL, `orderingIndex` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`categoryId`) REFERENCES `app_config_attached_document_categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_app_config_attached_documents_categoryId` ON `app_config_attached_documents` (`categoryId`)",
            "CREATE TABLE IF NOT EXISTS `app_config_attached_document_categories` (`id` INTEGER NOT NULL, `name` TEXT, `orderingIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_contacts_groups` (`id` INTEGER, `name` TEXT, `orderingIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `app_config_contact_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phoneNumber` TEXT, `groupId` INTEGER, `forEmergency` INTEGER NOT NULL, `orderingIndex` INTEGER, FOREIGN KEY(`groupId`) REFERENCES `app_config_contacts_groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_app_config_contact_entries_groupId` ON `app_config_contact_entries` (`groupId`)"
    };

    private static void upgradeToV10(SupportSQLiteDatabase db) {
        // Foreign keys are still off here (AppDatabase_Impl switches them on in onOpen), so the
        // drop order does not matter and nothing cascades.
        for (String sql : CONFIG_CACHE_DDL) {
            // Only CREATE TABLE lines yield a drop; the CREATE INDEX lines are skipped because
            // SQLite drops a table's indices together with the table.
            if (sql.startsWith("CREATE TABLE")) {
                // The table name is the text inside the first pair of backticks: splitting "CREATE
                // TABLE IF NOT EXISTS `app_config` (..." on the backtick gives element 1,
                // "app_config".
                db.execSQL("DROP TABLE IF EXISTS `" + sql.split("`")[1] + "`");
            }
        }
        // All drops finish before the first create, so CREATE TABLE IF NOT EXISTS never meets an
        // old table of the same name and builds the v10 layout. Each index line follows its table
        // in the array, as it must, since an index needs its table. A foreign key may name a table
        // created later, as app_config_attached_documents does with its categories, because SQLite
        // checks foreign keys only when rows change.
        for (String sql : CONFIG_CACHE_DDL) {
            db.execSQL(sql);
        }

        // Local-only tables keep their rows: created if missing, then missing columns added.
        db.execSQL("CREATE TABLE IF NOT EXISTS `queued_reports` (`id` INTEGER, `timestamp` INTEGER, `reportType` INTEGER, `savedServerResponse` INTEGER, `savedResponseData` TEXT, `sendRetriesCount` INTEGER, `loggingSessionId` TEXT, PRIMARY KEY(`id`))");
        // The list holds every non-key column of the CREATE statement above, so an older
        // queued_reports table that lacks some of them gains them, with NULL in the existing rows.
        // id is left out because SQLite cannot add a primary key column with ALTER TABLE.
        addMissingColumns(db, "queued_reports", "`timestamp` INTEGER", "`reportType` INTEGER",
                "`savedServerResponse` INTEGER", "`savedResponseData` TEXT", "`sendRetriesCount` INTEGER",
                "`loggingSessionId` TEXT");
        db.execSQL("CREATE TABLE IF NOT EXISTS `queued_report_request` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `queuedReportId` INTEGER, `requestType` INTEGER, `requestData` TEXT, `extraData` TEXT, FOREIGN KEY(`queuedReportId`) REFERENCES `queued_reports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The added queuedReportId keeps its REFERENCES clause so the column matches the one in
        // the CREATE statement. When foreign keys are on, SQLite accepts a REFERENCES column in
        // ADD COLUMN only with a NULL default, which holds here since none is given.
        addMissingColumns(db, "queued_report_request",
                "`queuedReportId` INTEGER REFERENCES `queued_reports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE",
                "`requestType` INTEGER", "`requestData` TEXT", "`extraData` TEXT");
        // Created after the column step so that the indexed queuedReportId column exists even in a
        // table that lacked it before.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_queued_report_request_queuedReportId` ON `queued_report_request` (`queuedReportId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `broadcast_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER, `notificationId` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `title` TEXT, `message` TEXT, `sentBy` TEXT, `extraData` TEXT, `read` INTEGER NOT NULL)");
        // The NOT NULL columns carry DEFAULT 0 here although the CREATE statement has none,
        // because SQLite refuses to add a NOT NULL column without a non-null default. Existing
        // messages get 0 for notificationId, messageType and read.
        addMissingColumns(db, "broadcast_messages", "`timestamp` INTEGER",
                "`notificationId` INTEGER NOT NULL DEFAULT 0", "`messageType` INTEGER NOT NULL DEFAULT 0",
                "`title` TEXT", "`message` TEXT", "`sentBy` TEXT", "`extraData` TEXT",
                "`read` INTEGER NOT NULL DEFAULT 0");
    }

    /**
     * Adds each column definition whose backtick-quoted name the table does not have yet.
     */
    private static void addMissingColumns(SupportSQLiteDatabase db, String table, String... columns) {
        // Collects the table's current column names first, then adds only the definitions whose
        // name is absent, so running it again on the same table changes nothing.
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)");
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            // Closed in finally so that an exception from getColumnIndexOrThrow or a read still
            // releases the cursor before the migration fails.
            cursor.close();
        }
        for (String column : columns) {
            // The name is the text between the first two backticks: for "`notificationId` INTEGER
            // NOT NULL DEFAULT 0" it is notificationId.
            if (!existing.contains(column.split("`")[1])) {
                // One ALTER TABLE per missing column, as SQLite adds a single column per
                // statement. Rows already present get the column's default, which is NULL unless
                // the definition sets one.
                db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN " + column);
            }
        }
    }

    //endregion
}
