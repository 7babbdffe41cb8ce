/*
 * Drives the report queue from end to end. Reports queued while the phone is offline, or while the
 * backend is unreachable, must stay in the database and in Home's unsent-reports label, then go
 * out in order once the link returns. reportRequests narrows the backend's recorded paths to
 * report traffic, and queued reads the waiting rows through the DAO on a worker thread, so each
 * test can compare what was sent with what still waits. Further cases cover a token refused with
 * 401, an inactive phone, and the clear-queue menu action with its confirmation dialog.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mirenix.ezguard.activities.DeviceInactiveActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.data.ReportFile;
import com.mirenix.ezguard.data.entities.QueuedReportWithRequests;
import com.mirenix.ezguard.data.entities.ReportIncident;
import com.mirenix.ezguard.data.entities.ReportMyLocation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/** J12: the report queue. */
public class QueueTest extends AppTestBase {

    /**
     * Clicks the given DialogInterface button on the most recent AppCompat AlertDialog and
     * settles, so the effects of the answer are in place for the next assertion. If no dialog was
     * shown, getLatestDialog returns null and the call throws NullPointerException.
     */
    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.settle();
    }

    private String label(HomeScreenActivity home) {
        return ((TextView) home.findViewById(R.id.unsentReportsLabel)).getText().toString();
    }

    /** The report requests the stub backend received, in order. */
    private List<String> reportRequests() {
        // Drops paths under /client/, /attached_document/ and /static/, so config, auth and static
        // fetches do not disturb the ordered list. What remains are report creates, uploads and
        // completions.
        return backend.requests.stream().filter(r -> !r.path.startsWith("/client/") && !r.path.startsWith("/attached_document/")
                && !r.path.startsWith("/static/")).map(r -> r.path).collect(Collectors.toList());
    }

    /**
     * Reads the waiting reports together with their requests on a worker thread and blocks until
     * the result arrives.
     */
    private List<QueuedReportWithRequests> queued() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> App.getDatabase(host.app).queuedReportDao()
                .getUnconsumedReports(Collections.emptyList())).get();
    }

    @Test
    public void reportsMadeOfflineGoOutInOrderAfterReconnect() throws Exception {
        HomeScreenActivity home = launchToHome();
        // Going offline must show Home's offline indicator.
        host.network(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.offlineMode).getVisibility());
        host.click(R.id.myLocationBtn);                 // start the my-location session
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.app.getString(R.string.hs_mylocation_on_dialog_message)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.myLocationBtn);                 // and stop it
        assertTrue(dialogTexts().toString(), dialogTexts().contains(host.app.getString(R.string.hs_mylocation_off_dialog_message)));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The start and the stop each queued one report.
        assertEquals("Unsent reports: 2", label(home));
        assertEquals(2, queued().size());
        // Nothing reached the backend while offline.
        assertTrue(reportRequests().isEmpty());

        // Reconnecting is the only trigger here, and the request list is checked right after it.
        host.network(true);
        // One report at a time, each one's create before its completion. Which report goes first
        // follows their random row ids (the queue's query has no order).
        assertEquals(Arrays.asList("/location/", "/report_completed/location/1/", "/location/", "/report_completed/location/2/"),
                reportRequests());
        // Sorts the bodies by progress_state as strings, so start ("1") comes before stop ("3")
        // whichever report the backend received first.
        List<Map<?, ?>> bodies = backend.reports("location").stream().map(r -> (Map<?, ?>) r.get("body"))
                .sorted(java.util.Comparator.comparing(b -> String.valueOf(b.get("progress_state")))).collect(Collectors.toList());
        assertEquals("1", bodies.get(0).get("progress_state"));   // start
        assertEquals("3", bodies.get(1).get("progress_state"));   // stop
        // Both reports belong to one session.
        assertEquals(bodies.get(0).get("session_id"), bodies.get(1).get("session_id"));
        // Timestamps are UTC, to the second, with a trailing Z.
        assertTrue(String.valueOf(bodies.get(0).get("timestamp")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        List<Map<String, Object>> stored = backend.reports("location");
        // Both stored reports were marked completed.
        assertTrue(stored.get(0).get("completed").equals(true) && stored.get(1).get("completed").equals(true));
        // The first request counts both reports as unsent; the last counts none.
        assertTrue(backend.requests.stream().filter(r -> r.path.equals("/location/")).findFirst().get()
                .headers.get("x-clientdetails").contains("unsent-reports=2;"));
        assertTrue(backend.requests.stream().filter(r -> r.path.equals("/report_completed/location/2/")).findFirst().get()
                .headers.get("x-clientdetails").contains("unsent-reports=0;"));
        assertEquals("No unsent reports", label(home));
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aReportWithFilesGoesOutInItsOrderAndIsRetriedWhenTheServerIsUnreachable() throws Exception {
        HomeScreenActivity home = launchToHome();
        // The backend refuses connections from here until reachable(true).
        backend.reachable(false);
        // What the incident screen queues: the body, two pictures and a signature.
        ReportIncident incident = new ReportIncident();
        incident.timestamp = new Date();
        incident.location = new Location("");
        incident.description = "Broken window";
        // Two 64x48 bitmaps in different colours, each limited to 1024x1024, plus a 24x20
        // signature stored as PNG with a png extension.
        for (int color : new int[]{0xFF0000FF, 0xFF00FF00}) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            incident.imageFiles.add(new ReportFile(host.app).setMaximumDimensions(new Size(1024, 1024)).setBitmapData(picture));
        }
        incident.signatureFile = new ReportFile(host.app).setFileExtension("png").setCompressionFormat(Bitmap.CompressFormat.PNG)
                .setBitmapData(Bitmap.createBitmap(24, 20, Bitmap.Config.ARGB_8888));
        // Queues the report directly, without going through the incident screen.
        new ReportQueuingManager(host.app).queueReport(incident);
        host.settle();
        List<QueuedReportWithRequests> waiting = queued();
        assertEquals(1, waiting.size());
        assertEquals(1, (int) waiting.get(0).report.sendRetriesCount);   // the send failed and is due again in 5 s
        // Five requests: the body, two images, the signature and the completion, matching the five
        // paths asserted after the retry.
        assertEquals(5, waiting.get(0).requests.size());
        assertEquals("Unsent reports: 1", label(home));

        backend.reachable(true);
        // Advancing 5000 ms reaches the retry noted above, now against a reachable backend.
        host.passTime(5000);
        // The create comes first, then the images in the order they were added, then the
        // signature, then the completion.
        assertEquals(Arrays.asList("/incident_report/", "/upload/incident/1/image/", "/upload/incident/1/image/",
                "/upload/incident/1/image/signature", "/report_completed/incident/1/"), reportRequests());
        assertEquals("Broken window", ((Map<?, ?>) backend.reports("incident").get(0).get("body")).get("description"));
        List<String> files = backend.uploads().stream().map(u -> u.filename).collect(Collectors.toList());
        // The images keep a jpg extension and the signature a png one, following the extension set
        // on each file.
        assertTrue(files.toString(), files.get(0).endsWith(".jpg") && files.get(1).endsWith(".jpg") && files.get(2).endsWith(".png"));
        assertEquals(0, host.app.getDir("queued_reports_files", 0).list().length);   // sent files are removed
        assertTrue(queued().isEmpty());
        assertEquals("No unsent reports", label(home));
    }

    private void queueLocationReport() {
        // Queues one location report dated now and settles so the send attempt has run.
        new ReportQueuingManager(host.app).queueReport(new ReportMyLocation(new Date(), "1", "s-1", new Location("")));
        host.settle();
    }

    @Test
    public void revokedTokenEmptiesTheQueueAndSignsInAgainAndAnInactivePhoneStops() throws Exception {
        HomeScreenActivity first = launchToHome();
        backend.device(REGISTERED_DEVICE).put("token", "issued-to-another-install");   // 401 for the app's token
        queueLocationReport();
        // Settles at most five times while the current activity is still the first Home instance
        // or is not a Home at all. A different Home instance means the app went through sign-in
        // again.
        for (int i = 0; i < 5 && (host.current() == first || !(host.current() instanceof HomeScreenActivity)); i++) host.settle();
        assertTrue(host.show(), host.current() instanceof HomeScreenActivity);
        // Exactly two auth requests are expected.
        assertEquals(2, backend.requests.stream().filter(r -> r.path.equals("/client/auth")).count());
        // The refused report was not stored, and the queue below is empty, so the 401 discarded it
        // rather than keeping it for a retry.
        assertTrue(backend.reports("location").isEmpty());
        assertTrue(queued().isEmpty());

        backend.device(REGISTERED_DEVICE).put("active", false);   // 412 PhoneInactive
        queueLocationReport();
        // The inactive answer moves the app to the inactive screen.
        assertTrue(host.show(), host.current() instanceof DeviceInactiveActivity);
        // As with the 401, the report is neither stored nor kept in the queue.
        assertTrue(backend.reports("location").isEmpty());
        assertTrue(queued().isEmpty());
    }

    @Test
    public void clearQueueAsksFirstThenEmptiesIt() throws Exception {
        HomeScreenActivity home = launchToHome();
        host.network(false);
        queueLocationReport();
        queueLocationReport();
        assertEquals("Unsent reports: 2", label(home));
        android.view.Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Clear-queue is enabled while reports wait.
        assertTrue(menu.findItem(R.id.action_clear_queue).isEnabled());

        menu.performIdentifierAction(R.id.action_clear_queue, 0);
        // Answering no keeps both reports.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, queued().size());

        menu.performIdentifierAction(R.id.action_clear_queue, 0);
        // Answering yes empties the queue.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(queued().isEmpty());
        assertEquals("No unsent reports", label(home));
        // With the queue empty the action is disabled.
        assertFalse(menu.findItem(R.id.action_clear_queue).isEnabled());
        // Reconnecting afterwards sends nothing, so the cleared reports are gone for good.
        host.network(true);
        assertTrue(reportRequests().isEmpty());
    }
}
