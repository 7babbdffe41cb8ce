/*
 * Checks the home dashboard against the stub backend's served config: names, logo, company name,
 * unsent-reports label, drawer entry and toolbar menu items. One test edits the served config
 * before launch and checks that the update item appears and the head-count entry goes away. Others
 * check that back asks first instead of finishing and that the refresh item sends exactly one more
 * config request.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.mirenix.ezguard.activities.HomeScreenActivity;

import org.junit.Test;

import java.util.Map;

/** J4: the home dashboard. */
public class HomeTest extends AppTestBase {

    /** The menu of the home screen's own toolbar. */
    private static Menu menu(HomeScreenActivity home) {
        // Reads the menu straight from the activity's own toolbar view by id.
        return ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void homeShowsTheServedNamesCounterAndDrawerEntries() {
        HomeScreenActivity home = launchToHome();
        String screen = host.show();
        assertTrue(screen, screen.contains("Phone 1") && screen.contains("Main Gate"));
        // The phone's sticky connectivity broadcast brings the served logo without a network change.
        assertNotNull(((android.widget.ImageView) home.findViewById(R.id.clientLogoImg)).getDrawable());
        assertEquals("Acme Security", ((TextView) home.findViewById(R.id.drawerCompanyName)).getText().toString());
        assertEquals(host.app.getString(R.string.no_unsent_reports),
                ((TextView) home.findViewById(R.id.unsentReportsLabel)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.personnelHeadCountLayout).getVisibility());
        Menu menu = menu(home);
        assertTrue(menu.findItem(R.id.action_refresh_config).isVisible());
        // With the unchanged config the update item stays hidden while the refresh item shows.
        assertFalse(menu.findItem(R.id.updateAvailable).isVisible());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void newerServedVersionShowsTheUpdateNoticeAndHeadCountFollowsConfig() {
        // The nested config maps are edited in place before launchToHome(), so the launch reads
        // the raised android version_code and the disabled head-count flag.
        Map<String, Object> config = (Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main");
        ((Map<String, Object>) ((Map<String, Object>) config.get("latest_client_build")).get("android")).put("version_code", 6003000L);
        config.put("personnel_hc_available", false);
        HomeScreenActivity home = launchToHome();
        assertTrue(menu(home).findItem(R.id.updateAvailable).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.personnelHeadCountLayout).getVisibility());
    }

    @Test
    public void exitAsksFirst() {
        HomeScreenActivity home = launchToHome();
        home.onBackPressed();
        // Settling with the longer settle(200, 2000) gives any delayed finish time to happen
        // before isFinishing() is checked, and a dialog must be showing instead.
        host.settle(200, 2000);
        assertFalse(home.isFinishing());
        assertFalse(dialogTexts().isEmpty());
    }

    @Test
    public void refreshConfigFetchesItAgain() {
        HomeScreenActivity home = launchToHome();
        // Requests are counted before and after, so the check needs exactly one more config
        // request whatever the launch already fetched.
        long before = backend.requests.stream().filter(r -> r.path.startsWith("/client/config")).count();
        menu(home).performIdentifierAction(R.id.action_refresh_config, 0);
        host.settle();
        assertTrue(host.current() instanceof HomeScreenActivity);
        assertEquals(before + 1, backend.requests.stream().filter(r -> r.path.startsWith("/client/config")).count());
    }
}
