/*
 * Logs the current brand's and venue's id and name as one info line each, under one tag; a null
 * model still yields a line with id none, so callers need no null check.
 */
package com.dorrifen.sdk.utils;

import android.util.Log;

import com.dorrifen.sdk.models.Brand;
import com.dorrifen.sdk.models.Venue;

/**
 * Crash-report tags for the current brand and venue. Nothing is sent to an outside service; the
 * tags are logged through android.util.Log.
 */
public class SentryLogger {

    private static final String TAG = "SentryLogger";

    /**
     * No instances: both methods are static.
     */
    private SentryLogger() {
    }

    public static void setupBrandTags(Brand brand) {
        if (brand == null) {
            Log.i(TAG, "tags: brand_id=none");
        } else {
            Log.i(TAG, "tags: brand_id=" + brand.getId() + ", brand_name=" + brand.getName());
        }
    }

    public static void setupVenueTags(Venue venue) {
        if (venue == null) {
            Log.i(TAG, "tags: venue_id=none");
        } else {
            Log.i(TAG, "tags: venue_id=" + venue.getId() + ", venue_name=" + venue.getName());
        }
    }
}
