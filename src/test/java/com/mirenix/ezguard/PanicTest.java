/*
 * Runs the panic alarm from Home's panic button. A full 5 s hold opens the panic screen. Reports
 * then go out under one session id, video clips are uploaded under that session while media is on,
 * and contact rows open the dialer. A stop push ends the alarm only when it carries the running
 * session's id, and back is ignored. After stopping, no further reports or clips arrive, and the
 * next hold starts a new session.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.PanicActivity;
import com.mirenix.ezguard.services.ServiceControl;

import org.junit.Test;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubbackend.StubBackend;

/** J9: the panic alarm, from holding Home's panic button. */
public class PanicTest extends TimedJobTestBase {

    /**
     * A hold of this length (ms) starts the alarm; the 1500 ms hold in the first test does not.
     */
    private static final long FULL_HOLD = 5000;

    @SuppressWarnings("unchecked")
    private void secondEmergencyContact() {
        // Added to the main config's contacts in the stub before launch, so the panic screen lists
        // a second emergency contact.
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("name", "Site manager");
        contact.put("phone_number", "+15550102");
        contact.put("group", 1L);
        contact.put("for_emergency", true);
        contact.put("order", 2L);
        ((List<Object>) ((Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main")).get("contacts")).add(contact);
    }

    /** A push as Firebase hands it to the app's messaging service. */
    private void push(String... keysAndValues) {
        // Builds the push data through PushTest's helper and delivers it through the host.
        host.push(PushTest.push(keysAndValues));
    }

    private String session(int report) {
        // Reads the session id of the report at the given index.
        return (String) bodies("panic").get(report).get("session_id");
    }

    @Test
    public void heldPanicReportsWithVideoAndContactsUntilStopped() {
        // A 2 s interval with media on gives several reports and clips within the waits below.
        served("panic").put("send_interval", 2L);
        served("panic").put("disable_media", false);
        secondEmergencyContact();
        launchToHome();
        guardAt(32.1, 34.8);

        host.hold(R.id.panicBtn, 1500);                     // let go too soon: nothing happens
        assertTrue(host.current() instanceof HomeScreenActivity);
        assertTrue(backend.reports("panic").isEmpty());

        host.hold(R.id.panicBtn, FULL_HOLD);
        assertTrue(host.show(), host.current() instanceof PanicActivity);
        // Time is passed in two 6 s steps, so at least two clips finish.
        passTime(Duration.ofSeconds(6));                    // 5 s clips, one after another
        passTime(Duration.ofSeconds(6));
        assertTrue(host.show().contains("Control room"));
        host.tapRow("Site manager");
        // The dial intent is recorded by the host instead of being run; it is a VIEW of a tel:
        // URI.
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+15550102", dial.getDataString());
        waitReal(4500);
        host.tap("Stop panic mode");
        assertTrue(host.current() instanceof HomeScreenActivity);
        waitReal(2000);

        List<Map<String, Object>> sent = bodies("panic");
        assertTrue("panic reports " + sent, sent.size() >= 3);
        for (Map<String, Object> body : sent) {
            assertEquals(session(0), body.get("session_id"));
            assertEquals(32.1, latitude(body), 1e-9);
        }
        for (Map<String, Object> r : backend.reports("panic")) assertEquals(true, r.get("completed"));
        List<StubBackend.Upload> clips = backend.uploads();
        assertTrue("clips " + clips.size(), clips.size() >= 2);
        for (StubBackend.Upload clip : clips) {
            // Each clip is uploaded under the session's own path.
            assertEquals("/upload/continuous/panic/" + session(0) + "/video", clip.path);
            assertTrue(clip.filename.endsWith(".mp4"));
        }
        // After stopping, 3 s more brings no new reports or uploads.
        waitReal(3000);                                     // stopped: no more reports or clips
        assertEquals(sent.size(), backend.reports("panic").size());
        assertEquals(clips.size(), backend.uploads().size());
    }

    @Test
    public void stopPushEndsOnlyItsOwnSessionAndBackIsIgnored() {
        launchToHome();                                     // served config: media off, 30 s interval
        host.hold(R.id.panicBtn, FULL_HOLD);
        assertTrue(host.show(), host.current() instanceof PanicActivity);
        waitReal(1500);
        String first = session(0);

        // Back is ignored while the alarm runs.
        host.current().onBackPressed();
        // A stop push for another session and one with no session id are both ignored.
        push("message_code", "1", "session_id", "another-session");
        push("message_code", "1");
        host.settle(500, 5000);
        assertTrue(host.current() instanceof PanicActivity);
        assertTrue(ServiceControl.isPanicServiceRunning());

        // The stop push with the running session's id ends it at once and returns to Home.
        push("message_code", "1", "session_id", first);
        assertTrue(host.current() instanceof HomeScreenActivity);
        assertFalse(ServiceControl.isPanicServiceRunning());
        // The served config has media off, so no clips were uploaded.
        assertTrue(backend.uploads().isEmpty());

        host.hold(R.id.panicBtn, FULL_HOLD);
        waitReal(1500);
        // Two reports in all, one for each session's start, and the second session has a new id.
        assertEquals(2, backend.reports("panic").size());
        assertNotEquals(first, session(1));
    }
}
