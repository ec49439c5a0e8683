/*
 * A one-method contract with no arguments, result or shared state.
 */
package com.dorrifen.menuwhite.callbacks;

/**
 * Implemented by the pages of the rewards tab; told when the tab's floating button is tapped.
 */
public interface TabPositionListner {

    void onFloatingButtonClick();
}
