/*
 * Checks the flashlight on Home's toggle button and the scanner's torch button against the cameras
 * that Robolectric's camera shadows report. phoneCameras() sets up a front camera "0" and a back
 * camera "1", each with or without a flash, plus a back camera for the older Camera API that the
 * scanner opens. scannerFlash() reads the flash mode from the camera the scanner holds, and
 * torchButtonLit() reads the button's tint. The tests cover torch on and off from Home, carrying
 * it into the scanner, and phones whose only flash is the front one or that have none.
 */
package com.mirenix.ezguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.ToggleButton;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mirenix.ezguard.activities.BarcodeScannerActivity;
import com.mirenix.ezguard.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.concurrent.atomic.AtomicReference;

/** J20: the flashlight, from Home's button into the scanner and its torch button. */
public class FlashlightTest extends AppTestBase {

    private CameraManager cameras() {
        return host.app.getSystemService(CameraManager.class);
    }

    /** The phone's cameras as its camera service reports them: a front one and a back one, each with or without a flash. */
    private void phoneCameras(boolean frontFlash, boolean backFlash) throws Exception {
        // The system feature is reported whenever either camera has a flash, so the front-only
        // case still advertises a flash.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, frontFlash || backFlash);
        // Each row is a lens facing and a flash flag: row 0 becomes camera "0" (front), row 1
        // camera "1" (back).
        int[][] cams = {{CameraCharacteristics.LENS_FACING_FRONT, frontFlash ? 1 : 0}, {CameraCharacteristics.LENS_FACING_BACK, backFlash ? 1 : 0}};
        for (int i = 0; i < 2; i++) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, cams[i][0]);
            shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, cams[i][1] == 1);
            shadowOf(cameras()).addCamera(String.valueOf(i), c);
            // Every camera starts with its torch off, so the tests begin from a known state.
            cameras().setTorchMode(String.valueOf(i), false);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The scanner's camera opens through the older Camera API, which needs a back camera at
        // index 0.
        ShadowCamera.addCameraInfo(0, back);
    }

    private BarcodeScannerActivity scan() {
        host.click(R.id.scanBarcodeBtn);
        await(() -> host.current() instanceof BarcodeScannerActivity);
        return (BarcodeScannerActivity) host.current();
    }

    /** The flash mode of the camera that the scanner holds open. */
    private String scannerFlash(Activity scanner) {
        // The parameter callback may run on the camera's own thread, so the mode is handed back
        // through an AtomicReference and awaited below.
        AtomicReference<String> mode = new AtomicReference<>();
        ((DecoratedBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView()
                .changeCameraParameters(p -> { mode.set(p.getFlashMode()); return p; });
        await(() -> mode.get() != null);
        return mode.get();
    }

    /** The torch button shows the accent colour while the torch is on. */
    private static boolean torchButtonLit(Activity scanner) {
        android.content.res.ColorStateList tint = scanner.findViewById(R.id.torchBtn).getBackgroundTintList();
        // A null tint counts as not lit.
        return tint != null && tint.getDefaultColor() == scanner.getColor(R.color.colorAccent);
    }

    @Test
    public void homeButtonSwitchesTheTorchAndTheScannerStartsWithIt() throws Exception {
        phoneCameras(false, true);
        HomeScreenActivity home = launchToHome();
        ToggleButton toggle = home.findViewById(R.id.toggleButton);

        host.click(R.id.toggleButton);
        // Camera "1" is the back camera; its torch follows the toggle.
        assertTrue(shadowOf(cameras()).getTorchMode("1"));
        assertTrue(toggle.isChecked());
        host.click(R.id.toggleButton);
        assertFalse(shadowOf(cameras()).getTorchMode("1"));
        host.click(R.id.toggleButton);
        assertTrue(shadowOf(cameras()).getTorchMode("1"));

        BarcodeScannerActivity scanner = scan();
        // The torch was on when the scanner opened, so the scanner's camera starts with its flash
        // on.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, scannerFlash(scanner));
        assertTrue(torchButtonLit(scanner));
        // Once the scanner has the camera, Home's toggle is no longer checked.
        assertFalse(toggle.isChecked());

        // The scanner's torch button switches the scanner camera's flash mode directly.
        host.click(R.id.torchBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scannerFlash(scanner));
        assertFalse(torchButtonLit(scanner));
        host.click(R.id.torchBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, scannerFlash(scanner));
        assertTrue(torchButtonLit(scanner));
    }

    @Test
    public void withoutABackFlashTheTorchStaysOff() throws Exception {
        // Only the front camera has a flash: nothing is switched and the scanner opens dark.
        phoneCameras(true, false);
        launchToHome();
        host.click(R.id.toggleButton);
        // Only the back camera's flash is used, so the front torch "0" stays off.
        assertFalse(shadowOf(cameras()).getTorchMode("0"));
        BarcodeScannerActivity scanner = scan();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scannerFlash(scanner));
        assertFalse(torchButtonLit(scanner));
    }

    @Test
    public void aPhoneWithoutFlashShowsNoTorchButtons() throws Exception {
        phoneCameras(false, false);
        HomeScreenActivity home = launchToHome();
        // With no flash at all, Home hides its flashlight button and the scanner hides its torch
        // button.
        assertEquals(View.GONE, home.findViewById(R.id.flashlightBtn).getVisibility());
        assertEquals(View.GONE, scan().findViewById(R.id.torchBtn).getVisibility());
    }
}
