/*
 * A plain mutable holder that pairs a notice's text and optional image Uri with its Custom part;
 * every field starts null and is set and read only through its accessors, with no parsing or
 * checks.
 */
package com.dorrifen.sdk.pushnotifications.models;

import android.net.Uri;

/**
 * A push notice as the app shows it: its text, an optional image and its Custom part.
 */
public class NotificationMessage {

    private Custom custom;
    private String message;
    private Uri imageUrl;

    public Custom getCustom() {
        return custom;
    }

    public void setCustom(Custom custom) {
        this.custom = custom;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }
}
