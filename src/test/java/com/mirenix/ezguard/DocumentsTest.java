/*
 * Checks the attached documents that Home's sync service downloads into files/attached_documents,
 * their list grouped by category, and opening them through the FileProvider. served() returns what
 * the stub backend holds for a document, and syncStatus() reads each document's status from the
 * app's database. In the stub data, document 100 downloads and 101 fails. A connectivity broadcast
 * makes the app fetch the failed one again.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.mirenix.ezguard.data.entities.AppConfigAttachedDocument;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** J17: the attached documents: synced by the service Home starts, listed by category, opened through the FileProvider. */
public class DocumentsTest extends DrawerTestBase {

    @SuppressWarnings("unchecked")
    private String served(String id) {
        // The stub keys document contents by the id as a string, e.g. "100".
        return (String) ((Map<String, Object>) backend.data().get("documents")).get(id);
    }

    /** Document id → sync status, as the app's database holds it. */
    private Map<Long, Integer> syncStatus() throws InterruptedException {
        // A TreeMap keeps the ids sorted, which makes failure messages easy to read.
        Map<Long, Integer> res = new TreeMap<>();
        // Room's queries run off the main thread; join() both waits for the read and makes the
        // thread's writes to res visible here.
        Thread t = new Thread(() -> {
            for (AppConfigAttachedDocument d : App.getDatabase(host.app).attachedDocumentDao().getDocumentsOnly()) res.put(d.id, d.syncStatus);
        });
        t.start();
        t.join();
        return res;
    }

    /** The download-failed icon of the row that shows the document's name. */
    private int failedIcon(String name) {
        // Finds the text showing the name, then looks for the download-failed icon in that text's
        // parent row.
        return ((View) find(host.current().getWindow().getDecorView(), name).getParent()).findViewById(R.id.downloadFailed).getVisibility();
    }

    @Test
    public void documentsSyncedFromHomeOpenThroughTheFileProvider() throws Exception {
        launchToHome();
        File dir = new File(host.app.getFilesDir(), "attached_documents");
        // Document 100 is stored under its id and a name derived from its title, with the served
        // bytes unchanged.
        assertEquals(served("100"), new String(Files.readAllBytes(new File(dir, "100-site-manual.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "101-fire-plan.txt").exists());
        // As this test pairs them, the downloaded document has status 2 and the missing one status
        // 3.
        assertEquals(Map.of(100L, 2, 101L, 3), syncStatus());

        host.click(R.id.assignedDocumentsLayout);
        String screen = host.show();
        assertTrue(screen, screen.startsWith("AttachedDocumentsListActivity: Procedures | (2)"));
        tapRow("Procedures");
        assertEquals(View.GONE, failedIcon("Site manual"));
        assertEquals(View.VISIBLE, failedIcon("Fire plan"));
        tapRow("Fire plan");
        // Tapping a document whose download failed opens nothing outside the app.
        assertTrue(host.external.isEmpty());
        tapRow("Site manual");
        Intent view = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared as a content uri of the EZGuardFileProvider authority, not as a file
        // path.
        assertEquals("content://EZGuardFileProvider/attached_documents/100-site-manual.txt", view.getDataString());
        // Without the read grant, the viewer app could not open the uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The viewer app reads the document through the uri it was granted.
        try (InputStream in = host.app.getContentResolver().openInputStream(view.getData())) {
            assertEquals(served("100"), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aFailedDocumentIsFetchedAgainWhenTheNetworkReturns() throws Exception {
        launchToHome();
        assertEquals(Map.of(100L, 2, 101L, 3), syncStatus());
        // Counts the downloads made so far, so that only the requests after the broadcast are
        // compared below.
        long downloads = backend.requests.stream().filter(r -> r.path.startsWith("/attached_document/")).count();
        ((Map<String, Object>) backend.data().get("documents")).put("101", "Fire plan\n\nAssembly point: north car park.\n");
        // A connectivity change is what makes the app retry the documents that failed.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        // Only the missing file is asked for again.
        List<String> again = backend.requests.stream().map(r -> r.path).filter(p -> p.startsWith("/attached_document/")).skip(downloads).collect(java.util.stream.Collectors.toList());
        // Document 100, already on disk, is not downloaded a second time.
        assertEquals(List.of("/attached_document/101/download_file/"), again);
        // The retried document now has the same status as the one downloaded first.
        assertEquals(Map.of(100L, 2, 101L, 2), syncStatus());

        host.click(R.id.assignedDocumentsLayout);
        tapRow("Procedures");
        assertEquals(View.GONE, failedIcon("Fire plan"));
        tapRow("Fire plan");
        // host.external has no earlier intent in this test, so index 0 is the one this tap sent.
        assertEquals("content://EZGuardFileProvider/attached_documents/101-fire-plan.txt", host.external.get(0).getDataString());
    }
}
