/*
 * Hands pushed data maps to the app and checks what each one leaves behind: stored broadcast
 * messages, notifications on two channels, the home screen's badge counts, the push token on later
 * requests, trimming of a full message store, and a panic session ended by a push. Stored rows are
 * read through the message DAO on a worker thread. Notifications are read from Robolectric's
 * notification manager shadow, and requests from the backend's recorded list. Each test starts
 * with launchToHome, so its returned home screen is where the badge labels are read.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.activities.PanicActivity;
import com.mirenix.ezguard.data.daos.BroadcastMessageDao;
import com.mirenix.ezguard.data.entities.BroadcastMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/** J13: pushed messages, as the host's messaging service hands them to the app. */
public class PushTest extends AppTestBase {

    /**
     * Builds a payload from alternating key and value arguments: push("a", "1", "b", "2") gives
     * {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException when it reaches the last key,
     * and a repeated key keeps its later value.
     */
    static Map<String, String> push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    /**
     * Runs the query on a new single-thread executor and blocks on get(), so database access stays
     * off the calling thread. A failing query surfaces here as an ExecutionException.
     */
    private <T> T db(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    private BroadcastMessageDao messages() {
        return App.getDatabase(host.app).broadcastMessageDao();
    }

    /**
     * Reads what the app posted through Robolectric's shadow of the system NotificationManager.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf(host.app.getSystemService(NotificationManager.class));
    }

    private String text(HomeScreenActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedMessagesAreStoredNotifiedAndCountedAndTheTokenGoesOut() throws Exception {
        HomeScreenActivity home = launchToHome();
        host.newPushToken("fcm-token-1");
        host.push(push("message_code", "5", "title", "Gate closed", "message", "Use the north gate tonight", "sentBy", "Control room"));
        host.push(push("message_code", "5", "title", "Shift change", "message", "Night shift starts at 22:00", "sentBy", "Supervisor"));
        host.push(push("title", "No code"));                   // no message_code: ignored
        // Only two rows are expected, so the push without message_code must not have been stored.
        List<BroadcastMessage> stored = db(() -> messages().getAllMessages());
        assertEquals(2, stored.size());
        // Only notifications on the messages channel count here, so notifications posted on other
        // channels do not change the result; each title is read from EXTRA_TITLE.
        List<String> titles = notifications().getAllNotifications().stream()
                .filter(n -> "ezguardMessages".equals(n.getChannelId()))
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList());
        // The check ignores order and requires exactly these two titles; the list is printed if it
        // fails.
        assertTrue(titles.toString(), titles.size() == 2 && titles.contains("Gate closed") && titles.contains("Shift change"));
        // Both stored messages count as unread.
        assertEquals("2 unread", text(home, R.id.messagesBadgeLabel));

        // A code-811 push carries its own counters. The badges must show the pushed values (4
        // waiting, 3 unread), and the notification is looked up by the item_id, 42.
        host.push(push("message_code", "811", "item_id", "42", "is_assigned", "true", "status", "1", "item_type", "incident",
                "unread_count", "3", "assigned_count", "4", "token", "tok-42", "title", "Door alarm", "content", "Back door open"));
        assertEquals("4 waiting", text(home, R.id.assignmentsBadgeLabel));
        assertEquals("3 unread", text(home, R.id.notificationsBadgeLabel));
        Notification item = notifications().getNotification(42);
        assertEquals("Door alarm", item.extras.getString(Notification.EXTRA_TITLE));
        // Item notifications use the status-updates channel, not the messages channel filtered
        // above.
        assertEquals("ezguardStatusUpdates", item.getChannelId());

        // The next request carries the new token.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The refresh-config menu action makes the app send a request, and the assertion below
        // reads the last one recorded.
        menu.performIdentifierAction(R.id.action_refresh_config, 0);
        host.settle();
        // The token given to newPushToken at the start must appear in the x-clientdetails header,
        // delimited by semicolons on both sides.
        String details = backend.requests.get(backend.requests.size() - 1).headers.get("x-clientdetails");
        assertTrue(details, details.contains(";push-token=fcm-token-1;"));
    }

    @Test
    public void aFullStoreDropsItsOldestMessage() throws Exception {
        HomeScreenActivity home = launchToHome();
        // Starts one hour back; message i is dated start + i seconds, so "Old 0" is the oldest and
        // "Old 199" the newest, and all of them predate the push.
        long start = System.currentTimeMillis() - 3_600_000;
        db(() -> {
            for (int i = 0; i < 200; i++) messages().saveMessage(new BroadcastMessage(new Date(start + i * 1000L), i, 5, "Old " + i, "text", "Control room", null));
            return null;
        });
        // One more push into a store already holding 200 rows.
        host.push(push("message_code", "5", "title", "Newest", "message", "text", "sentBy", "Control room"));
        // The count stays at 200 after the push.
        assertEquals(200, (int) db(() -> messages().getMessagesCount()));
        // "Old 1" is now the oldest, so "Old 0" was the row removed.
        assertEquals("Old 1", db(() -> messages().getOldestMessage()).title);
        // The first element of getAllMessages is the newest push, so that query lists newest
        // first.
        assertEquals("Newest", db(() -> messages().getAllMessages()).get(0).title);
        // The badge counts every one of the 200 rows as unread.
        assertEquals("200 unread", text(home, R.id.messagesBadgeLabel));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void stopPanicPushEndsOnlyItsOwnSession() {
        HomeScreenActivity home = launchToHome();
        // Sends a single ACTION_DOWN at (0, 0) with no up event, then settles up to 20 times until
        // PanicActivity is current.
        home.findViewById(R.id.panicBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < 20 && !(host.current() instanceof PanicActivity); i++) host.settle(500, 2000);
        assertTrue(host.show(), host.current() instanceof PanicActivity);
        // The session id is taken from the body of the first panic report the backend received.
        String session = (String) ((Map<String, Object>) backend.reports("panic").get(0).get("body")).get("session_id");

        // A stop-panic push (code 1) for a different session must leave the panic screen in place.
        host.push(push("message_code", "1", "session_id", "another-session"));
        assertTrue(host.current() instanceof PanicActivity);
        // The same push carrying this session's id must return the app to Home.
        host.push(push("message_code", "1", "session_id", session));
        assertTrue(host.show(), host.current() instanceof HomeScreenActivity);
    }
}
