/*
 * Static helpers that read device state on demand: system settings (automatic time, airplane mode,
 * location mode), battery, SIM and mobile data, connectivity, camera availability and a cached
 * last location. Each method queries a system service, content resolver or shared preferences on
 * every call and keeps nothing between calls. The one exception is the public deviceLocation
 * field: this class never sets it, but getDeviceLocation reads it and clears it once it is too old
 * or too imprecise.
 */
package com.mirenix.ezguard.utils;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jaredrummler.android.device.DeviceName;
import com.mirenix.ezguard.Helpers;

import java.lang.reflect.Method;
import java.util.TimeZone;

public abstract class DeviceInfo {
    public static String deviceId;
    public static Location deviceLocation;

    public static boolean datetimeAndTimezoneAreAuto(Context appCtx) {
        // Both settings must equal 1. A setting that is missing reads as the default 0 and counts
        // as off.
        boolean timeAutoEnabled = Settings.System.getInt(appCtx.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        boolean timeZoneAutoEnabled = Settings.System.getInt(appCtx.getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0) == 1;

        return timeAutoEnabled && timeZoneAutoEnabled;
    }

    public static boolean isAirplaneModeOn(Context appCtx) {
        return Settings.Global.getInt(appCtx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static int getBatteryLevel(Context appCtx) {
        BatteryManager bm = (BatteryManager) appCtx.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(Context appCtx) {
        // A model name stored in the app preferences takes precedence; the DeviceName library is
        // used only when none is stored.
        String model = appCtx.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE).getString("com.mirenix.ezguard.DeviceModel", null);

        if (model == null)
            model = DeviceName.getDeviceName();

        return model;
    }

    public static String getAppVersion() {
        return "6.02";
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static boolean hasSIMCard(Context appCtx) {
        TelephonyManager tm = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean locationEnabledInConfig(Context appCtx) {
        return appCtx.getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE).getBoolean("com.mirenix.ezguard.LocationEnabled", true);
    }

    public static boolean mobileDataEnabled(Context appCtx) {
        // With no SIM there is no mobile data to check, so the method reports it as enabled.
        if (!hasSIMCard(appCtx))
            return true;

        ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean enabled = false;

        try {
            String clsStr = cm.getClass().getName();
            // getMobileDataEnabled is not public on ConnectivityManager, so it is looked up on the
            // runtime class by reflection and made accessible before it is invoked.
            Class<?> cls = Class.forName(clsStr);
            Method getMobileDataEnabledMethod = cls.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            enabled = (Boolean) getMobileDataEnabledMethod.invoke(cm);
        }catch(Exception e){
            // hidden API not reachable: the state cannot be checked, so report mobile data as enabled
            enabled = true;
        }

        return enabled;
    }

    /**
     * Only the first camera facing the requested way is tried. Opening and releasing it proves it
     * is free, and failures are retried up to 20 times, 100 ms apart, which is about 2 seconds at
     * most. If that camera never opens, the method returns false without trying any other camera.
     */
    public static boolean isCameraReleased(boolean getIsFrontCamera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        final int cameraCount = Camera.getNumberOfCameras();

        Camera cam = null;
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing != (getIsFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK) )
                continue;

            int tries = 0;
            while (tries < 20) {
                try {
                    cam = Camera.open(camIdx);
                    cam.release();

                    return true;
                } catch (RuntimeException e) {
                    tries++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context appCtx, boolean log) {
        ConnectivityManager cm =
                (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (log)
            Helpers.EZLog.log(null, "net.stsChk", netInfo);

        return netInfo != null && netInfo.isConnected();
    }

    public static boolean locationServicesEnabled(Context appCtx) {
        try {
            // Any non-zero location mode counts as on. A missing setting is reported as off.
            return Settings.Secure.getInt(appCtx.getContentResolver(), Settings.Secure.LOCATION_MODE) != 0;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Location getDeviceLocation() {
        Helpers.EZLog.log(null, "loc.req", String.format("'LKL': '%s'", deviceLocation));

        if (deviceLocation != null) {
            // The cached fix is dropped when it is more than 60 seconds old, has no accuracy, or
            // is less precise than 100 m. For example, a fix 61 s old with 10 m accuracy is
            // cleared.
            if ((SystemClock.elapsedRealtimeNanos() - deviceLocation.getElapsedRealtimeNanos()) / (1000 * 1000 * 1000) > 60 || !deviceLocation.hasAccuracy() || deviceLocation.getAccuracy() > 100) {
                deviceLocation = null;
            }
        }

        // Callers receive a fresh, empty Location object rather than null when no usable fix is
        // cached.
        return deviceLocation == null ? new Location("") : deviceLocation;
    }
}
