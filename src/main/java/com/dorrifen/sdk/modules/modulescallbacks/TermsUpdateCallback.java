/*
 * Argument-free, result-free hook; presenting the new terms is left to the implementer.
 */
package com.dorrifen.sdk.modules.modulescallbacks;

/**
 * Called during init when the customer must accept new terms before going on.
 */
public interface TermsUpdateCallback {

    void showTermsUpdate();
}
