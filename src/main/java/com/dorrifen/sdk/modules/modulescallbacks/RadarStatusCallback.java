/*
 * Answered synchronously with a boolean, so the implementer must know it immediately.
 */
package com.dorrifen.sdk.modules.modulescallbacks;

/**
 * Implemented by the application to say whether Radar may be used for travel times.
 */
public interface RadarStatusCallback {

    boolean isRadarTrackingAvailable();
}
