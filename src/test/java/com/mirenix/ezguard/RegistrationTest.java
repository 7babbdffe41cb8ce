/*
 * Checks where launch leads depending on how the backend knows the device. An unknown id stays on
 * registration until a scanned code registers it, an unknown code is refused, an inactive device
 * reaches the inactive screen, and a revoked token leads to a new sign-in. The device id and auth
 * token are read back from prefs(), and the backend's device records and request log confirm what
 * was sent.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mirenix.ezguard.activities.DeviceInactiveActivity;
import com.mirenix.ezguard.activities.DeviceRegistrationActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J2: device registration, not-registered and inactive screens. */
public class RegistrationTest extends AppTestBase {

    @Test
    public void unknownDeviceRegistersWithTheScannedToken() {
        launchGranted();
        assertTrue(host.current() instanceof DeviceRegistrationActivity);
        // The device id is already in prefs before registration, and it later keys the backend's
        // device record.
        String id = prefs().getString("com.mirenix.ezguard.DeviceId", null);

        // Checking before scanning shows the not-registered dialog and stays on the registration
        // screen.
        host.tap("Check registration");
        assertTrue(dialogTexts().contains(host.app.getString(R.string.dr_not_registered_dialog_title)));
        assertTrue(host.current() instanceof DeviceRegistrationActivity);

        // Uses the scanner result the host supplies by default, which must register the device and
        // reach Home.
        host.tap("Scan registration code");
        assertTrue(host.show(), host.current() instanceof HomeScreenActivity);
        assertNotNull(backend.device(id));
        // The stored auth token must equal the one the backend holds for this id.
        assertEquals(backend.device(id).get("token"), prefs().getString("com.mirenix.ezguard.AuthTokenPref", null));
    }

    @Test
    public void unknownTokenIsRefused() {
        // Routes the scanner activity, by class name, to a result carrying a code the backend does
        // not know.
        host.otherApps.put("com.journeyapps.barcodescanner.CaptureActivity",
                i -> new Intent().putExtra("SCAN_RESULT", "NOT-A-SITE-CODE"));
        launchGranted();
        host.tap("Scan registration code");
        // The refusal appears as a toast showing the invalid-barcode title.
        assertEquals(host.app.getString(R.string.barcode_invalid_dialog_title), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof DeviceRegistrationActivity);
        // Exactly one request carried the code.
        assertEquals(1, backend.requests.stream().filter(r -> r.body.contains("NOT-A-SITE-CODE")).count());
    }

    @Test
    public void inactiveDeviceReachesTheInactiveScreen() {
        installedAs(INACTIVE_DEVICE);
        launchGranted();
        assertTrue(host.show(), host.current() instanceof DeviceInactiveActivity);
        // The inactive screen shows the device's id.
        assertTrue(host.show().contains(INACTIVE_DEVICE));
    }

    @Test
    public void revokedTokenSendsTheDeviceBackToAuthentication() {
        installedAs(REGISTERED_DEVICE);
        // commit() writes synchronously, so the revoked token is in place before launch reads it.
        prefs().edit().putString("com.mirenix.ezguard.AuthTokenPref", "revoked-token").commit();
        launchGranted();
        // Config answered 401, the app authenticated again and went on with the new token.
        assertTrue(host.current() instanceof HomeScreenActivity);
        // The token is replaced by the one the backend issues for this device.
        assertEquals("tok-guard-phone-1", prefs().getString("com.mirenix.ezguard.AuthTokenPref", null));
        assertTrue(backend.requests.stream().anyMatch(r -> r.path.equals("/client/auth")));
    }
}
