/*
 * Runs the older attendance flow from the main screen, which gets phone, location and
 * infrastructure data as JSON extras. Start shift opens the start-shift screen, whose spinners are
 * filled with the site's locations and shifts. The test picks a location and a shift and enters an
 * employee code. Submit stays disabled until a photo is taken through the camera screen.
 * Submitting finishes both screens with RESULT_OK and leaves one completed attendance report and
 * one image upload on the stub backend.
 */
package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubbackend.StubBackend;

/** J22, attendance: the older start-shift screen loads the phone and its site, takes a photo and sends the report. */
public class OlderAttendanceTest extends OlderScreensTestBase {

    @SuppressWarnings("unchecked")
    @Test
    public void startShiftLoadsTheSiteTakesAPhotoAndSendsTheReport() {
        Activity main = start(AttendanceReportMainActivity.class, new Intent()
                .putExtra("phoneData", "{\"IMEI\":\"" + REGISTERED_DEVICE + "\"}")
                .putExtra("locationInfo", "{\"latitude\":32.08,\"longitude\":34.78,\"locationEnabled\":true,\"cellid\":\"0\"}")
                .putExtra("phoneInfrastructure", "{\"PhoneModel\":\"Pixel\",\"OSVersion\":\"15\",\"AppVersion\":\"6.02\"}"));
        host.tap("Start shift");
        Activity shift = host.current();
        assertTrue(shift instanceof AttendanceReportStartShiftActivity);
        Spinner locations = shift.findViewById(R.id.attendanceReportStartShiftspinner1);
        Spinner shifts = shift.findViewById(R.id.attendanceReportStartShiftspinner2);
        // Index 0 holds the prompt entry, so the first real location is at position 1.
        assertEquals("Gate A", locations.getItemAtPosition(1));
        assertEquals(3, shifts.getCount());   // "Choose", Morning, Night

        // Positions 1 and 2 are what the body must carry as position 1 and shift 2.
        locations.setSelection(1);
        shifts.setSelection(2);
        ((EditText) shift.findViewById(R.id.edittextattendanceReportShiftEnd)).setText("E-204");
        // settle lets the selection and text listeners run before the button's state is checked.
        host.settle();
        assertFalse(shift.findViewById(R.id.imageattendanceReportStartShiftOnSubmitImage).isEnabled());   // no photo yet

        // The camera screen opens from the take-image button. Done returns to the same start-shift
        // instance, which now has a photo.
        host.click(R.id.imageattendanceReportStartShiftOnTakeImage);
        host.tap("Take photo");
        host.tap("Done");
        assertTrue(host.current() == shift);
        assertTrue(shift.findViewById(R.id.imageattendanceReportStartShiftOnSubmitImage).isEnabled());
        host.click(R.id.imageattendanceReportStartShiftOnSubmitImage);

        assertTrue(shift.isFinishing() && main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        List<Map<String, Object>> reports = backend.reports("attendance");
        assertEquals(1, reports.size());
        Map<String, Object> body = (Map<String, Object>) reports.get(0).get("body");
        assertEquals("E-204", body.get("employee"));
        // Numbers come back from the stub's JSON as Long, hence the 2L literals.
        assertEquals(2L, body.get("shift"));
        assertEquals(1L, body.get("position"));
        assertEquals(1L, body.get("report_type"));
        assertEquals(REGISTERED_DEVICE, reports.get(0).get("device"));
        assertEquals(true, reports.get(0).get("completed"));
        List<StubBackend.Upload> uploads = backend.uploads();
        assertEquals(1, uploads.size());
        // Exactly one upload is stored: the photo, at the attendance image path checked here.
        assertEquals("/upload/attendance/1/image", uploads.get(0).path);
    }
}
