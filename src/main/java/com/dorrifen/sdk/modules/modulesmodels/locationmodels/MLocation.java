/*
 * Keeps a point as latitude, longitude, an address and an android.location.Location. An instance
 * is built either from a Location or from two coordinates, and all four fields are final once it
 * exists.
 */
package com.dorrifen.sdk.modules.modulesmodels.locationmodels;

import android.location.Location;

/**
 * The location the app works with: a device fix, or a point the customer picked by hand. The
 * address, when known, names the point.
 */
public class MLocation {

    private final double latitude;
    private final double longitude;
    private final String address;
    private final Location location;

    public MLocation(Location location, String address) {
        this.location = location;
        // A null Location gives the coordinates 0 and 0, and getLocation then returns null.
        this.latitude = location != null ? location.getLatitude() : 0;
        this.longitude = location != null ? location.getLongitude() : 0;
        this.address = address;
    }

    public MLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        // The provider string is empty because this Location only carries the given coordinates.
        // On this path getLocation never returns null.
        this.location = new Location("");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Location getLocation() {
        return location;
    }
}
