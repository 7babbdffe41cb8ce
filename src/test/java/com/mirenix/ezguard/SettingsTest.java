/*
 * Tests the settings screen opened from Home's toolbar menu. Choosing a language changes the
 * locale and layout direction of both Settings and Home, and the choice survives a restart. The
 * sound switch is stored in preferences and decides whether the queue service's media player
 * starts. Settings also shows the device id. The helpers open Settings through the menu action,
 * return to Home, and read back the locale, the layout direction and the check state. The set-up
 * hooks Robolectric's player creation before the host starts, so that players lists every player
 * in the order it was made.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.media.MediaPlayer;
import android.view.View;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.SettingsActivity;
import com.mirenix.ezguard.data.entities.ReportMyLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** J19: settings from Home's menu: language, sound, device id. */
public class SettingsTest extends AppTestBase {
    /** The players the app made, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The phone's media player plays the app's sounds (the queue service makes its player at once). */
    @Before
    @Override
    public void startBackendAndHost() throws Exception {
        // Robolectric's player needs media info for a data source, so every source gets a default
        // one and the app's sounds can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // This must be registered before super starts the host, because the queue service makes
        // its player straight away and it has to be players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        super.startBackendAndHost();
    }

    /**
     * This only works from an activity that has the toolbar, which is Home. It returns the
     * Settings activity that the wait finds current.
     */
    private Activity openSettings() {
        ((androidx.appcompat.widget.Toolbar) host.current().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        await(() -> host.current() instanceof SettingsActivity);
        return host.current();
    }

    /**
     * This returns whatever Home instance is current, which may be a rebuilt one rather than the
     * Home that opened Settings.
     */
    private Activity back() {
        host.current().onBackPressed();
        await(() -> host.current() instanceof HomeScreenActivity);
        return host.current();
    }

    /**
     * The first locale of the activity's own resource configuration, as its language code (for
     * example "he").
     */
    private static String language(Activity a) {
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static boolean rtl(Activity a) {
        return a.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The view must be a CompoundButton (a radio button or a switch), or the cast throws.
     */
    private static boolean checked(Activity a, int id) {
        return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void settingsChangeLanguageAndSoundAndShowTheDeviceId() {
        launchToHome();
        Activity settings = openSettings();
        assertTrue(host.show().contains(REGISTERED_DEVICE));
        assertTrue(checked(settings, R.id.localeEn));
        assertTrue(checked(settings, R.id.soundSwitch));

        // One click turns sound off. The default of true in getBoolean means a missing key would
        // fail the check, so the value must really be stored as false.
        host.click(R.id.soundSwitch);
        assertFalse(prefs().getBoolean("com.mirenix.ezguard.SoundEnabled", true));

        // Picking a language rebuilds Settings, so the activity is fetched again; the old
        // reference would still report the old locale.
        host.tap("עברית");
        settings = host.current();
        assertEquals("he", language(settings));
        assertTrue(rtl(settings));
        assertTrue(checked(settings, R.id.localeHe));

        host.tap("العربية");
        settings = host.current();
        assertEquals("ar", language(settings));
        assertTrue(checked(settings, R.id.localeAr));

        // Home was rebuilt in the new language while settings was open.
        Activity home = back();
        assertEquals("ar", language(home));
        assertTrue(rtl(home));
        // Home's text must contain this Arabic string, which shows its text was reloaded in the
        // new language.
        assertTrue(host.show().contains("متصل"));

        // Reopening Settings proves that both the Arabic choice and sound off were kept, not just
        // shown.
        settings = openSettings();
        assertTrue(checked(settings, R.id.localeAr));
        assertFalse(checked(settings, R.id.soundSwitch));
        host.tap("English");
        assertEquals("en", language(host.current()));
        assertFalse(rtl(host.current()));
        assertEquals("en", language(back()));
        assertFalse(rtl(host.current()));
    }

    @Test
    public void storedLanguageIsAppliedAtTheNextStart() {
        launchToHome();
        openSettings();
        host.tap("Русский");
        back();
        // Finishing Home and setting the default locale to English stand in for a fresh process,
        // so only the stored choice can make the next start Russian.
        host.current().finish();
        host.settle();
        // A new process starts in the phone's language.
        Locale.setDefault(Locale.ENGLISH);
        host.launch();
        await(() -> host.current() instanceof HomeScreenActivity);
        assertEquals("ru", language(host.current()));
        assertTrue(checked(openSettings(), R.id.localeRu));
        back();

        // Hebrew stored under Java's legacy code selects Hebrew too.
        prefs().edit().putString("com.mirenix.ezguard.AppLocale", "iw").commit();
        assertTrue(checked(openSettings(), R.id.localeHe));
    }

    @Test
    public void queueServicePlaysItsSoundOnlyWhileSoundIsOn() {
        HomeScreenActivity home = launchToHome();
        // The queue service made the first player, so this is its "sent" sound.
        MediaPlayer sentSound = players.get(0);

        sendLocationReport(home, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sentSound).getState());
        // The player is paused by hand so the second report can show it is not started again.
        sentSound.pause();

        openSettings();
        host.click(R.id.soundSwitch);
        home = (HomeScreenActivity) back();
        sendLocationReport(home, 2);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(sentSound).getState());
    }

    /** A location report through the app's queue, until the stub backend holds it completed. */
    private void sendLocationReport(Activity from, int count) {
        // count is the 1-based number of this report in the test. Each report shows one toast, so
        // the toast count reaches count, and the backend's report list holds it at index count -
        // 1.
        Location location = new Location("gps");
        location.setLatitude(32.08);
        location.setLongitude(34.78);
        new ReportQueuingManager(from).queueReport(new ReportMyLocation(new Date(), "start", "s" + count, location));
        // The queue shows "report sent" right after it plays (or not) its sound.
        await(() -> ShadowToast.shownToastCount() == count);
        assertEquals(host.app.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(true, backend.reports("location").get(count - 1).get("completed"));
    }
}
