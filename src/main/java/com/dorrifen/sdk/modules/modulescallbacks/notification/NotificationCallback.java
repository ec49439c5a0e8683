package com.dorrifen.sdk.modules.modulescallbacks.notification;

/**
 * The screen that wants to consume incoming push notifications while it is shown, registered on
 * MenuCoreModule.
 */
public interface NotificationCallback {
}
