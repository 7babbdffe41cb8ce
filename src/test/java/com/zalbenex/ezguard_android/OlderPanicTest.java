/*
 * Drives the older panic screens under Robolectric, moving the main looper's clock by hand. A
 * countdown screen must stay open at four seconds and finish with RESULT_OK by six, while a second
 * countdown cancelled by a tap returns RESULT_CANCELED. The panic screen holds a wake lock until
 * back closes it. A second test runs PanicCall, sets the shadow call state to off-hook to mean the
 * call was answered, lets seven seconds pass and polls until the recorded media player has
 * started.
 */
package com.zalbenex.ezguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J22, panic: the older countdown confirms a panic after five seconds or is cancelled; the older panic screen keeps the phone awake until closed. */
public class OlderPanicTest extends OlderScreensTestBase {

    @Test
    public void countdownConfirmsOrCancelsAndPanicScreenKeepsThePhoneAwake() {
        Activity countdown = start(BeforePanicActivity.class, new Intent());
        // Four seconds is short of the five-second countdown, so the screen must still be open;
        // the next two seconds bring it to six, past the deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(countdown.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(countdown.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countdown).getResultCode());
        // Runs the work left by the finished countdown before the next screen starts.
        host.settle();

        Activity cancelled = start(BeforePanicActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        host.tap("Cancel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // the countdown stops with the screen
        // Eight seconds have passed in all, yet the result stays cancelled, so the tap stopped the
        // timer before it could confirm.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        Activity panic = start(PanicActivity.class, new Intent());
        // The latest wake lock is taken as the panic screen's own, because that screen was started
        // just before.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        panic.onBackPressed();
        // Runs the teardown that follows the back press, which is where the lock must be released.
        host.settle();
        assertTrue(panic.isFinishing());
        assertFalse(lock.isHeld());
    }

    @Test
    public void answeredPanicCallPlaysTheBuiltInMessageWhenNoneIsStored() throws Exception {
        olderMainCached();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Records every player the shadow creates; the list copies on write because the message
        // starts on another thread while this thread reads it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowTelephonyManager phone = shadowOf(host.app.getSystemService(TelephonyManager.class));
        new PanicCall(host.app).run();   // dials the site's panic number
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));   // the message starts 6 s after the answer, on its own thread
        // Polls up to 100 times at 50 ms, about five seconds of real time, since idleFor moves
        // only the looper's clock and does not wait for the player's own thread.
        for (int i = 0; i < 100 && (players.isEmpty() || shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.STARTED); i++)
            Thread.sleep(50);
        // Exactly one player was made, so only the built-in message played.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);   // the call ends and the message stops
    }
}
