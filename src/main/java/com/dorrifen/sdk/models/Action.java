/*
 * Gson model of a processor action: a type string other than "redirect" leaves type null, and url
 * is kept as given.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A step the payment processor asks the app to take, such as opening a URL.
 */
public class Action {

    private Type type;
    private String url;

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public enum Type {
        @SerializedName("redirect")
        REDIRECT
    }
}
