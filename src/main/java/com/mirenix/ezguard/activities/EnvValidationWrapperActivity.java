/*
 * Base activity that keeps environment checks running while it is alive. onCreate registers one
 * receiver, built by Helpers.EnvChangesReceiver, whose callback reruns Helpers.validateWatchdog on
 * each matching broadcast, and onDestroy unregisters it. Each onResume rechecks permissions, and
 * each permissions result reruns the watchdog check.
 */
package com.mirenix.ezguard.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mirenix.ezguard.Helpers;

public class EnvValidationWrapperActivity extends BaseActivity {
    protected BroadcastReceiver receiver;

    protected void validatePermissions() {
        Helpers.validatePermissions(this);
    }

    protected void registerEnvReceiver() {
        final EnvValidationWrapperActivity activity = this;

        // The guard stops a second call from registering another receiver, because only the one
        // held in this field is ever unregistered.
        if (receiver != null) return;

        IntentFilter intentFilter = Helpers.EnvChangesReceiver.getFilter();
        intentFilter.setPriority(950);

        receiver = Helpers.EnvChangesReceiver.getReceiver(new Runnable() {
            @Override
            public void run() {
                Helpers.validateWatchdog(activity);
            }
        });

        registerReceiver(receiver, intentFilter);

        Helpers.EZLog.log(getLocalClassName(), "envChRcvr.reg", receiver);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerEnvReceiver();
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            Helpers.EZLog.log(getLocalClassName(), "envChRcvr.uReg", receiver);
            unregisterReceiver(receiver);
            // Clearing the field lets a later registerEnvReceiver call register again, and keeps
            // onDestroy from unregistering twice.
            receiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPermissionsResult(int resultCode) {
        super.onPermissionsResult(resultCode);

        Helpers.validateWatchdog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        validatePermissions();
    }
}
