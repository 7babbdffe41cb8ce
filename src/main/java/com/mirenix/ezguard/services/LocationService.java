/*
 * Runs as a foreground service that keeps DeviceInfo.deviceLocation current from fused location
 * updates. Every start shows the foreground notification. Only the first start creates the client,
 * registers the callback and seeds the field with the last known location, and onDestroy
 * unregisters that callback.
 */
package com.mirenix.ezguard.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.utils.DeviceInfo;

/**
 * Simple service that registers to receive location updates which it stores in {@link DeviceInfo#deviceLocation},
 * so that {@link DeviceInfo#deviceLocation} is updated frequently.
 */
public class LocationService extends Service {

    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback locationCallback;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        Helpers.EZLog.log("LocSrv", "srv.sts", "'sts': 'stp'");

        // The client is still null if onStartCommand never ran, and then there is no callback to
        // remove.
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            Helpers.EZLog.log("devLoc", "fsdPrv.clbkRmv");
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent launchActivityIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 200 each time
        // the service starts.
        PendingIntent launchActivityPendingIntent = PendingIntent.getActivity(getApplicationContext(), 200, launchActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = Helpers.NotificationManager.createNotificationBuilder(getApplicationContext(), "ezguardActions6").setContentText(getString(R.string.ezguard_active)).setContentIntent(launchActivityPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round)).build();
        // This runs on every start, including repeated ones, ahead of the client guard, so the
        // notification with id 20 is shown each time.
        startForeground(20, notification);

        Helpers.EZLog.log("LocSrv", "srv.sts", "'sts': 'str'");

        // Repeated start commands skip this block, so only one callback is ever registered.
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient = new FusedLocationProviderClient(getApplicationContext());
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    // Assigning inside the loop leaves the field holding the last location in the
                    // batch.
                    for (Location location : locationResult.getLocations()) {
                        DeviceInfo.deviceLocation = location;
                    }
                }
            };

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(8000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // With a null looper, callbacks run on the calling thread's looper, which here is the
            // main thread where onStartCommand runs.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);

            // Gives the field a value before the first periodic update arrives.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    DeviceInfo.deviceLocation = location;
                    Helpers.EZLog.log("geoLoc", "fsdPrv.initLoc", location);
                }
            });
        }

        return START_STICKY;
    }
}
