/*
 * Puts a yes/no confirmation in front of leaving a report screen, for both the hardware back key
 * and the toolbar home item. It also turns the flashlight off on pause on API levels below 23.
 */
package com.mirenix.ezguard.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.utils.FlashlightProvider;

// consolidates functionality common to all report activities,
// eg. back button handling, menu, stuff that must be done when pausing, etc.
public class CommonReportsActivity extends EnvValidationWrapperActivity {

    /**
     * Left empty so report screens skip the environment receiver registration that
     * EnvValidationWrapperActivity would otherwise do.
     */
    @Override
    protected void registerEnvReceiver() {
        // do nothing
    }

    /**
     * Subclasses return true to leave at once without the dialog.
     */
    protected boolean canExitWithoutPrompt() {
        return false;
    }

    /**
     * "Yes" calls onBackAction and so leaves the screen. "No" only logs, and the dialog closes
     * with the user still on the report.
     */
    protected void showExitReportDialog() {
        if (canExitWithoutPrompt()) {
            onBackAction();
            return;
        }

        AlertDialog.Builder exitReportDialogBuilder = new AlertDialog.Builder(this);
        exitReportDialogBuilder
                .setIcon(R.drawable.ic_warning_dialog_icon)
                .setTitle(R.string.exit_report_dialog_title)
                .setMessage(R.string.exit_report_dialog_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Helpers.EZLog.log(getLocalClassName(), "dlg.exRep", "pBtnClk");
                        onBackAction();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Helpers.EZLog.log(getLocalClassName(), "dlg.exRep", "nBtnClk");
                    }
                });
        exitReportDialogBuilder.show();
    }

    /**
     * Calls the superclass back handling directly, bypassing this class's onBackPressed, which
     * would otherwise reopen the dialog. Subclasses may override this to change what leaving does.
     */
    public void onBackAction() {
        // call super.onBackPressed
        super.onBackPressed();
    }

    /**
     * Always runs the superclass back handling, even when a subclass overrides onBackAction.
     */
    public void parentOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // show the exit confirmation instead of leaving right away
        showExitReportDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle clicks on the back button
        if (item.getItemId() == android.R.id.home) {
            // Returning true consumes the home item, so AppCompat does not go on to call
            // onSupportNavigateUp for it.
            showExitReportDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // handle clicks on the back button
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only API levels below 23 turn the flashlight off here when the screen pauses.
        if (Build.VERSION.SDK_INT < 23) {
            // turn the flashlight off (if it's on) on API < 23
            FlashlightProvider.turnFlashlightOff(this.getApplicationContext());
        }
    }
}
