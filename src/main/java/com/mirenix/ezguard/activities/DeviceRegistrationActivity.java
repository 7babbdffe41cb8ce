/*
 * Checks whether this device is registered, either with a manual check or by scanning a QR code
 * whose contents go to the inherited checkAuth. The outcome comes back through the overridden
 * onAuthSuccess, onAuthFailed and onAuthError, whose barcodeChecking flag says which path started
 * the check. The button fields are bound only in initUi, which runs after the permission and
 * watchdog checks pass; until then both check handlers return at once. During a check, the chosen
 * path's button is replaced by a progress bar and the other path's button is disabled. Both are
 * restored if the check fails or errors.
 */
package com.mirenix.ezguard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceRegistrationActivity extends CommonStartupActivity {

    private Button checkRegManualBtn;
    private Button checkRegBarcodeBtn;
    private Button shareImeiBtn;
    private ProgressBar checkRegManualProgress;
    private ProgressBar checkRegBarcodeProgress;

    /**
     * Starts a QR-only scan through ZXing's IntentIntegrator, with a prompt, a beep, no saved
     * image and locked orientation. The scanned text arrives in onActivityResult.
     */
    public void checkDeviceRegistrationBarcode(View view) {
        if (checkRegBarcodeBtn == null) return;
        Helpers.EZLog.log(getLocalClassName(), "devReg.BCode.strScn");

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(getString(R.string.barcode_scan_preview_desc));
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(true);
        Collection<String> formats = new ArrayList<>();
        formats.add("QR_CODE");
        integrator.setDesiredBarcodeFormats(formats);
        integrator.initiateScan();
    }

    /**
     * The manual check switches the manual path to its busy state, then calls checkAuth with a
     * null app id.
     */
    public void checkDeviceRegistrationManual(View view) {
        if (checkRegManualBtn == null) return;
        checkDeviceRegistrationUIStart(false);
        checkAuth(null);
    }

    @Override
    protected void onAuthSuccess() {
        // Once registered, this screen is finished and StartupActivity is started in its place, so
        // Back does not return here.
        Intent intent = new Intent(
            getApplicationContext(),
            StartupActivity.class
        );
        finish();
        startActivity(intent);
    }

    @Override
    protected void onAuthFailed(Boolean barcodeChecking) {
        // The UI is restored before the "not registered" dialog is shown.
        checkDeviceRegistrationUIFinnish(barcodeChecking);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_error_dialog_icon)
               .setTitle(R.string.dr_not_registered_dialog_title)
               .setMessage(R.string.dr_not_registered_dialog_message)
               .setPositiveButton(R.string.dismiss, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        Helpers.applyCustomDialogDesign(this, dialog);
    }

    @Override
    protected void onAuthError(int errCode, Boolean barcodeChecking) {
        checkDeviceRegistrationUIFinnish(barcodeChecking);
        Toast.makeText(
            this,
            errCode == BackendAPI.REQUEST_ERROR_CLIENT ? R.string.barcode_invalid_dialog_title : R.string.dr_check_connection_failed,
            Toast.LENGTH_LONG
        ).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes that did not come from the scanner,
        // and getContents is null when the scan was cancelled. In either case nothing happens.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            String strAppId = result.getContents();
            // Line breaks in the scan result are replaced with ", " so the log entry stays on one
            // line.
            Helpers.EZLog.log(
                getLocalClassName(),
                "devReg.BCode.bScn",
                result.toString().replace("\n", ", ").replace("\r", ", "),
                null
            );
            checkDeviceRegistrationUIStart(true);
            checkAuth(strAppId);
        }
    }

    /**
     * Undoes checkDeviceRegistrationUIStart for the same path, so both must be called with the
     * same flag.
     */
    private void checkDeviceRegistrationUIFinnish(Boolean barcodeChecking) {
        if (barcodeChecking) {
            checkRegBarcodeBtn.setVisibility(View.VISIBLE);
            checkRegBarcodeProgress.setVisibility(View.GONE);
            checkRegManualBtn.setEnabled(true);
        } else {
            checkRegManualBtn.setVisibility(View.VISIBLE);
            shareImeiBtn.setVisibility(View.VISIBLE);
            checkRegManualProgress.setVisibility(View.GONE);
            checkRegBarcodeBtn.setEnabled(true);
        }
    }

    private void checkDeviceRegistrationUIStart(Boolean barcodeChecking) {
        if (barcodeChecking) {
            checkRegBarcodeBtn.setVisibility(View.GONE);
            checkRegBarcodeProgress.setVisibility(View.VISIBLE);
            checkRegManualBtn.setEnabled(false);
        } else {
            checkRegManualBtn.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the share button's space, so the layout does not
            // shift while the check runs.
            shareImeiBtn.setVisibility(View.INVISIBLE);
            checkRegManualProgress.setVisibility(View.VISIBLE);
            checkRegBarcodeBtn.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_registration);
        // The results of this validation come back through onPermissionsResult.
        Helpers.validatePermissions(this);

        findViewById(R.id.shareimei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the stored device id, or null when none is stored.
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    prefs.getString("com.mirenix.ezguard.DeviceId", null)
                );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, null));
            }
        });
    }

    @Override
    public void onWatchdogResult(int result) {
        // A successful watchdog check is enough to bind the UI.
        if (result == Activity.RESULT_OK) initUi();
    }

    @Override
    public void onPermissionsResult(int result) {
        // Permissions alone are not enough: validateWatchdog must also return true here, or initUi
        // waits for onWatchdogResult.
        if (result == Activity.RESULT_OK && Helpers.validateWatchdog(this)) {
            initUi();
        }
    }

    /**
     * Until this runs, the check buttons stay unbound and their click handlers do nothing.
     */
    private void initUi() {
        checkRegManualBtn = findViewById(R.id.checkRegManualBtn);
        checkRegBarcodeBtn = findViewById(R.id.checkRegBarcodeBtn);
        shareImeiBtn = findViewById(R.id.shareimei);
        checkRegManualProgress = findViewById(R.id.deviceRegManualProgBar);
        checkRegBarcodeProgress = findViewById(R.id.deviceRegBarcodeProgBar);

        TextView deviceIdView = findViewById(R.id.imei);
        // Shows the same stored id that the share button sends.
        deviceIdView.setText(prefs.getString("com.mirenix.ezguard.DeviceId", null));
    }
}
