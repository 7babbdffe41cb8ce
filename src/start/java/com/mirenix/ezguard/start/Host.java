// The host's part of a run under Robolectric: phone settings, granting permissions, starting the
// activities that the app starts, handing results back, answering other apps (a scanner, a camera)
// and showing each screen that the app reaches (class, visible texts and a PNG).
package com.mirenix.ezguard.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.activities.LauncherActivity;
import com.mirenix.ezguard.services.AttachedDocumentSyncService;
import com.mirenix.ezguard.services.ReportsQueueService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Host {
    /** An activity the host started for the app, with the one that asked for it. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Deque<Entry> stack = new ArrayDeque<>();
    /** Intents for activities of other apps (scanner, camera, dialer...), answered by other apps. */
    public final List<Intent> external = new ArrayList<>();
    /** Answers that other apps give, by target class name or action: intent → result data, or null to cancel. */
    public final Map<String, Function<Intent, Intent>> otherApps = new java.util.HashMap<>();
    public final List<String> shownLog = new ArrayList<>();
    /** The system's permission dialog that the app opened and the user has not answered yet. */
    private ShadowActivity.IntentForResult permissionDialog;
    private final Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private final java.util.Set<String> bound = new java.util.HashSet<>();
    private int startId;
    private final File screens;
    private int shot;

    public Host(File screens) {
        this.screens = screens;
        if (screens != null) screens.mkdirs();
        separateBinds();
        // View animations advance as a device draws frames; Robolectric's own runner never ends a
        // set of endless animations (Home's unsent-reports label), so let them wait for drawing.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        bindable(ReportsQueueService.class);
        bindable(AttachedDocumentSyncService.class);
        // The phone plays any sound the app hands its media player (a scanner's beep, say).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Device settings as a phone has them: automatic time and zone, airplane mode off, location and mobile data on. */
    public void phoneSettings() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.AUTO_TIME_ZONE, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDataEnabled(true);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        connectivity(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The system keeps the last connectivity broadcast (sticky) and hands it to each receiver that
     * a screen registers after it, once the registering code has returned (Robolectric's own sticky
     * broadcasts reach the receiver inside registerReceiver, before an activity has its views).
     * Services are left out: the host makes a stopped bound service again at once, to have its
     * binder ready, where a phone makes it only at the next bind.
     */
    private Intent connectivity;
    private final java.util.Set<android.content.BroadcastReceiver> handedConnectivity =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private void connectivity(Intent intent) {
        connectivity = intent;
        handedConnectivity.clear();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.matchAction(intent.getAction())) handedConnectivity.add(w.broadcastReceiver);
        }
        app.sendBroadcast(intent);
    }

    private boolean handOnConnectivity() {
        if (connectivity == null) return false;
        List<org.robolectric.shadows.ShadowApplication.Wrapper> registered = shadowOf(app).getRegisteredReceivers();
        // A receiver registered again gets it again.
        handedConnectivity.removeIf(r -> registered.stream().noneMatch(w -> w.broadcastReceiver == r));
        java.util.Set<android.content.Context> screens = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (Entry e : stack) screens.add(e.controller.get().getBaseContext());
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : registered) {
            if (screens.contains(w.context) && w.intentFilter.matchAction(connectivity.getAction())
                    && handedConnectivity.add(w.broadcastReceiver)) {
                w.broadcastReceiver.onReceive(w.context, connectivity);
                return true;
            }
        }
        return false;
    }

    /**
     * A phone makes the surface of each SurfaceView while its screen shows, telling the holder's
     * callbacks that it was created and sized, and destroys it when the screen hides.
     */
    private final Map<android.view.SurfaceHolder, Activity> surfaces = new java.util.IdentityHashMap<>();

    private boolean showSurfaces() {
        Activity shown = current() == null || current().isFinishing() ? null : current();
        for (android.view.SurfaceHolder holder : new ArrayList<>(surfaces.keySet())) {
            if (surfaces.get(holder) == shown) continue;
            surfaces.remove(holder);
            for (android.view.SurfaceHolder.Callback c : callbacks(holder)) c.surfaceDestroyed(holder);
            return true;
        }
        List<View> views = new ArrayList<>();
        if (shown != null) collectSurfaces(shown.getWindow().getDecorView(), views);
        for (View v : views) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) v).getHolder();
            if (surfaces.put(holder, shown) != null) continue;
            for (android.view.SurfaceHolder.Callback c : callbacks(holder)) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, android.graphics.PixelFormat.RGBX_8888, v.getWidth(), v.getHeight());
            }
            return true;
        }
        return false;
    }

    private static List<android.view.SurfaceHolder.Callback> callbacks(android.view.SurfaceHolder holder) {
        return new ArrayList<>(((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks());
    }

    private static void collectSurfaces(View v, List<View> out) {
        if (v instanceof android.view.SurfaceView) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSurfaces(((ViewGroup) v).getChildAt(i), out);
    }

    /** The user allows every permission that the app asks for. */
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Helpers.requiredPermissions);
    }

    public void denyPermission(String permission) {
        shadowOf(app).denyPermissions(permission);
    }

    /** The launcher icon: LauncherActivity with MAIN/LAUNCHER. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        return start(intent, -1);
    }

    public Activity current() {
        Entry top = stack.peek();
        return top == null ? null : top.controller.get();
    }

    /** Starts an activity as the system would, pausing the one below it. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, int requestCode) {
        Entry below = stack.peek();
        if (below != null && !below.controller.get().isFinishing()) below.controller.pause();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // The first screen of the app's task is its root; later ones open above it.
        shadowOf(c.get()).setIsTaskRoot(below == null);
        stack.push(new Entry(c, intent, requestCode));
        c.setup();
        if (below != null && !below.controller.get().isFinishing()) below.controller.stop();
        return c.get();
    }

    /**
     * Runs the main looper and lets background work (network, database) finish, starting what the
     * app starts and closing what it finishes, until nothing changes for quietMillis.
     */
    public void settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = step();
            if (changed) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince >= quietMillis) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void settle() {
        settle(1500, 20000);
    }

    /** Runs the app's service as the system does: one instance per class, created on first use. */
    @SuppressWarnings("unchecked")
    public ServiceController<? extends Service> service(String className) {
        return services.computeIfAbsent(className, n -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(n)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The app's process ends: every service still running is destroyed, so its worker threads stop. */
    public void end() {
        for (ServiceController<? extends Service> c : services.values()) c.destroy();
        services.clear();
    }

    /** Bound services hand their binder to the app's connection, as the system does. */
    private void bindable(Class<? extends Service> cls) {
        bound.add(cls.getName());
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                service(cls.getName()).get().onBind(intent));
    }

    /** The intents the app bound services with: Robolectric lists each bindService among the started services too. */
    private final java.util.Set<Intent> binds = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The service class that each of the app's connections was bound to. */
    private final Map<android.content.ServiceConnection, String> boundTo = new java.util.IdentityHashMap<>();

    /** Notes which started-service entries come from a bindService call, so that a bind starts nothing, as on a phone. */
    @SuppressWarnings("unchecked")
    private void separateBinds() {
        try {
            Object instrumentation = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
            java.lang.reflect.Field f = org.robolectric.shadows.ShadowInstrumentation.class.getDeclaredField("startedServices");
            f.setAccessible(true);
            f.set(instrumentation, new ArrayList<Intent.FilterComparison>((List<Intent.FilterComparison>) f.get(instrumentation)) {
                @Override
                public boolean add(Intent.FilterComparison started) {
                    for (StackTraceElement e : Thread.currentThread().getStackTrace())
                        if (e.getMethodName().equals("bindService")) binds.add(started.getIntent());
                    if (binds.contains(started.getIntent()) && started.getIntent().getComponent() != null) {
                        // bindService lists the connection just before it lists the intent.
                        List<android.content.ServiceConnection> held = shadowOf(app).getBoundServiceConnections();
                        if (!held.isEmpty()) boundTo.put(held.get(held.size() - 1), started.getIntent().getComponent().getClassName());
                    }
                    return super.add(started);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean step() {
        if (handOnConnectivity() || showSurfaces()) return true;
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && started.getComponent() != null && !binds.remove(started)) {
            service(started.getComponent().getClassName()).withIntent(started).startCommand(0, ++startId);
            return true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : services.entrySet()) {
            // A service that stopped itself ends once no connection holds it; the next bind gets a new one.
            boolean held = bound.contains(e.getKey()) && shadowOf(app).getBoundServiceConnections().stream()
                    .anyMatch(c -> e.getKey().equals(boundTo.get(c)));
            if (shadowOf(e.getValue().get()).isStoppedBySelf() && !held) {
                services.remove(e.getKey()).destroy();
                if (bound.contains(e.getKey())) bindable(e.getValue().get().getClass());
                return true;
            }
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        if (stopped != null && stopped.getComponent() != null) {
            ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
            if (c != null) c.destroy();
            return true;
        }
        ShadowActivity.IntentForResult next = current() == null ? null : shadowOf(current()).getNextStartedActivityForResult();
        if (next != null) {
            Intent intent = next.intent;
            String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (cls != null && (cls.startsWith("com.mirenix.ezguard.") || cls.startsWith("com.zalbenex."))) {
                start(intent, next.requestCode);
            } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                permissionDialog = next;
            } else {
                external.add(intent);
                Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? chosen(intent) : intent;
                Function<Intent, Intent> app = otherApps.get(cls != null ? cls : target.getAction());
                if (app != null && current() != null) {
                    // The other app's screen covers the app's one, which gets the result as it comes back.
                    Entry top = stack.peek();
                    top.controller.pause().stop();
                    Intent data = app.apply(target);
                    top.controller.restart();
                    shadowOf(current()).receiveResult(intent, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                    top.controller.resume();
                }
            }
            return true;
        }
        Entry top = stack.peek();
        if (top != null && top.controller.get().isFinishing()) {
            stack.pop();
            Activity done = top.controller.get();
            top.controller.pause().stop().destroy();
            Entry below = stack.peek();
            if (below != null && !below.controller.get().isFinishing()) {
                if (top.requestCode >= 0) {
                    ShadowActivity s = shadowOf(done);
                    shadowOf(below.controller.get()).receiveResult(top.intent, s.getResultCode(), s.getResultIntent());
                }
                below.controller.restart().resume();
            }
            return true;
        }
        return false;
    }

    /** In the system's chooser the user taps the offered app whose intent has this action (else the first one). */
    public String chooserPick;
    private int galleryItems;

    private Intent chosen(Intent chooser) {
        List<Intent> offered = new ArrayList<>();
        offered.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        android.os.Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (more != null) for (android.os.Parcelable p : more) offered.add((Intent) p);
        for (Intent i : offered) if (i.getAction().equals(chooserPick)) return i;
        return offered.get(0);
    }

    /**
     * The phone's camera and gallery apps: the camera writes a small JPEG or MP4 to EXTRA_OUTPUT and
     * returns no data; the gallery hands back a file uri of a picture or video it holds.
     */
    public void cameraAndGallery() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ComponentName gallery = new ComponentName("com.android.gallery", "com.android.gallery.Pick");
        pm.addActivityIfNotPresent(camera);
        pm.addActivityIfNotPresent(gallery);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addAction(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        pm.addIntentFilterForActivity(camera, capture);
        android.content.IntentFilter pick = new android.content.IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        pm.addIntentFilterForActivity(gallery, pick);
        otherApps.put(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, i -> write(i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), jpeg()));
        otherApps.put(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, i -> write(i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), mp4()));
        otherApps.put(Intent.ACTION_PICK, i -> {
            boolean video = String.valueOf(i.getData()).contains("/video/");
            File f = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM),
                    "gallery-" + (++galleryItems) + (video ? ".mp4" : ".jpg"));
            f.getParentFile().mkdirs();
            write(android.net.Uri.fromFile(f), video ? mp4() : jpeg());
            return new Intent().setData(android.net.Uri.fromFile(f));
        });
    }

    private Intent write(android.net.Uri uri, byte[] bytes) {
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Intent();
    }

    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2E7D32);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** An MP4 file type box: a short file of the type a camera writes. */
    private static byte[] mp4() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** The camera of the app's own scanner screen sees a barcode with this text: zxing's decoder hands it on. */
    public void scannerSees(String text) {
        com.journeyapps.barcodescanner.BarcodeView view = ((com.journeyapps.barcodescanner.DecoratedBarcodeView)
                current().findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner)).getBarcodeView();
        try {
            java.lang.reflect.Field callback = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
            callback.setAccessible(true);
            ((com.journeyapps.barcodescanner.BarcodeCallback) callback.get(view)).barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                    new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** The phone's network goes up or down: the connectivity state, then the system's broadcast. */
    public void network(boolean up) {
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                up ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, up));
        connectivity(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** Time passes on the phone's clock (delayed work falls due), then the app settles. */
    public void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    /** A push arrives: the messaging service gets it on its own worker thread, as Firebase hands it on. */
    public void push(Map<String, String> data) {
        com.google.firebase.messaging.RemoteMessage message =
                new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build();
        onMessagingThread(s -> s.onMessageReceived(message));
    }

    /** Firebase hands the app a new push token. */
    public void newPushToken(String token) {
        onMessagingThread(s -> s.onNewToken(token));
    }

    private void onMessagingThread(java.util.function.Consumer<com.google.firebase.messaging.FirebaseMessagingService> call) {
        com.google.firebase.messaging.FirebaseMessagingService s = (com.google.firebase.messaging.FirebaseMessagingService)
                service("com.mirenix.ezguard.services.PushMessagingService").get();
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            worker.submit(() -> call.accept(s)).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            worker.shutdown();
        }
        settle();
    }

    /** The user taps a notification: the system sends its PendingIntent. */
    public Activity tapNotification(android.app.Notification n) {
        start(shadowOf(n.contentIntent).getSavedIntent(), -1);
        settle();
        return current();
    }

    /** Clicks a view of the current screen by id, as the user's tap would. */
    public void click(int id) {
        View v = current().findViewById(id);
        if (v == null) throw new IllegalStateException("no view " + id + " on " + current().getClass().getSimpleName());
        v.performClick();
        settle();
    }

    /** Taps the visible view that shows the given text, as the user would. */
    public void tap(String text) {
        View v = findByText(current().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no \"" + text + "\" on " + current().getClass().getSimpleName());
        v.performClick();
        settle();
    }

    /** Taps the row of the current screen's list that shows the given text, as the user would. */
    public void tapRow(String text) {
        View row = findByText(current().getWindow().getDecorView(), text);
        if (row == null) throw new IllegalStateException("no row \"" + text + "\" on " + current().getClass().getSimpleName());
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private static View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The system's location provider reports a fix, as a GPS or network provider delivers it (time stamped now). */
    public void deliverLocation(String provider, double latitude, double longitude, float accuracy) {
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix(provider, latitude, longitude, accuracy));
        settle(200, 2000);
    }

    /** The fix that a provider already holds, as after an earlier run of another app (time stamped now). */
    public void knownLocation(String provider, double latitude, double longitude, float accuracy) {
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setLastKnownLocation(provider, fix(provider, latitude, longitude, accuracy));
    }

    private static android.location.Location fix(String provider, double latitude, double longitude, float accuracy) {
        android.location.Location fix = new android.location.Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The user holds a view of the current screen down for millis (the app's timers run for real), then lifts the finger. */
    public void hold(int id, long millis) {
        View v = current().findViewById(id);
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle(500, 5000);
    }

    /** Answers the system's permission dialog that the current screen opened, as the system delivers it. */
    public void answerPermissionDialog(boolean allow) {
        Activity a = current();
        if (permissionDialog == null) throw new IllegalStateException("no permission dialog on " + a.getClass().getSimpleName());
        String[] names = permissionDialog.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) shadowOf(app).grantPermissions(names[i]);
            results[i] = app.checkSelfPermission(names[i]);
            // After a denial, Android asks the app to explain before it asks again.
            if (results[i] != android.content.pm.PackageManager.PERMISSION_GRANTED)
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], true);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        int requestCode = permissionDialog.requestCode;
        permissionDialog = null;
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
        settle();
    }

    /** Prints the current screen (class and visible texts) and writes its PNG. */
    public String show() {
        Activity a = current();
        if (a == null) return "(no screen)";
        List<String> texts = new ArrayList<>();
        View root = a.getWindow().getDecorView();
        collectTexts(root, texts);
        String line = a.getClass().getSimpleName() + ": " + String.join(" | ", texts);
        shownLog.add(line);
        System.out.println("SCREEN " + line);
        if (screens != null) {
            try {
                int w = 480, h = 800;
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                File f = new File(screens, String.format(java.util.Locale.ROOT, "%02d-%s.png", ++shot, a.getClass().getSimpleName()));
                try (FileOutputStream out = new FileOutputStream(f)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  picture: " + f.getPath());
            } catch (IOException | RuntimeException e) {
                System.out.println("  (no picture: " + e + ")");
            }
        }
        return line;
    }

    public static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
