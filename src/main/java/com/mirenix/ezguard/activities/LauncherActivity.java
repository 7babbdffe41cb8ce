/*
 * Entry screen that makes sure a device id exists, logs a startup snapshot, then runs the
 * permission and watchdog checks before handing off to StartupActivity. The id is read from
 * private preferences; on first run it is generated, saved and set as the Sentry user.
 * validatePermissions and validateWatchdog report back through onPermissionsResult and
 * onWatchdogResult, and any result other than OK finishes the activity.
 */
package com.mirenix.ezguard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.IMEI;
import com.mirenix.ezguard.utils.LocaleUtils;

import io.sentry.core.Sentry;
import io.sentry.core.protocol.User;

import java.util.Date;

public class LauncherActivity extends BaseActivity {

    private void continueToStartup() {
        Intent startActivityIntent = new Intent(this, StartupActivity.class);
        startActivity(startActivityIntent);
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the launcher icon is tapped while the app's task already has other activities, this
        // extra launcher instance closes so the existing task comes forward instead of startup
        // running again.
        if (!isTaskRoot()
        && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
        && getIntent().getAction() != null
        && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        // Retrieving Device Id
        SharedPreferences appBasePrefs = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", MODE_PRIVATE);
        // Kept in the static DeviceInfo.deviceId so the value is available outside this activity.
        DeviceInfo.deviceId = appBasePrefs.getString("com.mirenix.ezguard.DeviceId", null);

        // Do we have a deviceId already?
        if (DeviceInfo.deviceId == null) {
            DeviceInfo.deviceId = IMEI.generateIMEINumber();
            User user = new User();
            user.setId(DeviceInfo.deviceId);
            Sentry.setUser(user);

            // commit() writes synchronously, so the new id is stored before the launch log and the
            // permission checks run.
            appBasePrefs.edit().putString("com.mirenix.ezguard.DeviceId", DeviceInfo.deviceId).commit();
            Helpers.EZLog.log(getLocalClassName(),"genNewDevID", DeviceInfo.deviceId);
        }

        Helpers.EZLog.log(
            getLocalClassName(),
            "lauSt",
            String.format(
            "'devId': '%s', 'appV': '%s (%s)','devMdl': '%s (%s)','osVer': '%s', 'batLvl': %s,'appLcl': '%s', 'devTime':'%s'",
            DeviceInfo.deviceId,
            "6.02",
            6002002,
            DeviceInfo.getDeviceModel(this),
            Build.MODEL,
            Build.VERSION.RELEASE,
            DeviceInfo.getBatteryLevel(getApplicationContext()),
            LocaleUtils.getLanguage(this),
            new Date().toString()
            )
        );

        // Log available Memory
        Helpers.logAvailableMemory(getApplicationContext());

        // Validating Permissions
        Helpers.validatePermissions(this);
    }

    @Override
    public void onPermissionsResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            // Validate Watchdog
            if (Helpers.validateWatchdog(this))
                continueToStartup();
        } else {
            this.finish();
        }
    }

    @Override
    public void onWatchdogResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            continueToStartup();
        } else {
            this.finish();
        }
    }
}
