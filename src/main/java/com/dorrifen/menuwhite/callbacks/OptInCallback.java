/*
 * Both methods are abstract, so every implementer handles email and push consent separately.
 */
package com.dorrifen.menuwhite.callbacks;

import com.dorrifen.sdk.models.OptinStatus;

/**
 * Implemented by the Application; told the customer's marketing consent after sign-in or sign-up.
 */
public interface OptInCallback {

    void onEmailOptIn(OptinStatus optinStatus);

    void onPushNotificationOptIn(OptinStatus optinStatus);
}
