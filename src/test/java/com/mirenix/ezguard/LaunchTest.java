/*
 * Covers the app's start: the device id is created on first launch and kept on the next, the
 * permission gate handles denial, an empty answer and a permanent denial, and the settings gate
 * catches airplane mode. Each path is judged by which activity ends up current and, for the id, by
 * what the stub backend received. A separate check runs the Luhn sum over generated ids.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.mirenix.ezguard.activities.DeviceRegistrationActivity;
import com.mirenix.ezguard.activities.ManualPermissionsActivity;
import com.mirenix.ezguard.activities.WatchdogActivity;
import com.mirenix.ezguard.activities.WelcomeActivity;
import com.mirenix.ezguard.utils.IMEI;

import org.junit.Test;

import stubbackend.StubBackend;

/** J1: launch, device id, permission gate and device-settings gate. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherMakesADeviceIdAndHandsOverToStartup() {
        launchGranted();
        // The id is kept in shared preferences and is 15 digits long.
        String id = prefs().getString("com.mirenix.ezguard.DeviceId", null);
        assertNotNull(id);
        assertEquals(15, id.length());
        // StartupActivity ran: it asked the server about this id, which it doesn't know yet.
        StubBackend.Recorded auth = backend.requests.get(0);
        // The first request the backend sees is the auth call that carries the new id.
        assertEquals("/client/auth", auth.path);
        assertTrue(auth.body, auth.body.contains("\"ezclientid\":\"" + id + "\""));
        assertTrue(host.current() instanceof DeviceRegistrationActivity);

        // A second start keeps the id.
        host.current().finish();
        host.settle();
        // A new launch with the same stored preferences has to read the id back, not make a new
        // one.
        host.launch();
        host.settle();
        assertEquals(id, prefs().getString("com.mirenix.ezguard.DeviceId", null));
    }

    @Test
    public void deniedPermissionLeadsBackToThePermissionScreen() {
        host.launch();
        host.settle();
        assertTrue(host.current() instanceof WelcomeActivity);
        host.tap("Grant permissions");
        host.answerPermissionDialog(false);
        assertTrue(host.current() instanceof WelcomeActivity);
        // A request closed with no answer (empty results) grants nothing either.
        android.app.Activity welcome = host.current();
        // Request code 1 with empty arrays is a request closed without an answer, and it must not
        // move off the screen.
        welcome.onRequestPermissionsResult(1, new String[0], new int[0]);
        host.settle();
        assertSame(welcome, host.current());

        host.tap("Grant permissions");
        host.answerPermissionDialog(true);
        assertTrue(host.current() instanceof DeviceRegistrationActivity);
    }

    @Test
    public void permanentlyDeniedPermissionOpensTheManualScreen() {
        // With the first-ask flag already false, a denied camera permission sends the app to the
        // manual screen instead of asking again.
        prefs().edit().putBoolean("com.mirenix.ezguard.isFirstPermissionsAsking", false).commit();
        host.grantPermissions();
        host.denyPermission(Manifest.permission.CAMERA);
        host.launch();
        host.settle();
        assertTrue(host.current() instanceof ManualPermissionsActivity);

        // The user allows it in the system settings and comes back.
        host.grantPermissions();
        // Recreating the screen re-runs the permission check after the grant.
        host.current().recreate();
        host.settle();
        assertTrue(host.current() instanceof DeviceRegistrationActivity);
    }

    @Test
    public void airplaneModeOpensDeviceSettingsAndFixingItGoesOn() {
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        launchGranted();
        assertTrue(host.current() instanceof WatchdogActivity);

        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // The broadcast tells the app that airplane mode changed, so it checks again and moves on.
        host.app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        host.settle();
        assertTrue(host.current() instanceof DeviceRegistrationActivity);
    }

    @Test
    public void generatedIdsPassTheLuhnCheck() {
        for (int i = 0; i < 20; i++) {
            String id = IMEI.generateIMEINumber();
            int sum = 0;
            for (int k = 0; k < id.length(); k++) {
                // Digits are walked from the right, so k = 0 is the check digit and stays
                // undoubled.
                int d = id.charAt(id.length() - 1 - k) - '0';
                // Every second digit is doubled, and 9 is taken off when the result passes 9; for
                // example 7 gives 14, then 5.
                if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
                sum += d;
            }
            // A valid id makes the sum a multiple of 10.
            assertEquals(id, 0, sum % 10);
        }
    }
}
