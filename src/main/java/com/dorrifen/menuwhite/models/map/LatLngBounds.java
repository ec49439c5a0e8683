package com.dorrifen.menuwhite.models.map;

/**
 * The smallest latitude/longitude rectangle holding a set of positions.
 */
public final class LatLngBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.getLatitude() + northeast.getLatitude()) / 2,
                (southwest.getLongitude() + northeast.getLongitude()) / 2);
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.getLatitude());
            north = Math.max(north, point.getLatitude());
            west = Math.min(west, point.getLongitude());
            east = Math.max(east, point.getLongitude());
            return this;
        }

        /**
         * Throws IllegalStateException when no position was included.
         */
        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("No included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
