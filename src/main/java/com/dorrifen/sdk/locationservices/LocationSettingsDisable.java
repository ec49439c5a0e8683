/*
 * Callback that LocationProvider.checkLocationSettings calls only when no provider can serve the
 * request.
 */
package com.dorrifen.sdk.locationservices;

/**
 * Told when the device's location services are switched off, so no fix can arrive until the
 * customer turns them on.
 */
public interface LocationSettingsDisable {

    void onLocationSettingsDisabled();
}
