/*
 * Walks checkpoint scans from Home's scan button to stored reports, editing the backend's main
 * config first to set routes, scan rules, personnel and simple checkpoints. scan() finishes the
 * app's scanner screen with a result shaped like the zxing scanner's, adding a JPEG barcode image
 * when the launch intent asks for one. until() settles the host and advances the main looper until
 * a condition holds or a minute passes, and untilCompleted waits for the expected report count,
 * their completion flags and the return to Home. Assertions then read the scan report bodies and
 * the upload paths the backend recorded.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;

import com.google.zxing.client.android.Intents;
import com.mirenix.ezguard.activities.AttendanceActivity;
import com.mirenix.ezguard.activities.BarcodeScannerActivity;
import com.mirenix.ezguard.activities.FormSubmissionActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.ScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** J5: checkpoint scan from Home's scan button. */
@SuppressWarnings("unchecked")
public class ScanTest extends AppTestBase {

    /**
     * Returns the "main" config map inside the backend's data, which the tests edit in place
     * before home() launches the app. The unchecked casts assume that nesting.
     */
    private Map<String, Object> config() {
        return (Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main");
    }

    /** Scan verification on, and the phone's front and back cameras. */
    private void verificationOn() {
        ((Map<String, Object>) config().get("scan")).put("verification_enabled", true);
        // Registers a CameraInfo for each facing, using the facing constant as the camera id (0
        // for back, 1 for front).
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Route 7's one schedule: a daily window from now+fromHours to now+toHours. */
    private void nightRouteWindow(int fromHours, int toHours) {
        // Formats UTC times with a literal Z, the shape the schedule's start and end take.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Edits the first schedule of the first shared route.
        Map<String, Object> route = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) config().get("shared_routes")).get("routes")).get(0);
        Map<String, Object> schedule = (Map<String, Object>) ((List<Object>) route.get("schedules")).get(0);
        // For example, (-1, 1) puts now inside the window, from an hour ago to an hour ahead,
        // while (2, 3) lies wholly in the future.
        schedule.put("start", iso.format(new Date(now + fromHours * 3600000L)));
        schedule.put("end", iso.format(new Date(now + toHours * 3600000L)));
    }

    /** Settles until the condition holds (a loaded machine may stay quiet for a while mid-way). */
    private void until(BooleanSupplier done) {
        // Sets a 60-second wall-clock budget; each round settles the host and then idles the main
        // looper for 100 ms of virtual time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            host.settle(500, 5000);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a condition met in the last round still passes. A
        // failure reports the current screen and every request the backend received.
        if (!done.getAsBoolean()) throw new AssertionError("stopped at " + host.show() + "; server got "
                + backend.requests.stream().map(r -> r.method + " " + r.path).collect(Collectors.toList()));
    }

    private void home() {
        // Installs as the registered device, so launch goes straight to Home without registering.
        installedAs(REGISTERED_DEVICE);
        launchGranted();
        until(() -> host.current() instanceof HomeScreenActivity);
    }

    /** The system delivers a fresh GPS fix, which the app's location service keeps. */
    private void locationFix(double lat, double lon) {
        // A GPS fix with 8 m accuracy, with both its wall-clock and elapsed-realtime timestamps
        // set to now.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(l);
        // Settles so the app can take in the fix before the next step.
        host.settle(200, 2000);
    }

    /**
     * Taps Home's scan button; the scanner screen answers as zxing does: the text, and the barcode
     * image it saved in the cache when one was asked for.
     */
    private void scan(String text) throws Exception {
        host.click(R.id.scanBarcodeBtn);
        until(() -> host.current() instanceof BarcodeScannerActivity);
        Activity scanner = host.current();
        // The torch button confirms the app's scanner layout is showing.
        assertNotNull(scanner.findViewById(R.id.torchBtn)); // the app's own scanner layout
        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, text)
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // Adds an image only when the scanner was launched with BARCODE_IMAGE_ENABLED. A 200x100
        // bitmap is written as JPEG at quality 90 to a temp file in the scanner's cache directory,
        // and its path is put on the result.
        if (scanner.getIntent().getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false)) {
            File image = File.createTempFile("barcodeimage", ".jpg", scanner.getCacheDir());
            Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(image)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            result.putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, image.getAbsolutePath());
        }
        // RESULT_OK followed by finish() returns this intent to the activity that started the
        // scanner.
        scanner.setResult(Activity.RESULT_OK, result);
        scanner.finish();
        host.settle();
    }

    private List<Map<String, Object>> scans() {
        return backend.reports("scan");
    }

    private Map<String, Object> body(int index) {
        return (Map<String, Object>) scans().get(index).get("body");
    }

    /**
     * Maps each upload under /upload/scan/<id>/ to its path plus the file's extension. The greedy
     * ".*\\." swallows everything up to the last dot, so "abc.jpg" under /upload/scan/1/image/
     * gives "/upload/scan/1/image/.jpg"; a name with no dot is kept whole.
     */
    private List<String> uploadsOf(Object reportId) {
        return backend.uploads().stream().filter(u -> u.path.startsWith("/upload/scan/" + reportId + "/"))
                .map(u -> u.path + u.filename.replaceAll(".*\\.", ".")).collect(Collectors.toList());
    }

    /**
     * Waits for at least count scan reports, all marked completed, and for Home to be current
     * again.
     */
    private void untilCompleted(int count) {
        until(() -> scans().size() >= count && scans().stream().allMatch(r -> Boolean.TRUE.equals(r.get("completed")))
                && host.current() instanceof HomeScreenActivity);
    }

    private String text(int id) {
        return String.valueOf(((android.widget.TextView) host.current().findViewById(id)).getText());
    }

    @Test
    public void checkpointScanFromHomeIsStoredWithItsRoutePhotosAndLocation() throws Exception {
        verificationOn();
        nightRouteWindow(-1, 1);
        home();
        // The fix arrives before the scan; the report's latitude is checked against it below.
        locationFix(32.0853, 34.7818);

        scan("CP-001");
        assertTrue(host.current() instanceof ScanActivity);
        // Shows the message configured for CP-001.
        assertEquals("Check the fire door", text(R.id.actionShowMsgText));
        host.click(R.id.controlBtn);
        // Both routes are in schedule: confirming waits for a choice.
        assertTrue(host.show(), host.show().contains("Night route") && host.show().contains("Day route"));
        // Confirming stays disabled until a route is picked.
        assertFalse(host.current().findViewById(R.id.controlBtn).isEnabled());
        host.tap("Night route");
        host.click(R.id.controlBtn);

        untilCompleted(1);
        Map<String, Object> body = body(0);
        assertEquals("CP-001", body.get("barcode"));
        // The chosen route's id arrives as a Long.
        assertEquals(7L, body.get("route"));
        // No person was picked, so person_name is null.
        assertNull(body.get("person_name"));
        assertEquals(32.0853, ((Number) ((Map<String, Object>) body.get("location")).get("latitude")).doubleValue(), 1e-6);
        // The front camera's picture and the scanner's barcode image.
        assertEquals(List.of("/upload/scan/1/image/.jpg", "/upload/scan/1/image/.jpg"), uploadsOf(1));
        assertTrue(host.show().contains("No unsent reports"));
    }

    /** The user answers the dialog on screen with its positive button. */
    private void dismissDialog() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Counts online barcode verification requests.
     */
    private long verifyRequests() {
        return backend.requests.stream().filter(r -> r.path.equals("/scan/verify_barcode/")).count();
    }

    /** The phone loses or regains its network, and the system says so. */
    private void network(boolean connected) {
        // Sets Wi-Fi network info as connected or disconnected, then broadcasts
        // CONNECTIVITY_ACTION so the app's receivers see the change.
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
    }

    @Test
    public void routesOutOfScheduleAreDroppedAndSimpleOrPaddedCodesQueueDirectly() throws Exception {
        // The night route's window opens two hours from now, so it is out of schedule when the
        // scans happen.
        nightRouteWindow(2, 3);
        ((List<Object>) config().get("simple_checkpoints")).add("12345");
        ((List<Object>) config().get("simple_checkpoints")).add("ABCDEFGHIJK00000");
        // The config edits above are made before launch.
        home();

        scan("CP-001");
        host.click(R.id.controlBtn);
        // Only the day route (no schedule) is left: no choice, no route in the report.
        untilCompleted(1);
        // CP-100 goes straight to a report without a confirmation step.
        scan("CP-100");
        untilCompleted(2);
        // The stored barcode for this scan is "12345" (checked below), the simple checkpoint
        // listed above.
        scan("ABCDEF0000012345");
        untilCompleted(3);
        // A code whose padded part is all zeros is kept whole.
        scan("ABCDEFGHIJK00000");
        untilCompleted(4);
        // This code is stored unchanged.
        assertEquals("ABCDEFGHIJK00000", body(3).get("barcode"));
        assertEquals("CP-001", body(0).get("barcode"));
        assertNull(body(0).get("route"));
        assertEquals("CP-100", body(1).get("barcode"));
        assertEquals("12345", body(2).get("barcode"));
        // No code here needed online verification.
        assertEquals(0, verifyRequests());
        // Verification is off in this test, so nothing is uploaded.
        assertTrue(backend.uploads().isEmpty());
    }

    @Test
    public void scanRulesPickAPersonShowTheServedImageAndRecordAVideo() throws Exception {
        verificationOn();
        // Adds four checkpoints, each with a single scan rule.
        Map<String, Object> checkpoints = (Map<String, Object>) config().get("checkpoints");
        checkpoints.put("CP-003", Map.of("id", 3L, "scan_rules", List.of(Map.of("type", "open_prsnl_list", "value", ""))));
        // The request checked later goes to /static/fire-door.png, so {root} resolves to the
        // backend's root.
        checkpoints.put("CP-004", Map.of("id", 4L, "scan_rules", List.of(Map.of("type", "show_img", "value", "{root}/static/fire-door.png"))));
        checkpoints.put("CP-005", Map.of("id", 5L, "scan_rules", List.of(Map.of("type", "verif_video", "value", ""))));
        checkpoints.put("CP-006", Map.of("id", 6L, "scan_rules", List.of(Map.of("type", "show_img", "value", "{root}/missing.png"))));
        List<Object> personnel = (List<Object>) config().get("personnel");
        // Adds one person allowed to scan and one who is not.
        personnel.add(Map.of("id", 2L, "name", "Ben Watch", "employee_id", "1043", "function_scan", true,
                "function_attendance", true, "id_barcode", "PID1043", "in_site", true));
        personnel.add(Map.of("id", 3L, "name", "Cara Office", "employee_id", "1044", "function_scan", false,
                "function_attendance", true, "id_barcode", "PID1044", "in_site", true));
        home();

        scan("CP-003");
        String screen = host.show();
        // The pick list shows scan-enabled people only.
        assertTrue(screen, screen.contains("Ann Guard") && screen.contains("Ben Watch") && !screen.contains("Cara Office"));
        assertFalse(host.current().findViewById(R.id.controlBtn).isEnabled());
        host.tap("Ben Watch");
        host.click(R.id.controlBtn);
        untilCompleted(1);

        scan("CP-004");
        // Waits until the fetched image is visible before confirming.
        until(() -> host.current().findViewById(R.id.actionShowImage).getVisibility() == View.VISIBLE);
        host.click(R.id.controlBtn);
        untilCompleted(2);
        assertTrue(backend.requests.stream().anyMatch(r -> r.path.equals("/static/fire-door.png")));

        scan("CP-005");
        untilCompleted(3);
        // An image that can't be fetched still lets the scan go out.
        scan("CP-006");
        untilCompleted(4);

        // The person picked at CP-003 is recorded in the first report.
        assertEquals("Ben Watch", body(0).get("person_name"));
        assertEquals("CP-004", body(1).get("barcode"));
        assertNull(body(1).get("person_name"));
        // CP-005 is the third report: a video (.mp4) is uploaded first, then the image.
        assertEquals(List.of("/upload/scan/3/video/.mp4", "/upload/scan/3/image/.jpg"), uploadsOf(3));
    }

    @Test
    public void checkpointFormQueuesTheScanOnlyWhenTheFormIsSent() throws Exception {
        home();
        // CP-002 opens a form instead of queuing the scan.
        scan("CP-002");
        until(() -> host.current() instanceof FormSubmissionActivity);
        // Leaving the form asks first; yes drops the scan.
        host.current().onBackPressed();
        host.settle();
        // Answering yes when leaving the form drops the scan.
        dismissDialog();
        until(() -> host.current() instanceof HomeScreenActivity);
        assertTrue(scans().isEmpty());

        scan("CP-002");
        until(() -> host.current() instanceof FormSubmissionActivity);
        host.tap("Send");
        assertTrue(host.current() instanceof FormSubmissionActivity); // its required question is unanswered
        ((android.widget.SeekBar) host.current().findViewById(R.id.scaleBar)).setProgress(4);
        host.tap("Send");
        // The form report must complete before the scan report is checked.
        until(() -> backend.reports("forms").size() == 1 && Boolean.TRUE.equals(backend.reports("forms").get(0).get("completed")));
        untilCompleted(1);
        assertEquals("CP-002", body(0).get("barcode"));
        Map<String, Object> form = (Map<String, Object>) backend.reports("forms").get(0).get("body");
        // The form and checkpoint ids arrive as strings.
        assertEquals("6", form.get("form"));
        assertEquals("2", form.get("checkpoint_id"));
    }

    @Test
    public void unknownBarcodeIsVerifiedOnlineAndQueuedOffline() throws Exception {
        home();
        // GATE-B-01 has no local entry, so it is verified online and then queued.
        scan("GATE-B-01");
        untilCompleted(1);

        scan("OLD-TAG-17");
        // A code the server reports as inactive shows the inactive dialog.
        assertTrue(dialogTexts().contains(host.app.getString(R.string.barcode_inactive_dialog_title)));
        dismissDialog();
        scan("NO-SUCH-TAG");
        // A code the server does not know shows the invalid dialog.
        assertTrue(dialogTexts().contains(host.app.getString(R.string.barcode_invalid_dialog_title)));
        dismissDialog();
        // Three verifications so far, one for each unknown code.
        assertEquals(3, verifyRequests());

        // Offline, Home's unsent-reports label pulses for as long as the report waits; frames then
        // come only as time passes, or one idle would run that endless animation.
        ShadowChoreographer.setPaused(true);
        network(false);
        scan("FIELD-TAG-9");
        until(() -> host.current() instanceof HomeScreenActivity);
        // Offline, the scan is queued without a verification request.
        assertEquals(3, verifyRequests());
        // Only the first scan has reached the backend.
        assertEquals(1, scans().size());
        network(true);
        // After reconnecting, the queued scan goes out as the second report.
        untilCompleted(2);
        assertEquals("GATE-B-01", body(0).get("barcode"));
        assertEquals("FIELD-TAG-9", body(1).get("barcode"));
    }

    @Test
    public void personnelBadgeOpensAttendanceAndAnUnknownBadgeSaysSo() throws Exception {
        home();
        // A personnel badge code opens attendance for that person.
        scan("PID1042");
        until(() -> host.current() instanceof AttendanceActivity);
        assertTrue(host.show(), host.show().contains("Ann Guard"));
        host.current().onBackPressed();
        host.settle();
        // Leaving attendance asks for confirmation; the positive answer returns to Home.
        dismissDialog();
        until(() -> host.current() instanceof HomeScreenActivity);

        scan("PID9999");
        // An unknown badge shows the person-not-found dialog.
        assertTrue(dialogTexts().contains(host.app.getString(R.string.person_barcode_not_found_title)));
        dismissDialog();
        until(() -> host.current() instanceof HomeScreenActivity);
        // Badge scans create no scan report and need no online verification.
        assertTrue(scans().isEmpty());
        assertEquals(0, verifyRequests());
    }
}
