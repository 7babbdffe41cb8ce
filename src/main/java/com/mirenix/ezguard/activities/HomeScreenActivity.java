/*
 * Acts as the app's home screen. It reads an AppConfig parceled into the launch intent and builds
 * the toolbar, a navigation drawer with unread and waiting counters, and feature buttons that open
 * their activity only when the config enables them. Two broadcast receivers keep the screen
 * current: a system connectivity receiver switches online and offline mode, and an in-process
 * receiver updates counts and the pending-reports label or, on locale change, authentication
 * failure or an inactive device, recreates the screen or restarts into another activity. The panic
 * button starts a hold-to-trigger AsyncTask. Receivers and services started in onCreate are
 * stopped in onDestroy.
 */
package com.mirenix.ezguard.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.ReportQueuingManager;
import com.mirenix.ezguard.data.entities.AppConfig;
import com.mirenix.ezguard.data.entities.ReportMyLocation;
import com.mirenix.ezguard.services.AttachedDocumentSyncService;
import com.mirenix.ezguard.services.LocationService;
import com.mirenix.ezguard.services.ServiceControl;
import com.mirenix.ezguard.utils.BadgeDrawerArrowDrawable;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.FlashlightProvider;
import com.mirenix.ezguard.utils.LocaleUtils;

import io.sentry.core.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Keeps one AppConfig for its whole lifetime, and most listeners read feature flags, lists and
 * intervals from it rather than querying again.
 */
public class HomeScreenActivity extends EnvValidationWrapperActivity {

    /**
     * Registered with registerReceiver for connectivity changes in onCreate. onDestroy sets it to
     * null once unregistered, so its null check skips an already removed receiver.
     */
    public BroadcastReceiver homeScreenReceiver;

    /**
     * Unparceled from the "appConfig" extra. The click handlers and both static AsyncTasks
     * (through their weak activity reference) read it without null checks.
     */
    private AppConfig appConfig;
    private ActionBarDrawerToggle toggle;
    private TextView messageBadge;
    private TextView notificationsBadge;
    private TextView taskBadge;
    /**
     * Replaces the drawer toggle's arrow icon and shows sumOfNewItems as a badge, disabled
     * whenever the total is zero.
     */
    private BadgeDrawerArrowDrawable badgeDrawable;
    /**
     * Blinks while the my-location service runs; see setMyLocationButtonState.
     */
    RelativeLayout myLocationButton;

    /**
     * Self reference set in onCreate, used by anonymous listeners as a Context and by
     * resetPanicModeBtn.
     */
    protected HomeScreenActivity activity;

    /**
     * Private preferences file that holds the offline-mode flag, the current my-location session
     * id and the latest known version code.
     */
    public SharedPreferences sharedPref;

    /**
     * Volatile because the panic AsyncTask reads panicHeld on its worker thread while the touch
     * listener writes it on the UI thread.
     */
    protected volatile ProgressBar panicProgressBar;
    protected volatile boolean panicHeld = false;

    /**
     * Set just before recreate() on a locale change, so that onDestroy of the old instance leaves
     * the my-location service running across the recreation.
     */
    private boolean localeChangeReceived = false;

    /**
     * newMsg counts unread broadcast messages, and assignedItems and nonAssignedItems count data
     * items. sumOfNewItems is their total, recomputed after each count broadcast and drawn on the
     * drawer icon.
     */
    private int newMsg = 0, assignedItems = 0, nonAssignedItems = 0, sumOfNewItems = 0;

    private ReportQueuingManager reportQueuingManager;

    /**
     * Stays null until onCreateOptionsMenu runs. The receivers and updateUnsentReportsUi can fire
     * earlier, so every use checks it first.
     */
    private Menu optionsMenu;

    /**
     * Registered through LocalBroadcastManager, so it only gets broadcasts sent inside this
     * process.
     */
    public BroadcastReceiver localHomeScreenReceiver;

    private NavigationView navigationView; // Drawer

    /**
     * Wraps the base context with LocaleUtils before any layout is inflated, so resources resolve
     * in the selected locale. A LOCALE_CHANGE broadcast calls recreate(), which runs this again.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleUtils.onAttach(context));
    }

    /**
     * Runs in this order: read config and extras, wire the views and drawer counters, register
     * both receivers, attach button actions, then evaluate the report queue and show the
     * assigned-items snackbar.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        //Start Location Service if enabled
        if(DeviceInfo.locationEnabledInConfig(this.getApplicationContext())) {
            // LocationService starts only when the config enables location and at least one of the
            // fine or coarse permissions is already granted. Otherwise it is skipped and no
            // permission prompt is shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent locationServiceIntent = new Intent(this.getApplicationContext(), LocationService.class);
                this.startService(locationServiceIntent);
            }
        }

        // The launch intent must carry extras with an "appConfig" parcelable, because everything
        // below dereferences appConfig directly.
        final Bundle bundle = getIntent().getExtras();
        appConfig = bundle.getParcelable("appConfig");

        // set top toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The built-in title is blanked because the custom toolbar_title and toolbar_subtitle
        // views show the phone and site names.
        getSupportActionBar().setTitle("");

        // set drawer and the amount of new items button
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState aligns the toggle icon with the drawer's current open state before the default
        // arrow is swapped for the badge drawable.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        badgeDrawable = new BadgeDrawerArrowDrawable(getSupportActionBar().getThemedContext());
        toggle.setDrawerArrowDrawable(badgeDrawable);

        // set drawer items
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNestedScrollingEnabled(false);
        // The first header view holds the company and site name labels.
        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        TextView companyName = headerLayout.findViewById(R.id.drawerCompanyName);
        companyName.setText(appConfig.companyName);
        TextView siteName = headerLayout.findViewById(R.id.drawerSiteName);
        siteName.setText(appConfig.siteName);
        messageBadge = findViewById(R.id.messagesBadgeLabel);
        notificationsBadge = findViewById(R.id.notificationsBadgeLabel);
        taskBadge = findViewById(R.id.assignmentsBadgeLabel);


        // Document sync also runs again each time connectivity comes back, in the connectivity
        // receiver.
        syncAttachedDocuments();

        myLocationButton = findViewById(R.id.myLocationBtn);

        // Same file name as the rest of the app's base preferences, so values written here are
        // visible to other components reading that file.
        sharedPref = this.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE);

        activity = this;

        panicProgressBar = findViewById(R.id.panicStartPB);

        LinearLayout panicHoldLayout = findViewById(R.id.panicHoldLayout);

        // set info header
        ((TextView) findViewById(R.id.toolbar_title)).setText(appConfig.phoneName);
        ((TextView) findViewById(R.id.toolbar_subtitle)).setText(appConfig.siteName);
        ((TextView) findViewById(R.id.versionLabel)).setText(Helpers.getAppVersion());

        // set unsent reports ui
        int pendingReports = bundle.getInt("pendingReportsCount", -1);
        // The extra defaults to -1 when missing. updateUnsentReportsUi ignores negative counts and
        // leaves the label as inflated.
        updateUnsentReportsUi(pendingReports);

        // configure drawer
        newMsg = bundle.getInt("unreadMessagesCount", 0);
        // Initial total: 2 unread messages, 1 assigned item and 0 non-assigned items give
        // sumOfNewItems 3, and the drawer icon shows "3".
        assignedItems = appConfig.activeAssignedItems;
        nonAssignedItems = appConfig.unreadNonAssignedItems;
        sumOfNewItems = newMsg + assignedItems + nonAssignedItems;

        // Same rule as initializeBadgeCountDrawer, which is also called just below with the same
        // result.
        if (sumOfNewItems == 0) {
            badgeDrawable.setEnabled(false);
        } else {
            badgeDrawable.setEnabled(true);
            badgeDrawable.setText(String.valueOf(sumOfNewItems));
        }

        initializeCountDrawer();
        initializeBadgeCountDrawer();

        // Initialize Report Queuing Manager
        reportQueuingManager = new ReportQueuingManager(this.getApplicationContext());

        // set progressbar design and register broadcast receiver
        final ProgressBar reportsQueueProgressBar = findViewById(R.id.reportsQueuePB);

        // set home screen receiver
        IntentFilter connectivityFilter = new IntentFilter();
        // CONNECTIVITY_ACTION has the same value as the literal compared inside onReceive. Because
        // it is a sticky broadcast, the current state is delivered right at registration, so the
        // online or offline UI is set once immediately.
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Maps the action to an event code and handles only code 0 (connectivity change). The
        // network state decides the offline flag, the banner visibility, the refresh menu item and
        // the queue progress bar.
        homeScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an action is ignored before the string switch, which would
                // otherwise throw on null.
                if(intent.getAction() == null) return;

                // Any action other than this literal leaves event at -1, which no case matches, so
                // nothing happens.
                final String networkStateChange = "android.net.conn.CONNECTIVITY_CHANGE";
                int event = -1;

                switch (intent.getAction()) {
                    case networkStateChange:
                        event = 0;
                        break;
                    default:
                        break;
                }

                switch (event) {
                    case 0:
                        boolean networkAvailable = DeviceInfo.isNetworkAvailable(getApplicationContext(), true);

                        // commit() writes synchronously, so the offline flag is stored before
                        // Helpers and the queue react to the change.
                        sharedPref.edit().putBoolean("com.mirenix.ezguard.OfflineMode", !networkAvailable).commit();

                        RelativeLayout onlineMode = findViewById(R.id.onlineMode);
                        RelativeLayout offlineMode = findViewById(R.id.offlineMode);

                        // Offline: the offline banner replaces the online one, config refresh is
                        // disabled and the queue bar stops its indeterminate animation.
                        if (!networkAvailable) {
                            Helpers.setOfflineMode(getApplicationContext(), true);

                            onlineMode.setVisibility(View.INVISIBLE);
                            offlineMode.setVisibility(View.VISIBLE);

                            if(optionsMenu != null) {
                                optionsMenu.findItem(R.id.action_refresh_config).setEnabled(false);
                            }

                            reportsQueueProgressBar.setIndeterminate(false);
                        } else {
                            // Online: Wi-Fi is forced to the config's wifiEnabled state before
                            // offline mode is cleared.
                            Helpers.enforceWifiState(activity, appConfig.wifiEnabled);

                            Helpers.setOfflineMode(getApplicationContext(), false);

                            onlineMode.setVisibility(View.VISIBLE);
                            offlineMode.setVisibility(View.INVISIBLE);

                            if(optionsMenu != null) {
                                optionsMenu.findItem(R.id.action_refresh_config).setEnabled(true);
                            }

                            reportsQueueProgressBar.setBackgroundColor(getResources().getColor(R.color.colorMainPBOnline));

                            // Re-evaluating the queue on reconnect lets reports that piled up
                            // while offline be sent.
                            reportQueuingManager.evaluateQueue(null);

                            syncAttachedDocuments();
                        }
                        // The logo task runs on every connectivity broadcast, online or offline.
                        // HandleClientLogo prefers the locally cached file and skips downloading
                        // in offline mode.
                        if(appConfig.logos != null && (!TextUtils.isEmpty(appConfig.logos.logoUrl))) {
                            (new HandleClientLogo(activity)).execute();
                        }
                        break;
                }
            }
        };
        // Unregistered in onDestroy. If that were skipped, the receiver would keep a reference to
        // this activity.
        this.registerReceiver(homeScreenReceiver, connectivityFilter);

        // For local home screen receiver
        IntentFilter localBroadcastFilter = new IntentFilter();
        // Each action added here has a matching case in the string switch below. An action without
        // one stays at event -1 and is dropped.
        localBroadcastFilter.addAction("LOCALE_CHANGE");
        localBroadcastFilter.addAction("REPORT_QUEUE_STATUS_UPDATE");
        localBroadcastFilter.addAction("REQUEST_AUTH_FAILURE_OCCURRED");
        localBroadcastFilter.addAction("REQUEST_DEVICE_INACTIVE");
        localBroadcastFilter.addAction("NEW_BROADCAST_MESSAGE_RECEIVED");
        localBroadcastFilter.addAction("UNREAD_BROADCAST_MESSAGE_COUNT_CHANGED");
        localBroadcastFilter.addAction("ACTIVE_ASSIGNED_ITEMS_COUNT_CHANGED");
        localBroadcastFilter.addAction("STATUS_UPDATE_RECEIVED");
        localBroadcastFilter.addAction("ITEM_COUNTS_UPDATE");
        localBroadcastFilter.addAction("STATUS_UPDATE_OPENED");
        // Turns each in-process action into a local int code, then either handles it fully and
        // returns, or updates one or two counters and falls through to refresh the drawer badges.
        localHomeScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() == null) return;
                // Extras may be null. The counter cases check for that and return without touching
                // the badges.
                final Bundle b = intent.getExtras();

                // Local codes let a single int switch handle the events after the string switch
                // has mapped the action.
                final int
                        LOCALE_CHANGE = 0,
                        REPORT_QUEUE_STATUS_UPDATE = 1,
                        REQUEST_AUTH_FAILURE = 2,
                        REQUEST_DEVICE_INACTIVE = 3,
                        NEW_BROADCAST_MESSAGE = 4,
                        UNREAD_BROADCAST_COUNT_CHANGE = 5,
                        ASSIGNED_ITEMS_COUNT_CHANGE = 6,
                        NEW_ITEM_RECEIVED = 7,
                        ITEM_COUNTS_UPDATE = 8,
                        ITEM_STATUS_UPDATE = 9;

                int event = -1;

                switch (intent.getAction()) {
                    case "LOCALE_CHANGE":
                        event = LOCALE_CHANGE;
                        break;
                    case "REPORT_QUEUE_STATUS_UPDATE":
                        event = REPORT_QUEUE_STATUS_UPDATE;
                        break;
                    case "REQUEST_AUTH_FAILURE_OCCURRED":
                        event = REQUEST_AUTH_FAILURE;
                        break;
                    case "REQUEST_DEVICE_INACTIVE":
                        event = REQUEST_DEVICE_INACTIVE;
                        break;
                    case "NEW_BROADCAST_MESSAGE_RECEIVED":
                        event = NEW_BROADCAST_MESSAGE;
                        break;
                    case "UNREAD_BROADCAST_MESSAGE_COUNT_CHANGED":
                        event = UNREAD_BROADCAST_COUNT_CHANGE;
                        break;
                    case "ACTIVE_ASSIGNED_ITEMS_COUNT_CHANGED":
                        event = ASSIGNED_ITEMS_COUNT_CHANGE;
                        break;
                    case "STATUS_UPDATE_RECEIVED":
                        event = NEW_ITEM_RECEIVED;
                        break;
                    case "ITEM_COUNTS_UPDATE":
                        event = ITEM_COUNTS_UPDATE;
                        break;
                    case "STATUS_UPDATE_OPENED":
                        event = ITEM_STATUS_UPDATE;
                        break;
                }

                switch (event) {
                    case LOCALE_CHANGE:
                        localeChangeReceived = true;
                        recreate();
                        return;
                    case REPORT_QUEUE_STATUS_UPDATE:
                        // Missing extras default to -1. updateUnsentReportsUi then skips the
                        // label, and the sendingState check below leaves the progress bar
                        // unchanged.
                        Integer pendingReports = b.getInt("pendingReportsCount", -1);
                        Integer sendingState = b.getInt("currentlySending", -1);

                        updateUnsentReportsUi(pendingReports);

                        // A sendingState of 1 makes the queue bar indeterminate, and any other
                        // value except -1 makes it determinate. For example, 0 stops the
                        // animation.
                        if(sendingState != -1) {
                            if(sendingState == 1) {
                                reportsQueueProgressBar.setIndeterminate(true);
                            } else {
                                reportsQueueProgressBar.setIndeterminate(false);
                            }
                        }
                        return;
                    // Pending reports are dropped before the app restarts at StartupActivity in a
                    // fresh task. NEW_TASK with CLEAR_TASK removes this screen and anything above
                    // it.
                    case REQUEST_AUTH_FAILURE:
                        reportQueuingManager.clearQueue();
                        Intent authFailedIntent = new Intent(context, StartupActivity.class);
                        authFailedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        finish();
                        startActivity(authFailedIntent);
                        return;
                    // Same teardown as authentication failure, but the new task opens
                    // DeviceInactiveActivity.
                    case REQUEST_DEVICE_INACTIVE:
                        reportQueuingManager.clearQueue();
                        Intent deviceInactiveIntent = new Intent(context, DeviceInactiveActivity.class);
                        deviceInactiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        finish();
                        startActivity(deviceInactiveIntent);
                        return;
                    // Both actions fall through to one branch, since both carry the new unread
                    // total under "unreadCount".
                    case NEW_BROADCAST_MESSAGE:
                    case UNREAD_BROADCAST_COUNT_CHANGE:
                        if(b != null) {
                            newMsg = b.getInt("unreadCount", 0);
                        } else {
                            return;
                        }
                        break;
                    // Only the assigned count changes here, and the other two counters keep their
                    // last values.
                    case ASSIGNED_ITEMS_COUNT_CHANGE:
                        if(b != null) {
                            assignedItems = b.getInt("count", 0);
                        } else {
                            return;
                        }
                        break;
                    // Both actions carry the full pair of item counts, so both counters are
                    // replaced together.
                    case NEW_ITEM_RECEIVED:
                    case ITEM_COUNTS_UPDATE:
                        if(b != null) {
                            assignedItems = b.getInt("assignedCount", 0);
                            nonAssignedItems = b.getInt("notAssignedCount", 0);
                        } else {
                            return;
                        }
                        break;
                    // Opening an item only changes the non-assigned count.
                    case ITEM_STATUS_UPDATE:
                        if(b != null) {
                            nonAssignedItems = b.getInt("notAssignedCount", 0);
                        } else {
                            return;
                        }
                        break;
                    default:
                        return;
                }

                // Reached only by the counter cases. For example, with newMsg 2, an
                // ITEM_COUNTS_UPDATE carrying assignedCount 3 and notAssignedCount 1 gives 6 on
                // the drawer icon.
                sumOfNewItems = newMsg + assignedItems + nonAssignedItems;

                initializeCountDrawer();
                initializeBadgeCountDrawer();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(localHomeScreenReceiver, localBroadcastFilter);

        // Each main button goes through setMainButtonOnEnabledAction: a disabled feature is dimmed
        // and gets no listener. The scan screen receives the personnel list, the verification
        // flag, the attendance config and the current torch state.
        setMainButtonOnEnabledAction(R.id.scanBarcodeBtn, appConfig.scan.enabled, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(preventDoubleClick(v)) return;

                Intent scanIntent = new Intent(getApplicationContext(), ScanActivity.class);
                scanIntent.putParcelableArrayListExtra("personnelList", (ArrayList<? extends Parcelable>) appConfig.personnel);
                scanIntent.putExtra("scanVerificationEnabled", appConfig.scan.verificationEnabled);
                scanIntent.putExtra("appConfigAttendance", appConfig.attendance);
                scanIntent.putExtra("torchOn", FlashlightProvider.isOn);
                // Below API level M the torch is switched off before the scan screen starts. The
                // on-screen toggle is unchecked after the launch on every version.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    FlashlightProvider.turnFlashlightOff(getApplicationContext());
                }
                startActivity(scanIntent);

                // Found from the activity root, so this is the first view with that id in the
                // layout.
                ToggleButton flashLightBtn = findViewById(R.id.toggleButton);
                flashLightBtn.setChecked(false);
            }
        });
        // Attendance gets the attendance config and the personnel list under its own extra keys.
        setMainButtonOnEnabledAction(R.id.attendanceBtn, appConfig.attendance.enabled, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(preventDoubleClick(v)) return;

                        Intent attendanceIntent = new Intent(getApplicationContext(), AttendanceActivity.class);
                        attendanceIntent.putExtra("appConfigAttendance", appConfig.attendance);
                        attendanceIntent.putParcelableArrayListExtra("appConfigPersonnelList", (ArrayList<? extends Parcelable>) appConfig.personnel);
                        startActivity(attendanceIntent);
                    }
                });
        // Incident only needs its config section.
        setMainButtonOnEnabledAction(R.id.incidentBtn, appConfig.incident.enabled, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(preventDoubleClick(v)) return;

                Intent incidentIntent = new Intent(getApplicationContext(), IncidentActivity.class);
                incidentIntent.putExtra("appConfigIncident", appConfig.incident);
                startActivity(incidentIntent);
            }
        });
        // Forms only need their config section.
        setMainButtonOnEnabledAction(R.id.formsBtn, appConfig.forms.enabled, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(preventDoubleClick(v)) return;

                Intent formsIntent = new Intent(getApplicationContext(), FormsListActivity.class);
                formsIntent.putExtra("appConfigForms", appConfig.forms);
                startActivity(formsIntent);
            }
        });
        // Always passed false, so the task button is always dimmed and this listener is never
        // attached.
        setMainButtonOnEnabledAction(R.id.taskBtn, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(preventDoubleClick(v)) return;

                Intent taskRequestIntent = new Intent(getApplicationContext(), TaskRequestActivity.class);
                startActivity(taskRequestIntent);
            }
        });

        // Does not use preventDoubleClick, so it is not in onResume's restore list. It asks for
        // confirmation and then stops or starts tracking, depending on whether the service is
        // running now.
        setMainButtonOnEnabledAction(R.id.myLocationBtn, appConfig.myLocation.enabled, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(ServiceControl.isMyLocationServiceRunning()) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                    dlg.setIcon(R.drawable.ic_location_off_dialog_icon);
                    dlg.setTitle(R.string.hs_mylocation_dialog_title);
                    dlg.setMessage(R.string.hs_mylocation_off_dialog_message);
                    dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm the service stops first, then a location report is queued
                            // with the literal "3", the saved session id (empty string if none was
                            // saved) and the current device location.
                            Helpers.EZLog.log(getLocalClassName(), "dlg.mLStp", "posBtnClck");

                            ServiceControl.stopMyLocationService(getApplicationContext());

                            reportQueuingManager.queueReport(new ReportMyLocation(
                                    new Date(),
                                    "3",
                                    sharedPref.getString("com.mirenix.ezguard.MyLocationSessionId", ""),
                                    DeviceInfo.getDeviceLocation()));

                            // Stops the blink to match the stopped service.
                            setMyLocationButtonState(false);
                        }
                    });

                    dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Helpers.EZLog.log(getLocalClassName(), "dlg.mLStp", "negBtnClck");
                        }
                    });

                    final AlertDialog myLocationStopDialog = dlg.create();
                    myLocationStopDialog.show();

                    // Styling is applied after show(), when the dialog's views have been created.
                    Helpers.applyCustomDialogDesign(activity, myLocationStopDialog);
                    Helpers.EZLog.log(activity.getLocalClassName(), "dlg.mLStp", "shwn");
                } else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                    dlg.setIcon(R.drawable.ic_location_on_dialog_icon);
                    dlg.setTitle(R.string.hs_mylocation_dialog_title);
                    dlg.setMessage(R.string.hs_mylocation_on_dialog_message);
                    dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Helpers.EZLog.log(getLocalClassName(), "dlg.mLStrt", "posBtnClck");
                            // Each start gets a new random session id. It is committed before the
                            // report and the service start so the stop path can read the same id
                            // later.
                            final String mlSessionId = UUID.randomUUID().toString();

                            sharedPref.edit().putString("com.mirenix.ezguard.MyLocationSessionId", mlSessionId).commit();

                            reportQueuingManager.queueReport(new ReportMyLocation(
                                    new Date(),
                                    "1",
                                    mlSessionId,
                                    DeviceInfo.getDeviceLocation()));

                            // The service gets the session id and the configured send interval.
                            ServiceControl.startMyLocationService(getApplicationContext(), mlSessionId, appConfig.myLocation.sendInterval);

                            setMyLocationButtonState(true);
                        }
                    });
                    dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Helpers.EZLog.log(getLocalClassName(), "dlg.mLStrt", "negBtnClck");
                        }
                    });

                    final AlertDialog myLocationStartDialog = dlg.create();
                    myLocationStartDialog.show();

                    Helpers.applyCustomDialogDesign(activity, myLocationStartDialog);
                    Helpers.EZLog.log(activity.getLocalClassName(), "dlg.mLStrt", "shwn");
                }
            }
        });

        // Passing null attaches no click listener and only applies dimming when panic is disabled.
        // Touches are handled by the listener below.
        setMainButtonOnEnabledAction(R.id.panicBtn, appConfig.panic.enabled, null);

        // Implements press-and-hold: the trigger fires only if the finger stays down for the full
        // run of PanicStartUIController.
        findViewById(R.id.panicBtn).setOnTouchListener(new View.OnTouchListener() {

            // The task started by the latest ACTION_DOWN, cancelled on release.
            PanicStartUIController panicUiTask;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // With panic disabled every touch is consumed and nothing happens.
                if(!appConfig.panic.enabled) return true;

                switch (event.getActionMasked()) {
                    // panicHeld is set before execute() so the worker's first check sees the
                    // button as held.
                    case MotionEvent.ACTION_DOWN:
                        panicHeld = true;
                        panicUiTask = new PanicStartUIController(activity);
                        panicUiTask.execute();
                        break;
                    // On release the UI is reset and the flag cleared. cancel(true) interrupts the
                    // worker's sleep and routes completion to onCancelled instead of
                    // onPostExecute.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        resetPanicModeBtn();
                        panicHeld = false;
                        panicUiTask.cancel(true);
                        break;
                }
                return true;
            }
        });

        // Devices without a camera flash lose the flashlight control. Otherwise the toggle mirrors
        // the provider's current state.
        if(!this.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            ConstraintLayout l = findViewById(R.id.flashlightBtn);
            // hide the btn
            l.setVisibility(View.GONE);
        } else {
            ToggleButton flashLightBtn = findViewById(R.id.flashlightBtn).findViewById(R.id.toggleButton);

            flashLightBtn.setChecked(FlashlightProvider.isOn);
        }

        // Evaluated once at creation, and again in onResume and after each reconnect.
        reportQueuingManager.evaluateQueue(null);

        // Underlined text links open their pages in an external browser through ACTION_VIEW.
        TextView ppNav = findViewById(R.id.ppNav);
        ppNav.setText(getString(R.string.privacy_policy));
        ppNav.setPaintFlags(ppNav.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ppNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacypolicy.vendor.example"));
                startActivity(browserIntent);
            }
        });

        TextView termsNav = findViewById(R.id.tacNav);
        termsNav.setText(getString(R.string.terms_of_service));
        termsNav.setPaintFlags(termsNav.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://termsofservice.vendor.example"));
                startActivity(browserIntent);
            }
        });

        final LinearLayout personnelHeadCountLayout = findViewById(R.id.personnelHeadCountLayout);

        // A boxed Boolean that may be null. The head-count entry becomes visible only when it is
        // exactly true, and otherwise keeps its layout visibility.
        Boolean canLoadPersonnelHeadcount = appConfig.personnelHeadcountAvailable;

        if(canLoadPersonnelHeadcount != null && canLoadPersonnelHeadcount) {
            personnelHeadCountLayout.setVisibility(View.VISIBLE);
        }

        // Shown only when items are already assigned at startup. It stays 10 seconds (setDuration
        // overrides LENGTH_LONG) and its action opens the assigned list with showAssigned 1.
        if (assignedItems > 0) {
            final Snackbar snack = Snackbar.make(navigationView, getString(R.string.waiting_items, assignedItems), Snackbar.LENGTH_LONG)
                    .setDuration(10000)
                    .setAction(R.string.show_items, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), DataItemsActivity.class);
                            intent.putExtra("showAssigned", 1);
                            startActivity(intent);
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorHSBtnIcon));

            // The snackbar's text view is recoloured directly, since the Snackbar builder used
            // here only sets the action colour.
            View snackView = snack.getView();
            TextView snackTextView = snackView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(getResources().getColor(R.color.colorWhite));

            snack.show();
        }
    }

    /**
     * Updates the pending-reports label. A negative count means unknown and leaves everything as
     * is. Zero shows the "no unsent reports" text, and a positive count shows the formatted
     * message. Styling and the clear-queue menu item change only after the menu exists.
     */
    public void updateUnsentReportsUi(Integer pendingReportsCount) {
        TextView unsentReportsLabel = findViewById(R.id.unsentReportsLabel);
        // Formatted even when it ends up unused, so the format string must accept the count
        // including -1.
        String unsentReportsMessage = getString(R.string.hs_unsent_reports_label, pendingReportsCount);
        Animation zoomAndFadeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_and_fade);

        // At 3 pending the label is black and normal weight. At 5 or more, for example 7, it takes
        // the panic colour and bold weight, with a zoom-and-fade animation for any count above
        // zero.
        if (pendingReportsCount > -1) {
            unsentReportsLabel.setText(pendingReportsCount > 0 ? unsentReportsMessage : getString(R.string.no_unsent_reports));
            if(pendingReportsCount == 0) {
                if(optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_clear_queue).setEnabled(false);
                    unsentReportsLabel.clearAnimation();
                    unsentReportsLabel.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
                    unsentReportsLabel.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                if(optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_clear_queue).setEnabled(true);
                    unsentReportsLabel.startAnimation(zoomAndFadeAnim);
                    unsentReportsLabel.setTextColor(getResources().getColor(pendingReportsCount >= 5 ? R.color.colorPanicTheme : R.color.colorBlack));
                    unsentReportsLabel.setTypeface(null, pendingReportsCount < 5 ? Typeface.NORMAL : Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Returns false the first time, letting the click proceed, after disabling the button and
     * swapping its icon for a spinner. While the button stays disabled it returns true and the
     * click is ignored. onResume re-enables the five buttons that use it.
     */
    private boolean preventDoubleClick(View v) {
        if(v.isEnabled()) {
            v.setEnabled(false);

            // The button must contain children tagged "btnLoader" and "btnIcon".
            View loader = v.findViewWithTag("btnLoader");
            loader.setVisibility(View.VISIBLE);

            View icon = v.findViewWithTag("btnIcon");
            icon.setVisibility(View.GONE);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the drawer-icon badge at zero and otherwise shows the total as text.
     */
    private void initializeBadgeCountDrawer() {
        if (sumOfNewItems == 0) {
            badgeDrawable.setEnabled(false);
        } else {
            badgeDrawable.setEnabled(true);
            badgeDrawable.setText(String.valueOf(sumOfNewItems));
        }
    }


    /**
     * A counter of zero blanks its drawer label. Messages and non-assigned items share the unread
     * format, and assigned items use the waiting format.
     */
    private void initializeCountDrawer() {
        if (newMsg != 0) {
            messageBadge.setText(getString(R.string.drawer_unread, newMsg));
        } else {
            messageBadge.setText("");
        }

        if (assignedItems != 0) {
            taskBadge.setText(getString(R.string.drawer_waiting, assignedItems));
        } else {
            taskBadge.setText("");
        }

        if(nonAssignedItems != 0) {
            notificationsBadge.setText(getString(R.string.drawer_unread, nonAssignedItems));
        } else {
            notificationsBadge.setText("");
        }
    }

    /**
     * The first back press only closes an open drawer. Otherwise the exit confirmation appears,
     * and its positive button runs the default back behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Helpers.buildAppExitDialog(HomeScreenActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HomeScreenActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * The clicked view is not used, and the provider keeps the torch state that the toggles read
     * from FlashlightProvider.isOn.
     */
    public void toggleFlashlight(View v) {
        FlashlightProvider.toggleFlashlight(this.getApplicationContext());
    }

    /**
     * Menu counterpart of the back button's exit path, with the same confirmation and outcome.
     */
    public void exit(MenuItem item) {
        Helpers.buildAppExitDialog(HomeScreenActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeScreenActivity.super.onBackPressed();
            }
        });
    }

    public void goToSettings(MenuItem item) {
        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
    }


    /**
     * Only the positive button clears the queue. Both buttons and the display of the dialog are
     * logged.
     */
    public void clearReportsQueueAction(MenuItem item) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.toolbar_clear_reports_queue);
        dlg.setMessage(R.string.clear_queue_dialog_message);
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Helpers.EZLog.log(getLocalClassName(), "dlg.clrQ", "posBtnClck", null);
                reportQueuingManager.clearQueue();
            }
        });
        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Helpers.EZLog.log(getLocalClassName(), "dlg.clrQ", "negBtnClck", null);
            }
        });

        final AlertDialog clearQueueDlg = dlg.create();
        clearQueueDlg.show();

        // Styled after show(), as with the other dialogs.
        Helpers.applyCustomDialogDesign(this, clearQueueDlg);
        Helpers.EZLog.log(getLocalClassName(), "dlg.clrQ", "shwn");
    }

    /**
     * Keeps the menu so the receivers can enable or disable its items later, and announces a newer
     * version when the preferences record one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;

        // Fixed comparison value. The preference defaults to this same number, so a missing value
        // never counts as newer.
        int versionCode = 6002002;

        // Only a stored code strictly greater than the constant shows the snackbar and reveals the
        // update menu item.
        if(sharedPref.getInt("com.mirenix.ezguard.LatestVersionCode", versionCode) > versionCode) {
            final Snackbar snack = Snackbar.make(navigationView, R.string.new_ezguard_version_available, Snackbar.LENGTH_LONG)
                    .setDuration(5000)
                    .setAction(R.string.show_items, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Helpers.EZLog.log(getLocalClassName(), "dlg.verUpd", "posBtnClck", null);

                            final String APP_PNAME = getPackageName();

                            // Tries the device's store app through a market: URI first.
                            // ActivityNotFoundException falls back to the store's web page.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://review?id="+APP_PNAME)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+APP_PNAME)));
                            }
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorHSBtnIcon));

            View snackView = snack.getView();
            TextView snackTextView = snackView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(getResources().getColor(R.color.colorWhite));

            snack.show();
            optionsMenu.findItem(R.id.updateAvailable).setVisible(true);
        }
        return true;
    }

    /**
     * Same store-opening steps as the snackbar action, offered as a yes/no dialog from the update
     * menu item.
     */
    public void showVersionUpdateDialog(MenuItem item) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(HomeScreenActivity.this);

        dlg.setIcon(R.drawable.ic_update_black_24dp)
                .setTitle(R.string.new_ezguard_version_available)
                .setMessage(R.string.new_ezguard_version_available_dialog)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Helpers.EZLog.log(getLocalClassName(), "dlg.verUpd", "posBtnClck", null);

                        final String APP_PNAME = getPackageName();

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://review?id="+APP_PNAME)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+APP_PNAME)));
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Helpers.EZLog.log(getLocalClassName(), "dlg.verUpd", "negBtnClck", null);
                    }
                });

        final AlertDialog versionUpdateDlg = dlg.create();
        versionUpdateDlg.show();
        Helpers.applyCustomDialogDesign(HomeScreenActivity.this, versionUpdateDlg);
        Helpers.EZLog.log(getLocalClassName(), "dlg.verUpd", "shwn");
    }

    /**
     * Clears the app-wide foreground flag, and onResume sets it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        App.uiInForeground = false;
    }

    /**
     * Resets drawer selection, foreground state, the double-click guards, the torch toggle and the
     * my-location blink whenever the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Unchecks every drawer menu item so none stays highlighted after returning from a
        // destination.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }

        App.uiInForeground = true;

        // restore the main buttons after a double click guard
        int[] mainButtonIds = {R.id.scanBarcodeBtn, R.id.incidentBtn, R.id.formsBtn, R.id.attendanceBtn, R.id.taskBtn};
        // Undoes preventDoubleClick for each guarded button, since launching an activity left it
        // disabled and showing its spinner.
        for (int mainButtonId : mainButtonIds) {
            View mainButton = findViewById(mainButtonId);
            mainButton.findViewWithTag("btnIcon").setVisibility(View.VISIBLE);
            mainButton.findViewWithTag("btnLoader").setVisibility(View.GONE);
            mainButton.setEnabled(true);
        }

        // Below API level M the scan flow can switch the torch off, so the toggle is resynced with
        // the provider.
        if(this.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToggleButton flashLightBtn = findViewById(R.id.flashlightBtn).findViewById(R.id.toggleButton);
            flashLightBtn.setChecked(FlashlightProvider.isOn);
        }

        // The blink follows the real service state, which may have changed while the screen was in
        // the background.
        setMyLocationButtonState(ServiceControl.isMyLocationServiceRunning());
        reportQueuingManager.evaluateQueue(null);
    }

    /**
     * Unregisters both receivers, stops the my-location service except during a locale recreation,
     * always stops LocationService, then logs available memory before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if(homeScreenReceiver != null) {
            this.unregisterReceiver(homeScreenReceiver);
            homeScreenReceiver = null;
        }

        if(localHomeScreenReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localHomeScreenReceiver);
            localHomeScreenReceiver = null;
        }

        // After a LOCALE_CHANGE recreate the flag is true, so tracking continues into the new
        // instance.
        if(!localeChangeReceived) ServiceControl.stopMyLocationService(this.getApplicationContext());


        // Stop the Location Service
        Intent locationServiceIntent = new Intent(this.getApplicationContext(), LocationService.class);
        // LocationService stops on every destroy, including recreation. The new instance's
        // onCreate starts it again if the config and permissions allow.
        this.stopService(locationServiceIntent);

        Helpers.logAvailableMemory(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Takes the clicked drawer View rather than a MenuItem and starts the activity matching its
     * id. The drawer closes afterwards even for ids with no match.
     */
    public void onNavigationItemSelected(View v) {
        Intent intent;

        int viewId = v.getId();

        switch (viewId) {
            case R.id.messagesLayout:
                intent = new Intent(activity, BroadcastMessagesListActivity.class);
                startActivity(intent);

                break;
            case R.id.contactsLayout:
                intent = new Intent(this, ContactsGroupsListActivity.class);
                startActivity(intent);

                break;
            // Both entries open DataItemsActivity. showAssigned 1 selects the assigned list and 0
            // the non-assigned notifications.
            case R.id.assignmentsLayout:
                intent = new Intent(this, DataItemsActivity.class);
                intent.putExtra("showAssigned", 1);
                startActivity(intent);

                break;
            case R.id.notificationsLayout:
                intent = new Intent(this, DataItemsActivity.class);
                intent.putExtra("showAssigned", 0);
                startActivity(intent);

                break;
            case R.id.assignedDocumentsLayout:
                intent = new Intent(this, AttachedDocumentsListActivity.class);
                startActivity(intent);

                break;
            case R.id.personnelHeadCountLayout:
                intent = new Intent(this, HeadCountActivity.class);
                startActivity(intent);

                break;
            default:
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Stops location tracking and the report queue service, then restarts at StartupActivity in a
     * cleared task to load the configuration again.
     */
    public void refreshConfigAction(MenuItem item) {
        Helpers.EZLog.log(this.getLocalClassName(), "cfg.usrReqRfr");

        ServiceControl.stopMyLocationService(this.getApplicationContext());
        reportQueuingManager.stopService();

        Intent startupIntent = new Intent(getApplicationContext(), StartupActivity.class);
        startupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        finish();
        startActivity(startupIntent);
    }

    /* Panic Mode handling */

    private static class PanicStartUIController extends AsyncTask<Void, Integer, Integer> {

        /**
         * A weak reference, so a long press does not keep a destroyed activity in memory.
         */
        private WeakReference<HomeScreenActivity> activityReference;

        // only retain a weak reference to the activity
        PanicStartUIController(HomeScreenActivity context) { activityReference = new WeakReference<>(context); }

        /**
         * Fades in the panic overlay, shows the standalone panic button and pads the hold layout's
         * bottom by the panic button's height before the worker starts.
         */
        protected void onPreExecute() {
            final HomeScreenActivity activity = activityReference.get();

            Animation fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_view);
            activity.findViewById(R.id.panicOverlay).startAnimation(fadeInAnim);

            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    activity.findViewById(R.id.panicOverlay).setVisibility(View.VISIBLE);
                }
            });

            // The overlay itself becomes visible when the fade-in reports onAnimationStart.
            activity.findViewById(R.id.panicBtnOnly).setVisibility(View.VISIBLE);

            activity.findViewById(R.id.panicHoldLayout).setPadding(
                    0,0,0,
                    activity.findViewById(R.id.panicBtn).getHeight());

            super.onPreExecute();
        }

        /**
         * Runs seven steps (i = 0 to 6), each publishing i and sleeping 500 ms while the button is
         * held, about 3.5 seconds in all. Releasing early returns 0, and completing every step
         * returns 1, which onPostExecute treats as a trigger.
         */
        protected Integer doInBackground(Void... values) {

            final HomeScreenActivity activity = activityReference.get();

            Helpers.EZLog.log(activity.getLocalClassName(), "btn.pnc.hld");

            // The hold is checked before each step, so a release takes effect within about one 500
            // ms sleep.
            for(int i = 0; i <= 6; i++) {
                if(activity.panicHeld) {
                    try {
                        publishProgress(i);
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts the sleep. The next loop pass then finds
                        // panicHeld false and returns 0.
                        activity.resetPanicModeBtn();
                    }
                } else {
                    return 0;
                }
            }

            return 1;
        }

        /**
         * Vibrates for 500 ms on even steps 0, 2, 4 and 6, four pulses in all, and moves the
         * progress bar to the current step.
         */
        protected void onProgressUpdate(Integer... values) {
            final HomeScreenActivity activity = activityReference.get();
            super.onProgressUpdate(values);

            // Step 3 gives 3 % 2 = 1, so no vibration that step, only the progress update.
            if(values[0] % 2 == 0) {
                Vibrator v = (Vibrator) activity.getSystemService(VIBRATOR_SERVICE);
                v.vibrate(500);
            }

            activity.panicProgressBar.setProgress(values[0]);
        }

        /**
         * Runs in place of onPostExecute after cancel(), restoring the normal button layout and
         * logging the release.
         */
        protected void onCancelled(Integer success) {
            final HomeScreenActivity activity = activityReference.get();
            super.onCancelled(success);

            activity.resetPanicModeBtn();
            Helpers.EZLog.log(activity.getLocalClassName(), "btn.pnc.rel");
        }

        /**
         * Runs only when the hold was not cancelled. The UI is reset first, a result of 0 stops
         * there, and 1 opens PanicActivity.
         */
        protected void onPostExecute(Integer success) {
            final HomeScreenActivity activity = activityReference.get();

            // The activity may be gone or finishing when the task ends, and then nothing is
            // touched.
            if (activity == null || activity.isFinishing()) return;

            activity.resetPanicModeBtn();

            if(success == 0) return;

            // PanicActivity gets the panic send interval, the media-disable flag and the emergency
            // contacts list from the config.
            Intent panicIntent = new Intent(activity, PanicActivity.class);
            panicIntent.putExtra("sendInterval", activity.appConfig.panic.sendInterval);
            panicIntent.putExtra("disableMedia", activity.appConfig.panic.disableMedia);

            panicIntent.putParcelableArrayListExtra("emergencyContacts", (ArrayList<? extends Parcelable>) activity.appConfig.emergencyContacts);

            activity.startActivity(panicIntent);

            super.onPostExecute(success);
        }
    }

    /**
     * Starts the blink animation while tracking runs and clears it otherwise. The state is not
     * remembered, so callers pass the current service state each time.
     */
    public void setMyLocationButtonState(boolean serviceRunning) {
        if(serviceRunning) {
            Animation blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            myLocationButton.startAnimation(blinkAnim);
        } else {
            myLocationButton.clearAnimation();
        }
    }

    /**
     * Hides the overlay and the standalone panic button and zeroes the progress bar. It is called
     * by the touch listener and by both panic task endings.
     */
    public void resetPanicModeBtn() {
        activity.findViewById(R.id.panicOverlay).setVisibility(View.GONE);
        activity.findViewById(R.id.panicBtnOnly).setVisibility(View.GONE);
        activity.panicProgressBar.setProgress(0);
    }

    /**
     * A disabled button is dimmed to 40% opacity and gets no listener. An enabled button gets the
     * listener only when one is supplied, so a null keeps whatever listener it had.
     */
    public void setMainButtonOnEnabledAction(int resId, boolean enabled, View.OnClickListener onClickAction) {
        RelativeLayout l = findViewById(resId);

        if(!enabled) {
            l.setAlpha(0.4f);
            return;
        }

        if(onClickAction != null)
            l.setOnClickListener(onClickAction);
    }

    /**
     * startService may throw IllegalStateException when the system refuses a service start. The
     * error is logged instead of ending onCreate or the receiver.
     */
    private void syncAttachedDocuments(){
        try{
            Intent docSynchronizerService = new Intent(this,AttachedDocumentSyncService.class);
            this.startService(docSynchronizerService);
        }catch(java.lang.IllegalStateException e){
            Helpers.EZLog.log("DocSynSrv", "srv.intentDlvErr", e.getMessage());
        }
    }

    /**
     * Finds the client logo in the app-private "client_logo" directory or downloads it and caches
     * it there as a PNG. It then shows the logo on the home screen.
     */
    private static class HandleClientLogo extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Weak, for the same reason as in the panic task.
         */
        private WeakReference<HomeScreenActivity> activityReference;

        HandleClientLogo(HomeScreenActivity context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Returns the bitmap to display, or null when there is none. Null comes from the offline
         * check, a download failure or a failure while saving the file.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {

            final HomeScreenActivity activity = activityReference.get();

            // Fetch logo from local storage
            final String logoUrl = activity.appConfig.logos.logoUrl;
            // The cache key is only the last path segment, so "a/b/logo.png" becomes "logo.png". A
            // new logo under the same file name keeps showing the cached copy.
            String filename = FilenameUtils.getName(logoUrl);

            Bitmap bmp = null;

            ContextWrapper cw = new ContextWrapper(activity);
            // getDir creates the directory if needed and places it in app-private storage.
            File directory = cw.getDir("client_logo", Context.MODE_PRIVATE);
            File path = new File(directory, filename);
            // A cached file is decoded and returned without any network access.
            if (path.exists()) {
                Helpers.EZLog.log(activity.getLocalClassName(), "cLogo.fndLcl");
                bmp = BitmapFactory.decodeFile(path.toString());

                return bmp;
            }

            // Nothing cached and offline: no download is tried, and the logo view stays unchanged.
            if(Helpers.inOfflineMode(activity)) {
                Helpers.EZLog.log(activity.getLocalClassName(), "cLogo.dl", "noDlInOffMd", null);
                return null;
            }

            /* Download file and save locally */
            try {
                try {
                    // The stream is closed in finally whether or not decoding succeeds.
                    URL url = new URL(logoUrl);
                    InputStream is = url.openStream();
                    try {
                        bmp = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }

                    FileOutputStream fos = null;
                    try {
                        // PNG is lossless, so the quality argument of 100 has no effect. The
                        // bitmap is returned only after it has been written.
                        fos = new FileOutputStream(path.getPath());
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        Helpers.EZLog.log(activity.getLocalClassName(), "cLogo.dl", "dlSucc", null);
                        return bmp;
                    } catch (Exception e) {
                        // Errors while saving are sent to Sentry, and the method continues to
                        // return null.
                        Sentry.captureException(e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Sentry.captureException(e);
                            }
                        }
                    }
                } catch (SocketException | UnknownHostException e2) {
                    // Socket errors and unknown-host errors are only logged, not sent to Sentry.
                    Helpers.EZLog.log(activity.getLocalClassName(), "cLogo.dl", "delErr: " + e2.getMessage(), null);
                }
            } catch (Exception e1) {
                // Any other failure in fetching or decoding is both logged and sent to Sentry.
                Helpers.EZLog.log(activity.getLocalClassName(), "cLogo.dl", "delErr: " + e1.getMessage(), null);
                Sentry.captureException(e1);
            }

            return null;
        }

        /**
         * Skips a missing or finishing activity and a null bitmap. Otherwise it sets the logo and
         * aligns it left under a right-to-left layout and right under a left-to-right one, toward
         * the layout's end side.
         */
        @Override
        protected void onPostExecute(Bitmap logo) {
            final HomeScreenActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if(logo == null) {
                return;
            }

            ImageView clientLogoImg = activity.findViewById(R.id.clientLogoImg);

            clientLogoImg.setImageBitmap(logo);

            if(activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                clientLogoImg.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                clientLogoImg.setScaleType(ImageView.ScaleType.FIT_END);
            }

            Helpers.EZLog.log(activity.getLocalClassName(), "cLogo.setSucc");
        }
    }
}
