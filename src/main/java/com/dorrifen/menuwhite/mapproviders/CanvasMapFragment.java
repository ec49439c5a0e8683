/*
 * Queues map requests until its CanvasMapView exists, then delivers them. onCreateView creates the
 * view, onViewCreated drains the queue, and onDestroyView drops the view, so later requests queue
 * again until the next view is created.
 */
package com.dorrifen.menuwhite.mapproviders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The map provider that needs no outside service: a CanvasMapView. Callbacks asked for before
 * the view exists run once it is created.
 */
public class CanvasMapFragment extends BaseMapFragment {

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private CanvasMapView mapView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new CanvasMapView(inflater.getContext());
        return mapView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The queue is copied and cleared before the callbacks run. A callback that calls
        // getMapAsync again is then served directly, because mapView is set, and the loop never
        // iterates a list that is being modified.
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(mapView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        // Runs synchronously on the caller's thread when the view already exists.
        if (mapView != null) {
            callback.onMapReady(mapView);
        } else {
            pendingCallbacks.add(callback);
        }
    }
}
