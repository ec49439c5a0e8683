/*
 * An immutable holder set once in the constructor; visible decides whether the row is shown at
 * all, and the two texts are returned as given.
 */
package com.dorrifen.menuwhite.data;

/**
 * Vehicle row of the order summary (curbside); title is the vehicle description, infoText the
 * add or change link.
 */
public class VehicleData {

    private final boolean visible;
    private final String title;
    private final String infoText;

    public VehicleData(boolean visible, String title, String infoText) {
        this.visible = visible;
        this.title = title;
        this.infoText = infoText;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getInfoText() {
        return infoText;
    }
}
