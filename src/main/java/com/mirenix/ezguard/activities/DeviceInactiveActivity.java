/*
 * Displays the device id stored in the app's base preferences along with the app version. The user
 * can share that id as plain text through a chooser, or retry by restarting StartupActivity in a
 * new, cleared task.
 */
package com.mirenix.ezguard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;

public class DeviceInactiveActivity extends EnvValidationWrapperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_inactive);

        SharedPreferences prefs = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE);
        final TextView deviceIdView = findViewById(R.id.appIdInView);

        // Null when no id was ever stored; the text view and the shared text then carry null.
        final String deviceId = prefs.getString("com.mirenix.ezguard.DeviceId", null);

        deviceIdView.setText(deviceId);

        ((TextView) findViewById(R.id.container).findViewWithTag("versionLabel")).setText(Helpers.getAppVersion());

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, deviceId);
                sendIntent.setType("text/plain");
                DeviceInactiveActivity.this.startActivity(Intent.createChooser(sendIntent, null));
            }
        });
    }

    /**
     * Public and taking a View so a layout click can call it. Clearing the task drops this screen
     * and anything below it before startup runs again.
     */
    public void tryLoading(View view) {
        startActivity(
            new Intent(
                getApplicationContext(),
                StartupActivity.class
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        );
        finish();
    }
}
