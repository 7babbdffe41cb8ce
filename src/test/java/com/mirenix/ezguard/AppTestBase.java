package com.mirenix.ezguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.start.Host;
import com.mirenix.ezguard.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubbackend.StubBackend;

/** Runs the app from its launcher as the host would, against a fresh stub backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Registered and active in the stub backend's data.json. */
    protected static final String REGISTERED_DEVICE = "358240051111110";
    protected static final String INACTIVE_DEVICE = "352099001761481";
    protected static final String REGISTRATION_QR = "REG-MAIN-GATE-7Q2X";

    protected StubBackend backend;
    protected Host host;

    @Before
    public void startBackendAndHost() throws Exception {
        // Each test gets a fresh application; statics that the app keeps per process start anew.
        resetStatic(App.class, "database", null);
        resetStatic(App.class, "watchdogActivityInForeground", false);
        DeviceInfo.deviceId = null;
        com.mirenix.ezguard.utils.FlashlightProvider.isOn = false;
        // The local broadcast hub is per process too: receivers of the last test's screens go with it.
        resetStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        resetStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>()); // roots of the last test's files dir
        backend = StubBackend.start(0);
        System.setProperty("ezguard.api.root", backend.rootUrl());
        host = new Host(null);
        host.phoneSettings();
        host.otherApps.put("com.journeyapps.barcodescanner.CaptureActivity",
                i -> new Intent().putExtra("SCAN_RESULT", REGISTRATION_QR).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    @After
    public void stopBackend() {
        host.end();
        backend.stop();
    }

    private static void resetStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected SharedPreferences prefs() {
        return host.app.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE);
    }

    /** A phone whose device id is already stored (the app made it on an earlier start). */
    protected void installedAs(String deviceId) {
        prefs().edit().putString("com.mirenix.ezguard.DeviceId", deviceId).commit();
    }

    /** Launches with every permission allowed and settles on the first screen that waits for the user. */
    protected Activity launchGranted() {
        host.grantPermissions();
        host.launch();
        host.settle();
        return host.current();
    }

    /** The texts of the dialog shown last. */
    protected static java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) Host.collectTexts(d.getWindow().getDecorView(), texts);
        return texts;
    }

    /** A registered phone started from the launcher up to the home screen. */
    protected HomeScreenActivity launchToHome() {
        installedAs(REGISTERED_DEVICE);
        launchGranted();
        await(() -> host.current() instanceof HomeScreenActivity);
        return (HomeScreenActivity) host.current();
    }

    /** Settles until done holds (a loaded machine can be slow between two steps); fails after 3 minutes. */
    protected void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 180000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("stopped at " + host.show());
            host.settle(200, 5000);
        }
    }
}
