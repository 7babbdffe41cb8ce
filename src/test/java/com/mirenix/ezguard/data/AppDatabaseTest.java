/*
 * Tests the Room database that App.getDatabase opens. Before each test the static cached instance
 * is cleared by reflection, so each test opens the file anew. servedConfig turns the stub
 * backend's JSON config into an AppConfig with Gson. One test stores that config and queries every
 * DAO against a fresh file. The other writes a version-9 file by hand and checks that the upgraded
 * file keeps queued reports and messages. All DAO work runs through onWorker.
 */
package com.mirenix.ezguard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.data.entities.AppConfig;
import com.mirenix.ezguard.data.entities.AppConfigAttachedDocumentsAndCategories;
import com.mirenix.ezguard.data.entities.AppConfigCheckpointForScan;
import com.mirenix.ezguard.data.entities.BroadcastMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubbackend.Json;

/** The Room database that App.getDatabase opens, and its DAOs, on a fresh file and on an older one. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private Context ctx;

    @Before
    public void freshProcess() throws Exception {
        // The database is kept in a static field. Without clearing it, a test could get the
        // instance opened by an earlier test instead of opening the file again.
        Field f = App.class.getDeclaredField("database");
        f.setAccessible(true);
        f.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
    }

    /** The stub backend's config, parsed the way StartupActivity parses the server's answer. */
    @SuppressWarnings("unchecked")
    static AppConfig servedConfig() throws Exception {
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(
                Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        Object config = ((Map<String, Object>) data.get("configs")).get("main");
        // The {root} placeholder is replaced with a fixed local address before parsing, so no
        // string in the config keeps it.
        AppConfig parsed = new Gson().fromJson(Json.write(config).replace("{root}", "http://127.0.0.1:1"), AppConfig.class);
        // The key is set after parsing, so the persisted row has this key whatever the JSON holds.
        parsed.pk = "config";
        return parsed;
    }

    /** Room refuses the main thread, as on a phone: the app's own callers use worker threads too. */
    static void onWorker(Runnable r) throws Exception {
        // Each call uses its own single-thread executor. get() blocks until the task ends and
        // rethrows a failed assertion wrapped in an ExecutionException, so the test still fails.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(r).get();
    }

    @Test
    public void newDaosRoundTripOnAFreshFile() throws Exception {
        AppConfig config = servedConfig();
        onWorker(() -> roundTrip(config));
    }

    /**
     * The expected values come from the stub backend's data file. For example, CP-001 has id 1,
     * its first scan rule is show_msg, and it shares two routes.
     */
    private void roundTrip(AppConfig config) {
        AppDatabase db = App.getDatabase(ctx);
        db.appConfigDao().persistAppConfig(config);

        AppConfigCheckpointForScan cp = db.AppConfigCheckpointDao().getCheckpointForScan("CP-001");
        assertEquals(1, cp.checkpoint.id);
        assertEquals("show_msg", cp.scanRules.get(0).type);
        // An unknown barcode yields null rather than throwing.
        assertNull(db.AppConfigCheckpointDao().getCheckpointForScan("NOPE"));
        assertEquals("CP-100", db.AppConfigCheckpointDao().getSimpleCheckpoint("CP-100").barcodeValue);
        assertEquals(2, db.AppConfigCheckpointDao().getCheckpointSharedRoutes("CP-001").size());
        // The same person is found by employee id "1042" and by attendance barcode "PID1042". An
        // unknown id gives null.
        assertEquals("Ann Guard", db.AppConfigPersonnelDao().getPersonBtEmployeeId("1042").name);
        assertEquals("Ann Guard", db.AppConfigPersonnelDao().getPersonForAttendanceBarcode("PID1042").name);
        assertNull(db.AppConfigPersonnelDao().getPersonBtEmployeeId("9999"));

        List<AppConfigAttachedDocumentsAndCategories> docs = db.attachedDocumentDao().getDocuments();
        assertEquals("Procedures", docs.get(0).category.name);
        long docId = docs.get(0).documents.get(0).id;
        // The sync status written through the first DAO call is read back as 2 through the plain
        // document list.
        db.attachedDocumentDao().updateSyncStatus(docId, 2);
        assertEquals(2, db.attachedDocumentDao().getDocumentsOnly().get(0).syncStatus);

        BroadcastMessage older = new BroadcastMessage(new Date(1000), 1, 5, "Gate", "Check the gate", "Ops", null);
        BroadcastMessage newer = new BroadcastMessage(new Date(2000), 2, 5, "Fire", "Drill at 3", "Ops", null);
        // The timestamps are 1000 ms and 2000 ms. Both rows start unread, so the unread count is
        // 2. Marking the newer one read leaves 1 unread. The newer message "Fire" comes first in
        // the full list, and the oldest is the "Gate" row, whose deletion leaves 1.
        long olderId = db.broadcastMessageDao().saveMessage(older);
        long newerId = db.broadcastMessageDao().saveMessage(newer);
        assertEquals(2, db.broadcastMessageDao().getUnreadMessagesCount());
        db.broadcastMessageDao().setMessageRead(newerId, true);
        assertEquals(1, db.broadcastMessageDao().getUnreadMessages().size());
        assertTrue(db.broadcastMessageDao().getMessage(newerId).read);
        assertEquals("Fire", db.broadcastMessageDao().getAllMessages().get(0).title);
        assertEquals(olderId, db.broadcastMessageDao().getOldestMessage().id);
        db.broadcastMessageDao().deleteMessage(olderId);
        assertEquals(1, db.broadcastMessageDao().getMessagesCount());
    }

    @Test
    public void olderFileKeepsQueuedReportsAndMessages() throws Exception {
        // A version-9 file: no contacts tables yet, and rows the guard has not sent or read.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("ezguard.db"), null);
        // id is an INTEGER PRIMARY KEY, so the insert below that has no id still gets a row id.
        old.execSQL("CREATE TABLE queued_reports (id INTEGER, timestamp INTEGER, reportType INTEGER, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE broadcast_messages (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, timestamp INTEGER, title TEXT, message TEXT)");
        old.execSQL("CREATE TABLE app_config (pk TEXT NOT NULL PRIMARY KEY, name TEXT)");
        ContentValues report = new ContentValues();
        report.put("reportType", 2);
        old.insert("queued_reports", null, report);
        ContentValues msg = new ContentValues();
        msg.put("timestamp", 1000L);
        msg.put("title", "Kept");
        msg.put("message", "Still here");
        old.insert("broadcast_messages", null, msg);
        // Room compares this user_version with its own and upgrades the file from version 9 when
        // getDatabase opens it.
        old.setVersion(9);
        old.close();

        onWorker(this::readsUpgradedFile);
    }

    private void readsUpgradedFile() {
        AppDatabase db = App.getDatabase(ctx);
        assertEquals(1, (int) db.queuedReportDao().getQueueSize());
        assertEquals("Kept", db.broadcastMessageDao().getAllMessages().get(0).title);
        // The old table had no read column, so after the upgrade the kept message reads as unread.
        assertFalse(db.broadcastMessageDao().getAllMessages().get(0).read);
        // app_config is counted with a raw query. The upgrade must leave the table in place with
        // no rows.
        try (Cursor c = db.query("SELECT COUNT(*) FROM app_config", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
