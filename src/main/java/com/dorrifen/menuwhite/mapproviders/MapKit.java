/*
 * Static entry point that creates the map value types and hands out one shared instance of each
 * factory; the factories have private constructors, so these getters are the only way to reach
 * them. A camera update is either a position with a zoom or bounds with padding, and CanvasMapView
 * interprets each kind.
 */
package com.dorrifen.menuwhite.mapproviders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorrifen.menuwhite.models.map.BitmapDescriptor;
import com.dorrifen.menuwhite.models.map.CameraUpdate;
import com.dorrifen.menuwhite.models.map.LatLng;
import com.dorrifen.menuwhite.models.map.LatLngBounds;
import com.dorrifen.menuwhite.models.map.MapStyleOptions;
import com.dorrifen.menuwhite.models.map.MarkerOptions;

/**
 * Creates the map values the screens pass to a MapClient, so no screen names a map provider.
 */
public final class MapKit {

    /**
     * The factories hold no state, so one instance of each serves all callers.
     */
    private static final CameraUpdateFactory CAMERA_UPDATE_FACTORY = new CameraUpdateFactory();
    private static final BitmapDescriptorFactory BITMAP_DESCRIPTOR_FACTORY = new BitmapDescriptorFactory();

    private MapKit() {
    }

    public static LatLng newLatLng(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }

    public static LatLngBounds.Builder newLatLngBoundsBuilder() {
        return new LatLngBounds.Builder();
    }

    public static MarkerOptions newMarkerOptions() {
        return new MarkerOptions();
    }

    public static CameraUpdateFactory getCameraUpdateFactory() {
        return CAMERA_UPDATE_FACTORY;
    }

    public static BitmapDescriptorFactory getBitmapDescriptorFactory() {
        return BITMAP_DESCRIPTOR_FACTORY;
    }

    /**
     * The app's map style: a light neutral surface.
     */
    public static MapStyleOptions defaultMapStyleOptions(Context context) {
        // Returns a new options object with a fixed colour on every call; CanvasMapView paints
        // that colour as its background.
        return new MapStyleOptions(Color.rgb(0xEE, 0xEE, 0xEA));
    }

    public static final class CameraUpdateFactory {
        private CameraUpdateFactory() {
        }

        public CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
            return CameraUpdate.toPosition(latLng, zoom);
        }

        public CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            // Padding in pixels, applied on each side when CanvasMapView fits the bounds into the
            // view.
            return CameraUpdate.toBounds(bounds, padding);
        }
    }

    public static final class BitmapDescriptorFactory {
        private BitmapDescriptorFactory() {
        }

        public BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(bitmap);
        }
    }
}
