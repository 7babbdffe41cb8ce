package com.zalbenex.ezguard_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenix.ezguard.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The older version's screens, started as the host starts them: a phone with its device id, the
 * permissions the older app held, and the server address in the BackUpUrl setting (the stub backend).
 */
public abstract class OlderScreensTestBase extends AppTestBase {

    @Before
    public void olderPhone() {
        host.grantPermissions();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setDeviceId(REGISTERED_DEVICE);
        defaultPrefs().edit().putString("BackUpUrl", backend.rootUrl() + "/").commit();
    }

    protected SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    /** What the older main screen kept from the server: the phone's record and its site, as the stub backend answers. */
    protected void olderMainCached() throws Exception {
        String phone = post("phone/?deviceid=" + REGISTERED_DEVICE);
        int site = new JSONObject(phone).getJSONArray("results").getJSONObject(0).getInt("site");
        defaultPrefs().edit().putString("PhoneInformationData", phone)
                .putString("SiteInfoData", post("get_site_info/?site_id=" + site + "&IMEI=" + REGISTERED_DEVICE)).commit();
    }

    private String post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.rootUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("appRequest=".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The company's incident types and priorities, as the older main screen handed them on (from the served config). */
    @SuppressWarnings("unchecked")
    protected String companyData() throws Exception {
        Map<String, Object> config = (Map<String, Object>) ((Map<String, Object>) backend.data().get("configs")).get("main");
        Map<String, Object> incident = (Map<String, Object>) config.get("incident");
        JSONObject company = new JSONObject().put("id", 1).put("name", config.get("company_name"))
                .put("incident_types", new JSONArray((List<Object>) incident.get("types")))
                .put("incident_priorities", new JSONArray((List<Object>) incident.get("priorities")));
        return new JSONObject().put("count", 1).put("results", new JSONArray().put(company)).toString();
    }

    /** Starts an older screen as the host does, with the extras its code reads. */
    protected Activity start(Class<? extends Activity> screen, Intent extras) {
        Activity a = host.start(new Intent(host.app, screen).putExtras(extras), 1);
        host.settle();
        return a;
    }

    /** The user taps the button (or list entry) with this text in the dialog shown last. */
    protected void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null && choose(((AlertDialog) d).getListView(), text)) return;
        View v = find(d.getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no \"" + text + "\" in " + dialogTexts());
        v.performClick();
        host.settle();
    }

    /** The user picks the list entry with this text; false if the list has none. */
    protected boolean choose(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                if (list instanceof AbsListView) ((AbsListView) list).setItemChecked(i, true);
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                host.settle();
                return true;
            }
        }
        return false;
    }

    /** The list of the option screen (its title above it). */
    protected static ListView listOf(Activity a) {
        return (ListView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    /** The user draws a stroke on the view, or holds it for the given time (a stroke of one point). */
    protected void touch(View v, long holdMillis, float[]... points) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        Thread.sleep(holdMillis);
        float[] last = points[points.length - 1];
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
        host.settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
