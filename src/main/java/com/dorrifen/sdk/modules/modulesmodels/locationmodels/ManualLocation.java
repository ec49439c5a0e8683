/*
 * Holds a name and coordinates behind getters only. Nothing in this class sets them, so a new
 * instance reads null, 0 and 0.
 */
package com.dorrifen.sdk.modules.modulesmodels.locationmodels;

/**
 * A place the customer can pick when the device location is not available.
 */
public class ManualLocation {

    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
