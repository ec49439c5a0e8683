/*
 * Implements MapClient as a plain View. Markers, padding, background colour and camera are kept in
 * fields, each change calls invalidate, and onDraw renders everything from that state. Drawing
 * projects the camera centre and each marker to Web Mercator fractions between 0 and 1, scales
 * them by a world size in pixels, and places markers relative to the middle of the padded area.
 * worldSize takes that scale either from the camera zoom or by fitting the camera bounds.
 */
package com.dorrifen.menuwhite.mapproviders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorrifen.menuwhite.models.map.CameraUpdate;
import com.dorrifen.menuwhite.models.map.LatLng;
import com.dorrifen.menuwhite.models.map.LatLngBounds;
import com.dorrifen.menuwhite.models.map.MapClient;
import com.dorrifen.menuwhite.models.map.MapStyleOptions;
import com.dorrifen.menuwhite.models.map.MarkerOptions;
import com.dorrifen.menuwhite.models.map.UiSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A map drawn on the device without map tiles: a plain surface with the markers placed by Web
 * Mercator projection around the camera position.
 */
public class CanvasMapView extends View implements MapClient {

    /**
     * Width of one tile at zoom 0, in dp; worldSize converts it to pixels by the display density.
     */
    private static final int TILE_SIZE_DP = 256;
    /**
     * Caps the scale when fitting bounds, at a world size of one tile times 2^21.
     */
    private static final float MAX_ZOOM = 21f;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.LTGRAY;
    /**
     * Map padding is kept in these fields. setPadding is overridden, so these calls never set the
     * View's own padding.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Null until animateCamera is called. The last update wins, and it is applied without
     * animation.
     */
    private CameraUpdate camera;

    public CanvasMapView(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        markers.clear();
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        invalidate();
    }

    @Override
    public void setMapStyle(MapStyleOptions style) {
        if (style != null) {
            backgroundColor = style.getBackgroundColor();
            invalidate();
        }
    }

    @Override
    public void addMarker(MarkerOptions options) {
        // Markers without a position are dropped here, so onDraw can read positions without
        // checks.
        if (options != null && options.getPosition() != null) {
            markers.add(options);
            invalidate();
        }
    }

    @Override
    public void animateCamera(CameraUpdate update) {
        camera = update;
        invalidate();
    }

    @Override
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        // Drawing area inside the map padding. With no markers, or an area that is zero or
        // negative, only the background is drawn.
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        if (markers.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        LatLng center = cameraCenter();
        double worldSize = worldSize(width, height);
        // Pixel coordinates of the centre in a world that is worldSize pixels wide; subtracting
        // them below puts the centre in the middle of the padded area. Example: at zoom 15 and
        // density 2, worldSize is 512 * 32768 = 16777216 px, so a marker 0.0001 degrees of
        // longitude to the east lands about 0.0001 / 360 * 16777216 ≈ 4.7 px right of the centre.
        double centerX = projectX(center.getLongitude()) * worldSize;
        double centerY = projectY(center.getLatitude()) * worldSize;
        float originX = paddingLeft + width / 2f;
        float originY = paddingTop + height / 2f;
        for (MarkerOptions marker : markers) {
            // Markers without an icon bitmap are skipped, not drawn as a default pin.
            if (marker.getIcon() == null || marker.getIcon().getBitmap() == null) {
                continue;
            }
            Bitmap icon = marker.getIcon().getBitmap();
            float x = (float) (originX + projectX(marker.getPosition().getLongitude()) * worldSize - centerX);
            float y = (float) (originY + projectY(marker.getPosition().getLatitude()) * worldSize - centerY);
            // The anchor fractions shift the bitmap so that the anchored point sits on the
            // position; with anchor 0.5, 1.0, the bottom middle of the icon touches it.
            canvas.drawBitmap(icon, x - icon.getWidth() * marker.getAnchorU(), y - icon.getHeight() * marker.getAnchorV(), markerPaint);
        }
    }

    /**
     * The camera target, or the middle of the camera bounds; without a camera, the last marker.
     */
    private LatLng cameraCenter() {
        // When an update has both bounds and a target, the bounds take precedence.
        if (camera != null && camera.getBounds() != null) {
            return camera.getBounds().getCenter();
        }
        if (camera != null && camera.getTarget() != null) {
            return camera.getTarget();
        }
        // Reached only when markers are present, because onDraw returns early when the list is
        // empty.
        return markers.get(markers.size() - 1).getPosition();
    }

    /**
     * Size in pixels of the whole world at the camera zoom; for bounds, the largest size at which
     * the bounds fit inside the view less the camera padding.
     */
    private double worldSize(int width, int height) {
        double tileSize = TILE_SIZE_DP * getResources().getDisplayMetrics().density;
        double maxSize = tileSize * Math.pow(2, MAX_ZOOM);
        if (camera != null && camera.getBounds() != null) {
            LatLngBounds bounds = camera.getBounds();
            // Spans are fractions of the world. projectY grows southward, so south minus north is
            // positive, and abs covers either order of the corners.
            double spanX = Math.abs(projectX(bounds.getNortheast().getLongitude()) - projectX(bounds.getSouthwest().getLongitude()));
            double spanY = Math.abs(projectY(bounds.getSouthwest().getLatitude()) - projectY(bounds.getNortheast().getLatitude()));
            // Camera padding is taken from both sides. The 1 px floor keeps the scale positive
            // when the padding is larger than the view.
            double fitWidth = Math.max(width - 2 * camera.getPadding(), 1);
            double fitHeight = Math.max(height - 2 * camera.getPadding(), 1);
            // The smaller of the two scales fits both directions, and a zero span in one direction
            // (for example, one point) uses maxSize there. Example: an x span of 0.001 on a 1000
            // px fit width gives 1,000,000 px, below the cap of 512 * 2^21 at density 2.
            double size = Math.min(spanX > 0 ? fitWidth / spanX : maxSize, spanY > 0 ? fitHeight / spanY : maxSize);
            return Math.min(size, maxSize);
        }
        // A target update uses its zoom. No camera, or a camera with neither bounds nor target,
        // falls back to zoom 15.
        float zoom = camera != null && camera.getTarget() != null ? camera.getZoom() : 15f;
        return tileSize * Math.pow(2, zoom);
    }

    private static double projectX(double longitude) {
        // Longitude -180 maps to 0, 0 to 0.5 and 180 to 1.
        return (longitude + 180.0) / 360.0;
    }

    private static double projectY(double latitude) {
        // Latitude is clamped to ±85.0511, the Web Mercator limit at which the map is square;
        // nearer the poles, the log term below grows without bound.
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        // Equal to 0.5 - ln(tan(π/4 + lat/2)) / (2π): 0 at the northern limit, 0.5 at the equator
        // and 1 at the southern limit.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
