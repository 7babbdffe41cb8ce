// Stand-in for Google Play services' LocationResult (the fused provider lives in Play services, a host program that is not here).
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    /**
     * Oldest first.
     */
    public List<Location> getLocations() {
        return locations;
    }
}
