/*
 * Asks the user for the runtime permissions in Helpers.requiredPermissions and closes with
 * RESULT_OK once they are in place. On each resume it stops the location and panic services and
 * runs the permission check, finishing at once when that check returns 0. Otherwise the user
 * starts the request from a view, and the grant callback records that the first asking is over. It
 * then either finishes with RESULT_OK or hands back to the permission check. Back press goes
 * through an exit dialog instead of simply leaving the screen.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.services.ServiceControl;

/**
 * Handles runtime permissions.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class WelcomeActivity extends EnvValidationWrapperActivity {

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back alone never pops this screen. The listener
        // finishes this activity and every activity below it in the same task through
        // finishAffinity.
        Helpers.buildAppExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WelcomeActivity.this.finish();
                WelcomeActivity.this.finishAffinity();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if(Helpers.isFirstPermissionAsking(getApplicationContext())){

            findViewById(R.id.welcomeLabel).setVisibility(View.VISIBLE);//turn on WELCOME text for the first asking

        }

    }

    @Override
    public void onPermissionsResult(int result) {
        // The result code handed in by the base class becomes this activity's result, then the
        // screen closes.
        setResult(result);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted;

        // The flag is cleared on every callback, including a cancelled one, so the welcome label
        // in onCreate appears only until the first request returns. commit writes synchronously
        // before the results are read.
        SharedPreferences sp = getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putBoolean("com.mirenix.ezguard.isFirstPermissionsAsking", false);
        prefsEditor.commit();

        // Example: grantResults {GRANTED, DENIED} sets allGranted to true, then the loop hits the
        // second entry, sets it to false and stops.
        if(grantResults.length >0){
            allGranted = true;
            for (int i : grantResults) { //check if there are any permission that was not granted
                if (i != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

        }else {
            //an empty result means the request was cancelled, so nothing is treated as granted
            allGranted = false;
        }



        if (allGranted) {
            //succesfully granted all permissions!
            Helpers.EZLog.log(getLocalClassName(), "perms.sts", "alGrn");
            setResult(RESULT_OK);
            finish();
        }else {
            // Only a status of 1 triggers the permission check again. Any other status leaves the
            // activity open with no result set.
            if (Helpers.getPermissionsGrantStatus(this) == 1) {

            //user has denied his permissions
            Helpers.EZLog.log(getLocalClassName(), "perms.sts", "hasDenPrm");
            Helpers.validatePermissions(this);
            }
        }

        }

    @Override
    protected void onResume() {
        super.onResume();

        // Both services are stopped on every resume, so neither runs while this screen is in
        // front.
        ServiceControl.stopMyLocationService(this.getApplicationContext());
        ServiceControl.stopPanicService(this.getApplicationContext());

        // A return of 0 is taken to mean nothing is left to ask, so the screen closes without
        // waiting for the user.
        if(Helpers.validatePermissions(this) == 0){

            setResult(RESULT_OK);
            finish();
        }

    }


    /**
     * The View parameter lets this method be bound as a click handler. Request code 1 is never
     * checked in onRequestPermissionsResult, which treats every result the same way.
     */
    public void requestPermissionsAction (View view){
        requestPermissions(Helpers.requiredPermissions,1);
    }


}
