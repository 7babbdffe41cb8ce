/*
 * Checks which location fix the my-location reports carry: the one known before the session, the
 * latest one delivered, or none when fixes are too inaccurate or too old. The toggle helper starts
 * or stops a session by confirming Home's dialog. Reports are then waited for and picked out by
 * progress state: "1" for start and "3" for stop. A long send interval keeps periodic reports out,
 * so each session sends only its start and stop.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.location.LocationManager;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** J11: the location service that Home starts feeds every report with the latest fresh fix. */
public class LocationProviderTest extends TimedJobTestBase {

    /** Home's my-location button, answered OK: a report that carries the device location. */
    private void toggleSession() {
        host.click(R.id.myLocationBtn);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private List<Map<String, Object>> withProgress(String progress) {
        // Gives the background sends time to reach the stub before the reports are read.
        waitReal(1500);
        return bodies("location").stream().filter(b -> progress.equals(b.get("progress_state"))).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Object accuracy(Map<String, Object> body) {
        // Reads location.accuracy.horizontal from a report body; it is null when the report had no
        // usable fix.
        return ((Map<String, Object>) ((Map<String, Object>) body.get("location")).get("accuracy")).get("horizontal");
    }

    @Test
    public void reportsCarryTheLastKnownThenTheLatestDeliveredFix() {
        served("my_location").put("send_interval", 600L);
        // A last known fix, 40 m accurate, is set before the app starts.
        host.knownLocation(LocationManager.NETWORK_PROVIDER, 32.0, 34.7, 40);   // where the phone already was
        launchToHome();
        toggleSession();
        host.deliverLocation(LocationManager.GPS_PROVIDER, 32.1, 34.8, 5);
        host.deliverLocation(LocationManager.NETWORK_PROVIDER, 32.15, 34.85, 30);
        toggleSession();

        // The start report takes the last known fix, and the stop report takes the latest fix
        // delivered (network, 30 m), not the more accurate GPS fix delivered before it.
        Map<String, Object> start = withProgress("1").get(0), stop = withProgress("3").get(0);
        assertEquals(32.0, latitude(start), 1e-9);
        assertEquals(40L, accuracy(start));
        assertEquals(32.15, latitude(stop), 1e-9);
        assertEquals(30L, accuracy(stop));
    }

    @Test
    public void inaccurateOrStaleFixesAreDropped() {
        served("my_location").put("send_interval", 600L);
        launchToHome();
        // Dropped for being worse than 100 m, so the first start report has latitude 0.0 and no
        // accuracy.
        host.deliverLocation(LocationManager.GPS_PROVIDER, 32.1, 34.8, 150);    // worse than 100 m
        toggleSession();
        passTime(Duration.ofSeconds(10));
        host.deliverLocation(LocationManager.GPS_PROVIDER, 32.2, 34.8, 5);
        // The 5 m fix becomes older than 60 s, so the first session's stop also reports 0.0.
        passTime(Duration.ofSeconds(61));                                         // older than 60 s
        toggleSession();
        host.deliverLocation(LocationManager.GPS_PROVIDER, 32.3, 34.8, 5);
        toggleSession();

        List<Map<String, Object>> starts = withProgress("1");
        Map<String, Object> stop = withProgress("3").get(0);
        // The start that shares the stop's session id is the first session's start, the one sent
        // with no fix.
        Map<String, Object> inaccurate = starts.stream().filter(b -> b.get("session_id").equals(stop.get("session_id"))).findFirst().get();
        // The other start belongs to the second session and carries the fresh 32.3 fix.
        Map<String, Object> fresh = starts.stream().filter(b -> b != inaccurate).findFirst().get();
        assertEquals(0.0, latitude(inaccurate), 1e-9);
        assertNull(accuracy(inaccurate));
        assertEquals(0.0, latitude(stop), 1e-9);
        assertEquals(32.3, latitude(fresh), 1e-9);
        assertNotEquals(inaccurate.get("session_id"), fresh.get("session_id"));
    }
}
