/*
 * Barcode scanning screen built on the scanner library's CaptureActivity, adding a torch toggle
 * button and locale handling. onCreate reads the starting torch state from the "torchOn" extra
 * before calling super.onCreate, so the flag is set before initializeContent builds the layout.
 * The button only asks the scanner view to switch the torch. The TorchListener callbacks then
 * update the button tint and torchOn, which keeps the flag in step with the actual torch state.
 */
package com.mirenix.ezguard.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.utils.FlashlightProvider;
import com.mirenix.ezguard.utils.LocaleUtils;

public class BarcodeScannerActivity extends CaptureActivity implements DecoratedBarcodeView.TorchListener {
    private boolean torchOn = false;
    private DecoratedBarcodeView scannerDecoratedView;
    private ImageView torchBtn;

    // Sets up the scanner layout and returns the scanner view
    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_barcode_scanner);

        scannerDecoratedView = (DecoratedBarcodeView) this.findViewById(R.id.zxing_barcode_scanner);
        scannerDecoratedView.setTorchListener(this);

        torchBtn = findViewById(R.id.torchBtn);

        // On devices without a camera flash the button is hidden and never wired, so torchOn only
        // affects the log line.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Device does not have flashlight/torch
            findViewById(R.id.torchBtn).setVisibility(View.GONE);
        } else {
            // Has flashlight/torch
            if (torchOn) scannerDecoratedView.setTorchOn();
            torchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle depends on torchOn being kept current by onTorchOn and onTorchOff
                    // rather than by this click.
                    if (!torchOn) {
                        scannerDecoratedView.setTorchOn();
                    } else {
                        scannerDecoratedView.setTorchOff();
                    }
                }
            });
        }

        Helpers.EZLog.log(getLocalClassName(), "BCode.scn.str", "trcOn: " + torchOn, null);

        return scannerDecoratedView;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtils.onAttach(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so initializeContent sees it. The extras bundle must be
        // present, and a missing key defaults to false.
        torchOn = getIntent().getExtras().getBoolean("torchOn", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared FlashlightProvider flag once the scanner is destroyed.
        super.onDestroy();
        // Torch off
        FlashlightProvider.isOn = false;
    }

    @Override
    public void onTorchOff() {
        // Accent tint marks the torch as on, and the enabled-text colour marks it as off.
        torchBtn.setBackgroundTintList(getResources().getColorStateList(R.color.colorHSBtnEnabledText));
        torchOn = false;

    }

    @Override
    public void onTorchOn() {
        torchBtn.setBackgroundTintList(getResources().getColorStateList(R.color.colorAccent));
        torchOn = true;
    }
}
