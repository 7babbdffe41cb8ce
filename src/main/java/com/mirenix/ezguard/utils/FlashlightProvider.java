/*
 * Switches the back-camera flash on and off, keeping the on/off state in a static flag. On API 23
 * and later it sets torch mode through CameraManager for the first back-facing camera that has a
 * flash. Older versions open a legacy Camera, set the torch flash mode and start a preview, and
 * the off call later releases that same static Camera. isOn and the log entry change only after a
 * switch succeeds.
 */
package com.mirenix.ezguard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.mirenix.ezguard.Helpers;

import io.sentry.core.Sentry;

public class FlashlightProvider {
    public static boolean isOn;
    private static Camera mCamera;
    private static Camera.Parameters parameters;

    /**
     * Returns the first camera id that faces back and reports a flash, or null when there is none
     * or the camera list cannot be read.
     */
    private static String getBackCameraId(CameraManager cameraManager) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                if (facing != null && flashAvailable != null && facing == CameraCharacteristics.LENS_FACING_BACK && flashAvailable) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            Sentry.captureException(e);
        }
        return null;
    }

    public static void toggleFlashlight(Context context) {
        // The choice depends only on isOn, and isOn changes only when a switch succeeds. After a
        // failed call, toggling repeats the same direction.
        if (!isOn) {
            turnFlashlightOn(context);
        } else {
            turnFlashlightOff(context);
        }
    }

    public static void turnFlashlightOff(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    if (cameraManager != null) {
                        String id = getBackCameraId(cameraManager);
                        // With no usable back camera the method returns before isOn changes, so
                        // the flag still reads on.
                        if (id == null) return;

                        cameraManager.setTorchMode(id, false);
                    }
                } catch (CameraAccessException e) {
                    Sentry.captureException(e);
                    return;
                }
            } else {
                try {
                    // The legacy path can only turn off a Camera that turnFlashlightOn opened.
                    // Releasing it and setting the field to null lets the next turn-on open a new
                    // one.
                    if (mCamera != null) {
                        parameters = mCamera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                    }
                } catch (RuntimeException e) {
                    Sentry.captureException(e);
                    return;
                }
            }
        } catch (RuntimeException e) {
            Sentry.captureException(e);
            return;
        }

        isOn = false;
        Helpers.EZLog.log(null, "flPvd.sts", "OFF");
    }

    public static void turnFlashlightOn(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

                    if (cameraManager != null) {
                        String id = getBackCameraId(cameraManager);
                        if (id == null) return;

                        cameraManager.setTorchMode(id, true);
                    }
                } catch (CameraAccessException e) {
                    Sentry.captureException(e);
                    return;
                }
            } else {
                try {
                    // The Camera is reused if it is still held from an earlier call. The preview
                    // is started because the torch mode is applied through a running preview.
                    if (mCamera == null) mCamera = Camera.open();

                    parameters = mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                } catch (RuntimeException e) {
                    Sentry.captureException(e);
                    return;
                }
            }
        } catch (RuntimeException e) {
            Sentry.captureException(e);
            return;
        }

        // Any early return above skips this line, so isOn becomes true only after the torch was
        // actually set.
        isOn = true;
        Helpers.EZLog.log(null, "flPvd.sts", "ON");
    }
}
