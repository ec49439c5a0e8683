/*
 * Receives Firebase Cloud Messaging callbacks and forwards each new registration token and each
 * incoming message to a messaging handler, together with the application context. The service
 * itself only hands the calls on and keeps no other state.
 */
package com.dorrifen.MenuAndroidApplication.notifications;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrifen.MenuAndroidApplication.notifications.handlers.GoogleMessageServiceHandler;
import com.dorrifen.MenuAndroidApplication.notifications.handlers.MessagingServiceHandler;

public class FirebaseBroadcastReceiver extends FirebaseMessagingService {

    private final MessagingServiceHandler handler;

    /**
     * Android creates services through their public no-argument constructor, so the handler is
     * fixed here, not injected, and it lives as long as the service instance.
     */
    public FirebaseBroadcastReceiver() {
        handler = new GoogleMessageServiceHandler();
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        handler.onNewToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        handler.onMessageReceived(getApplicationContext(), message);
    }
}
