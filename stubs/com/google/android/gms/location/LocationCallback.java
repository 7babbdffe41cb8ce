// Stand-in for Google Play services' LocationCallback (the fused provider lives in Play services, a host program that is not here).
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
