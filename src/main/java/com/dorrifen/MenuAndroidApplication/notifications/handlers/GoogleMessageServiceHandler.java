/*
 * Implements the two push callbacks. A new token is saved to Preferences and, for a signed-in
 * customer, sent to the server at once as part of the device info. An incoming message is handed
 * to PushNotificationUtils, which shows it.
 */
package com.dorrifen.MenuAndroidApplication.notifications.handlers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.dorrifen.MenuAndroidApplication.notifications.PushNotificationUtils;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.utils.Preferences;

/**
 * Handler for Firebase Cloud Messaging: keeps the device token and shows incoming messages as
 * notifications.
 */
public class GoogleMessageServiceHandler extends MessagingServiceHandler {

    private static final String TAG = "GoogleMessageService";

    /**
     * The token is stored for the next sign-in; a signed-in customer's device info is updated at
     * once so pushes reach the new token.
     */
    @Override
    public void onNewToken(Context context, String token) {
        Preferences.saveFirebaseToken(context, token);
        MenuCoreModule coreModule = MenuCoreModule.get();
        // With no core module or a signed-out customer, only the saved token is kept and no
        // request is made.
        if (coreModule != null && coreModule.isLoggedIn()) {
            // The outcome is only logged; a failed update is not retried here.
            coreModule.postDeviceinfoUpdate(
                    response -> Log.d(TAG, "Device token updated"),
                    error -> Log.w(TAG, "Device token update failed", error));
        }
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage message) {
        PushNotificationUtils.getInstance(context).showNotification(context, message);
    }
}
