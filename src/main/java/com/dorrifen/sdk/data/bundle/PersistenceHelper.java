/*
 * Lazily creates one instance that holds no state, and writes and reads the venue id under a
 * single private Bundle key. A value saved with saveVenueIdData is found by getRestoredVenueIdData
 * only on a bundle that carries it.
 */
package com.dorrifen.sdk.data.bundle;

import android.os.Bundle;

/**
 * Saves screen state into a Bundle and reads it back after the screen is recreated.
 */
public class PersistenceHelper {

    private static final String KEY_VENUE_ID = "persistence_venue_id";
    private static final int NO_VENUE_ID = -1;

    private static PersistenceHelper instance;

    /**
     * Synchronized so that two threads calling it first at the same moment still share one
     * instance.
     */
    public static synchronized PersistenceHelper getInstance() {
        if (instance == null) {
            instance = new PersistenceHelper();
        }
        return instance;
    }

    private PersistenceHelper() {
    }

    public void saveVenueIdData(Bundle outState, int venueId) {
        outState.putInt(KEY_VENUE_ID, venueId);
    }

    /**
     * The saved venue id, or -1 when none was saved.
     */
    public int getRestoredVenueIdData(Bundle savedInstanceState) {
        // The bundle itself must not be null; only a missing key falls back to NO_VENUE_ID.
        return savedInstanceState.getInt(KEY_VENUE_ID, NO_VENUE_ID);
    }
}
