/*
 * Runs app startup: once permissions and the watchdog check pass, initStartup records the device
 * model once and either starts authentication through checkAuth or, when an auth token is stored,
 * goes straight to onAuthSuccess. onAuthSuccess runs GetAppConfig, which reads the local config
 * and two counts off the main thread, and then calls fetchRemoteConfig. A changed remote config is
 * saved by PersistAsLocalAppConfig and read back before launchHomeScreen receives it; an unchanged
 * one, or one of several request failures, reuses the local config when it exists, otherwise the
 * error layout is shown. launchHomeScreen may put a biometric prompt in front of the
 * HomeScreenActivity launch, and configApplied makes a late config response do nothing once a
 * launch has begun.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jaredrummler.android.device.DeviceName;
import com.otaliastudios.cameraview.CameraLogger;
import com.mirenix.ezguard.App;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.data.entities.AppConfig;
import com.mirenix.ezguard.utils.DeviceInfo;

import io.sentry.core.Sentry;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class StartupActivity extends CommonStartupActivity {
    /**
     * Set to this in onCreate; the anonymous request listeners and the config-persisting thread
     * call back into the activity through it.
     */
    protected StartupActivity currentActivity;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Written by GetAppConfig.doInBackground before fetchRemoteConfig is called, then copied into
     * the home screen intent as extras by launchHomeScreen.
     */
    private Integer pendingReportsQueueSize, unreadMessages;
    /**
     * Set true at the start of every launchHomeScreen call; the remote config success listener
     * checks it so a response arriving after a launch has begun does not persist and launch a
     * second time.
     */
    protected Boolean configApplied=false;
    /**
     * Static, so the CameraLogger is registered once per process even when the activity is
     * rebuilt, for example by recreate() after a cancelled biometric prompt.
     */
    private static boolean cameraLoggerRegistered=false;


    @Override
    protected void onAuthSuccess() {
        // The local config is read first; fetchRemoteConfig is only called from
        // GetAppConfig.onPostExecute, so the remote request always knows whether a local fallback
        // exists.
        new GetAppConfig(this).execute();
    }

    /**
     * Saves a freshly downloaded config, then reads it back through the same startup query
     * GetAppConfig uses, so the home screen gets the stored form rather than the parsed object.
     */
    private static class PersistAsLocalAppConfig extends AsyncTask<AppConfig, Void, AppConfig> {
        private WeakReference<StartupActivity> activityReference;

        PersistAsLocalAppConfig(StartupActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected AppConfig doInBackground(AppConfig... appConfigs) {
            StartupActivity activity = activityReference.get();
            AppConfig appConfig = appConfigs[0];
            // Every persisted config is given the same primary key "config".
            appConfig.pk = "config";
            App.getDatabase(activity.getApplicationContext()).appConfigDao().persistAppConfig(appConfig);
            return App.getDatabase(activity.getApplicationContext()).appConfigDao().getAppConfigForStartup();
        }

        @Override
        protected void onPostExecute(AppConfig result) {
            StartupActivity activity = activityReference.get();
            // The weak reference may have been cleared, or the activity may be closing, by the
            // time the database work ends; in either case no home screen is launched.
            if (activity == null || activity.isFinishing()) return;
            Helpers.EZLog.log(activity.getLocalClassName(), "cfg.prstLcl");
            activity.launchHomeScreen(result);
        }
    }

    /**
     * Reads the local config and the pending report and unread message counts in the background,
     * then starts the remote config request on the main thread with the local config as its
     * fallback.
     */
    private static class GetAppConfig extends AsyncTask<Void, Void, AppConfig> {
        private WeakReference<StartupActivity> activityReference;

        GetAppConfig(StartupActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected AppConfig doInBackground(Void... params) {
            StartupActivity activity = activityReference.get();
            Helpers.EZLog.log(activity.getLocalClassName(), "cfg.gLcl");
            AppConfig result = App.getDatabase(activity.getApplicationContext()).appConfigDao().getAppConfigForStartup();
            // Stored on the activity rather than returned, because the task's result slot carries
            // the config; launchHomeScreen reads both fields later.
            activity.pendingReportsQueueSize = App.getDatabase(activity.getApplicationContext()).queuedReportDao().getQueueSize();
            activity.unreadMessages = App.getDatabase(activity.getApplicationContext()).broadcastMessageDao().getUnreadMessagesCount();
            return result;
        }

        @Override
        protected void onPostExecute(AppConfig result) {
            StartupActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;
            String logTag = activity.getLocalClassName();
            // With no local config the stored MD5 hash is dropped, so the request asks for the
            // full config; otherwise the server could answer "unchanged" and the unchanged
            // callback does nothing when localConfig is null.
            if (result == null) {
                Helpers.EZLog.log(logTag, "cfg.obs", "lclCfgMis", null);
                activity.prefs.edit().remove("com.mirenix.ezguard.AppConfigMD5Hash").commit();
            } else Helpers.EZLog.log(logTag, "cfg.obs", "lclCfgExs", null);
            // Called for both outcomes; a null result means every later fallback path shows an
            // error instead of launching.
            activity.fetchRemoteConfig(result);
        }
    }

    @Override
    protected void onAuthFailed(Boolean wasLoggedIn) {
        Helpers.EZLog.log(getLocalClassName(), "ath.devNoReg");
        Intent intent = new Intent(getApplicationContext(), DeviceRegistrationActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onAuthError(int errOrigin, Boolean wasLoggedIn) {
        // Auth errors only switch to the stopped layout; the user retries through reInitStartup.
        showErrorState(errOrigin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        ((TextView) findViewById(R.id.loadingStoppedLayout).findViewWithTag("versionLabel")).setText(Helpers.getAppVersion());
        ((TextView) findViewById(R.id.loadingRunningLayout).findViewWithTag("versionLabel")).setText(Helpers.getAppVersion());

        prefs = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", MODE_PRIVATE);

        // Notification channels exist only from API 26; the ezguardActions channel is deleted and
        // the four channels below are created on every startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Helpers.NotificationManager.deleteNotificationChannel(getApplicationContext(), "ezguardActions");

            Helpers.NotificationManager.createMainNotificationChannel(getApplicationContext(),
                "ezguardMessages");
            Helpers.NotificationManager.createMainNotificationChannel(getApplicationContext(),
                "ezguardActions6");
            Helpers.NotificationManager.createMainNotificationChannel(getApplicationContext(),
                "ezguardStatusUpdates");
            Helpers.NotificationManager.createMainNotificationChannel(getApplicationContext(),
                "ezguardNotificationsUpdates");
        }

        currentActivity = this;
    }

    @Override
    public void onPermissionsResult(int resultCode) {
        // Startup only begins when permissions are granted and Helpers.validateWatchdog returns
        // true; onWatchdogResult below also starts it on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && Helpers.validateWatchdog(this)) {
            initStartup();
        }
    }

    @Override
    public void onWatchdogResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            initStartup();
        }
    }

    /**
     * Final startup step: registers the camera logger once, marks the config as applied, builds
     * the home screen intent, stores the location flag and then either launches directly or first
     * asks for biometric authentication.
     */
    protected void launchHomeScreen(AppConfig configResponse) {
        final CameraLogger.Logger cameraViewLogger= (level, tag, message, t) -> {
            // Error-level camera logs become Sentry exceptions; a RuntimeException stands in when
            // no throwable was supplied so there is always something to capture. Other levels are
            // kept as breadcrumbs.
            if(level==CameraLogger.LEVEL_ERROR) Sentry.captureException((t==null) ? new RuntimeException("Camera error with no throwable") : t);
            else Sentry.addBreadcrumb(message);
        };
        // Verbose level sends every camera message to the logger, so all of them become
        // breadcrumbs.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        if (!cameraLoggerRegistered) {
            CameraLogger.registerLogger(cameraViewLogger);
            cameraLoggerRegistered=true;
        }
        configApplied=true;
        // NEW_TASK together with CLEAR_TASK makes the home screen the root of a fresh task,
        // removing the startup screen and anything beneath it.
        final Intent intent = new Intent(currentActivity, HomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("appConfig", configResponse);
        intent.putExtra("pendingReportsCount", pendingReportsQueueSize);
        intent.putExtra("unreadMessagesCount", unreadMessages);

        // The location flag from the config is stored in preferences; when location sending is
        // off, the cached DeviceInfo.deviceLocation is also cleared.
        prefs.edit().putBoolean("com.mirenix.ezguard.LocationEnabled", configResponse.sendLocationInfo).commit();
        if (!configResponse.sendLocationInfo) {
            DeviceInfo.deviceLocation = null;
        }
        Helpers.EZLog.log(getLocalClassName(), "cfg.rdy","'sndLocEnb': "+configResponse.sendLocationInfo);

        BiometricManager biometricManager = BiometricManager.from(this);
        // The prompt is used only when the config enables it and the device reports it can
        // authenticate; otherwise the else branch launches straight away.
        if (configResponse.biometricAuthenticationEnabled && (biometricManager.canAuthenticate()==BiometricManager.BIOMETRIC_SUCCESS)) {
            Helpers.EZLog.log("Ath","bio");
            Executor executor = ContextCompat.getMainExecutor(this);
            StartupActivity startupActivity=this;
            this.biometricPrompt = new BiometricPrompt(StartupActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // The negative button (labelled as exit) closes the app, while a user cancel
                    // rebuilds the activity instead of closing it.
                    if(errorCode==BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                        Helpers.EZLog.log("BioErr",String.valueOf(errorCode),errString);
                        finish();
                    }
                    else if(errorCode==BiometricPrompt.ERROR_USER_CANCELED){
                        Helpers.EZLog.log("BioErr",String.valueOf(errorCode),errString);
                        recreate();
                    }
                    else if(errorCode==BiometricPrompt.ERROR_LOCKOUT){
                        Helpers.EZLog.log("BioErr",String.valueOf(errorCode),errString);
                        AlertDialog.Builder builder = new AlertDialog.Builder(startupActivity);
                        builder.setIcon(R.drawable.icon)
                                .setTitle(R.string.biometric_lockout_title)
                                .setMessage(R.string.biometric_lockout_sub_title)
                                .setPositiveButton(R.string.exit_ezguard_dialog_title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                    else if(errorCode==BiometricPrompt.ERROR_LOCKOUT_PERMANENT){
                        Helpers.EZLog.log("BioErr",String.valueOf(errorCode),errString);
                        AlertDialog.Builder builder = new AlertDialog.Builder(startupActivity);
                        builder.setIcon(R.drawable.icon)
                                .setTitle(R.string.biometric_lockout_permanent_title)
                                .setMessage(R.string.biometric_lockout_permanent_sub_title)
                                .setPositiveButton(R.string.exit_ezguard_dialog_title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                    else{
                        Helpers.EZLog.log("BioErr",String.valueOf(errorCode),errString);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A rejected attempt is only logged; the prompt itself stays open for another
                    // try.
                    Helpers.EZLog.log(getLocalClassName(),"bio.fail");
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    Helpers.EZLog.log(getLocalClassName(),"bio.succ");
                    // Finishing before starting mirrors the non-biometric path, so the startup
                    // screen is gone once the home screen opens.
                    finish();
                    startActivity(intent);
                }
            });

            // PromptInfo.Builder requires negative button text when no device credential fallback
            // is set; pressing it arrives as ERROR_NEGATIVE_BUTTON above.
            this.promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.startup_identify))
                    .setNegativeButtonText(getString(R.string.exit_ezguard_dialog_title))
                    .build();

            // launchHomeScreen is reached from AsyncTask.onPostExecute or from request callbacks,
            // so authenticate is posted to the UI thread to be sure it runs there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    biometricPrompt.authenticate(promptInfo);
                }
            });
        } else {
            finish();
            startActivity(intent);
        }
    }

    /**
     * Retry handler bound to a view: switches back to the running layout and starts the whole
     * sequence again from initStartup.
     */
    public void reInitStartup(View view) {
        RelativeLayout runningLayout = findViewById(R.id.loadingRunningLayout);
        RelativeLayout stoppedLayout = findViewById(R.id.loadingStoppedLayout);

        stoppedLayout.setVisibility(View.GONE);
        runningLayout.setVisibility(View.VISIBLE);

        initStartup();
    }

    protected void initStartup() {
        // Get device model
        if (prefs.getString("com.mirenix.ezguard.DeviceModel", null) == null) {
            DeviceName.with(this).request(new DeviceName.Callback() {
                @Override
                public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                    if (error == null) {
                        prefs.edit()
                            .putString("com.mirenix.ezguard.DeviceModel", String.format("%s %s (%s)",
                                info.manufacturer, info.marketName, info.model)).commit();
                        Helpers.EZLog.log(getLocalClassName(), "dev.gModNm.succ",String.format("'nm: '%s'",info.marketName));
                    } else {
                        Helpers.EZLog.log(getLocalClassName(), "dev.gModNm.fail",String.format("'err': '%s'",error.getMessage()));
                    }
                }
            });
        }

        // Check for auth token
        if (prefs.getString("com.mirenix.ezguard.AuthTokenPref", "").equals("")) {
            Helpers.EZLog.log(getLocalClassName(), "ath.tknMis");
            // Without a network the error layout is shown, but checkAuth is still called, so its
            // own callbacks decide what follows.
            if (!DeviceInfo.isNetworkAvailable(getApplicationContext(), true)) showErrorState(BackendAPI.REQUEST_ERROR_NO_CONNECTION);
            this.checkAuth(null);
        } else {
            Helpers.EZLog.log(getLocalClassName(), "ath.tknOK");
            // With a token the auth check is skipped; the config request can still send the user
            // back through checkAuth on its first error listener.
            onAuthSuccess();
        }
    }

    /**
     * Asks the backend for the config; sending the stored MD5 hash lets the server reply that the
     * config is unchanged, which ends in the final Runnable. Error listeners either re-authorize,
     * route a 412 to the inactive-device screen, or fall back to localConfig and show the matching
     * error when it is null.
     */
    protected void fetchRemoteConfig(AppConfig localConfig) {
        String appConfigMD5Hash = prefs.getString("com.mirenix.ezguard.AppConfigMD5Hash", "");
        String endpoint;
        if (!appConfigMD5Hash.equals("")) {
            endpoint = "/client/config?md5=" + appConfigMD5Hash;
        } else {
            endpoint = "/client/config";
        }

        this.backendApi.sendRequest(Request.Method.GET, endpoint, true, true, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A launch already happened, so this response is ignored.
                        if(configApplied) {
                            return;
                        }

                        // JSON parsing and the synchronous preference commit run on a separate
                        // thread to keep them off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Deserialize response JSON as app config
                                final AppConfig remoteConfig = new Gson().fromJson(response.toString(), AppConfig.class);

                                // Store the latest version code available
                                prefs.edit()
                                    .putInt("com.mirenix.ezguard.LatestVersionCode", remoteConfig.latestVersionCode)
                                    .commit();

                                // Persist new app config as local
                                new PersistAsLocalAppConfig(currentActivity).execute(remoteConfig);
                            }
                        }).start();
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        // Re-authorize
                        currentActivity.checkAuth(null);
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        // Status 412 sends the user to the inactive-device screen and closes
                        // startup.
                        if (statusCode == 412) {
                            Intent intent = new Intent(getApplicationContext(), DeviceInactiveActivity.class);
                            finish();
                            startActivity(intent);
                        } else {
                            currentActivity.onAuthError(3, false);
                        }
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        // This and the next four listeners share one rule: launch with the local
                        // config when one was read, otherwise show the error type named in the
                        // call.
                        if (localConfig != null) {
                            currentActivity.launchHomeScreen(localConfig);
                        } else { // Show error to user if no local config is available
                            currentActivity.onAuthError(BackendAPI.REQUEST_ERROR_SERVER, false);
                        }
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        if (localConfig != null) {
                            currentActivity.launchHomeScreen(localConfig);
                        } else { // Show error to user if no local config is available
                            currentActivity.onAuthError(BackendAPI.REQUEST_ERROR_NO_CONNECTION, false);
                        }
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        if (localConfig != null) {
                            currentActivity.launchHomeScreen(localConfig);
                        } else { // Show error to user if no local config is available
                            currentActivity.onAuthError(BackendAPI.REQUEST_ERROR_TIMEOUT, false);
                        }
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        if (localConfig != null) {
                            currentActivity.launchHomeScreen(localConfig);
                        } else { // Show error to user if no local config is available
                            currentActivity.onAuthError(BackendAPI.REQUEST_ERROR_NO_CONNECTION, false);
                        }
                    }
                },
                new BackendAPI.RequestErrorListener() {
                    @Override
                    public void onError(VolleyError error, Integer statusCode) {
                        if (localConfig != null) {
                            currentActivity.launchHomeScreen(localConfig);
                        } else { // Show error to user if no local config is available
                            currentActivity.onAuthError(BackendAPI.REQUEST_ERROR_SERVER, false);
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // With no local config this does nothing, which is why GetAppConfig drops
                        // the stored hash when the local config is missing.
                        if (localConfig != null) {
                            Helpers.EZLog.log(getLocalClassName(), "cfg.obs","servCfgIdn");
                            // Launch home screen with local config if the server config is unchanged
                            currentActivity.launchHomeScreen(localConfig);
                        }
                    }
                }
        );
    }

    /**
     * Maps a request error type to a message and swaps the running layout for the stopped one; a
     * type matching none of the cases leaves the message empty.
     */
    protected void showErrorState(int errorType) {
        String errorMsg = "";
        switch (errorType) {
            case BackendAPI.REQUEST_ERROR_NO_CONNECTION:
                errorMsg = getString(R.string.request_error_internet_required);
                break;
            case BackendAPI.REQUEST_ERROR_TIMEOUT:
            case BackendAPI.REQUEST_ERROR_SERVER:
            case BackendAPI.REQUEST_ERROR_CLIENT:
                errorMsg = getString(R.string.request_error_loading_failed);
                break;
        }

        RelativeLayout runningLayout = findViewById(R.id.loadingRunningLayout);
        RelativeLayout stoppedLayout = findViewById(R.id.loadingStoppedLayout);
        runningLayout.setVisibility(View.GONE);

        TextView errorMessageLabel = findViewById(R.id.errorMessageLabel);
        errorMessageLabel.setText(errorMsg);

        stoppedLayout.setVisibility(View.VISIBLE);
    }
}
