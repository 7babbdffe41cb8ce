/*
 * Starts and stops the location-reporting and panic-reporting services, keeping the Intent used to
 * start each one in a static field. A non-null field is what marks that service as running.
 * Stopping passes the same stored Intent to stopService and then clears it, so a stop without an
 * earlier start does nothing.
 */
package com.mirenix.ezguard.services;

import android.content.Context;
import android.content.Intent;

public class ServiceControl {
    private static Intent myLocationService;
    private static Intent panicService;

    public static boolean isMyLocationServiceRunning() {
        return (myLocationService != null);
    }

    public static boolean isPanicServiceRunning () {
        return (panicService != null);
    }

    /**
     * The extras give the service its session id and send interval. The Intent stays stored so
     * that the matching stop call can use it.
     */
    public static void startMyLocationService(Context context, String session, int sendInterval) {
        myLocationService = new Intent(context, MyLocationReportingService.class);
        myLocationService.putExtra("sessionId", session);
        myLocationService.putExtra("sendInterval", sendInterval);
        context.startService(myLocationService);
    }

    public static void startPanicService(Context context, String session, int sendInterval) {
        panicService = new Intent(context, PanicReportingService.class);
        panicService.putExtra("sessionId", session);
        panicService.putExtra("sendInterval", sendInterval);
        context.startService(panicService);
    }

    public static void stopMyLocationService(Context context) {
        if (myLocationService == null) {
            return;
        }
        context.stopService(myLocationService);
        myLocationService = null;
    }

    public static void stopPanicService(Context context) {
        if (panicService == null) {
            return;
        }
        context.stopService(panicService);
        panicService = null;
    }
}
