// The start command (README): starts the stub backend, then the app from its launcher under
// Robolectric, doing only the host's part, and shows each screen it reaches.
package com.mirenix.ezguard.start;

import android.app.Activity;
import android.content.Intent;

import com.mirenix.ezguard.activities.DeviceRegistrationActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubbackend.StubBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /** The registration token that the stub backend's data holds, as printed on the QR code a site admin hands out. */
    static final String REGISTRATION_QR = System.getProperty("registration.qr", "REG-MAIN-GATE-7Q2X");

    @Test
    public void run() throws Exception {
        StubBackend backend = StubBackend.start(0);
        System.setProperty("ezguard.api.root", backend.rootUrl());
        System.out.println("stub backend on " + backend.rootUrl());
        Host host = new Host(new File("target/screens"));
        host.phoneSettings();
        // The scanner app reads the QR code and returns its text.
        host.otherApps.put("com.journeyapps.barcodescanner.CaptureActivity",
                i -> new Intent().putExtra("SCAN_RESULT", REGISTRATION_QR).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        host.launch();
        for (int steps = 0; steps < 12; steps++) {
            host.settle();
            host.show();
            Activity a = host.current();
            if (a == null || a instanceof HomeScreenActivity) break;
            if (a instanceof WelcomeActivity) {
                host.tap("Grant permissions");
                host.answerPermissionDialog(true);
            } else if (a instanceof DeviceRegistrationActivity) {
                host.tap("Scan registration code");
            }
        }
        backend.stop();
    }
}
