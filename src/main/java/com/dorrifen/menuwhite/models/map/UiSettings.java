package com.dorrifen.menuwhite.models.map;

/**
 * The map's built-in controls.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean zoomControlsEnabled) {
        this.zoomControlsEnabled = zoomControlsEnabled;
    }
}
