/*
 * Drives the attendance job through the app's screens against the stub backend and checks the
 * attendance reports the backend records. An employee is chosen from the list, by a typed id or by
 * a scanned badge, and is then clocked in or out. A hook run before each test stands in for the
 * camera app, so the photo button gets a real JPEG back. The helpers read and tap list rows, open
 * the shift and position selections and press dialog buttons. Each one settles afterwards, so the
 * next step sees the screen that results. until() settles repeatedly because the clocking state
 * and the reports arrive from the server later than one settle.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.mirenix.ezguard.activities.AttendanceActivity;
import com.mirenix.ezguard.activities.AttendanceClockInOutActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J6: attendance clock in / clock out. */
public class AttendanceTest extends AppTestBase {

    /**
     * Registered before each test, so any ACTION_IMAGE_CAPTURE the app starts is answered by this
     * lambda instead of by a real camera app.
     */
    @Before
    public void cameraApp() {
        // The camera app writes its picture to the uri that the app passed in EXTRA_OUTPUT.
        host.otherApps.put(MediaStore.ACTION_IMAGE_CAPTURE, i -> {
            // The app chooses where the photo goes, so the fake writes to exactly that uri through
            // the app's own content resolver, where the app will later read it.
            Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream s = host.app.getContentResolver().openOutputStream(out)) {
                // A blank 64×48 bitmap compressed at quality 80 is enough for a valid JPEG, which
                // the first test then finds as one upload.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, s);
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a failed write becomes an
                // unchecked one and fails the test rather than silently leaving no photo.
                throw new IllegalStateException(e);
            }
            // An empty result Intent is all the app gets back; the picture itself is already at
            // the uri.
            return new Intent();
        });
    }

    /** The names on the list screen. */
    private List<String> listed() {
        // Read from whatever activity is current, so callers must be on the list screen.
        ListView list = host.current().findViewById(R.id.selectable_listview);
        List<String> names = new ArrayList<>();
        // The adapter's item type is not known here; nameOf reads each row's public name field by
        // reflection.
        for (int i = 0; i < list.getCount(); i++) names.add(nameOf(list.getItemAtPosition(i)));
        return names;
    }

    /** Taps the row with this name on the list screen. */
    private void pick(String name) {
        ListView list = host.current().findViewById(R.id.selectable_listview);
        int i = listed().indexOf(name);
        // The failure message lists the names actually shown, e.g. "no Dana Desk in [Ann Guard,
        // Carl Night]".
        if (i < 0) throw new AssertionError("no " + name + " in " + listed());
        // The click passes no row view and uses the position as the item id; the list's item-click
        // handling receives only these values.
        list.performItemClick(null, i, i);
        // Settling lets the list screen return its choice and close before the caller looks at the
        // next screen.
        host.settle();
    }

    private static String nameOf(Object o) {
        try {
            // getField sees only public fields, so an item without a public name fails here with a
            // ReflectiveOperationException.
            return (String) o.getClass().getField("name").get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps "Select" of a selection field on the clocking screen; the list screen opens. */
    private void openSelection(int fragmentId) {
        ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(fragmentId)
                .getView().findViewById(R.id.propertySelectionBtn).performClick();
        // After settling, the list screen opened by Select is host.current(), ready for listed()
        // and pick().
        host.settle();
    }

    private AlertDialog dialog() {
        // Takes the dialog shown most recently; the cast assumes it is an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void dialogButton(int which) {
        // which is one of DialogInterface's BUTTON_POSITIVE or BUTTON_NEGATIVE constants, as the
        // tests pass them.
        dialog().getButton(which).performClick();
        host.settle();
    }

    /** Types an employee id in the Employee ID dialog and taps OK. */
    private void enterEmployeeId(String id) {
        // Tapping the visible "Employee ID" text opens the id dialog, which dialog() then finds as
        // the latest one.
        host.tap("Employee ID");
        ((EditText) dialog().findViewById(R.id.emplyeeIdField)).setText(id);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private String stateLabel() {
        return ((TextView) host.current().findViewById(R.id.personClockStateLabel)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> body(Map<String, Object> report) {
        // A recorded report keeps the request body under "body", next to fields such as
        // "completed".
        return (Map<String, Object>) report.get("body");
    }

    /** Settles until the condition holds: a server answer can take longer than settle's quiet time. */
    private void until(java.util.function.BooleanSupplier condition) {
        // Up to ten settles, stopping as soon as the condition holds, so a fast answer costs no
        // extra rounds.
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) host.settle();
        // On failure the message is host.show(), so the screen that was reached is printed.
        assertTrue(host.show(), condition.getAsBoolean());
    }

    /** Home's scan button; the scanner reads the badge and hands back its text. */
    private void scanBadge(String text) {
        host.click(R.id.scanBarcodeBtn);
        Activity scanner = host.current();
        // The scanner hands back the badge text and a QR_CODE format as its result extras, and
        // Home reads them from there.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Finishing delivers the result to Home, and the settle that follows lets Home act on it.
        scanner.finish();
        host.settle();
    }

    /**
     * Clocks Ann Guard in with every optional field, then out again, and checks that the state
     * shown follows each report.
     */
    @Test
    public void clockInFromTheListWithShiftPositionPhotoAndNotesThenClockOutByEmployeeId() {
        launchToHome();
        host.click(R.id.attendanceBtn);
        host.tap("From list");
        assertEquals("Select employee", host.current().getTitle().toString());
        // Only employees with the attendance function are listed.
        assertEquals(List.of("Ann Guard", "Carl Night"), listed()); // not Dana Desk: no attendance function
        pick("Ann Guard");
        // The state label fills in once the server answers, so the click waits for it.
        until(() -> stateLabel().equals("Not clocked in"));
        host.click(R.id.clockInBtn);
        assertTrue(host.current() instanceof AttendanceClockInOutActivity);

        openSelection(R.id.shiftSelection);
        assertEquals("Select shift", host.current().getTitle().toString());
        pick("Night");
        openSelection(R.id.positionSelection);
        assertEquals("Select position", host.current().getTitle().toString());
        pick("Lobby");
        // The fake camera writes the photo, which later turns into the single image upload.
        host.click(R.id.imageButton);
        ((EditText) host.current().findViewById(R.id.attendanceNotes)).setText("Keys handed over");
        host.tap("Send");
        assertTrue(host.current() instanceof HomeScreenActivity);
        // Waits for the report and for its completed flag, so the body and the uploads checked
        // below are final.
        until(() -> backend.reports("attendance").size() == 1 && Boolean.TRUE.equals(backend.reports("attendance").get(0).get("completed")));
        Map<String, Object> in = body(backend.reports("attendance").get(0));
        // The report_type values here and in the clock-out show the pairing: 1 for a clock-in, 2
        // for a clock-out.
        assertEquals(1L, ((Number) in.get("report_type")).longValue());
        assertEquals("1042", in.get("employee_id"));
        assertEquals("Ann Guard", in.get("employee_name"));
        // In the stub data both "Night" and "Lobby" have id 2; the last test shows "Morning" and
        // "Gate A" as id 1.
        assertEquals(2L, ((Number) in.get("shift")).longValue());
        assertEquals(2L, ((Number) in.get("position")).longValue());
        assertEquals("Keys handed over", in.get("notes"));
        // Exactly one upload goes to the image path of attendance report 1, the clock-in just
        // sent.
        assertEquals(1, backend.uploads().stream().filter(u -> u.path.equals("/upload/attendance/1/image/")).count());

        // The state now comes from that clock-in: clocking in again asks first.
        host.click(R.id.attendanceBtn);
        // 1042 is Ann Guard's id, as the clock-in body showed.
        enterEmployeeId("1042");
        until(() -> stateLabel().startsWith("Clocked in since"));
        host.click(R.id.clockInBtn);
        // Already clocked in, so a second clock-in asks for confirmation first.
        assertTrue(dialogTexts().contains("Do you want to clock in?"));
        // Declining keeps the user on the attendance screen with nothing sent.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.current() instanceof AttendanceActivity);
        host.click(R.id.clockOutBtn);
        assertTrue(host.current() instanceof AttendanceClockInOutActivity);
        // A clock-out can be sent without a shift, position, photo or notes.
        host.tap("Send");
        until(() -> backend.reports("attendance").size() == 2 && Boolean.TRUE.equals(backend.reports("attendance").get(1).get("completed")));
        Map<String, Object> out = body(backend.reports("attendance").get(1));
        assertEquals(2L, ((Number) out.get("report_type")).longValue());
        assertEquals("1042", out.get("employee_id"));
        // The clock-out carries no shift and no notes; the clock-in's values are not copied over.
        assertNull(out.get("shift"));
        assertNull(out.get("notes"));

        host.click(R.id.attendanceBtn);
        enterEmployeeId("1042");
        // After the clock-out the state returns to "Not clocked in".
        until(() -> stateLabel().equals("Not clocked in"));
    }

    @Test
    public void unknownEmployeeIdsAreNotFoundAndABadgeSelectsItsEmployee() {
        launchToHome();
        host.click(R.id.attendanceBtn);
        // Each id is rejected: an unknown one, an employee without the attendance function, and
        // the empty string. OK dismisses the "Employee not found" dialog before the next try.
        for (String id : new String[]{"9999", "1045", ""}) { // 1045: Dana Desk, no attendance function
            enterEmployeeId(id);
            assertTrue(id, dialogTexts().contains("Employee not found"));
            dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        // Three failed lookups leave the employee field unselected.
        assertEquals("Select employee", ((TextView) host.current().findViewById(R.id.personSelectionValue)).getText().toString());
        // Closes the attendance screen so that Home's scan button is reachable.
        host.current().finish();
        host.settle();

        // The badge text "PID1044" selects the employee with id 1044, Carl Night.
        scanBadge("PID1044");
        assertTrue(host.current() instanceof AttendanceActivity);
        assertEquals("Carl Night, 1044", ((TextView) host.current().findViewById(R.id.personSelectionValue)).getText().toString());
        until(() -> stateLabel().equals("Not clocked in"));
        // Not clocked in: clocking out asks first.
        host.click(R.id.clockOutBtn);
        // Clocking out while not clocked in asks first, just as clocking in twice did.
        assertTrue(dialogTexts().contains("Do you want to clock out?"));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof AttendanceClockInOutActivity);
        // The clocking screen opened for a clock-out shows its clock-out badge.
        assertEquals(android.view.View.VISIBLE, host.current().findViewById(R.id.clockOutBadge).getVisibility());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void clockInIsSentOnlyWithTheRequiredShiftPositionAndPicture() {
        // The stub config is changed before launch, so the app downloads one that requires a
        // location and a picture.
        Map<String, Object> attendance = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main")).get("attendance");
        attendance.put("location_required", true);
        attendance.put("picture_required", true);
        launchToHome();
        host.click(R.id.attendanceBtn);
        host.tap("From list");
        pick("Carl Night");
        until(() -> stateLabel().equals("Not clocked in"));
        host.click(R.id.clockInBtn);
        // Each Send here is refused for a missing shift, position or picture, and the screen stays
        // open.
        host.tap("Send");
        openSelection(R.id.shiftSelection);
        pick("Morning");
        host.tap("Send");
        openSelection(R.id.positionSelection);
        pick("Gate A");
        host.tap("Send");
        assertTrue(host.current() instanceof AttendanceClockInOutActivity);
        // None of the refused sends produced a request to /attendance/.
        assertEquals(0, backend.requests.stream().filter(r -> r.path.equals("/attendance/")).count());
        host.click(R.id.imageButton);
        host.tap("Send");
        // With the picture added the send goes through and the app returns to Home.
        assertTrue(host.current() instanceof HomeScreenActivity);
        until(() -> backend.reports("attendance").size() == 1);
        Map<String, Object> in = body(backend.reports("attendance").get(0));
        assertEquals("1044", in.get("employee_id"));
        assertEquals(1L, ((Number) in.get("shift")).longValue());
        assertEquals(1L, ((Number) in.get("position")).longValue());
    }
}
