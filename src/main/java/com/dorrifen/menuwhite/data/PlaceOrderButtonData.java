/*
 * An immutable title and info text for the place-order button, both set once in the constructor
 * and returned as given.
 */
package com.dorrifen.menuwhite.data;

public class PlaceOrderButtonData {

    private final String title;
    private final String info;

    public PlaceOrderButtonData(String title, String info) {
        this.title = title;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
