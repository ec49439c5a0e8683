/*
 * Wraps LocationManager through the androidx compat helpers. requestLocationUpdates first drops
 * any previous registration, picks GPS or else the network provider, registers a wrapper around
 * the caller's listener on the main looper and replays the last known fix. removeLocationUpdates
 * unregisters that same wrapper, and both methods are synchronized because they share
 * activeListener. checkLocationSettings reports only when nothing can serve a request.
 */
package com.dorrifen.sdk.locationservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.location.LocationRequestCompat;

import java.util.List;

/**
 * Device location through android.location.LocationManager. Only one listener is served at a
 * time; asking for updates again replaces the previous listener.
 */
public class LocationProvider {

    private final LocationManager locationManager;
    /**
     * The wrapper handed to LocationManager; it has to be kept because removeUpdates needs the
     * same object that was registered.
     */
    private LocationListenerCompat activeListener;

    LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known fix, when there is one, is posted to the main thread, as later fixes are, so
     * it comes after the caller has finished asking.
     */
    public synchronized void requestLocationUpdates(LocationRequestCompat request, final LocationListener listener) throws SecurityException {
        // Runs even when the method returns early below, so a request that fails still leaves no
        // earlier listener registered.
        removeLocationUpdates();
        // Called without the request, so GPS is preferred even when the request asks for low
        // power.
        String provider = getBestEnabledProvider();
        // With no location service, no enabled GPS or network provider, or no listener, nothing is
        // registered and the caller is not told.
        if (locationManager == null || provider == null || listener == null) {
            return;
        }
        // A new method reference on every call, so each request has its own registration.
        activeListener = listener::onLocationChanged;
        // Without location permission this throws SecurityException, which the method declares.
        LocationManagerCompat.requestLocationUpdates(locationManager, provider, request, activeListener, Looper.getMainLooper());
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(lastKnown));
        }
    }

    public synchronized void removeLocationUpdates() {
        // When no request is active this only clears the field, so the method can be called
        // repeatedly.
        if (locationManager != null && activeListener != null) {
            LocationManagerCompat.removeUpdates(locationManager, activeListener);
        }
        activeListener = null;
    }

    /**
     * The callback is told only when location is switched off or no provider can serve the
     * request.
     */
    public void checkLocationSettings(LocationRequestCompat request, LocationSettingsDisable callback) {
        // A missing LocationManager counts as disabled, as do the location switch being off or no
        // enabled provider suiting this request.
        boolean enabled = locationManager != null
                && LocationManagerCompat.isLocationEnabled(locationManager)
                && getBestEnabledProvider(request) != null;
        if (!enabled && callback != null) {
            callback.onLocationSettingsDisabled();
        }
    }

    private String getBestEnabledProvider() {
        return getBestEnabledProvider(null);
    }

    /**
     * GPS first, then the network provider; a request asking only for coarse quality starts with
     * the network provider.
     */
    private String getBestEnabledProvider(LocationRequestCompat request) {
        if (locationManager == null) {
            return null;
        }
        List<String> enabledProviders = locationManager.getProviders(true);
        // Only QUALITY_LOW_POWER counts as coarse; balanced and high accuracy both try GPS first.
        boolean coarse = request != null && request.getQuality() == LocationRequestCompat.QUALITY_LOW_POWER;
        String[] order = coarse
                ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : order) {
            // E.g. with only the network provider enabled, both orders return it; with neither
            // enabled, the result is null.
            if (enabledProviders.contains(provider)) {
                return provider;
            }
        }
        return null;
    }
}
