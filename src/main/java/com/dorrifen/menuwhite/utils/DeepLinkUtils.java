/*
 * Keeps one pending deep link for the whole process. setDeepLink parses a uri into a DeepLink,
 * getDeepLink lets a screen read it, and clearDeepLink drops it once handled. The uri's host picks
 * the Type through Type.fromName, and the email and code query parameters fill the link. Every
 * call to setDeepLink replaces whatever was pending, even when the new uri yields no link.
 */
package com.dorrifen.menuwhite.utils;

import android.net.Uri;

import java.util.Locale;

/**
 * Holds the deep link the app was opened with until the screen that handles it clears it. A link
 * names its type as the host, e.g. scheme://LOGIN?email=a@b.c&code=123456 or
 * scheme://REFERRAL_OFFER, the same form PushNotificationUtils builds.
 */
public class DeepLinkUtils {

    private static final String PARAMETER_EMAIL = "email";
    private static final String PARAMETER_CODE = "code";

    private static DeepLinkUtils instance;

    private DeepLink deepLink;

    private DeepLinkUtils() {
    }

    /**
     * Synchronized so that two first calls from different threads cannot create two instances.
     */
    public static synchronized DeepLinkUtils getInstance() {
        if (instance == null) {
            instance = new DeepLinkUtils();
        }
        return instance;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    /**
     * Stores the link behind the uri; a uri whose host names no known type leaves no pending
     * link.
     */
    public void setDeepLink(Uri uri) {
        // A null uri, a missing host or a host that matches no Type all give null here, and the
        // next statement then clears any earlier link.
        Type type = uri != null ? Type.fromName(uri.getHost()) : null;
        // Uri returns null for an absent query parameter, so a link such as REFERRAL_OFFER without
        // parameters has a null email and code.
        deepLink = type != null
                ? new DeepLink(type, uri.getQueryParameter(PARAMETER_EMAIL), uri.getQueryParameter(PARAMETER_CODE))
                : null;
    }

    public void clearDeepLink() {
        deepLink = null;
    }

    public enum Type {
        COUPON,
        LOGIN,
        NEWS,
        PAYMENT,
        PROMOTIONS,
        REFERRAL_LOYALTY,
        REFERRAL_OFFER,
        REGISTER,
        VERIFY_EMAIL;

        static Type fromName(String name) {
            if (name == null) {
                return null;
            }
            try {
                // Upper-casing with Locale.ROOT makes the match case-insensitive and independent
                // of the device language. For example, host verify_email gives VERIFY_EMAIL, while
                // referral-offer gives null because the hyphen matches no constant.
                return valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    public static class DeepLink {
        private final Type type;
        private final String email;
        private final String passwordlessCode;

        public DeepLink(Type type, String email, String passwordlessCode) {
            this.type = type;
            this.email = email;
            this.passwordlessCode = passwordlessCode;
        }

        public Type getType() {
            return type;
        }

        public String getEmail() {
            return email;
        }

        public String getPasswordlessCode() {
            return passwordlessCode;
        }
    }
}
