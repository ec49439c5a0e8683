/*
 * doWork runs on the background thread WorkManager gives a Worker and blocks there, reading the
 * customer's position once per round. Asynchronous SDK calls are turned into blocking ones by a
 * CountDownLatch, released from both the success and error callbacks, and await bounds every wait
 * at REQUEST_TIMEOUT_S. The loop ends on arrival, when the work is stopped, after MAX_TRACKING_MS,
 * or on interruption. Only interruption and the startup checks return failure.
 */
package com.dorrifen.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.OrderModule;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ETARequestBody;
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.MLocation;
import com.dorrifen.sdk.utils.Preferences;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Follows the customer on the way to the venue of one order: every round it estimates the travel
 * time, publishes it as progress (EXTRA_ETA, in minutes) and sends it to the server. Once the
 * customer is within MIN_DISTANCE_TO_STORE meters of the venue, the arrival is reported and the
 * work ends.
 */
public class LocationTrackingWorker extends Worker {

    private static final String TAG = "LocationTrackingWorker";

    public static final String WORK_ID = "location_tracking_work_";
    public static final String EXTRA_ORDER_ID = "extra_order_id";
    public static final String EXTRA_VENUE_LAT = "extra_venue_lat";
    public static final String EXTRA_VENUE_LONG = "extra_venue_long";
    public static final String EXTRA_ETA = "extra_eta";
    /**
     * Meters.
     */
    public static final int MIN_DISTANCE_TO_STORE = 100;

    /**
     * Pause after each round; with MAX_TRACKING_MS of two hours this allows at most 240 rounds,
     * fewer when the requests take time.
     */
    private static final long ROUND_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);
    private static final long MAX_TRACKING_MS = TimeUnit.HOURS.toMillis(2);
    /**
     * Seconds each await waits for one callback; a round that both estimates and reports can spend
     * up to 60 s waiting plus the 30 s pause.
     */
    private static final long REQUEST_TIMEOUT_S = 30;

    public LocationTrackingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A missing order id reads as -1 and fails the work below; missing coordinates read as 0.
        long orderId = getInputData().getLong(EXTRA_ORDER_ID, -1);
        double venueLat = getInputData().getDouble(EXTRA_VENUE_LAT, 0);
        double venueLng = getInputData().getDouble(EXTRA_VENUE_LONG, 0);
        if (orderId < 0 || MenuCoreModule.get() == null) {
            return Result.failure();
        }
        MenuCoreModule coreModule = MenuCoreModule.get();
        OrderModule orderModule = new OrderModule(getApplicationContext());
        try {
            // Location updates are started before the loop that reads positions; a
            // SecurityException here means the permission is missing, and the work fails at once.
            coreModule.startLocationUpdates();
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission, tracking of order " + orderId + " stops", e);
            return Result.failure();
        }

        // This Location only carries the venue coordinates for distanceTo.
        Location venue = new Location("");
        venue.setLatitude(venueLat);
        venue.setLongitude(venueLng);
        // Wall-clock start of tracking, compared with MAX_TRACKING_MS at the top of each round.
        long startedAt = System.currentTimeMillis();
        while (!isStopped() && System.currentTimeMillis() - startedAt < MAX_TRACKING_MS) {
            Location customer = getCustomerLocation(coreModule);
            // With no known position the round sends nothing and goes straight to the pause.
            if (customer != null) {
                // distanceTo gives meters; for example, a customer 80 m away reports arrival and a
                // customer 150 m away gets an estimate.
                if (customer.distanceTo(venue) < MIN_DISTANCE_TO_STORE) {
                    // Progress goes out before the arrival call, so observers see an ETA of 0 even
                    // if that call times out.
                    setProgressAsync(new Data.Builder().putDouble(EXTRA_ETA, 0).build());
                    reportArrival(orderModule, orderId);
                    return Result.success();
                }
                Double eta = estimate(coreModule, orderId, customer, venue);
                // A failed or timed-out estimate skips both the progress update and the server
                // report for this round.
                if (eta != null) {
                    setProgressAsync(new Data.Builder().putDouble(EXTRA_ETA, eta).build());
                    reportEta(orderModule, orderId, eta);
                }
            }
            try {
                Thread.sleep(ROUND_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so the interruption stays visible to
                // the caller.
                Thread.currentThread().interrupt();
                return Result.failure();
            }
        }
        return Result.success();
    }

    private static Location getCustomerLocation(MenuCoreModule coreModule) {
        // Prefers the user location the core module holds and falls back to its current location,
        // returning null when neither is known.
        if (coreModule.getUserLocation() != null) {
            return coreModule.getUserLocation();
        }
        MLocation current = coreModule.getCurrentLocation();
        return current != null ? current.getLocation() : null;
    }

    /**
     * Travel time in minutes for the travel type chosen for the order (driving when none was),
     * or null when no estimate came back.
     */
    private Double estimate(MenuCoreModule coreModule, long orderId, Location from, Location to) {
        TravelTypeModel.TravelType travelType = Preferences.getSmartOrderTravelTypeById(getApplicationContext(), orderId);
        if (travelType == null) {
            travelType = TravelTypeModel.TravelType.DRIVING;
        }
        // Either callback releases the latch; on error the reference stays null, which becomes the
        // null result.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Double> eta = new AtomicReference<>();
        coreModule.getETA(travelType, from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(),
                response -> {
                    eta.set(response != null ? response.getEta() : null);
                    latch.countDown();
                }, error -> latch.countDown());
        await(latch);
        return eta.get();
    }

    private void reportEta(OrderModule orderModule, long orderId, double eta) {
        CountDownLatch latch = new CountDownLatch(1);
        orderModule.postOrderUpdateETA(orderId, new ETARequestBody(eta), response -> latch.countDown(), error -> {
            Log.w(TAG, "Could not send the ETA of order " + orderId, error);
            latch.countDown();
        });
        await(latch);
    }

    private void reportArrival(OrderModule orderModule, long orderId) {
        CountDownLatch latch = new CountDownLatch(1);
        orderModule.postCustomerArrivedOrder(orderId, response -> latch.countDown(), error -> {
            Log.w(TAG, "Could not report the arrival for order " + orderId, error);
            latch.countDown();
        });
        await(latch);
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(REQUEST_TIMEOUT_S, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // A timeout returns quietly and leaves the caller's result unset. An interruption
            // restores the flag, so the next Thread.sleep in doWork throws at once and the work
            // fails.
            Thread.currentThread().interrupt();
        }
    }
}
