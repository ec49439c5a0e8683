/*
 * Singleton that tracks the device location and computes travel-time estimates. Each provider
 * update goes to the shared listener, which hands the fix to a fresh thread. That thread stores
 * the fix, refreshes the current MLocation unless a manual location is saved, and passes the fix
 * to the registered callbacks under the instance lock. ETA requests go to Radar when the
 * application reports Radar tracking and the service type is not HUAWEI, otherwise to
 * CommModule.getEta. getAllTypesETA sends one request per travel type and gathers the answers.
 */
package com.dorrifen.sdk.modules;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrifen.sdk.locationservices.LocationListener;
import com.dorrifen.sdk.locationservices.LocationProvider;
import com.dorrifen.sdk.locationservices.LocationService;
import com.dorrifen.sdk.locationservices.LocationSettingsDisable;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.modules.modulescallbacks.RadarStatusCallback;
import com.dorrifen.sdk.modules.modulescallbacks.locationcallbacks.MLocationCallback;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetManualLocationResponse;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.MLocation;
import com.dorrifen.sdk.utils.MobileServicePlatform;
import com.dorrifen.sdk.utils.Preferences;

import io.radar.sdk.Radar;
import io.radar.sdk.model.RadarRoute;
import io.radar.sdk.model.RadarRoutes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class LocationModule {
    /**
     * Created lazily by the first getInstance call; the context passed then is kept for the
     * singleton's lifetime, and later contexts are ignored.
     */
    private static LocationModule INSTANCE;

    private MLocation mLocation;
    /**
     * Last raw fix from the provider, replaced on every change even while a manual location is
     * saved.
     */
    private Location userLocation;
    /**
     * Guarded by the instance monitor: register, unregister and notifyLocation all lock on this
     * object.
     */
    private List<MLocationCallback> mLocationCallbacks;
    private LocationProvider locationProvider;

    private Context context;

    private LocationListener locationCallback = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Each update runs on its own new thread, so callbacks are invoked off the provider's
            // delivery thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    userLocation = location;
                    notifyLocation(location);
                }
            }.start();
        }
    };

    private LocationModule(Context context) {
        this.context = context;
        mLocationCallbacks = new ArrayList<>();
        locationProvider = LocationService.createProvider(context);
    }

    public static LocationModule getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new LocationModule(context);
        return INSTANCE;
    }

    private synchronized void notifyLocation(Location location) {
        List<MLocationCallback> locationCallbacks = getLocationCallbacks();

        // A saved manual location takes precedence, so device fixes replace mLocation only when
        // none is stored.
        if (Preferences.getManualLocation(context) == null) {
            mLocation = new MLocation(location, null);
        }
        for (int i = 0; i < locationCallbacks.size(); i++) {
            MLocationCallback callback = getLocationCallbacks().get(i);
            // A null fix still resets mLocation above but is not passed to callbacks.
            if (location != null){
                callback.onLocationChanged(location);
            }
        }
    }

    private List<MLocationCallback> getLocationCallbacks() {
        synchronized (LocationModule.this) {
            return mLocationCallbacks;
        }
    }

    public void registerLocationUpdates(MLocationCallback callback) {
        synchronized (LocationModule.this) {
            // Registering the same callback twice has no effect, so each callback is notified once
            // per update.
            if (!mLocationCallbacks.contains(callback)) {
                mLocationCallbacks.add(callback);
            }
        }
    }

    public void unregisterLocationUpdates(MLocationCallback callback) {
        synchronized (LocationModule.this) {
            mLocationCallbacks.remove(callback);
        }
    }

    public synchronized MLocation getCurrentLocation() {
        return mLocation;
    }

    public void setMLocation(MLocation mLocation) {
        this.mLocation = mLocation;
    }

    public Location getUserLocation() {
        return userLocation;
    }

    public void startLocationUpdates() throws SecurityException {
        locationProvider.requestLocationUpdates(LocationService.createDefaultLocationRequest(), locationCallback);
    }

    public void stopLocationUpdates() {
        if (locationCallback != null) {
            locationProvider.removeLocationUpdates();
        }
    }

    public void checkLocationSettings(final LocationSettingsDisable callback) {
        locationProvider.checkLocationSettings(LocationService.createSettingsLocationRequest(), callback);
    }

    void getManualLocations(Response.Listener<GetManualLocationResponse> responseListener, Response.ErrorListener errorListener) {
        CommModule.getInstance(context).getManualLocations(responseListener, errorListener);
    }

    public void getAllTypesETA(double srcLat, double srcLng,
                               double destLat, double destLng,
                               Response.Listener<List<TravelTypeModel>> responseListener,
                               Response.ErrorListener errorListener) {
        List<TravelTypeModel> results = new ArrayList<>();
        TravelTypeModel.TravelType[] travelTypes = TravelTypeModel.TravelType.values();
        // One count per travel type; each request counts down on success and on error, so the
        // waiting thread wakes once every request has answered.
        CountDownLatch latch = new CountDownLatch(travelTypes.length);
        for (TravelTypeModel.TravelType type : travelTypes) {
            getETA(type, srcLat, srcLng, destLat, destLng,
                    response -> {
                        results.add(response);
                        latch.countDown();
                    },
                    error -> latch.countDown());
        }

        // Waits off the calling thread and delivers on this background thread. Types whose request
        // failed are missing from the list, and entries follow completion order. If interrupted,
        // whatever has arrived so far is delivered.
        new Thread() {
            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (responseListener != null) {
                    responseListener.onResponse(results);
                }
            }
        }.start();
    }

    public void getETA(TravelTypeModel.TravelType travelType,
                                 double srcLat, double srcLng,
                                 double destLat, double destLng,
                                 Response.Listener<TravelTypeModel> responseListener,
                                 Response.ErrorListener errorListener) {
        // Radar needs both the application's Radar status and a non-HUAWEI service type; any other
        // combination falls back to CommModule.
        if (isRadarTrackingAvailable() && MobileServicePlatform.getServiceType(context) != MobileServicePlatform.Type.HUAWEI) {
            getRadarETA(travelType, srcLat, srcLng, destLat, destLng, responseListener, errorListener);
        } else {
            getOsrmETA(travelType, srcLat, srcLng, destLat, destLng, responseListener, errorListener);
        }
    }

    public void getOsrmETA(TravelTypeModel.TravelType travelType,
                           double srcLat, double srcLng,
                           double destLat, double destLng,
                           Response.Listener<TravelTypeModel> responseListener,
                           Response.ErrorListener errorListener) {
        CommModule.getInstance(context).getEta(travelType, srcLat, srcLng, destLat, destLng,
                response -> {
                    if (responseListener != null) {
                        // Example: a duration of 150 gives 2.5; a missing duration yields a null
                        // value instead of an error.
                        responseListener.onResponse(
                                new TravelTypeModel(travelType, response.getDuration() != null
                                        ? response.getDuration().doubleValue() / 60.0 // osrm in seconds -> response in minutes
                                        : null
                                )
                        );
                    }
                }, errorListener);
    }

    public void getRadarETA(TravelTypeModel.TravelType travelType,
                            double srcLat, double srcLng,
                            double destLat, double destLng,
                            Response.Listener<TravelTypeModel> responseListener,
                            Response.ErrorListener errorListener) {
        // Locations with an empty provider name serve only to carry the coordinates into the Radar
        // call.
        Location start = new Location("");
        start.setLatitude(srcLat);
        start.setLongitude(srcLng);

        Location dest = new Location("");
        dest.setLatitude(destLat);
        dest.setLongitude(destLng);

        EnumSet<Radar.RadarRouteMode> mode = EnumSet.of(travelTypeToRadarMode(travelType));
        // Radar's callback results are posted to the main looper, so both listeners run on the
        // main thread.
        Handler handler = new Handler(context.getMainLooper());
        Radar.getDistance(start, dest, mode, Radar.RadarRouteUnits.METRIC, (status, routes) -> {
            if (status == Radar.RadarStatus.SUCCESS && routes != null) {
                RadarRoute routeForTravelType = extractRoute(travelType, routes);
                // The route value is passed through without conversion; a missing route or
                // duration gives a null ETA rather than an error.
                Double durationInMinutes = routeForTravelType != null && routeForTravelType.getDuration() != null
                        ? Double.valueOf(routeForTravelType.getDuration().getValue())
                        : null;
                handler.post(() -> responseListener.onResponse(new TravelTypeModel(travelType, durationInMinutes)));
            } else {
                // Any non-success status, or missing routes, is reported as a bare VolleyError
                // through the same listener type the CommModule path uses.
                handler.post(() -> errorListener.onErrorResponse(new VolleyError()));
            }
        });
    }

    private boolean isRadarTrackingAvailable() {
        // Availability comes from the application object; if it does not implement
        // RadarStatusCallback, Radar is not used.
        if (context.getApplicationContext() instanceof RadarStatusCallback) {
            return ((RadarStatusCallback)context.getApplicationContext()).isRadarTrackingAvailable();
        } else {
            return false;
        }
    }

    /**
     * DRIVING maps to CAR, CYCLING to BIKE, and every other type to FOOT; extractRoute must keep
     * the same mapping so the route read matches the requested mode.
     */
    private static Radar.RadarRouteMode travelTypeToRadarMode(TravelTypeModel.TravelType travelType) {
        switch (travelType) {
            case DRIVING:
                return Radar.RadarRouteMode.CAR;
            case CYCLING:
                return Radar.RadarRouteMode.BIKE;
            default:
                return Radar.RadarRouteMode.FOOT;
        }
    }

    private static RadarRoute extractRoute(TravelTypeModel.TravelType travelType, RadarRoutes radarRoutes) {
        switch (travelType) {
            case DRIVING:
                return radarRoutes.getCar();
            case CYCLING:
                return radarRoutes.getBike();
            default:
                return radarRoutes.getFoot();
        }
    }
}
