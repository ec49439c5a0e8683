/*
 * Static factory for LocationProvider instances and for the two LocationRequestCompat settings the
 * SDK uses: one for ongoing updates and one for the location-settings check.
 */
package com.dorrifen.sdk.locationservices;

import android.content.Context;

import androidx.core.location.LocationRequestCompat;

import java.util.concurrent.TimeUnit;

/**
 * Makes location providers and the requests the SDK asks them for.
 */
public final class LocationService {

    /**
     * The intervals are given in seconds and turned into milliseconds: 10 s is 10000 ms and 5 s is
     * 5000 ms.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);
    private static final long MIN_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
    private static final float MIN_UPDATE_DISTANCE_METERS = 10f;

    private LocationService() {
    }

    public static LocationProvider createProvider(Context context) {
        // Passes the application context, so the provider keeps no reference to a short-lived
        // caller context.
        return new LocationProvider(context.getApplicationContext());
    }

    /**
     * Updates every 10 seconds at most every 5, once the customer moved 10 meters.
     */
    public static LocationRequestCompat createDefaultLocationRequest() {
        return new LocationRequestCompat.Builder(UPDATE_INTERVAL_MS)
                .setMinUpdateIntervalMillis(MIN_UPDATE_INTERVAL_MS)
                .setMinUpdateDistanceMeters(MIN_UPDATE_DISTANCE_METERS)
                .setQuality(LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY)
                .build();
    }

    /**
     * The request the settings check is made for: precise fixes.
     */
    public static LocationRequestCompat createSettingsLocationRequest() {
        // High accuracy makes getBestEnabledProvider try GPS first, but an enabled network
        // provider alone still passes the check.
        return new LocationRequestCompat.Builder(UPDATE_INTERVAL_MS)
                .setQuality(LocationRequestCompat.QUALITY_HIGH_ACCURACY)
                .build();
    }
}
