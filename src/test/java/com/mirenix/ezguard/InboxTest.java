/*
 * Exercises the broadcast-message inbox by pushing messages with message_code 5 through host.push
 * once home is up, then working through the list screen, the single-message screen and the home
 * unread badge. The list helper reads titles from the adapter, so messages count even when their
 * rows are not laid out. One test searches, filters to unread, toggles read state and deletes with
 * a confirm dialog, then checks the database count. The other taps the posted notification first
 * with home open and again after home has finished.
 */
package com.mirenix.ezguard;

import static com.mirenix.ezguard.PushTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mirenix.ezguard.activities.BroadcastMessageActivity;
import com.mirenix.ezguard.activities.BroadcastMessagesListActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.data.entities.BroadcastMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** J14: the messages inbox. */
public class InboxTest extends AppTestBase {

    private HomeScreenActivity homeWithMessages() {
        HomeScreenActivity home = launchToHome();
        // Three pushes in this order; the list shows newest first, so position 0 is the last push
        // and position 2 the first.
        host.push(push("message_code", "5", "title", "Gate closed", "message", "Use the north gate tonight", "sentBy", "Control room"));
        host.push(push("message_code", "5", "title", "Shift change", "message", "Night shift starts at 22:00", "sentBy", "Supervisor"));
        host.push(push("message_code", "5", "title", "Drill", "message", "Fire drill at noon", "sentBy", "Control room"));
        return home;
    }

    private static List<String> shown(ListView list) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter's items rather than the laid-out children, so every message that
        // passes the filter is listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((BroadcastMessage) list.getItemAtPosition(i)).title);
        return titles;
    }

    private void search(BroadcastMessagesListActivity screen, String text) {
        Toolbar bar = screen.findViewById(R.id.action_bar);
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
        host.settle();
    }

    private BroadcastMessageActivity open(ListView list, int position) {
        // No row view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
        host.settle();
        return (BroadcastMessageActivity) host.current();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.settle();
    }

    @Test
    public void inboxListsSearchesFiltersOpensMarksAndDeletes() throws Exception {
        HomeScreenActivity home = homeWithMessages();
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START);
        host.click(R.id.messagesLayout);
        BroadcastMessagesListActivity screen = (BroadcastMessagesListActivity) host.current();
        ListView list = screen.findViewById(R.id.messagesList);
        assertEquals(List.of("Drill", "Shift change", "Gate closed"), shown(list));   // newest first

        search(screen, "NORTH");        // text
        assertEquals(List.of("Gate closed"), shown(list));
        search(screen, "supervisor");   // sender
        assertEquals(List.of("Shift change"), shown(list));
        search(screen, "dri");          // title
        assertEquals(List.of("Drill"), shown(list));
        search(screen, "");
        assertEquals(3, shown(list).size());

        // Position 2 is the oldest message; marking it read returns to the list and drops the
        // badge from 3 to 2 unread.
        BroadcastMessageActivity message = open(list, 2);
        assertEquals("Gate closed", text(message, R.id.messageTitle));
        assertEquals("Use the north gate tonight", text(message, R.id.messageContent));
        assertEquals("Mark as read", text(message, R.id.readStateBtn));
        host.click(R.id.readStateBtn);
        assertTrue(host.current() == screen);
        assertEquals("2 unread", text(home, R.id.messagesBadgeLabel));

        // The same toggle is turned on, leaving the two unread messages, then off, showing all
        // three again.
        host.tap("Unread only");
        assertEquals(List.of("Drill", "Shift change"), shown(list));
        host.tap("Unread only");
        assertEquals(3, shown(list).size());

        message = open(list, 2);
        assertEquals("Mark as unread", text(message, R.id.readStateBtn));
        host.click(R.id.readStateBtn);
        assertEquals("3 unread", text(home, R.id.messagesBadgeLabel));

        // Position 1 is the middle message; the negative answer keeps its screen open and the
        // positive one deletes it and returns to the list.
        message = open(list, 1);
        assertEquals("Delete", text(message, R.id.delOrCloseBtn));
        host.click(R.id.delOrCloseBtn);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);     // "No" keeps it
        assertTrue(host.current() == message);
        host.click(R.id.delOrCloseBtn);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() == screen);
        assertEquals(List.of("Drill", "Gate closed"), shown(list));
        // The DAO count runs on a fresh single-thread executor, and get() blocks until it returns
        // the remaining 2.
        assertEquals(2, (int) Executors.newSingleThreadExecutor().submit(() -> App.getDatabase(host.app).broadcastMessageDao().getMessagesCount()).get());
        assertEquals("2 unread", text(home, R.id.messagesBadgeLabel));
    }

    @Test
    public void theMessageNotificationOpensItsMessage() {
        HomeScreenActivity home = launchToHome();
        host.push(push("message_code", "5", "title", "Gate closed", "message", "Use the north gate tonight", "sentBy", "Control room"));
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        // Takes the first active notification on the ezguardMessages channel; get() fails the test
        // if none was posted.
        android.service.notification.StatusBarNotification posted = java.util.Arrays.stream(shadowOf(nm).getActiveNotifications())
                .filter(s -> "ezguardMessages".equals(s.getNotification().getChannelId())).findFirst().get();
        Notification n = posted.getNotification();
        int id = posted.getId();

        // Tapped while the app is open: the message opens above it and can be deleted.
        BroadcastMessageActivity message = (BroadcastMessageActivity) host.tapNotification(n);
        assertEquals("Gate closed", text(message, R.id.messageTitle));
        assertEquals("Delete", text(message, R.id.delOrCloseBtn));
        // Marking it read from this screen cancels the notification with that id, goes back to
        // home and leaves the badge text empty.
        host.click(R.id.readStateBtn);
        assertNull(shadowOf(nm).getNotification(id));
        assertTrue(host.current() == home);
        assertEquals("", text(home, R.id.messagesBadgeLabel));

        // Tapped with no screen of the app open: the message is the only screen, its button only closes, and back opens the app.
        home.finish();
        host.settle();
        // The same Notification object is tapped again, now with no activity of the app running.
        message = (BroadcastMessageActivity) host.tapNotification(n);
        assertEquals("Close", text(message, R.id.delOrCloseBtn));
        message.onBackPressed();
        host.settle();
        // Up to five more settles give the home screen time to start after back.
        for (int i = 0; i < 5 && !(host.current() instanceof HomeScreenActivity); i++) host.settle();
        assertTrue(host.show(), host.current() instanceof HomeScreenActivity);
    }
}
