/*
 * Callback interface that is handed the Custom part of each shown notice.
 */
package com.dorrifen.sdk.pushnotifications.models;

/**
 * Told when a push notice was shown to the user.
 */
public interface PushNotificationShowListener {
    void onPushNotificationShown(Custom custom);
}
