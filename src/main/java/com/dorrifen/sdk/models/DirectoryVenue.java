/*
 * Deserialization fills this read-only pair: the found venue and its distance, with no setters.
 */
package com.dorrifen.sdk.models;

/**
 * A venue found by a store-finder search, with its distance from the searched location in meters.
 */
public class DirectoryVenue {

    private Venue venue;
    private double distance;

    public Venue getVenue() {
        return venue;
    }

    public double getDistance() {
        return distance;
    }
}
