/*
 * A single no-argument method; BaseFragment implements it with an empty default body.
 */
package com.dorrifen.menuwhite.callbacks;

/**
 * Implemented by screens that refresh their content when their host asks.
 */
public interface UpdateViewCallback {

    void onUpdateView();
}
