/*
 * An immutable holder with two stored texts and one stored flag; whether a click action exists is
 * computed from linkText instead of stored.
 */
package com.dorrifen.menuwhite.data;

/**
 * Notification bar with a link. A bar without link text gets no click action; null texts leave the
 * bar's current text.
 */
public class NotificationLinkData {

    private final String bodyText;
    private final String linkText;
    private final boolean shouldSetClickListener;

    public NotificationLinkData(String bodyText, String linkText, boolean shouldSetClickListener) {
        this.bodyText = bodyText;
        this.linkText = linkText;
        this.shouldSetClickListener = shouldSetClickListener;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getLinkText() {
        return linkText;
    }

    /**
     * A stored flag, unlike isExistClickListener, which is recomputed from linkText on every call.
     */
    public boolean isShouldSetClickListener() {
        return shouldSetClickListener;
    }

    /**
     * Null or empty link text gives false; any text, e.g. "Menu", gives true.
     */
    public boolean isExistClickListener() {
        return linkText != null && !linkText.isEmpty();
    }
}
