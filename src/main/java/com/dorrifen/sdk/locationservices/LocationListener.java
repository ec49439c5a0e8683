/*
 * Callback that LocationProvider calls on the main thread for every fix.
 */
package com.dorrifen.sdk.locationservices;

import android.location.Location;

/**
 * Receives the fixes a LocationProvider delivers.
 */
public interface LocationListener {

    void onLocationChanged(final Location location);
}
