/*
 * Runs the two older report screens, IncidentReportActivity and ReportActivity, and checks the
 * report each returns in its result intent: type and priority ids, the entered text, and a folder
 * named by PathToFiles holding the attached files. The incident screen gathers its priority, type,
 * notes and signature through child screens it opens, and returns to the front after each. Without
 * company data it offers no choices and still sends, with typeId -1. ReportActivity takes a
 * picture from the camera app answer registered in host.otherApps, a voice clip from touching the
 * record view, and its type and priority from two spinners.
 */
package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** J22, reports: the two older report screens take their choices, text, signature, picture and voice and return the report. */
public class OlderReportTest extends OlderScreensTestBase {

    @Test
    public void incidentReportTakesChoicesNoteAndSignatureAndReturnsThem() throws Exception {
        // The company data extra supplies the priority and type lists that the select screens
        // show.
        Activity report = start(IncidentReportActivity.class, new Intent().putExtra("compannyData", companyData()));

        host.tap("Send");   // nothing chosen yet: the screen says what is missing and stays
        // The dialog's texts double as the failure message, so a failing run shows what the dialog
        // said.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please select a priority and a type"));
        tapInDialog("OK");

        host.tap("Select priority");
        // The select tap opens SelectOptionActivity; choosing a row returns to the report.
        assertTrue(host.current() instanceof SelectOptionActivity);
        // "Low" comes back as priorityId 2 and "Fire" as typeId 2, as asserted below.
        choose(listOf(host.current()), "Low");
        host.tap("Select type");
        choose(listOf(host.current()), "Fire");

        // Notes opens a text screen whose Done hands the typed text back as EnteredText.
        host.tap("Notes");
        ((EditText) host.current().findViewById(R.id.insert_text_edit_text)).setText("Smoke at the loading bay");
        host.tap("Done");

        host.tap("Signature");
        // The stroke through four points leaves marks on the signature view, so the saved png is
        // not empty.
        touch(host.current().findViewById(R.id.signature_gestures), 0, new float[]{20, 20}, new float[]{60, 80}, new float[]{120, 40}, new float[]{200, 120});
        host.tap("Done");

        // After the two Done taps the very same report screen is in front again.
        assertTrue(host.current() == report);
        host.tap("Send");
        tapInDialog("OK");
        assertTrue(report.isFinishing());
        Intent result = shadowOf(report).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertEquals(2, result.getIntExtra("typeId", -1));
        assertEquals(2, result.getIntExtra("priorityId", -1));
        assertEquals("Smoke at the loading bay", result.getStringExtra("EnteredText"));
        // Only the signature was attached, so the folder holds exactly one file.
        File[] files = new File(result.getStringExtra("PathToFiles")).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_signature.png") && files[0].length() > 0);
    }

    @Test
    public void incidentReportWithoutCompanyDataOffersNoChoicesAndSendsWithout() {
        // No company data is passed, so there is nothing to choose.
        Activity report = start(IncidentReportActivity.class, new Intent());
        host.tap("Select priority");
        host.tap("Select type");
        host.tap("Notes");
        ((EditText) host.current().findViewById(R.id.insert_text_edit_text)).setText("Door forced");
        host.tap("Done");
        host.tap("Send");
        tapInDialog("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // The default passed to getIntExtra is 0, so the -1 read back is a value the screen set
        // itself.
        assertEquals(-1, shadowOf(report).getResultIntent().getIntExtra("typeId", 0));
    }

    @Test
    public void olderReportScreenTakesACameraPictureVoiceAndTextWithTypeAndPriority() throws Exception {
        // Any ACTION_IMAGE_CAPTURE request is answered with a 160 x 120 bitmap under "data".
        host.otherApps.put(MediaStore.ACTION_IMAGE_CAPTURE, i -> new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        Activity report = start(ReportActivity.class, new Intent().putExtra("compannyData", companyData()));
        ((EditText) report.findViewById(R.id.reportInputText)).setText("Gate left open");
        host.tap("Send");   // type and priority are still "Choose"
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Please select a priority and a type"));
        tapInDialog("OK");

        host.click(R.id.firstImage);
        tapInDialog("OK");   // "Camera" is the preset choice: the camera app answers
        // A touch on the record view records the clip that comes back as audio1.mp3.
        touch(report.findViewById(R.id.reportStartRecord), 300, new float[]{5, 5});
        ((Spinner) report.findViewById(R.id.report_select_priority_spinner)).setSelection(1);
        ((Spinner) report.findViewById(R.id.report_select_type_spinner)).setSelection(2);
        // Runs the spinners' selection callbacks, which are posted to the main looper, before Send
        // is tapped.
        host.settle();
        host.tap("Send");
        // Unlike the incident screen, Send here finishes at once with no dialog to confirm.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        Intent result = shadowOf(report).getResultIntent();
        // Spinner position 1 comes back as priorityId 1 and position 2 as typeId 2.
        assertEquals(1, result.getIntExtra("priorityId", -1));
        assertEquals(2, result.getIntExtra("typeId", -1));
        assertEquals("Gate left open", result.getStringExtra("EnteredText"));
        String[] files = new File(result.getStringExtra("PathToFiles")).list();
        // list() gives no fixed order, so the names are sorted first; audio1.mp3 then comes before
        // img1.jpg.
        Arrays.sort(files);
        assertTrue(Arrays.toString(files), files.length == 2 && files[0].endsWith("audio1.mp3") && files[1].endsWith("img1.jpg"));
    }
}
