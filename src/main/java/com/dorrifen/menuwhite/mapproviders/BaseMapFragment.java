/*
 * Screens hold a BaseMapFragment and reach the map through getMapAsync as a MapClient, so the
 * concrete provider can change without changes to those screens.
 */
package com.dorrifen.menuwhite.mapproviders;

import androidx.fragment.app.Fragment;

import com.dorrifen.menuwhite.models.map.MapClient;

/**
 * A fragment that shows a map from some provider. Screens reach the map only through
 * getMapAsync.
 */
public abstract class BaseMapFragment extends Fragment {

    /**
     * Receives the provider's map behind the MapClient interface.
     */
    public interface OnMapReadyCallback {
        void onMapReady(MapClient mapClient);
    }

    /**
     * Calls back on the main thread once the map can be used, at once if it already can.
     */
    public abstract void getMapAsync(OnMapReadyCallback callback);
}
