package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** J22, panic: the older countdown confirms a panic after five seconds or is cancelled; the older panic screen keeps the phone awake until closed. */
public class OlderPanicTest extends OlderScreensTestBase {

    @Test
    public void countdownConfirmsOrCancelsAndPanicScreenKeepsThePhoneAwake() {
        Activity countdown = start(BeforePanicActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(countdown.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(countdown.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countdown).getResultCode());
        host.settle();

        Activity cancelled = start(BeforePanicActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.tap("Cancel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // the countdown stops with the screen
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        Activity panic = start(PanicActivity.class, new Intent());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        panic.onBackPressed();
        host.settle();
        assertTrue(panic.isFinishing());
        assertFalse(lock.isHeld());
    }
}
