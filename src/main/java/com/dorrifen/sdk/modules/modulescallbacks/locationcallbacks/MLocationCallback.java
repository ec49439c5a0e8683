/*
 * One-method listener receiving each android.location.Location object as it is delivered.
 */
package com.dorrifen.sdk.modules.modulescallbacks.locationcallbacks;

import android.location.Location;

/**
 * Told about each new device location.
 */
public interface MLocationCallback {

    void onLocationChanged(Location location);
}
