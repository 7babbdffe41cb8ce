/*
 * Common base for activities that applies the saved locale, routes permission and watchdog
 * results, and reloads the device id. attachBaseContext wraps the context through LocaleUtils.
 * onActivityResult sends two request codes to overridable hooks, and by default each hook finishes
 * the activity on any result other than RESULT_OK. onResume copies the stored device id into the
 * static DeviceInfo.deviceId every time.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.utils.DeviceInfo;
import com.mirenix.ezguard.utils.LocaleUtils;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go only to the superclass, which is called after the hook in every
        // case.
        switch (requestCode) {
            case Helpers.PERMISSIONS_ACTIVITY_REQUEST:  /* Handle permission request  */
                onPermissionsResult(resultCode);
                break;

            case Helpers.WATCHDOG_ACTIVITY_REQUEST: /* Handle watchdog request */
                onWatchdogResult(resultCode);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration config) {
        // Below API level N the locale is applied to this activity again on each configuration
        // change, before the superclass handles it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LocaleUtils.onAttach(this);
        }

        super.onConfigurationChanged(config);
    }

    @Override
    protected void onDestroy() {
        Helpers.EZLog.log(getLocalClassName(), "act.lfe", "onDes");
        super.onDestroy();
    }

    /**
     * Subclasses may override this. The default closes the activity on any result other than
     * RESULT_OK, including RESULT_CANCELED.
     */
    public void onPermissionsResult (int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ensure device id is loaded
        SharedPreferences preferences = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE);
        // Read on every resume. If no id was ever saved this stores null, overwriting any earlier
        // value.
        DeviceInfo.deviceId = preferences.getString("com.mirenix.ezguard.DeviceId", null);
    }

    @Override
    public void onTrimMemory(int level) {
        Helpers.logOnTrimMemory(getLocalClassName(), level);
        super.onTrimMemory(level);
    }

    public void onWatchdogResult (int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            finish();
        }
    }
}
