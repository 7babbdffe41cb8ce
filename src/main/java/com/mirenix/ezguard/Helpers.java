/*
 * Static helpers shared across the app's activities: event logging, permission and
 * device-environment checks that send the user to setup screens, flags kept in preferences,
 * dialogs, toasts, sounds and notification channels. Most helpers report what they did through
 * EZLog.log, which builds one JSON object per event and forwards it to the external logger and
 * Sentry. The permission and watchdog checks take a BaseActivity and start WelcomeActivity,
 * ManualPermissionsActivity or WatchdogActivity for a result, using the two request codes defined
 * here. Offline mode, sound and the first-asking flag are read from the shared preference file
 * APP_BASE_PREFS.
 */
package com.mirenix.ezguard;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.logentries.logger.AndroidLogger;
import com.mirenix.ezguard.activities.BaseActivity;
import com.mirenix.ezguard.activities.ManualPermissionsActivity;
import com.mirenix.ezguard.activities.WatchdogActivity;
import com.mirenix.ezguard.activities.WelcomeActivity;
import com.mirenix.ezguard.utils.DeviceInfo;

import io.sentry.core.Sentry;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Helpers {

    public static class EZLog {

        /**
         * The shorter overloads pass null for data and session id, so callers may log just a
         * source and an event type.
         */
        public static void log(String source, String eventType) {
            log(source, eventType, null, null);
        }

        public static void log(String source, String eventType, Object data) {
            log(source, eventType, data, null);
        }

        /**
         * Builds one object holding the current time in ms (lTs), the device id (cId), the source
         * or "glb" when null (s), the event type (e) and the session id (sId), then attaches data.
         * org.json's put with a null value leaves the key out, so an event without a session id
         * carries no sId. A JSONException is reported to Sentry, and the partly filled object is
         * still sent.
         */
        public static void log(String source, String eventType, Object data, String sessionId) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("lTs", System.currentTimeMillis());
                obj.put("cId", DeviceInfo.deviceId);
                obj.put("s", source == null ? "glb" : source);
                obj.put("e", eventType);
                obj.put("sId", sessionId);

                if (data instanceof String) {
                    // Strings of "'key': value" pairs become a JSON object; otherwise the plain string is kept
                    try {
                        data = new JSONObject(String.format("{%s}", data));
                    } catch (Exception ignored) {
                    }
                }

                obj.put("data", data);
            } catch (JSONException e) {
                Sentry.captureException(e);
            }

            // Nothing leaves the device unless this build flag is on. The same string goes to the
            // remote logger and becomes a Sentry breadcrumb, and a runtime failure in either is
            // captured rather than thrown to the caller.
            if (BuildConfig.EXTERNAL_LOGGING_ENABLED) {
                try {
                    String logStr = obj.toString();
                    AndroidLogger.getInstance().log(logStr);
                    Sentry.addBreadcrumb(logStr);
                } catch (RuntimeException re) {
                    Sentry.captureException(re);
                }
            }
        }

        /**
         * Integer.toHexString drops leading zeros, so one call may give fewer than 8 digits (255
         * gives "ff"). The loop appends more until there are at least 8 and then keeps the first
         * 8. A negative int alone gives all 8.
         */
        public static String getRandom8CharsHash() {
            Random rn = new Random();
            StringBuffer sb = new StringBuffer();
            while(sb.length() < 8){
                sb.append(Integer.toHexString(rn.nextInt()));
            }

            return sb.toString().substring(0, 8);
        }
    }

    /**
     * Distinct request codes for the activities started by validatePermissions and
     * validateWatchdog.
     */
    public static final int PERMISSIONS_ACTIVITY_REQUEST = 47561;
    public static final int WATCHDOG_ACTIVITY_REQUEST = 47562;

    /**
     * getButton returns null until the dialog has been shown, so this must run after show(), as it
     * does in buildAppExitDialog.
     */
    public static void applyCustomDialogDesign(Context ctx, AlertDialog dialog) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        positiveButton.setTextColor(ctx.getResources().getColor(R.color.colorExitDialogOKBtn));
        positiveButton.setTypeface(Typeface.DEFAULT_BOLD);
        positiveButton.setTextSize(16);
        negativeButton.setTextColor(ctx.getResources().getColor(R.color.colorHSBtnEnabledBG));
        negativeButton.setTextSize(16);
    }

    /**
     * Sends an in-process broadcast to receivers registered with LocalBroadcastManager. Both
     * broadcast methods are synchronized on Helpers.class, so one send-and-log finishes before the
     * other starts.
     */
    public synchronized static void broadcastRequestAuthFailure(Context ctx) {
        Intent i = new Intent();
        i.setAction("REQUEST_AUTH_FAILURE_OCCURRED");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        EZLog.log(null, "bcast.snt", "req.autFail");
    }

    public synchronized static void broadcastRequestDeviceInactive(Context ctx) {
        Intent i = new Intent();
        i.setAction("REQUEST_DEVICE_INACTIVE");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(i);
        EZLog.log(null, "bcast.snt", "req.devInac");
    }

    /**
     * Only the positive button forwards to onConfirmListener. Each button press and the showing
     * itself are logged, with the activity's class name as the source.
     */
    public static void buildAppExitDialog(Activity _act, DialogInterface.OnClickListener onConfirmListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(_act);
        alert
            .setIcon(R.drawable.ic_warning_dialog_icon)
            .setTitle(R.string.exit_ezguard_dialog_title)
            .setMessage(R.string.exit_ezguard_dialog_message)
            .setPositiveButton(R.string.app_exit_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EZLog.log(_act.getLocalClassName(), "dlg.exApp", "pBtnClck");
                    onConfirmListener.onClick(dialog, whichButton);
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EZLog.log(_act.getLocalClassName(), "dlg.exApp", "nBtnClck");
                }
            });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        applyCustomDialogDesign(_act, alertDialog);

        EZLog.log(_act.getLocalClassName(), "dlg.exApp", "shwn");
    }

    /**
     * Wi-Fi is turned off only when it is on, the config disallows it and DeviceInfo reports a SIM
     * card. In every other case it is left as it is and the other tag is logged.
     */
    public static void enforceWifiState(Context ctx, boolean wifiEnabledInConfig) {
        WifiManager service = (WifiManager) ctx.getApplicationContext().getSystemService(
            Context.WIFI_SERVICE);

        String extra;
        if (service.isWifiEnabled() &&
                !wifiEnabledInConfig &&
                DeviceInfo.hasSIMCard(ctx)) {
            service.setWifiEnabled(false);
            extra = "dis.FrmCfg";
        } else {
            extra = "dis.PreStaUp";
        }
        EZLog.log(null, "wifi.enfSt", extra);
    }

    /**
     * The version is fixed in code, and dev-API builds get a suffix, giving "6.02 DEV".
     */
    public static String getAppVersion() {
        return "6.02" + (BuildConfig.USING_DEV_API ? " DEV" : "");
    }

    public static String getBackendAPIRootUrl() {
        // The system property "ezguard.api.root" points the app at another server (e.g. a local one).
        return System.getProperty("ezguard.api.root") != null ? System.getProperty("ezguard.api.root") : BuildConfig.USING_DEV_API ?
                "https://api-dev.service.example" :
                "https://api.service.example";
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, which is 32 characters. It returns null if
     * the digest or the charset is unavailable.
     */
    public static String getMD5Hash(String word) {
        String h = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] dig = md.digest(word.getBytes("UTF-8"));
            StringBuffer hexStr = new StringBuffer();
            for (int i = 0; i < dig.length; i++) {
                // (0xFF & byte) | 0x100 always has three hex digits, so substring(1, 3) keeps two
                // of them with any leading zero. For example, byte 0x0a becomes 0x10a, then "10a",
                // then "0a".
                hexStr.append(Integer.toHexString(0xFF & dig[i] | 0x100).substring(1, 3));
            }

            h = hexStr.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
        }
        return  h;
    }

    public static int getPermissionsGrantStatus(BaseActivity _act) {
        // Runtime permissions start at API 23. Below it they are granted at install time, so 0 is
        // returned without checking.
        if (Build.VERSION.SDK_INT < 23) {
            return 0;
        }

        // returns:
        // 0 - all permissions granted;
        // 1 - some permission not granted;
        // 2 - some permission denied, rationale should be shown;
        Integer res = 0;

        // Each ungranted permission sets res to 1, and raises it to 2 when the system says a
        // rationale should be shown. The value left after the last permission is logged and
        // returned.
        for (String perm : requiredPermissions) {
            if (!(_act.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED)) {

                EZLog.log(
                    _act.getLocalClassName(),
                    "perms.permStts",
                    String.format("'perm': '%s', 'stts': 'nGrt'", perm));

                res = 1;

                if (_act.shouldShowRequestPermissionRationale(perm)) {
                    EZLog.log(
                        _act.getLocalClassName(),
                        "perm.permStts",
                        String.format("'perm': '%s', 'stts': 'dndNPerma'", perm));
                    res = 2;
                }
            }
        }
        EZLog.log(_act.getLocalClassName(), "perms.grnSts", res.toString());

        return res;
    }

    public static boolean inOfflineMode(Context ctx) {
        // Offline mode defaults to false until setOfflineMode stores a value.
        return ctx.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", 0).getBoolean("com.mirenix.ezguard.OfflineMode", false);
    }

    public static boolean isFirstPermissionAsking(Context ctx) {
        // Defaults to true, so this reports a first request until some code stores false under
        // this key.
        return ctx.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", 0).getBoolean("com.mirenix.ezguard.isFirstPermissionsAsking", true);
    }

    public static void logAvailableMemory(Context ctx) {
        // Both values stay at -1 when the ActivityManager lookup throws a NullPointerException, so
        // the log line is still sent.
        double availableMegs = -1;
        double percentAvail = -1;

        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // The division is done on longs, so it truncates to whole megabytes: 3,221,225,472
            // bytes give 3072.0.
            availableMegs = mi.availMem / 1048576L;
            // The result is a rounded percentage: 1.5 GB free of 4 GB gives 37.5, which rounds to
            // 38.0.
            percentAvail = Math.round(((double)mi.availMem / mi.totalMem) * 100.0);
        } catch (NullPointerException e) {
            Sentry.captureException(e);
        }

        // The text reads like "'MB': 3072.0, 'perc': 38.0", which EZLog.log turns into a JSON
        // object.
        EZLog.log(null, "dev.avlMem", String.format("'MB': %s, 'perc': %s", availableMegs, percentAvail));
    }

    public static void logBatteryLevel(Context ctx) {
        EZLog.log(null, "dev.batLvl", DeviceInfo.getBatteryLevel(ctx));
    }

    public static void logOnTrimMemory(String src, int lvl) {
        // UI_HIDDEN is skipped. Known levels are logged by name, and any other level is logged
        // with its number, for example "OTHER (42)".
        if (lvl != Application.TRIM_MEMORY_UI_HIDDEN) {
            String res = "";
            switch (lvl) {
                case Application.TRIM_MEMORY_COMPLETE:
                    res = "COMPLETE";
                break;

                case Application.TRIM_MEMORY_MODERATE:
                    res = "MODERATE";
                break;

                case Application.TRIM_MEMORY_BACKGROUND:
                    res = "BACKGROUND";
                break;

                case Application.TRIM_MEMORY_RUNNING_MODERATE:
                    res = "RUNNING_MODERATE";
                break;

                case Application.TRIM_MEMORY_RUNNING_LOW:
                    res = "RUNNING_LOW";
                break;

                case Application.TRIM_MEMORY_RUNNING_CRITICAL:
                    res = "RUNNING_CRITICAL";
                break;

                default:
                    res = "OTHER" + String.format(" (%s)", lvl);
                break;
            }

            EZLog.log(src, "onTrmMem", "'lvl': " + res);
        }
    }

    public static void playSound(Context ctx, MediaPlayer player) {
        // The sound plays only when a player is given and the SoundEnabled preference, true by
        // default, is set. The given player is started as it is.
        if (ctx.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", 0).getBoolean("com.mirenix.ezguard.SoundEnabled", true)
            && player != null) {
            player.start();
        }
    }

    public static void setOfflineMode(Context ctx, Boolean offline) {
        // commit writes the preference synchronously before the change is logged. A null Boolean
        // fails when putBoolean unboxes it.
        ctx.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", 0)
            .edit()
            .putBoolean("com.mirenix.ezguard.OfflineMode", offline)
            .commit();

        EZLog.log(null, "ofMod.stSt", "'isOfln': " + offline);
    }

    public static void showToast(Context ctx, int text, int duration) {
        // The toast is shown only while App.uiInForeground is set and is dropped otherwise. It
        // sits at the bottom, offset 70 pixels upward.
        if (App.uiInForeground) {
            Toast t = Toast.makeText(ctx, text, duration);
            t.setGravity(Gravity.BOTTOM, 0, 70);
            t.show();
        }
    }

    // Needs to be able to distinguish between:
    // 1. permissions ask-ed the very 1st time in the application lifetime
    // 2. previous permissions were enabled but now some or all of them have been dis-ed
    // 3. permissions exist
    public static int validatePermissions(BaseActivity act) {
        // Below API 23 the activity is told RESULT_OK at once and 0 is returned.
        if (Build.VERSION.SDK_INT < 23) {
            act.onPermissionsResult(Activity.RESULT_OK);
            return 0;
        }

        int grantStatus = Helpers.getPermissionsGrantStatus(act);
        Class<?> c = null;
        if (grantStatus > 0) {
            // Status 1 after an earlier request goes to ManualPermissionsActivity. Status 2, or
            // any missing permission on the first request, goes to WelcomeActivity.
            if (grantStatus == 1 && !Helpers.isFirstPermissionAsking(act)) {
                if (!act.getClass().equals(ManualPermissionsActivity.class)) {
                    c = ManualPermissionsActivity.class;
                }
            } else {
                if (!act.getClass().equals(WelcomeActivity.class)) {
                    c = WelcomeActivity.class;
                }
            }

            // No activity is started when the caller already is the target, for example
            // WelcomeActivity checking again. In that case only the status is returned.
            if (c != null) {
                act.startActivityForResult(new Intent(act, c), Helpers.PERMISSIONS_ACTIVITY_REQUEST);
            }
        } else {
            // Only when everything is granted does the activity get RESULT_OK here. For statuses 1
            // and 2, onPermissionsResult is not called by this method.
            act.onPermissionsResult(Activity.RESULT_OK);
        }

        return grantStatus;
    }

    public static boolean validateWatchdog(BaseActivity act) {
        // The check fails when location services are off while the config wants location, mobile
        // data is off, automatic date and time zone are off, or airplane mode is on.
        if (((!DeviceInfo.locationServicesEnabled(act.getApplicationContext()) &&
                DeviceInfo.locationEnabledInConfig(act.getApplicationContext())) ||
                !DeviceInfo.mobileDataEnabled(act.getApplicationContext())) ||
                !DeviceInfo.datetimeAndTimezoneAreAuto(act.getApplicationContext()) ||
                DeviceInfo.isAirplaneModeOn(act.getApplicationContext())) {
            // Don't open the watchdog again when it is the current activity or already in the
            // foreground
            if (!(act.getClass() == WatchdogActivity.class) && !App.watchdogActivityInForeground) {
                // The flag is set before starting, so a second check made before WatchdogActivity
                // appears does not start another one.
                App.watchdogActivityInForeground = true;
                EZLog.log(act.getLocalClassName(), "wd.val", "trg");
                act.startActivityForResult(
                    new Intent(act, WatchdogActivity.class),
                    WATCHDOG_ACTIVITY_REQUEST);
            }
            // The method returns false whenever a condition fails, even when no activity was
            // started.
            return false;
        } else {
            EZLog.log(act.getLocalClassName(), "wd.val", "psd");
            return true;
        }
    }

    /**
     * The list that getPermissionsGrantStatus checks, in this order.
     */
    public static String[] requiredPermissions = {
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.VIBRATE
    };

    /**
     * These channel ids are the ids registered with the platform, so changing one creates a new
     * channel rather than altering the old one.
     */
    public static class NotificationManager {

        public static final String PANIC_CHANNEL_ID = "ezguardPanic";
        public static final String ACTIONS_CHANNEL_ID = "ezguardActions6";
        public static final String MESSAGES_CHANNEL_ID = "ezguardMessages";
        public static final String STATUS_UPDATES_CHANNEL_ID = "ezguardStatusUpdates";
        public static final String STATUS_NOTIFICATIONS_CHANNEL_ID = "ezguardNotificationsUpdates";

        @RequiresApi(api = Build.VERSION_CODES.O)
        public static void createMainNotificationChannel(Context ctx, String channelId) {
            String name = "";
            String description = "";
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            boolean enableVibration = true;
            boolean enableBadge = true;
            boolean enableSilenceAudio = false;

            switch (channelId) {
                case MESSAGES_CHANNEL_ID:
                    name = ctx.getString(R.string.notification_channel_messages);
                    description = ctx.getString(R.string.notification_channel_messages_desc);
                break;

                case ACTIONS_CHANNEL_ID:
                    name = ctx.getString(R.string.notification_channel_actions);
                    description = ctx.getString(R.string.notification_channel_actions_desc);
                    importance = android.app.NotificationManager.IMPORTANCE_LOW;
                    enableSilenceAudio = true;
                    enableVibration = false;
                    enableBadge = false;
                break;

                case STATUS_NOTIFICATIONS_CHANNEL_ID:
                    name = ctx.getString(R.string.notification_channel_status_notifications);
                    description = ctx.getString(R.string.notification_channel_status_notifictations_desc);
                break;

                case STATUS_UPDATES_CHANNEL_ID:
                    name = ctx.getString(R.string.notification_channel_status_update);
                    description = ctx.getString(R.string.notification_channel_status_update_desc);
                break;
            }

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableVibration(enableVibration);
            channel.setShowBadge(enableBadge);
            if (enableSilenceAudio) {
                // A null sound and null audio attributes make the channel silent.
                channel.setSound(null, null);
            }

            android.app.NotificationManager notificationManager =
                    ctx.getSystemService(android.app.NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            EZLog.log(null, "notifs.ChnCrt", String.format("'chnId': '%s'", channelId, channel));
        }

        /**
         * Builder with the shared title, small icon and accent colour, to which callers add their
         * content. On platforms below API 26 the channel id has no effect.
         */
        public static NotificationCompat.Builder createNotificationBuilder(Context ctx, String channelId) {
            return new NotificationCompat.Builder(ctx, channelId)
                .setContentTitle("ezguard")
                .setSmallIcon(R.drawable.ic_notifications_logo)
                .setColor(ContextCompat.getColor(ctx, R.color.colorAccent));
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public static void deleteNotificationChannel(Context ctx, final String channelId) {
            android.app.NotificationManager nm = ctx.getSystemService(android.app.NotificationManager.class);
            nm.deleteNotificationChannel(channelId);
        }
    }

    public static class EnvChangesReceiver {

        /**
         * Location providers, connectivity, airplane mode, time zone and time set: the system
         * changes that the receiver below reacts to.
         */
        private static final List<String> envSupervisedActions = Arrays.asList(
                "android.location.PROVIDERS_CHANGED",
                "android.net.conn.CONNECTIVITY_CHANGE",
                "android.intent.action.AIRPLANE_MODE",
                "android.intent.action.TIMEZONE_CHANGED",
                "android.intent.action.TIME_SET");

        /**
         * Each action in the list is added to the filter, so registering this filter with
         * getReceiver covers every supervised change.
         */
        public static IntentFilter getFilter() {
            IntentFilter filter = new IntentFilter();
            for (String envSupervisedAction : envSupervisedActions) {
                filter.addAction(envSupervisedAction);
            }

            return filter;
        }

        public static BroadcastReceiver getReceiver(Runnable onChangeUpdateAction) {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Intents without an action are ignored.
                    if (intent.getAction() == null) {
                        return;
                    }

                    // The action is checked again against the same list, so the callback runs only
                    // for these actions even if the receiver is registered with a wider filter.
                    if (envSupervisedActions.contains(intent.getAction())) {
                        EZLog.log("envChRcvr", "intRec", intent.getAction());
                        onChangeUpdateAction.run();
                    }
                }
            };
        }
    }
}
