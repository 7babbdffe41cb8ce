/*
 * Drives three journeys through the item screens against the stub backend: an assignment opened
 * from the home snackbar and closed with a status update, notifications narrowed by type, search
 * and unread state, and an event-log item opened from a push notification and answered with a
 * position and a signature. The helpers read what the current activity shows through `host`: list
 * texts per tab, tab titles and the latest dialog. They also play user input, such as a signature
 * stroke or a search query. Each step acts on whatever screen the step before it left current.
 * Assertions check both the screens and the replies the stub backend recorded.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirenix.ezguard.activities.DataItemReviewAndReplyActivity;
import com.mirenix.ezguard.activities.DataItemsActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.fragments.DataItemsFragment;
import com.mirenix.ezguard.services.PushMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J15: assignments and notifications (the stub backend's items), review page and status update. */
public class ItemsTest extends DrawerTestBase {

    /** The system's web view loads the page the app asked for, with the headers it gave, and reports it loaded. */
    private static String webPage(WebView web) throws Exception {
        ShadowWebView s = shadowOf(web);
        // The shadow only records the requested URL, so the test fetches it itself and gets the
        // page the stub backend really serves.
        HttpURLConnection c = (HttpURLConnection) new URL(s.getLastLoadedUrl()).openConnection();
        // Replays the extra headers the app passed with the load, so the backend sees the same
        // request the app asked for.
        s.getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Reports full progress the way a real web view would when the page finishes; the review
        // test then expects the web view container to be visible.
        s.getWebChromeClient().onProgressChanged(web, 100);
        return html;
    }

    /** The texts of the list page (0 open, 1 closed) of the items screen. */
    private List<String> page(int type) {
        List<String> texts = new ArrayList<>();
        // The pager keeps several list fragments attached at once; the "type" argument picks the
        // wanted page, and if none matches the result is an empty list.
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments())
            if (f instanceof DataItemsFragment && f.requireArguments().getInt("type") == type)
                com.mirenix.ezguard.start.Host.collectTexts(f.requireView().findViewById(R.id.rv_recycler_view), texts);
        return texts;
    }

    /** The user scrolls the list page (0 open, 1 closed) to its end. */
    private void scrollToEnd(int type) {
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments())
            if (f instanceof DataItemsFragment && f.requireArguments().getInt("type") == type) {
                androidx.recyclerview.widget.RecyclerView rv = f.requireView().findViewById(R.id.rv_recycler_view);
                // Bringing the last position into view makes the recycler bind its last rows, so
                // texts beyond the first screen can be collected.
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            }
        // Settles once after the loop, so the scroll's layout pass runs before the caller reads
        // the page.
        host.settle();
    }

    /** The user draws a stroke on the pad. */
    private static void sign(View pad) {
        // One stroke: DOWN at (20,20), five MOVEs each 30 px right and 15 px down and 20 ms apart,
        // then UP at (170,95) at 120 ms; for i = 5 the point is 20+150 = 170 and 20+75 = 95, so
        // the UP ends where the last move did.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 5; i++) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 15, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 95, 0));
    }

    /** The titles of the items screen's two tabs (open, closed). */
    private String tabs() {
        com.google.android.material.tabs.TabLayout t = host.current().findViewById(R.id.tab_layout);
        // The tab titles carry the counts, for example "OPEN (3) | CLOSED (0)", so one string
        // checks both tabs.
        return t.getTabAt(0).getText() + " | " + t.getTabAt(1).getText();
    }

    /** The user opens the search of the screen's action bar and types the query. */
    private void search(String query) {
        // The action bar is found by type anywhere under the decor view, not by id.
        Toolbar bar = viewOf(host.current().getWindow().getDecorView(), Toolbar.class);
        android.view.MenuItem item = bar.getMenu().findItem(R.id.dataItemSearch);
        // The search view is the item's action view and has to be expanded before a query is set
        // on it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        host.settle();
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the view itself
     * before its children, or null if there is none.
     */
    private static <T extends View> T viewOf(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T f = viewOf(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    private void select(Spinner spinner, int position) {
        // Settling lets the UI work triggered by the selection finish before the caller reads the
        // tabs.
        spinner.setSelection(position);
        host.settle();
    }

    private static AlertDialog dialog() {
        // Only the most recently shown dialog is returned; the cast expects an AppCompat alert
        // dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static byte[] base64(Object text) {
        // Reply fields arrive as base64 strings, and the tests check only the first decoded byte.
        return Base64.decode((String) text, Base64.DEFAULT);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void assignmentFromTheSnackbarIsUpdatedSentAndListed() throws Exception {
        launchToHome();
        // Prepared before the image button is used later in this test.
        host.cameraAndGallery();
        assertTrue(host.show().contains("You have 3 assignments waiting | Show"));
        host.tap("Show");
        String list = host.show();
        assertTrue(list, list.startsWith("DataItemsActivity") && list.contains("OPEN (3) | CLOSED (0)"));
        // Assignments are fetched with is_assigned=1, and notifications with is_assigned=0 in the
        // next test.
        assertEquals("/my_items/?is_assigned=1", backend.requests.get(backend.requests.size() - 1).path);

        tapRow("Broken window at Lobby");
        assertTrue(host.current() instanceof DataItemReviewAndReplyActivity);
        String html = webPage(host.current().findViewById(R.id.webView));
        assertTrue(html, html.contains("<h1>Broken window at Lobby</h1>") && html.contains("New"));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.webViewContainer).getVisibility());

        host.tap("Update status");
        // Send starts disabled until the user changes something.
        assertFalse(host.current().findViewById(R.id.sendBtn).isEnabled());
        host.click(R.id.radioButtonClosed);
        ((Spinner) host.current().findViewById(R.id.customerStatus)).setSelection(1); // Resolved
        ((TextView) host.current().findViewById(R.id.remarks)).setText("Glazier replaced the pane");
        // Attaches one image, which the reply then carries as its only media item.
        host.click(R.id.imageBtn);
        host.click(R.id.sendBtn);
        // The OK button stays disabled with neither a signature nor a name, and it stays disabled
        // after signing until a name is typed.
        assertFalse("OK without a name", dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        sign(dialog().findViewById(R.id.taskSignature));
        assertFalse("OK without a name", dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((TextView) dialog().findViewById(R.id.nameEt)).setText("Dana Levi");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals(host.app.getString(R.string.update_saved_succ), ShadowToast.getTextOfLatestToast());
        Map<String, Object> reply = backend.replies().get(0);
        Map<String, Object> body = (Map<String, Object>) reply.get("body");
        // The item's backend id, 301, is sent with the reply.
        assertEquals(301L, reply.get("item_id"));
        // Choosing "Closed" is sent as status 0.
        assertEquals(0L, body.get("status"));
        // The customer status is sent as the backend's value, 22, not as spinner position 1.
        assertEquals(22L, body.get("customer_status"));
        assertEquals("Glazier replaced the pane", body.get("remarks"));
        assertEquals("Dana Levi", body.get("updated_by"));
        // 0x89 is the first byte of the PNG signature.
        assertEquals(0x89, base64(body.get("signature"))[0] & 0xff); // PNG
        List<Object> media = (List<Object>) body.get("media_items");
        assertEquals(1, media.size());
        // 0xFF is the first byte of a JPEG start-of-image marker.
        assertEquals(0xff, base64(((Map<String, Object>) media.get(0)).get("data"))[0] & 0xff); // JPEG
        // The list shows the stub backend's item as it now stands.
        assertTrue(host.current() instanceof DataItemsActivity);
        list = host.show();
        // The answered item moved from open to closed, so the counts go from 3/0 to 2/1.
        assertTrue(list, list.contains("OPEN (2) | CLOSED (1)"));
        assertTrue(page(1).toString(), page(1).containsAll(List.of("Broken window at Lobby", "Closed", "Resolved")));
        host.current().onBackPressed();
        host.settle();
        // Home's badge follows the new count of open assignments.
        assertEquals("2 waiting", ((TextView) host.current().findViewById(R.id.assignmentsBadgeLabel)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void notificationsFilterByTypeSearchAndUnreadAndOpenReadOnly() {
        HomeScreenActivity home = launchToHome();
        // The stub data holds exactly one unread notification.
        assertEquals("1 unread", ((TextView) home.findViewById(R.id.notificationsBadgeLabel)).getText().toString());
        host.click(R.id.notificationsLayout);
        assertEquals("/my_items/?is_assigned=0", backend.requests.get(backend.requests.size() - 1).path);
        assertEquals("OPEN (1) | CLOSED (1)", tabs());
        Spinner types = host.current().findViewById(R.id.spinner);
        // Spinner position 5 keeps only the one closed item of that type.
        select(types, 5); // Events log
        assertEquals("OPEN (0) | CLOSED (1)", tabs());
        assertTrue(page(1).contains("Shift handover"));
        select(types, 1); // Route exceptions
        assertEquals("OPEN (1) | CLOSED (0)", tabs());
        // An empty list: no closed item of this type is left after filtering.
        assertEquals(List.of(), page(1));
        // Position 0 shows every type again.
        select(types, 0);
        search("handover");
        assertEquals("OPEN (0) | CLOSED (1)", tabs());
        // An empty query restores the full 1/1 counts.
        search("");
        assertEquals("OPEN (1) | CLOSED (1)", tabs());
        // This item was already read, so opening it leaves the unread count at 1.
        tapRow("Shift handover"); // read before: the unread count stays
        host.current().onBackPressed();
        host.settle();
        assertEquals("1 unread", ((TextView) home.findViewById(R.id.notificationsBadgeLabel)).getText().toString());
        // The unread filter hides the read closed item.
        host.tap("Unread only");
        assertEquals("OPEN (1) | CLOSED (0)", tabs());

        // A notification opens on its review page alone and is read from then on.
        tapRow("Night route: CP-001 missed");
        // With the tabs hidden and a single pager page, the notification opens alone.
        assertEquals(View.GONE, host.current().findViewById(R.id.tabs).getVisibility());
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) host.current().findViewById(R.id.view_pager)).getAdapter().getCount());
        host.current().onBackPressed();
        host.settle();
        // The unread filter is still on, and the item just opened is now read, so both tabs are
        // empty and the badge shows nothing instead of a zero.
        assertEquals("OPEN (0) | CLOSED (0)", tabs());
        assertEquals("", ((TextView) home.findViewById(R.id.notificationsBadgeLabel)).getText().toString());

        // A new item on the stub backend shows after the refresh button.
        Map<String, Object> item = new java.util.LinkedHashMap<>((Map<String, Object>) ((List<Object>) backend.data().get("items")).get(2));
        // Copies entry 2 into a mutable map, so the stub's existing item is unchanged, then gives
        // the copy a new id, token and title and marks it unread.
        item.putAll(Map.of("item_id", 306L, "token", "itm-306-77c1", "title", "Night route: CP-002 missed", "is_read", false));
        ((List<Object>) backend.data().get("items")).add(item);
        // The refresh button fetches the list again and picks up the new item.
        host.click(R.id.data_items_fab);
        // The unread filter is still on, so only the new item shows.
        assertEquals("OPEN (1) | CLOSED (0)", tabs());
        assertTrue(page(0).contains("Night route: CP-002 missed"));
        assertEquals("1 unread", ((TextView) home.findViewById(R.id.notificationsBadgeLabel)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eventLogReplyFromTheNotificationNeedsNamePositionAndSignature() {
        ((Map<String, Object>) backend.data().get("item_review")).put("signature_required", true);
        // The stub is made to require a signature before the app starts.
        HomeScreenActivity home = launchToHome();
        // A status update of the assigned event-log item arrives as a push; the user taps its notification.
        Map<String, String> push = Map.of("message_code", "811", "item_id", "305", "is_assigned", "true", "status", "1",
                "item_type", "eventLog", "unread_count", "1", "assigned_count", "3", "token", "itm-305-e83a",
                "title", "Gate A barrier stuck open", "content", "Barrier arm stuck in the open position");
        ((PushMessagingService) host.service(PushMessagingService.class.getName()).get())
                .onMessageReceived(new RemoteMessage.Builder("ezguard@fcm.googleapis.com").setData(push).build());
        // The notification's id is the item id, 305.
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // Starts the notification's saved content intent, as a tap on it would.
        host.start(shadowOf(shadowOf(notifications).getNotification(305).contentIntent).getSavedIntent(), -1);
        host.settle();
        // Opening the item removes its notification.
        assertEquals(null, shadowOf(notifications).getNotification(305));

        host.tap("Update status");
        host.click(R.id.radioButtonProcessing);
        // Any status change enables Send.
        assertTrue(host.current().findViewById(R.id.sendBtn).isEnabled());
        host.current().onBackPressed(); // leaving after a change asks first
        host.settle();
        assertTrue(dialogTexts().contains(host.app.getString(R.string.exit_item_dialog_title)));
        // The negative answer cancels leaving, so the review screen stays open.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(host.current() instanceof DataItemReviewAndReplyActivity);

        host.click(R.id.sendBtn);
        AlertDialog d = dialog();
        View ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // The position field is shown for this event-log item.
        assertEquals(View.VISIBLE, d.findViewById(R.id.positionContainer).getVisibility());
        ((TextView) d.findViewById(R.id.nameEt)).setText("Omer Katz");
        // A name alone is not enough here: the OK button also needs a position and a signature.
        assertFalse("no position, no signature", ok.isEnabled());
        // Spinner position 2 is sent as eventlog_position 2.
        select(d.findViewById(R.id.eventLogPositions), 2); // Lobby desk
        assertFalse("no signature", ok.isEnabled());
        sign(d.findViewById(R.id.taskSignature));
        assertTrue(ok.isEnabled());
        ok.performClick();
        host.settle();

        Map<String, Object> body = (Map<String, Object>) backend.replies().get(0).get("body");
        // "Processing" is sent as status 2.
        assertEquals(2L, body.get("status"));
        assertEquals(2L, body.get("eventlog_position"));
        assertEquals("Omer Katz", body.get("updated_by"));
        assertEquals(0x89, base64(body.get("signature"))[0] & 0xff);
        // No image was attached, so media_items is an empty list rather than missing.
        assertEquals(List.of(), body.get("media_items"));
        // After sending, the same home instance is current again.
        assertTrue(host.current() == home);
        host.click(R.id.assignmentsLayout);
        // The answered item may sit below the first screen of the open list.
        scrollToEnd(0);
        assertTrue(page(0).toString(), page(0).containsAll(List.of("Gate A barrier stuck open", "Processing")));
    }
}
