/*
 * Blocks the app until the user grants the missing permissions in the system app settings.
 * onResume runs Helpers.validatePermissions each time the screen returns to the front, and closes
 * it with RESULT_OK once that reports 0. onPermissionsResult passes on whatever code the base
 * activity delivers and also closes. Back opens the exit dialog instead of leaving.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;

/**
 * Shown when a permission was denied for good: the user grants it in the app's system settings.
 */
public class ManualPermissionsActivity extends EnvValidationWrapperActivity {

    @Override
    public void onBackPressed() {

        Helpers.buildAppExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finish alone would only drop this screen. finishAffinity also closes the
                // activities beneath it in the task that share its affinity, so confirming leaves
                // the app rather than returning to a previous screen.
                ManualPermissionsActivity.this.finish();
                ManualPermissionsActivity.this.finishAffinity();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_permissions);
    }

    @Override
    public void onPermissionsResult(int result) {
        setResult(result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions granted in the settings screen close this one on return.
        if (Helpers.validatePermissions(this) == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void openSettingsAction(View view) {
        // The package URI built from this app's own package name opens the system settings on this
        // app's details page, where its permissions can be switched on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
