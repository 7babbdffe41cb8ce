/*
 * Runs Home's my-location session against the stub backend. Cancelling the dialog sends nothing. A
 * session sends one start report ("1"), periodic ones ("2") at the served interval, and one stop
 * report ("3"). Every report of a session carries the same session id, and each new session gets a
 * new one. Real time is waited through so the background sends reach the stub before the bodies
 * are read.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** J10: the "My Location" session from Home's button. */
public class MyLocationTest extends TimedJobTestBase {

    private void toggleSession() {
        host.click(R.id.myLocationBtn);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sessionStartsReportsPeriodicallyAndStopsUnderOneId() {
        // A 1 s interval lets several periodic reports arrive within the waits below.
        served("my_location").put("send_interval", 1L);
        launchToHome();
        guardAt(32.1, 34.8);

        host.click(R.id.myLocationBtn);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);      // the user changes their mind
        waitReal(1500);
        assertTrue(backend.reports("location").isEmpty());

        toggleSession();
        waitReal(2500);
        guardAt(32.2, 34.9);
        waitReal(2500);
        toggleSession();
        waitReal(2500);

        List<Map<String, Object>> sent = bodies("location");
        Map<String, Object> start = only(sent, "1"), stop = only(sent, "3");
        List<Map<String, Object>> periodic = sent.stream().filter(b -> "2".equals(b.get("progress_state"))).collect(Collectors.toList());
        // Apart from exactly one start and one stop, every report is periodic.
        assertEquals(sent.size(), periodic.size() + 2);
        // About 5 s of waiting at a 1 s interval should give at least three periodic reports.
        assertTrue("reports " + sent, periodic.size() >= 3);
        assertEquals(32.1, latitude(start), 1e-9);
        assertEquals(32.2, latitude(stop), 1e-9);
        // Periodic reports follow the guard's move, so both positions show up.
        assertTrue(periodic.stream().anyMatch(b -> latitude(b) == 32.1));
        assertTrue(periodic.stream().anyMatch(b -> latitude(b) == 32.2));
        for (Map<String, Object> body : sent) {
            assertEquals(start.get("session_id"), body.get("session_id"));
            // Timestamps are compared as strings, so this check relies on their text sorting in
            // time order.
            assertTrue(timestamp(start).compareTo(timestamp(body)) <= 0 && timestamp(stop).compareTo(timestamp(body)) >= 0);
        }
        for (Map<String, Object> r : backend.reports("location")) assertEquals(true, r.get("completed"));
    }

    /**
     * Fails unless exactly one report has the given progress state.
     */
    private static Map<String, Object> only(List<Map<String, Object>> sent, String progress) {
        List<Map<String, Object>> found = sent.stream().filter(b -> progress.equals(b.get("progress_state"))).collect(Collectors.toList());
        assertEquals("progress " + progress + " in " + sent, 1, found.size());
        return found.get(0);
    }

    private static String timestamp(Map<String, Object> body) {
        return (String) body.get("timestamp");
    }

    @Test
    public void everySessionHasItsOwnId() {
        // A 60 s interval leaves no periodic reports, so four toggles make two sessions with one
        // start and one stop each, four bodies in all.
        served("my_location").put("send_interval", 60L);
        launchToHome();
        toggleSession();
        toggleSession();
        toggleSession();
        toggleSession();
        waitReal(1500);
        List<Map<String, Object>> sent = bodies("location");
        assertEquals(4, sent.size());
        assertEquals(sent.get(0).get("session_id"), sent.get(1).get("session_id"));
        assertEquals(sent.get(2).get("session_id"), sent.get(3).get("session_id"));
        assertNotEquals(sent.get(0).get("session_id"), sent.get(2).get("session_id"));
    }
}
