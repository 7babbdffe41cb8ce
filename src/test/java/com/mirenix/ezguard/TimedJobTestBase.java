package com.mirenix.ezguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.services.ServiceControl;
import com.mirenix.ezguard.utils.DeviceInfo;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * For jobs that run on timers (panic, location sessions, the location provider): from Home on, the
 * phone's clock moves on mainly as the test lets time pass, while the app's services sleep for real
 * on their own threads.
 */
public abstract class TimedJobTestBase extends AppTestBase {

    /** What the app keeps for the whole process: the last fix and the running services. */
    @Before
    public void forgetProcessState() throws Exception {
        DeviceInfo.deviceLocation = null;
        for (String name : new String[]{"myLocationService", "panicService"}) {
            Field f = ServiceControl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A feature object of the config that the stub backend serves. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> served(String key) {
        return (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main")).get(key);
    }

    /** Reaches Home; under load, storing the config can take longer than settle()'s quiet time. */
    @Override
    protected HomeScreenActivity launchToHome() {
        installedAs(REGISTERED_DEVICE);
        host.grantPermissions();
        host.launch();
        for (int i = 0; i < 4 && !(host.current() instanceof HomeScreenActivity); i++) host.settle(5000, 30000);
        Activity a = host.current();
        if (!(a instanceof HomeScreenActivity)) throw new AssertionError("stopped at " + host.show());
        // Each animation frame moves Robolectric's clock on by the frame delay; at 16 ms a blinking
        // view makes it run many times faster than real time, so a frame takes 1 ms here.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        return (HomeScreenActivity) a;
    }

    /** Where the guard is: the GPS provider reports it at the interval that the app asked for (8 s). */
    private double[] position;
    private long lastFixAt = -1;

    protected void guardAt(double latitude, double longitude) {
        position = new double[]{latitude, longitude};
        if (lastFixAt >= 0 && SystemClock.elapsedRealtime() < lastFixAt + 8000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastFixAt + 8000 - SystemClock.elapsedRealtime()));
        fix();
    }

    private void fix() {
        host.deliverLocation(LocationManager.GPS_PROVIDER, position[0], position[1], 5);
        lastFixAt = SystemClock.elapsedRealtime();
    }

    private void feed() {
        if (position != null && SystemClock.elapsedRealtime() >= lastFixAt + 8000) fix();
    }

    /** Time passes on the phone's clock (delayed work, recordings, the age of a fix). */
    protected void passTime(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
        feed();
        host.settle(500, 10000);
    }

    /** Real time passes, and the phone's clock with it, while the host keeps running what the app starts. */
    protected void waitReal(long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            feed();
            host.settle(100, Math.min(500, end - now));
        }
    }

    /** The user answers the dialog shown last (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    protected void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.settle(500, 10000);
    }

    /** The create bodies of the reports of one kind that the stub backend stored. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> bodies(String kind) {
        List<Map<String, Object>> res = new java.util.ArrayList<>();
        for (Map<String, Object> r : backend.reports(kind)) res.add((Map<String, Object>) r.get("body"));
        return res;
    }

    @SuppressWarnings("unchecked")
    protected static double latitude(Map<String, Object> body) {
        return ((Number) ((Map<String, Object>) body.get("location")).get("latitude")).doubleValue();
    }
}
