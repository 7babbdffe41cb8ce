/*
 * Checks the contacts screen opened from Home's drawer. Contacts are grouped as the config
 * defines, with the emergency group first, and a tapped contact is handed to the dialer as a tel:
 * uri. Intents that leave the app are collected in host.external, and lastExternal() reads the
 * newest one. A second test adds a group and a contact to the stub config before launch. It then
 * empties the contacts and fetches the config again from Home's menu, after which the screen must
 * show its empty label.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J16: the contacts of the config, by group with the emergency ones first, and the dialer. */
public class ContactsTest extends DrawerTestBase {

    private Intent lastExternal() {
        // Fails with an index error if no intent has left the app yet.
        return host.external.get(host.external.size() - 1);
    }

    @Test
    public void contactsFromTheDrawerDialTheTappedEntry() {
        launchToHome();
        host.click(R.id.contactsLayout);
        String screen = host.show();
        // Each group row is followed by its contact count, and the emergency group comes first.
        assertTrue(screen, screen.startsWith("ContactsGroupsListActivity: Emergency contacts | (1) | Supervisors | (2)"));
        tapRow("Supervisors");
        tapRow("Night supervisor");
        assertEquals(Intent.ACTION_VIEW, lastExternal().getAction());
        // The contact's phone number goes out as a tel: uri in an ACTION_VIEW intent.
        assertEquals("tel:+15550101", lastExternal().getDataString());
        tapRow("Emergency contacts");
        tapRow("Control room");
        assertEquals("tel:+15550100", lastExternal().getDataString());
        // Only the two contact taps left the app; tapping group rows sent nothing.
        assertEquals(2, host.external.size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void groupsFollowTheConfigAndNoContactsShowsTheEmptyLabel() {
        // Group 2 "Maintenance" and its contact are added before launch, so the first config
        // download already has them.
        Map<String, Object> config = (Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main");
        ((List<Object>) config.get("contacts_groups")).add(Map.of("id", 2L, "name", "Maintenance"));
        ((List<Object>) config.get("contacts")).add(Map.of("name", "Electrician", "phone_number", "+15550102", "group", 2L, "for_emergency", false, "order", 0L));
        launchToHome();
        host.click(R.id.contactsLayout);
        // Open and close the groups in turn, as a user browsing them does.
        for (String group : new String[]{"Emergency contacts", "Maintenance", "Emergency contacts", "Supervisors", "Maintenance", "Supervisors", "Maintenance"})
            tapRow(group);
        String screen = host.show();
        // After the seven taps, Emergency was opened and closed, Supervisors opened and closed,
        // and Maintenance opened three times and closed twice. Only Maintenance is open, showing
        // Electrician.
        assertTrue(screen, screen.contains("Emergency contacts | (1) | Supervisors | (2) | Maintenance | (1) | Electrician | +15550102"));
        tapRow("Electrician");
        assertEquals("tel:+15550102", lastExternal().getDataString());
        // Back returns to Home, whose toolbar menu carries the refresh action.
        host.current().onBackPressed();
        host.settle();

        // A config without contacts, fetched again from Home's menu.
        config.put("contacts", new java.util.ArrayList<>());
        config.put("contacts_groups", new java.util.ArrayList<>());
        ((androidx.appcompat.widget.Toolbar) host.current().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh_config, 0);
        host.settle();
        // The refresh may pass through other screens, so this settles up to five more times until
        // Home is current again.
        for (int i = 0; i < 5 && !(host.current() instanceof com.mirenix.ezguard.activities.HomeScreenActivity); i++) host.settle();
        host.click(R.id.contactsLayout);
        // With no contacts in the config, the contacts screen shows its empty label.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.noContactsFound).getVisibility());
    }
}
