/*
 * Every method has a default body that writes to the Android log under the tag "Analytics", so an
 * implementer need override nothing. Event names, attributes and screen names are resolved with
 * the implementer only when it is a Context.
 */
package com.dorrifen.menuwhite.callbacks;

import android.content.Context;
import android.util.Log;

import com.dorrifen.menuwhite.models.analytics.EventData;
import com.dorrifen.sdk.models.CustomerAccount;

import java.util.Map;

/**
 * Analytics entry point, implemented by the Application. Events go to the device log only; names
 * given as string resources are resolved with the implementer when it is a Context.
 */
public interface AnalyticsCallback {

    String TAG = "Analytics";

    default void logEventData(EventData eventData) {
        if (eventData == null) {
            return;
        }
        // When the implementer is not a Context, null is passed on to getEventName and
        // getAttributes.
        Context context = this instanceof Context ? (Context) this : null;
        Log.i(TAG, "event " + eventData.getEventName(context) + " " + eventData.getAttributes(context));
        if (!eventData.getUserAttributes().isEmpty()) {
            Log.i(TAG, "user attributes " + eventData.getUserAttributes());
        }
    }

    default void logScreenName(int screenName, Map<String, String> attributes) {
        // The int is a string resource id; without a Context the raw number is logged in place of
        // the name.
        String name = this instanceof Context ? ((Context) this).getString(screenName) : String.valueOf(screenName);
        Log.i(TAG, "screen " + name + " " + (attributes != null ? attributes : "{}"));
    }

    default void login(CustomerAccount customerAccount) {
        Log.i(TAG, "login " + (customerAccount != null ? customerAccount.getId() : null));
    }
}
