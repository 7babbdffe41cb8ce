/*
 * Holds the user on a checklist until location services (only when enabled in config), mobile data
 * (only when a SIM is present), automatic date, time and timezone, and airplane mode off all pass.
 * validate reads each setting through DeviceInfo, updates each row's icons, text and fix button,
 * and when every check passes calls onWatchdogResult, which marks the screen done, sets the result
 * and finishes. validate runs on create, resume, new intents and environment-change broadcasts,
 * and each open* handler re-checks before opening the matching system settings screen.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.mirenix.ezguard.App;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.services.ServiceControl;
import com.mirenix.ezguard.utils.DeviceInfo;

public class WatchdogActivity extends EnvValidationWrapperActivity {
    /**
     * done stops all further validation once a result has been set; the four flags hold the latest
     * check and are read by the open* handlers.
     */
    private boolean done = false, locationSettingOK = false, mobileDataSettingOK = false, timeAndTimezoneSettingOK = false,
            airplaneModeOff = false;

    /**
     * Expects the row to contain children tagged "valid", "invalid", "fixBtn" and "text"; the fix
     * button becomes INVISIBLE rather than GONE, so it keeps its space in the row.
     */
    private void toggleSettingUI(View layout, boolean valid, @StringRes int validTextResource, @StringRes int invalidTextResource) {
        if (valid) {
            layout.findViewWithTag("invalid").setVisibility(View.GONE);
            layout.findViewWithTag("valid").setVisibility(View.VISIBLE);
            layout.findViewWithTag("fixBtn").setVisibility(View.INVISIBLE);

            ((TextView) layout.findViewWithTag("text")).setText(validTextResource);
        } else {
            layout.findViewWithTag("valid").setVisibility(View.GONE);
            layout.findViewWithTag("invalid").setVisibility(View.VISIBLE);
            layout.findViewWithTag("fixBtn").setVisibility(View.VISIBLE);

            ((TextView) layout.findViewWithTag("text")).setText(invalidTextResource);
        }
    }

    private void validate() {
        // After the result is set, later broadcasts, resumes or intents must not call
        // onWatchdogResult again.
        if (done) {
            return;
        }

        locationSettingOK = DeviceInfo.locationServicesEnabled(getApplicationContext());
        mobileDataSettingOK = DeviceInfo.mobileDataEnabled(getApplicationContext());
        timeAndTimezoneSettingOK = DeviceInfo.datetimeAndTimezoneAreAuto(getApplicationContext());
        airplaneModeOff = !DeviceInfo.isAirplaneModeOn(getApplicationContext());

        View locationLayout = findViewById(R.id.locationSetting);
        View mobileDataLayout = findViewById(R.id.mobileDataSetting);

        // When location is off in the config, the row is hidden and the check counts as passed.
        if (!DeviceInfo.locationEnabledInConfig(getApplicationContext())) {
            locationLayout.setVisibility(View.GONE);
            locationSettingOK = true;
        } else {
            toggleSettingUI(locationLayout, locationSettingOK, R.string.location_enabled, R.string.location_disabled);
        }

        toggleSettingUI(findViewById(R.id.airplaneModeSetting), airplaneModeOff, R.string.airplane_mode_disabled, R.string.airplane_mode_active);

        // Without a SIM, mobile data cannot be required, so the row is hidden and the check
        // passes.
        if (!DeviceInfo.hasSIMCard(this)) {
            mobileDataLayout.setVisibility(View.GONE);
            mobileDataSettingOK = true;
        } else {
            toggleSettingUI(mobileDataLayout, mobileDataSettingOK, R.string.cellular_data_enabled, R.string.cellular_data_disabled);
        }

        toggleSettingUI(findViewById(R.id.timeAndTimezoneSetting), timeAndTimezoneSettingOK, R.string.auto_time_timezone_enabled, R.string.auto_time_timezone_disabled);

        // All four must hold; e.g. location and data OK but airplane mode on keeps the screen open
        // with that row's fix button shown.
        if (locationSettingOK && mobileDataSettingOK && timeAndTimezoneSettingOK && airplaneModeOff) {
            this.onWatchdogResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void validatePermissions() {
    }

    @Override
    protected void registerEnvReceiver() {
        final IntentFilter filter = Helpers.EnvChangesReceiver.getFilter();
        filter.setPriority(960); // High priority
        // Each environment-change broadcast re-runs validate, so a setting changed elsewhere
        // updates the list and can finish the screen.
        receiver = Helpers.EnvChangesReceiver.getReceiver(
            new Runnable() {
                @Override
                public void run() {
                    validate();
                }
            }
        );
        registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Back does not return without a result; it offers to exit, and confirming closes the
        // whole task.
        Helpers.buildAppExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* Exit the app */
                finish();
                finishAffinity(); // Exit the complete task
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_watchdog);
        validate();
    }

    @Override
    protected void onDestroy() {
        // Cleared on destroy so the app-wide flag no longer reports this screen as shown.
        App.watchdogActivityInForeground=false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!done) {
            validate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location and panic services are stopped each time the screen comes forward, and
        // validate re-checks, since the user may be back from a settings screen.
        ServiceControl.stopMyLocationService(getApplicationContext());
        ServiceControl.stopPanicService(getApplicationContext());
        validate();
    }

    @Override
    public void onWatchdogResult(int resultCode) {
        Helpers.EZLog.log("WatchdogActivity","onActivityResult");
        // Set before finish so any validate call still queued returns early.
        done = true;
        setResult(resultCode);
        finish();
    }

    /**
     * Re-checks first; if the setting is already fixed nothing opens, and if every check now
     * passes validate has already finished the screen.
     */
    public void openAirplaneModeSettings(View view) {
        validate();
        if (airplaneModeOff) {
            return;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.airplane_mode_setting_dialog_title);
            builder.setMessage(R.string.airplane_mode_setting_dialog_message);
            builder.setNegativeButton(R.string.dismiss, null);
            builder.show();
        }
    }

    public void openDateAndTimeSettings(View view) {
        validate();
        if (timeAndTimezoneSettingOK) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public void openLocationSettings(View view) {
        validate();
        if (locationSettingOK) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public void openMobileDataSettings(View view) {
        validate();
        if (mobileDataSettingOK) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets one specific settings activity by class name; where that activity does not
            // exist, the catch below shows an explanatory dialog.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            this.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cellular_data_setting_dialog_title);
            builder.setMessage(R.string.cellular_data_setting_dialog_message);
            builder.setNegativeButton(R.string.dismiss, null);
            builder.show();
        }
    }
}
