/*
 * Fills in incident reports through Robolectric with native graphics and checks what the stub
 * backend receives. Property pickers are fragments whose button opens a list that the test taps by
 * text; text fields are set directly, the signature pad gets a synthetic touch stroke, and media
 * come from the camera and gallery that host.cameraAndGallery() sets up, picked through
 * chooserPick. A field counts as marked required when its background drawable matches a resource.
 * After a send the test waits for the report's completed flag, then checks the body, the paths and
 * order of the uploads, their leading bytes and that completion is the last request. The static
 * helpers take the test as an argument so they can run outside this class.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.IncidentActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubbackend.StubBackend;

/** J7: incident report. data.json's incident config requires type, priority, reported-by and a signature. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidentTest extends AppTestBase {

    private View selection(int fragmentId) {
        // Each property picker is a fragment placed in the given container, and its view holds the
        // picker button and its container.
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(fragmentId).getView();
    }

    /** Opens the property's list and taps the item. */
    private void select(int fragmentId, String item) {
        selection(fragmentId).findViewById(R.id.propertySelectionBtn).performClick();
        host.settle();
        // The picker opens a list first, so the settle must come before the row is tapped by its
        // text.
        host.tapRow(item);
    }

    private void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    /** The user's finger draws a stroke on the pad. */
    static void sign(View pad) {
        // All events share down time t; five moves step 25 px right and 15 px down from (20,20) to
        // (145,95), then the finger lifts at (150,95) 120 ms after the start.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int k = 1; k <= 5; k++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 20 + k * 25, 20 + k * 15, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 95, 0));
    }

    /** Taps an add-media button and picks the camera or the gallery in the system's chooser. */
    static void attach(AppTestBase test, View button, String app) {
        // chooserPick is set before the click so the host answers the system chooser with that
        // intent action.
        test.host.chooserPick = app;
        button.performClick();
        test.host.settle();
    }

    static boolean marked(View v, int drawable) {
        // Drawables loaded from the same resource share one constant state, so comparing states
        // tells which background resource is set without comparing pixels.
        return v.getBackground().getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
    }

    static void untilCompleted(AppTestBase test, String kind) {
        // Polls at most 30 settles until a stored report of that kind has completed set to true;
        // it never fails by itself, the asserts after it do.
        for (int i = 0; i < 30 && test.backend.reports(kind).stream().noneMatch(r -> Boolean.TRUE.equals(r.get("completed"))); i++)
            test.host.settle();
    }

    static boolean starts(byte[] bytes, byte... magic) {
        // Compares only the first magic.length bytes; copyOfRange pads a shorter array with zeros.
        return Arrays.equals(Arrays.copyOfRange(bytes, 0, magic.length), magic);
    }

    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8}, PNG = {(byte) 0x89, 'P', 'N', 'G'}, MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    @SuppressWarnings("unchecked")
    @Test
    public void incidentFromHomeIsStoredWithItsImagesVideoAndSignature() {
        // Camera and gallery handling is set up before the launch and before any media button is
        // tapped.
        host.cameraAndGallery();
        launchToHome();
        host.click(R.id.incidentBtn);
        select(R.id.typeSelection, "Theft");
        select(R.id.subtypeSelection, "Vehicle");
        select(R.id.locationSelection, "Lobby");
        select(R.id.prioritySelection, "High");
        type(R.id.incidentDescription, "Car window broken");
        type(R.id.incidentActionTaken, "Called police");
        type(R.id.incidentSentBy, "Ann Guard");
        View images = host.current().findViewById(R.id.imageBtn);
        // One captured and one picked image fill the first two image thumbs, and the video fills
        // its own thumb.
        attach(this, images, MediaStore.ACTION_IMAGE_CAPTURE);
        attach(this, images, Intent.ACTION_PICK);
        attach(this, host.current().findViewById(R.id.videoBtn), MediaStore.ACTION_VIDEO_CAPTURE);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.imageThumbView2).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.videoThumbView).getVisibility());

        // Unsigned while the config requires a signature: the pad turns red and nothing is sent.
        host.tap("Send");
        assertTrue(host.current() instanceof IncidentActivity);
        assertTrue(marked(host.current().findViewById(R.id.signature), R.drawable.signature_pad_required));

        // With a stroke on the pad the same Send succeeds and returns to home.
        sign(host.current().findViewById(R.id.signature));
        host.tap("Send");
        assertTrue(host.show(), host.current() instanceof HomeScreenActivity);
        untilCompleted(this, "incident");

        List<Map<String, Object>> reports = backend.reports("incident");
        assertEquals(1, reports.size());
        Map<String, Object> body = (Map<String, Object>) reports.get(0).get("body");
        // The chosen type, subtype, location and priority arrive as the ids 1, 11, 1 and 1.
        assertEquals(Arrays.asList(1L, 11L, 1L, 1L), Arrays.asList(body.get("incident_type"), body.get("incident_sub_type"),
                body.get("incident_location"), body.get("incident_priority")));
        assertEquals(Arrays.asList("Car window broken", "Called police", "Ann Guard"),
                Arrays.asList(body.get("description"), body.get("action_taken"), body.get("reported_by")));
        assertEquals(true, reports.get(0).get("completed"));
        // Images, then the video, then the signature, each under its own path; completion comes last.
        String id = String.valueOf(reports.get(0).get("id"));
        List<StubBackend.Upload> files = backend.uploads();
        assertEquals(Arrays.asList("/upload/incident/" + id + "/image/", "/upload/incident/" + id + "/image/",
                "/upload/incident/" + id + "/video/", "/upload/incident/" + id + "/image/signature"),
                files.stream().map(u -> u.path).collect(Collectors.toList()));
        // Leading bytes are matched against the JPEG, PNG and MP4 prefixes above, and the video
        // upload must also keep an .mp4 file name.
        assertTrue(starts(files.get(0).bytes, JPEG) && starts(files.get(1).bytes, JPEG));
        assertTrue(starts(files.get(2).bytes, MP4) && files.get(2).filename.endsWith(".mp4"));
        assertTrue(starts(files.get(3).bytes, PNG));
        List<String> paths = backend.requests.stream().map(r -> r.path).collect(Collectors.toList());
        // The index equals size minus one only when the completion path is the last request
        // recorded.
        assertEquals(paths.size() - 1, paths.indexOf("/report_completed/incident/" + id + "/"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void requiredFieldsFollowTheConfigAndTheChosenType() {
        // No camera or gallery is set up here, since this test adds no media.
        launchToHome();
        host.click(R.id.incidentBtn);

        // Nothing filled: the type, the priority and reported-by are marked; the optional location is not.
        host.tap("Send");
        assertTrue(marked(selection(R.id.typeSelection).findViewById(R.id.propertySelectionContainer), R.drawable.property_selection_area_required));
        assertTrue(marked(selection(R.id.prioritySelection).findViewById(R.id.propertySelectionContainer), R.drawable.property_selection_area_required));
        assertTrue(marked(selection(R.id.locationSelection).findViewById(R.id.propertySelectionContainer), R.drawable.property_selection_area_grey));
        // reported-by is an EditText, so it shows an error rather than a marked background.
        assertNotNull(((EditText) host.current().findViewById(R.id.incidentSentBy)).getError());

        // A type with subtypes needs one.
        select(R.id.typeSelection, "Theft");
        select(R.id.prioritySelection, "Low");
        type(R.id.incidentSentBy, "Ann Guard");
        sign(host.current().findViewById(R.id.signature));
        host.tap("Send");
        // Type, priority, reported-by and signature are all set, so staying on this screen comes
        // from the empty subtype alone.
        assertTrue(host.current() instanceof IncidentActivity);
        assertTrue(marked(selection(R.id.subtypeSelection).findViewById(R.id.propertySelectionContainer), R.drawable.property_selection_area_required));

        // Cleared, the type takes its subtype list with it; a type without subtypes needs none.
        host.tap("Clear");
        // After Clear only the type is chosen again before a successful Send, so the priority,
        // reported-by and signature set earlier must have been kept.
        assertTrue(!selection(R.id.subtypeSelection).findViewById(R.id.propertySelectionBtn).isEnabled());
        select(R.id.typeSelection, "Fire");
        host.tap("Send");
        assertTrue(host.current() instanceof HomeScreenActivity);
        untilCompleted(this, "incident");
        Map<String, Object> body = (Map<String, Object>) backend.reports("incident").get(0).get("body");
        // The new type and the earlier Low priority both arrive as id 2, while the missing subtype
        // and the untouched location arrive as null.
        assertEquals(2L, body.get("incident_type"));
        assertNull(body.get("incident_sub_type"));
        assertNull(body.get("incident_location"));
        assertEquals(2L, body.get("incident_priority"));
    }
}
