package ir.belvivio.rabit.mobile.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ir.belvivio.rabit.mobile.Application;

/**
 * The device's last known location, from GPS or else the network.
 */
public class GPSTracker {

    /**
     * Null when no provider has a fix or the location permission is not granted.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) Application.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
