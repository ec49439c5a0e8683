package com.dorrifen.MenuAndroidApplication.notifications.handlers;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * What the app does with the push service's callbacks. The messaging service builds one handler
 * and passes it the application context.
 */
public abstract class MessagingServiceHandler {

    /**
     * The push service issued a new registration token for this installation.
     */
    public abstract void onNewToken(Context context, String token);

    /**
     * A push message arrived.
     */
    public abstract void onMessageReceived(Context context, RemoteMessage message);
}
