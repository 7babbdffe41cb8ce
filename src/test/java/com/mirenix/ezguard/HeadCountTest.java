/*
 * Drives the personnel head-count screen through Robolectric against the stub backend, which
 * serves two people and records each head-count post. Helpers read names from the laid-out
 * RecyclerView rows, tap views inside one row, type into the toolbar search and pick spinner
 * entries by name, and each action is followed by host.settle() so queued work runs before the
 * asserts. The tests cover the tabs and search, the save dialog's location and shift choices with
 * its enabled rule, the fields of the posted body, and the switch to the inactive-device screen.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mirenix.ezguard.activities.DeviceInactiveActivity;
import com.mirenix.ezguard.activities.HeadCountActivity;
import com.mirenix.ezguard.data.entities.SpinnerObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J18: personnel head count. */
public class HeadCountTest extends AppTestBase {

    /** Home's drawer entry; settles until the list has loaded. */
    private HeadCountActivity open() {
        launchToHome();
        // The drawer click happens between backend.hold() and backend.release(); the loop then
        // settles at most ten times, stopping as soon as names() returns any row.
        backend.hold();
        host.click(R.id.personnelHeadCountLayout);
        backend.release();
        for (int i = 0; i < 10 && names().isEmpty(); i++) host.settle();
        return (HeadCountActivity) host.current();
    }

    /**
     * Reads from whatever activity is current, so callers must already be on the head-count
     * screen.
     */
    private RecyclerView list() {
        return host.current().findViewById(R.id.headCountRecyclerView);
    }

    /** The names in the visible rows. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Returns an empty list while another screen is in front, which lets the loop in open()
        // keep settling instead of failing on a missing view.
        if (!(host.current() instanceof HeadCountActivity)) return names;
        RecyclerView list = list();
        // RecyclerView only creates child rows during measure and layout, so the list is forced to
        // a fixed 480x800 size first; only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.personName)).getText().toString());
        return names;
    }

    private View row(String name) {
        // The index comes from names(), which lays the list out again, so child i is the same row;
        // an absent name fails with the visible names in the message.
        int i = names().indexOf(name);
        if (i < 0) throw new AssertionError("no " + name + " in " + names());
        return list().getChildAt(i);
    }

    private void tapInRow(String name, int id) {
        row(name).findViewById(id).performClick();
        host.settle();
    }

    private void search(String text) {
        Toolbar bar = host.current().findViewById(R.id.action_bar);
        android.view.MenuItem item = bar.getMenu().findItem(R.id.headCountSearch);
        // The SearchView is only reachable once the item is expanded; setQuery with false changes
        // the text without submitting, so filtering has to come from the text change alone.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        host.settle();
    }

    private static void choose(Spinner spinner, String name) {
        // Selects the last entry whose SpinnerObject name matches; with no match the current
        // selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((SpinnerObject) spinner.getItemAtPosition(i)).name.equals(name)) spinner.setSelection(i);
    }

    private AlertDialog saveDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Switches Ben Watch on, marks him present and OK with a note, and taps the save button. */
    private void markBenPresentAndTapSave(String note) {
        // Runs in this order: switch on, present, OK, then the note dialog is filled and
        // confirmed, and finally the floating button opens the dialog that saveDialog() returns.
        tapInRow("Ben Watch", R.id.personSw);
        tapInRow("Ben Watch", R.id.presentCb);
        tapInRow("Ben Watch", R.id.checkboxOk);
        tapInRow("Ben Watch", R.id.personNoteIcon);
        // The notes dialog is a platform android.app.AlertDialog, unlike the AppCompat one
        // returned by saveDialog().
        android.app.AlertDialog notes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.notesField)).setText(note);
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        host.click(R.id.personFloatingRefreshButton);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void searchFilterMarkPresentWithNotesAndSaveWithLocationAndShift() {
        open();
        assertEquals(List.of("Ann Guard", "Ben Watch"), names());
        // The present-only tab leaves just the first person, and the no-filter tab brings both
        // back before searching.
        host.click(R.id.presentOnlyTab);
        assertEquals(List.of("Ann Guard"), names());
        host.click(R.id.noFilterTab);
        // An uppercase query still matches the second person, so the search does not depend on
        // case.
        search("BEN");
        assertEquals(List.of("Ben Watch"), names());
        // Clearing the query restores both rows so row() can find the person to mark.
        search("");

        markBenPresentAndTapSave("Relieved Ann at noon");
        Spinner location = saveDialog().findViewById(R.id.locationSaveSelect);
        Spinner shift = saveDialog().findViewById(R.id.shiftSaveSelect);
        assertEquals(3, location.getCount()); // none selected, Gate A, Lobby (not the inactive Old annex)
        choose(location, "Lobby");
        choose(shift, "Night");
        host.settle();
        saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Waits up to ten settles for the stub to record the post before reading the first body.
        for (int i = 0; i < 10 && backend.headcounts().isEmpty(); i++) host.settle();

        Map<String, Object> body = (Map<String, Object>) backend.headcounts().get(0).get("body");
        // Both the chosen location and the chosen shift come through as id 2, and data holds only
        // the one person that was changed.
        assertEquals(2L, ((Number) body.get("location_prop")).longValue());
        assertEquals(2L, ((Number) body.get("shift_prop")).longValue());
        List<Object> data = (List<Object>) body.get("data");
        assertEquals(1, data.size());
        Map<String, Object> ben = (Map<String, Object>) data.get(0);
        assertEquals(2L, ((Number) ben.get("person")).longValue());
        assertEquals(true, ben.get("is_present"));
        // The OK checkbox comes through as condition 1, next to the note typed into the dialog.
        assertEquals(1L, ((Number) ben.get("condition")).longValue());
        assertEquals("Relieved Ann at noon", ben.get("notes"));

        // The list is loaded again from what the stub backend stored.
        for (int i = 0; i < 10 && !((TextView) row("Ben Watch").findViewById(R.id.locationName)).getText().toString().equals("Lobby"); i++) host.settle();
        // The reloaded row must show the same location, shift and note that were posted.
        assertEquals("Lobby", ((TextView) row("Ben Watch").findViewById(R.id.locationName)).getText().toString());
        assertEquals("Night", ((TextView) row("Ben Watch").findViewById(R.id.shiftName)).getText().toString());
        assertEquals("Relieved Ann at noon", ((TextView) row("Ben Watch").findViewById(R.id.personNote)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void onlyPresentPersonsAskForLocationAndShiftAndOkNeedsBoth() {
        open();
        // Ann marked absent: sent straight away, without location and shift.
        tapInRow("Ann Guard", R.id.personSw);
        tapInRow("Ann Guard", R.id.presentCb);
        // With only an absent person changed, the floating button posts at once with no save
        // dialog, and location_prop, shift_prop and condition are all null.
        host.click(R.id.personFloatingRefreshButton);
        for (int i = 0; i < 10 && backend.headcounts().isEmpty(); i++) host.settle();
        Map<String, Object> body = (Map<String, Object>) backend.headcounts().get(0).get("body");
        assertEquals(null, body.get("location_prop"));
        assertEquals(null, body.get("shift_prop"));
        Map<String, Object> ann = (Map<String, Object>) ((List<Object>) body.get("data")).get(0);
        assertEquals(1L, ((Number) ann.get("person")).longValue());
        assertEquals(false, ann.get("is_present"));
        assertEquals(null, ann.get("condition"));
        // Waits until the reloaded list shows both rows again before tapping in the second
        // person's row.
        for (int i = 0; i < 10 && names().size() < 2; i++) host.settle();

        markBenPresentAndTapSave("Back from break");
        // The positive button stays disabled with no choice made and still after only the
        // location, and turns on once the shift is chosen too.
        assertFalse(saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose(saveDialog().findViewById(R.id.locationSaveSelect), "Gate A");
        host.settle();
        assertFalse(saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose(saveDialog().findViewById(R.id.shiftSaveSelect), "Morning");
        host.settle();
        assertTrue(saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The negative button closes the dialog without posting, so the count stays at the single
        // earlier post.
        saveDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertEquals(1, backend.headcounts().size());
    }

    @Test
    public void anInactivePhoneGetsTheInactiveScreen() {
        launchToHome();
        // The device record is switched off only after home has loaded, so the head-count screen
        // is the one that meets it; a request to /personnel/headcount/ must also have been made.
        backend.device(REGISTERED_DEVICE).put("active", false);
        host.click(R.id.personnelHeadCountLayout);
        for (int i = 0; i < 10 && !(host.current() instanceof DeviceInactiveActivity); i++) host.settle();
        // host.show() supplies the current screen's description as the failure message.
        assertTrue(host.show(), host.current() instanceof DeviceInactiveActivity);
        assertTrue(backend.requests.stream().anyMatch(r -> r.path.equals("/personnel/headcount/")));
    }
}
