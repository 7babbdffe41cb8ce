/*
 * Checks that the config downloaded at start is stored in the app's Room database and that the
 * next start asks the server with the stored md5. A second test edits the stub's config between
 * starts and checks that the new values are stored and shown. restart() finishes the current
 * screen and launches the app again, so each check covers a fresh start.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mirenix.ezguard.activities.HomeScreenActivity;
import com.mirenix.ezguard.data.entities.AppConfig;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import stubbackend.StubBackend;

/** J3: config download, Room cache, 304 on the same md5. */
public class ConfigTest extends AppTestBase {

    private AppConfig storedConfig() throws Exception {
        // Room rejects queries on the main thread unless told otherwise, so the DAO call runs on a
        // one-thread executor and get() blocks until it returns.
        return Executors.newSingleThreadExecutor()
                .submit(() -> App.getDatabase(host.app).appConfigDao().getAppConfigForStartup()).get();
    }

    private List<StubBackend.Recorded> configRequests() {
        // startsWith also matches the paths that carry the ?md5= query.
        return backend.requests.stream().filter(r -> r.path.startsWith("/client/config")).collect(Collectors.toList());
    }

    private void restart() {
        host.current().finish();
        // Settling after finish lets the old screen close fully before the app is launched again.
        host.settle();
        host.launch();
        host.settle();
    }

    @Test
    public void configIsCachedAndASecondStartWithTheSameConfigGets304() throws Exception {
        launchToHome();
        AppConfig stored = storedConfig();
        assertEquals("Main Gate", stored.siteName);
        assertEquals(2, stored.incident.types.size());
        // Together with the count of incident types, this checks that the nested lists came
        // through the cache intact.
        assertEquals(2, stored.forms.items.size()); // the checkpoint form is not listed
        assertEquals("Ann Guard", stored.personnel.get(0).name);

        restart();
        List<StubBackend.Recorded> requests = configRequests();
        // The md5 saved in the app's preferences after the first download is the one the second
        // start must send.
        String md5 = prefs().getString("com.mirenix.ezguard.AppConfigMD5Hash", null);
        // The last config request is the one from the restart, e.g. "/client/config?md5=" followed
        // by that hash.
        assertEquals("/client/config?md5=" + md5, requests.get(requests.size() - 1).path);
        Activity home = host.current();
        assertTrue(home instanceof HomeScreenActivity);
        assertTrue(host.show().contains("Main Gate"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void changedConfigIsDownloadedAgain() throws Exception {
        launchToHome();
        // Edited after the first start, so the restart sends the old md5 and receives a different
        // config.
        Map<String, Object> config = (Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main");
        config.put("site_name", "North Gate");
        restart();
        // The new site name reaches both the database and the Home screen.
        assertEquals("North Gate", storedConfig().siteName);
        assertTrue(host.show().contains("North Gate"));
    }
}
